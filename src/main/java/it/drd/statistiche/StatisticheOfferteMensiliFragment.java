/*
 * Shows offer statistics month by month for one client, or for all clients when idCliente is -1,
 * across the current year and the two years before it. The statistic spinner picks one of three
 * DataSource queries. refreshAdapter runs the chosen query, fills the shared DGrafico month maps
 * for each year, writes the three yearly totals and binds a twelve-row month list. Each spinner
 * selection also reports the choice to the host activity through AggiornaStatMensile, and tapping
 * a month opens StatisticheOfferteDettagli. The DataSource is opened on resume and before each
 * query, and closed on pause and destroy.
 */
package it.drd.statistiche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.drd.genclienti.OffertaStatistica;
import it.drd.uuultimatemyplace.DExcel;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.DpdfAsynch;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticheOfferteMensiliFragment extends Fragment{
	  public DataSource mData;
	/**
	 * Client whose offers are queried. It comes from the "idCliente" argument, is -1 when there
	 * are no arguments, and is reassigned by aggiornaVenduto.
	 */
	public long idCliente ;
	/**
	 * Month numbers 1 to 12 backing the list rows. The list is rebuilt on every refresh, so a
	 * row's position is its month minus one.
	 */
	List<Integer> listMesi=new ArrayList<Integer>();
	private ListView listView1;
	public TextView txty1,txty2,txty3;
	private ImageButton bttxls,bttpdf;
	private Spinner spnStatistica,spnOrdinamento;
	public OffertaStatisticaAdapterXVendutoMensile offertaStatisticaAdapterXVendutoMensile;
	/**
	 * Offer state codes passed to DataSource.elencoOfferteXmese. Only OFFERTAVINTA is used here,
	 * for spinner position 0.
	 */
	public static int OFFERTAVINTA=1,OFFERTAINESSERE=0,OFFERTAPERSA=2;	
	 /**
	  * Spinner position to restore, read from the DGen.POSIZIONE argument, or 0 when there are no
	  * arguments.
	  */
	 public int selezione;
	 public TextView txttot1,txttot2,txttot3; 
	 public VisualizzaOfferte visualizzaOfferte;
	public AggiornaStatMensile aggiornaStatMensile;
	public ApriSlidingMeseAgente apriSlidingMeseAgente;
	/**
	 * Month (1-12) last tapped in the list, used to re-check its row when DGen.portrait is false.
	 * It starts at January.
	 */
	public int  meseSelezionato=1;

	    //AGGIORNA STATISTICHE LATERALI LATO ACTIVITY CHIAMANTE
		public interface AggiornaStatMensile{
			public void aggiornaSlidingStatVendutoMensile(int posSelezione,int ordinamento,long idCliente);
		}
		
		/**
		 * onAttach never casts the activity to this interface, so the host need not implement it.
		 */
		public interface AggiornaStatAgenteMese{
			public void aggiornaSlidingStatMensileAgente(int posSelezione,int ordinamento,int mese);
		}
		
		public interface ApriSlidingMeseAgente{
			public void apriSlidingMeseAgente(int mese,int posizione,int ordinamento);
		}
		public interface VisualizzaOfferte{
			public void visualizzaOfferte(int mese,int posizione,long idCliente,int ordinamento );
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			       try {
					aggiornaStatMensile=(AggiornaStatMensile) activity;
				} catch (ClassCastException e) {
					throw new ClassCastException(activity.toString()
							+ " must implement OnGoingToMaps");
				}
			       
			       try {
			   		apriSlidingMeseAgente=(ApriSlidingMeseAgente) activity;
			   	} catch (ClassCastException e) {
			   		throw new ClassCastException(activity.toString()
			   				+ " must implement OnGoingToMaps");
			   		}
			
			       
					try {
						visualizzaOfferte=(VisualizzaOfferte) activity;
					} catch (ClassCastException e) {
						throw new ClassCastException(activity.toString()
							+ " must implement aggiornaStatVenduto");
					}
			 }
		
		/**
		 * Lets the host switch the statistic: a changed spinner selection reaches the spinner's
		 * listener, which refreshes the list. Any exception, such as a null spinner before
		 * onCreateView, is ignored, and idCliente is then left unchanged.
		 */
		public void aggiornaVenduto(int posizione,int ordinamento,long idCli){
				try{
					spnStatistica.setSelection(posizione);
					this.idCliente=idCli;
					
					}catch(Exception e){}
				
			}
		
		public void LoadPreferences(){
			Context context = getActivity();
			PreferenceManager.getDefaultSharedPreferences(context);
			
		}

		/**
		 * Handles spinner positions 1 and 2: weighted figures from elencoOfferteXmesePesate,
		 * differing only in the scegliData flag passed through. list0, list1 and list2 are the
		 * current year, one year back and two years back. Their totals go to txttot3, txttot2 and
		 * txttot1, matching the year labels set in onCreateView.
		 */
		public void refreshAdapterVendutoPiuForecastMensile(ListView listeview,long idCliente,boolean scegliData)
		{
			mData.open();
			
			double tot1,tot2,tot3;
			
			Calendar cal = Calendar.getInstance();
			int thisYear=cal.get(Calendar.YEAR);
			List<OffertaStatistica> list0 = mData.elencoOfferteXmesePesate(idCliente, thisYear,scegliData);
			List<OffertaStatistica> list1 = mData.elencoOfferteXmesePesate(idCliente, thisYear-1,scegliData);
			List<OffertaStatistica> list2 = mData.elencoOfferteXmesePesate(idCliente, thisYear-2,scegliData);
			tot3=0;
		    // All three shared maps are cleared first, so months missing from the new results keep
		    // no entries from a previous statistic or client.
		    DGrafico.HashStatsMese0.clear();
			DGrafico.HashStatsMese1.clear();
			DGrafico.HashStatsMese2.clear();
	        // Each entry is keyed by its month. If two entries share a month, the later one
	        // replaces the earlier in the map, but both still add to the total. For example,
	        // entries for month 3 with 100 and month 5 with 250 give keys 3 and 5 and a tot3 of
	        // 350.
	        for (int i = 0;i< list0.size(); i++) {
	        	DGrafico.HashStatsMese0.put((int)list0.get(i).getpMese(), list0.get(i));
	        	tot3=tot3+list0.get(i).getpImportoOfferta();
			}
	        tot2=0;
	        for (int i = 0;i< list1.size(); i++) {
	        	DGrafico.HashStatsMese1.put((int)list1.get(i).getpMese(), list1.get(i));
	        	tot2=tot2+list1.get(i).getpImportoOfferta();
			}
	       tot1=0;
	       for (int i = 0;i< list2.size(); i++) {
	        	DGrafico.HashStatsMese2.put((int)list2.get(i).getpMese(), list2.get(i));
	        	tot1=tot1+list2.get(i).getpImportoOfferta();
			}
	      
			txttot1.setText(DGen.stampaNumeroLocale(getActivity(), tot1, 0));
			txttot2.setText(DGen.stampaNumeroLocale(getActivity(), tot2, 0));
			txttot3.setText(DGen.stampaNumeroLocale(getActivity(), tot3, 0));
			
			// The list always has twelve rows, one per month, even for months with no offers. The
			// adapter receives only the month numbers, and it is built after the maps are filled.
			listMesi.clear();
			for(int i=1;i<=12;i++){
				listMesi.add(i);
			}
				
			offertaStatisticaAdapterXVendutoMensile = new OffertaStatisticaAdapterXVendutoMensile(getActivity(), R.layout.custum_row_view_offerta_statistica_xagente, listMesi);
			listeview.setAdapter(offertaStatisticaAdapterXVendutoMensile);
		}
		
		
	
		/**
		 * Handles spinner position 0 with the same three-year layout as the weighted variant, but
		 * the data comes from elencoOfferteXmese filtered by tipoOfferta. Each map is cleared just
		 * before it is refilled.
		 */
		public void refreshAdapterVendutoPerMese(ListView listeview,long idCliente,int tipoOfferta)
		{
			mData.open();
			double tot1,tot2,tot3;
			Calendar cal = Calendar.getInstance();
			int thisYear=cal.get(Calendar.YEAR);
			List<OffertaStatistica> list0 = mData.elencoOfferteXmese(idCliente, thisYear,tipoOfferta);
			List<OffertaStatistica> list1 = mData.elencoOfferteXmese(idCliente, thisYear-1,tipoOfferta);
			List<OffertaStatistica> list2 = mData.elencoOfferteXmese(idCliente, thisYear-2,tipoOfferta);

			tot3=0;
			
			
		    DGrafico.HashStatsMese0.clear();
	        for (int i = 0;i< list0.size(); i++) {
	        	DGrafico.HashStatsMese0.put((int)list0.get(i).getpMese(), list0.get(i));
	        	tot3=tot3+list0.get(i).getpImportoOfferta();
			}

			
	       tot2=0;	
	       DGrafico.HashStatsMese1.clear();
	        for (int i = 0;i< list1.size(); i++) {
	        	DGrafico.HashStatsMese1.put((int)list1.get(i).getpMese(), list1.get(i));
	        	tot2=tot2+list1.get(i).getpImportoOfferta();
			}


	      tot1=0;
	      
	      DGrafico.HashStatsMese2.clear();
	        for (int i = 0;i< list2.size(); i++) {
	        	DGrafico.HashStatsMese2.put((int)list2.get(i).getpMese(), list2.get(i));
	        	tot1=tot1+list2.get(i).getpImportoOfferta();
			}

			
			txttot1.setText(DGen.stampaNumeroLocale(getActivity(), tot1, 0));
			txttot2.setText(DGen.stampaNumeroLocale(getActivity(), tot2, 0));
			txttot3.setText(DGen.stampaNumeroLocale(getActivity(), tot3, 0));
			
			listMesi.clear();
			for(int i=1;i<=12;i++){
				listMesi.add(i);
			}
			offertaStatisticaAdapterXVendutoMensile = new OffertaStatisticaAdapterXVendutoMensile(getActivity(), R.layout.custum_row_view_offerta_statistica_xagente, listMesi);
			offertaStatisticaAdapterXVendutoMensile.notifyDataSetChanged();
	        
	        listeview.setAdapter(offertaStatisticaAdapterXVendutoMensile);
		}
		
		
	
	/**
	 * Maps a spinner position to a query: 0 gives won offers, 1 and 2 give weighted figures with
	 * scegliData true and false. Any other position does nothing and leaves the list as it was.
	 * Both refresh methods read the idCliente field at call time.
	 */
	public void refreshAdapter(int posizioneSPinner)
	   {
		Log.i("STATISTICHE","MENSILE/"+posizioneSPinner);
	   switch(posizioneSPinner)
		      {
		      case 0:
		    	  
		    	  this.refreshAdapterVendutoPerMese(listView1, idCliente,OFFERTAVINTA);
		      break;
		      
		      case 1:
		    	  
		    	  this.refreshAdapterVendutoPiuForecastMensile(listView1,this.idCliente,true);
		          break;
		      case 2:
		    	  this.refreshAdapterVendutoPiuForecastMensile(listView1,this.idCliente,false );
		    	  break;
		      }
   }
	
	
	
	/**
	 * Linear search of listMesi for mese. It returns the last matching index, or 0 when nothing
	 * matches or the list is still empty. With the twelve-month list, month 4 gives index 3.
	 */
	public int posizioneSelezionata(int mese){
		int selezione=0;
		for(int i=0;i<listMesi.size();i++){
			Log.i("HIGH","HIGH Posizione selezioanta for /"+i+"/"+mese);
			if(listMesi.get(i)==mese){
				selezione=i;
			}
		}
		Log.i("HIGH","HIGH Posizione selezioanta /"+mese+"/"+selezione);
		return selezione;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.statistiche_offerte_mensili_fragmemt, container, false);
		  	   Bundle args = getArguments();
	 		// Without arguments the fragment shows all clients (-1) and starts on the first
	 		// statistic.
	 		if (args != null) {
		        	idCliente =args.getLong("idCliente");
		        	selezione=args.getInt(DGen.POSIZIONE);
		        
		        }else{
		           idCliente=-1;
		           selezione=0;
		           
		         }
	 		Log.i("STATISTICHE OFFERTE MENSILI","STAT fragment offerte id cliente/"+idCliente);
	 		TextView txtstatoffyearlabe=(TextView)rootView.findViewById(R.id.txtstatoffyearlabe);
	 		// A new DataSource is created for each created view. onResume opens it, so it must
	 		// exist before the first resume.
	 		mData=new DataSource(getActivity());
	 		spnStatistica=(Spinner)rootView.findViewById(R.id.spnstatoff);
	 		spnOrdinamento=(Spinner)rootView.findViewById(R.id.spnordinamento);
	 		// The ordering spinner is hidden but still read. Its selected position is passed to
	 		// the host callback, and its listener refreshes the list just as the statistic
	 		// spinner's does.
	 		spnOrdinamento.setVisibility(View.GONE);
	 		txty1=(TextView)rootView.findViewById(R.id.txtstatoffy1label);
			txty2=(TextView)rootView.findViewById(R.id.txtstatoffy2label);
			txty3=(TextView)rootView.findViewById(R.id.txtstatoffy3label);
			
			txttot1=(TextView)rootView.findViewById(R.id.txtstattoty1);
			txttot2=(TextView)rootView.findViewById(R.id.txtstattoty2);
			txttot3=(TextView)rootView.findViewById(R.id.txtstattoty3);
			
			bttpdf=(ImageButton)rootView.findViewById(R.id.bttesporta_report_pdfofferta);
			bttxls=(ImageButton)rootView.findViewById(R.id.bttesporta_report_offertexls);
			
			
			 txtstatoffyearlabe.setText(getString(R.string.month));
			 Calendar cal = Calendar.getInstance();
			 int thisYear=cal.get(Calendar.YEAR);
			 // Labels run from oldest to newest: txty1 is two years back and txty3 the current
			 // year, matching how tot1 to tot3 are filled.
			 txty1.setText(""+(thisYear-2));
			 txty2.setText(""+(thisYear-1));
			 txty3.setText(""+(thisYear));
			 
			 
			listView1=(ListView)rootView.findViewById(R.id.liststatoff);
			  
			   
			   bttxls.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
					// The export uses the statistic currently selected and the current idCliente,
					// both read at click time.
					new  AsynchCreaExcel(getActivity(), AsynchCreaExcel.OFFERTEXLS, spnStatistica.getSelectedItemPosition(), 1, -1, idCliente).execute();
						
					}
				});
			   
			   
				// The PDF button is hidden. On API 19 and above its click only logs the activity's
				// back stack count; below that it shows DGen.dialogVersione.
				bttpdf.setVisibility(View.GONE);
				bttpdf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if (Build.VERSION.SDK_INT >= 19)
						{
							Log.i("STATISTICA OFFERTA  ","PDF STATS back/"+getActivity().getFragmentManager().getBackStackEntryCount());
							
							
						} else
						{
							
							DGen.dialogVersione(getActivity());
							
						}

					}
				});
				
				   // Listener for the ordering spinner. It reads the statistic spinner's position
				   // rather than the position argument it receives.
				   AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()  { 
						public void onItemSelected(AdapterView<?> parent,View view, int position, long id)
						{       
							refreshAdapter(spnStatistica.getSelectedItemPosition());
					        
					        aggiornaStatMensile.aggiornaSlidingStatVendutoMensile(spnStatistica.getSelectedItemPosition(),spnOrdinamento.getSelectedItemPosition(),idCliente);
							
							// When DGen.portrait is false, the last tapped month is re-checked
							// after the list is rebuilt, because setting a new adapter resets the
							// list's checked items.
							if(!DGen.portrait){
							listView1.setItemChecked(posizioneSelezionata(meseSelezionato),true);}
						}

						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
				    }; 
				    spnOrdinamento.setOnItemSelectedListener(listener);
				    
				    // The saved position is applied before the listener below is attached.
				    spnStatistica.setSelection(selezione);
					spnStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  { 
						public void onItemSelected(AdapterView<?> parent,View view, int position, long id)
						{      
							// Unlike the ordering listener, this one uses the position delivered
							// with the event.
							refreshAdapter(position);
							 aggiornaStatMensile.aggiornaSlidingStatVendutoMensile(position,spnOrdinamento.getSelectedItemPosition(),idCliente);
						     if(!DGen.portrait){
							     listView1.setItemChecked(posizioneSelezionata(meseSelezionato),true);
						     }
							
						}

						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
				    });
				    
				    
					listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
						{     
							// List positions are 0-based and months 1-based, so tapping the first
							// row selects month 1.
							meseSelezionato=position+1;
							
							
							Log.i("ALNCIO DETTAGLI STATISTICHE","STAT DETTAGLIO/"+idCliente+spnStatistica.getSelectedItemPosition());
							   Intent i1 = new Intent(getActivity(), StatisticheOfferteDettagli.class);
							   long idExtra=idCliente;
							   if(idCliente==-1){
							      // Only the extra gets -2 for all clients; the field itself
							      // keeps -1 for later refreshes, exports and callbacks.
							      idExtra=-2;
							   }
							   i1.putExtra("idCliente", idExtra);
							  
							   i1.putExtra("tiposelezione", spnStatistica.getSelectedItemPosition());
							   i1.putExtra("mese", position+1);
							   
							   startActivity(i1);
						}
					});
					
					
					
					return rootView;
				}
		     
		     
      @Override
      public void onResume() {
          // Reopens the source closed in onPause before the refresh queries it, so returning from
          // the detail screen reloads the current statistic.
          mData.open();
        Log.i("statistiche mensili offerte ","onresume DEEP/"+spnStatistica.getSelectedItemPosition()+"/"+spnOrdinamento.getSelectedItemPosition());
      	super.onResume();
      	refreshAdapter(spnStatistica.getSelectedItemPosition());
      	if(!DGen.portrait){
      		listView1.setItemChecked(posizioneSelezionata(meseSelezionato),true);
      	}
      	
          
    }

      @Override
      public void onPause() {
      	super.onPause();
      	// Closed on every pause; onResume and each refresh reopen it.
      	mData.close();
      	Log.i("omPause","OnPause");
      }
      @Override
      public void onDestroy() {
      	super.onDestroy();
      	// The null check covers a fragment destroyed before onCreateView created mData.
      	if(mData!=null){
      	mData.close();}
      	
      	Log.i("onDestroy","onDestroy");
      }
      @Override
      public void onStart() {
      	super.onStart();
      	
      	
      }

      @Override
      public void onStop() {
      	super.onStop();
      }		     

             /**
              * Builds a single-choice dialog of four periods: last three years, current year, one
              * year back and two years back, with the first preselected. The list's click handler
              * does nothing. The positive button reads the checked index, 0 to 3, from the
              * dialog's list view and passes it on as the period.
              */
             public void creaPdfDialog(final Context context,final int tipoSelezione,final boolean pdfBoo){
              int thisYear=Calendar.getInstance().get(Calendar.YEAR);

      	final String ultimi3Anni=context.getString( R.string.riassuntoultimi3anni);
      	final String anno0= context.getString(R.string.riassuntoanno)+ " "+thisYear;
      	final String anno1= context.getString(R.string.riassuntoanno)+ " "+(thisYear-1);
      	final String anno2= context.getString(R.string.riassuntoanno)+ " "+(thisYear-2);
      	
      	String pulsantePositivo=pdfBoo?getString(R.string.creaPdf):getString(R.string.creaxls);
      	
      	String [] elencoopzioni={ultimi3Anni,anno0,anno1,anno2};
      	
      	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    	
    	alert.setTitle(getString(R.string.opzioni));
    	alert.setSingleChoiceItems(elencoopzioni,0, new DialogInterface.OnClickListener() {
    		
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});


    	
    	alert.setPositiveButton(pulsantePositivo, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			
    			int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
    			Log.i("STATISTICHE OFFERTE","PDF STATS WHichButton/"+selectedPosition);
    			// pdfBoo chooses between two exports. The PDF task gets -1L and tipoSelezione. The
    			// Excel export instead uses the idCliente field and the statistic spinner's
    			// selected id.
    			if(pdfBoo){
        			new DpdfAsynch(context, -1L,false,true,null,null,null,null, 1,selectedPosition,tipoSelezione).execute();
        			}else{
        				
        			DExcel.esportaSatstisticheOfferteExcel(context, idCliente, selectedPosition, (int)spnStatistica.getSelectedItemId());
        			}
    			
    			
    		
    		}
    	});
    	

    	
   
    	
    	alert.setNegativeButton(getString(R.string.annulla),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		  // Canceled.
    		}
    	});
    	
    	alert.show();  
          }
 
 
 
 
 }
