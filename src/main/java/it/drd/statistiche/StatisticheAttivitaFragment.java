/*
 * Shows one client's activity statistics, month by month, for a year picked from a spinner that
 * offers the current year and the two before it. onCreateView reads the client id and the starting
 * spinner index from the arguments, wires the views, and installs the listeners. onResume reopens
 * the DataSource and refreshes the list; onPause closes it again. Each time a year is selected,
 * refreshAdapter reloads the per-month rows and the four totals, and the host activity is told the
 * new spinner position. A row click records the month and forwards client, year and month to the
 * viewer callback.
 */
package it.drd.statistiche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.AttivitaStatistiche;
import it.drd.uuultimatemyplace.AttivitaStatisticaAdapter;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.DpdfAsynch;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticheAttivitaFragment extends Fragment{

	/**
	 * Running totals for the four activity counts, filled by aggiornaTotali; tota pairs with
	 * txttot1, tott with txttot2, totv with txttot3 and totm with txttot4.
	 */
	public int tota = 0;
	public int tott = 0;
	public int totv = 0;
	public int totm = 0;
	
	
	public DataSource mDataSource;
	/**
	 * Month numbers 1 to 12, rebuilt in onCreateView and searched by posizioneSelezionata to turn
	 * a month into a list index.
	 */
	List<Integer> listMesi =  new ArrayList<Integer>();
	private ListView listView1;
	private Spinner spnStatistica;
	public static int OFFERTAVINTA =1;
	public static int OFFERTAINESSERE= 0;
	public static int OFFERTAPERSA = 2;

	/**
	 * Starting spinner index taken from the "selezione" argument; it must fall within the three
	 * year entries.
	 */
	public int position;
	/**
	 * Month of the last clicked row (row index + 1), used to restore the checked row in landscape.
	 */
	public int meseSelezionato =1;
	
	public TextView txttot1,txttot2,txttot3,txttot4;
	
	//------------------------------------------------------------------------------------------------
	// SETUP LISTVIEW
	//------------------------------------------------------------------------------------------------
	public AttivitaStatisticaAdapter attivitaAdapter;

	private ImageButton bttpdf, bttxls;
	public long idCliente;

	public void LoadPreferences () {
		Context context=getActivity();
		PreferenceManager.getDefaultSharedPreferences(context);
	}

	//----------------------------------------------------------------------------------------------------------------------------------
	// SETUP OGGETTO LISTENER UTILIZZATO PER GLI STATI DELL'INTERFACCIA
	//----------------------------------------------------------------------------------------------------------------------------------
	public AggiornaSlidingAttivitaMensili aggiornaSlidingAttivitaMensili;
	/**
	 * Host callback told the client id and the year-spinner position each time a year is selected;
	 * onAttach casts the activity to it.
	 */
	public interface AggiornaSlidingAttivitaMensili{
		public void aggiornaSlidingAttivitaMensili(long idagente,int posizione);
	};

	// VISUALIZZA STATISTICHE ATTIVITA' AGENTE
	public VisualizzaStatAttivitaAgente visualizzaStatAttivitaAgente;
	/**
	 * Callback that receives client, year and month when a month row is clicked.
	 */
	public interface VisualizzaStatAttivitaAgente{
		public void visualizzaStatAttivitaAgente(long idagente,int anno,int mese);
	};

	/**
	 * Lets the host switch client and year. Spinner.setSelection does not fire onItemSelected when
	 * the position is unchanged, so in that case the list is refreshed directly. Otherwise the
	 * listener does the refresh.
	 */
	public void aggiornaStatisticheAttivita(long idagente,int posizione){
		Log.i("Statistiche  ","DEEP 2 attivita/"+ idCliente +"/"+idagente);
		idCliente=idagente;
		
		if(spnStatistica.getSelectedItemPosition()==posizione)
			refreshAdapter(listView1, idCliente, Integer.parseInt(spnStatistica.getSelectedItem().toString()));
		spnStatistica.setSelection(posizione);

	}
	
	
	/**
	 * Resets the four totals and adds up each month's counts. The TextViews are written inside the
	 * loop, so the last pass shows the full sums. On an empty list the loop never runs and the
	 * TextViews keep their earlier text.
	 */
	public void aggiornaTotali(List<AttivitaStatistiche> eleStat){

		tota=0;
		tott=0;
		totv=0;
		totm=0;
		
		for (int i=0;i<eleStat.size();i++){
			tota=(int) (tota+eleStat.get(i).getpnumeroAltro());
			tott=(int) (tott+eleStat.get(i).getpnumeroTelefonate());
			totv=(int) (totv+eleStat.get(i).getpnumeroVisite());
			totm=(int) (totm+eleStat.get(i).getpnumeroMail());

			Log.i("DATA estesa","attivitaxmese mail for/"+i+"/"+  totm);
			txttot1.setText(DGen.stampaNumeroLocale(getActivity(),tota,0));
			txttot2.setText(DGen.stampaNumeroLocale(getActivity(),tott,0));
			txttot3.setText(DGen.stampaNumeroLocale(getActivity(),totv,0));
			txttot4.setText(DGen.stampaNumeroLocale(getActivity(),totm,0));
		}
	
	}




	/**
	 * Opens the DataSource, loads the per-month rows for the client and year, updates the totals,
	 * then installs a new adapter. The year comes from the spinner text, for example "2023" parsed
	 * to 2023.
	 */
	public void refreshAdapter(ListView listeview,long idCli,int anno){
		mDataSource.open();

		List<AttivitaStatistiche> eleStat = mDataSource.elencoAttivitaXMese(idCli, anno);
		Log.i("ATTIVITA STATISTICHE","ATT STATS/"+eleStat.size());
		
		attivitaAdapter= new AttivitaStatisticaAdapter(getActivity(),R.layout.custum_row_view_attivita_statistica,eleStat);
		
		aggiornaTotali(eleStat);
		listeview.setAdapter(attivitaAdapter);

	}


	/**
	 * Linear search through listMesi. It returns the last index holding the month, or 0 if none
	 * matches; for month 3 it returns index 2.
	 */
	public int posizioneSelezionata(int mese){
		int posizione=0;
		for(int i=0;i<listMesi.size();i++){
			Log.i("HIGH","HIGH Posizione selezioanta for /"+i+"/"+mese);
			if(listMesi.get(i)==mese)
				posizione =i;
		}
		Log.i("HIGH","HIGH Posizione selezioanta /"+ mese +"/"+posizione);
		return posizione;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.statistiche_attivita_fragment, container, false);
		Bundle bundle =  getArguments();

		// MODO VISUALIZZAZIONE
		if (bundle!= null){
			idCliente 	=	bundle.getLong("idCliente");
			position	=	bundle.getInt("selezione");
		}else{
			idCliente= -1;
			position=0;
		}
		Log.i("Attivita ","DEEP 2 attivita/"+ bundle +"/"+idCliente);

		listMesi.clear();
		for(int i=1;i<=12 ;i++){
			listMesi.add(i);
		}

		// Created here, so onResume, onPause and the refresh paths rely on onCreateView having run
		// first.
		mDataSource = new DataSource(getActivity());

		spnStatistica =(Spinner) rootView.findViewById(R.id.spnstatatt);
		txttot1 =(TextView) rootView.findViewById(R.id.txtstattoty1);
		txttot2 =(TextView) rootView.findViewById(R.id.txtstattoty2);
		txttot3 =(TextView) rootView.findViewById(R.id.txtstattoty3);
		txttot4 =(TextView) rootView.findViewById(R.id.txtstattoty4);
		
		bttpdf= (ImageButton) rootView.findViewById(R.id.bttesporta_report_pdfattivita);
		bttxls= (ImageButton) rootView.findViewById(R.id.bttesporta_report_attivitaxls);
		
		
		TextView lbl1= (TextView) rootView.findViewById(R.id.txtstatoffy1label); 
		TextView lbl2= (TextView) rootView.findViewById(R.id.txtstatoffy2label); 
		TextView lbl3= (TextView) rootView.findViewById(R.id.txtstatoffy3label); 
		TextView lbl4= (TextView) rootView.findViewById(R.id.txtstatoffy4label); 
		
		// The four labels take the first four entries of DGen.tipoAttivita, in the same order as
		// the totals.
		lbl1.setText(DGen.tipoAttivita.get(0));
		lbl2.setText(DGen.tipoAttivita.get(1));
		lbl3.setText(DGen.tipoAttivita.get(2));
		lbl4.setText(DGen.tipoAttivita.get(3));
		
		listView1=(ListView) rootView.findViewById(R.id.liststatatt);

		Log.i("STATISTICHEOFFERTE","STATS ON create /");

		bttxls.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.i("XLS ","ATT STATS excel____________");
				// Exports the activity sheet for the year currently shown in the spinner and the
				// current client id.
				new AsynchCreaExcel(getActivity(),AsynchCreaExcel.ATTIVITAXLS,Integer.parseInt(spnStatistica.getSelectedItem().toString()),1,-1,idCliente).execute();

			}
		});
		
		bttpdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PDF export runs only on API 19 or later; older devices get DGen.dialogVersione
				// instead.
				if (Build.VERSION.SDK_INT >= 19 ){
					Log.i("STATISTICA OFFERTA  ","PDF STATS back/"+ spnStatistica.getSelectedItemId());
					new DpdfAsynch(getActivity(),-1, false, true, null, null, null, null, 11,Integer.parseInt(spnStatistica.getSelectedItem().toString()),-1).execute();
				}else
					DGen.dialogVersione(getActivity());
			}
		});


		// If the current year is Y, the spinner lists Y, Y-1, Y-2 as strings, which the handlers
		// later parse back to ints.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add( "" + thisYear);
		spinnerArray.add( "" + (thisYear - 1));
		spinnerArray.add( "" + (thisYear -2));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
		spnStatistica.setAdapter(spinnerArrayAdapter);
		// Applied before the listener is set, so this initial selection does not go through this
		// listener.
		spnStatistica.setSelection(position);

		
		//LISTENER
		spnStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				// Reloads the list for the chosen year, then notifies the host. In landscape it
				// re-checks the row of the stored month.
				refreshAdapter(listView1, idCliente, Integer.parseInt(parent.getItemAtPosition(position).toString()));		
				aggiornaSlidingAttivitaMensili.aggiornaSlidingAttivitaMensili(idCliente, position);
				if(!DGen.portrait)
					listView1.setItemChecked(posizioneSelezionata(meseSelezionato),true);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// List index 0 becomes month 1, index 11 becomes month 12.
				meseSelezionato=arg2+1;
				
				Log.i("STATISTICA ATTIVITA","LISTVIEW DEEP passaggio/"+ arg2 +"/"+ Integer.parseInt(spnStatistica.getSelectedItem().toString())+"/"+ spnStatistica.getSelectedItemPosition());

				// Any exception thrown by the callback is swallowed, including the case where
				// visualizzaStatAttivitaAgente is still null.
				try{
					visualizzaStatAttivitaAgente.visualizzaStatAttivitaAgente(idCliente,Integer.parseInt(spnStatistica.getSelectedItem().toString()),meseSelezionato);
				}catch(Exception e){ }
			
			}
		});

		return rootView;
	}


	@Override
	public void onResume() {
		// Reopens the DataSource that onPause closed, then rebuilds the list for the currently
		// selected year.
		mDataSource.open();
		Log.i("FR1onresume","onresume");
		super.onResume();
		refreshAdapter(listView1,idCliente,Integer.parseInt(spnStatistica.getSelectedItem().toString()));

		if(!DGen.portrait)
			listView1.setItemChecked(posizioneSelezionata(meseSelezionato),true);
	}


	@Override
	public void onPause() {
		super.onPause();
		mDataSource.close();
		Log.i("omPause","OnPause");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null check guards against destruction before onCreateView has created the DataSource.
		if(mDataSource!= null)
			mDataSource.close();
		Log.i("onDestroy","onDestroy");
	}


	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement AggiornaSlidingAttivitaMensili; otherwise attaching
			// fails with a ClassCastException.
			aggiornaSlidingAttivitaMensili	=   (AggiornaSlidingAttivitaMensili) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnGoingToMaps"); 
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports activity start and stop to Google Analytics, paired across onStart and onStop.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}


	/**
	 * Shows a dialog that cannot be dismissed by back or outside touch. Each of the three buttons
	 * only closes it, and the negative one also logs tipodettaglio.
	 */
	public static void dialogDettagli(final Context context,final int tipodettaglio){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.visualizzaDettagli)).setTitle(context.getString(it.drd.listinogestione.R.string.Attenzione))
		.setCancelable(false)
		.setPositiveButton(context.getString(it.drd.listinogestione.R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setNeutralButton(context.getString(R.string.annulla),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})	
		.setNegativeButton(context.getString(R.string.no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Log.i("OOFERTA STATS DIALOG DETTAGLI","PDF STAT/"+ tipodettaglio );
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}



}
