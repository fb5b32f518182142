/*
 * Lets the user manage client types: a list of all types sorted ascending, a field and button to
 * add one, and a per-row menu to rename a type, move clients from one type to another, set a
 * client check flag for a type, or delete it. Every write first checks DLock.isLocked and shows
 * DLock.dialogLocked instead when it is set. After each change the list is rebuilt through
 * TipologiaSortingByName. onResume opens the shared DataSource and onPause and onDestroy close it,
 * while deletion runs in the CancellaTipologia background task.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import it.drd.genclienti.DLock;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Data_tipologia extends AppCompatActivity {
	/**
	 * Types currently shown in listView1, in list order; tapped row positions index straight into
	 * this list, so it must be reloaded together with the adapter.
	 */
	public List<Tipologia> elencotiplogia;
	Context mContext;
	private EditText edtnuovatipologia;
	private ImageButton bttaddtipo;
	private String[] tipologieInElenco;
	private ArrayAdapter arrayAdapter;
	private DataSource mDataSource;
	public ListView listView1;

	/**
	 * Sort direction and column names handed to DataSource queries; CancellaTipologia sorts
	 * clients by coloNome in crescente order.
	 */
	public String crescente = "ASC";
	public String decrescente = "DESC";

	public String coloNome = "name";
	public String coloData = "datainmillis";
	public String coloDist = "distanza";

	public double latitudineSalvata;
	public double longitudineSalvata;
	public boolean aPagamento = true;
	public boolean is24h;
	public boolean portrait;
	/**
	 * Filled by TipologiaRefreshSpinner: type id to spinner position and the reverse, both as
	 * strings. For example, ids 7 and 3 at positions 0 and 1 give IDtoList {"7":"0","3":"1"} and
	 * ListtoID {"0":"7","1":"3"}.
	 */
	public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
	public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
	public static int DIALOG_CAMBIA_NOME = 111;
	/**
	 * Type picked for deletion in the row menu; CancellaTipologia.doInBackground reads it, so it
	 * must be set before the task is executed.
	 */
	Tipologia tipologia2;

	/**
	 * Reloads the list in ascending order, with the same effect as onUserSelectValue.
	 */
	public void TipologiaDaDialog() {
		TipologiaSortingByName(listView1, crescente);
	}


	/**
	 * Reopens the data source, loads all types with the crescente order string and installs a new
	 * TipologiaAdapter on the given list view. The second argument is not passed to the query. The
	 * data source is left open afterwards.
	 */
	public void TipologiaSortingByName(ListView listview, String tipologia) {
		Log.i("DAta_tipologia", "TipologiaSortingByName");
		mDataSource.open();
		elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
		//numero tipologie
		int numerotipi = elencotiplogia.size();
		tipologieInElenco = new String[numerotipi];
		for (int i = 0; i < numerotipi; i++) {
			tipologieInElenco[i] = elencotiplogia.get(i).getpDescrizioneTipologia().toString();
		}
		arrayAdapter = new TipologiaAdapter(this, R.layout.fragment999_list_view_custom_tipologia_setting, elencotiplogia, 0);
		listview.setAdapter(arrayAdapter);

	}

	/**
	 * Fills a spinner with type descriptions in ascending order and records each type's id and
	 * position in both maps. Entries are overwritten rather than cleared, so the positions match
	 * only the most recent load. The local list and array hide the fields of the same names,
	 * leaving the list view's data untouched.
	 */
	public void TipologiaRefreshSpinner(Spinner spinner) {
		mDataSource.open();
		List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
		//numero tipologie
		int numerotipi = elencotiplogia.size();
		String[] tipologieInElenco = new String[numerotipi];
		for (int i = 0; i < numerotipi; i++) {
			HashTipologiaIDtoList.put("" + elencotiplogia.get(i).getpIdTipologia(), "" + i);
			HashTipologiaListtoID.put("" + i, "" + elencotiplogia.get(i).getpIdTipologia());
			tipologieInElenco[i] = elencotiplogia.get(i).getpDescrizioneTipologia().toString();
		}
		// After the loop, a fixed key "10011" is mapped to itself, in the id-to-position map only.
		HashTipologiaIDtoList.put("10011", "10011");
		ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinne_holo, tipologieInElenco);
		spinner.setAdapter(adapter);

	}

	/**
	 * Fills a spinner from the sino string array; the check-flag dialog reads position 0 as true
	 * and any other position as false.
	 */
	public void TipologiaRefreshSpinnerSino(Spinner spinner) {
		ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinne_holo, getResources().getStringArray(R.array.sino));
		spinner.setAdapter(adapter);

	}

	/**
	 * Called by Data_tipologiaDialogCambia after a rename is saved; reloads the list so the new
	 * name shows. The flag is not read.
	 */
	public void onUserSelectValue(boolean boo) {
		//on ritorno dal dialgofragment richiether l'array
		TipologiaSortingByName(listView1, crescente);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment999_elenco_tiplogia_layout);
		Log.i("DAta_tipologia", "oncreate");
		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		edtnuovatipologia = (EditText) findViewById(R.id.edtaddtipo);
		bttaddtipo = (ImageButton) findViewById(R.id.bttaddtipo);
		listView1 = (ListView) findViewById(android.R.id.list);

		// Each row opens a menu of five actions; which is the index into optimg, so the case
		// numbers below must follow that array's order.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Data_tipologia.this);
				builder.setTitle(getResources().getString(R.string.scegli));
				String modifica = getResources().getString(R.string.modifica);
				String cambia = getResources().getString(R.string.cambiatipologia);
				String trasforma = getResources().getString(R.string.cambiatipologiaCliente);
				String elimina = getResources().getString(R.string.elimina);
				String annulla = getResources().getString(R.string.annulla);
				// prendere inormazioni dalla tipologia selezioanta
				final int itemNumber = position;
				final String optimg[] = {modifica, cambia, trasforma, elimina, annulla};
				builder.setItems(optimg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								//modifica la tipologia
								Tipologia tipologia = elencotiplogia.get(itemNumber);
								// Rename: the type id is passed to the fragment as the idTipologia
								// argument, which it reads in onCreateDialog.
								DialogFragment newFragment = Data_tipologiaDialogCambia.newInstance();
								Bundle args = new Bundle();
								args.putLong("idTipologia", tipologia.getpIdTipologia());
								newFragment.setArguments(args);
								newFragment.show(getFragmentManager(), "dialog");
								dialog.dismiss();

								break;
							case 1:
								//sostituire tipologia
								AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(Data_tipologia.this);
								final Tipologia tipologia22 = elencotiplogia.get(itemNumber);
								dialogedit1.setTitle(getString(R.string.titolotipologia));
								LayoutInflater inflaterDialog = (LayoutInflater) getApplicationContext()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View vD = inflaterDialog.inflate(R.layout.dialog_cambia_tipologia1, null);
								dialogedit1.setView(vD);
								final Spinner spnOld = (Spinner) vD.findViewById(R.id.spndlgtipoloold);
								final Spinner spnnew = (Spinner) vD.findViewById(R.id.spndlgtipolonew);
								// Both spinners come from the same sorted query, so a position
								// means the same type in either spinner and in
								// HashTipologiaListtoID.
								TipologiaRefreshSpinner(spnOld);
								TipologiaRefreshSpinner(spnnew);
								// Preselects the tapped type in the old spinner through its id; if
								// the id has no entry, parseInt receives null and throws
								// NumberFormatException.
								String s = HashTipologiaIDtoList.get(tipologia22.getpIdTipologia() + "");
								Integer val = Integer.parseInt(s);
								spnOld.setSelection(val);
								dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Selected positions are turned back into type ids through
										// the maps from the last spinner load, then
										// cambiaTipologia gets the old and new ids.
										String idolds = HashTipologiaListtoID.get("" + spnOld.getSelectedItemPosition());
										String idnews = HashTipologiaListtoID.get("" + spnnew.getSelectedItemPosition());
										long idold = Long.parseLong(idolds);
										long idnew = Long.parseLong(idnews);
										//fare il lock
										boolean blockkk = DLock.isLocked;
										if (blockkk == false) {
											mDataSource.open();
											mDataSource.cambiaTipologia(idold, idnew);
											dialog.dismiss();
											//richieth l'array
											TipologiaSortingByName(listView1, crescente);

										} else {
											DLock.dialogLocked(Data_tipologia.this);
										}
									}
								});
								dialogedit1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								dialogedit1.show();
								dialog.dismiss();

								break;
							case 2:
								//sostituire tipologia ed inserire set check cliente
								//	creo il dialogo
								AlertDialog.Builder dialogedit1_1 = new AlertDialog.Builder(Data_tipologia.this);
								final Tipologia tipologia222 = elencotiplogia.get(itemNumber);
								LayoutInflater inflaterDialog1 = (LayoutInflater) getApplicationContext()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View vD1 = inflaterDialog1.inflate(R.layout.dialog_cambia_tipologia_cliente1, null);
								dialogedit1_1.setView(vD1);
								final Spinner spnTipo = (Spinner) vD1.findViewById(R.id.spndlgtipolo);
								final Spinner spnSino = (Spinner) vD1.findViewById(R.id.spnTipoSino);
								// Only one type spinner here; the chosen type and the yes/no
								// choice go to aggiornaClienteCheck.
								TipologiaRefreshSpinner(spnTipo);
								TipologiaRefreshSpinnerSino(spnSino);
								String s1 = HashTipologiaIDtoList.get(tipologia222.getpIdTipologia() + "");
								Integer val1 = Integer.parseInt(s1);
								spnTipo.setSelection(val1);
								dialogedit1_1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String idolds = HashTipologiaListtoID.get("" + spnTipo.getSelectedItemPosition());
										long idold = Long.parseLong(idolds);
										//fare il lock
										boolean blockkk = DLock.isLocked;
										if (blockkk == false) {
											boolean chkcli = false;
											// Position 0 of the sino array means true, any other
											// position false.
											if (spnSino.getSelectedItemPosition() == 0) {
												chkcli = true;
											} else {
												chkcli = false;
											}
											Log.i("DATA TIPOLOGIA", "CHKCLI/" + chkcli + "/" + spnSino.getSelectedItemPosition());
											mDataSource.open();
											mDataSource.aggiornaClienteCheck(idold, chkcli);
											dialog.dismiss();
											//richieth l'array
											TipologiaSortingByName(listView1, crescente);
										} else {
											DLock.dialogLocked(Data_tipologia.this);
										}
									}
								});
								dialogedit1_1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								dialogedit1_1.show();
								dialog.dismiss();


								break;
							case 3:
								//fare il lock
								boolean blockkk = DLock.isLocked;
								if (blockkk == false) {
									tipologia2 = elencotiplogia.get(itemNumber);
									// conto i clienti collegati a questa tipologia prima di chiedere conferma
									mDataSource.open();
									// The number of clients with this type goes into the
									// confirmation title so the user sees how many are affected.
									int numeroClientiXTipo = mDataSource.numeroClientiperTipologia(tipologia2.getpIdTipologia());
									AlertDialog.Builder dialog2 = new AlertDialog.Builder(Data_tipologia.this);
									dialog2.setTitle(getString(R.string.Attenzione) + " " + numeroClientiXTipo + " " + getString(R.string.clientidaeliminare));
									dialog2.setMessage(getString(R.string.tipoliganoneliminata));
									dialog2.setPositiveButton(getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											//cancella i clienti associati a questa tipologia
											new CancellaTipologia().execute();
										}
									});
									dialog2.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									dialog2.show();
									// Closed as soon as show() returns, while the confirmation is
									// still open; CancellaTipologia reopens the data source
									// itself.
									mDataSource.close();
								} else {
									DLock.dialogLocked(Data_tipologia.this);
								}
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

		// Created after the row listener is set; the listener only uses it on a tap, which comes
		// after onCreate has finished.
		mDataSource = new DataSource(getApplicationContext());
		mDataSource.open();

		bttaddtipo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean blockkk = DLock.isLocked;
				if (blockkk == false) {
					String nuovatipologia = edtnuovatipologia.getText().toString();
					// Empty input adds nothing: the field is cleared and its hint shows the
					// invalid-type message instead.
					if (nuovatipologia.length() > 0) {
						mDataSource.open();
						// New types get DGen.coloreTipologiaDefault as colour and 0 as the third
						// value.
						mDataSource.addTipologia(nuovatipologia, DGen.coloreTipologiaDefault, 0);
						TipologiaSortingByName(listView1, crescente);
						Toast.makeText(getApplicationContext(), getString(R.string.tipologiaaggiunta) + " " + nuovatipologia, Toast.LENGTH_SHORT).show();
						mDataSource.close();
					} else {
						edtnuovatipologia.setText("");
						edtnuovatipologia.setHint(getResources().getString(R.string.Tipologianonvalida));
					}
				} else {
					DLock.dialogLocked(Data_tipologia.this);
				}


			}
		});

		// Closed at the end of onCreate; onResume opens it again before loading the list.
		mDataSource.close();
	}

	@Override
	public void onResume() {
		mDataSource.open();
		Log.i("DAta_tipologia", "onresume");
		TipologiaSortingByName(listView1, crescente);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mDataSource != null) {
			mDataSource.close();
		}
		Log.i("DAta_tipologia", "OnPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDataSource != null) {
			mDataSource.close();
		}
		Log.i("DAta_tipologia", "onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button acts as back; the item is still passed on to the superclass
		// afterwards.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		//verificare l'opzione selezionata
		Log.i("OPRTION____", "" + item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Deletes a type and the data linked to its clients off the UI thread, with a non-cancelable
	 * spinner dialog shown meanwhile; tipologia2 must be set before execute().
	 */
	private class CancellaTipologia extends AsyncTask<Void, Void, Void> {

		private List<posizioneGps> eleCLi = new ArrayList<posizioneGps>();
		private int parametroOrigine;
		private int parametroDestinazione;
		private ProgressDialog progressDialog;
		private int numeroProgressivo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(Data_tipologia.this);
			progressDialog.setMessage("Deleting");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			//mantenere lo schermo acceso durante la cancellazione
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Restores orientation handling through DGen, hides the spinner, drops the
			// keep-screen-on flag and reloads the list on the UI thread.
			DGen.unlockScreenOrientation(Data_tipologia.this);
			progressDialog.dismiss();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			TipologiaSortingByName(listView1, crescente);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(Void... params) {

			mDataSource.open();
			long idtipo = tipologia2.getpIdTipologia();  //tipologia di riferimento

			// Loads every client whose type id matches, sorted by name ascending; the remaining
			// arguments are fixed values for this query.
			List<posizioneGps> elencoclienti = mDataSource.sortingModulareTipologia(crescente, coloNome, null, "" + idtipo, 0.0, 0.0, false, false, -1L, false);
			//elenco dei clienti associati alla tipologia selezionata
			int numeroClientiDacancellare = elencoclienti.size();
			posizioneGps poiTemp = new posizioneGps();
			// For each client, its activities, contacts, notes, files and offers are deleted; the
			// type itself is deleted only after the loop ends.
			for (int i = 0; i < numeroClientiDacancellare; i++) {
				poiTemp = elencoclienti.get(i);
				mDataSource.deleteAttivitaCliente(poiTemp);
				mDataSource.deleteReferentiCliente(poiTemp);
				mDataSource.deleteNota(poiTemp);
				mDataSource.deleteFileCliente(poiTemp.getpId());
				mDataSource.deleteOfferteCliente(poiTemp.getpId());
			}
			mDataSource.deleteTipologia(tipologia2);
			mDataSource.close();
			return null;
		}
	}
}
