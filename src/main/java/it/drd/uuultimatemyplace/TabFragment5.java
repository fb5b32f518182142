/*
 * Lists one client's activities and lets the user add, edit, delete, export to PDF or send to the
 * device calendar. The client id comes from the "notasalvata" shared preference, which
 * LoadPreferences re-reads on every refreshAdapter call, so the list follows whatever client was
 * last saved there. Adding and editing both go through the dialog built by
 * aggiungiModificaAttivita, whose listeners share the date and alarm fields of the fragment. A
 * save that marks an activity done also rewrites the client record with a recomputed activity date
 * and day/month counters. The data source is opened in onActivityCreated and onResume and closed
 * in onPause, so handlers that run later depend on onResume having reopened it.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.DLock;
import it.drd.genclienti.posizioneGps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fields below are shared between the activity dialog and its nested picker listeners, because
 * those anonymous callbacks run after aggiungiModificaAttivita has returned.
 */
public class TabFragment5 extends ListFragment {
	/**
	 * Sort direction strings; decrescente is what refreshAdapter passes to getAttivitaIdCliente.
	 */
	public String crescente="ASC";
	public String decrescente="DESC";
	private ArrayAdapter<posizioneGps> mAdapter;
	public String coloNome ="name";   
	public String coloData = "datainmillis";   
	public String coloDist = "distanza" ;   
	/**
	 * Created in onActivityCreated and opened or closed by the lifecycle methods and by several
	 * dialog handlers; onDestroy checks it for null before closing.
	 */
	private DataSource mDataSource;
	private ListView listView1;
	private ImageButton bttAddAttivita;
	private ImageButton bttEsciAttivita;
	/**
	 * Client whose activities are listed. It is -1 when the preference is missing, and
	 * visualizzaAttivita sets it to -2 for a negative id. Every LoadPreferences call overwrites it
	 * from preferences.
	 */
	private long idCliente;
	/**
	 * True when onCreateView ran in portrait orientation.
	 */
	public boolean portrait;
	/**
	 * First character of the "Unitadimisura" preference, "m" when the preference is absent.
	 */
	public String unitadimisura;
	private AttivitaAdapter attivitaadapter;
	/**
	 * Date of the activity being edited in the dialog. It is set when the dialog opens and changed
	 * by either date picker. The time pickers and both save buttons read it.
	 */
	public long datainmillisdialog;
	/**
	 * Alarm start and end in epoch millis. The time listeners keep start no later than end.
	 */
	long allarmeInizio;
	long allarmeFine;
	/**
	 * Hour and minute of the alarm start and end. They are reset to the current clock time each
	 * time the dialog opens, not to the stored activity's time.
	 */
	int oraInizio;
	int minutoInizio;
	int oraFine;
	int minutoFine;

