/*
 * Shows one client's offers, or every offer, as a list the user can filter, sort and search, and
 * lets the user add, edit, duplicate, delete and export them. Each change to the spinners or the
 * search box goes through refreshAdapter, which queries DataSource and replaces the adapter. The
 * client id comes from the stored preference, is overridden by the "ID" argument, and decides
 * which buttons and menu items are usable. Edits go either to an in-place dialog or to
 * OrdiniPreventiviMain, chosen by a flag in DGenOrdini; when that activity returns, the list is
 * reloaded. onCreateView must bind the views before onActivityCreated wires their listeners, and
 * the data source is opened in onResume and closed in onPause.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.drd.genclienti.DLock;
import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.posizioneGps;
import it.drd.ordinipreventivi.DGenOrdini;
import it.drd.ordinipreventivi.DataSourceDettaglioOrdini;
import it.drd.ordinipreventivi.OrdiniPreventiviMain;
import it.drd.statistiche.StatisticheNuove;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TabFragment8offerta extends ListFragment {
	private ListView listView1;
	private DataSource mDataSource;
	private ArrayAdapter<posizioneGps> mAdapter;
	private OffertaAdapter offertaAdapter;
	private TextView txtcliente;
	/**
	 * Client whose offers are listed. -1 (no stored client) disables statistics, add and export;
	 * -2 hides exit and add; zero or more is a single client.
	 */
	private long idCliente;
	private ImageButton bttaddOfferta;
	private ImageButton bttstatistiche;
	private ImageButton bttEsciAttivita;
	private ImageButton bttCancellaRicerca;
	private ImageButton bttesportapdf;
	/**
	 * Sort directions passed to the data source as the ordering argument by refreshAdapter.
	 */
	public String crescente = "ASC";
	public String decrescente = "DESC";
	public String coloNome = "name";
	public String coloData = "datainmillis";
	public String coloDist = "distanza";
	/**
	 * Closing date of the offer being edited, in millis. It is reset each time
	 * aggiungiModificaOfferta opens, changed by its date pickers and read by its Save button.
	 */
	public long datainmillisdialog;
	private EditText edtRicerca;
	private Spinner spnOrdinamento;
	private Spinner spnSelezione;
	public String unitadimisura;
	/**
	 * Result of the last refreshAdapter query; replaced by every refresh.
	 */
	public List<Offerta> offertaLista = null;
	/**
	 * Host-activity callbacks set in onAttach; the tab variant is handed to each new
	 * OffertaAdapter.
	 */
	VaiANota visiCli;
	VaiANotaTabs visiCliTabs;
	/**
	 * Export range bounds in millis. dialogEsporta sets both to today at midnight, and
	 * aggiornaRisultato changes them.
	 */
	private long dataInizioEsportaPdf;
	private long dataFineEsportaPdf;

	public interface VaiANota {
		public void visualizzaNota(posizioneGps posizione);

	}

	public interface VaiANotaTabs {
		public void visualizzaNotaTabs(posizioneGps posizione);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement both interfaces; otherwise attaching fails with
		// ClassCastException.
		try {
			visiCli = (VaiANota) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement vaiANota");

		}

		try {
			visiCliTabs = (VaiANotaTabs) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement vaiANota");

		}

	}

	/**
	 * Only stores the id; the cliente argument is not used and nothing is reloaded until the next
	 * refreshAdapter call.
	 */
	public void visualizzaOfferta(long idClienteOff, String cliente) {
		idCliente = idClienteOff;

	}

	public void LoadPreferences() {

		Context context = getActivity();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// -1 when nothing is stored. This runs first in onCreateView, so a non-empty "ID" argument
		// still overrides it.
		idCliente = preferences.getLong("notasalvata", -1);

	}

	/**
	 * Loads the offers for idCliente and installs a fresh adapter on the given list view.
	 */
	public void refreshAdapter(ListView listeview) {

		String colonna = "datachiusura";
		String ordinamento = decrescente;

		// The ordering spinner position picks a column and a direction; for example, position 3
		// gives importoofferta ascending. A position outside 0 to 5 keeps the default of closing
		// date descending.
		int spinnerOrdinamento = spnOrdinamento.getSelectedItemPosition();
		int spinnerSelezione = spnSelezione.getSelectedItemPosition();

		switch (spinnerOrdinamento) {
		case 0:
			colonna = "datachiusura";
			ordinamento = decrescente;
			break;
		case 1:
			colonna = "datachiusura";
			ordinamento = crescente;
			break;
		case 2:
			colonna = "importoofferta";
			ordinamento = decrescente;
			break;
		case 3:
			colonna = "importoofferta";
			ordinamento = crescente;
			break;
		case 4:
			colonna = "percentualechiusura";
			ordinamento = decrescente;
			break;
		case 5:
			colonna = "percentualechiusura";
			ordinamento = crescente;
			break;
		}

		String ricerca = edtRicerca.getText().toString();

		// Opened here and left open; onPause and onDestroy close it.
		mDataSource.open();

		FragmentManager fragMan=getActivity().getSupportFragmentManager();
		Log.i("TAB8 REFRESH","AGG OFFERTA/"+idCliente);
		// The selection spinner position is passed straight through as the filter code, together
		// with the raw search text and -1 for both date bounds.
		offertaLista = mDataSource.getOffertaSelezioneConNome(idCliente,
				spinnerSelezione, colonna, ordinamento, ricerca, -1, -1);
		// A new adapter on every call, so row views are rebuilt each time. It gets the fragment
		// manager, the tab callback and the client id so rows can act on the host.
		offertaAdapter = new OffertaAdapter(getActivity(),
				R.layout.custum_row_view_offerta,
				offertaLista,visiCliTabs,fragMan,idCliente);

		listeview.setAdapter(offertaAdapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so every view field used by the listeners below is already
		// bound.
		listView1 = getListView();

		// Created here and closed at the end of this method; onResume reopens it before the first
		// refresh.
		mDataSource = new DataSource(getActivity());
		mDataSource.open();

		bttaddOfferta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The flag chooses between the in-place offer dialog and the full order screen.
				if (!DGenOrdini.VISUAZLIZZAORDININUOVI) {
					aggiungiModificaOfferta(null, true);
				}else{
					DGenOrdini.trasportoOrdine=null;
					// The new order uses the client this fragment was opened for. The list of all
					// offers (-2) has none, so there it uses the stored client, without changing
					// the list's own id.
					
					Intent i0 = new Intent(getActivity(),
							OrdiniPreventiviMain.class);
					// Offer id "-1", passed as a string like every IDOFFERTA value here, asks the
					// order screen for a new offer.
					i0.putExtra("pasto",0);
					i0.putExtra(DGenOrdini.IDOFFERTA,"-1");
					i0.putExtra(DGenOrdini.IDCLIENTE, idCliente >= 0 ? idCliente : PreferenceManager
							.getDefaultSharedPreferences(getActivity()).getLong("notasalvata", -1));
					
					DGenOrdini.offertaModificata = false;
					
					// Started from this fragment, like the edit path below, so the result
					// refreshes this list.
					startActivityForResult(i0, DGen.RESULT_ORDER);
			
				}
			}

		});

		// Clearing the text fires afterTextChanged, which reloads the list.
		bttCancellaRicerca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtRicerca.setText("");

			}

		});


		// Every change of filter reloads the list from the database.
		spnSelezione
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						refreshAdapter(listView1);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		spnOrdinamento
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Log.i("TAB 8 ordinamento", arg2+"/");
						refreshAdapter(listView1);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						Log.i("_TAB7", arg0.getSelectedItemPosition() + "/");

					}
				});

		// Reloads after every edit, so each keystroke runs a new query.
		edtRicerca.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshAdapter(listView1);
			}
		});

		bttesportapdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// Export runs only on API level 19 or higher; older devices get DGen's version
				// dialog instead.
				if (Build.VERSION.SDK_INT >= 19) {
					dialogEsporta();	
				} else {
					DGen.dialogVersione(getActivity());
				}
				
			}
		});

		bttEsciAttivita.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the fragment through DGen, then pops the activity's platform back stack;
				// any exception is swallowed, so a failure leaves the screen unchanged without
				// notice.
				try
                {
					eliminaFragment();
                    getActivity().getFragmentManager().popBackStack();
                }
                catch (Exception e)
                {
                         
                }
				
			}
		});

		// A row tap opens a menu whose position maps to the switch below: 0 edit, 1 duplicate, 2
		// calendar event, 3 delete, 4 cancel. Reordering optimg means changing the switch too.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getResources().getString(
						R.string.scegli));
				
				
				String modifica=getResources().getString(R.string.modifica);
				String duplica=getResources().getString(R.string.duplica);
				String allarme=getResources().getString(R.string.allarme);
				String elimina=getResources().getString(R.string.elimina);
				String annulla=getResources().getString(R.string.annulla);
				
				// The tapped position is captured so each branch re-reads that row's offer from
				// the list when the option is chosen.
				final int itemNumber = arg2;
				final String optimg[] = { modifica, duplica,
										allarme,elimina,
										annulla};

				builder.setItems(optimg, new DialogInterface.OnClickListener() {
					// The 'which' argument contains the index position
					// of the selected item
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							// The cast assumes the adapter's items are Offerta objects.
							Offerta offertaDaMoficare = (Offerta) listView1
									.getItemAtPosition(itemNumber);
							
							
							DGenOrdini.trasportoOrdine=null;
							if (!DGenOrdini.VISUAZLIZZAORDININUOVI) {
								aggiungiModificaOfferta(offertaDaMoficare,
										false);
							}else{
								Intent i0 = new Intent(getActivity(),
										OrdiniPreventiviMain.class);
								
								i0.putExtra(DGenOrdini.IDOFFERTA,"" + offertaDaMoficare.getpIdOfferta());
								// Uses the offer's own client id, so editing also works in the
								// all-offers (-2) list.
								i0.putExtra(DGenOrdini.IDCLIENTE, offertaDaMoficare.getpIdClienteOfferta());
								
								DGenOrdini.offertaModificata = false;
								
								startActivityForResult(i0, DGen.RESULT_ORDER);
							
							}				
							
							

							dialog.dismiss();
							break;
						case 1:

							Offerta offertaDaDuplivare = (Offerta) listView1
									.getItemAtPosition(itemNumber);

							dialogDuplicaOfferta(offertaDaDuplivare);

							dialog.dismiss();
							break;
						case 2:

							Offerta offertaDaMoficare1 = (Offerta) listView1
									.getItemAtPosition(itemNumber);

							// Opens the calendar app's insert screen with the client name as title
							// and the offer description as text, starting and ending now. It is
							// started without a result, so the list is not reloaded.
							Intent calIntent = new Intent(
									Intent.ACTION_INSERT);
							calIntent
									.setData(CalendarContract.Events.CONTENT_URI);
							calIntent.putExtra(
									CalendarContract.Events.TITLE,
									offertaDaMoficare1.getpNomeCliente());
							calIntent.putExtra(
									CalendarContract.Events.DESCRIPTION,
									offertaDaMoficare1
											.getpDescrizioneOfferta());
							calIntent.putExtra(
									CalendarContract.Events.ALL_DAY, false);
							calIntent.putExtra(
									CalendarContract.EXTRA_EVENT_BEGIN_TIME,
									System.currentTimeMillis());
							calIntent.putExtra(
									CalendarContract.EXTRA_EVENT_END_TIME,
									System.currentTimeMillis());
							startActivity(calIntent);

							dialog.dismiss();
							
							dialog.dismiss();
							break;
						case 3:
							// Deletion asks for confirmation in a second dialog; the option menu
							// is dismissed right after that dialog is shown.
							AlertDialog.Builder dialog1 = new AlertDialog.Builder(
									getActivity());
							dialog1.setTitle(getString(R.string.Attenzione));
							dialog1.setMessage(getString(R.string.cancellaOfferta));

							dialog1.setPositiveButton(
									getResources().getString(R.string.elimina),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int which) {

											// While locked, nothing is deleted and only the lock
											// dialog appears.
											if (!DLock.isLocked) {

												Offerta offertaDaMoficare1 = (Offerta) listView1
														.getItemAtPosition(itemNumber);
												// Order of steps: mark the database as changed,
												// delete the offer, then delete its order detail
												// rows through a separate data source. The
												// detail-changed flag is raised only when such rows
												// existed.
												DGen.databaseAggiornato(getActivity());
												mDataSource
														.deleteOfferta(offertaDaMoficare1
																.getpIdOfferta());

												DataSourceDettaglioOrdini mOrdini = new DataSourceDettaglioOrdini(
														getActivity());
												mOrdini.open();
												List<DettagliOrdini> eleOrdini = mOrdini
														.getAllDettagliOrdiniOfferta(offertaDaMoficare1
																.getpIdOfferta());
												if (eleOrdini.size() > 0) {
													mOrdini.deleteOrdine(offertaDaMoficare1
															.getpIdOfferta());
													
													DGenOrdini.databaseDettaglioOrdiniAggiornato(getActivity());
												}

												mOrdini.close();

												// Reopens the data source and reloads the list so
												// the deleted row disappears.
												refreshAdapter(listView1);

											} else {
												DLock.dialogLocked(getActivity());
											}
											dialog.dismiss();

										}
									});

							dialog1.setNegativeButton(
									getResources().getString(
											R.string.Annulla),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							dialog1.show();

							dialog.dismiss();
							break;
						case 4:

							dialog.dismiss();
							break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				
			}

		});

		// Same launch as the statistics menu item: type 0 statistics for idCliente.
		bttstatistiche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				Intent intent = new Intent(getActivity(),
						StatisticheNuove.class);
				Log.i("TAB8", "stat dettagli..../" + idCliente);
				intent.putExtra("idCliente", idCliente);
				intent.putExtra("tipoStatistica", 0);
				startActivity(intent);

			}
		});

		// Closed until onResume reopens it. The click handlers above run later and open it as they
		// need it.
		mDataSource.close();

	}

	/**
	 * Builds the export dialog from the activity dialog layout. The client label, its companion
	 * text and both done/undone checkboxes are hidden.
	 */
	public void dialogEsporta() {
		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
		dialogedit1.setTitle(getString(R.string.attivita));

		View dialogAttivita = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custum_row_view_attivita_dialog_esporta, null);
		dialogedit1.setView(dialogAttivita);

		final TextView txtdatainiziodialog = (TextView) dialogAttivita
				.findViewById(R.id.txtattivitadataadialog);
		final ImageButton bttIniziocalendar = (ImageButton) dialogAttivita
				.findViewById(R.id.bttcalendardialog1);

		final TextView txtfine = (TextView) dialogAttivita
				.findViewById(R.id.txtdatafine);
		final ImageButton bttfinedata = (ImageButton) dialogAttivita
				.findViewById(R.id.bttdatafine);

		

		final CheckBox chkDoneDialog = (CheckBox) dialogAttivita
				.findViewById(R.id.chkfatto);
		final CheckBox chkUndoneDialog = (CheckBox) dialogAttivita
				.findViewById(R.id.chkDafare);
		

		TextView txt1 = (TextView) dialogAttivita
				.findViewById(R.id.statsCliente);
		TextView txt2 = (TextView) dialogAttivita
				.findViewById(R.id.textView41);
		txt1.setVisibility(View.GONE);
		txt2.setVisibility(View.GONE);
		txt1.setText(getString(R.string.tutte));
		
		
		chkUndoneDialog.setVisibility(View.GONE);
		chkDoneDialog.setVisibility(View.GONE);
		

		// Both bounds start at today with hour, minute and second set to 0. A tap on either date
		// text or its button opens dialogData with 0 for the start or 1 for the end.
		Calendar cal1 = Calendar.getInstance();
		cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
				cal1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		dataInizioEsportaPdf = cal1.getTimeInMillis();
		dataFineEsportaPdf = cal1.getTimeInMillis();

		txtdatainiziodialog.setText(DGen.restituisciData(getActivity(), dataInizioEsportaPdf,false));
		txtfine.setText(DGen.restituisciData(getActivity(), dataFineEsportaPdf,false));

		txtdatainiziodialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialogData(0, txtdatainiziodialog);

			}
		});

		txtfine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialogData(1, txtfine);

			}
		});

		bttIniziocalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialogData(0, txtdatainiziodialog);
			}
		});

		bttfinedata.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialogData(1, txtfine);
			}
		});

		dialogedit1.setNegativeButton(getResources()
				.getString(R.string.annulla),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialogedit1.setPositiveButton(getResources().getString(R.string.Exporta),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						
						// Uses a separate data source so the fragment's own connection is not
						// touched. The current filter position and search text also apply to the
						// export.
						DataSource mData=new DataSource(getActivity());
						mData.open();
						
						int spinnerSelezione = spnSelezione.getSelectedItemPosition();
						String ricerca = edtRicerca.getText().toString();
						
						// A client id below zero is sent as -2; for example, -1 becomes -2. Any
						// real client keeps its own id.
						List<Offerta> listaOfferte = mData.getOffertaSelezioneConNomeperData(
								(idCliente>=0?idCliente:-2), spinnerSelezione, ricerca, dataInizioEsportaPdf, dataFineEsportaPdf);
						mData.close();
						
						// The PDF is produced asynchronously from the loaded list. The remaining
						// arguments are passed exactly as shown.
						new DpdfAsynch(
								getActivity(),
								-1,
								false, false, null, null, listaOfferte,
								null, 0, 99,99).execute();
			
					}
				});

		dialogedit1.show();
	}

	/**
	 * Date picker for an export bound. parametro 0 means start and 1 means end; the picker always
	 * opens on today, not on the current bound.
	 */
	public void dialogData(final int parametro, final TextView textdaAgg) {

		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
		dialogedit1.setTitle(getString(R.string.dataAttivita));

		View dialogAttivita = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.date_picker_dialog, null);
		final DatePicker datePicker = (DatePicker) dialogAttivita
				.findViewById(R.id.datePicker1);

		datePicker.setSpinnersShown(false);
		datePicker.setCalendarViewShown(true);

		Calendar c = Calendar.getInstance();
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

		dialogedit1.setView(dialogAttivita);

		dialogedit1.setNegativeButton(getResources()
				.getString(R.string.annulla),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Cancel also reports a result with value 0, so the chosen bound is set to
						// 0 rather than left unchanged.
						aggiornaRisultato(parametro, 0, textdaAgg);

						dialog.dismiss();
					}
				});

		dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Calendar c = Calendar.getInstance();

						// Hour and minute are set to 0; seconds and milliseconds keep the current
						// clock values.
						c.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), 0, 0);

						aggiornaRisultato(parametro, c.getTimeInMillis(),
								textdaAgg);

						dialog.dismiss();
					}
				});

		dialogedit1.show();
	}

	/**
	 * Stores value in the start bound (0) or end bound (1) and shows it as a date; any other
	 * parametro changes nothing.
	 */
	public void aggiornaRisultato(int parametro, long value,
			TextView textDaAggiornare) {
		switch (parametro) {

		case 0:
			dataInizioEsportaPdf = value;
			textDaAggiornare.setText(DGen.restituisciData(getActivity(), value,false));
			break;

		case 1:
			dataFineEsportaPdf = value;
			textDaAggiornare.setText(DGen.restituisciData(getActivity(), value,false));
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The logging here and the clear below both call getArguments(), so the fragment must be
		// created with an arguments Bundle.
		Log.i("TAB 8 OFFERTE","OFFERTE/"+idCliente+"/"+ getArguments()+"/"+ getArguments().size() );

		LoadPreferences();
		Log.i("TAB 8 OFFERTE","OFFERTE1/"+idCliente+"/");
		Bundle bundle = this.getArguments();

		// A non-empty bundle replaces the stored preference with its "ID" value.
		if (bundle != null && bundle.size() > 0) {
			idCliente = bundle.getLong("ID");
		}
		Log.i("TAB 8 OFFERTE","OFFERTE CRono TMP 2/"+idCliente+"/"+ getArguments()+"/"+ getArguments().size() );
		// Clearing the arguments means a later onCreateView for this instance falls back to the
		// stored preference.
		this.getArguments().clear();
		Log.i("TAB 8 OFFERTE","OFFERTE2/"+idCliente+"/"+ getArguments() );

		setHasOptionsMenu(true);

		View myFragmentView = inflater.inflate(R.layout.fragment8_list_offerte,
				container, false);

		myFragmentView.findViewById(android.R.id.list);

		bttEsciAttivita = (ImageButton) myFragmentView
				.findViewById(R.id.offbttcancelccc);
		spnOrdinamento = (Spinner) myFragmentView
				.findViewById(R.id.offspntodoordinamneto);
		spnSelezione = (Spinner) myFragmentView
				.findViewById(R.id.offspnselezione);
		bttCancellaRicerca = (ImageButton) myFragmentView
				.findViewById(R.id.offbtttodocancellaricerca);

		bttstatistiche = (ImageButton) myFragmentView
				.findViewById(R.id.offbttStatistiche);

		bttaddOfferta = (ImageButton) myFragmentView
				.findViewById(R.id.offbttaddofferta);

		bttesportapdf = (ImageButton) myFragmentView
				.findViewById(R.id.bttesportapdfofferta);

		edtRicerca = (EditText) myFragmentView.findViewById(R.id.offedtricerca);

		// The all-offers list has no client to add to or leave.
		if (idCliente==-2){
			bttEsciAttivita.setVisibility(View.GONE);	
			bttaddOfferta.setVisibility(View.GONE);	
		}
		
		
		// Starts sorted by closing date ascending (position 1 in refreshAdapter).
		spnOrdinamento.setSelection(1);// ordinamento

		Log.i("TAB 8 OFFERTE","OFFERTE4/"+idCliente+"/"  );
		if (idCliente==-1){
			Log.i("TAB 8 OFFERTE","OFFERTE5/"+idCliente+"/"  );
			bttstatistiche.setEnabled(false);
			bttaddOfferta.setEnabled(false);
			bttesportapdf.setEnabled(false);	
			
		}

		
		
		// In portrait, the exit button is hidden for a single client.
		if (DGen.portrait && idCliente>=0){
			
			bttEsciAttivita.setVisibility(View.GONE);	
		
		}
		// ///GA
		DAnalytics.trackofferteCliente(getActivity().getApplication());
		// ///GA
		return myFragmentView;
	}

	@Override
	public void onResume() {
		Log.i("TAB7 ON RESUME", "TAB6 ON RESUME");
		super.onResume();

		// Reopens the connection closed in onPause and reloads, so returning from statistics, the
		// calendar or an order shows fresh data.
		mDataSource.open();

		refreshAdapter(listView1);

	}

	@Override
	public void onPause() {
		super.onPause();

		mDataSource.close();
		Log.i("omPauseFR8", "OnPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("omSTOPFR8", "___STOP");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mDataSource != null) {
			mDataSource.close();
		}
		Log.i("onDestroyFR8", "onDestroy");
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// In portrait, earlier items are cleared so only this fragment's items remain.
		if (DGen.portrait){
			menu.clear();	
		}
		
		// Items are added only for a real client (id zero or more) and when DGen allows the "FR8"
		// menu, so -1 and -2 get none.
		if (DGen.menuVisibile("FR8") && idCliente>-1) {
			inflater.inflate(R.menu.add_offerte_menu, menu);
		}

		if (DGen.portrait && DGen.menuVisibile("FR8") && idCliente>-1) {
		// Hides the items at index 2 and 3, which depends on the item order in add_offerte_menu.
		menu.getItem(2).setVisible(false);
		menu.getItem(3).setVisible(false);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = true;
		switch (item.getItemId()) {

		case R.id.action_pwd_add_offerte:
			
			if (!DGenOrdini.VISUAZLIZZAORDININUOVI){
				aggiungiModificaOfferta(null , true);
				}else{
					DGenOrdini.trasportoOrdine=null;
					Intent i0 = new Intent(getActivity(),
							OrdiniPreventiviMain.class);
					
					i0.putExtra(DGenOrdini.IDOFFERTA,"-1");
					// Passes idCliente without the preference fallback used by the add button; the
					// menu exists only when idCliente is zero or more.
					i0.putExtra(DGenOrdini.IDCLIENTE, idCliente);
					
					DGenOrdini.offertaModificata = false;
					
					startActivityForResult(i0, DGen.RESULT_ORDER);
			
				}
			
			break;
			
			
		case R.id.action_pwd_Statistica_offerte:
			Intent intent = new Intent(getActivity(),
					StatisticheNuove.class);
			Log.i("TAB8", "stat dettagli..../" + idCliente);
			intent.putExtra("idCliente", idCliente);
			intent.putExtra("tipoStatistica", 0);
			startActivity(intent);

			break;
		case R.id.action_pwd_cancel_offerte:

			eliminaFragment();

			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * Removes the "FR8" fragment and its back-stack entry and refreshes the options menu. Pending
	 * transactions are run at once so the removal is immediate; exceptions are swallowed.
	 */
	public void eliminaFragment() {
		try {
			DGen.rimuoviFragment(getFragmentManager(),"FR8");

			DGen.cancellaMioBackStackSelettivo("FR8");

			getActivity().invalidateOptionsMenu();

			getFragmentManager().executePendingTransactions();

		} catch (Exception e) {

		}

	}

	/**
	 * Add or edit dialog. offerta is null when nuovaOfferta is true and is read only on the edit
	 * path.
	 */
	public void aggiungiModificaOfferta(final Offerta offerta,
			final Boolean nuovaOfferta) {
		Log.i("OFFERTA","OOFFERTA MODIFICA START/"+nuovaOfferta);
		if (nuovaOfferta) {
			// New offers start with a closing date of now; edits start with the stored closing
			// date.
			datainmillisdialog = System.currentTimeMillis();

		} else {
			datainmillisdialog = offerta.getpDataChiusura();
		}

		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
		dialogedit1.setTitle(getString(R.string.offerta));

		LayoutInflater inflater = (LayoutInflater) getActivity()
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
		final ImageButton bttcalendar = (ImageButton) dialogOfferta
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

		// Spinner position times 10 is the closing percentage. Position 0 (0%) marks the offer
		// lost, position 10 (100%) marks it won, and anything else clears both.
		spnPercentuale
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

						default:
							chkVinta.setChecked(false);
							chkPersa.setChecked(false);
							break;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Checking "lost" clears "won" and selects 0%; the spinner listener then keeps the boxes
		// consistent. Unchecking leaves the spinner as it is.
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

		// Checking "won" clears "lost" and selects 100% (position 10).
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

		// Tapping the date text opens the same picker as the calendar button below, starting at
		// datainmillisdialog.
		txtDataChiusura.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
						getActivity());
				dialogedit1.setTitle(getString(R.string.dataAttivita));

				View dialogAttivita = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.date_picker_dialog, null);
				final DatePicker datePicker = (DatePicker) dialogAttivita
						.findViewById(R.id.datePicker1);

				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);

				if (!nuovaOfferta) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				} else {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}

				dialogedit1.setView(dialogAttivita);

				dialogedit1.setNegativeButton(getResources().getString(
						R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialogedit1.setPositiveButton(getResources().getString(
						R.string.Salva), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Calendar c = Calendar.getInstance();

						// Only year, month and day are replaced, so the time of day stays the
						// current one. The label always updates, but the field is stored only when
						// the result is not 0.
						c.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());

						txtDataChiusura.setText(DGen.restituisciData(getActivity(),
								c.getTimeInMillis(),false));
						if (c.getTimeInMillis() != 0) {
							datainmillisdialog = c.getTimeInMillis();

						}
						Log.i("OFFERTA","OOFFERTA DATA/"+DGen.restituisciData(getActivity(),
								datainmillisdialog,false));
						dialog.dismiss();
					}
				});

				dialogedit1.show();

			}
		});

		mDataSource.open();

		Log.i("TAB FRAGMENT( offerte","OOFFERTE CRONO TMP/"+idCliente);
		
		// Defaults the "to client" box for new offers: false when the client's spare1 value is 0,
		// true otherwise, and false when the lookup throws, for example when the id is not a real
		// client.
		boolean giaCliente;
		try {
			if (mDataSource.getCliente(idCliente).getpSpare1()==0){
				giaCliente=false;
			}else{
				giaCliente=true;
			}
			
		} catch (Exception e) {
			giaCliente=false;
		}
		if (!nuovaOfferta) {

			txtDataChiusura.setText(DGen.restituisciData(getActivity(), datainmillisdialog,false));
			txtNomeCliente.setText(offerta.getpNomeCliente());
			edtdescrizione.setText(offerta.getpDescrizioneOfferta());
			edtimporto.setText(DGen.DoubleToString(offerta.getpImportoOfferta(),2));
			// The stored percentage divided by 10 gives the spinner position; for example, 70
			// selects position 7, which saves back as 70.
			spnPercentuale.setSelection((int) (offerta.getpPercentuale() / 10));
			edtNota.setText(offerta.getpNota());
			chkOffertaACliente.setChecked(offerta.getpACliente());
			Log.i("OFFERTA","OOFFERTA DATA FALSE/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
		} else {
			

			txtDataChiusura.setText(DGen.restituisciData(getActivity(), datainmillisdialog,false));
			txtNomeCliente.setText(mDataSource.getCliente(idCliente).getpNome());
			chkOffertaACliente.setChecked(giaCliente);
			
			Log.i("OFFERTA","OOFFERTA DATA TRUE/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
			// New offers start at position 1, that is 10%.
			spnPercentuale.setSelection(1);
		}

		// Same picker as the date text: it starts from datainmillisdialog and writes the chosen
		// day back to it.
		bttcalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
						getActivity());
				dialogedit1.setTitle(getString(R.string.dataAttivita));

				View dialogAttivita = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.date_picker_dialog, null);
				final DatePicker datePicker = (DatePicker) dialogAttivita
						.findViewById(R.id.datePicker1);

				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);

				if (!nuovaOfferta) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				} else {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(Calendar.YEAR),
							c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}

				dialogedit1.setView(dialogAttivita);

				dialogedit1.setNegativeButton(getResources().getString(
						R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialogedit1.setPositiveButton(getResources().getString(
						R.string.Salva), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Calendar c = Calendar.getInstance();

						c.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());

						txtDataChiusura.setText(DGen.restituisciData(getActivity(),
								c.getTimeInMillis(),false));
						if (c.getTimeInMillis() != 0) {
							datainmillisdialog = c.getTimeInMillis();

						}

						dialog.dismiss();
					}
				});

				dialogedit1.show();

			}
		});

		dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						boolean Acliente = chkOffertaACliente.isChecked();
						// Position times 10; for example, position 4 saves 40.
						long percentuale = spnPercentuale
								.getSelectedItemPosition() * 10;
						
						
						Log.i("OFFERTA","OOFFERTA SAVE/"+DGen.restituisciData(getActivity(),
								datainmillisdialog,false)+"/"+edtimporto.getText().toString());
						
						
						// While locked, nothing is written and the lock dialog appears; the list
						// is still reloaded below.
						if (!DLock.isLocked) {
							DGen.databaseAggiornato(getActivity());
							

							if (nuovaOfferta) {

								// salva offerta
								mDataSource.open();

								// A zero date falls back to now before the year-month key is
								// derived from it.
								if (datainmillisdialog == 0) {
									datainmillisdialog = System
											.currentTimeMillis();
								}

								String annoMese = DGen
										.annoMese(datainmillisdialog);

								// A new offer is stored for idCliente; the amount is parsed with
								// StringToDoubleNotTrim.
								mDataSource
										.addOfferta(
												idCliente,
												0,
												edtdescrizione.getText()
														.toString(),
												DGen.StringToDoubleNotTrim(edtimporto
														.getText().toString()),
												0, datainmillisdialog,
												percentuale, Acliente, edtNota
														.getText().toString(),annoMese,	
														-1,"");
							} else {

								mDataSource.open();
								String annoMese = DGen
										.annoMese(datainmillisdialog);

								// aggiorna
								mDataSource
										.aggiornaOffertaDaItem(
												offerta.getpIdOfferta(),
												offerta.getpIdClienteOfferta(),
												0,
												edtdescrizione.getText().toString(),
												DGen.stringToFloatLocale(Locale.getDefault(), edtimporto.getText().toString(),2),
												0, datainmillisdialog,
												percentuale, Acliente, edtNota.getText().toString()
														,annoMese,	
														-1,"");
								
								Log.i("OFFERTA","OOFFERTA SAVE/"+
										DGen.stringToFloatLocale(Locale.getDefault(), edtimporto.getText().toString(),2)+"/"+edtimporto.getText().toString());

							}

						} else {
							DLock.dialogLocked(getActivity());
						}

						// The close is guarded; refreshAdapter below opens the data source again.
						try {
							mDataSource.close();
						} catch (Exception e) {

						}
						dialog.dismiss();

						refreshAdapter(listView1);

					}
				});

		dialogedit1.show();
	}

	/**
	 * Offer statistics for the given id, which shadows the field. States 0, 1 and 2 fill the
	 * current, won and lost rows; for example, counts 3, 2 and 1 give a total of 6, and the
	 * amounts add up the same way.
	 */
	public void statisticheDialog(long idCliente) {
		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
		dialogedit1.setTitle(getString(R.string.offerta));

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogOfferta = inflater.inflate(
				R.layout.dialog_statistiche_cliente, null);

		dialogedit1.setView(dialogOfferta);

		TextView txtValueCurrent = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsvaluecurrent);
		TextView txtValueWon = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsvaluewon);
		TextView txtValueLost = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsvaluelost);
		TextView txtValueTotal = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsvaluetotal);

		TextView txtNumCurrent = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsnumbCurrent);
		TextView txtNumWon = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsnumbwon);
		TextView txtNumLost = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsnumblost);

		TextView txtNumTotal = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsnumbtotal);

		TextView nomeClienteStats = (TextView) dialogOfferta
				.findViewById(R.id.txtstatsCliente);

		DataSource mdatasource = new DataSource(getActivity());
		mdatasource.open();

		// The client name is shown only for a real client id.
		if (idCliente>=0){
			nomeClienteStats.setText(mdatasource.getCliente(idCliente)
					.getpNome());
		}else{
			nomeClienteStats.setVisibility(View.GONE);
		}

		int numCur = (int) mdatasource.numeroOfferte(idCliente, 0);
		int numWin = (int) mdatasource.numeroOfferte(idCliente, 1);
		int numLos = (int) mdatasource.numeroOfferte(idCliente, 2);

		txtNumCurrent.setText(numCur + "");
		txtNumWon.setText(numWin + "");
		txtNumLost.setText(numLos + "");
		txtNumTotal.setText((numWin + numCur + numLos) + "");

		double sommaCur = mdatasource.sommaOfferte(idCliente, 0);
		double sommaWon = mdatasource.sommaOfferte(idCliente, 1);
		double sommaLost = mdatasource.sommaOfferte(idCliente, 2);

		txtValueCurrent.setText(DGen.stampaNumeroLocale(getActivity(), sommaCur,2));
		txtValueWon.setText(DGen.stampaNumeroLocale(getActivity(), sommaWon,2));
		txtValueLost.setText(DGen.stampaNumeroLocale(getActivity(), sommaLost,2));
		txtValueTotal.setText(DGen.stampaNumeroLocale(getActivity(), (sommaCur + sommaWon + sommaLost),2));

		mdatasource.close();

		dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialogedit1.show();
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		Log.i("TAB8 ORDER_____--", "ORDER______________dddddddd");
		
		// Any result from the order screen reloads the list whatever resultCode is; data is not
		// read.
		if (requestCode == DGen.RESULT_ORDER) {
		
			refreshAdapter(listView1);
			Log.i("TAB8 ORDER_____--", "ORDER______________dddddddd");
		}
	}
	
	/**
	 * Asks for the copy's name and duplicates the offer through DGen.
	 */
	public void dialogDuplicaOfferta(Offerta offertaDialog) {
		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
				getActivity());
		dialogedit1.setTitle(getString(R.string.duplicaOrdineOfferta1));
	

		View dialogAttivita = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_duplica_ordine, null);
		dialogedit1.setView(dialogAttivita);
		
		final EditText edtNome = (EditText) dialogAttivita
				.findViewById(R.id.edtNomeOfferta);
		
		// Prefills the description with "(1)" appended and no space; for example, "Roof" becomes
		// "Roof(1)".
		edtNome.setText(offertaDialog.getpDescrizioneOfferta() + "(1)");

		final Offerta offertaDaDuplicare=offertaDialog;
		
		dialogedit1.setNegativeButton(getResources().getString(R.string.gcancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		dialogedit1.setPositiveButton(getResources().getString(
				R.string.duplica), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Copies the offer by id under the typed name, then reloads the list so the copy
				// appears.
				DGen.duplicaOfferta(getActivity(),offertaDaDuplicare.getpIdOfferta(),edtNome.getText().toString());
				
				dialog.dismiss();
				
				refreshAdapter(listView1);
				
			}
		});

		dialogedit1.show();
	}

}
