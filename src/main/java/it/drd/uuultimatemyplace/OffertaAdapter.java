/*
 * Binds a list of Offerta records to list rows and lets the user edit one in place. getView
 * inflates a row, caches its widgets in a CustomObjects holder and colours it by percentage. It
 * also wires per-row buttons that open an attached file, jump to the offer's client or edit the
 * offer. Editing either opens aggiungiModificaOfferta or starts the orders screen for a result,
 * depending on a flag in DGenOrdini. The dialog writes the changes through DataSource and into the
 * shared data list, then calls notifyDataSetChanged. Two flags set in the constructor decide which
 * labels and buttons a row shows.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import it.drd.genclienti.DLock;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.posizioneGps;
import it.drd.ordinipreventivi.DGenOrdini;
import it.drd.ordinipreventivi.OrdiniPreventiviMain;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class OffertaAdapter extends BaseAdapter {
	Context context;
	/**
	 * True when the constructor gets a negative client id, meaning the list spans all clients;
	 * only then do rows show the client name and the go-to-client button.
	 */
	boolean offerteInGenerale = false;
	/**
	 * True only when both the listener and the fragment manager passed in are null; it hides the
	 * edit and go-to-client buttons on every row.
	 */
	boolean offertaStatistica = false;
	/**
	 * Scratch value shared by all getView calls; it only ever holds the colour of the row drawn
	 * last.
	 */
	int colore;
	List<Offerta> data = null;
	TabFragment8offerta.VaiANotaTabs visualizzaCliente;
	FragmentManager fragMan1;
	int layoutResourceId;
	/**
	 * Closing date chosen in the edit dialog, in milliseconds. It is seeded from the offer when
	 * the dialog opens, overwritten by either date picker's save button and read by the dialog's
	 * save button.
	 */
	long datainmillisdialog;
	/**
	 * Reused by the edit dialog's save button, which opens it before the write and closes it
	 * afterwards; the go-to-client button replaces it with a fresh instance each time.
	 */
	private DataSource mDataSource;

	public OffertaAdapter(Context context, int layoutResourceId,
			List<Offerta> data, TabFragment8offerta.VaiANotaTabs visiCli,
			FragmentManager framMan, long idcliente) {
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.visualizzaCliente = visiCli;
		this.fragMan1 = framMan;

		// A negative idcliente means no single client, so a value such as -1 puts the adapter in
		// the general offers mode.
		if (idcliente < 0)
			offerteInGenerale = true; // siamo in offerte generale!
		// senza listener e fragment manager siamo nella statistica
		if ((visiCli == null) && (framMan == null))
			offertaStatistica = true;

		mDataSource = new DataSource(context);
		mDataSource.open();
		mDataSource.close();
	}

	public void LoadPreferences(int position) {
		PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CustomObjects holder = null;

		LoadPreferences(position);
		final Offerta off = data.get(position);

		// Views are inflated and looked up only for a fresh row; a recycled row carries its holder
		// in the tag. Visibility is set only here because both mode flags are fixed after
		// construction.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.custum_row_view_offerta, parent,
					false);

			holder = new CustomObjects();
			holder.htxtNomeCliente = (TextView) row
					.findViewById(R.id.offtxtnomecliente);
			holder.htxtDescrizione = (TextView) row
					.findViewById(R.id.offtxtdescrizione);
			holder.htxtNota = (TextView) row.findViewById(R.id.offtxtnota);
			holder.htxtImporto = (TextView) row.findViewById(R.id.offtxtimporto);
			holder.htxtPerc = (TextView) row.findViewById(R.id.offtxtpercentuale);
			holder.htxtDataChiusura = (TextView) row
					.findViewById(R.id.offtxtdatachiusura);
			holder.hchkCliente = (CheckBox) row
					.findViewById(R.id.chkOffertaACliente);

			holder.hbttedit = (ImageButton) row.findViewById(R.id.offbttmodifica);
			holder.hbttgotocliente = (ImageButton) row
					.findViewById(R.id.offbttVaia);
			holder.hbttVisualizzaFile = (ImageButton) row
					.findViewById(R.id.offbttvisualizza);
			if (offerteInGenerale == false) {
				holder.htxtNomeCliente.setVisibility(View.GONE);
			}
			if (offerteInGenerale == false)
				holder.hbttgotocliente.setVisibility(View.GONE); // se non sono
			// in generale allora non visualizzo il bottone "vola" al cliente

			if (offertaStatistica == true) {
				holder.hbttedit.setVisibility(View.GONE); // se sono in
															// statistica non
															// abilito il
															// bottone di edit
															// offerta
				holder.hbttgotocliente.setVisibility(View.GONE);
			}

			row.setTag(holder);
		} else {
			holder = (CustomObjects) row.getTag();
		}

		// ORA CONTROLLO SE SONO PERSA O VINTA QUINDI COLORO IL FONDO!!!
		switch (Integer.parseInt("" + off.getpPercentuale())) {
		case 0:
			colore = context.getResources().getColor(R.color.todoscaduto);
			break;
		case 100:
			colore = context.getResources().getColor(R.color.todoVinte);
			break;
		default:
			colore = context.getResources().getColor(R.color.backgruond_inizio); // colore di sfondo normale
			break;
		}
		row.setBackgroundColor(colore);

		// qui vado a abilitare il bottone !!!
		int aidfile = 0;
		// An id above 0 means the offer has an attached file, so the view button is shown; 0 or a
		// negative id hides it.
		if (off.getIdFile() > 0)
			aidfile = View.VISIBLE; // se l'id file è maggiore di 0 visualizzo
									// il bottone così lo posso vedere!!!
		else
			aidfile = View.GONE;
		holder.hbttVisualizzaFile.setVisibility(aidfile);
		// Listeners are set again on every call because a recycled row may now show a different
		// offer; each one captures the final off for this position.
		holder.hbttVisualizzaFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DGen.visualizzaApriFile(context, off.getIdFile());
			}
		});
		holder.hbttgotocliente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the client by the offer's client id, closes the data source and only then
				// hands the client to the tabs listener.
				mDataSource = new DataSource(context);
				mDataSource.open();
				posizioneGps POI = mDataSource.getCliente(off
						.getpIdClienteOfferta()); // prelevo il cliente tramite
													// l'id cliente
				mDataSource.close();
				if (DGen.portrait)
					fragMan1.popBackStack(); // se sono in vertical allora mi
												// devo togliere dallo stack (se
												// sono horizonte lascio lo
												// stack così (non mi mette in
												// successione i fragment))
				visualizzaCliente.visualizzaNotaTabs(POI);
				if (DGen.portrait)
					My_place_main_activity.mettiBurgher(context, false);
			}
		});

		Log.i("OFFERTA",
				"OOFFERTA MODIFICA INIZIO ___/"
						+ DGen.stringToFloatLocale(Locale.getDefault(), ""
								+ off.getpImportoOfferta(), 2) + "/"
						+ off.getpImportoOfferta() + "/"
						+ DGen.DoubleToString(off.getpImportoOfferta(), 2));

		// The date is formatted with DGen.restituisciData and the false flag, the same call the
		// edit dialog uses, so the list and the dialog show the same format.
		holder.htxtDataChiusura.setText(DGen.restituisciData(context,
				off.getpDataChiusura(), false));
		holder.htxtDescrizione.setText(off.getpDescrizioneOfferta());
		holder.htxtNomeCliente.setText("" + off.getpNomeCliente());
		holder.htxtNota.setText(off.getpNota());
		// The amount is printed locale-aware with 2 decimals, while the percentage is shown as its
		// raw number.
		holder.htxtImporto.setText(DGen.stampaNumeroLocale(context,
				off.getpImportoOfferta(), 2));
		holder.htxtPerc.setText(off.getpPercentuale() + "");
		holder.hchkCliente.setChecked(off.getpACliente());
		holder.hbttedit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit dialog is built on the button's own context, so that context must be an
				// Activity or the cast throws.
				Activity a = (Activity) v.getContext(); // a mi restituisce il
														// Context [pre
														// modifica]
				// ora provo a chiamare gli ordini..
				DGenOrdini.trasportoOrdine = null;
				// When the new-orders flag is false the inline dialog edits the offer. Otherwise
				// the orders screen is started, receiving the offer id as a String and the client
				// id unchanged, with offertaModificata set to false beforehand.
				if (DGenOrdini.VISUAZLIZZAORDININUOVI == false)
					aggiungiModificaOfferta(a, off, position); // chiamo la
																// finestra per
																// modificare
																// l'offerta e
																// poi alla
																// fine salvare
																// tutto su SQL
				else {
					Intent i = new Intent(context, OrdiniPreventiviMain.class);
					i.putExtra(DGenOrdini.IDOFFERTA,
							"" + data.get(position).getpIdOfferta());
					i.putExtra(DGenOrdini.IDCLIENTE,
							data.get(position).getpIdClienteOfferta());
					DGenOrdini.offertaModificata = false;
					Log.i("OFFERTE ADAPTER", "ORDINI/" + context + "/"
							+ (Activity) context + "/"
							+ ((Activity) context).getParent());
					((Activity) context)
							.startActivityForResult(i, DGen.RESULT_ORDER);
				}
			}
		});

		return row;
	}

	@Override
	public void notifyDataSetChanged() {
		Log.i("notify data chanceg", "notify");
		super.notifyDataSetChanged();
	}

	/**
	 * Kept in each row's tag so that getView reuses the widgets it already looked up when a row
	 * view is recycled.
	 */
	public class CustomObjects {
		TextView htxtDescrizione;
		TextView htxtNota;
		TextView htxtNomeCliente;
		TextView htxtImporto;
		TextView htxtPerc;
		TextView htxtDataChiusura;
		CheckBox hchkCliente;
		ImageButton hbttedit;
		ImageButton hbttgotocliente;
		ImageButton hbttVisualizzaFile;
	}

	/**
	 * Shows a dialog prefilled from offerta; on save it writes the changes to the database, copies
	 * them into data at position and refreshes the list. Both date pickers store their choice in
	 * datainmillisdialog, which the save button reads, so that field ties the nested dialogs to
	 * this one.
	 */
	public void aggiungiModificaOfferta(final Context context, final Offerta offerta,
			final int position) {
		Log.i("OFFERTA",
				"OOFFERTA MODIFICA ADATER IMPORTO INIZIO ___/"
						+ DGen.stringToFloatLocale(Locale.getDefault(), ""
								+ offerta.getpImportoOfferta(), 2) + "/"
						+ offerta.getpImportoOfferta() + "/"
						+ DGen.DoubleToString(offerta.getpImportoOfferta(), 2));
		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
		dialogedit1.setTitle(context.getString(R.string.offerta));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogOfferta = inflater.inflate(
				R.layout.custum_row_view_offerta_dialogo, null);
		dialogedit1.setView(dialogOfferta);

		final TextView txtNomeCliente = (TextView) dialogOfferta
				.findViewById(R.id.offtxtNomeDialog);
		final EditText edtdescrizione = (EditText) dialogOfferta
				.findViewById(R.id.offedtdescrizioneDialog);
		final EditText edtimporto = (EditText) dialogOfferta
				.findViewById(R.id.offedtimportoDialog);
		final TextView txtDataChiusura = (TextView) dialogOfferta
				.findViewById(R.id.offtxtdatachiusuraDialog);
		ImageButton bttcalendar = (ImageButton) dialogOfferta
				.findViewById(R.id.offbttcalendardialogDialog2);
		final CheckBox chkOffertaACliente = (CheckBox) dialogOfferta
				.findViewById(R.id.chkOffertaACliente);
		final EditText edtNota = (EditText) dialogOfferta
				.findViewById(R.id.offedtnoteDialog);
		final Spinner spnPercentuale = (Spinner) dialogOfferta
				.findViewById(R.id.spnPercentuale);
		final CheckBox chkVinta = (CheckBox) dialogOfferta
				.findViewById(R.id.chkVinta);
		final CheckBox chkPersa = (CheckBox) dialogOfferta
				.findViewById(R.id.chkPersa);
		// Keeps the checkboxes in step with the spinner. Position 0 (0%) checks lost, position 10
		// (100%) checks won, and every other position leaves both boxes as they are.
		spnPercentuale
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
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

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		// Checking lost clears won and moves the spinner to 0%, whose listener then applies the
		// same state again; unchecking changes nothing else.
		chkPersa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked()) {
					chkVinta.setChecked(false);
					spnPercentuale.setSelection(0);
				}
			}
		});
		// Checking won clears lost and moves the spinner to position 10, which is 100%.
		chkVinta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked()) {
					chkPersa.setChecked(false);
					spnPercentuale.setSelection(10);
				}
			}
		});

		// Same picker as the calendar button below. The label and datainmillisdialog change only
		// when Salva is pressed, so Annulla keeps the previous date.
		txtDataChiusura.setOnClickListener(new View.OnClickListener() { // mi
																	// permette
																	// di avere
																	// un
																	// calendar
																	// dialog
																	// per editare
																	// la data
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
								context);
						dialogedit1.setTitle(context
								.getString(R.string.dataAttivita));
						LayoutInflater inflater1 = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogAttivita = inflater1.inflate(
								R.layout.date_picker_dialog, null);
						final DatePicker datePicker = (DatePicker) dialogAttivita
								.findViewById(R.id.datePicker1);
						datePicker.setSpinnersShown(false);
						datePicker.setCalendarViewShown(true);
						dialogedit1.setView(dialogAttivita);
						dialogedit1.setNegativeButton(context.getResources()
								.getString(R.string.annulla),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
						dialogedit1.setPositiveButton(context.getResources()
								.getString(R.string.Salva),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// getInstance starts from now, and set(year, month, day)
										// leaves hours, minutes and seconds untouched, so the
										// stored millis carry the current time of day on the
										// chosen date.
										Calendar c = Calendar.getInstance();
										c.set(datePicker.getYear(),
												datePicker.getMonth(),
												datePicker.getDayOfMonth());
										txtDataChiusura.setText(DGen
												.restituisciData(context,
														c.getTimeInMillis(),
														false));
										datainmillisdialog = c
												.getTimeInMillis();
										dialog.dismiss();
									}
								});
						dialogedit1.show();
					}
				});
		Log.i("OFFERTA",
				"OOFFERTA MODIFICA ADATER IMPORTO INIZIO/"
						+ DGen.stringToFloatLocale(Locale.getDefault(), ""
								+ offerta.getpImportoOfferta(), 2) + "/"
						+ offerta.getpImportoOfferta() + "/"
						+ DGen.DoubleToString(offerta.getpImportoOfferta(), 2));
		Log.i("OFFERTA", "OOFFERTA MODIFICA ADATER data INIZIO/"
				+ DGen.restituisciData(context, offerta.getpDataChiusura(),
						false));
		txtDataChiusura.setText(DGen.restituisciData(context,
				offerta.getpDataChiusura(), false));
		txtNomeCliente.setText(offerta.getpNomeCliente());
		edtdescrizione.setText(offerta.getpDescrizioneOfferta());
		edtimporto.setText(offerta.getpImportoOfferta() + "");
		chkOffertaACliente.setChecked(offerta.getpACliente());
		edtNota.setText(offerta.getpNota());
		// Spinner positions step by 10 percent, so an offer at 70 selects position 7; the save
		// button multiplies the position back by 10.
		spnPercentuale.setSelection((int) (offerta.getpPercentuale() / 10));
		datainmillisdialog = offerta.getpDataChiusura(); // parto dalla data
															// di chiusura
															// dell'offerta
		bttcalendar.setOnClickListener(new View.OnClickListener() { // calendar
																// dialog per
																// editare la
																// data
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
								context);
						dialogedit1.setTitle(context
								.getString(R.string.dataAttivita));
						LayoutInflater inflater1 = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogAttivita = inflater1.inflate(
								R.layout.date_picker_dialog, null);
						final DatePicker datePicker = (DatePicker) dialogAttivita
								.findViewById(R.id.datePicker1);
						datePicker.setSpinnersShown(false);
						datePicker.setCalendarViewShown(true);
						dialogedit1.setView(dialogAttivita);
						dialogedit1.setNegativeButton(context.getResources()
								.getString(R.string.annulla),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
						dialogedit1.setPositiveButton(context.getResources()
								.getString(R.string.Salva),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Calendar c = Calendar.getInstance();
										c.set(datePicker.getYear(),
												datePicker.getMonth(),
												datePicker.getDayOfMonth());
										txtDataChiusura.setText(DGen
												.restituisciData(context,
														c.getTimeInMillis(),
														false));
										datainmillisdialog = c
												.getTimeInMillis();
										dialog.dismiss();
									}
								});
						dialogedit1.show();
					}
				});

		// Annulla discards every edit: nothing is written and the data list is left unchanged.
		dialogedit1.setNegativeButton(context.getResources().getString(
				R.string.annulla), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialogedit1.setPositiveButton(context.getResources().getString(
				R.string.Salva), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// ORA BISOGNA AGGIORNARE IL DB E LA LISTA
				boolean Acliente = chkOffertaACliente.isChecked(); // offerta
																	// consegnata
																	// al cliente
				long percentuale = 0;
				try {
					percentuale = (long) (spnPercentuale
							.getSelectedItemPosition() * 10); // mi restituisce
																// la
																// percentuale
																// 0,10,20,30,...,100
				} catch (Exception e) {
				}
				// Opened for this save only. It is closed further down in its own try, so a
				// failing close does not stop the list update that follows.
				mDataSource.open();
				// The year-month key is derived from the chosen closing date and stored with the
				// offer.
				String annoMese = DGen.annoMese(datainmillisdialog);

				Log.i("OFFERTA ADAPTER", "CHKLIST POSITIVE/" + Acliente);
				// The amount text is parsed with the default locale to 2 decimals. The arguments
				// 0L, -1L and the empty string are the same for every edit made from this dialog.
				if (DLock.isLocked == false) {
					DGen.databaseAggiornato(context); // questa istruzione
														// serve per
														// preservare la data
														// dell'ultimo
														// aggiornamento
														// database
					mDataSource.aggiornaOffertaDaItem(offerta.getpIdOfferta(),
							offerta.getpIdClienteOfferta(), 0L,
							edtdescrizione.getText().toString(),
							DGen.stringToFloatLocale(Locale.getDefault(),
									edtimporto.getText().toString(), 2),
							0L, datainmillisdialog, percentuale, Acliente,
							edtNota.getText().toString(), annoMese, -1L, "");

					// The row is read back only to log the stored amount next to the typed one.
					Offerta off = mDataSource.getOfferta(offerta.getpIdOfferta());
					Log.i("OFFERTA", "OOFFERTA MODIFICA ADATER IMPORTO/"
							+ edtimporto.getText().toString() + "/"
							+ off.getpImportoOfferta());
				} else
					DLock.dialogLocked(context);
				try {
					mDataSource.close();
				} catch (Exception e) {
				}

				dialog.dismiss();
				// eseguo i cambiamenti sull'arraylist dell'adapter
				data.get(position).setpDescrizioneOfferta(edtdescrizione.getText().toString());
				data.get(position).setpImportoOfferta(
						DGen.stringToFloatLocale(Locale.getDefault(), edtimporto
								.getText().toString(), 2));
				data.get(position).setpDataChiusura(datainmillisdialog);
				data.get(position).setpPercentuale(percentuale);
				data.get(position).setpNota(edtNota.getText().toString());
				data.get(position).setpACliente(Acliente);
				Log.i("OFFERTA", "OOFFERTA MODIFICA DATA CHANGED/"
						+ DGen.stringToFloatLocale(Locale.getDefault(), edtimporto
								.getText().toString(), 2) + "/"
						+ edtimporto.getText().toString());
				// preservo le modifiche sul list view
				notifyDataSetChanged();
			}
		});

		dialogedit1.show();

	}

	@Override
	public int getCount() {
		// One row per offer in data; getItemId returns the position itself as the id.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
