/*
 * Binds a list of posizioneGps secondary locations to list rows. Each row shows a name and
 * collapsible detail sections, with buttons to call, message, mail or open a map. The constructor
 * reads the unit, 3D flag and zoom from the default shared preferences, and the map button passes
 * the 3D flag and zoom to the listener. getView inflates a row and attaches its listeners only
 * when no recycled view is offered, and keeps a ViewHolder in the row tag. Every call rebinds the
 * texts from getItem(position), and recycled rows are reset to collapsed.
 */
package it.drd.sedisecondarie;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;
import it.drd.uuultimatemyplace.TabFragment1;

import java.util.HashMap;
import java.util.List;

public class SediSecondarieAdapter extends ArrayAdapter<posizioneGps> {

	public HashMap<String, String> HashTipologiaIDtodescerizione = new HashMap<String, String>(); 
	
	private DataSource mDataSource;

    /**
     * Read from the "d3d" preference, true by default, and forwarded unchanged to
     * visualizzamappaFR4.
     */
    public boolean d3d;

    /**
     * Map zoom from the "zzoom" preference, 14 by default, forwarded to visualizzamappaFR4 with
     * d3d.
     */
    public int zzoom;

    /**
     * Holds only the first character of the "Unitadimisura" preference, so a stored "miles"
     * becomes "m".
     */
    public String unitadimisura;

    TabFragment1.VaiANotaTabs visualizzaCliente;

    Context context;
    int layoutResourceId;
    
    /**
     * One flag for the whole adapter, written by every row's expand button; getView never reads
     * it, so it does not decide how a row is drawn.
     */
    boolean clienteMostrato = false;
	
	List<posizioneGps> data = null;
	
	Location miaPosizione;
	TabFragment11SediSecondarie.OnGoingToMapsListener onGoingToMapsListener;

	/**
	 * Preferences are read once here, so later preference changes take effect only if
	 * LoadPreferences is called again.
	 */
	public SediSecondarieAdapter(Context context, int layoutResourceId, List<posizioneGps> data, TabFragment11SediSecondarie.OnGoingToMapsListener onGoing) {
		super(context, layoutResourceId, data);

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.onGoingToMapsListener = onGoing;
		
        LoadPreferences();


	}

    /**
     * Reads the values from the default shared preferences of getContext(), which is the context
     * passed to the constructor.
     */
    public void LoadPreferences() {
        Context context = getContext();
        SharedPreferences mysharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);

        unitadimisura = mysharedpreferences.getString("Unitadimisura", "m");
        unitadimisura = unitadimisura.substring(0, 1);

        d3d = mysharedpreferences.getBoolean("d3d", true);
        zzoom =  mysharedpreferences.getInt("zzoom", 14);
        
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        
        
