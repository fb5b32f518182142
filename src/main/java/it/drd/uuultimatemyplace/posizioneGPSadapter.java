/*
 * Builds the list rows for a set of GPS points of interest, showing each point's name, distance
 * from a reference location, short activity date, type description and phone. The constructor
 * reads display preferences and copies every type from DataSource into a map keyed by the type id
 * as a string, so getView only does map lookups. getView picks a compact layout or a full layout
 * with two buttons, based on the fast-navigation preference. The buttons hand the row's item to
 * the listeners passed in, either to open the customer or to show the point on a map.
 */
package it.drd.uuultimatemyplace;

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

import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;

import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

public class posizioneGPSadapter extends ArrayAdapter<it.drd.genclienti.posizioneGps>{
	int layoutResourceId;
	Context context;
	/**
	 * Keys are the type id turned into a string with "" + id, the same form getView uses; a type
	 * with no entry makes the lookup return null, and that null is what the note text is set to.
	 */
	public HashMap<String,String> HashTipologiaIDtodescerizione= new HashMap<String,String>();
	List<posizioneGps> data=null;
	/**
	 * Reference point for every distance; it must be non-null because getView calls distanceTo on
	 * it for each row.
	 */
	Location miaPosizione;
	TabFragment1.VaiANotaTabs visualizzaCliente;
	TabFragment1.OnGoingToMapsListener onGoingToMapsListener;
	/**
	 * The initial true of navigazioneVeloce is overwritten by LoadPreferences in the constructor,
	 * whose default is false.
	 */
	public boolean d3d,navigazioneVeloce=true;
	public int zzoom;
	public String unitadimisura;
	private DataSource mDataSource;
	