	/**
	 * Adds the alarm for the activity of nt. Start and end are rebuilt from the current dialog date
	 * and the chosen hours, so a date changed after the times were picked still applies.
	 */
	private void aggiungiAllarme(posizioneGps nt, String tdescrizione) {
		Calendar cal = Calendar.getInstance();
		Calendar inizio =Calendar.getInstance();
		Calendar fine =Calendar.getInstance();
		cal.setTimeInMillis(datainmillisdialog);
		// Calendar.set with five fields leaves seconds and millis as they were from getInstance,
		// so the alarm carries the current second. For example, a dialog date of 10 March with
		// start 9:30 gives 9:30:ss on 10 March.
		inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),oraInizio,minutoInizio);
		fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),oraFine,minutoFine);
		allarmeInizio=inizio.getTimeInMillis();
		allarmeFine=fine.getTimeInMillis();
		// The client name is the title, phone plus activity text is the description, and address
		// plus city is the location.
		DGen.aggiungiAllarmeDirettamente(getActivity(),nt.getpNome(),nt.getpTelefono()+" - "+tdescrizione, nt.getpInidirizzo()+" - "+nt.getpCitta(),allarmeInizio,allarmeFine,false,true);
	}

	/**
	 * Shows the activities of idcliente and turns the add button and options menu on or off
	 * depending on whether the id is usable.
	 */
	public void visualizzaAttivita(long idcliente, String descrizione) {
		Log.i("TAB5", "AGGIORNA ATTI1/"+idcliente +"/");
		// The list is rebuilt first because refreshAdapter reloads preferences and overwrites
		// idCliente. The assignments below must come after it, or they would be lost.
		refreshAdapter(listView1, idcliente);
		// Zero and positive ids enable adding. A negative id is normalised to -2.
		// invalidateOptionsMenu makes onCreateOptionsMenu run again, and that method shows the
		// menu only for ids above zero.
		if (idcliente>=0)  {
			bttAddAttivita.setEnabled(true);
	     	idCliente=idcliente;
	     	Log.i("TAB5", "AGGIORNA ATTI2/"+idcliente +"/");
	     	getActivity().invalidateOptionsMenu();
		}
		else	{
			idCliente=(long) -2;
			Log.i("TAB5", "AGGIORNA ATTI3/"+idcliente +"/");
			bttAddAttivita.setEnabled(false);
			getActivity().invalidateOptionsMenu();
		}
	}
	/**
	 * Reads the unit and the saved client id from default shared preferences. When the fragment
	 * has no activity, it falls back to DGen.contextFinal so the read can still run.
	 */
	public void LoadPreferences(){
			Context ncontext = null;
			ncontext =getActivity();
			if (ncontext==null) {ncontext=DGen.contextFinal;}
			SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(ncontext);
			unitadimisura=preferences.getString("Unitadimisura", "m");
			// Only the first character of the stored unit string is kept, so a longer value is
			// reduced to its initial letter.
			unitadimisura=unitadimisura.substring(0, 1);
			idCliente=preferences.getLong("notasalvata", -1);
			Log.i("TAB5", "AGGIORNA ATTI5 Loadpre/"+idCliente);
	}
	
	/**
	 * Public entry point that just rebuilds the list for the given client.
	 */
	public void RefreshListCliente(long idcliente) {
		Log.i("TAB5 REFRESH FROM ADAPTER", idcliente+"/");
		refreshAdapter(listView1, idcliente);
	}
	/**
	 * Reloads preferences, opens the data source and replaces the list adapter with a new
	 * AttivitaAdapter over the client's activities in DESC order. The old adapter is discarded
	 * rather than updated.
	 */
	public void refreshAdapter(ListView listeview, long idcliente) {
		Log.i("TAB5", "AGGIORNA ATTI5/"+idcliente);
		LoadPreferences();
		mDataSource.open();
		attivitaadapter = new AttivitaAdapter(getActivity(), R.layout.custum_row_view_listview, mDataSource.getAttivitaIdCliente(idcliente,decrescente) );
		// Logging only; this runs the same query a second time to print the row count.
		Log.i("TAB5", "AGGIORNA ATTI6/"+idcliente +"/"+mDataSource.getAttivitaIdCliente(idcliente,decrescente).size());
		listeview.setAdapter(attivitaadapter);
	}
	/**
	 * Builds and shows the add/edit dialog. For a new activity attivita may be null and
	 * nuovaAttivita is true; for an edit the existing row prefills the fields. The date text and
	 * calendar button open date pickers. The alarm texts open time pickers. The three buttons
	 * cancel, save, or save and reopen a blank dialog.
	 */
	public void aggiungiModificaAttivita(final Attivita attivita,final Boolean nuovaAttivita) {
	     // A new activity starts at the current instant; an edited one starts at its stored date.
	     if (nuovaAttivita) {datainmillisdialog=System.currentTimeMillis();} 
	     else {datainmillisdialog=attivita.getpDataAttivita();}
	     AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
	     dialogedit1.setTitle(getString(R.string.attivita));
	     LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     View dialogAttivita = inflater.inflate(R.layout.custum_row_view_attivita_dialog, null);
	     dialogedit1.setView(dialogAttivita);
	     final  EditText edtdescrizione = (EditText)dialogAttivita.findViewById(R.id.edtattivitadialog);
	     final  TextView txtdatadialog = (TextView)dialogAttivita.findViewById(R.id.txtattivitadataadialog);
	     final  ImageButton bttcalendar = (ImageButton)dialogAttivita.findViewById(R.id.bttcalendardialog1);
	     final  CheckBox chkDoneDialog = (CheckBox)dialogAttivita.findViewById(R.id.chkattivitafattadialog);
	     final Spinner spnTipoAttivita = (Spinner) dialogAttivita.findViewById(R.id.spntipoattivita);
	 	 // Activity types come from DGen.tipoAttivita, and the selected spinner position is what
	 	 // gets stored as the type.
	 	 ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, DGen.tipoAttivita);
	 	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 	spnTipoAttivita.setAdapter(dataAdapter);
	 	final TableLayout rowInizio =(TableLayout)dialogAttivita.findViewById(R.id.tableTime);
	 	final CheckBox chkAllarme=(CheckBox)dialogAttivita.findViewById(R.id.chkallarme);
	 	final TextView txtinizio=(TextView)dialogAttivita.findViewById(R.id.txtinizioallarme);
	 	final TextView txtFine=(TextView)dialogAttivita.findViewById(R.id.txtendallarme);
 		// Both alarm times start at the dialog date and at the current hour and minute, so start
 		// equals end until the user picks times.
 		final Calendar cal = Calendar.getInstance();
 		allarmeInizio=datainmillisdialog;
 		allarmeFine=datainmillisdialog;
 		oraInizio=cal.get(Calendar.HOUR_OF_DAY);
 		minutoInizio=cal.get(Calendar.MINUTE);
 		oraFine=cal.get(Calendar.HOUR_OF_DAY);
 		minutoFine=cal.get(Calendar.MINUTE);
	 	
 		
 		// cal1 is the dialog date at the current hour and minute. It supplies the initial text of
 		// both the start and end labels.
 		Calendar cal1 = Calendar.getInstance();
 		cal1.setTimeInMillis(datainmillisdialog);
 		cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),cal1.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
	 	txtinizio.setText(DGen.restituisciOra(getActivity(),(cal1.getTimeInMillis())));
	 	
 		txtinizio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TAB5 CLICCK INIZIO",oraInizio+"/"+minutoInizio+"/");
				// Opens a 24-hour time picker seeded with the current start time. The chosen time
				// is applied to the dialog date, not to today.
				TimePickerDialog.OnTimeSetListener timeSetListener =
			    new TimePickerDialog.OnTimeSetListener() {
					@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							oraInizio=hourOfDay;
							minutoInizio=minute;
							Calendar cal1 = Calendar.getInstance();
							cal1.setTimeInMillis(datainmillisdialog);
							cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),cal1.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
							txtinizio.setText(DGen.restituisciOra(getActivity(),(cal1.getTimeInMillis())));
							allarmeInizio=cal1.getTimeInMillis();
							// If the new start is after the end, the end is pulled forward to
							// match. For example, with end 10:00, picking start 11:15 sets both to
							// 11:15.
							if (allarmeInizio>allarmeFine) {allarmeFine=allarmeInizio; oraFine=oraInizio; minutoFine=minutoInizio; txtFine.setText(DGen.restituisciOra(getActivity(),(allarmeFine)));}
						}
	    	  }; 
	          new TimePickerDialog(getActivity(), timeSetListener, oraInizio, minutoInizio, true).show();
			}
 		});
 		txtFine.setText(DGen.restituisciOra(getActivity(),(cal1.getTimeInMillis())));
	 	txtFine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TAB5 CLICCK INIZIO",oraFine+"/"+minutoFine+"/");
				TimePickerDialog.OnTimeSetListener timeSetListener =
			    new TimePickerDialog.OnTimeSetListener() {
					@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Mirror of the start listener. The chosen end time is applied to the
							// dialog date.
							oraFine=hourOfDay;
							minutoFine=minute;
							Calendar cal1 = Calendar.getInstance();
							cal1.setTimeInMillis(datainmillisdialog);
							cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),cal1.get(Calendar.DAY_OF_MONTH), oraFine, minutoFine);
							txtFine.setText(DGen.restituisciOra(getActivity(),(cal1.getTimeInMillis())));
							allarmeFine=cal1.getTimeInMillis();
							// If the new end is before the start, the start is pulled back to
							// match, so the pair stays ordered.
							if (allarmeFine<allarmeInizio) {allarmeInizio=allarmeFine; oraInizio=oraFine; minutoInizio=minutoFine; txtinizio.setText(DGen.restituisciOra(getActivity(),(allarmeInizio)));}
						}
	    	  }; 
	          new TimePickerDialog(getActivity(), timeSetListener, oraFine, minutoFine, true).show();
			}
 		});
	 	
	 	// Ticking the alarm box shows the time table and unticking hides it. Save adds an alarm
	 	// only when the box is checked.
	 	chkAllarme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) { rowInizio.setVisibility(View.VISIBLE);}
				else   {rowInizio.setVisibility(View.GONE);}
			}
		});
	     
	     // Tapping the date text opens a calendar-style date picker. It is prefilled with the
	     // dialog date only when editing; for a new activity it shows the picker's default date.
	     txtdatadialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
					dialogedit1.setTitle(getString(R.string.dataAttivita));
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
					final DatePicker datePicker = (DatePicker)dialogAttivita.findViewById(R.id.datePicker1);
					datePicker.setSpinnersShown(false);
					datePicker.setCalendarViewShown(true);
		    		if (nuovaAttivita==false) {
		    			Calendar c1 = Calendar.getInstance();
		    			c1.setTimeInMillis(datainmillisdialog);
		    			datePicker.updateDate(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),c1.get(Calendar.DAY_OF_MONTH));
		     		} 
		     			dialogedit1.setView(dialogAttivita);
		     			dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
		     			public void onClick(DialogInterface dialog, int which) {
		     				dialog.dismiss();
		     			}
		     		});
		     			dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
		     				public void onClick(DialogInterface dialog, int which) {
		     					Calendar c2 = Calendar.getInstance();
		     					// Only year, month and day are set, so the chosen date keeps the
		     					// current time of day from getInstance.
		     					c2.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			     				txtdatadialog.setText(DGen.restituisciData(getActivity(), (c2.getTimeInMillis()),false));
			     				datainmillisdialog=c2.getTimeInMillis();
			     				// A date more than one hour (3,600,000 ms) after now unchecks
			     				// "done" and anything earlier checks it. For example, picking
			     				// tomorrow leaves the activity not done, and picking today marks
			     				// it done.
			     				if (datainmillisdialog>(System.currentTimeMillis()+3600000L)) {chkDoneDialog.setChecked(false);
			     				} else {chkDoneDialog.setChecked(true);}
		     					dialog.dismiss();
		     				}
		     			}); 
		     			dialogedit1.show();
				}
	     });
	     
	    	// When editing, the dialog is prefilled from the stored row: a done flag of 0 unchecks
	    	// the box, and the spinner goes to the stored type index. A new activity starts
	    	// checked as done with today's date shown.
	    	if (nuovaAttivita==false) {
	     		txtdatadialog.setText(DGen.restituisciData(getActivity(), datainmillisdialog,false));
	     		edtdescrizione.setText(attivita.getpDescrizioneAttivita());
	     		if (attivita.getpFattaAttivita()==0) {chkDoneDialog.setChecked(false);} else {chkDoneDialog.setChecked(true);}
	     		spnTipoAttivita.setSelection(attivita.getpTipoAttivita());
	     	}
	     	else  {
	     		chkDoneDialog.setChecked(true);			txtdatadialog.setText(DGen.restituisciData(getActivity(), datainmillisdialog,false));
	     	}
	     	// The calendar button opens the same date picker as the date text and applies the same
	     	// done rule.
	     	bttcalendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
					dialogedit1.setTitle(getString(R.string.dataAttivita));
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
					final DatePicker datePicker = (DatePicker)dialogAttivita.findViewById(R.id.datePicker1); 
		    		datePicker.setSpinnersShown(false);
		    		datePicker.setCalendarViewShown(true);
		    		if (nuovaAttivita==false) {
		    			Calendar c1 = Calendar.getInstance();
		    			c1.setTimeInMillis(datainmillisdialog);
		    			datePicker.updateDate(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),c1.get(Calendar.DAY_OF_MONTH));
		     		} 
		    	dialogedit1.setView(dialogAttivita);
		     	dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
		     			public void onClick(DialogInterface dialog, int which) {
		     				dialog.dismiss();
		     			}
		     		});
		     	dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
		     				public void onClick(DialogInterface dialog, int which) {
		     					Calendar c2 = Calendar.getInstance();
		     					c2.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			     				txtdatadialog.setText(DGen.restituisciData(getActivity(), (c2.getTimeInMillis()),false));
			     				datainmillisdialog=c2.getTimeInMillis();
			     				if (datainmillisdialog>(System.currentTimeMillis()+3600000L)) {chkDoneDialog.setChecked(false);
			     				} else {chkDoneDialog.setChecked(true);}
		     					dialog.dismiss();
		     				}
		     			}); 
		     			dialogedit1.show();
					}
				});
	     	
	    	
	     	dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		     	dialog.dismiss();
		     }
	     });
	     // "Save and add": performs the same write as the Save button, then reopens a blank dialog
	     // for another activity on the same client.
	     dialogedit1.setNeutralButton(getResources().getString(R.string.salvaaggiungi), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		    	int ttipo=0;
		    	int attivitaFatta=0;
		    	String tdescrizione=edtdescrizione.getText().toString();
		    	if (chkDoneDialog.isChecked())  {attivitaFatta=1;} 
		    	else {attivitaFatta=0;}
		    	Log.i("TAB7 TODO 299",DGen.restituisciData(getActivity(), datainmillisdialog,false)+"____"+attivitaFatta);
		    	// mesiPassati is the difference of the two giorniAttivita values divided by 30,
		    	// truncated toward zero. For example, -45 gives -1 and 59 gives 1.
		    	long giorniAttivita= DGen.giorniAttivita(datainmillisdialog);
	    		long giornoOggi =DGen.giorniAttivita(System.currentTimeMillis());
	    		int mesiPassati=(int)(((giorniAttivita-giornoOggi))/30);
		    	// While DLock.isLocked is true nothing is written and only the locked dialog is
		    	// shown. The dialog still closes and, here, reopens.
		    	if (DLock.isLocked==false) {
		     	 ttipo=spnTipoAttivita.getSelectedItemPosition();
		    	 DGen.databaseAggiornato(getActivity());
		    	if (nuovaAttivita==true) {
		     		mDataSource.open();
		     		// The new row is attached to idCliente, the client currently listed, not to
		     		// any id held by attivita.
		     		mDataSource.addattivita(idCliente, -1, -1, datainmillisdialog,0,tdescrizione, attivitaFatta,ttipo,""); 
		     		posizioneGps nt=mDataSource.getCliente(idCliente);
		     		// The client record is rewritten only when the new activity is done and later
		     		// than the client's stored activity date. It then takes datainmillisdialog and
		     		// the derived day and month values, and every other field is copied back from
		     		// nt.
		     		if (datainmillisdialog>nt.getpDataAttivita() && attivitaFatta==1) {
	     			mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),
	     					System.currentTimeMillis(),nt.getpLatitudine(),nt.getpLongitudine(),nt.getpMemo(),
	     			nt.getpInidirizzo(),nt.getpCitta(),nt.getpDistanza(),nt.getpPrecisione(),null,nt.getpCap(),
	     			nt.getpProvincia(),nt.getpTelefono(),nt.getpFax(),nt.getpSito(),nt.getpNazione(),datainmillisdialog,giorniAttivita,mesiPassati,
	     			nt.getpFree1(), nt.getpFree2(),nt.getpFree3(),nt.getpFree4(),nt.getpTipoattivita(),
	     			nt.getpSpare1(), nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),
	 				nt.getpFree5(), nt.getpFree6(),nt.getpFree7(),nt.getpFree8());
		     		}
		     		if (chkAllarme.isChecked()) aggiungiAllarme(nt, tdescrizione);
		     	}
		     	else {
		     		mDataSource.open();
		     		Log.i("TAB FRAGMENT5", "ATTIVITA 448/"+ttipo);
		     		// ttipo is passed in two argument positions. The type was read from the
		     		// spinner before this branch.
		     		mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(), attivita.getpIdCliente(), ttipo,-1,  datainmillisdialog, 0, tdescrizione,attivitaFatta, ttipo, "");
		     		posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());
		     		// The client's activity date is taken from the database maximum after the
		     		// update, so moving a done activity to an earlier date can move the client's
		     		// date back too.
		     		long dataUltimaAttivita= mDataSource.getMaxdataAttivita(nt.getpId());
		     		Log.i("TAB5 TODO 326", DGen.restituisciData(getActivity(), datainmillisdialog,false)+"__"+DGen.restituisciData(getActivity(), nt.getpDataInMillis(),false)+"__"+attivitaFatta);
		     		if (attivitaFatta==1) {
		     		mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),
		     				System.currentTimeMillis(),nt.getpLatitudine(),nt.getpLongitudine(),nt.getpMemo(),
		     		nt.getpInidirizzo(),nt.getpCitta(),nt.getpDistanza(),nt.getpPrecisione(),null,nt.getpCap(),
		     		nt.getpProvincia(),nt.getpTelefono(),nt.getpFax(),nt.getpSito(),nt.getpNazione(),dataUltimaAttivita,giorniAttivita,mesiPassati,
		     		nt.getpFree1(), nt.getpFree2(),nt.getpFree3(),nt.getpFree4(),nt.getpTipoattivita(),
		     		nt.getpSpare1(), nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),
		     		nt.getpFree5(), nt.getpFree6(),nt.getpFree7(),nt.getpFree8());}
		     		if (chkAllarme.isChecked()) aggiungiAllarme(nt, tdescrizione);
		     	}
		     }
		     else {  DLock.dialogLocked(getActivity());   } 
		     // Errors from close are ignored so the dismiss, reopen and refresh still run.
		     try {mDataSource.close();} catch (Exception e) {}
		     dialog.dismiss();
		     // attivita is passed along, but the true flag means it is never read, so the new
		     // dialog starts blank on the current date.
		     aggiungiModificaAttivita(attivita,true);
		     refreshAdapter(listView1, idCliente);
		     }
	     });
	     
	     // "Save": same write as the neutral button but without reopening. Here the spinner type
	     // is read inside each branch after the source is opened.
	     dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		    	int ttipo=0;
		    	int attivitaFatta=0;
		    	String tdescrizione=edtdescrizione.getText().toString();
		    	if (chkDoneDialog.isChecked())  {attivitaFatta=1;} 
		    	else {attivitaFatta=0;}
		    	long giorniAttivita= DGen.giorniAttivita(datainmillisdialog);
	    		long giornoOggi =DGen.giorniAttivita(System.currentTimeMillis());
	    		int mesiPassati=(int)(((giorniAttivita-giornoOggi))/30);
		     	if (DLock.isLocked==false) {
		     	DGen.databaseAggiornato(getActivity());
		     	// Same rule as the neutral button: the client is updated only for a done activity
		     	// dated after the client's current activity date.
		     	if (nuovaAttivita==true) {
		     		mDataSource.open();
		     		 ttipo=spnTipoAttivita.getSelectedItemPosition();
		     		 Log.i("TAB5 aggiungi nuova attivita", "TAB6 cliente/"+idCliente);
		     		mDataSource.addattivita(idCliente, -1, -1, datainmillisdialog,0,tdescrizione, attivitaFatta,ttipo,""); 
		     		posizioneGps nt=mDataSource.getCliente(idCliente);
		     		Log.i("TAB5","AGG DATA/"+DGen.restituisciData(getActivity(), nt.getpDataAttivita(),false)+"/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
		     		if (datainmillisdialog>nt.getpDataAttivita() && attivitaFatta==1) {
		     			mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),
		     					System.currentTimeMillis(),nt.getpLatitudine(),nt.getpLongitudine(),nt.getpMemo(),
		     			nt.getpInidirizzo(),nt.getpCitta(),nt.getpDistanza(),nt.getpPrecisione(),null,nt.getpCap(),
		     			nt.getpProvincia(),nt.getpTelefono(),nt.getpFax(),nt.getpSito(),nt.getpNazione(),datainmillisdialog,giorniAttivita,mesiPassati,
		     			nt.getpFree1(), nt.getpFree2(),nt.getpFree3(),nt.getpFree4(),nt.getpTipoattivita(),
		     			nt.getpSpare1(), nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),
		 				nt.getpFree5(), nt.getpFree6(),nt.getpFree7(),nt.getpFree8());
		     		}
		     		if (chkAllarme.isChecked()) aggiungiAllarme(nt, tdescrizione);
		     		 // The client is re-read only to log its activity date after the possible
		     		 // update.
		     		 posizioneGps nt1=mDataSource.getCliente(idCliente);
		     		 Log.i("TAB5","AGG DATA1/"+DGen.restituisciData(getActivity(), nt1.getpDataAttivita(),false)+"/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
		     	}
		     	else {
		     		mDataSource.open();
		     		 ttipo=spnTipoAttivita.getSelectedItemPosition();
		     		Log.i("TAB FRAGMENT5", "ATTIVITA 548/"+ttipo);
		     		mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(), attivita.getpIdCliente(), ttipo,-1,  datainmillisdialog, 0, tdescrizione,attivitaFatta, ttipo, ""); 
		     		posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());
		     		// The client date is recomputed from the stored maximum, as in the neutral
		     		// branch.
		     		long dataUltimaAttivita= mDataSource.getMaxdataAttivita(nt.getpId());
		     		Log.i("TAB5","AGG DATA/"+DGen.restituisciData(getActivity(),dataUltimaAttivita,false)+"/"+DGen.restituisciData(getActivity(),nt.getpDataAttivita(),false)+"/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
		     		if (attivitaFatta==1) {
		     		mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),
		     				System.currentTimeMillis(),nt.getpLatitudine(),nt.getpLongitudine(),nt.getpMemo(),
		     		nt.getpInidirizzo(),nt.getpCitta(),nt.getpDistanza(),nt.getpPrecisione(),null,nt.getpCap(),
		     		nt.getpProvincia(),nt.getpTelefono(),nt.getpFax(),nt.getpSito(),nt.getpNazione(),dataUltimaAttivita,giorniAttivita,mesiPassati,
		     		nt.getpFree1(), nt.getpFree2(),nt.getpFree3(),nt.getpFree4(),nt.getpTipoattivita(),
		     		nt.getpSpare1(), nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),
		     		nt.getpFree5(), nt.getpFree6(),nt.getpFree7(),nt.getpFree8());
		     		}
		     		Log.i("TAB5 AGGIORNA", "_____________sdsfsd/"+chkAllarme.isChecked());
		     		if (chkAllarme.isChecked()) aggiungiAllarme(nt, tdescrizione);
		     	}
		     }
		     else {  DLock.dialogLocked(getActivity());   } 
		     // Closes the source, ignoring errors, before dismissing and rebuilding the list;
		     // refreshAdapter reopens it.
		     try {mDataSource.close();} catch (Exception e) {}
		     dialog.dismiss();
		     refreshAdapter(listView1, idCliente);
		     }
	     });
	     
	     dialogedit1.show();
	     
	}
	private void deleteitem(int itemId) {
		if (DLock.isLocked==false) {
		if (listView1.getCount()>0) {
			posizioneGps poiGPS=(posizioneGps) listView1.getItemAtPosition(itemId);
			mDataSource.deleteNota(poiGPS);
			mAdapter.notifyDataSetChanged(); 
			refreshAdapter(listView1, idCliente);
	    } else {  DLock.dialogLocked(getActivity());   }
		}
	}
	
	/**
	 * Only forwards to the superclass and logs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   		super.onActivityResult(requestCode, resultCode, data); 
	   		Log.i("ADAPETR ON RESULT ACIOVITY", "VVVVV______________VVVVVVVVVVVVVV___________VVVVVVVVVVVVv");
	}

	/**
	 * Runs after onCreateView, so bttAddAttivita already exists when its listener is attached
	 * here. It creates the data source and wires the add button and the per-row option menu.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoadPreferences();
     	listView1 = getListView();
        mDataSource = new DataSource(getActivity());
        mDataSource.open();
        getArguments();
     	try {
     		mDataSource.getCliente(idCliente);
     	} catch (Exception e) {}
  		// Opens a blank new-activity dialog and asks for the soft keyboard to stay hidden.
  		bttAddAttivita.setOnClickListener(new View.OnClickListener() {
  		   	     public void onClick(View v) {
  		   	    	 aggiungiModificaAttivita(null,true);
  		   	    	 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  		          }
  	   	 });
  		// Tapping a row opens a chooser whose item index selects a switch case: edit, calendar,
  		// PDF, delete, cancel.
  		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1,
	                int arg2, long arg3) {
	           AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	   final String modifica=getResources().getString(R.string.modifica);
	    	   final String allarme=getResources().getString(R.string.allarme);
	    	   final String creaPdf=getResources().getString(R.string.creaPdf);
	    	   final String eliminaOpzione=getResources().getString(R.string.elimina);
	    	   final String cancellaOpzione=getResources().getString(R.string.annulla);
			   builder.setTitle(getResources().getString(R.string.scegli));
			   final int itemNumber=arg2;
			   final String[] optimg ={modifica, allarme, creaPdf ,
	    	   	     			eliminaOpzione,cancellaOpzione};
			   builder.setItems(optimg, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	switch (which) {
				        	case 0: {
			                    // Opens the shared dialog in edit mode for the tapped row.
			                    Attivita AttivitaModificare = (Attivita) listView1.getItemAtPosition(itemNumber);
			                	aggiungiModificaAttivita(AttivitaModificare, false);
			                    dialog.dismiss();
			                    break;
		    		       		}
				        	// Reopens the data source before reading the row's client. It then
				        	// sends an insert intent to the calendar app, with the client name as
				        	// title, address and city as location, and phone plus description as
				        	// text. Begin and end are both the current instant, so the user sets
				        	// the real times in the calendar app.
				        	case 1: {
		    		    		try {mDataSource.close();} catch (Exception e) {}
		    		    		mDataSource = new DataSource(getActivity());
		    		    		mDataSource.open();
		    		    		getArguments();
		    		    		Attivita AttivitaModificare = (Attivita) listView1.getItemAtPosition(itemNumber);
		    		    		posizioneGps cliente=mDataSource.getCliente(AttivitaModificare.getpIdCliente());
		    		    		final Intent calIntent = new Intent(Intent.ACTION_INSERT);
       				    		calIntent.setData(CalendarContract.Events.CONTENT_URI);
       				    		calIntent.putExtra(CalendarContract.Events.TITLE, cliente.getpNome());
       				    		calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, cliente.getpInidirizzo()+ " - "+cliente.getpCitta()); 
       				    		calIntent.putExtra(CalendarContract.Events.DESCRIPTION, cliente.getpTelefono()+" "+AttivitaModificare.getpDescrizioneAttivita());
       				    		calIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
       				    		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, System.currentTimeMillis());
       				    		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, System.currentTimeMillis() );
       				    		startActivity(calIntent);
		    		        	dialog.dismiss();
		    		        	break;
		    		    		}
				        	// Builds a PDF for just the tapped activity through DpdfAsynch on API
				        	// 19 (KitKat) and above. Older versions get DGen's version dialog
				        	// instead.
				        	case 2: {
		    		    		Attivita AttivitaModificare1=null;
		    		    		List<Attivita> listAttivita= new ArrayList<Attivita>();
		    		    		AttivitaModificare1 = (Attivita) listView1.getItemAtPosition(itemNumber);
		    		    		listAttivita.add(AttivitaModificare1);
		    		    		int currentapiVersion = Build.VERSION.SDK_INT;
				    		    if (currentapiVersion>=Build.VERSION_CODES.KITKAT){
				    		    			new DpdfAsynch(getActivity(),AttivitaModificare1.getpIdCliente(),false, true,null, listAttivita, null,null,0,99,99).execute();			
				    		    } else  { 
				    		        	DGen.dialogVersione(getActivity());
				    		    }           
						    	dialog.dismiss();
						    	break;
		    		    		}
				        	// Asks for confirmation before deleting. The chooser is dismissed
				        	// immediately while the confirmation stays open.
				        	case 3: {
				        		AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
				        		dialog1.setTitle(getString(R.string.Attenzione));
    			        		dialog1.setMessage(getString(R.string.cancellaAttivita));
    			        		dialog1.setPositiveButton(getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
    			        		      public void onClick(DialogInterface dialog, int which) {
    			        		    	 if (DLock.isLocked==false) {
    			        		    		 Attivita attivitaDacancellare=null;
    			        		    		 attivitaDacancellare = (Attivita) listView1.getItemAtPosition(itemNumber);
    			        		    		DGen.databaseAggiornato(getActivity());
    			        		    		// After the delete, the client's activity date becomes
    			        		    		// the latest remaining activity date from
    			        		    		// getMaxdataAttivita. The day and month counters are
    			        		    		// derived from that date, and the client is rewritten
    			        		    		// unconditionally.
    			        		    		mDataSource.deleteAttivita(attivitaDacancellare);
    			        		    	    	posizioneGps nt = mDataSource.getCliente(attivitaDacancellare.getpIdCliente());
    			        		    			long dataUltimaAttivita= mDataSource.getMaxdataAttivita(nt.getpId());
    			        		    			long giorniAttivita= DGen.giorniAttivita(dataUltimaAttivita);
    			        		    		    long giornoOggi =DGen.giorniAttivita(System.currentTimeMillis());
    			        		    		    int mesiPassati=(int)(((giorniAttivita-giornoOggi))/30);
    			        		    			Log.i("TAB 5 ultima attivita fatta 439 ", DGen.restituisciData(getActivity(),dataUltimaAttivita, false));
     			        		    		    mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),
    			        		    		    			System.currentTimeMillis(),nt.getpLatitudine(),nt.getpLongitudine(),nt.getpMemo(),
    			        		    				nt.getpInidirizzo(),nt.getpCitta(),nt.getpDistanza(),nt.getpPrecisione(),null,nt.getpCap(),
    			        		    				nt.getpProvincia(),nt.getpTelefono(),nt.getpFax(),nt.getpSito(),nt.getpNazione(),dataUltimaAttivita,giorniAttivita,mesiPassati,
    			        		    				nt.getpFree1(), nt.getpFree2(),nt.getpFree3(),nt.getpFree4(),nt.getpTipoattivita(),
    			        		    				nt.getpSpare1(), nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),
    			        		    				nt.getpFree5(), nt.getpFree6(),nt.getpFree7(),nt.getpFree8());

    			        		    		// Rebuilds the list for the listed client, not for the
    			        		    		// deleted activity's client.
    			        		    		refreshAdapter(listView1, idCliente);
    			        		    	 } else { DLock.dialogLocked(getActivity()); } 
    			        		 		   dialog.dismiss();
    			        		    }
    			        		});
				        		dialog1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
    			        		    public void onClick(DialogInterface dialog, int which) {
    			        		        dialog.dismiss();
    			        		    }
    			        		});
				        		dialog1.show();
				        		dialog.dismiss();
				        		break;
				    		}
				        	case 4: {
				        		dialog.dismiss();
				        		break;
				    		}
				        	case 5: {
				        		dialog.dismiss();
				        		break;
				    		}
	    			        
	    			    }
	    			}
	    		});
			 	AlertDialog alert = builder.create();
		   		alert.show();  
	        }    	
  	   	});
  		
  		// Closed at the end of setup; onResume, which runs next in the lifecycle, opens it again.
  		mDataSource.close();
  		
	}
	/**
	 * Records the orientation and enables this fragment's options menu. It inflates the layout and
	 * grabs both buttons; the exit button is hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait=true;
		} else {portrait=false;}
		setHasOptionsMenu(true);
		View myFragmentView = inflater.inflate(R.layout.fragment5_list_attivita, container, false);
		myFragmentView.findViewById(android.R.id.list);
		 bttAddAttivita = (ImageButton)myFragmentView.findViewById(R.id.bttaddattivita);
		 bttEsciAttivita = (ImageButton)myFragmentView.findViewById(R.id.bttcancella_attivita);
		 bttEsciAttivita.setVisibility(View.GONE);
		 // Pops the activity's fragment manager back stack, ignoring any exception.
		 bttEsciAttivita.setOnClickListener(new View.OnClickListener() {
   	    @Override
			public void onClick(View v) {
   	    	try {
   	    		getActivity().getFragmentManager().popBackStack();
   	    		} catch (Exception e) { }
   	   	          }
		 });	

		
		return myFragmentView;
	}
	/**
	 * Removes the fragment tagged "FR5" through DGen, refreshes the menu and runs pending
	 * transactions immediately. Any exception is swallowed.
	 */
	public void eliminaFragment() {
   	     		try {
   	     			DGen.rimuoviFragment(getFragmentManager(), "FR5");
   	     	   	    DGen.cancellaMioBackStackSelettivo("FR5");
   	     	   		getActivity().invalidateOptionsMenu();
   	     	    	getFragmentManager().executePendingTransactions();
   	     		}
   	     		catch (Exception e) { };
	}

	/**
	 * Reopens the data source and reloads the saved client id. Both buttons are enabled only for a
	 * non-negative id, then the list is rebuilt.
	 */
	@Override
    public void onResume() {
		Log.i("TAB1 ON RESUME", "ON RESUME");
			super.onResume();
			mDataSource.open();
			Log.i("TAB5", "ATTI STATS/ on resume");
			LoadPreferences();
			if (idCliente<0) {
				bttAddAttivita.setEnabled(false);
				bttEsciAttivita.setEnabled(false );
			}
			else {  bttAddAttivita.setEnabled(true); bttEsciAttivita.setEnabled(true );}
			refreshAdapter(listView1, idCliente);
	}


	/**
	 * Closes the source on pause; onResume reopens it.
	 */
	@Override
    public void onPause() {
			super.onPause();
			mDataSource.close();
	        Log.i("omPauseFR1","OnPause");
	}
	@Override
    public void onDestroy() {
	        super.onDestroy();
	        if (mDataSource != null) {
	        	mDataSource.close();
	        }
	        Log.i("onDestroyFR1","onDestroy");
	}
	/**
	 * The menu is inflated only in portrait, per DGen.portrait, and only for a client id above
	 * zero. Items at positions 1 and 2 are hidden.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i("TAB5", "TAB66 invalidation mennu/"+idCliente);
		if (DGen.portrait) {
			if (idCliente > 0)     {
				inflater.inflate(R.menu.add_attivita_menu, menu);
				menu.getItem(1).setVisible(false);
			    menu.getItem(2).setVisible(false);
			}
		}
 	}
	 /**
	  * Add opens a blank new-activity dialog with the keyboard kept hidden. Unhandled items go to
	  * the superclass.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) { 
	        boolean handled = false;
	        Log.i("SELECTEDS Attivita", item.getItemId()+"");
    	switch (item.getItemId()) {
     		case R.id.action_pwd_add:
	        		aggiungiModificaAttivita(null,true);
	        		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    		handled = true;
		    		break;
     		// Leaves through the back stack of the manager that holds this fragment.
     		case R.id.action_pwd_cancel_att:
     			getFragmentManager().popBackStack();
		        handled = true;
		        break;
     		default:
	                handled = super.onOptionsItemSelected(item);
	                break;
	        }
	        return handled;
	}	

}