        if(row == null) {

            // The cast needs the adapter's context to be an Activity; any other Context fails here
            // with ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.sedisecondarie_custom_row_adapter_senzaedit, parent, false);

            holder = new ViewHolder();
            
            Log.i("ADAPTER", "SEDI SECONDARIE ADATPER"+"/"+holder+"/"+"___");
            
            holder.htxtNome =		  (TextView) row.findViewById(R.id.RHedtnome);
            holder.htxIndirizzo =	  (TextView) row.findViewById(R.id.RHedtindirizzo);
            holder.htxtCitta =		  (TextView) row.findViewById(R.id.RHedtcitta);
            holder.htxtNazione =	  (TextView) row.findViewById(R.id.RHedtNazione);
            holder.htxtTelefono = 	  (TextView) row.findViewById(R.id.RHedttel);
            holder.htxtFax = 		  (TextView) row.findViewById(R.id.RHedtfax);
            holder.htxtMail = 		  (TextView) row.findViewById(R.id.RHedtCAP);
            
            holder.htxtLLati =		  (TextView) row.findViewById(R.id.RHedtlati);
            holder.htxtLongi =		  (TextView) row.findViewById(R.id.RHedtlongi);
            holder.htxtNote =		  (TextView) row.findViewById(R.id.RHedtnota1);


            // This button is not stored in the holder; the listener below and the recycling path
            // change its icon.
            final ImageButton   bttshowsede =		  (ImageButton) row.findViewById(R.id.RHbttmostracliente);
            
            holder.bttCallTeleSede 			   = (ImageButton) row.findViewById(R.id.RHFR3btttelefono);
            holder.bttShareTelSede 			   = (ImageButton) row.findViewById(R.id.RHFR3sharebtttelefono);
            holder.bttCallFaxSede 			   = (ImageButton) row.findViewById(R.id.RHFR3bttfax);
            holder.bttShareFaxSede 			   = (ImageButton) row.findViewById(R.id.RHFR3sharebttfax);
            holder.bttShareMail   		       = (ImageButton) row.findViewById(R.id.RHFR3bttmail);
            holder.bttMailAddMailingList         = (ImageButton) row.findViewById(R.id.bttaddMailingCliente);
        	holder.bttVaiaMappa 			        = (ImageButton) row.findViewById(R.id.bttSediSecVaiAMappa);
        	
        	
        	
        	// The mailing-list button is hidden on every newly inflated row.
        	holder.bttMailAddMailingList.setVisibility(View.GONE);
            
            holder.llayoutl2 = row.findViewById(R.id.RHllayoutl2);
            holder.llayoutl3 = row.findViewById(R.id.RHllayoutl3);
            holder.llayoutl4 = row.findViewById(R.id.RHllayoutl4);
            holder.llayoutl5 = row.findViewById(R.id.RHllayoutl5);
            
            holder.llayoutl61 = row.findViewById(R.id.RHllayoutl6email);
            holder.llayoutl7 = row.findViewById(R.id.RHllayoutl7);
            holder.llayoutl10 = row.findViewById(R.id.RHllayoutl10);
            holder.llayoutl11 = row.findViewById(R.id.RHllayoutl11);
            
            
            
            // This listener is attached once per inflated row, but the row may later show another
            // item, so the position comes from the tag set on each bind.
            holder.bttVaiaMappa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                	// la posizione corrente della riga riciclata è salvata nel tag del bottone
                	posizioneGps POI = getItem((Integer) v.getTag());      
                	onGoingToMapsListener.visualizzamappaFR4(POI.getpLatitudine(), POI.getpLongitudine(), d3d, zzoom);
                }
            });
            
            holder.bttCallFaxSede.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is read from the text view at click time, so it matches whichever
					// item the row last displayed, not the one it was created for.
					DGen.sendTelefonata(SediSecondarieAdapter.this.context, holder.htxtFax.getText().toString());
					
				}
			});
            
            holder.bttCallTeleSede.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DGen.sendTelefonata(SediSecondarieAdapter.this.context, holder.htxtTelefono.getText().toString());
					
				}
			});
            
            holder.bttShareMail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The address comes from htxtMail, which getView fills with getpCap.
					DGen.sendMail(SediSecondarieAdapter.this.context, holder.htxtMail.getText().toString());
				}
			});

            
            
            
            holder.bttShareFaxSede.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The same fax text used for the call button is handed to DGen.sendMessage.
					DGen.sendMessage(SediSecondarieAdapter.this.context, holder.htxtFax.getText().toString());
					
					
				}
			});
            holder.bttShareTelSede.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DGen.sendMessage(SediSecondarieAdapter.this.context, holder.htxtTelefono.getText().toString());
				}
			});
            
            
            
			
            // A newly inflated row starts collapsed, showing only the sections mostraCliente
            // leaves alone.
            mostraCliente(holder, View.GONE);
            
            
            
            // espande/comprime i dettagli della sede
            bttshowsede.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The row's own detail visibility decides whether a press expands or collapses
                	// it.
                	if (holder.llayoutl2.getVisibility() != View.VISIBLE) {
	                	// This setting stays true even after another row is collapsed, because
	                	// every row shares the flag.
	                	clienteMostrato = true;
	                	mostraCliente(holder, View.VISIBLE);
	                	
	                	bttshowsede.setImageResource(R.drawable.ic_action_collapse);
                	} else {
                        clienteMostrato = false;
                		mostraCliente(holder, View.GONE);                		
	                	bttshowsede.setImageResource(R.drawable.ic_action_expand);
                	
                	}

                }
            });
            
            
            // Storing the holder lets the recycling branch below skip all findViewById and
            // listener setup.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
            // A reused row is collapsed and its icon reset to expand, so an expanded state is not
            // carried over to a different item. As a result, a row the user expanded is collapsed
            // again once it scrolls off and is reused.
            mostraCliente(holder, View.GONE);
            ((ImageButton) row.findViewById(R.id.RHbttmostracliente)).setImageResource(R.drawable.ic_action_expand);
        }
        
        // The tag must be refreshed on every bind; if it were set only at inflation, a recycled
        // row's map button would open the item it was first created for.
        holder.bttVaiaMappa.setTag(position);
        
        // Each getItem call reads from the list given to ArrayAdapter, so position must be within
        // its current size.
        holder.htxtNome.setText(getItem(position).getpNome());
        holder.htxIndirizzo.setText(getItem(position).getpInidirizzo());
        holder.htxtCitta.setText(getItem(position).getpCitta());   
        holder.htxtNazione.setText(getItem(position).getpNazione());     
        
        holder.htxtTelefono.setText(getItem(position).getpTelefono());
        holder.htxtFax.setText(getItem(position).getpFax());
        
        holder.htxtMail.setText(getItem(position).getpCap());
        holder.htxtMail.setText(getItem(position).getpCap());
        
        // Concatenating with an empty string turns the numeric coordinate into its decimal text.
        holder.htxtLLati.setText(""+getItem(position).getpLatitudine());
        holder.htxtLongi.setText(""+getItem(position).getpLongitudine());
        holder.htxtNote.setText(getItem(position).getpMemo());
        
        return row;
    }
	
    /**
     * Applies the given visibility, View.VISIBLE or View.GONE, to the eight detail sections; the
     * name row is not touched. The expand button tests only llayoutl2, so every section must
     * change together for the toggle to stay consistent.
     */
    public void mostraCliente(ViewHolder holder, int mostrato) {
    
    	
    	holder.llayoutl2.setVisibility(mostrato); //indirizzo
    	holder.llayoutl3.setVisibility(mostrato); //città
    	holder.llayoutl4.setVisibility(mostrato); //nazione
    	holder.llayoutl5.setVisibility(mostrato); //tel
    	
    	holder.llayoutl61.setVisibility(mostrato); //mail

    	holder.llayoutl7.setVisibility(mostrato);
    	holder.llayoutl10.setVisibility(mostrato);
    	holder.llayoutl11.setVisibility(mostrato);
    	
    }

}
