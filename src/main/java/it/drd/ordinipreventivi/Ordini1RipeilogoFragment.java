/*
 * Shows and edits the summary of one offer or order: description, amount, closing date, note,
 * percentage spinner, won/lost boxes and a flag for an offer already sent to the client. All
 * values are read from and written back to the shared static state in DGenOrdini: offertaOrdine
 * holds the record, idOfferta picks edit (greater than 0) or insert mode, and offertaModificata is
 * raised on every user change. onCreateView fills the widgets from that record or with defaults,
 * and onResume then loads the amount and attaches the listeners. The fragment does not save
 * anything itself; it only updates the shared record and the modified flag.
 */
package it.drd.ordinipreventivi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.Calendar;
import java.util.List;

/**
 * Widget fields are re-bound on each onCreateView, so the listeners attached in onResume always
 * act on the current view's widgets.
 */
public class Ordini1RipeilogoFragment extends Fragment {
	
	TextView txtDataChiusura;
	EditText edtdescrizione, edtimporto;
	CheckBox chkOffertaACliente, chkPersa, chkVinta;
	DataSource mData;
	/**
	 * Closing date in milliseconds that the date dialogs start from; it changes only when a date
	 * is confirmed with a nonzero value.
	 */
	public long datainmillisdialog;
	public long idCliente;
	EditText edtNota;
	ImageButton bttcalendar;
	ImageButton bttinfo;
	Spinner spnPercentuale;
	int mSpinnerTot = 0;
	/**
	 * When false, the spinner listener skips one selection event and then sets itself back to
	 * true, so a programmatic selection does not mark the offer as changed.
	 */
	boolean aggionaListinerSetting;
	/**
	 * Stops the three text watchers from being added twice when onResume runs again on the same
	 * view.
	 */
	boolean watcherAggiunti;
	/**
	 * True only while onResume writes the stored amount into the field, so the amount watcher can
	 * tell a load from user typing.
	 */
	boolean caricamentoImporto;

	/**
	 * Both ids go into the arguments, but onCreate reads back only the client id; edit or insert
	 * mode is decided by DGenOrdini.idOfferta.
	 */
	public static Ordini1RipeilogoFragment newInstance(long idOff, long idCli) {
		Ordini1RipeilogoFragment frag = new Ordini1RipeilogoFragment();
	
		Bundle args = new Bundle();
		args.putLong(DGenOrdini.IDOFFERTA, idOff);
        args.putLong(DGenOrdini.IDCLIENTE, idCli);
        frag.setArguments(args);
        
        return frag;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets a counter kept in the shared DGenOrdini state each time the fragment is created.
		DGenOrdini.mSpinnerCount=0;
		
	     if (getArguments() != null) {
	    	 idCliente = getArguments().getLong(DGenOrdini.IDCLIENTE);
	     }
	     
	     Log.i("ORDINI 1","ORDINI 1 ON create/"+idCliente+"/"+DGenOrdini.idOfferta);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.ordini1riepilogo1, container, false);
		// A new view has no watchers yet, so the flag is cleared for onResume to add them again.
		watcherAggiunti = false;
		
		edtdescrizione = (EditText) myFragmentView.findViewById(R.id.offedtdescrizioneDialog);
		edtimporto = (EditText) myFragmentView.findViewById(R.id.offedtimportoDialog);
		txtDataChiusura = (TextView) myFragmentView.findViewById(R.id.offtxtdatachiusuraDialog);
		bttcalendar = (ImageButton) myFragmentView.findViewById(R.id.offbttcalendardialogDialog2);
		chkOffertaACliente = (CheckBox) myFragmentView.findViewById(R.id.chkOffertaACliente);
		edtNota = (EditText) myFragmentView.findViewById(R.id.offedtnoteDialog);
		spnPercentuale = (Spinner) myFragmentView.findViewById(R.id.spnPercentuale);
		bttinfo = (ImageButton) myFragmentView.findViewById(R.id.bttinfo);
		chkVinta = (CheckBox) myFragmentView.findViewById(R.id.chkVinta);
		chkPersa = (CheckBox) myFragmentView.findViewById(R.id.chkPersa);
		mData = new DataSource(getActivity());
		
		bttinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogInfo();
				
			}
		});
		
		// The client counts as existing when getpSpare1() is nonzero; if the lookup throws, the
		// exception is swallowed and the value stays false. It is only used to pre-check the
		// sent-to-client box in insert mode.
		boolean giaCliente=false;
		mData.open();
		try {
			if (mData.getCliente(idCliente).getpSpare1()==0)
				giaCliente=false;
			else 
				giaCliente=true;
		}
		catch (Exception ex) {}
		mData.close();

		Log.i("TAB FRAGMENT( offerte","OOFFERTE CRONO TMP/"+idCliente  );
		if (DGenOrdini.idOfferta>0) {
			//modifica ordine
			datainmillisdialog = DGenOrdini.offertaOrdine.getpDataChiusura(); 
			
			txtDataChiusura.setText(DGen.restituisciData(getActivity(), datainmillisdialog,false));
			edtdescrizione.setText(DGenOrdini.offertaOrdine.getpDescrizioneOfferta());
			Log.i("ORDINI1 329","ORDINEMODIFICATO spinner 164 /"+DGenOrdini.offertaModificata );
			// Spinner position is the percentage divided by 10, so 70 selects position 7; the
			// current modified flag decides whether the first selection event counts as a change.
			aggiornaSpinner(spnPercentuale,  (int) (DGenOrdini.offertaOrdine.getpPercentuale()/10 ), DGenOrdini.offertaModificata );
			edtNota.setText(DGenOrdini.offertaOrdine.getpNota());
			chkOffertaACliente.setChecked(DGenOrdini.offertaOrdine.getpACliente());
			Log.i("OFFERTA","OOFFERTA DATA FALSE/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
			
		}
		else {
			//inserimento ordine
			datainmillisdialog = System.currentTimeMillis(); 
			txtDataChiusura.setText(DGen.restituisciData(getActivity(), datainmillisdialog,false));
			mData.open();
			posizioneGps mposizioneGps = mData.getCliente(idCliente);
			if (mposizioneGps!=null)
				mposizioneGps.getpNome();
			mData.close();
			
			chkOffertaACliente.setChecked(giaCliente);
			Log.i("OFFERTA","OOFFERTA DATA TRUE/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
			// New offers start at 10 percent, which matches spinner position 1 set just below.
			DGenOrdini.offertaOrdine.setpPercentuale(10);
			Log.i("ORDINI1 329","ORDINEMODIFICATO spinner 185 /"+DGenOrdini.offertaModificata );
			aggiornaSpinner(spnPercentuale,  1, DGenOrdini.offertaModificata );
			edtdescrizione.setText("");
			edtimporto.setText("");
			edtNota.setText("");
		}
		Log.i("ORDINI1","MODIFICATO ONCRATE FINE/"+DGenOrdini.offertaModificata);
		return myFragmentView;
	} // onCreateView() ends
	
	/**
	 * Selects the item first and then sets the flag that the spinner listener checks on its next
	 * selection event.
	 */
	public void aggiornaSpinner(Spinner mSpinner, int index, boolean aggiornaListinerSetting2 ) {
		mSpinner.setSelection(index);
		aggionaListinerSetting = aggiornaListinerSetting2;
	}
	
	/**
	 * Tells the user why the amount field cannot be edited; the OK button only closes the dialog.
	 */
	public void dialogInfo() {
		new AlertDialog.Builder(getActivity())
	      .setTitle(getString(R.string.attenzione))
	      .setMessage(getString(R.string.totaleoffertabloccato))
	      .setPositiveButton(getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		InputMethodManager imm  = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard once the view exists, so it does not open on the first text
		// field.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reads the detail rows of the current offer to decide whether the total may be typed by
		// hand.
		DataSourceDettaglioOrdini mOrdini = new DataSourceDettaglioOrdini(getActivity());
		mOrdini.open();
		List<DettagliOrdini> eleDett = mOrdini.getAllDettagliOrdiniOfferta( DGenOrdini.idOfferta );
		
		Log.i("ORDINE 1 oncreate","ordine 1 oncreate/"+DGenOrdini.offertaOrdine.getpImportoOfferta());
		caricamentoImporto = true;
		// With detail rows on a saved offer the amount is shown read-only and the info button
		// explains why; otherwise the same value is shown and can be edited.
		if (eleDett.size()>0 && DGenOrdini.idOfferta>0) {
			edtimporto.setText(DGen.DoubleToString(DGenOrdini.offertaOrdine.getpImportoOfferta(), 2) );
			bttinfo.setVisibility(View.VISIBLE);
			edtimporto.setEnabled(false);
		}
		else {
			edtimporto.setText(DGen.DoubleToString(DGenOrdini.offertaOrdine.getpImportoOfferta(), 2) );
			bttinfo.setVisibility(View.GONE);
			edtimporto.setEnabled(true);
		}
	
		// Cleared only after both setText calls, so the amount watcher ignores the text written
		// above.
		caricamentoImporto = false;
		mOrdini.close();
		// Listeners set with setOn... replace the previous ones, so running this again in each
		// onResume does not stack them, unlike the text watchers.
		bttcalendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
				dialogedit1.setTitle(getString(R.string.dataAttivita));			
				LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	View dialogAttivita = factory.inflate(R.layout.date_picker_dialog, null);
	        	final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
	        	datePicker.setSpinnersShown(false);
	        	datePicker.setCalendarViewShown(true);
	        	// Both branches start the picker from datainmillisdialog, so a new offer opens at
	        	// the date chosen last or at today.
	        	if (DGenOrdini.idOfferta>0) {
	        		//update
	        		Calendar c = Calendar.getInstance();
	        		c.setTimeInMillis(datainmillisdialog);
	        		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	        				c.get(Calendar.DAY_OF_MONTH));
				}
	        	else {
	        		Calendar c = Calendar.getInstance();
	        		c.setTimeInMillis(datainmillisdialog);
	        		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	        				c.get(Calendar.DAY_OF_MONTH));
				}
	        	dialogedit1.setView(dialogAttivita);
	        	dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener()  {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			dialog.dismiss();
	        		}
	        	});
	        	dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener()  {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			Calendar c= Calendar.getInstance();
	    				// Only year, month and day are replaced, so the stored time keeps the
	    				// current time of day from Calendar.getInstance().
	    				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	    				txtDataChiusura.setText(DGen.restituisciData(getActivity(), c.getTimeInMillis(), false) );
	    				DGenOrdini.offertaOrdine.setpDataChiusura(c.getTimeInMillis());
	    				DGenOrdini.offertaModificata = true;
	    				Log.i("ORDINI1 329","ORDINEMODIFICATO/"+DGenOrdini.offertaModificata );
	    				// A zero result is not copied into datainmillisdialog, although the shared
	    				// record and the label have already been updated above.
	    				if (c.getTimeInMillis()!=0) {
        		        	datainmillisdialog = c.getTimeInMillis();
	    				
	    				}
	    				
	    				dialog.dismiss();
	        		}
	        	});
	        	dialogedit1.show();
			}

		});
		
		// The watchers are added once per view, after the first fill above; later refills of the
		// amount are skipped through caricamentoImporto, so they do not set offertaModificata.
		if (!watcherAggiunti) {
		watcherAggiunti = true;
		edtimporto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
					
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("ORDINE1","ORDINE1 IMPORTO/"+s.toString()+"/"+DGen.StringToDoubleNotTrim(edtimporto.getText().toString())+"/--"+DGenOrdini.offertaOrdine.getpImportoOfferta()+"/"+DGenOrdini.offertaModificata);
				// The amount is written to the record only when the shared order list is empty and
				// the change did not come from the load in onResume.
				if (DGenOrdini.eleOrdini.size()<=0 && !caricamentoImporto) {
					DGenOrdini.offertaOrdine.setpImportoOfferta(DGen.StringToDoubleNotTrim(edtimporto.getText().toString()));
					Log.i("ORDINI1 318","ORDINEMODIFICATO/"+DGenOrdini.offertaModificata );
					DGenOrdini.offertaModificata=true;
					Log.i("ORDINI1 318","ORDINEMODIFICATO/"+DGenOrdini.offertaModificata );
				}
			}
		});
	
		edtdescrizione.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
					
			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke copies the whole text into the record and marks the offer as
				// changed.
				DGenOrdini.offertaOrdine.setpDescrizioneOfferta(s.toString());
				Log.i("ORDINI1 377","ORDINEMODIFICATO/"+DGenOrdini.offertaModificata );
				DGenOrdini.offertaModificata=true;
				Log.i("ORDINI1 377","ORDINEMODIFICATO/"+DGenOrdini.offertaModificata );
			}
		});
	
		edtNota.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
					
			@Override
			public void afterTextChanged(Editable s) {
				// Same pattern as the description: the full note text replaces the stored one.
				DGenOrdini.offertaOrdine.setpNota(s.toString());
				Log.i("ORDINI1 395","ORDINEMODIFICATO/"+DGenOrdini.offertaModificata );
				DGenOrdini.offertaModificata=true;
				Log.i("ORDINI1 395","ORDINEMODIFICATO/"+DGenOrdini.offertaModificata );
			}
		});
	
		}

		chkOffertaACliente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// This also fires when the box is set from code, so the first onResume after
				// creating the view does not trigger it, because the checkbox state was set before
				// this listener exists.
				DGenOrdini.offertaOrdine.setpACliente(isChecked);
				Log.i("ORDINI1","MODIFICATO chk FINE/"+DGenOrdini.offertaModificata);
				DGenOrdini.offertaModificata=true;
				Log.i("ORDINI1","MODIFICATO chk FINE/"+DGenOrdini.offertaModificata);
				
			}
		});

		spnPercentuale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// A skipped event re-arms the flag, so only the first event after
				// aggiornaSpinner(..., false) is ignored.
				if (aggionaListinerSetting) {
					// Percentage is position times 10; if it already matches, for example after a
					// won or lost box wrote it directly, nothing is marked and the boxes are not
					// touched.
					if (DGenOrdini.offertaOrdine.getpPercentuale()!=position*10) {
						DGenOrdini.offertaOrdine.setpPercentuale((position*10));
						Log.i("ORDINI1 329","ORDINEMODIFICATO spinner /"+DGenOrdini.offertaModificata );
						DGenOrdini.offertaModificata=true;
						Log.i("ORDINI1 329","ORDINEMODIFICATO sponner/"+DGenOrdini.offertaModificata );
						// Position 0 (0 percent) checks lost and position 10 (100 percent) checks
						// won; the other positions leave both boxes unchanged.
						switch (position) {
						case 0:
							chkVinta.setChecked(false);
							chkPersa.setChecked(true);
							break;
	
						case 10:
							chkVinta.setChecked(true);
							chkPersa.setChecked(false);
							break;
						}
					}
				}
				else {
					aggionaListinerSetting = true;
				}
			}
		});
		
		// A click listener is used rather than a checked-change listener, so setChecked calls from
		// the spinner or the won box do not run this code.
		chkPersa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					//percentuale a 0
					chkVinta.setChecked(false);
					// The record's percentage is set to match the chosen position, so the spinner
					// listener finds the two equal and does not run its switch again.
					spnPercentuale.setSelection(0);
					DGenOrdini.offertaOrdine.setpPercentuale(0);
					DGenOrdini.offertaModificata=true;
				}
				else {
					// Unchecking lost moves the offer back to the default position 1, which is 10
					// percent.
					spnPercentuale.setSelection(1);
					DGenOrdini.offertaOrdine.setpPercentuale(10);
					DGenOrdini.offertaModificata=true;
				}
			}
		});
		
		chkVinta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					//percentuale a 100
					chkPersa.setChecked(false);
					// Position 10 is the last step, 100 percent, which the spinner listener also
					// treats as won.
					spnPercentuale.setSelection(10);
					DGenOrdini.offertaOrdine.setpPercentuale(100);
					DGenOrdini.offertaModificata=true;
				}
				else {
					// Unchecking won returns to 10 percent, like unchecking lost.
					spnPercentuale.setSelection(1);
					DGenOrdini.offertaOrdine.setpPercentuale(10);
					DGenOrdini.offertaModificata=true;
				}
			}
		});
		
		txtDataChiusura.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
				dialogedit1.setTitle(getString(R.string.dataAttivita));			
				LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	View dialogAttivita = factory.inflate(R.layout.date_picker_dialog, null);
	        	final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
	        	datePicker.setSpinnersShown(false);
	        	datePicker.setCalendarViewShown(true);
	        	// Unlike the calendar button, a new offer always opens the picker at today, not at
	        	// a date chosen earlier.
	        	if (DGenOrdini.idOfferta>0) {
	        		//update
	        		Calendar c = Calendar.getInstance();
	        		c.setTimeInMillis(datainmillisdialog);
	        		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	        				c.get(Calendar.DAY_OF_MONTH));
				}
	        	else {
	        		Calendar c = Calendar.getInstance();
	        		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	        				c.get(Calendar.DAY_OF_MONTH));
				}
	        	dialogedit1.setView(dialogAttivita);
	        	dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener()  {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			dialog.dismiss();
	        		}
	        	});
	        	dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener()  {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			Calendar c= Calendar.getInstance();
	    				// As with the calendar button, the current time of day is kept and only
	    				// the date fields change.
	    				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	    				txtDataChiusura.setText(DGen.restituisciData(getActivity(), c.getTimeInMillis(), false) );
	    				DGenOrdini.offertaOrdine.setpDataChiusura(c.getTimeInMillis());
	    				DGenOrdini.offertaModificata = true;
	    				// The label and record are already updated above; datainmillisdialog only
	    				// follows a nonzero value, and the log below shows the value it kept.
	    				if (c.getTimeInMillis()!=0) {
        		        	datainmillisdialog = c.getTimeInMillis();
	    				}
	    				Log.i("OFFERTA","OOFFERTA DATA/"+DGen.restituisciData(getActivity(),datainmillisdialog,false ));
	    				dialog.dismiss();
	        		}
	        	});
	        	dialogedit1.show();
			}
		});

	}
	
}
