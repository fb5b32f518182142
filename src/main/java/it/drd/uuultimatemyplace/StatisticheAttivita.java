/*
 * Shows, for one client and one chosen year, a list of activity statistics together with four
 * summed totals, and offers Excel and PDF export of that year. onCreate reads the client id from
 * the intent, binds the views and fills a spinner with the current year and the two before it.
 * Both a spinner selection and onResume call refreshAdapter, which queries the DataSource,
 * installs a new list adapter and recomputes the totals through aggiornaTotali. The DataSource is
 * opened in onResume and refreshAdapter and closed in onPause and onDestroy, so queries run while
 * the activity is in the foreground.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.AttivitaStatistiche;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticheAttivita extends AppCompatActivity {
	/**
	 * Taken from the "idCliente" extra in onCreate, or -1 when the activity is started without
	 * extras; every query and export uses it.
	 */
	public long idCliente;
	/**
	 * Running sums for the other, phone call, visit and mail counts, in that order, shown in
	 * txttot1 to txttot4.
	 */
	public int tota = 0,
			tott = 0,
			totv = 0,
			totm = 0;
	List<Integer> listMesi = new ArrayList<Integer>();
	private Spinner spnStatistica;
	public TextView txttot1, txttot2, txttot3, txttot4;
	public AttivitaStatisticaAdapter attivitaAdapter;
	public DataSource mDataSource;


	private ImageButton bttpdf;
	private ImageButton bttxls;
	private ListView listView1;
	public static int OFFERTAVINTA = 1, OFFERTAINESSERE = 0, OFFERTAPERSA = 2;

	public void LoadPreferences() {
		// get Context
		Context context = getApplicationContext();
		// Load saved preferences
		PreferenceManager.getDefaultSharedPreferences(context);

	}

	/********************************************************************/
	public void aggiornaTotali(List<AttivitaStatistiche> eleStat) {
		// Reset first so that switching years replaces the previous totals instead of adding to
		// them.
		tota = 0;
		tott = 0;
		totv = 0;
		totm = 0;
		// Each row adds its four counts to the matching total; for example, rows with 3 and 5
		// phone calls give tott = 8. The cast narrows each sum to int.
		for (int i = 0; i < eleStat.size(); i++) {
			tota = (int) (tota + eleStat.get(i).getpnumeroAltro());
			tott = (int) (tott + eleStat.get(i).getpnumeroTelefonate());
			totv = (int) (totv + eleStat.get(i).getpnumeroVisite());
			totm = (int) (totm + eleStat.get(i).getpnumeroMail());
		}
		// Each total is formatted by DGen.stampaNumeroLocale with 0 as its last argument before
		// being shown.
		txttot1.setText(DGen.stampaNumeroLocale(getApplicationContext(), tota, 0));
		txttot2.setText(DGen.stampaNumeroLocale(getApplicationContext(), tott, 0));
		txttot3.setText(DGen.stampaNumeroLocale(getApplicationContext(), totv, 0));
		txttot4.setText(DGen.stampaNumeroLocale(getApplicationContext(), totm, 0));

	}

	/********************************************************************/
	public void refreshAdapter(ListView listeview, long idCli, int anno) {
		// Opened here as well as in onResume, because a spinner selection can trigger this method
		// on its own.
		mDataSource.open();
		List<AttivitaStatistiche> eleStat = mDataSource.elencoAttivitaXMese(idCli, anno);
		Log.i("ATTIVITA STATISTICHE", "ATT STATS/" + eleStat.size());

		// A new adapter is built on every call and replaces the one the list held before.
		attivitaAdapter = new AttivitaStatisticaAdapter(getApplicationContext(),
				R.layout.custum_row_view_attivita_statistica, eleStat);
		// The totals come from the same list as the rows, so the figures below always match what
		// the list shows.
		aggiornaTotali(eleStat);
		listeview.setAdapter(attivitaAdapter);

	}

	/****************************************************************************************/
	public void creaPdfDialog(final Context context, int tipoSelezione, final boolean pdfBoo) {
		/******************* gestione data **********************************/
		Calendar cal = Calendar.getInstance();
		// The labels use the current year Y, then Y-1 and Y-2.
		int thisYear = cal.get(Calendar.YEAR);

		/*********************** selezione offerte **************************************/
		final String txtultimitreanni = context.getString(R.string.riassuntoultimi3anni),
				txtanno0 = context.getString(R.string.riassuntoanno) + " " + thisYear,
				txtanno1 = context.getString(R.string.riassuntoanno) + " " + (thisYear - 1),
				txtanno2 = context.getString(R.string.riassuntoanno) + " " + (thisYear - 2);

		/***************************************************************************************************/
		String txtButt = "";
		// Only the positive button's label depends on the pdfBoo flag.
		if (pdfBoo) {
			txtButt = getString(R.string.creaPdf);
		} else {
			txtButt = getString(R.string.creaxls);
		}

		// The order sets the index read on confirm: 0 is the last three years, 1 the current year,
		// 2 the previous year and 3 the year before that.
		final String[] elencoopzioni = {txtultimitreanni, txtanno0, txtanno1, txtanno2};
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.opzioni));
		// Item 0 is preselected. The click listener is empty because the choice is read from the
		// dialog's list view when the user confirms.
		alert.setSingleChoiceItems(elencoopzioni, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Add the buttons
		alert.setPositiveButton(txtButt, new DialogInterface.OnClickListener() {
			// The checked position in the dialog's list view is the index into elencoopzioni.
			public void onClick(DialogInterface dialog, int whichButton) {
				// User clicked OK button
				int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				Log.i("STATISTICHE OFFERTE", "PDF STATS WHichButton/" + selectedPosition);

				// Exports to Excel only when pdfBoo is false. It passes the chosen range index and
				// the spinner's selected item id, which for an ArrayAdapter equals its position.
				if (!pdfBoo) {
					DExcel.esportaSatstisticheOfferteExcel(context, idCliente, selectedPosition, (int) spnStatistica.getSelectedItemId());
				}

			}
		});
		alert.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// Create the AlertDialog
		alert.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();

		// Without extras, -1 marks that no client was passed.
		if (b != null) {
			idCliente = b.getLong("idCliente");
		} else {
			idCliente = -1;
		}
		setContentView(R.layout.statistiche_attivita);

		// Built on the application context; it is opened and closed in the lifecycle methods
		// below.
		mDataSource = new DataSource(this.getApplicationContext());

		spnStatistica = (Spinner) findViewById(R.id.spnstatatt);
		txttot1 = (TextView) findViewById(R.id.txtstattoty1);
		txttot2 = (TextView) findViewById(R.id.txtstattoty2);
		txttot3 = (TextView) findViewById(R.id.txtstattoty3);
		txttot4 = (TextView) findViewById(R.id.txtstattoty4);
		this.bttpdf = (ImageButton) this.findViewById(R.id.bttesporta_report_pdfattivita);
		this.bttxls = (ImageButton) this.findViewById(R.id.bttesporta_report_attivitaxls);

		this.listView1 = (ListView) this.findViewById(R.id.liststatatt);
		Log.i("STATISTICHEOFFERTE", "STATS ON create /");

		/*** listener xls e pdf ****/

		bttxls.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.i("XLS ", "ATT STATS excel____________");
				// The year is parsed from the spinner label. This works because the labels are
				// built below as plain numbers.
				DExcel.esportaSatstisticheAttivita(StatisticheAttivita.this, idCliente,
						Integer.parseInt(spnStatistica
								.getSelectedItem().toString()));

			}

		});

		bttpdf.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The PDF export runs only on KitKat or later. Older versions get the
				// DGen.dialogVersione dialog instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Log.i("STATISTICA OFFERTA  ", "PDF STATS back/" + spnStatistica.getSelectedItemId());
					// Only the year, parsed from the spinner text, changes between calls. The
					// other arguments are fixed values passed to DpdfAsynch, which runs once
					// execute is called.
					new DpdfAsynch(StatisticheAttivita.this, -1L, false, true, null, null, null, null,
							11,
							Integer.parseInt(spnStatistica.getSelectedItem().toString()), -1)
							.execute();

				} else {
					DGen.dialogVersione(StatisticheAttivita.this);
				}
			}

		});

		/******************* gestione spinner statistiche *******************************************/
		/******************* gestione data **********************************/

		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);

		// The newest year comes first, so the default selection at position 0 is the current year.
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add("" + thisYear);
		spinnerArray.add("" + (thisYear - 1));
		spinnerArray.add("" + (thisYear - 2));
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, spinnerArray);

		spnStatistica.setAdapter(spinnerArrayAdapter);

		spnStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The list and totals reload for the year parsed from the selected label.
				refreshAdapter(listView1, idCliente, Integer.parseInt(parent.getItemAtPosition(position).toString()));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		/*******************************************************************************************************************/
		this.listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});

		setTitle(getString(R.string.statisticheattivita));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and only when the result is RESULT_OK.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					String filepath = data.getData().getPath();

				}
				break;

		}
	}

	/*****************************************************************************************************************************/
	@Override
	public void onResume() {
		// Reopened here because onPause closes the data source each time the activity leaves the
		// foreground.
		mDataSource.open();
		Log.i("FR1onresume", "onresume");
		super.onResume();// ATTENZIONE !!!! E' IMPORTANTE CHE TUTTE LE FUNZIONI RIGUARDANTI L'ON RINESUME SIANO MESSE DOPO QUESTA

		// Reloads the data for the year currently shown in the spinner, so returning to the
		// activity shows fresh figures.
		refreshAdapter(listView1, idCliente, Integer.parseInt(spnStatistica.getSelectedItem().toString()));
	}

	/*****************************************************************************************************************************/
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the open in onResume.
		mDataSource.close();

		Log.i("omPause", "OnPause");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because the field is assigned only after setContentView in onCreate.
		if (mDataSource != null) {
			mDataSource.close();
		}
		Log.i("onDestroy", "onDestroy");
	}

	/**************************************************************************************************************************************/
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics tracks the time the activity is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	/*******************************************************************************************************************************************/
	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/******************************************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows only the home arrow
		// enabled in onCreate.
		return true;
	}

	/*****************************************************************************************************************************************/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow behaves like the back button, then the call still falls through to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		Log.i("OPRTION____", "" + item.getItemId());

		return super.onOptionsItemSelected(item);
	}

	/***************************************************************************************************************************************************/
	public static void dialogDettagli(final Context context, final int tipodettaglio) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.visualizzaDettagli))
				.setTitle(context.getString(R.string.Attenzione))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

							}
						})
				.setNeutralButton(context.getString(R.string.annulla), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.i("OOFERTA STATS DIALOG DETTAGLI", "PDF STAT/" + tipodettaglio);
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
