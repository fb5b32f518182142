/*
 * Binds a list of Attivita objects to rows that show type, date, description and a read-only done
 * check box, and opens dialogs to edit an existing activity or add new ones for the same client.
 * Each save path writes through DataSource only while DLock.isLocked is false. It may rewrite the
 * client's record when the activity is marked done and may register an alarm through DGen, then
 * mirrors the values into the backing list and notifies the adapter. The dialog date, the alarm
 * hours and minutes and the alarm millis live in fields shared by both dialogs and their picker
 * callbacks. Each dialog resets them when it opens, so the dialog opened last owns them, and "save
 * and add" chains straight into a fresh add dialog for the same client.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.DLock;
import it.drd.genclienti.posizioneGps;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

public class AttivitaAdapter extends ArrayAdapter<Attivita> {
	/**
	 * Same list reference handed to the ArrayAdapter superclass, so the dialogs' edits to its
	 * entries and appends to it show up as rows once the adapter is notified.
	 */
	List<Attivita> data = null;
	int layoutResourceId;
	Context context;
	private CheckBox chkdone;
	private TextView txtdataattivita;
	private TextView txtdescrizioneattivita;
	private TextView txtTipoattivita;
	private ImageButton bttedit, bttDocumenti;
	private boolean itemVisibile;
	private int numeroReferenti;
	
	/**
	 * One DataSource shared by every save handler; each handler opens it before writing and closes
	 * it afterwards.
	 */
	private DataSource mDataSource;	
	
	
	/**
	 * The data source is created here and opened then closed at once; the dialog handlers reopen
	 * it around each write.
	 */
	public AttivitaAdapter(Context context2, int layoutResourceId,
			List<Attivita> objects) {
		super(context2, layoutResourceId, objects);
	    this.layoutResourceId = layoutResourceId;
        this.context = context2;
        this.data = objects;	
		mDataSource = new DataSource(context2);
		mDataSource.open();
		mDataSource.close();
	}

	
	public void LoadPreferences(int i)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	
    /**
     * Stores a boolean in the default shared preferences; commit writes synchronously and its
     * boolean result is ignored.
     */
    public void SavePreferencesBoolean(String sKey, Boolean sValue) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);    	
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean(sKey, sValue);
    	editor.commit();
    }

	
    /**
     * Formats a timestamp with the device's locale date format and, when visualizzaOra is true,
     * appends the locale time format after a space; getView uses the date-only form.
     */
    public String restituisciData(long dataInmillis, boolean visualizzaOra)
    {   
    	
		java.text.DateFormat dataFormat; 
		java.text.DateFormat oraFormat; 
		dataFormat = android.text.format.DateFormat.getDateFormat(context);
		oraFormat = android.text.format.DateFormat.getTimeFormat(context);
		// java.sql.Date extends java.util.Date, so the DateFormat objects accept it, and the full
		// millis value including time of day is kept.
		java.sql.Date estesa = new Date(dataInmillis);		
		String risultato;
		if (visualizzaOra)
			risultato = dataFormat.format(estesa) + " "+oraFormat.format(estesa);
		else
			risultato =  dataFormat.format(estesa);
		return risultato;
    }
    

    
	/**
	 * Builds one row: fills type, date and description from the item at position, wires the edit
	 * and report buttons, and shows the done flag read-only. The listeners capture position and
	 * att through final variables, so each row's buttons act on their own item even though the
	 * view fields are overwritten on every call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LoadPreferences(position);
		View row = convertView;		
		final Attivita att = getItem(position);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so a row never
        // carries views left over from an earlier item.
        row = inflater.inflate(R.layout.custum_row_view_attivita, parent, false);      
        

		txtdataattivita = (TextView) row.findViewById(R.id.txtattivitadataa);
		txtdescrizioneattivita = (TextView) row.findViewById(R.id.txtattivitadescrizione);
		txtTipoattivita =  (TextView) row.findViewById(R.id.txtTipoattivita);
		Log.i("DATA ADAPTER ATTIVITA","TIPO/"+data.get(position).getpTipoAttivita()+"/"+data.get(position).getpDescrizioneAttivita());
		// The stored type is an index turned into a label by DGen.restituisciTipoAttivita; the
		// dialogs save the spinner position, so row and dialog use the same indexing.
		txtTipoattivita.setText(DGen.restituisciTipoAttivita(context , getItem(position).getpTipoAttivita()));
		chkdone = (CheckBox) row.findViewById(R.id.chkattivitadone);
		// This local String shadows the data list field for the rest of the method; the data.get
		// call above runs before it is declared.
		String data = restituisciData(getItem(position).getpDataAttivita(),false);
		
		txtdataattivita.setText(data);
		txtdescrizioneattivita .setText(getItem(position).getpDescrizioneAttivita());
		bttedit = (ImageButton) row.findViewById(R.id.btttadapteredit);
		bttDocumenti = (ImageButton) row.findViewById(R.id.bttrapportino);

		
		
		
		
		// The report button is hidden. Its listener still asks for a signature when
		// DGen.richiediFirma is set, and otherwise starts the PDF task for this activity's id at
		// once.
		bttDocumenti.setVisibility(View.GONE);
		bttDocumenti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DGen.richiediFirma)
				{
					// The signature screen is started for a result, which needs context to be an
					// Activity. The id travels in the extras under "id" and is also set in
					// DGen.idAttiRapportino before launching, so it is already in place when the
					// result with request code DGen.RECUPERAFIRMA arrives.
					Intent intent = new Intent(context, CaptureSignature.class);
					Bundle b = new Bundle();
					b.putLong("id", getItem(position).getpIdAttivita());
					intent.putExtras(b); // Put your id to your next Intent
					DGen.idAttiRapportino=getItem(position).getpIdAttivita();
					((Activity) context).startActivityForResult(intent, DGen.RECUPERAFIRMA);
				}
				else
				{
					DGen.idAttiRapportino=getItem(position).getpIdAttivita();		
					new DpdfAsynchRapportino(context,DGen.idAttiRapportino).execute();
				}
				
			}
		});
		
		
		
		bttedit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view's own context is cast to Activity and passed on as the dialog's
				// context; a view hosted in a non-Activity context would throw here.
				Context myContext = (Activity) v.getContext();			
				aggiungiAttivita(myContext, att,position);
			}
		});

		// Only the value 1 shows as checked and any other value shows unchecked. The box is
		// disabled so the row is display-only; the flag changes through the edit dialog.
		if (getItem(position).getpFattaAttivita()==1)
			chkdone.setChecked(true);
		else
			chkdone.setChecked(false);
		chkdone.setEnabled(false);
			
		
		return row;
	}
	
	/**
	 * Dialog state shared by aggiungiAttivita, aggiungiNuovaAttivita and all their picker and
	 * button callbacks: the activity date, the alarm start and end hour and minute, and the alarm
	 * bounds in millis. Opening either dialog overwrites them.
	 */
	long datainmillisdialog;
	int oraInizio;
	int minutoInizio;
	int oraFine;
	int minutoFine;
	long allarmeInizio;
	long allarmeFine;
	
	long idAttivitaRapportino;

	/**
	 * Shows the edit dialog for attivita, seeded with its description, date, type and done flag.
	 * Cancel discards, Save rewrites the stored row, and "save and add" does the same and then
	 * opens aggiungiNuovaAttivita for the same client. position indexes data, where the saved
	 * values are copied back.
	 */
	public void aggiungiAttivita(final Context context, final Attivita attivita, final int position) {
		datainmillisdialog = attivita.getpDataAttivita() ;
		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
		dialogedit1.setTitle(context.getString(R.string.attivita));
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent because the AlertDialog attaches it as its
		// content view.
		final View dialogAttivita = inflater.inflate(R.layout.custum_row_view_attivita_dialog, null);
		dialogedit1.setView(dialogAttivita);	
		final EditText edtdescrizione = (EditText) dialogAttivita.findViewById(R.id.edtattivitadialog);
		final TextView txtdatadialog = (TextView) dialogAttivita.findViewById(R.id.txtattivitadataadialog);
		ImageButton bttcalendar = (ImageButton) dialogAttivita.findViewById(R.id.bttcalendardialog1);
		final CheckBox chkDoneDialog = (CheckBox) dialogAttivita.findViewById(R.id.chkattivitafattadialog);
		final Spinner spnTipoAttivita = (Spinner) dialogAttivita.findViewById(R.id.spntipoattivita);
		// The spinner lists DGen.tipoAttivita in order, so a position maps to the same entry the
		// row label uses.
		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, DGen.tipoAttivita);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTipoAttivita.setAdapter(dataAdapter1); 				
		
		final TableLayout rowInizio = (TableLayout) dialogAttivita.findViewById(R.id.tableTime);
		final CheckBox chkAllarme = (CheckBox) dialogAttivita.findViewById(R.id.chkallarme);
		final TextView txtinizio = (TextView) dialogAttivita.findViewById(R.id.txtinizioallarme);
		final TextView txtFine = (TextView) dialogAttivita.findViewById(R.id.txtendallarme);
		// cal holds the current time of day, which becomes the default alarm start and end on the
		// activity's date.
		Calendar cal = Calendar.getInstance();


		// Both bounds start at the raw activity timestamp rather than at the composed time shown
		// in the labels; the first picker change compares against this value.
		allarmeInizio = datainmillisdialog;
		allarmeFine = datainmillisdialog;
		
	    oraInizio =  cal.get(Calendar.HOUR_OF_DAY);
	    minutoInizio =  cal.get(Calendar.MINUTE);
	    oraFine =  cal.get(Calendar.HOUR_OF_DAY);
	    minutoFine =  cal.get(Calendar.MINUTE);                    


		Calendar calendario = Calendar.getInstance();
		calendario.setTimeInMillis(datainmillisdialog);
		// Calendar.set with year, month, day, hour and minute keeps the seconds and millis of the
		// activity timestamp. Example: an activity on 10 March and a current time of 14:30 gives
		// 10 March 14:30, shown as 14:30 on both labels.
		calendario.set(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
		
		// The stored type is used directly as the spinner position.
		spnTipoAttivita.setSelection(attivita.getpTipoAttivita());
		
		// DGen.restituisciOra formats the composed time for the start label; the end label gets
		// the same value further down.
		txtinizio.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));

		
		txtinizio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {


				TimePickerDialog.OnTimeSetListener timeSetListener =
						new TimePickerDialog.OnTimeSetListener(){
							@Override
							public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
								// The chosen hour and minute go into the shared fields, which the
								// save handlers later use to rebuild the alarm on the dialog's
								// date.
								oraInizio=hourOfDay;
								minutoInizio=minute;
								
								Calendar calendario = Calendar.getInstance();
								calendario.setTimeInMillis(datainmillisdialog);
								calendario.set(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
								
								txtinizio.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));
								allarmeInizio = calendario.getTimeInMillis();
								// keep the end time not earlier than the start time
								if (allarmeInizio>allarmeFine)
								{
									// Example: with the end at 10:00, a new start of 11:30 moves
									// the end to 11:30 as well, both in millis and on its label.
									allarmeFine = allarmeInizio;
									txtFine.setText(DGen.restituisciOra(context, allarmeFine));
								}
							}};
			// The picker opens at the last chosen start, in 24-hour mode.
			TimePickerDialog timePickerDialog =new TimePickerDialog(context,timeSetListener,oraInizio,minutoInizio,true);
	    	timePickerDialog.show();						
	}});
		
		txtFine.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));
		
		txtFine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("TAB5 CLICCK INIZIO",oraFine+"/"+minutoFine+"/");
				TimePickerDialog.OnTimeSetListener timeSetListener =
						new TimePickerDialog.OnTimeSetListener(){
							@Override
							public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
								oraFine=hourOfDay;
								minutoFine=minute;
				
								Calendar calendario = Calendar.getInstance();
								calendario.setTimeInMillis(datainmillisdialog);
								calendario.set(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH), oraFine, minutoFine);
								
								
								txtFine.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));
								allarmeFine = calendario.getTimeInMillis();
								// Mirror of the start rule: an end earlier than the start pulls
								// the start down to it, so the labels never show a start later
								// than the end.
								if (allarmeFine<allarmeInizio)
								{
									allarmeInizio=allarmeFine;
									txtinizio.setText(DGen.restituisciOra(context, allarmeInizio));
								}
							}};
			TimePickerDialog timePickerDialog =new TimePickerDialog(context,timeSetListener,oraFine,minutoFine,true);
	    	timePickerDialog.show();
	}});
		
		
	
		// Ticking the box shows the time table and unticking hides it; the save handlers read the
		// same box to decide whether to register an alarm.
		chkAllarme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean attivo = ((CheckBox) v).isChecked();
				if (attivo)
					rowInizio.setVisibility(View.VISIBLE);
				else
					rowInizio.setVisibility(View.GONE);
			}
		});

		// Tapping the date label and tapping the calendar button open the same date picker.
		txtdatadialog.setText(DGen.restituisciData(context, datainmillisdialog, false));
		txtdatadialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
				dialogedit1.setTitle(context.getString(R.string.dataAttivita));
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
				final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);
				dialogedit1.setView(dialogAttivita);
				
				dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                            dialog.dismiss();
	                }
	            });         
	            dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	Calendar calendar = Calendar.getInstance(); 
	                	// Calendar.set with year, month and day keeps the current time of day from
	                	// getInstance. Example: picking 5 June at 09:12 stores 5 June 09:12 in
	                	// datainmillisdialog.
	                	calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()); 
						txtdatadialog.setText(DGen.restituisciData(context, calendar.getTimeInMillis(),false));
						// Only the shared date changes here; the alarm labels keep their hour and
						// minute, and the save handlers put those onto this new date.
						datainmillisdialog = calendar.getTimeInMillis();
						dialog.dismiss();
	                }
	            });
	            dialogedit1.show();
			}
		});
		edtdescrizione.setText(attivita.getpDescrizioneAttivita());
		// Any nonzero done value checks the box, and on save it is written back as 0 or 1.
		if (attivita.getpFattaAttivita()==0)
			chkDoneDialog.setChecked(false);
		else
			chkDoneDialog.setChecked(true);

	
		bttcalendar.setOnClickListener(new View.OnClickListener() {
																																																																									
			@Override
			public void onClick(View v) {
																																																																										
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
				dialogedit1.setTitle(context.getString(R.string.dataAttivita));
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
				final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);
				dialogedit1.setView(dialogAttivita);
				
				dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});         
				dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar calendar = Calendar.getInstance(); 
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()); 
						txtdatadialog.setText(DGen.restituisciData(context, calendar.getTimeInMillis(),false));
						datainmillisdialog = calendar.getTimeInMillis();
						dialog.dismiss();
					}
				});
				dialogedit1.show();
			}																																																																					
		});
				
				
		// Cancel only dismisses; picks already made stay in the shared fields until the next
		// dialog resets them.
		dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();                   
			}
		}); 
		
		// Save and add writes the same changes as Save, then opens the add dialog for this
		// activity's client.
		dialogedit1.setNeutralButton(context.getResources().getString(R.string.salvaaggiungi), new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i("ADAPTER ATTITIVITA TIPO","TIPO ATT NEUTRAL /");
            	DGen.databaseAggiornato(context);
				String tdescrizione = edtdescrizione.getText().toString();
				// The spinner position is saved as the type, matching how getView and the dialog
				// read it back.
				int tipoatttivita = spnTipoAttivita.getSelectedItemPosition();
				String memoLocal = "";
				Log.i("ATTIVITA ADAPTER SALVA ALLARME",
						 "CALENDARIO/"+chkAllarme.isChecked()+"_/_"+DLock.isLocked);
				
				int attivitaFatta = 0;
				if (chkDoneDialog.isChecked())
					attivitaFatta = 1;

				// mesiPassati is the difference of the two DGen.giorniAttivita values divided by
				// 30 with integer division, which truncates toward zero: 65 gives 2, 29 gives 0
				// and -45 gives -1.
				long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
				long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis());
				int mesiPassati = (int) ((giorniAttivita - giornoOggi) / 30);
				// When DLock.isLocked is true nothing is written and no alarm is set;
				// DLock.dialogLocked is shown instead.
				if (DLock.isLocked==false)
				{
					Log.i("ADAPTER ATTITIVITA TIPO","TIPO ATT/"+tipoatttivita);
					mDataSource.open();
					mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(), attivita.getpIdCliente(), -1, -1, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoatttivita , "");					
					// The client is loaded by the activity's client id, and the latest activity
					// date is read after the update has been written, so it already sees this
					// row's new date.
					posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());					
					long dataUltimaAttivita = mDataSource.getMaxdataAttivita(nt.getpId());
					// The client record is rewritten only when the activity is marked done,
					// passing its own fields back together with the current time,
					// dataUltimaAttivita, giorniAttivita, mesiPassati and the chosen type.
					if (attivitaFatta==1){
					mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), 
							nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), 
							nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), 
							memoLocal, nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), 
							dataUltimaAttivita, giorniAttivita, mesiPassati, 
							nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoatttivita, nt.getpSpare1(), nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(),nt.getpFree5(), nt.getpFree6(),nt.getpFree7(), nt.getpFree8());
					}
					// With the box ticked, the alarm window is rebuilt from the hour and minute
					// fields on the date in datainmillisdialog, so a date picked after the times
					// still moves the alarm to that day.
					if (chkAllarme.isChecked()==true)
					{
						Calendar cal = Calendar.getInstance();
						Calendar inizio = Calendar.getInstance();
						Calendar fine = Calendar.getInstance();
						
					    // Example: date 5 June, start 09:00 and end 10:00 give an alarm from 5
					    // June 09:00 to 5 June 10:00.
					    cal.setTimeInMillis(datainmillisdialog);
					    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
			            		oraInizio,minutoInizio);
			            fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
			            		oraFine,minutoFine);			            
						
					    allarmeInizio = inizio.getTimeInMillis();
					    allarmeFine = fine.getTimeInMillis();
				            
				            
				    	// The alarm title is the client name, its text joins phone and description
				    	// with " - ", and its location joins address and city the same way.
				    	DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(), 
				    			nt.getpTelefono()+ " - " + tdescrizione,
				    				nt.getpInidirizzo() + " - "+nt.getpCitta(), allarmeInizio, allarmeFine,false,true);
					}

				}
				else
					DLock.dialogLocked(context);
				// close runs on both branches, including the locked one where open was not called,
				// and any exception from it is dropped so the dialog still closes.
				try{mDataSource.close();}catch(Exception e){}		
				dialog.dismiss();
			     // The list entry is updated after the store and before aggiungiNuovaAttivita,
			     // which resets datainmillisdialog to the current time; in the other order the
			     // entry would get the current time instead of the chosen date. These copies run
			     // on the locked path as well.
			     data.get(position).setpDescrizioneAttivita(tdescrizione);
			     data.get(position).setpDataAttivita(datainmillisdialog);
			     data.get(position).setpFattaAttivita(attivitaFatta);
			     data.get(position).setpTipoAttivita(tipoatttivita);
			     // Opens the new-activity dialog for this activity's client.
			     aggiungiNuovaAttivita(attivita);
			     // Runs after the add dialog has been built and redraws the rows with the updated
			     // entry.
			     AttivitaAdapter.this.notifyDataSetChanged();				
			}});       
        // Save runs the same update, client rewrite and alarm steps as "save and add", without
        // opening a further dialog.
        dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i("ADAPTER ATTITIVITA TIPO","TIPO ATT POSITIVE/");
            	DGen.databaseAggiornato(context);
        	    	   String tdescrizione = edtdescrizione.getText().toString();
        	    	   int tipoatttivita = spnTipoAttivita.getSelectedItemPosition();
        	    	   String memoLocal = "";
        	    	   int attivitaFatta = 0;
        	    	   if (chkDoneDialog.isChecked())
        	    		   attivitaFatta = 1;

        			   long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
        			   long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis());
        			   // Same truncating month count as in "save and add".
        			   int mesiPassati = (int) ((giorniAttivita - giornoOggi) / 30);
        	    	   if (DLock.isLocked==false)
						{
        	    		   	Log.i("ADAPTER ATTITIVITA TIPO","TIPO ATT/"+tipoatttivita);
			        		mDataSource.open();
			        		mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(), attivita.getpIdCliente(), -1, -1, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoatttivita , "");					
			        		posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());					
			        		long dataUltimaAttivita = mDataSource.getMaxdataAttivita(nt.getpId());
					    	if (attivitaFatta==1){
					    	
					    	mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), 
								nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), 
								nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), 
								memoLocal, nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), 
								dataUltimaAttivita, giorniAttivita, mesiPassati, 
								nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoatttivita, nt.getpSpare1(), nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(),nt.getpFree5(), nt.getpFree6(),nt.getpFree7(), nt.getpFree8());
					    	 }
			            
					    if (chkAllarme.isChecked()==true)
						{
							Calendar cal = Calendar.getInstance();
							Calendar inizio = Calendar.getInstance();
							Calendar fine = Calendar.getInstance();
							
						    cal.setTimeInMillis(datainmillisdialog);
						    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
					            		oraInizio,minutoInizio);
					        fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
					            		oraFine,minutoFine);			            
							
						    allarmeInizio = inizio.getTimeInMillis();
						    allarmeFine = fine.getTimeInMillis();
					            
					            
					    	DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(), 
					    			nt.getpTelefono()+ " - " + tdescrizione,
					    				nt.getpInidirizzo() + " - "+nt.getpCitta(), allarmeInizio, allarmeFine,false,true);
						}

						}
						else
							DLock.dialogLocked(context);
				try{mDataSource.close();}catch(Exception e){}		
				dialog.dismiss();
			     // These copies run on both the locked and the unlocked path, so the row shows the
			     // dialog's values either way.
			     data.get(position).setpDescrizioneAttivita(tdescrizione);
			     data.get(position).setpDataAttivita(datainmillisdialog);
			     data.get(position).setpFattaAttivita(attivitaFatta);
			     data.get(position).setpTipoAttivita(tipoatttivita);
			     AttivitaAdapter.this.notifyDataSetChanged();				
            }
        });
        dialogedit1.show();
	}
	
	/**
	 * Opens the dialog to add an activity for the client of the given activity. A new object
	 * with that client receives the new values and is added to the list.
	 */
	public void aggiungiNuovaAttivita(final Attivita attivitaCliente) {
				// A fresh object that holds only the client id; on save it receives the id from
				// the insert and the entered values.
				final Attivita att = new Attivita();
				att.setpIdCliente(attivitaCliente.getpIdCliente());
				Log.i("AGGIUNGI NUOVA ATTIVITA","VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");		
				// The add dialog starts at the current time, overwriting the date left by any
				// earlier dialog.
				datainmillisdialog = System.currentTimeMillis();
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
				dialogedit1.setTitle(context.getString(R.string.attivita));
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogAttivita = inflater.inflate(R.layout.custum_row_view_attivita_dialog, null);
				dialogedit1.setView(dialogAttivita);	
				final EditText edtdescrizione = (EditText) dialogAttivita.findViewById(R.id.edtattivitadialog);
				final TextView txtdatadialog = (TextView) dialogAttivita.findViewById(R.id.txtattivitadataadialog);
				ImageButton bttcalendar = (ImageButton) dialogAttivita.findViewById(R.id.bttcalendardialog1);
				final CheckBox chkDoneDialog = (CheckBox) dialogAttivita.findViewById(R.id.chkattivitafattadialog);
				final Spinner spnTipoAttivita = (Spinner) dialogAttivita.findViewById(R.id.spntipoattivita);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, DGen.tipoAttivita);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnTipoAttivita.setAdapter(dataAdapter);
				final TableLayout rowInizio = (TableLayout) dialogAttivita.findViewById(R.id.tableTime);
				final CheckBox chkAllarme = (CheckBox) dialogAttivita.findViewById(R.id.chkallarme);
				final TextView txtinizio = (TextView) dialogAttivita.findViewById(R.id.txtinizioallarme);
				final TextView txtFine = (TextView) dialogAttivita.findViewById(R.id.txtendallarme);
				Calendar cal = Calendar.getInstance();


				allarmeInizio = datainmillisdialog;
				allarmeFine = datainmillisdialog;
				
			    // Start and end default to the current hour and minute, so both labels show the
			    // same time until one is picked.
			    oraInizio =  cal.get(Calendar.HOUR_OF_DAY);
			    minutoInizio =  cal.get(Calendar.MINUTE);
			    oraFine =  cal.get(Calendar.HOUR_OF_DAY);
			    minutoFine =  cal.get(Calendar.MINUTE);                    


				Calendar calendario = Calendar.getInstance();
				calendario.setTimeInMillis(datainmillisdialog);
				calendario.set(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
				
				
				txtinizio.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));

				
				txtinizio.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {


						TimePickerDialog.OnTimeSetListener timeSetListener =
								new TimePickerDialog.OnTimeSetListener(){
									@Override
									public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
										oraInizio=hourOfDay;
										minutoInizio=minute;
										
										Calendar calendario = Calendar.getInstance();
										calendario.setTimeInMillis(datainmillisdialog);
										calendario.set(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
										
										txtinizio.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));
										allarmeInizio = calendario.getTimeInMillis();
										// Same rule as in the edit dialog: a later start pushes
										// the end up to it.
										if (allarmeInizio>allarmeFine)
										{
											allarmeFine = allarmeInizio;
											txtFine.setText(DGen.restituisciOra(context, allarmeFine));
										}
									}};
					TimePickerDialog timePickerDialog =new TimePickerDialog(context,timeSetListener,oraInizio,minutoInizio,true);
			    	timePickerDialog.show();						
			}});
				
				txtFine.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));
				
				txtFine.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Log.i("TAB5 CLICCK INIZIO",oraFine+"/"+minutoFine+"/");
						TimePickerDialog.OnTimeSetListener timeSetListener =
								new TimePickerDialog.OnTimeSetListener(){
									@Override
									public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
										oraFine=hourOfDay;
										minutoFine=minute;
						
										Calendar calendario = Calendar.getInstance();
										calendario.setTimeInMillis(datainmillisdialog);
										calendario.set(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH), oraFine, minutoFine);
										
										
										txtFine.setText(DGen.restituisciOra(context, calendario.getTimeInMillis()));
										allarmeFine = calendario.getTimeInMillis();
										if (allarmeFine<allarmeInizio)
										{
											allarmeInizio=allarmeFine;
											txtinizio.setText(DGen.restituisciOra(context, allarmeInizio));
										}
									}};
					TimePickerDialog timePickerDialog =new TimePickerDialog(context,timeSetListener,oraFine,minutoFine,true);
			    	timePickerDialog.show();
			}});
				
				chkAllarme.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean attivo = ((CheckBox) v).isChecked();
						if (attivo)
							rowInizio.setVisibility(View.VISIBLE);
						else
							rowInizio.setVisibility(View.GONE);
					}
				});
				// Same date picker as in the edit dialog, but the picker's spinner and calendar
				// display are left at the layout's defaults.
				txtdatadialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
						dialogedit1.setTitle(context.getString(R.string.dataAttivita));
						LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
						final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
						dialogedit1.setView(dialogAttivita);
						
						dialogedit1.setNegativeButton(context.getString(R.string.annulla), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                            dialog.dismiss();
			                }
			            });         
			            dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                	Calendar calendar = Calendar.getInstance(); 
			                	// The time of day at the moment of picking is kept on the chosen
			                	// date.
			                	calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()); 
								txtdatadialog.setText(DGen.restituisciData(context, calendar.getTimeInMillis(),false));
								datainmillisdialog = calendar.getTimeInMillis();
								dialog.dismiss();
			                }
			            });
			            dialogedit1.show();
					}
				});
				
				txtdatadialog.setText(DGen.restituisciData(context, datainmillisdialog, false));
				bttcalendar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
						dialogedit1.setTitle(context.getString(R.string.dataAttivita));
						LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
						final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
						dialogedit1.setView(dialogAttivita);
						
						dialogedit1.setNegativeButton(context.getString(R.string.annulla), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                            dialog.dismiss();
			                }
			            });         
			            dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                	Calendar calendar = Calendar.getInstance(); 
			                	calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()); 
								txtdatadialog.setText(DGen.restituisciData(context, calendar.getTimeInMillis(),false));
								datainmillisdialog = calendar.getTimeInMillis();
								dialog.dismiss();
			                }
			            });
			            dialogedit1.show();
					}
				});
				
				// Cancel adds nothing; the shared fields keep their values until another dialog
				// resets them.
				dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();                   
                }
  }); 
            dialogedit1.setNeutralButton(context.getResources().getString(R.string.salvaaggiungi), new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int whichButton) {
                	    	   String tdescrizione = edtdescrizione.getText().toString();
                	    	   String memoLocal = "";
               				   int attivitaFatta = 0;
               				   if (chkDoneDialog.isChecked())
               					   attivitaFatta = 1;
               				   Log.i("TAB AFAPTER  TODO 616",DGen.restituisciData(context, datainmillisdialog, false)+"____"+attivitaFatta);

			        		   long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
				    		   long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis()); 
				    		   int mesiPassati = (int) ((giorniAttivita - giornoOggi) / 30);
				    		   int tipoAttivita = spnTipoAttivita.getSelectedItemPosition();
                	    	   if (DLock.isLocked==false)
        					   {
                	    		   DGen.databaseAggiornato(context);
       					    	   mDataSource.open();
       	       					   // addattivita returns the new row id, which is stored on att
       	       					   // together with the date, description and done flag so the list
       	       					   // entry matches the stored row.
       	       					   long idNewAtt  = mDataSource.addattivita(att.getpIdCliente(), -1, -1, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoAttivita , "");
						            att.setpIdAttivita(idNewAtt);
						            att.setpDataAttivita(datainmillisdialog);
						            att.setpDescrizioneAttivita(tdescrizione);
						            att.setpFattaAttivita(attivitaFatta);
						          // Inserisco l'attivita ad ora di visita nell'ultima visita
		       					  posizioneGps nt = mDataSource.getCliente(att.getpIdCliente());
		       					  // The latest date is read after the insert, so it already counts
		       					  // the new row, and the check passes when the new date is at or
		       					  // after every stored one. Example: stored dates of 1 and 8 May
		       					  // with a new one on 8 May pass; a new one on 3 May does not.
		       					  long dataUltimaAttivita = mDataSource.getMaxdataAttivita(att.getpIdCliente());
				    	    	  if (datainmillisdialog>=dataUltimaAttivita){
				    	    	   // The client is rewritten only for a done activity that is also
				    	    	   // the latest, and here the activity's own date is passed where
				    	    	   // the edit path passes dataUltimaAttivita.
				    	    	   if (attivitaFatta==1)
				    	    		   mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), 
     	    							nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), 
     	    							nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), 
     	    							memoLocal, nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), 
     	    							datainmillisdialog, giorniAttivita, mesiPassati, 
     	    							nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoAttivita,nt.getpSpare1(),nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(),
     	    							nt.getpFree5(), nt.getpFree6(),nt.getpFree7(), nt.getpFree8());
				    	    	  }
				    	    	  if (chkAllarme.isChecked()==true)
								{
									Calendar cal = Calendar.getInstance();
									Calendar inizio = Calendar.getInstance();
									Calendar fine = Calendar.getInstance();
									
								    cal.setTimeInMillis(datainmillisdialog);
								    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
						            		oraInizio,minutoInizio);
						            fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
						            		oraFine,minutoFine);			            
								
								    allarmeInizio = inizio.getTimeInMillis();
								    allarmeFine = fine.getTimeInMillis();
							            
							            
							    	DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(), 
							    			nt.getpTelefono()+ " - " + tdescrizione,
							    				nt.getpInidirizzo() + " - "+nt.getpCitta(), allarmeInizio, allarmeFine,false,true);
								}
        					}
					   else
						   DLock.dialogLocked(context);
							try{mDataSource.close();}catch(Exception e){}
							// The dialog is dismissed before the list changes and before the next
							// add dialog is built.
							dialog.dismiss();
						     // att is added to the list only when the store was written.
						     if (DLock.isLocked==false)
						     	data.add(att);							
						     // The next dialog is for the same client, with an object of its own.
						     aggiungiNuovaAttivita(att);
						     // Both notifications run, then the client's list in the fragment
						     // tagged FR5 is reloaded through refreshListToDoCliente.
						     AttivitaAdapter.this.notifyDataSetChanged();
						     AttivitaAdapter.this.notifyDataSetInvalidated();
						     // att still refers to the object just saved, because the recursive
						     // call above created its own.
						     refreshListToDoCliente(att.getpIdCliente());
                }}); 
            // Save inserts and sets up the client update and alarm as "save and add" does, without
            // opening another dialog.
            dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {        
                public void onClick(DialogInterface dialog, int whichButton) {
        	    	   String tdescrizione = edtdescrizione.getText().toString();
        	    	   int attivitaFatta = 0;
        	    	   if (chkDoneDialog.isChecked())
        	    		   attivitaFatta = 1;
        	    	   
        			   long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
        			   long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis());
        			   int mesiPassati = (int) ((giorniAttivita - giornoOggi) / 30);

        	    	   // Here DGen.databaseAggiornato and the spinner read happen only inside the
        	    	   // unlocked branch.
        	    	   if (DLock.isLocked==false){
        	    		   		DGen.databaseAggiornato(context);
        	    		   		int tipoAttivita = spnTipoAttivita.getSelectedItemPosition();
				    		    mDataSource.open();
       	        		        // The row id from the insert is stored on att together with the
       	        		        // date, description and done flag.
       	        		        long idNewAtt = mDataSource.addattivita(att.getpIdCliente(), -1, -1, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoAttivita , "");
					            att.setpIdAttivita(idNewAtt);
					            att.setpDataAttivita(datainmillisdialog);
					            att.setpDescrizioneAttivita(tdescrizione);
					            att.setpFattaAttivita(attivitaFatta);
					            
					            posizioneGps nt = mDataSource.getCliente(att.getpIdCliente());					
		       					long dataUltimaAttivita = mDataSource.getMaxdataAttivita(att.getpIdCliente());
			    	    	    // The two nested ifs without braces act as one condition: the date
			    	    	    // must be the latest and the activity done.
			    	    	    if (datainmillisdialog>=dataUltimaAttivita)
			    	    	    if (attivitaFatta==1)
				    	    		mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), 
     	    							nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), 
     	    							nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), 
     	    							nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), 
     	    							datainmillisdialog, giorniAttivita, mesiPassati, 
     	    							nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoAttivita,nt.getpSpare1(),nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(),
     	    							nt.getpFree5(), nt.getpFree6(),nt.getpFree7(), nt.getpFree8());
			            		
			            // This alarm block sits outside the date check, so an alarm is set for any
			            // unlocked save with the box ticked.
			            if (chkAllarme.isChecked()==true)
						{
							Calendar cal = Calendar.getInstance();
							Calendar inizio = Calendar.getInstance();
							Calendar fine = Calendar.getInstance();
							
						    cal.setTimeInMillis(datainmillisdialog);
						    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
				            		oraInizio,minutoInizio);
				            fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
				            		oraFine,minutoFine);			            
						
						    allarmeInizio = inizio.getTimeInMillis();
						    allarmeFine = fine.getTimeInMillis();
					            
					            
					    	DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(), 
					    			nt.getpTelefono()+ " - " + tdescrizione,
					    				nt.getpInidirizzo() + " - "+nt.getpCitta(), allarmeInizio, allarmeFine,false,true);
						}

							}
							else
								DLock.dialogLocked(context);
						try{mDataSource.close();}catch(Exception e){}
						dialog.dismiss();
					     // Like "Save and add", the item is added to the local list only when the
					     // store was written.
					     if (DLock.isLocked==false)
					     	data.add(att);
					     Log.i("TODOADAPTER data size after ",data.size()+"/");
					     AttivitaAdapter.this.notifyDataSetChanged();
					     AttivitaAdapter.this.notifyDataSetInvalidated();
					     refreshListToDoCliente(att.getpIdCliente());
						 
                }
		});
        dialogedit1.show();
} 
	/**
	 * Reloads the client's list in the fragment tagged FR5 of the hosting activity. context must
	 * be a FragmentActivity for the cast, and when no fragment has that tag nothing happens.
	 */
	public  void refreshListToDoCliente(long idcliente)
	{
		TabFragment5 fragment5 = (TabFragment5) ((FragmentActivity) context)
				.getSupportFragmentManager().findFragmentByTag("FR5");
		if (fragment5 != null) {
			fragment5.RefreshListCliente(idcliente);
   	}
	}
}
