/*
 * Form to create or view an offer (Offerta) for a client. onCreate reads the extras "id" as a
 * string and "idcliente" as a long; a negative offer id starts a new offer dated now, otherwise
 * the offer is loaded from DataSource and its values fill the views. Spinner spnPercentuale and
 * the checkboxes chkVinta and chkPersa are kept in step: position 0 pairs with lost and position
 * 10 with won. The closing-date label and the calendar button open the same date-picker dialog,
 * whose save writes the chosen day into datainmillisdialog. Each DataSource use is bracketed by
 * open and close.
 */
package it.drd.ordinipreventivi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import it.drd.genclienti.Offerta;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.Calendar;

public class OrdinePreventiviMain1NewActivity_singleactivity_old extends AppCompatActivity {

	TextView txtDataChiusura;

	EditText edtdescrizione;
	EditText edtimporto;
	EditText edtNota;
	TextView txtNomeCliente;
	Offerta offerta;
	DataSource mData;
	CheckBox chkOffertaACliente;
	ImageButton bttcalendar;
	/**
	 * Offer id from the extras, or -1 when absent; below zero selects the new-offer path, above
	 * zero the filled-form path.
	 */
	long idOfferta1;
	/**
	 * Closing date in epoch milliseconds: current time for a new offer, the stored date otherwise,
	 * and then whatever the date dialog saves.
	 */
	public long datainmillisdialog;
	long idCliente;
	Spinner spnPercentuale;
	CheckBox chkVinta;
	CheckBox chkPersa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordine_preventivi_main_new_single);
		mData = new DataSource(getApplicationContext());

		

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String idString = extras.getString("id");
			// The id arrives as a string; a missing value becomes -1, and non-numeric text makes
			// parseLong throw.
			idOfferta1 = idString == null ? -1 : Long.parseLong(idString);

			// Bundle.getLong returns 0 when the key is absent, so extras without "idcliente" give
			// client 0, not -1.
			idCliente = extras.getLong("idcliente");
			Log.i("ORDINI MAIN", "ORDINI ON CREATE0/" + idOfferta1 + "/" + idCliente + "/" + extras);

		}

		else {
			idOfferta1 = -1;
			idCliente = -1;

		}

		Log.i("ORDINI MAIN", "ORDINI ON CREATE/" + idOfferta1 + "/" + idCliente + "/" + extras);

		if ( idOfferta1 <0) {

			datainmillisdialog = System.currentTimeMillis();
			offerta = new Offerta();

		} else {
			mData.open();
			// The loaded offer's closing date becomes the starting value for the date dialog.
			offerta = mData.getOfferta(idOfferta1);
			mData.close();
			datainmillisdialog = offerta.getpDataChiusura();

		}

		

		txtNomeCliente = (TextView) findViewById(R.id.offtxtNomeDialog);
		edtdescrizione = (EditText) findViewById(R.id.offedtdescrizioneDialog);
		edtimporto = (EditText) findViewById(R.id.offedtimportoDialog);


		
		txtDataChiusura = (TextView) findViewById(R.id.offtxtdatachiusuraDialog);

		bttcalendar = (ImageButton) findViewById(R.id.offbttcalendardialogDialog2);
		chkOffertaACliente = (CheckBox) findViewById(R.id.chkOffertaACliente);
		edtNota = (EditText) findViewById(R.id.offedtnoteDialog);

		spnPercentuale = (Spinner) findViewById(R.id.spnPercentuale);
		chkVinta = (CheckBox) findViewById(R.id.chkVinta);
		chkPersa = (CheckBox) findViewById(R.id.chkPersa);
			
		
		spnPercentuale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 10 force the lost and won boxes; any other position leaves both
				// as they are.
				switch (position) {
				case 0:
					chkVinta.setChecked(false);
					chkPersa.setChecked(true);
				
					break;

				case 10:
					chkVinta.setChecked(true);
					chkPersa.setChecked(false);
					
					break;
					default:
			}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}
		});
		
		chkPersa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;

				// Checking lost clears won and moves the spinner to 0; unchecking changes nothing
				// else.
				if (cb.isChecked()==true)
				{
					chkVinta.setChecked(false);
					// setSelection fires onItemSelected, which sets the same box states again, so
					// the two listeners agree.
					spnPercentuale.setSelection(0);
				}
				
				
				
				
		}
		});

		chkVinta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;

				if (cb.isChecked()==true)
				{
					chkPersa.setChecked(false);
					// Mirrors the lost box: won pairs with spinner position 10.
					spnPercentuale.setSelection(10);
				}
			}
		});
		
		
		txtDataChiusura.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(OrdinePreventiviMain1NewActivity_singleactivity_old.this);
				dialogedit1.setTitle(getString(R.string.dataAttivita));

				LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View dialogAttivita = factory.inflate(R.layout.date_picker_dialog, null);

				final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);

				// Both branches seed the picker from datainmillisdialog, which is already now for
				// a new offer or the stored date for an existing one.
				if (idOfferta1 > 0) {

					java.util.Calendar c = java.util.Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
				}

				else {
					java.util.Calendar c = java.util.Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
				}

				dialogedit1.setView(dialogAttivita);

				dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
						dialog.dismiss();
					}
				});

				dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						java.util.Calendar c = java.util.Calendar.getInstance();
						// set(year, month, day) keeps the current time of day from getInstance, so
						// the saved millis carry the time the dialog was confirmed.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

						// The label is updated before the nonzero check, so it shows the picked
						// day even if the field is not updated.
						txtDataChiusura.setText(DGen.restituisciData(getApplicationContext(), c.getTimeInMillis(), false));

						if (c.getTimeInMillis() != 0) {

							datainmillisdialog = c.getTimeInMillis();

						}

						Log.i("OFFERTA", "OOFFERTA DATA/" + DGen.restituisciData(getApplicationContext(), datainmillisdialog, false));
						dialog.dismiss();
					}
				});

				dialogedit1.show();

			}
		});

		
		mData.open();

		
		// Whether the client already is one is read from getpSpare1 being nonzero.
		boolean giaCliente = false;
	
		try {

			// If getCliente returns null this call throws, the catch swallows it and giaCliente
			// stays false.
			if (mData.getCliente(idCliente).getpSpare1() == 0)
				
				giaCliente = false;
			else
				giaCliente = true;
		

		} catch (Exception e) {

		}
	
		mData.close();

		Log.i("TAB FRAGMENT( offerte", "OOFFERTE CRONO TMP/" + idCliente);

		// Existing offer: every view is filled from the loaded Offerta.
		if (idOfferta1 > 0) {

			txtDataChiusura.setText(DGen.restituisciData(getApplicationContext(), datainmillisdialog, false));

			txtNomeCliente.setText(offerta.getpNomeCliente());
			edtdescrizione.setText(offerta.getpDescrizioneOfferta());

			// Amount shown with two decimals through DGen.DoubleToString.
			edtimporto.setText(DGen.DoubleToString(offerta.getpImportoOfferta(), 2));

			// Percentage to spinner position by tens, the same mapping the won/lost boxes rely on:
			// 70 gives 7, and 100 gives 10, the won position.
			spnPercentuale.setSelection((int) (offerta.getpPercentuale()/10 ));
			
			edtNota.setText(offerta.getpNota());
			chkOffertaACliente.setChecked(offerta.getpACliente());

			Log.i("OFFERTA", "OOFFERTA DATA FALSE/" + DGen.restituisciData(getApplicationContext(), datainmillisdialog, false));

		} else {

			txtDataChiusura.setText(DGen.restituisciData(getApplicationContext(), datainmillisdialog, false));

			mData.open();
			// A second lookup of the same client, this time for its name; null leaves the label
			// empty.
			posizioneGps cliente = mData.getCliente(idCliente);

			String s = "";
			if (cliente == null)
				s = "";
			else
				s = cliente.getpNome();

			txtNomeCliente.setText(s);

			mData.close();

			// A new offer's to-client box starts from giaCliente.
			chkOffertaACliente.setChecked(giaCliente);
			
			Log.i("OFFERTA", "OOFFERTA DATA TRUE/" + DGen.restituisciData(getApplicationContext(), datainmillisdialog, false));

			

			// A new offer starts at spinner position 1, so neither box is forced.
			spnPercentuale.setSelection(1);
		}


		// Same dialog as the date label's, without the log line.
		bttcalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(OrdinePreventiviMain1NewActivity_singleactivity_old.this);
				dialogedit1.setTitle(getString(R.string.dataAttivita));

				LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View dialogAttivita = factory.inflate(R.layout.date_picker_dialog, null);

				final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);

				if (idOfferta1 > 0) {

					java.util.Calendar c = java.util.Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
				}

				else {
					java.util.Calendar c = java.util.Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
				}

				dialogedit1.setView(dialogAttivita);

				dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
						dialog.dismiss();
					}
				});

				dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						java.util.Calendar c = java.util.Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

						txtDataChiusura.setText(DGen.restituisciData(getApplicationContext(), c.getTimeInMillis(), false));

						if (c.getTimeInMillis() != 0) {

							datainmillisdialog = c.getTimeInMillis();

						}

						dialog.dismiss();
					}
				});

				dialogedit1.show();

			}
		});

		
		
		setTitle(getString(R.string.offerteordini));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Zero elevation removes the action bar's shadow.
		getSupportActionBar().setElevation(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves as back; the event still reaches super.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		Log.i("OPRTION____", "" + item.getItemId());

		return super.onOptionsItemSelected(item);
	}
}