	public posizioneGPSadapter(Context context, int layoutResourceId, List<posizioneGps> data,TabFragment1.VaiANotaTabs iVisiCli,TabFragment1.OnGoingToMapsListener onGoing,Location iPosizioneRiferimento) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		visualizzaCliente=iVisiCli;
		onGoingToMapsListener=onGoing;
		miaPosizione=iPosizioneRiferimento;
		 // Preferences are read before any row is built, so the unit, zoom, 3D flag and layout
		 // choice hold until LoadPreferences is called again.
		 LoadPreferences(); // richiamo il metodo per caricare le preference...
		 mDataSource = new DataSource(context);
	     mDataSource.open();
		 // The database is open only while the type list is copied into the map, then closed
		 // again.
		 List<Tipologia> elencotiplogia=mDataSource.getAlltipologia();
		 int numerotipi=elencotiplogia.size();
		 for(int indicetipologie=0;indicetipologie<numerotipi;indicetipologie++)  {
		   HashTipologiaIDtodescerizione.put(""+elencotiplogia.get(indicetipologie).getpIdTipologia(),elencotiplogia.get(indicetipologie).getpDescrizioneTipologia());
		 }
		 mDataSource.close();
	}
	
	public void LoadPreferences() {
	        // faccio riferimento al CONTEXT ATTIVO
	     Context context = getContext();
		  // carico le preferenze..... 
	    SharedPreferences sharedPref = PreferenceManager
	             .getDefaultSharedPreferences(context);
	     Log.i("TAB1", "TAB1 ADAPTER LOAD PREFERENCES");
	     unitadimisura = sharedPref.getString("Unitadimisura", "m");
	     // Only the first character is kept; getView compares it with "m" for kilometres, and any
	     // other value shows miles.
	     unitadimisura=unitadimisura.substring(0,1);	 	
	     d3d=sharedPref.getBoolean("d3d", true);
		 zzoom=sharedPref.getInt("zzoom", 14);
		 navigazioneVeloce=sharedPref.getBoolean("navigazioneVeloce", false);


	}

	  /**
	   * Uses the default locale, so 3.14159 with 1 decimal gives "3.1", or "3,1" where the comma
	   * is the decimal mark.
	   */
	  public  String DoubleToString(double dou, int dec) {
	    	
	    	   return String.format("%." + dec + "f", dou); }
	    
	/**
	 * Returns an empty string when modificaData is zero or negative; otherwise the epoch
	 * milliseconds are formatted with the device's date format, and with visualizzaOra the
	 * device's time format is appended after a space.
	 */
	public String restituisciData(long modificaData,boolean visualizzaOra, boolean annoCorto){ 
     	String cururreData="";
     	java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
     	java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
     		if (modificaData >0 ){
     			java.sql.Date estesa=new Date(modificaData) ;
     			cururreData=dateFormat.format(estesa) ;
     			// The short year keeps everything up to the last '/', '.' or '-' and then appends the
     			// last two characters, so "12/31/2023" becomes "12/31/23". If the locale format has
     			// none of these separators, only the two year digits remain.
     			if (annoCorto){
     				 int lung=cururreData.length();
     				 String anno=cururreData.substring(lung-2,lung);
     				 int last=Math.max(cururreData.lastIndexOf("/"),Math.max(cururreData.lastIndexOf("."),cururreData.lastIndexOf("-")));
     				 cururreData=cururreData.substring(0,last+1);
     				 cururreData=cururreData+anno;
     			} 
     			if (visualizzaOra)
     				cururreData=cururreData+" "+ timeFormat.format(estesa);
     	 		}

     		return cururreData;
     	}
		 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		if (navigazioneVeloce){
		if(row == null){
			// The cast requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(R.layout.custum_row_view_listview_fast, parent, false);
			holder = new ViewHolder();	
			holder.htxtdistanza = (TextView)row.findViewById(R.id.txtattivitadatafast);
			holder.htxtnome = (TextView)row.findViewById(R.id.nomefast);
			holder.htxtdata = (TextView)row.findViewById(R.id.txtttivitadescrizionefast);	
			holder.htxtnote = (TextView)row.findViewById(R.id.notefast);	
			holder.htxttelefono = (TextView)row.findViewById(R.id.txtcustomtelefonofast);	
			row.setTag(holder);
		} else {
 	       holder = (ViewHolder)convertView.getTag();
		}
	    Location loc=new Location("");
	    loc.setLatitude(getItem(position).getpLatitudine());
	    loc.setLongitude(getItem(position).getpLongitudine());
	    // distanceTo returns metres, so dividing by 1000 gives kilometres; for example 2500 m
	    // becomes 2.5 and shows "2.5 Km".
	    float distanza=miaPosizione.distanceTo(loc)/1000;
	    
	    Log.i("distanza", distanza+"/"+unitadimisura);
	    if (unitadimisura.equals("m")) {
	    	holder.htxtdistanza.setText(DoubleToString(distanza,1)+" Km   ");
	    }
	    else {
	    	// Converts kilometres to miles: 2.5 km times 0.62137 is 1.553, shown as "1.6 mi".
	    	double  distanzami=(double)(distanza*0.62137);
	    	Log.i("distanza", distanza+"/"+distanzami);
	    	holder.htxtdistanza.setText(DoubleToString(distanzami,1)+" mi   ");
	    }
	    holder.htxtnome.setText(getItem(position).getpNome());
		// Activity date in short-year form without time, padded with a trailing space.
		holder.htxtdata.setText(restituisciData(getItem(position).getpDataAttivita(),false,true)+" ");
	 	holder.htxtnote.setText(HashTipologiaIDtodescerizione.get("" + getItem(position).getpTipo()));
		holder.htxttelefono.setText(getItem(position).getpTelefono());
		
		
		
		}
		else
		{
		// The full layout also binds two buttons; in the compact branch those ViewHolder fields
		// stay null.
		if(row == null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(R.layout.custum_row_view_listview, parent, false);
				holder = new ViewHolder();
				holder.htxtdistanza = (TextView)row.findViewById(R.id.txtattivitadata);
				
				holder.htxtnome = (TextView)row.findViewById(R.id.nome);
				holder.htxtdata = (TextView)row.findViewById(R.id.txtttivitadescrizione);	
				holder.htxtnote = (TextView)row.findViewById(R.id.note);
				holder.htxttelefono = (TextView)row.findViewById(R.id.txtcustomtelefono);					
				holder.bttGoToCustomer=(ImageButton)row.findViewById(R.id.bttgotoelenco);
				holder.bttGoToMap=(ImageButton)row.findViewById(R.id.bttgotomaps);
				row.setTag(holder);
			} else {
	 	       holder = (ViewHolder)convertView.getTag();
			}
		    Location loc=new Location("");
		    loc.setLatitude(getItem(position).getpLatitudine());
		    loc.setLongitude(getItem(position).getpLongitudine());
		    float distanza=miaPosizione.distanceTo(loc)/1000;
		    if (unitadimisura.equals("m")) {
		    	holder.htxtdistanza.setText(DoubleToString(distanza,1)+" Km   ");
		    }
		    else {
		    	double  distanzami=(double)(distanza*0.62137);
		    	holder.htxtdistanza.setText(DoubleToString(distanzami,1)+" mi   ");
		    }
		    holder.htxtnome.setText(getItem(position).getpNome());
		    String dataAtti=restituisciData(getItem(position).getpDataAttivita(),false,true);
		    dataAtti=dataAtti+" ";
			holder.htxtdata.setText(dataAtti);
			
		 	holder.htxtnote.setText(HashTipologiaIDtodescerizione.get("" + getItem(position).getpTipo()));
			holder.htxttelefono.setText(getItem(position).getpTelefono());
		
			// Listeners are reattached on every bind and capture this call's position, so a
			// recycled row acts on its current item.
			holder.bttGoToCustomer.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		      	  // The item is reread from the database by id so the customer view gets the
		      	  // stored record; a null item skips the query and is passed on as null.
		      	  posizioneGps POI = getItem(position);
		      	  DGen.showActionBar(context, true);
		      	  DataSource mdata=new DataSource(context);
		      	  mdata.open();
		      	  if (POI!=null)
		      		POI=mdata.getCliente(POI.getpId());
		      	  mdata.close();
		      	 	 visualizzaCliente.visualizzaNotaTabs (POI);  
		         }
		     });
			
			holder.bttGoToMap.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		     	  posizioneGps POI = getItem(position);
		     	  DGen.showActionBar(context, true);
		          
		     	  // Passes the item's coordinates along with the 3D flag and zoom level read from
		     	  // preferences.
		     	  onGoingToMapsListener.visualizzamappaFR4(POI.getpLatitudine(),POI.getpLongitudine(),d3d,zzoom);
		     
		        }
		    });	

		}
	 	
	return row;	}

	/**
	 * Caches the row's child views; the two button fields are set only for the full layout.
	 */
	static class ViewHolder {
		protected  ImageButton bttGoToCustomer;
		protected  ImageButton bttGoToMap;
		TextView htxtdistanza;
		TextView htxtnome;
		TextView htxtdata;
		TextView htxtnote;
		TextView htxttelefono;}



}
