/*
 * Backs the to-do list of Attivita items in TabFragment7Todo, and hosts the dialogs that edit an
 * item or create a new one for the same client. getView binds each row through a cached holder.
 * The row's checkbox saves the done flag through DataSource, the go-to button loads the client and
 * passes it to VaiANotaTabs, and the edit button opens aggiungiAttivita. Save handlers write the
 * activity, may update the client record and add an alarm, then change the in-memory list and
 * notify. Every database write is skipped while DLock.isLocked is set. The dialogs share the date
 * and alarm-time fields, so only the dialog most recently opened keeps consistent values in them.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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

import java.util.Calendar;
import java.util.List;

public class AttivitaAdapterToDo extends BaseAdapter {
	 Context context;
	 /**
	  * Client id of the row bound most recently by getView; it is overwritten on every row bind
	  * and read only in a log line.
	  */
	 long idCliente;
	 /**
	  * Date in epoch milliseconds that the open dialog will save. Both dialog methods seed it, the
	  * date pickers overwrite it, and the save handlers, time pickers and alarm builder read it.
	  */
	 long datainmillisdialog;
	 /**
	  * Backing list; the adapter changes its items in place and appends to it, so the caller's
	  * list sees those changes.
	  */
	 List<Attivita> data = null;
	 int layoutResourceId;
	 TabFragment7Todo.VaiANotaTabs vaiANotaTabs;
	 /**
	  * Used both to pop the back stack in portrait and to find the fragment tagged "FR7" for
	  * refreshes.
	  */
	 FragmentManager fragMan1;
	 /**
	  * The row listeners replace this instance with a new DataSource; the dialog save handlers
	  * then open and close whichever instance is current.
	  */
	 private DataSource mDataSource;

	 public AttivitaAdapterToDo(Context context, int layoutResourceId, List<Attivita> data,TabFragment7Todo.VaiANotaTabs visiCli,FragmentManager framMan){


		   this.layoutResourceId = layoutResourceId;
		   this.context = context;
		   this.data = data;
		   this.vaiANotaTabs = visiCli;
		   this.fragMan1 = framMan;
		   // The open/close pair leaves the source closed, so every later user must call open()
		   // before a query and close() after it.
		   mDataSource = new DataSource(context);
		   mDataSource.open();
		   mDataSource.close();


	}
	
	 public void LoadPreferences(int position)
   	 {
   	    PreferenceManager.getDefaultSharedPreferences(context);
   	 }


	/**
	 * Recycles convertView through the CustomObjects holder, but sets every value and listener
	 * again on each call, because the listeners capture this row's att and position and a recycled
	 * row would otherwise act on the item it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		 LoadPreferences(position);
		 // Throws IndexOutOfBoundsException if position is outside data, so data must not shrink
		 // without a notify call.
		 final Attivita att = data.get(position);
		 idCliente = att.getpIdCliente();
	    CustomObjects holder = null;
	    // A new row is inflated and its views are looked up once; later calls reach them through
	    // the tag.
	    if(row == null)
	    {
	       LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       row = inflater.inflate(R.layout.custum_row_view_attivita_todo,parent, false);
	    	holder = new CustomObjects();
	             
	        holder.htxtcliente= (TextView)row.findViewById(R.id.txttodonomecliente11);
	        holder.htxtData = (TextView)row.findViewById(R.id.txttodoattivitadataa);
	        holder.htxtdescrizione = (TextView)row.findViewById(R.id.txttododescrizione);
	        holder.hchkdone = (CheckBox) row.findViewById(R.id.chktodoattivitadone);
	        holder.hbttedit = (ImageButton) row.findViewById(R.id.bttedittodo);
	        holder.hbttgotocliente = (ImageButton) row.findViewById(R.id.btttodogotocustomer);
	        holder.htxtTipoattivita = (TextView) row.findViewById(R.id.txtTipoattivita);
	        
	        // Disables the go-to-customer button in landscape when neither fr1 nor fr2 is visible.
	        // This runs only at inflation, so a recycled row keeps the enabled state it was
	        // created with.
	        if ((!DGen.portrait)&&(!DGen.fr1Visibile)&&(!DGen.fr2Visibile)){
	        	holder.hbttgotocliente.setEnabled(false);
	        }
	        
	          
	        row.setTag(holder);
	    }
	    else
	    {
	          holder = (CustomObjects)row.getTag();
	        
	          
	    } 
	    
	    
	    // Stored flag 0 means open; any other value shows as done.
	    if (att.getpFattaAttivita()==0){
	    	holder.hchkdone.setChecked(false);
	    } else{
	    	holder.hchkdone.setChecked(true);
	    }
	    
	    holder.htxtTipoattivita.setText(DGen.restituisciTipoAttivita(context, att.getpTipoAttivita()));
	    
	    if (System.currentTimeMillis()>att.getpDataAttivita()){
	    	row.setBackgroundColor(context.getResources().getColor(R.color.todoscaduto));
	    	Log.i("ADAT TAB 7",(System.currentTimeMillis()-att.getpDataAttivita())/1000 + "/" + DGen.restituisciData(context, att.getpDataAttivita(), true) + "/" + att.getpNomeClienteAttivita());	    				
	    } else{
	    	row.setBackgroundColor(context.getResources().getColor(R.color.backgruond_inizio));
	    }
	    
	    // Toggles the done flag on the in-memory item first and sets the checkbox to match. The
	    // flag is written to the database only when unlocked, so while locked the list shows a
	    // state the database does not hold.
	    holder.hchkdone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox chk = (CheckBox)v;
				if (att.getpFattaAttivita()==0){
					att.setpFattaAttivita(1);
					chk.setChecked(true);
					 if (!DLock.isLocked){
						 // A fresh DataSource is created and stored in the field for each click;
						 // the dialog handlers reuse this instance afterwards.
						 mDataSource=new DataSource(context);
						 mDataSource.open();
						 // Rewrites the full activity row, with done=1, the item's current date,
						 // description and type, and the fixed arguments -1, -1, 0 and "".
						 mDataSource.aggiornaAttivitaDaItem(att.getpIdAttivita(), att.getpIdCliente(), -1l, -1l, att.getpDataAttivita(), 0, att.getpDescrizioneAttivita(), 1,att.getpTipoAttivita(),"");
						 mDataSource.close();
						} else{
          		   			DLock.dialogLocked(context);
          		   		}
				} else{
					chk.setChecked(false);
					att.setpFattaAttivita(0);
					 if (!DLock.isLocked){
						 mDataSource=new DataSource(context);
						 mDataSource.open();
						 mDataSource.aggiornaAttivitaDaItem(att.getpIdAttivita(), att.getpIdCliente(), -1l, -1l, att.getpDataAttivita(), 0, att.getpDescrizioneAttivita(), 0,att.getpTipoAttivita(),"");
						 mDataSource.close();
						} else{
        		   			DLock.dialogLocked(context);
        		   		}
				}
			}
		});
	    
	    // Loads the client as a posizioneGps, closes the source, then hands the client to
	    // VaiANotaTabs. In portrait the back stack is popped before the hand-off and mettiBurgher
	    // is called after it.
	    holder.hbttgotocliente.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                mDataSource=new DataSource(context);
                mDataSource.open();
                posizioneGps POI = mDataSource.getCliente(att.getpIdCliente());
                Log.i("_ADAPTER TODO", att.getpIdCliente() + "/" + att.getpNomeClienteAttivita() + "/" + POI.getpNome());
                mDataSource.close();
				if (DGen.portrait){
					fragMan1.popBackStack();
				}
				vaiANotaTabs.visualizzaNotaTabs(POI);
				if (DGen.portrait){
					My_place_main_activity.mettiBurgher(context, false);				
				}
				
			}
		});
	    
	    
	    holder.htxtData.setText(DGen.restituisciData(context, att.getpDataAttivita(),false));
		holder.htxtdescrizione.setText(att.getpDescrizioneAttivita());
	    holder.htxtcliente.setText(att.getpNomeClienteAttivita());
	    holder.htxtTipoattivita.setText(DGen.restituisciTipoAttivita(context, att.getpTipoAttivita()));

		
		 // The view's own context is cast to Activity so that the dialog is built on an Activity
		 // context; a row hosted elsewhere would throw ClassCastException here.
		 holder.hbttedit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This local context shadows the adapter's field inside the listener.
					Context context = (Activity)v.getContext();
		    		 aggiungiAttivita(context, att,position);
					 
				}
			});
		
		return row;
	}
	
	

	/**
	 * Reads the live list size, so items appended by the dialogs show once a notify call runs.
	 */
	@Override
	public int getCount() {
		   return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Returns the position as the id, so ids are not stable when items are inserted or reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Row holder stored as the row's tag; it caches the findViewById results for the seven row
	 * views.
	 */
	public class CustomObjects
    {
		TextView htxtcliente;
		TextView htxtData;
		TextView htxtdescrizione;
		CheckBox hchkdone;
		ImageButton hbttedit;
		ImageButton hbttgotocliente;
		TextView htxtTipoattivita;
    }
	
	 
	 
	
	 /**
	  * Logs each refresh before delegating; the dialog save handlers call this together with
	  * notifyDataSetInvalidated.
	  */
	 @Override
	 public void notifyDataSetChanged() {
	     Log.i("notify data chanceg","notify");
	     super.notifyDataSetChanged();
	 }
 
	 /**
	  * Alarm start and end in epoch milliseconds. The time pickers set them and clamp one against
	  * the other, and the save handlers rebuild both from the hour and minute fields below.
	  */
	 long allarmeInizio;
	 long allarmeFine;
	 /**
	  * Hour and minute chosen for the alarm start and end. The pickers reopen at these values, and
	  * the save handlers combine them with the day of datainmillisdialog.
	  */
	 int oraInizio;
	 int minutoInizio;
	 int oraFine;
	 int minutoFine;
	 CheckBox chkDone;
	 TextView txtNomeCliente;
	 TextView txtDataCliente;
	 TextView txtDescrizione;
	 /**
	  * Opens the edit dialog for the item at position; attivita must be data.get(position),
	  * because the save handlers read ids from attivita but write the new values into
	  * data.get(position).
	  */
	 public void aggiungiAttivita(Context context,final Attivita attivita, final int position){
			// Seeds the shared date from the item, so the pickers and saves start from its stored
			// date.
			datainmillisdialog = attivita.getpDataAttivita();
			AlertDialog.Builder dialogedit1=new AlertDialog.Builder(context);
	        dialogedit1.setTitle(context.getString(R.string.attivita));
		    LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View dialogAttivita = inflater.inflate(R.layout.custum_row_view_attivita_dialog, null);
	        dialogedit1.setView(dialogAttivita);
	        final EditText edtdescrizione = (EditText)dialogAttivita.findViewById(R.id.edtattivitadialog);
	        final TextView  txtdatadialog = (TextView)dialogAttivita.findViewById(R.id.txtattivitadataadialog);
	        ImageButton bttcalendar = (ImageButton)dialogAttivita.findViewById(R.id.bttcalendardialog1);
	        
	        final CheckBox chkDoneDialog = (CheckBox)dialogAttivita.findViewById(R.id.chkattivitafattadialog);
	        //Spinner Tipi Attivita
	        final Spinner spnTipoAttivita = (Spinner)dialogAttivita.findViewById(R.id.spntipoattivita);
	        // The spinner index stands for the stored type code: setSelection uses
	        // getpTipoAttivita and the save handlers store getSelectedItemPosition, so the order
	        // of DGen.tipoAttivita must match the stored codes.
	        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, DGen.tipoAttivita);
	        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnTipoAttivita.setAdapter(dataAdapter1);
	        //Controlli Allarme
	        final TableLayout rowInizio = (TableLayout)dialogAttivita.findViewById(R.id.tableTime);
	        final CheckBox chkAllarme = (CheckBox)dialogAttivita.findViewById(R.id.chkallarme);
	        final TextView txtinizio = (TextView)dialogAttivita.findViewById(R.id.txtinizioallarme);
	        final TextView txtFine = (TextView)dialogAttivita.findViewById(R.id.txtendallarme);
	        spnTipoAttivita.setSelection(attivita.getpTipoAttivita());
	        // Alarm hour and minute start from the current clock time, not from the activity's
	        // time of day.
	        final Calendar cal = Calendar.getInstance();
	        allarmeInizio=datainmillisdialog;
	        allarmeFine=datainmillisdialog;
	        oraInizio = cal.get(Calendar.HOUR_OF_DAY);
	        minutoInizio = cal.get(Calendar.MINUTE);
	        oraFine = cal.get(Calendar.HOUR_OF_DAY);
	        minutoFine = cal.get(Calendar.MINUTE);
	        Calendar cal1 = Calendar.getInstance();
	    	cal1.setTimeInMillis(datainmillisdialog);
	    	// Puts the current hour and minute on the activity's day; for an activity on 10 March
	    	// opened at 14:35 the label shows the time of 10 March 14:35.
	    	cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
	    	txtinizio.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
	        txtinizio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A start time later than the current end pushes allarmeFine up to it and
					// updates the end label; for example, a start of 15:00 against an end of 14:35
					// sets the end to 15:00.
					TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			            @Override
			            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			            	oraInizio = hourOfDay;
			            	minutoInizio = minute;
			            	Calendar cal1 = Calendar.getInstance();
			            	cal1.setTimeInMillis(datainmillisdialog);
			            	cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH),oraInizio, minutoInizio);
			            	txtinizio.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
			            	allarmeInizio = cal1.getTimeInMillis();
			            	if (allarmeInizio>allarmeFine){
			            		allarmeFine = allarmeInizio;
			            		txtFine.setText(DGen.restituisciOra(context, allarmeFine));
			            	}
			            	
			            }
			        };
			        // Reopens at the last chosen start; true selects the 24-hour picker.
			        new TimePickerDialog(context, timeSetListener,oraInizio, minutoInizio, true).show();
			    }
			});
	        // The end label starts equal to the start label, since both use the same computed
	        // time.
	        txtFine.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
	        txtFine.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Log.i("TAB5 CLICCK INIZIO",oraFine + "/" + minutoFine + "/");
					// Mirror of the start picker: an end earlier than the start pulls
					// allarmeInizio down to it and updates the start label.
					TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			            @Override
			            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			            	oraFine = hourOfDay;
			            	minutoFine = minute;
			            	Calendar cal1 = Calendar.getInstance();
			            	cal1.setTimeInMillis(datainmillisdialog);
			            	cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH),oraFine, minutoFine);
			            	txtFine.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
			            	allarmeFine = cal1.getTimeInMillis();
			            	if (allarmeFine<allarmeInizio){
			            		allarmeInizio = allarmeFine;
			            		txtinizio.setText(DGen.restituisciOra(context, allarmeInizio));
			            	}
			            }
			        };
			        new TimePickerDialog(context, timeSetListener,oraFine, minutoFine, true).show();
			    }
			});
	        
	        // Shows the tableTime row only while the alarm box is checked; the row's first
	        // visibility comes from the layout.
	        chkAllarme.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox chkAllarme = (CheckBox)v;
					if (chkAllarme.isChecked()){
						rowInizio.setVisibility(View.VISIBLE);
					}else{
						rowInizio.setVisibility(View.GONE);
					}
					
				}
			});
	        
	        txtdatadialog.setText(DGen.restituisciData(context,datainmillisdialog,false));

	       // Date picker in calendar view. Salva keeps the picked year, month and day and takes
	       // the time of day from the moment of saving, because Calendar.getInstance() is only
	       // changed in its date fields.
	       txtdatadialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder dialogedit1=new AlertDialog.Builder(context);
			        dialogedit1.setTitle(context.getString(R.string.dataAttivita));
				    LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
				    final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				    datePicker.setSpinnersShown(false);
		    		datePicker.setCalendarViewShown(true);
			        dialogedit1.setView(dialogAttivita);
			        
			        dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Calendar c = Calendar.getInstance();
							// DatePicker.getMonth and Calendar.MONTH are both zero-based, so the
							// month passes through unchanged.
							c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
							txtdatadialog.setText(DGen.restituisciData(context,c.getTimeInMillis(),false));
							datainmillisdialog = c.getTimeInMillis();
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.show();
				}
			});
	        
	        
	        edtdescrizione.setText(attivita.getpDescrizioneAttivita());
	        if (attivita.getpFattaAttivita()==0){
	        	chkDoneDialog.setChecked(false);
	        }else{
	        	chkDoneDialog.setChecked(true);
	        }
	        // Opens the same date dialog as a tap on the date label, with the same effect on
	        // datainmillisdialog.
	        bttcalendar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder dialogedit1=new AlertDialog.Builder(context);
			        dialogedit1.setTitle(context.getString(R.string.dataAttivita));
				    LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
				    final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				    datePicker.setSpinnersShown(false);
		    		datePicker.setCalendarViewShown(true);
			        dialogedit1.setView(dialogAttivita);
			        
			        dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Calendar c = Calendar.getInstance();
							c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
							txtdatadialog.setText(DGen.restituisciData(context,c.getTimeInMillis(),false));
							datainmillisdialog = c.getTimeInMillis();
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.show();
					
				}
			});
	        
	        // Cancel closes without saving; datainmillisdialog keeps any picked date until the
	        // next dialog seeds it again.
	        dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
	        // "Save and add" saves the same way as Salva, then opens a new-activity dialog for the
	        // same client.
	        dialogedit1.setNeutralButton(context.getResources().getString(R.string.salvaaggiungi), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// These preference writes happen before the lock check, so they run even when
					// the save is refused.
					DGen.SavePreferencesLong(context, "dateDBLocale", System.currentTimeMillis());
                    DGen.SavePreferencesBoolean(context, "DBmodificato", true);
					String tdescrizione = edtdescrizione.getText().toString();
					int tipoAttivita =spnTipoAttivita.getSelectedItemPosition();
					int attivitaFatta = 0;
					if (chkDoneDialog.isChecked()){
						 attivitaFatta = 1;
					}
					// mesiPassati is the difference of the two giorniAttivita values divided by
					// 30, truncated toward zero: 65 gives 2 and -65 gives -2.
					long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
					long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis());
					int mesiPassati = (int)((giorniAttivita-giornoOggi)/30);
	                 if (!DLock.isLocked){
	                	 // Opens the current mDataSource, which is the constructor's instance or
	                	 // the one a row listener created last.
	                	 mDataSource.open();
	                	 Log.i("ADAPTER TODO","TIPO ATTIVITA 500/" + tipoAttivita);
	    					
	                	 mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(), attivita.getpIdCliente(), -1l, -1l, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoAttivita,"");
	    					
	                	 // The client is read and the maximum activity date is queried only after
	                	 // the activity update, so the maximum is read with the edited date
	                	 // already stored.
	                	 posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());
	    					long dataUltimaAttivita = mDataSource.getMaxdataAttivita(nt.getpId());
	    					// A done activity rewrites the client with the current time, that
	    					// maximum date, the day count, mesiPassati and the chosen type; every
	    					// other client field is copied back from nt, and one argument is
	    					// passed as null.
	    					if (attivitaFatta==1){
	    						mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), dataUltimaAttivita, giorniAttivita, mesiPassati, nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoAttivita, nt.getpSpare1(), nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(), nt.getpFree5(),nt.getpFree6(), nt.getpFree7(), nt.getpFree8());
	    					}
	    					// The alarm uses the activity's day with the chosen start and end hour
	    					// and minute; its texts are the client name, "phone - description" and
	    					// "address - city".
	    					if (chkAllarme.isChecked()){
	    						
	    	                    Calendar cal=Calendar.getInstance();
	    	                    Calendar inizio = Calendar.getInstance();
	    	                    Calendar fine =Calendar.getInstance();
	    	                    cal.setTimeInMillis(datainmillisdialog);
	    	                    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraInizio,minutoInizio);
	    	                    fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraFine,minutoFine);
	    	                    allarmeInizio = inizio.getTimeInMillis();
	    	                    allarmeFine = fine.getTimeInMillis();
	    	    				DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(),nt.getpTelefono()+" - "+tdescrizione , nt.getpInidirizzo()+" - "+nt.getpCitta(),allarmeInizio,allarmeFine,false,true);
	                   	}
	                } else{
	      		   			DLock.dialogLocked(context);
	                }
	                // Closing is wrapped so the handler still continues on the locked path, where
	                // the source was never opened here.
	                try{
	                	mDataSource.close();
	                }catch (Exception e){
	                	
	                }
					
					dialog.dismiss();
					// Copies the saved values into the list item so the row redraws without
					// reloading; this also happens when locked, so the list can differ from the
					// database.
					data.get(position).setpDescrizioneAttivita(tdescrizione);
					data.get(position).setpDataAttivita(datainmillisdialog);
					data.get(position).setpFattaAttivita(attivitaFatta);
					data.get(position).setpTipoAttivita(tipoAttivita);
					// Opens the new-activity dialog, which resets datainmillisdialog to now and
					// the alarm fields to the current time.
					aggiungiNuovaAttivita(attivita);
					notifyDataSetChanged();
				 	notifyDataSetInvalidated();
					
				}
			});
	        
	        
	        
	        // Same save as the neutral button, minus the follow-on dialog; the spinner's type is
	        // read after the month count here but is stored the same way.
	        dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DGen.SavePreferencesLong(context, "dateDBLocale", System.currentTimeMillis());
                    DGen.SavePreferencesBoolean(context, "DBmodificato", true);
					String tdescrizione = edtdescrizione.getText().toString();
					int attivitaFatta = 0;
					if (chkDoneDialog.isChecked()){
						 attivitaFatta = 1;
					}
					long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
					long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis());
					int mesiPassati = (int)((giorniAttivita-giornoOggi)/30);
					int tipoAttivita =spnTipoAttivita.getSelectedItemPosition();
	                 if (!DLock.isLocked){
	                	 Log.i("ADAPTER TODO","TIPO ATTIVITA 576/" + tipoAttivita);
	                	 mDataSource.open();
	    					
	                	 mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(), attivita.getpIdCliente(), -1l, -1l, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoAttivita,"");
	    					
	    					posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());
	    					long dataUltimaAttivita = mDataSource.getMaxdataAttivita(nt.getpId());
	    					if (attivitaFatta==1){
	    						mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), dataUltimaAttivita, giorniAttivita, mesiPassati, nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoAttivita, nt.getpSpare1(), nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(), nt.getpFree5(),nt.getpFree6(), nt.getpFree7(),nt.getpFree8());
	    					}
	    					if (chkAllarme.isChecked()){
	    						
	    	                    Calendar cal=Calendar.getInstance();
	    	                    Calendar inizio = Calendar.getInstance();
	    	                    Calendar fine =Calendar.getInstance();
	    	                    cal.setTimeInMillis(datainmillisdialog);
	    	                    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraInizio,minutoInizio);
	    	                    fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraFine,minutoFine);
	    	                    allarmeInizio = inizio.getTimeInMillis();
	    	                    allarmeFine = fine.getTimeInMillis();
	    	    				DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(),nt.getpTelefono()+" - "+tdescrizione , nt.getpInidirizzo()+" - "+nt.getpCitta(),allarmeInizio,allarmeFine,false,true);
	      					 
	                   	}
	                } else{
	      		   			DLock.dialogLocked(context);
	                }
	                try{
	                	mDataSource.close();
	                }catch (Exception e){
	                	
	                }
					dialog.dismiss();
					data.get(position).setpDescrizioneAttivita(tdescrizione);
					data.get(position).setpDataAttivita(datainmillisdialog);
					data.get(position).setpFattaAttivita(attivitaFatta);
					data.get(position).setpTipoAttivita(tipoAttivita);
					notifyDataSetChanged();
					notifyDataSetInvalidated();
				}
			});
	        
	        dialogedit1.show();
		}
	 
	 /**
	  * Opens a dialog to create an activity for the client of the given item. The date defaults to
	  * now. On save a new Attivita for that client is appended to data and the list is refreshed
	  * here and in the FR7 fragment.
	  */
	 public void aggiungiNuovaAttivita(final Attivita attivitaCliente){
			// Only the client id and name are copied; the id, date, description and done flag are
			// set after addattivita succeeds.
			final Attivita attivita = new Attivita();
			attivita.setpIdCliente(attivitaCliente.getpIdCliente());
			attivita.setpNomeClienteAttivita(attivitaCliente.getpNomeClienteAttivita());
			
            // The alarm fields below are seeded from this value and the clock, so both alarm
            // labels start at the current time of today.
            datainmillisdialog = System.currentTimeMillis();
			
			AlertDialog.Builder dialogedit1=new AlertDialog.Builder(context);
	        dialogedit1.setTitle(context.getString(R.string.attivita));
		    LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View dialogAttivita = inflater.inflate(R.layout.custum_row_view_attivita_dialog, null);
	        dialogedit1.setView(dialogAttivita);
	        final EditText edtdescrizione = (EditText)dialogAttivita.findViewById(R.id.edtattivitadialog);
	        final TextView  txtdatadialog = (TextView)dialogAttivita.findViewById(R.id.txtattivitadataadialog);
	        ImageButton bttcalendar = (ImageButton)dialogAttivita.findViewById(R.id.bttcalendardialog1);
	        final CheckBox chkDoneDialog = (CheckBox)dialogAttivita.findViewById(R.id.chkattivitafattadialog);
	      //Spinner Tipi Attivita
	        final Spinner spnTipoAttivita = (Spinner)dialogAttivita.findViewById(R.id.spntipoattivita);
	        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, DGen.tipoAttivita);
	        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spnTipoAttivita.setAdapter(dataAdapter1);
	     //Controlli Allarme
	        final TableLayout rowInizio = (TableLayout)dialogAttivita.findViewById(R.id.tableTime);
	        final CheckBox chkAllarme = (CheckBox)dialogAttivita.findViewById(R.id.chkallarme);
	        final TextView txtinizio = (TextView)dialogAttivita.findViewById(R.id.txtinizioallarme);
	        final TextView txtFine = (TextView)dialogAttivita.findViewById(R.id.txtendallarme);
	        
	        
	        final Calendar cal = Calendar.getInstance();
	        allarmeInizio=datainmillisdialog;
	        allarmeFine=datainmillisdialog;
	        oraInizio = cal.get(Calendar.HOUR_OF_DAY);
	        minutoInizio = cal.get(Calendar.MINUTE);
	        oraFine = cal.get(Calendar.HOUR_OF_DAY);
	        minutoFine = cal.get(Calendar.MINUTE);
	        Calendar cal1 = Calendar.getInstance();
	    	cal1.setTimeInMillis(datainmillisdialog);
	    	cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH), oraInizio, minutoInizio);
	    	txtinizio.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
	        
	        txtinizio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			            @Override
			            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			            	oraInizio = hourOfDay;
			            	minutoInizio = minute;
			            	Calendar cal1 = Calendar.getInstance();
			            	cal1.setTimeInMillis(datainmillisdialog);
			            	cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH),oraInizio, minutoInizio);
			            	txtinizio.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
			            	allarmeInizio = cal1.getTimeInMillis();
			            	
			            	if (allarmeInizio>allarmeFine){
			            		allarmeFine = allarmeInizio;
			            		txtFine.setText(DGen.restituisciOra(context, allarmeFine));
			            	}
			            	
			            }
			        };
			        new TimePickerDialog(context, timeSetListener,oraInizio, minutoInizio, true).show();
			        
			    }
			});
	        
	        txtFine.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
	        txtFine.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("TAB5 CLICCK INIZIO",oraFine + "/" + minutoFine + "/");
					TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			            @Override
			            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			            	oraFine = hourOfDay;
			            	minutoFine = minute;
			            	Calendar cal1 = Calendar.getInstance();
			            	cal1.setTimeInMillis(datainmillisdialog);
			            	cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH),oraFine, minutoFine);
			            	txtFine.setText(DGen.restituisciOra(context, cal1.getTimeInMillis()));
			            	allarmeFine = cal1.getTimeInMillis();
			            	if (allarmeFine<allarmeInizio){
			            		allarmeInizio = allarmeFine;
			            		txtinizio.setText(DGen.restituisciOra(context, allarmeInizio));
			            	}
			            }
			        };
			        new TimePickerDialog(context, timeSetListener,oraFine, minutoFine, true).show();
			    }
			});
	        
	        chkAllarme.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox chkAllarme = (CheckBox)v;
					if (chkAllarme.isChecked()){
						rowInizio.setVisibility(View.VISIBLE);
					}else{
						rowInizio.setVisibility(View.GONE);
					}
					
				}
			});
        
	        // Unlike the edit dialog, this date dialog leaves the DatePicker in its layout's
	        // default mode; Salva keeps the time of day of the moment of saving.
	        txtdatadialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogedit1=new AlertDialog.Builder(context);
			        dialogedit1.setTitle(context.getResources().getString(R.string.dataAttivita));
				    LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
				    final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
			        dialogedit1.setView(dialogAttivita);
			        
			        dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Calendar c = Calendar.getInstance();
							c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
							txtdatadialog.setText(DGen.restituisciData(context,c.getTimeInMillis(),false));
							datainmillisdialog = c.getTimeInMillis();
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.show();
				}
			});
	        
	        txtdatadialog.setText(DGen.restituisciData(context,datainmillisdialog,false));
	        
	        
	        // Opens the same date dialog as a tap on the date label.
	        bttcalendar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder dialogedit1=new AlertDialog.Builder(context);
			        dialogedit1.setTitle(context.getString(R.string.dataAttivita));
				    LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
				    final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
			        dialogedit1.setView(dialogAttivita);
			        
			        dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Calendar c = Calendar.getInstance();
							c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
							txtdatadialog.setText(DGen.restituisciData(context,c.getTimeInMillis(),false));
							datainmillisdialog = c.getTimeInMillis();
							dialog.dismiss();
							
						}
					});
			        
			        dialogedit1.show();
					
				}
			});
	        
	        dialogedit1.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
	        // Inserts the activity, appends it, then opens another new-activity dialog, so several
	        // activities can be added one after another for the same client.
	        dialogedit1.setNeutralButton(context.getResources().getString(R.string.salvaaggiungi), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tdescrizione = edtdescrizione.getText().toString();
					int attivitaFatta = 0;
					if (chkDoneDialog.isChecked()){
						 attivitaFatta = 1;
					}
					long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
					long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis());
					int mesiPassati = (int)((giorniAttivita-giornoOggi)/30);
	                 // The lock is checked before DGen.databaseAggiornato here, so a refused save
	                 // leaves the modified marker unchanged, unlike in the edit dialog.
	                 if (!DLock.isLocked){
	                	 DGen.databaseAggiornato(context);
	                	 int tipoAttivita =  spnTipoAttivita.getSelectedItemPosition();
	                	 mDataSource.open();
 						// addattivita returns the new row id, which becomes the in-memory item's
 						// id; without it the appended item could not be updated later.
 						long idNewAtt =mDataSource.addattivita(attivita.getpIdCliente(), -1, -1, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoAttivita,"");
 						attivita.setpIdAttivita(idNewAtt);
 					 	attivita.setpDataAttivita(datainmillisdialog);
 						attivita.setpDescrizioneAttivita(tdescrizione);
 						attivita.setpFattaAttivita(attivitaFatta);
	                	 posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());
	 					// The maximum is read after the insert, so it already includes the new
	 					// date. For a new date of 12 May against an earlier latest of 3 May, the
	 					// maximum is 12 May, the two are equal, and the client is updated.
	 					long dataUltimaAttivita = mDataSource.getMaxdataAttivita(attivita.getpIdCliente());
	    					// The client is updated only when the new date is the latest done
	    					// date of the client (the maximum includes it) and the activity is done. In this handler the
	    					// alarm is created only inside that same branch.
	    					if (datainmillisdialog>=dataUltimaAttivita){
	    						if (attivitaFatta==1){
	    						mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), datainmillisdialog, giorniAttivita, mesiPassati, nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoAttivita, nt.getpSpare1(), nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(), nt.getpFree5(),nt.getpFree6(), nt.getpFree7(),nt.getpFree8());
	    						
	    	                    if (chkAllarme.isChecked()){
	    	                    Calendar cal=Calendar.getInstance();
	    	                    Calendar inizio = Calendar.getInstance();
	    	                    Calendar fine =Calendar.getInstance();
	    	                    cal.setTimeInMillis(datainmillisdialog);
	    	                    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraInizio,minutoInizio);
	    	                    fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraFine,minutoFine);
	    	                    allarmeInizio = inizio.getTimeInMillis();
	    	                    allarmeFine = fine.getTimeInMillis();
	    	    				DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(),nt.getpTelefono()+" - "+tdescrizione , nt.getpInidirizzo()+" - "+nt.getpCitta(),allarmeInizio,allarmeFine,false,true);
	    	    				
	      					                    	
	                    }}
	    					}
	                } else{
	      		   			DLock.dialogLocked(context);
	                }	               
	                // Runs on both paths; any exception from close is ignored.
	                try{
	                	mDataSource.close();
	                }catch (Exception e){
	                	
	                }
					
					dialog.dismiss();
					// Only an item that was actually inserted is appended, so the list never holds
					// an item without a database id.
					if (!DLock.isLocked){
						data.add(attivita);
					}
					// The next dialog is built from this item's client id and name.
					aggiungiNuovaAttivita(attivita);
					notifyDataSetChanged();
				 	notifyDataSetInvalidated();
				 	// Also refreshes the list in the fragment tagged FR7, which holds its own
				 	// copy.
				 	refreshListToDoMain();
					
					
				}
			});
	        
	        // Same insert as the neutral button, but here the alarm is added whenever the box is
	        // checked, even if the client is not updated. For example, an open activity dated
	        // before the client's latest one still gets its alarm.
	        dialogedit1.setPositiveButton(context.getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tdescrizione = edtdescrizione.getText().toString();
					int attivitaFatta = 0;
					if (chkDoneDialog.isChecked()){
						 attivitaFatta = 1;
					}
					long giorniAttivita = DGen.giorniAttivita(datainmillisdialog);
					long giornoOggi = DGen.giorniAttivita(System.currentTimeMillis());
					int mesiPassati = (int)((giorniAttivita-giornoOggi)/30);
					
	                 if (!DLock.isLocked){ 	
	                	 DGen.databaseAggiornato(context);
	                	 
	                	 int tipoAttivita =  spnTipoAttivita.getSelectedItemPosition();
	                	 mDataSource.open();
	                	 long idNewAtt =mDataSource.addattivita(attivita.getpIdCliente(), -1, -1, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoAttivita,"");
	                	 attivita.setpIdAttivita(idNewAtt);
	                	 attivita.setpDataAttivita(datainmillisdialog);
	                	 attivita.setpDescrizioneAttivita(tdescrizione);
	                	 attivita.setpFattaAttivita(attivitaFatta);
	                	 posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());
	    					long dataUltimaAttivita = mDataSource.getMaxdataAttivita(attivita.getpIdCliente());
	    					if (datainmillisdialog>=dataUltimaAttivita){
	    						if (attivitaFatta==1){
	    						mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), datainmillisdialog, giorniAttivita, mesiPassati, nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoAttivita, nt.getpSpare1(), nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(), nt.getpFree5(),nt.getpFree6(), nt.getpFree7(),nt.getpFree8());
	    					}
	    					}
	    					Log.i("TODOADAPTER data size pre ",data.size()+ "/" + idCliente + "/" + attivita.getpIdCliente() + "/" + nt.getpId() + "/" + nt.getpNome());
	    					
	    					if (chkAllarme.isChecked()){
	    	                    Calendar cal=Calendar.getInstance();
	    	                    Calendar inizio = Calendar.getInstance();
	    	                    Calendar fine =Calendar.getInstance();
	    	                    cal.setTimeInMillis(datainmillisdialog);
	    	                    inizio.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraInizio,minutoInizio);
	    	                    fine.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),oraFine,minutoFine);
	    	                    allarmeInizio = inizio.getTimeInMillis();
	    	                    allarmeFine = fine.getTimeInMillis();
	    	    				DGen.aggiungiAllarmeDirettamente(context, nt.getpNome(),nt.getpTelefono()+" - "+tdescrizione , nt.getpInidirizzo()+" - "+nt.getpCitta(),allarmeInizio,allarmeFine,false,true);
	      					 
	    					}
	                } else{
	      		   			DLock.dialogLocked(context);
	                }
	                try{
	                	mDataSource.close();
	                }catch (Exception e){
	                	
	                }
					// The item is appended only when unlocked; the dialog closes in either case.
					dialog.dismiss();
					if (!DLock.isLocked){
						data.add(attivita);
					}
					Log.i("TODOADAPTER data size after ",data.size() + "/");
					notifyDataSetChanged();
				 	notifyDataSetInvalidated();
					refreshListToDoMain();
				}
			});
	        
	        dialogedit1.show();
		}
		
	 
	 /**
	  * Asks the fragment tagged "FR7" to reload its list; nothing happens if that fragment is not
	  * in fragMan1.
	  */
	 public void refreshListToDoMain(){
		  TabFragment7Todo fragment7 = (TabFragment7Todo) fragMan1.findFragmentByTag("FR7");
	        if (fragment7!=null){
	        	fragment7.RefreshListTodo();
	        }
	}
	
	
}
