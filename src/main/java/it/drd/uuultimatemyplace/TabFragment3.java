/*
 * Shows one customer record (posizioneGps) in a list fragment. A header holds the record's fields
 * and action buttons, and the list below it holds the record's contacts (Referenti). onAttach
 * casts the host activity to nine callback interfaces, which the buttons use to open the map,
 * activities, offers, files, the customer editor and other tabs. onActivityCreated opens the
 * DataSource and picks the record: the one passed in through visualizzaNota, or else the id saved
 * in preferences. It then fills the header through visualizzaNotaFragmentCreato and wires the
 * listeners; onResume repeats the fill, and pause, stop and destroy close the data source and
 * remove the location registrations. The shared state is notaMemorizzata, the record on screen,
 * together with the static view history DGen.cronologiaTab3, which is capped at ten entries and
 * saved to preferences.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.Cronologia;
import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;
import it.drd.mailing.DGenMail;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself as a LocationListener, but its own callbacks are empty. Positions
 * come from getLastKnownLocation and from the separate verificaGps and networklistener listeners.
 */
public class TabFragment3 extends ListFragment implements LocationListener {
	/**
	 * Set from the host activity in onAttach; it is asked to refresh its customer list after a
	 * deletion.
	 */
	public AggiornaListaClienti aggiornaLista;
	private TextView txtdatenota, txtprecisione;
	private VaiAAttivita vaiAAttivita;
	private VaiACliente vaiACliente;
	private VisualizzaOfferte visualOfferte;
	private VisualizzaFile visualFile;
	public VaiANotaTabs vaiANotaTabs;
	public TabFragment10DatiFinanziari tabFragment10DatiFinanziari;
	public TabFragment11SediSecondarie tabFragment11SediSecondarie;
	public ImageButton bttsalva, bttcancella, bttvaiamappa;
	private ImageButton bttaggiornacoordinate;
	public ImageButton bttadd, bttdelete, bttaddreferente, btteditsave,
			bttesportapdf1, bttdatifinanziari, bttsedisecondarie, bttalarm, bttofferte, bttfile;
	public Button  bttattivita;
	/**
	 * Read from the "latitudine" and "longitudine" preference strings in LoadPreferences; both
	 * become 0 if either string fails to parse.
	 */
	public double latitudineSalvata;
	public double longitudineSalvata;
	private int posizioneBttCronologia;
	int positionScrollingBtt;

	
	public ImageButton btttelefono, bttmail, bttfax,bttsharefax,bttsharetel,bttShareCoordinates;
	public ListView listreferenti;
	public View llBottoniBasso;
	public LinearLayout llfree1, llfree2, llfree3, llfree4, llfree5, llfree6, llfree7, llfree8;
	public View llayoutl1, llayoutl2, llayoutl3, llayoutl4, llayoutl5, llayoutl6, llayoutl61, llayoutl7,
			llayoutl8, llayoutl9, llayoutl10, llayoutl11;
	
	private Spinner spntipologia;

	private ImageButton bttmostracliente1;
	public CheckBox chkCliente;
	private EditText edtnome,edtfax, edttel, edtindirizzo, edtPR, edtNazione,
			edtcitta, edtCAP, edtnota, edtlati, edtlongi, edtwww;
	public EditText edtcell, edtmail, edttelefono, edtfaxr;
	public EditText edtfree1, edtfree2, edtfree3, edtfree4, edtfree5,
			edtfree6, edtfree7, edtfree8;
	public TextView txtfree1, txtfree2, txtfree3, txtfree4, txtfree5,
			txtfree6, txtfree7, txtfree8;
	public ReferentiAdapter refAdapter;
	public String phoneNumber, mailAddres;
	public ImageButton bttpicktele,bttpickfax, bttpickmobile,bttpickmail;
	public View    myFragmentView;
	public Location mylocation;
	/**
	 * notadaFR is the record last handed in from outside or reloaded after a coordinate change.
	 * notaMemorizzata is the record actually displayed: it has id -1 when nothing is shown and -2
	 * after a deletion.
	 */
	private posizioneGps  notadaFR, notaMemorizzata;
	private OnGoingToMapsListener onGoingToMapsListenerFR3;
	private DataSource mDataSource;
	/**
	 * Both managers come from the same LOCATION_SERVICE. locationManager drives the GPS checks,
	 * and service drives the best-provider and coarse requests.
	 */
	private LocationManager locationManager, service;
	/**
	 * Both listeners are created lazily, on the first call that needs them, and then reused;
	 * onDestroy and stopgps unregister them.
	 */
	public LocationListener verificaGps;
	public LocationListener networklistener;
	private String provider;
	/**
	 * d3d and zzoom are reloaded by LoadPreferencesToMap each time the map button is pressed.
	 */
	public boolean d3d ;
	/**
	 * When true, geocoding an address that finds no match may fall back to the coordinates of
	 * "city country" (option 1 of aggiornaCoordinate).
	 */
	public boolean coordinatedaCitta ;
	public int zzoom ;
	/**
	 * Holds only the first character of the "Unitadimisura" preference and is appended to the
	 * precision value shown in the header.
	 */
	public String unitadimisura;

	/**
	 * Tracks whether the header's detail rows are expanded; the expand button and the no-contacts
	 * case in onActivityCreated toggle it.
	 */
	private boolean clienteMostrato = false;
	public ImageButton bttcronologia;
	public ImageButton bttAddMailingList;
	


	/**
	 * The five b* flags are the checkbox states of the PDF dialog. They are fields, so each choice
	 * carries over to the next time the dialog opens.
	 */
	public boolean booleditsave=true;
	public boolean bCliEsteso = true;
	public boolean bReferente = true;
	public boolean bAttivita = true;
	public boolean bOfferte = true;
	public boolean bFile = true;
	/**
	 * Sort directions and column names passed as plain strings to the DataSource query methods.
	 */
	public String crescente="ASC";
	public String decrescente="DESC";
	public String coloNome="name";
	public String coloData="datainmillis";
	public String coloDist="distanza";
	


	/**
	 * When visualizzaNotaFragmentCreato receives this as true it also rebuilds the contacts list;
	 * visualizzaNota sets it to true.
	 */
	private boolean dainterface = false;
	/**
	 * Filled by TipologiaRefreshSpinner: type id string to spinner position string, and back. For
	 * types returned in the order id 7 then id 3, the maps hold "7"->"0" and "3"->"1", and the
	 * reverse.
	 */
	public HashMap <String, String > HashTipologiaIDtoList=new HashMap<String, String>();
	public HashMap <String, String> HashTipologiaListtoID=new HashMap<String, String>();

	/**
	 * Parses with Double.parseDouble, which expects '.' as the decimal mark. "12.5" gives 12.5,
	 * while "12,5" or "abc" raise NumberFormatException and give 0. A null argument fails on the
	 * first line, because that line is outside the try.
	 */
	public double StringToDouble(String numeroStr){
		numeroStr.replace('.', ',').trim();
		double numero = 0;
		try {
			numero = Double.parseDouble(numeroStr);
		} catch (NumberFormatException nfe) {
			numero = 0;
		}
		return numero;
	}

	/**
	 * Entry point for the activity to show a record. It reloads preferences first, so the unit
	 * letter and the saved id are current, then fills the header with dainterface set to true so
	 * the contacts list is rebuilt too. Exceptions are swallowed; only the inner failure is
	 * logged.
	 */
	public void visualizzaNota (posizioneGps nota){
		dainterface=true;
		notadaFR=nota;
		try {
			LoadPreferences();
			try {
				visualizzaNotaFragmentCreato( notadaFR, dainterface);
			} catch (Exception e) {
				Log.i("ERRORE", "ERRORE 145");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns true when a network is connected or connecting. It returns false when
	 * getActiveNetworkInfo has no active network and returns null.
	 */
	public boolean internetIsOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
		{ return true; }
		return false;
	}

	/**
	 * Each cast throws a ClassCastException naming the interface, so the host activity must
	 * implement all nine interfaces or attaching fails.
	 */
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {tabFragment11SediSecondarie = (TabFragment11SediSecondarie) activity; }
		catch (ClassCastException e) {throw new ClassCastException(activity.toString()+ " must implement TabFragment11SediSecondarie");}
		try { tabFragment10DatiFinanziari = (TabFragment10DatiFinanziari) activity; }
		catch (ClassCastException e) {throw new ClassCastException(activity.toString()+ " must implement TabFragment10DatiFinanziari");}
		try {onGoingToMapsListenerFR3 = (OnGoingToMapsListener) activity; }
		catch (ClassCastException e) {throw new ClassCastException(activity.toString()+ " must implement OnGoingToMaps");}
		try  {vaiAAttivita = (VaiAAttivita) activity; }
		catch (ClassCastException e) { throw new ClassCastException(activity.toString()+ " must implement vaiattività");  }
		try {vaiACliente = (VaiACliente) activity; }
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement VaiACliente");	}
		try { visualOfferte = (VisualizzaOfferte) activity;	}
		catch (ClassCastException e) { throw new ClassCastException(activity.toString()+ " must implement visualizzaofferte");	}
		try { visualFile = (VisualizzaFile) activity;	}
		catch (ClassCastException e) { throw new ClassCastException(activity.toString()+ " must implement visualizzaofferte");	}
		try { aggiornaLista = (AggiornaListaClienti) activity;	}
		catch (ClassCastException e) { throw new ClassCastException(activity.toString()+ " must implement aggiornaLista");	}
		try { vaiANotaTabs = (VaiANotaTabs) activity;	}
		catch (ClassCastException e) { throw new ClassCastException(activity.toString()+ " must implement vaiANota");	}
	}
		/**
		 * Matches by id, not by reference. A null record or a history that has not been created
		 * yet gives false; the loop scans the whole list even after a match.
		 */
		public boolean notaPresenteCronologia (posizioneGps nota){
			boolean notaPresente = false;
			if (nota != null && DGen.cronologiaTab3 != null) {
	            long idNota = nota.getpId();
	            for (int i = 0; i < DGen.cronologiaTab3.size(); i++) {
	                if (DGen.cronologiaTab3.get(i).getpId() == idNota) {
	                    notaPresente = true;
	                }
	            }
	        }
	        return notaPresente;
		}
	
			
				/**
				 * Enables or disables the twelve action buttons together and dims them to half
				 * opacity when disabled. Callers pass false whenever the displayed id is negative,
				 * that is, when no stored record is on screen.
				 */
				public void attivaPulsanti (boolean boo){
					float booI = 0;
					if (boo==true)booI=1;
					if (boo==false)booI=(float) 0.5;
					
					bttaddreferente.setEnabled(boo);
					bttdelete.setEnabled(boo);
					bttesportapdf1.setEnabled(boo);
					btteditsave.setEnabled(boo);
					bttattivita.setEnabled(boo);
					bttvaiamappa.setEnabled(boo);
					bttdatifinanziari.setEnabled(boo);
					bttsedisecondarie.setEnabled(boo);
					bttalarm.setEnabled(boo);
					bttofferte.setEnabled(boo);
					bttfile.setEnabled(boo);
					bttaggiornacoordinate.setEnabled(boo);
					
					bttaddreferente.setAlpha(booI);
					bttdelete.setAlpha(booI);
					bttesportapdf1.setAlpha(booI);
					btteditsave.setAlpha(booI);
					bttattivita.setAlpha(booI);
					bttvaiamappa.setAlpha(booI);
					bttalarm.setAlpha(booI);
					bttofferte.setAlpha(booI);
					bttfile.setAlpha(booI);
					bttaggiornacoordinate.setAlpha(booI);
					bttsedisecondarie.setAlpha(booI);
					bttdatifinanziari.setAlpha(booI);
				}

			/**
			 * Fills the header for a record. It first confirms the record still exists in the
			 * DataSource, and treats a deleted record as none. It then records the view in the
			 * shared history and in the local Cronologia table, copies the fields into the views,
			 * and sets the spinner and buttons. With no record it installs a placeholder with id
			 * -1 and clears the name, note and date.
			 */
			public void visualizzaNotaFragmentCreato( posizioneGps nota, Boolean dainterface){
				if(nota !=null){
					mDataSource.open();
					if (mDataSource.clienteEsiste(nota.getpId())==false) {nota=null;}
					mDataSource.close();
				}
				
			   	// Any exception in this block, including the one a null nota raises when
			   	// getpDataInMillis is called on it, leaves nota as null. The branch below
			   	// therefore only sees a record that can be read.
			   	try {
			   		if(nota !=null){
						mDataSource.open();
				   		if (mDataSource.clienteEsiste(nota.getpId())==false){ nota=null;	}
				   		mDataSource.close();
			   		}
			   		
					nota.getpDataInMillis();
				}  catch(Exception e){
					 nota=null;
				} 
				if(nota !=null){
					notaMemorizzata=nota;
					// A record already in the history is not added again, so repeat visits keep
					// its original place in the list.
					if (notaPresenteCronologia(notaMemorizzata)==false){
						if(DGen.cronologiaTab3 != null){
							// The history holds at most ten entries. With ten stored, the size is
							// > 9, so index 0 (the oldest) is removed before the append, and the
							// size stays 10.
							if (DGen.cronologiaTab3.size()>9){
								DGen.cronologiaTab3.remove(0);
								DGen.cronologiaTab3.add(notaMemorizzata);
							} else {
								DGen.cronologiaTab3.add(notaMemorizzata);
							}
							// Persisted under DGen.keyCronologia so the history survives a
							// restart. The branch that creates a new list does not save it at this
							// point.
							DGen.SavePreferencesArrayPosizione(getActivity(), DGen.keyCronologia , DGen.cronologiaTab3);
						} else {
							DGen.cronologiaTab3 = new ArrayList<posizioneGps>();
							DGen.cronologiaTab3.add(notaMemorizzata);
						}
					}
					// Per-record view tracking in the local database. A missing row is added with
					// the current time and -1/null placeholders. An existing row gets a new time
					// and keeps its other stored values.
					DataSourceLocale mLocale = new DataSourceLocale(getActivity());
					mLocale.open();
					mLocale.attachDatabase (getActivity());					
					Log.i("MAIN","ATTACH TAb3/"+mLocale.numeroPoi());
					Cronologia crono = mLocale.verificaPresenza(getActivity(), nota.getpId());
					if (crono == null){
						mLocale.addCronologia(nota.getpId(), System.currentTimeMillis(), -1, -1, -1, null, null);
					}else {
							mLocale.aggiornaCronologia(nota.getpId(), System.currentTimeMillis(), crono.getpvisualizzazione(), 
							crono.getptmp1l(), crono.getptmp2l(), crono.getptmp1S(), crono.getptmp2S());
					}
					mLocale.close();

					try {
						// Date only, with no time; if formatting fails, the previous text is left
						// in place.
						txtdatenota.setText(restituisciData(nota.getpDataInMillis(), false));
					} catch (Exception e) {
					}
					edtnome.setText(nota.getpNome());
					edtnota.setText(nota.getpMemo());
					edtCAP.setText(nota.getpCap());
					txtprecisione.setText(nota.getpPrecisione()+" "+unitadimisura);
					
					edtindirizzo.setText(nota.getpInidirizzo());
					edtcitta.setText(nota.getpCitta());
					edtNazione.setText(nota.getpNazione());
					edttel.setText(nota.getpTelefono());
					edtfax.setText(nota.getpFax());
					edtwww.setText(nota.getpSito());
					// Concatenating with "" turns the doubles into text, for example 45.07 becomes
					// "45.07".
					edtlati.setText(""+nota.getpLatitudine());
					edtlongi.setText(""+nota.getpLongitudine());
					Linkify.addLinks(edtwww, Linkify.ALL);
					
					edtfree1.setText(nota.getpFree1());
					edtfree2.setText(nota.getpFree2());
					edtfree3.setText(nota.getpFree3());
					edtfree4.setText(nota.getpFree4());
					edtfree5.setText(nota.getpFree5());
					edtfree6.setText(nota.getpFree6());
					edtfree7.setText(nota.getpFree7());
					edtfree8.setText(nota.getpFree8());
					Log.i("TAB3" , "CHKCLI / "+nota.getpSpare1());
					// The checkbox is ticked only when getpSpare1 equals exactly 1. It is made
					// non-clickable because the header is read-only here; edits go through the
					// customer editor.
					if (nota.getpSpare1()==1) chkCliente.setChecked(true); else
						chkCliente.setChecked(false);
					
					chkCliente.setClickable(false);
					
				mDataSource.open();
					// The latest activity date for this record labels the activity button. A value
					// of 0 leaves the brackets empty, for example "Activities (  )".
					long dataUltimaAttivita = mDataSource.getMaxdataAttivita(nota.getpId());
					String dataDaDavisualizzare="";
					if (dataUltimaAttivita!=0){
						try {
							dataDaDavisualizzare = restituisciData(dataUltimaAttivita, false);
						} catch (Exception e1) {}
					}
					bttattivita.setText(getString(R.string.attivita)+ " ( "+dataDaDavisualizzare+" )");
					
					try {
						// Looks up the spinner position for the record's type id, for example tipo
						// 7 -> "7" -> "0" -> position 0. An unknown id makes get return null,
						// parseInt throws, and the spinner selection is left unchanged.
						Integer id =  Integer.parseInt(HashTipologiaIDtoList.get(""+nota.getpTipo()));
						spntipologia.setSelection(id);
					} catch (Exception e) {}
					
					// Negative ids (the -1 and -2 placeholders) disable the record actions.
					if (nota.getpId()<0) attivaPulsanti(false); else attivaPulsanti(true);
					
				} else {
					// The placeholder's id is -1, so handlers that read notaMemorizzata never meet
					// null.
					notaMemorizzata= new posizioneGps();
					notaMemorizzata.setpId(-1);
					txtdatenota.setText("");
					edtnome.setText("");
					edtnota.setText("");
					
				}
				
				// When the caller passes true, the contacts list is reloaded for the record just
				// displayed.
				if (dainterface){
					aggiornaReferenti();
					dainterface =false;
				} else   dainterface =true;
				
			}
				
				/**
				 * Any exception resets all five values to their defaults. This includes a
				 * non-numeric latitude string, and an empty unit string, on which substring(0, 1)
				 * throws. A unit of "km" is stored as "k".
				 */
				public void LoadPreferences(){
					try {
					Context mcontext = getActivity();
					SharedPreferences SharedPref=PreferenceManager.getDefaultSharedPreferences(mcontext);
					coordinatedaCitta = SharedPref.getBoolean("coordinatedaCitta", true);
					unitadimisura = SharedPref.getString("Unitadimisura", "m");
					unitadimisura=unitadimisura.substring(0, 1);
					Log.i("TAB3", "TAB2 TAB3 loadpreferences");
		
					// Id of the record to reopen when no record is handed in; -1 when the
					// preference is absent. The delete handler writes -2 here.
					notadadestroy = SharedPref.getLong("notasalvata", -1);
					latitudineSalvata  = Double.parseDouble(SharedPref.getString("latitudine", "0"));
					longitudineSalvata  = Double.parseDouble(SharedPref.getString("longitudine", "0"));
					} catch (Exception e) {
						coordinatedaCitta = true;
						unitadimisura = "m";
						notadadestroy = -1;
						latitudineSalvata  = 0;
						longitudineSalvata  = 0;
					}
			}
				
				
			/**
			 * Uses the device's locale date and time formats. With visualizzaOra set, the time is
			 * appended after a space, for example "03/05/2021 14:30".
			 */
			public String restituisciData(long dataInMillis, boolean visualizzaOra) {
				DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity()); 
				DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
				String dataStr ;
				Date dataEstesa = new Date(dataInMillis);
				if (visualizzaOra){
					dataStr =dateFormat.format(dataEstesa)+ " "+ timeFormat.format(dataEstesa);
				} else {
					dataStr =dateFormat.format(dataEstesa);
				}
				return dataStr;
			}
			
			/**
			 * Builds the view. The detail fields sit in a list header, so they scroll together
			 * with the contacts. Fields are made read-only, free-field labels are set, and
			 * location updates are started. The record itself is filled in later, in
			 * onActivityCreated, once the DataSource exists.
			 */
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
				super.onCreate(savedInstanceState);
				Log.i("ON CREATE TAB 3", "SCROLL on create");
				// Reset on every view creation; onResume raises it from 0 to 1 once.
				tabsDatiNascosto=0;
				
				// Any fragment tagged "FR7" still attached is removed before this layout is
				// inflated.
				TabFragment7Todo myfragment = (TabFragment7Todo) getFragmentManager().findFragmentByTag("FR7");
				if (myfragment != null)	getFragmentManager().beginTransaction().remove(myfragment).commit();
	
				myFragmentView =inflater.inflate(R.layout.fragment3_nota_layout, container, false);
				listreferenti = (ListView) myFragmentView.findViewById(android.R.id.list);
				//-------------------------- LIST HEADER -----------------------------
				View header = getActivity().getLayoutInflater().inflate(R.layout.referenti_list_header, null);
				listreferenti.addHeaderView(header, null, false); // the details are not a contact row
				
				
				// ----------------------- GENERICI -------------------------------
				txtdatenota=(TextView) header.findViewById(R.id.RHtxtdatenota);
				txtprecisione=(TextView) header.findViewById(R.id.RHtxtprecisione);
				bttadd = (ImageButton) myFragmentView.findViewById(R.id.bttadd);
				bttdelete = (ImageButton) myFragmentView.findViewById(R.id.bttdeleteMail);
				bttaddreferente = (ImageButton) myFragmentView.findViewById(R.id.bttaddref);
				btteditsave = (ImageButton) myFragmentView.findViewById(R.id.btteditsave);
				bttesportapdf1 = (ImageButton) myFragmentView.findViewById(R.id.bttesportapdf);
	
				bttalarm = (ImageButton) myFragmentView.findViewById(R.id.bttalarm);
				bttattivita = (Button) myFragmentView.findViewById(R.id.bttattivita);
				bttofferte = (ImageButton) myFragmentView.findViewById(R.id.bttaddofferta);
				bttfile = (ImageButton) myFragmentView.findViewById(R.id.bttfile);
				//-------------------- RECUPERO I BOTTONI DEL LAYOUT ---------------------
				bttvaiamappa = (ImageButton) header.findViewById(R.id.RH1_vaiamappa);
				bttcronologia = (ImageButton) header.findViewById(R.id.RH1_crono);
				bttdatifinanziari =  (ImageButton) header.findViewById(R.id.RH1_datifinaziari);
				bttsedisecondarie =  (ImageButton) header.findViewById(R.id.RH1_sedisecondari);
				llBottoniBasso = (LinearLayout) header.findViewById(R.id.RH1_layoutbutton);
				
				// The bottom button bar and the save/cancel buttons stay hidden, because editing
				// happens elsewhere.
				llBottoniBasso.setVisibility(View.GONE);
				bttcancella = (ImageButton) myFragmentView.findViewById(R.id.RH1_cancel);
				bttsalva = (ImageButton) myFragmentView.findViewById(R.id.RH1_save);
				bttsalva.setVisibility(View.GONE);
				bttcancella.setVisibility(View.GONE);
				
				// ---------------------ELEMENTI DELLE LISTE -------------------------
				edtnome = (EditText) header.findViewById(R.id.RHedtnome);
				edtnota = (EditText) header.findViewById(R.id.RHedtnota1);
				
				spntipologia = (Spinner) header.findViewById(R.id.RH1_Spinner);
				edtindirizzo = (EditText) header.findViewById(R.id.RHedtindirizzo);
				edtCAP = (EditText) header.findViewById(R.id.RHedtCAP);
				edtcitta = (EditText) header.findViewById(R.id.RHedtcitta);
				edtPR = (EditText) header.findViewById(R.id.RHedtPR);
				edtNazione = (EditText) header.findViewById(R.id.RHedtNazione);
				bttmostracliente1 = (ImageButton) header.findViewById(R.id.RHbttmostracliente);
	
				edttel = (EditText) header.findViewById(R.id.RHedttel);
				edtfax = (EditText) header.findViewById(R.id.RHedtfax);
				edtlati = (EditText) header.findViewById(R.id.RHedtlati);
				edtlongi = (EditText) header.findViewById(R.id.RHedtlongi);
				edtwww = (EditText) header.findViewById(R.id.RHedtwww);
				
				
				btttelefono =  (ImageButton) header.findViewById(R.id.RHFR3btttelefono);
				bttmail =  (ImageButton) header.findViewById(R.id.RHFR3bttmail);
				bttfax =  (ImageButton) header.findViewById(R.id.RHFR3bttfax);
				bttsharefax =  (ImageButton) header.findViewById(R.id.RHFR3sharebttfax);
				bttsharetel=  (ImageButton) header.findViewById(R.id.RHFR3sharebtttelefono);
				bttShareCoordinates=  (ImageButton) header.findViewById(R.id.RHFR3sharebttsharecoordiantes);
				bttAddMailingList=  (ImageButton) header.findViewById(R.id.bttaddMailingCliente);
				
				chkCliente=(CheckBox) header.findViewById(R.id.RH1_chkcustomer);
				
				// The type spinner only displays the record's type and cannot be changed here.
				spntipologia.setEnabled(false);
				spntipologia.setClickable(false);
				bttmostracliente1.setImageResource(R.drawable.ic_action_expand);
				Linkify.addLinks(edtwww, Linkify.ALL);
				bttAddMailingList.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adds the displayed record's id to the mailing list, passing -1 as the
						// second argument.
						DGenMail.AddToMailingList(getActivity(), notaMemorizzata.getpId(), -1);
					}
				});
	            // Must run after bttmostracliente1 is found, because it moves focus to that button
	            // and hides the soft keyboard.
	            edittextsetfocusable(false);
				bttaggiornacoordinate = (ImageButton) header.findViewById(R.id.RH1_coordinate);
				
				llayoutl1 = header.findViewById(R.id.RHllayoutl1);
				llayoutl2 = header.findViewById(R.id.RHllayoutl2);
				llayoutl3 = header.findViewById(R.id.RHllayoutl3);
				llayoutl4 = header.findViewById(R.id.RHllayoutl4);
				llayoutl5 = header.findViewById(R.id.RHllayoutl5);
				llayoutl6 = header.findViewById(R.id.RHllayoutl6);
				llayoutl61 = header.findViewById(R.id.RHllayoutl6email);
				llayoutl7 = header.findViewById(R.id.RHllayoutl7);
				llayoutl8 = header.findViewById(R.id.RHllayoutl8);
				llayoutl9 = header.findViewById(R.id.RHllayoutl9);
				llayoutl10 = header.findViewById(R.id.RHllayoutl10);
				llayoutl11 = header.findViewById(R.id.RHllayoutl11);
				
				
				llfree1 = (LinearLayout) header.findViewById(R.id.RHlayoutFree1);
				llfree2 = (LinearLayout) header.findViewById(R.id.RHlayoutfree2);
				llfree3 = (LinearLayout) header.findViewById(R.id.RHlayoutfree3);
				llfree4 = (LinearLayout) header.findViewById(R.id.RHlayoutfree4);
				llfree5 = (LinearLayout) header.findViewById(R.id.RHlayoutFree5);
				llfree6 = (LinearLayout) header.findViewById(R.id.RHlayoutFree6);
				llfree7 = (LinearLayout) header.findViewById(R.id.RHlayoutFree7);
				llfree8 = (LinearLayout) header.findViewById(R.id.RHlayoutFree8);
				
				txtfree1=(TextView) header.findViewById(R.id.txtClifree1);
				txtfree2=(TextView) header.findViewById(R.id.txtclifree2);
				txtfree3=(TextView) header.findViewById(R.id.txtclifree3);
				txtfree4=(TextView) header.findViewById(R.id.txtclifree4);
				edtfree1=(EditText) header.findViewById(R.id.edtclifree1);
				edtfree2=(EditText) header.findViewById(R.id.edtclifree2);
				edtfree3=(EditText) header.findViewById(R.id.edtclifree3);
				edtfree4=(EditText) header.findViewById(R.id.edtclifree4);
				txtfree5=(TextView) header.findViewById(R.id.txtClifree5);
				txtfree6=(TextView) header.findViewById(R.id.txtclifree6);
				txtfree7=(TextView) header.findViewById(R.id.txtclifree7);
				txtfree8=(TextView) header.findViewById(R.id.txtclifree8);
				edtfree5=(EditText) header.findViewById(R.id.edtclifree5);
				edtfree6=(EditText) header.findViewById(R.id.edtclifree6);
				edtfree7=(EditText) header.findViewById(R.id.edtclifree7);
				edtfree8=(EditText) header.findViewById(R.id.edtclifree8);
				try {
					// Labels come from DGen.hashProprieta keys 1 to 8. A missing key throws at
					// that line, so every label after it stays unset.
					txtfree1.setText(DGen.hashProprieta.get(1).getpTxtProprieta());
					txtfree2.setText(DGen.hashProprieta.get(2).getpTxtProprieta());
					txtfree3.setText(DGen.hashProprieta.get(3).getpTxtProprieta());
					txtfree4.setText(DGen.hashProprieta.get(4).getpTxtProprieta());
					txtfree5.setText(DGen.hashProprieta.get(5).getpTxtProprieta());
					txtfree6.setText(DGen.hashProprieta.get(6).getpTxtProprieta());
					txtfree7.setText(DGen.hashProprieta.get(7).getpTxtProprieta());
					txtfree8.setText(DGen.hashProprieta.get(8).getpTxtProprieta());
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				service = (LocationManager) getActivity ().getSystemService(Context.LOCATION_SERVICE);
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				service.isProviderEnabled (LocationManager.NETWORK_PROVIDER);
	
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				// enabledOnly is false, so getBestProvider may pick a provider that is currently
				// disabled.
				provider = locationManager.getBestProvider(criteria, false);
				 service.requestLocationUpdates(provider, 0, 0, this);
				 // Uses the GPS last-known fix only when segnalegpsvalido finds it fresh and
				 // precise; otherwise it uses the network provider's last fix, which may be null.
				 if (segnalegpsvalido()) 
					 mylocation = locationManager.getLastKnownLocation(provider); else
						 mylocation = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);// atrova ultima posizione
				// With GPS enabled, the fragment is also registered for GPS updates at most every
				// 5000 ms or 10 m of movement.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					locationManager.requestLocationUpdates (LocationManager.GPS_PROVIDER,
							5000, 10, this);
	
				
				return myFragmentView;
				}
				
				
			/**
			 * Toggles the address and contact block. nuovo false copies these fields from the
			 * record, and true clears the eleven fields while leaving the name and date alone.
			 * Cliente must not be null, since the log line reads it first.
			 */
			public void visualizzaDatiCliente(posizioneGps Cliente, boolean nuovo ){
				Log.i("TAB3", "TAB3 TAB2/"+Cliente.getpId()+"/"+Cliente.getpNome() +"/"+nuovo);
				if(nuovo == false){
					edtindirizzo.setText(Cliente.getpInidirizzo());
					edtCAP.setText(Cliente.getpCap());
					edtcitta.setText(Cliente.getpCitta());
					edtPR.setText(Cliente.getpProvincia());
					edtNazione.setText(Cliente.getpNazione());
					edttel.setText(Cliente.getpTelefono());
					edtfax.setText(Cliente.getpFax());
					edtwww.setText(Cliente.getpSito());
					edtlati.setText(""+Cliente.getpLatitudine());
					edtlongi.setText(""+Cliente.getpLongitudine());
					edtnota.setText(Cliente.getpMemo());
					txtdatenota.setText(restituisciData(Cliente.getpDataInMillis(), false));
					txtprecisione.setText(Cliente.getpPrecisione()+" "+unitadimisura);
					
				} else   {
					edtindirizzo.setText("");
					edtCAP.setText("");
					edtcitta.setText("");
					edtPR.setText("");
					edtNazione.setText("");
					edttel.setText("");
					edtfax.setText("");
					edtwww.setText("");
					edtnota.setText("");
					edtlati.setText("");
					edtlongi.setText("");
				}
				// Linkify runs again because setText replaced the spans on the website field.
				Linkify.addLinks(edtwww, Linkify.ALL);
			}
			
			/**
			 * With false, focus first moves to the expand button and the soft keyboard is hidden,
			 * so no field keeps focus or input. The flag then applies to the twelve main fields;
			 * the free fields are not touched.
			 */
			public void edittextsetfocusable(Boolean focusable) {
				
				if (focusable==false){
					bttmostracliente1.setFocusableInTouchMode(true);
					bttmostracliente1.requestFocus();
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				edtnome.setFocusableInTouchMode(focusable);
				edtnota.setFocusableInTouchMode(focusable);
				edtindirizzo.setFocusableInTouchMode( focusable);
				edtCAP.setFocusableInTouchMode( focusable);
				edtcitta.setFocusableInTouchMode( focusable);
				edtPR.setFocusableInTouchMode( focusable);
				edtNazione.setFocusableInTouchMode( focusable);
				edttel.setFocusableInTouchMode( focusable);
				edtfax.setFocusableInTouchMode( focusable);
				edtwww.setFocusableInTouchMode( focusable);
				edtlati.setFocusableInTouchMode( focusable);
				edtlongi.setFocusableInTouchMode( focusable);
			}
		
	
			/**
			 * Always returns three entries: the first address line, the locality (city) and the
			 * country name. Entries stay "" when there is no match or the lookup throws
			 * IOException. Address.getAddressLine and getLocality can return null.
			 */
			public String[] ritornaIndirizzoDaCoordinate(double lati, double longi){
				String[] indirizzoTrovato = { "", "",""};
				Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
				try {
					List<Address> addresses = geoCoder.getFromLocation(
							lati,
							longi,
							1);
					// Only the first result is used. Only IOException is caught, so other
					// exceptions from the Geocoder reach the caller.
					if (addresses.size() > 0)
					{
						indirizzoTrovato[0]=addresses.get(0).getAddressLine(0);
						indirizzoTrovato[1]=addresses.get(0).getLocality();
						indirizzoTrovato[2]=addresses.get(0).getCountryName();
					} 
				}catch (IOException ex)
				{
					Log.i("AAAAAAAAAAAAAAMyLocTAG => ","this is the exception part");
					ex.printStackTrace();
				}
				return indirizzoTrovato;
			}

	
			/**
			 * The zoom is clamped to at least 10: a stored 8 becomes 10, and 16 stays 16.
			 */
			public void LoadPreferencesToMap(){
				Context mcontext = getActivity();
				SharedPreferences SharedPref=PreferenceManager.getDefaultSharedPreferences(mcontext);
				d3d = SharedPref.getBoolean("d3d", true);
				zzoom = SharedPref.getInt("zzoom", 14);
				if (zzoom<10) zzoom=10;
			}

	
			/**
			 * Rebuilds the contacts list for notaMemorizzata, sorted by surname in ascending
			 * order, with a new adapter. Before that, it writes false to the boolean preferences
			 * "i0" up to "i(n-1)", one per contact row.
			 */
			public void aggiornaReferenti (){
				//PERRECUPERARE I REFERENTI
				mDataSource.open();
				List<Referenti> listaReferenti = new ArrayList<Referenti>();
				listaReferenti= mDataSource.getReferenteIdCliente(notaMemorizzata.getpId());
				listaReferenti= mDataSource.getReferenteIdClienteOrdinatoCognome(notaMemorizzata.getpId(), crescente);
				int numeroReferenti = listaReferenti.size();
				for (int i = 0; i < numeroReferenti; i++) {
					DGen.SavePreferencesBoolean(getActivity(), "i"+i, false);
				}
				listreferenti= getListView();
				refAdapter = new ReferentiAdapter(getActivity(), R.layout.custum_row_view_listview, listaReferenti);
				listreferenti.setAdapter(refAdapter);
			}

			
			/**
			 * Opens the add/edit dialog for a contact. The phone, fax, mobile and mail EditTexts
			 * are stored in fields, not locals, because onActivityResult later writes picked
			 * contact data into them. Both Save and the neutral button check the lock, store the
			 * contact, touch the record's modification date and reload the list.
			 */
			public void aggiungiModificaReferente(final Referenti referente, final Boolean nuovoReferente) {
				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
				dialogedit1.setTitle(getString(R.string.referente));
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View  dialogReferente = inflater.inflate(R.layout.dialog_referenti, null);
				dialogedit1.setView(dialogReferente);

				final EditText edtnome=(EditText)dialogReferente.findViewById (R.id.DREdtnome);
				final EditText edtcognome=(EditText)dialogReferente.findViewById (R.id.DRedtcognome);;
				final EditText edtfunzione=(EditText)dialogReferente.findViewById (R.id.DRedtfunzione);;
				edttelefono=(EditText)dialogReferente.findViewById (R.id.DRedttelefono);;
				edtfaxr=(EditText)dialogReferente.findViewById (R.id.DRedtfax);;
				edtcell=(EditText)dialogReferente.findViewById (R.id.DRedtcellulare);
				edtmail=(EditText)dialogReferente.findViewById (R.id.DRedtmail);
				final EditText edtmemo=(EditText)dialogReferente.findViewById (R.id.DRedtnote);
				bttpicktele = (ImageButton)dialogReferente.findViewById(R.id.DRbtttelefonopick);
				bttpickfax = (ImageButton)dialogReferente.findViewById(R.id.DRbttfaxpick);
				bttpickmobile = (ImageButton)dialogReferente.findViewById(R.id.DRbttmobilepick);
				bttpickmail = (ImageButton)dialogReferente.findViewById(R.id.DRbttmailpick);

				//------------------------------------------------------------
				if (nuovoReferente==false){
		             edtnome.setText(referente.getpNomeReferente());
		             edtcognome.setText(referente.getpCognomeReferente());
		             edtfunzione.setText(referente.getpFunzioneReferente());
		             edttelefono.setText(referente.getpTelRefernte());
		             edtfaxr.setText(referente.getpFaxReferente());
		             edtcell.setText(referente.getpCelReferente());
		             edtmail.setText(referente.getpMaileferente());
		             edtmemo.setText(referente.getpMemoReferente());
				}else {
					Log.i("ADD REFERENTE", notaMemorizzata+"/"+edttelefono);
					edttelefono.setText(notaMemorizzata.getpTelefono());
					edtfaxr.setText(notaMemorizzata.getpFax());
					edtmail.setText(notaMemorizzata.getpCap());
				}
				
				 // The pick is started through getParentFragment(), so the request code comes back
				 // in an activity result rather than here. Exceptions, for example a null parent
				 // fragment, are swallowed and the dialog stays open.
				 bttpicktele.setOnClickListener(new OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						try {
  							Intent intent = new Intent(Intent.ACTION_PICK);
  			            	intent.setType(Contacts.CONTENT_TYPE);
  			            	getParentFragment().startActivityForResult(intent,PICK_CONTACT_TELE);
  						}catch (Exception e) {
						}

  		            }
  				});
				 bttpickfax.setOnClickListener(new OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						try {
  							Intent intent = new Intent(Intent.ACTION_PICK);
  			            	intent.setType(Contacts.CONTENT_TYPE);
  			            	getParentFragment().startActivityForResult(intent,PICK_CONTACT_FAC);
  						}catch (Exception e) {
						}

  		            }
  				});
				 bttpickmobile.setOnClickListener(new OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						try {
  							Intent intent = new Intent(Intent.ACTION_PICK);
  			            	intent.setType(Contacts.CONTENT_TYPE);
  			            	getParentFragment().startActivityForResult(intent,PICK_CONTACT_MOBILE);
  						}catch (Exception e) {
						}

  		            }
  				});
				 // Unlike the three phone picks, this call has no try, so an exception reaches the
				 // click handler.
				 bttpickmail.setOnClickListener(new OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						Intent intent = new Intent(Intent.ACTION_PICK);
  		            	intent.setType(Contacts.CONTENT_TYPE);
  		            	getParentFragment().startActivityForResult(intent,PICK_CONTACT_MAIL);
  		            }
  				});
				 

				dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				// Same save path as the positive button, then the contact is also added to the
				// device address book. The address-book call runs after the lock check whatever
				// its outcome, with the full name, numbers, role and the record's name and joined
				// address.
				dialogedit1.setNeutralButton(getString(R.string.aggiungiclientecontatti),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        		mDataSource.open();
	                    			String tnome = edtnome.getText().toString();
	                    			String tcognome = edtcognome.getText().toString();
	                    			String tfunzione = edtfunzione.getText().toString();
	                    			String tmemo = edtmemo.getText().toString();
	                    			String ttel = edttelefono.getText().toString();
	                    			String tfax = edtfaxr.getText().toString();
	                    			String tcel = edtcell.getText().toString();
	                    			String tmail = edtmail.getText().toString();
	                    			
	                    			if (DLock.isLocked ==false){
	                    				DGen.databaseAggiornato(getActivity());
	                    				// aggiornaDataModificaCliente uses mDataSource, so it has
	                    				// to run before the close below.
	                    				if (nuovoReferente){
	                    					mDataSource.addreferente(notaMemorizzata.getpId(), tnome, tcognome,tfunzione,
	                    							tmemo,ttel,  tfax, tcel, tmail,  null);
	                    					aggiornaDataModificaCliente(notaMemorizzata);
	                    				} else {
	                    					mDataSource.aggiornaReferenteDaItem(referente.getpIdReferente(),notaMemorizzata.getpId(),
	                    							tnome, tcognome,tfunzione,tmemo, ttel,  tfax, tcel, tmail, null );
	                    					aggiornaDataModificaCliente(notaMemorizzata);
	                    				}
	                    			} else {
	                    				DLock.dialogLocked(getActivity());
	                    			}
	                    			mDataSource.close();
	                    			dialog.dismiss();
	                    			aggiornaReferenti();
	                    			DGen.aggiungicontattoarubrica(getActivity(),tnome + " "+ tcognome ,
	                    					ttel,tcel,tmail,tfunzione, 
	                    					notaMemorizzata.getpNome() , notaMemorizzata.getpInidirizzo()
				        				+" "+notaMemorizzata.getpCitta()+ " "+notaMemorizzata.getpNazione());
	                        }
	                    });
				
				// Saves only when the lock is off. New contacts are added under notaMemorizzata's
				// id; existing ones are updated by their own id.
				dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {

	                    		mDataSource.open();
	                    			String tnome = edtnome.getText().toString();
	                    			String tcognome = edtcognome.getText().toString();
	                    			String tfunzione = edtfunzione.getText().toString();
	                    			String tmemo = edtmemo.getText().toString();
	                    			String ttel = edttelefono.getText().toString();
	                    			String tfax = edtfaxr.getText().toString();
	                    			String tcel = edtcell.getText().toString();
	                    			String tmail = edtmail.getText().toString();
	                    			
	                    			if (DLock.isLocked ==false){
	                    				DGen.databaseAggiornato(getActivity());
	                    				if (nuovoReferente){
	                    					mDataSource.addreferente(notaMemorizzata.getpId(), tnome, tcognome,tfunzione,
	                    							tmemo,ttel,  tfax, tcel, tmail,  null);
	                    					aggiornaDataModificaCliente(notaMemorizzata);
	                    				} else {
	                    					mDataSource.aggiornaReferenteDaItem(referente.getpIdReferente(),notaMemorizzata.getpId(),
	                    							tnome, tcognome,tfunzione,tmemo, ttel,  tfax, tcel, tmail, null );
	                    					aggiornaDataModificaCliente(notaMemorizzata);
	                    				}
	                    			} else {
	                    				DLock.dialogLocked(getActivity());
	                    			}
	                    			mDataSource.close();
	                    			dialog.dismiss();
	                    			aggiornaReferenti();
	                        }
	                    });
				dialogedit1.show();
			}

		
						/**
						 * Reads the contact id from the last path segment of the picked URI and
						 * collects all Phone rows for it. More than one number opens a chooser;
						 * otherwise the single number, or "" when none was found, goes straight
						 * into the field. Dashes are removed, so "333-123-4567" becomes
						 * "3331234567". If data is null, the catch and finally still run and the
						 * field is set to "".
						 */
						public void returnPhoneNumber(Intent data, final EditText edttext) {
							Cursor cursor = null;
							phoneNumber="";
							List<String> allNumbers = new ArrayList<String>();
							AlertDialog alert;
							AlertDialog.Builder builder;
							final CharSequence[] items1;
							try {
								Uri result = data.getData();
								 
								String id = result.getLastPathSegment();
								cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
										null,
										Phone.CONTACT_ID +"=?" , new String[]{id}, null);
								int phoneIdx = cursor.getColumnIndex(Phone.DATA);
								if (cursor.moveToFirst()) {
									while (cursor.isAfterLast() == false) {
										phoneNumber = cursor.getString(phoneIdx);
										allNumbers.add(phoneNumber);
										cursor.moveToNext();
									}
								} 
							} catch (Exception e) {
								Log.i("try cursor evception ", ""+cursor);
							} finally {
								if (cursor != null) {
									cursor.close();
								}
								Log.i("TAb3 Phone number", "BTTSEARCH alnumeber size/"+allNumbers.size());
								// The chooser is built in every case but shown only when there are
								// at least two entries.
								items1 =  allNumbers.toArray(new String[allNumbers.size()]);
								 builder = new AlertDialog.Builder(getActivity());
							        builder.setTitle(getString(R.string.referenteScegliNumero));
							        final CharSequence[] items = items1;
							        builder.setItems(items, new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int item) {
							            	String selectedNumber = items[item].toString() ;
							            	selectedNumber = selectedNumber.replace("-", "");
							            	phoneNumber = selectedNumber;
									    	edttext.setText(phoneNumber);
									    	Log.i("TAb3 Phone number", "BTTSEARCH pfonenumberuilder/"+phoneNumber);
							            }
							        });
							        alert = builder.create();
							        if (allNumbers.size() > 1) {
							        	alert.show();
	                                } else {
	                                        String selectedNumber = phoneNumber.toString();
	                                        selectedNumber = selectedNumber.replace("-", "");
	                                        Log.i("TAb3 Phone number", "BTTSEARCH selected/"+phoneNumber);
	                                        phoneNumber = selectedNumber;
	                                        edttext.setText(phoneNumber);
	                                        
	                                }
									
							}
							if (phoneNumber.length()==0){}
						}

						/**
						 * Same flow as returnPhoneNumber but over Email rows, with no character
						 * stripping. With no address found the field is set to "".
						 */
						public void returnMailAddress(Intent data, final EditText edtmail) {
							Cursor cursor = null;
							mailAddres="";
							List<String> allNumbers = new ArrayList<String>();
							AlertDialog alert;
							AlertDialog.Builder builder;
							final CharSequence[] items1;
							try {
							Uri result = data.getData();
						 	String id = result.getLastPathSegment();
						 	cursor = getActivity().getContentResolver().query(Email.CONTENT_URI,
									null,
									Email.CONTACT_ID + " = ?" , new String[]{id}, null);

						 	int phoneIdx = cursor.getColumnIndex(Email.DATA);
						 	if (cursor.moveToFirst()) {
						 		while (cursor.isAfterLast() == false) {
						 				mailAddres = cursor.getString(phoneIdx);
									allNumbers.add(mailAddres);
									cursor.moveToNext();
								}
							}
							} catch (Exception e) {
								Log.i("try cursor evception ", ""+cursor);
							} finally {
								if (cursor != null) {
									cursor.close();
								}
								items1 =  allNumbers.toArray(new String[allNumbers.size()]);
								 builder = new AlertDialog.Builder(getActivity());
						        builder.setTitle(getString(R.string.referenteScegliMail));
						        final CharSequence[] items = items1;
						        builder.setItems(items, new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int item) {
						            	String selectedNumber = items[item].toString() ;
								    	mailAddres = selectedNumber;
								    	edtmail.setText(mailAddres);
						            }
						        });
						        alert = builder.create();
						        if (allNumbers.size() > 1) {
						         alert.show();
                                } else {
                                        String selectedNumber = mailAddres.toString();
                                        mailAddres = selectedNumber;
                                        edtmail.setText(mailAddres);
                                        
                                }

							}
							if (mailAddres.length()==0){}
							
						}
						

			/**
			 * Ignores cancelled picks, then routes each request code to the matching field of the
			 * contact dialog opened most recently.
			 */
			@Override
			public void onActivityResult(int reqCode, int resultCode, Intent data) {
				Log.i("TAB3 on activity result tabfragment", "BTTSEARCH resultcode("+resultCode);
				if (resultCode == RESULT_OK) {
					switch (reqCode) {
					case       PICK_CONTACT_TELE:
						returnPhoneNumber(data, edttelefono);
						break;
					case       PICK_CONTACT_FAC:
						returnPhoneNumber(data, edtfaxr);
						break;
					case       PICK_CONTACT_MOBILE:
						returnPhoneNumber(data, edtcell);
						break;
					case       PICK_CONTACT_MAIL:
						returnMailAddress(data, edtmail);
						break;
					}
					
				}
			}

			
			/**
			 * Rewrites the whole record with its own values except the modification time, which
			 * becomes now. The caller must have mDataSource open. When locked, only the lock
			 * dialog is shown.
			 */
			public void aggiornaDataModificaCliente(posizioneGps cliente) {
				if (DLock.isLocked ==false){
				long datainmilis =System.currentTimeMillis();
					mDataSource.aggiornaClienteDaItem(cliente.getpId(), cliente.getpTipo(), 
							cliente.getpNome(),datainmilis,
							cliente.getpLatitudine(), cliente.getpLongitudine(), cliente.getpMemo(),
							cliente.getpInidirizzo(), cliente.getpCitta(), cliente.getpDistanza(),
							cliente.getpPrecisione(), null,
							cliente.getpCap(), cliente.getpProvincia(),cliente.getpTelefono(),
							cliente.getpFax(), cliente.getpSito(), cliente.getpNazione() , cliente.getpDataAttivita(), 
							cliente.getpGiorniAttivita(), cliente.getpMesiAttivita()  ,
							cliente.getpFree1(), cliente.getpFree2(), cliente.getpFree3(), cliente.getpFree4(),
							cliente.getpTipoattivita() , 
							cliente.getpSpare1(),cliente.getpSpare2(),
							cliente.getpSpare3() , cliente.getpSpare4(),cliente.getpFree5(),  cliente.getpFree6(), 
							cliente.getpFree7(),  cliente.getpFree8());
					
				}else {
					DLock.dialogLocked(getActivity());
				}
				
			}

	
			/**
			 * Offers four ways to set the record's position: current location, geocoding the
			 * address, clearing it, or typing coordinates by hand. The lock is tested before the
			 * list opens and again inside each option before writing. Each write stores distance
			 * 0, takes the time of the click as modification time, then reloads and redisplays the
			 * record with contact rebuilding.
			 */
			public void aggiornaCoordinate(final posizioneGps cliente) {
				if (DLock.isLocked ==false){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    builder.setTitle(getResources().getString(R.string.coo_sceglititolo));
			    String coordinategps =getResources().getString(R.string.coo_recuperacoordinateGPS);
			    String coordinatedaindirizzo=getResources().getString(R.string.coo_recuperadacoordinatedaindirizzo);
				String nocoordinate=getResources().getString(R.string.coo_nonsalvarecoordinate);
				String coordianteManuali=getResources().getString(R.string.coo_cambiacoordinatemanualemente);
			        final CharSequence[] optimg = {coordinategps, coordinatedaindirizzo, nocoordinate, coordianteManuali };
					builder.setItems(optimg, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            		long datainmillis =System.currentTimeMillis();
								String indirizzo= cliente.getpInidirizzo();
								String citta= cliente.getpCitta();
								String nazione= cliente.getpNazione();
								
			                		switch (which) {
									case 0: {
										mDataSource.open();
										// Accuracy is truncated to whole units, for example 12.7
										// becomes 12. With no fix at all, recuperaCoordinate
										// returns 0,0.
										Location posizione=recuperaCoordinate();
										Double  latitudinememo= posizione.getLatitude();
										Double longitutinememo = posizione.getLongitude();  
										long precisione= (long) posizione.getAccuracy();
										
										// se non esiste l'INDIRIZZO ed è possibile conttattare internet
										if (cliente.getpInidirizzo().length()==0) {
								        		if (internetIsOnline()) {
								        			String[] result = ritornaIndirizzoDaCoordinate(latitudinememo, longitutinememo);
								        			indirizzo=result[0];
											   		citta=result[1];
											   		String nazione2=result[2];
								        		} else {
								        			indirizzo=cliente.getpInidirizzo();
											   		citta=cliente.getpCitta();
								        			nazione=cliente.getpNazione();
								        			Toast.makeText(getActivity(), getResources().getString(R.string.networknondispobile), Toast.LENGTH_LONG).show();
								        		}
								        }else {
								        	indirizzo=cliente.getpInidirizzo();
										   	citta=cliente.getpCitta();
								        	nazione=cliente.getpNazione();
										}

			                			if (DLock.isLocked ==false){
			    	                		DGen.databaseAggiornato(getActivity());					
											mDataSource.aggiornaClienteDaItem(cliente.getpId(), cliente.getpTipo(), 
													cliente.getpNome(),datainmillis,
													latitudinememo, longitutinememo, cliente.getpMemo(),
													indirizzo, citta, (float) 0,
													(long) precisione, null, 
													cliente.getpCap(),cliente.getpProvincia(),cliente.getpTelefono(),
													cliente.getpFax(), cliente.getpSito(),cliente.getpNazione(), cliente.getpDataAttivita(), 
													cliente.getpGiorniAttivita(), cliente.getpMesiAttivita() ,	
													cliente.getpFree1(), cliente.getpFree2(), cliente.getpFree3(), cliente.getpFree4(),
													cliente.getpTipoattivita(), 
													cliente.getpSpare1(),cliente.getpSpare2(),        
													cliente.getpSpare3() , cliente.getpSpare4(), cliente.getpFree5(),  cliente.getpFree6(), 
													cliente.getpFree7(),  cliente.getpFree8());
											// The record is reread after the write, so the header
											// shows the stored values and not the dialog's local
											// copies.
											notadaFR= mDataSource.getCliente(cliente.getpId());
											visualizzaNotaFragmentCreato (notadaFR, true);
			                			} else {
				                			DLock.dialogLocked(getActivity());
				                		}
										mDataSource.close();
										dialog.dismiss();
										aggiornaReferenti();
										//-----------------------------------------------------------------
										break;
									}
									case 1: {
										//-------------- recupera coordinate da indirizzo ---------------
										Log.i("11111111111111111111","11111111111111111111111");
										// The full address is geocoded first. For example "Via
										// Roma 1 Torino Italia" with no match is retried as
										// "Torino Italia", and that result is used only when
										// coordinatedaCitta is true; otherwise the coordinates
										// stay 0,0. The precision is stored as 1000 in either
										// case.
										String indirizzoDaRicercare= indirizzo+ " "+citta+" "+nazione;
									    List<Address> addresses;
									    Geocoder geocoder = new Geocoder(getActivity());
									    Double latitudinememo =0.0;
										Double longitutinememo =0.0; 
										long precisione = 1000;
									    try {
									    	addresses = geocoder.getFromLocationName(indirizzoDaRicercare,	1);
									    	if(addresses.size() > 0) {
										        Address address = addresses.get(0);
										        longitutinememo = address.getLongitude();
										        latitudinememo = address.getLatitude();
										    } else {
										    	indirizzoDaRicercare=citta+" "+nazione;
										    	addresses = geocoder.getFromLocationName(indirizzoDaRicercare,	1);
										    	if(addresses.size() > 0 && coordinatedaCitta==true) {
											        Address address = addresses.get(0);
											        longitutinememo = address.getLongitude();
											        latitudinememo = address.getLatitude();
											    }
										    }
										    Toast.makeText(getActivity(), getString(R.string.coo_coordinatetrovate)+latitudinememo+"/"+longitutinememo, Toast.LENGTH_SHORT).show();
									    } 
									    catch (IOException ex2) 
										{
										    // On IOException the toast still reports the
										    // coordinates, which at that point are still 0.0/0.0.
										    Toast.makeText(getActivity(), getString(R.string.coo_coordinatetrovate)+latitudinememo+"/"+longitutinememo, Toast.LENGTH_SHORT).show();
										    ex2.printStackTrace();
										}
										//-------------------------------------- CAMBIA COODDINATE ---------------------------------------------------
										mDataSource.open();
						    			if (DLock.isLocked ==false){
						    				DGen.databaseAggiornato(getActivity());
						    				mDataSource.aggiornaClienteDaItem(cliente.getpId(), cliente.getpTipo(), 
													cliente.getpNome(),datainmillis,
													latitudinememo, longitutinememo, cliente.getpMemo(),
													indirizzo, citta, (float) 0,
													(long) precisione, null,
													cliente.getpCap(),cliente.getpProvincia(),cliente.getpTelefono(),
													cliente.getpFax(), cliente.getpSito(),cliente.getpNazione(), cliente.getpDataAttivita(), 
													cliente.getpGiorniAttivita(), cliente.getpMesiAttivita() ,	
													cliente.getpFree1(), cliente.getpFree2(), cliente.getpFree3(), cliente.getpFree4(),
													cliente.getpTipoattivita(), 
													cliente.getpSpare1(),cliente.getpSpare2(),        
													cliente.getpSpare3() , cliente.getpSpare4(), cliente.getpFree5(),  cliente.getpFree6(), 
													cliente.getpFree7(),  cliente.getpFree8());
											notadaFR= mDataSource.getCliente(cliente.getpId());
											visualizzaNotaFragmentCreato (notadaFR, true);
						    			} else {
						    				DLock.dialogLocked(getActivity());
						    			}
						    			mDataSource.close();
						    			dialog.dismiss();
										aggiornaReferenti();
										break;
									}
									// Option 2 clears the position by storing 0,0 with precision
									// 1000. The address and city come from the record.
									case 2: {
										Log.i("22222222222222222222","222222222222222222222");
										mDataSource.open();
										Double latitudinememo =0.0;
										Double longitutinememo =0.0; 
										long precisione = 1000;
						    			if (DLock.isLocked ==false){
						    				DGen.databaseAggiornato(getActivity());
						    				mDataSource.aggiornaClienteDaItem(cliente.getpId(), cliente.getpTipo(), 
													cliente.getpNome(),datainmillis,
													latitudinememo, longitutinememo, cliente.getpMemo(),
													indirizzo, citta, (float) 0,
													(long) precisione, null,
													cliente.getpCap(),cliente.getpProvincia(),cliente.getpTelefono(),
													cliente.getpFax(), cliente.getpSito(),cliente.getpNazione(), cliente.getpDataAttivita(), 
													cliente.getpGiorniAttivita(), cliente.getpMesiAttivita() ,	
													cliente.getpFree1(), cliente.getpFree2(), cliente.getpFree3(), cliente.getpFree4(),
													cliente.getpTipoattivita(), 
													cliente.getpSpare1(),cliente.getpSpare2(),        
													cliente.getpSpare3() , cliente.getpSpare4(), cliente.getpFree5(),  cliente.getpFree6(), 
													cliente.getpFree7(),  cliente.getpFree8());
											notadaFR= mDataSource.getCliente(cliente.getpId());
											visualizzaNotaFragmentCreato (notadaFR, true);
						    			} else {
						    				DLock.dialogLocked(getActivity());
						    			}
						    			mDataSource.close();
						    			dialog.dismiss();
										aggiornaReferenti();
										break;
									}
									case 3: {
										//-------------------------------------------------------------------------------------
										AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
										dialogedit1.setTitle(getString(R.string.referente));
										LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										View  dialogReferente = inflater.inflate(R.layout.dialog_cambia_coordinate, null);
										dialogedit1.setView(dialogReferente);
										final EditText edtlati=(EditText)dialogReferente.findViewById (R.id.edtlatidialog);
										final EditText edtlongi=(EditText)dialogReferente.findViewById (R.id.edtlongidialog);
										dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										
										dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),
							                    new DialogInterface.OnClickListener() {
							                        public void onClick(DialogInterface dialog, int which) {
							                        		
							        						
							                        		// Manual coordinates go through DGen.StringToDouble.
							                        		// The address and city are taken from the stored
							                        		// record.
							                        		double latitudinememo = DGen.StringToDouble(edtlati.getText().toString());
							                        		double longitutinememo  = DGen.StringToDouble(edtlongi.getText().toString());
															long precisione = 1000;
															String indirizzo= cliente.getpInidirizzo();
															String citta= cliente.getpCitta();
															if (DLock.isLocked ==false){
								                    				DGen.databaseAggiornato(getActivity());
							                        		mDataSource.aggiornaClienteDaItem(cliente.getpId(), cliente.getpTipo(), 
																cliente.getpNome(),datainmillis,
																latitudinememo, longitutinememo, cliente.getpMemo(),
																indirizzo, citta, (float) 0,
																(long) precisione, null,
																cliente.getpCap(),cliente.getpProvincia(),cliente.getpTelefono(),
																cliente.getpFax(), cliente.getpSito(),cliente.getpNazione(), cliente.getpDataAttivita(), 
																cliente.getpGiorniAttivita(), cliente.getpMesiAttivita() ,	
																cliente.getpFree1(), cliente.getpFree2(), cliente.getpFree3(), cliente.getpFree4(),
																cliente.getpTipoattivita(), 
																cliente.getpSpare1(),cliente.getpSpare2(),        
																cliente.getpSpare3() , cliente.getpSpare4(), cliente.getpFree5(),  cliente.getpFree6(), 
																cliente.getpFree7(),  cliente.getpFree8());

								                    			notadaFR= mDataSource.getCliente(cliente.getpId());
												    			visualizzaNotaFragmentCreato (notadaFR, true);
															} else {
																DLock.dialogLocked(getActivity());
															}
								                			// The values are saved only when Save is pressed in
								                			// this inner dialog. The option list itself is
								                			// dismissed right after the inner dialog is shown.
								                			dialog.dismiss();
							                        }
							                    });
										dialogedit1.show();

										//-------------------------------------------------------------------------------------
										dialog.dismiss();
										break;
									}

									default:
										break;
									}
	
					    			
			                } 
			        });
					builder.show();
					//-----------------------------------------------------------------------------------------------
				}else {
					DLock.dialogLocked(getActivity());
				}
					
				
			}
			
			


			/**
			 * Order matters here. LoadPreferences runs first so notadadestroy is set. The
			 * DataSource must exist before any query. The spinner maps must be filled before the
			 * first header fill, which reads them.
			 */
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				LoadPreferences();
				mDataSource = new DataSource(getActivity());
				mDataSource.open();

				mDataSource.settavisualizzati(null);
				
				TipologiaRefreshSpinner(spntipologia);
				
				// Falls back to the saved id only when it is positive, so -1 (none) and -2
				// (deleted) both lead to the empty placeholder.
				if(notadaFR==null){
					if (notadadestroy>0)
					{
						try {
							notadaFR =  mDataSource.getCliente(notadadestroy);
						} catch (Exception e) {
							notadaFR =null;
						}


					}else notadaFR =null;
				}
								
				visualizzaNotaFragmentCreato (notadaFR, dainterface);
				
				bttvaiamappa.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Map preferences are reread on each click so changed settings take effect
						// without recreating the fragment.
						LoadPreferencesToMap();
						onGoingToMapsListenerFR3.visualizzamappaFR4(notaMemorizzata.getpLatitudine(),notaMemorizzata.getpLongitudine(), d3d, zzoom);
					}
				});
				
				bttesportapdf1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// PDF export runs only on API level 19 or higher; older devices get a
						// version dialog.
						if (Build.VERSION.SDK_INT >= 19){ 
							creaPdfDialog();
						} else {
							DGen.dialogVersione(getActivity());
						}
					}
				});

				bttsedisecondarie.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tabFragment11SediSecondarie.tabFragment11SediSecondarie(notaMemorizzata.getpId());
						
					}
				});

				bttdatifinanziari.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tabFragment10DatiFinanziari.tabFragment10DatiFinanziari(notaMemorizzata.getpId());
						
					}
				});
				bttcronologia.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Lists the history names oldest first, since new entries are appended.
						// Picking an entry that still exists opens it through vaiANotaTabs.
						// Picking one whose record is gone removes that entry and saves the
						// shorter list.
						if(DGen.cronologiaTab3 != null){
							//------------------- LIST DIALOG PER CRONOLOGIA -----------------------------------
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(getResources().getString(R.string.cronologia));
							int arraySize=0;
							if (DGen.cronologiaTab3.size()>0){
								arraySize =DGen.cronologiaTab3.size();
							}
							String[] optimg = new String[arraySize];
							for (int i = 0; i <DGen.cronologiaTab3.size() ; i++) {
								optimg[i] = DGen.cronologiaTab3.get(i).getpNome();
							}
							builder.setItems(optimg, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
						
										
										long idcli =DGen.cronologiaTab3.get(which).getpId();
										if (mDataSource.clienteEsiste(idcli)==true){
											Log.i("TAB3", "CHKCLI CRONO/"+DGen.cronologiaTab3.get(which).getpNome()+"/"+DGen.cronologiaTab3.get(which).getpSpare1());
											posizioneGps poi = mDataSource.getCliente(idcli);
											vaiANotaTabs.visualizzaNotaTabs(poi);
										} else {
											DGen.cronologiaTab3.remove(which);
											DGen.SavePreferencesArrayPosizione(getActivity(), DGen.keyCronologia, DGen.cronologiaTab3);
										}
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});
				bttmail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("plain/text");
							// The recipient address is read from the edtCAP field. Failures, such
							// as having no app to handle the intent, are ignored.
							String emailaddress= edtCAP.getText().toString();
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { emailaddress });
							startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						} catch (Exception e) {}
						
					}
				});

				btttelefono.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String numeroTelefono = edttel.getText().toString();
						Intent intentCall;
						String uri = "tel:" + numeroTelefono.trim();
						// ACTION_DIAL only opens the dialer with the number filled in; it does not
						// place the call.
						intentCall = new Intent(Intent.ACTION_DIAL);
						try{
						intentCall.setData(Uri.parse(uri));
						startActivity(intentCall);
						}catch(Exception e){}

					}
				});
				bttsharefax.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DGen.sendMessage(getActivity(), edtfax.getText().toString());

					}
				});
				bttsharetel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DGen.sendMessage(getActivity(), edttel.getText().toString());

					}
				});
				bttShareCoordinates.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// When the fragment is detached, getActivity() is null and
						// DGen.contextFinal is used instead. The coordinates sent are those of
						// notadaFR.
						Context mContext = getActivity();
						if(mContext == null) {
							if(DGen.contextFinal != null) {
								mContext = DGen.contextFinal;
							}
						} 
						DGen.sendCoordinate(mContext, notadaFR);
					}
				});
				bttfax.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String numeroTelefono = edtfax.getText().toString();
						Intent intentCall;
						String uri = "tel:" + numeroTelefono.trim();
						intentCall = new Intent(Intent.ACTION_DIAL);
						try{
						intentCall.setData(Uri.parse(uri));
						startActivity(intentCall);
						} catch(Exception e){}

					}
				});
				
				bttdelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setTitle(getString(R.string.Attenzione));
						dialog.setMessage(getString(R.string.eliminazionecliente));
						dialog.setPositiveButton(getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								if (DLock.isLocked ==false){
									// Deletion happens only for a stored record (id >= 0).
									// DGen.cancellaCliente receives a new object that carries only
									// the id. aggiornaReferenti runs while the deleted id is still
									// in notaMemorizzata.
									if (notaMemorizzata.getpId()>=0){
										posizioneGps notaDacancellare = new posizioneGps();
										notaDacancellare.setpId(notaMemorizzata.getpId());
										DGen.cancellaCliente(getActivity(),notaDacancellare);
										aggiornaReferenti();
										notaMemorizzata= new posizioneGps();
										// The -2 placeholder is also written to "notasalvata", so
										// the next onActivityCreated finds no positive id and
										// shows no record.
										notaMemorizzata.setpId(-2);
										visualizzaDatiCliente(notaMemorizzata, true);
										DGen.SavePreferencesLong(getActivity(), "notasalvata", -2 );
										vaiANotaTabs.visualizzaNotaTabs(notaMemorizzata);
										attivaPulsanti(false);
										edtnome.setText("");	
										Log.i("TAB3 aggiorna listView delete", "XXXXXXXXXXXXXXXXXXXXXXXXXXXX");
				                		aggiornaLista.refreshListView();
									}
								} else {
		                			DLock.dialogLocked(getActivity());
		                		}
								dialogInterface.dismiss();
							}
						});
						dialog.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
						dialog.show();
					}
				});
				
				bttadd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes -1 to the editor instead of the current record's id.
						vaiACliente.visualizzaCliente(-1);
					}
				});
				
				btteditsave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						vaiACliente.visualizzaCliente(notaMemorizzata.getpId());
					}
				});
				
				bttalarm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

		
			        	// Opens the calendar app's insert screen with the title, "address - city"
			        	// as location, and phone plus name as description. Start and end are both
			        	// now; the user finishes the event there.
			        	Intent calIntent = new Intent(Intent.ACTION_INSERT);
						calIntent.setData(Events.CONTENT_URI);
						calIntent.putExtra(Events.TITLE,notaMemorizzata.getpNome());
						calIntent.putExtra(Events.EVENT_LOCATION,notaMemorizzata.getpInidirizzo()+" - "+notaMemorizzata.getpCitta());
						calIntent.putExtra(Events.DESCRIPTION,notaMemorizzata.getpTelefono()+" "+ notaMemorizzata.getpNome());
						calIntent. putExtra(Events.ALL_DAY, false);
						calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,System.currentTimeMillis());
						calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, System.currentTimeMillis());

						
						startActivity(calIntent);
		
				        
					}
				});
				if (notaMemorizzata.getpId()<0)
					attivaPulsanti(false); else attivaPulsanti(true);

				
				bttfile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						visualFile.visualizzaFile(notaMemorizzata.getpId(), notaMemorizzata.getpNome());
					}
				});
				
				bttofferte.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						visualOfferte.visualizzaOfferte(notaMemorizzata.getpId(), notaMemorizzata.getpNome());
					}
				});
				
				bttattivita.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						vaiAAttivita.visualizzaAttivita(notaMemorizzata.getpId());
					}
				});
				
				bttaddreferente.setVisibility(View.VISIBLE);
				
				//---------------------------------------------------------
				mostraCliente(View.GONE);
				
				bttaggiornacoordinate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						aggiornaCoordinate(notaMemorizzata);
					}
				});
				
				// Expanding fills the address block from notaMemorizzata; collapsing hides the
				// rows and clears those fields through visualizzaDatiCliente(…, true).
				bttmostracliente1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clienteMostrato==false) {
							clienteMostrato=true;
							mostraCliente(View.VISIBLE);
							bttmostracliente1.setImageResource(R.drawable.ic_action_collapse);
							visualizzaDatiCliente(notaMemorizzata, false);
						} else {
							clienteMostrato=false;
							mostraCliente(View.GONE);
							bttmostracliente1.setImageResource(R.drawable.ic_action_expand);
							visualizzaDatiCliente(notaMemorizzata, true);
							
						}
					}
				});
				//-------------------------------------------------------------------------
				bttaddreferente.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Referenti newReferente= new Referenti();
						aggiungiModificaReferente(newReferente, true);
					}
				});
				
				List<Referenti> listaReferenti = new ArrayList<Referenti>();
				listaReferenti= mDataSource.getReferenteIdClienteOrdinatoCognome(notaMemorizzata.getpId(), crescente);
				int numeroReferenti = listaReferenti.size();
				// A record without contacts opens with its details expanded, so the header is not
				// a bare title.
				if (numeroReferenti==0){
					clienteMostrato=true;
					mostraCliente(View.VISIBLE);
					bttmostracliente1.setImageResource(R.drawable.ic_action_collapse);
					visualizzaDatiCliente(notaMemorizzata, false);
				}
				
				for (int i = 0; i < numeroReferenti; i++) {
					DGen.SavePreferencesBoolean(getActivity(), "i"+i, false);
				}
					listreferenti= getListView();
					refAdapter = new ReferentiAdapter(getActivity(), R.layout.custum_row_view_listview, listaReferenti);
					listreferenti.setAdapter(refAdapter);
					listreferenti.setItemsCanFocus(false);
					// The position includes the header row. ListView.getItemAtPosition accounts
					// for header views, so it returns the matching Referenti.
					listreferenti.setOnItemClickListener (new OnItemClickListener() {
						  @Override
						  public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(getResources().getString(R.string.scegli));
							String modifica=getResources().getString(R.string.modifica);
							String elimina=getResources().getString(R.string.elimina);
							String annulla=getResources().getString(R.string.annulla);
							String condividiBigliettoContatto =getString(R.string.condividiCOntatto);
							final CharSequence[] optimg = { modifica, elimina, annulla, condividiBigliettoContatto};
							builder.setItems(optimg, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Referenti referenteSelezionato;
									 switch (which) {
					                		case 0:
						                			referenteSelezionato = (Referenti) listreferenti.getItemAtPosition(position);
													// The list is reloaded right away, while the edit
													// dialog is still open; saving in the dialog reloads
													// it again.
													aggiungiModificaReferente(referenteSelezionato, false);
					                				aggiornaReferenti();
					                				break;
					                		case 1:
												// Deletion is blocked while the lock is on;
												// otherwise the contact is removed, the list is
												// reloaded and the database is marked as updated.
												if (DLock.isLocked ==false){

														referenteSelezionato = (Referenti) listreferenti.getItemAtPosition(position);
														mDataSource.open();
														mDataSource.deleteReferente(referenteSelezionato);
		                				               	aggiornaReferenti();	
		                			                	DGen.databaseAggiornato(getActivity());					
												} else {
				                					DLock.dialogLocked(getActivity());
				                				}		                			 
		                				      	break;
					                		case 2:
					                			
					                			break;
					                		case 3:
					                			referenteSelezionato = (Referenti) listreferenti.getItemAtPosition(position);
					                			DGen.condividiBigliettoDaVisitaVcF(getActivity(), notaMemorizzata, referenteSelezionato);
					                			
					                			break;
								                default:
								                	break;
								                }
									 dialog.dismiss();
								 
								}
								
							});
							 
							AlertDialog alert = builder.create();
							alert.show();

							
						  }
					});

					mDataSource.close();
			}
			
			
	/**
	 * Returns the _id of the first calendar row the query returns, or -1 when there is none.
	 */
	private long getCalendarId(){
			String[] projection = new String[] {"_id"};
			String selection = "account_name = ? account_type = ? ";
			Cursor calendarCursor = getActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, 
					projection, 
					selection, 
					null, 
					null);
			if (calendarCursor.moveToFirst()){
				long calId = calendarCursor.getLong(0);
				return calId;
			}
			return -1;
		}		
					
			
			/**
			 * Applies the visibility to the twelve fixed detail rows. A free-field row follows it
			 * only when the flag for its key (1 to 8) in DGen.hashProprieta is true; otherwise the
			 * row stays GONE. A missing key throws, and the rows after it keep their previous
			 * visibility.
			 */
			private void mostraCliente(final int mostrato) {
				llayoutl1.setVisibility(mostrato);
				llayoutl2.setVisibility(mostrato);
				llayoutl3.setVisibility(mostrato);
				llayoutl4.setVisibility(mostrato);
				llayoutl5.setVisibility(mostrato);
				llayoutl6.setVisibility(mostrato);
				llayoutl61.setVisibility(mostrato);
				llayoutl7.setVisibility(mostrato);
				llayoutl8.setVisibility(mostrato);
				llayoutl9.setVisibility(mostrato);
				llayoutl10.setVisibility(mostrato);
				llayoutl11.setVisibility(mostrato);
				try {
					if (DGen.hashProprieta.get(1).getpBooProprieta()){
						llfree1.setVisibility(mostrato);
					} else {
						llfree1.setVisibility(View.GONE);
					}
					if (DGen.hashProprieta.get(2).getpBooProprieta()){
						llfree2.setVisibility(mostrato);
					} else {
						llfree2.setVisibility(View.GONE);
					}
					if (DGen.hashProprieta.get(3).getpBooProprieta()){
						llfree3.setVisibility(mostrato);
					} else {
						llfree3.setVisibility(View.GONE);
					}
					if (DGen.hashProprieta.get(4).getpBooProprieta()){
						llfree4.setVisibility(mostrato);
					}else {
						llfree4.setVisibility(View.GONE);
					}
					if (DGen.hashProprieta.get(5).getpBooProprieta()){
						llfree5.setVisibility(mostrato);
					}else {
						llfree5.setVisibility(View.GONE);
					}
					if (DGen.hashProprieta.get(6).getpBooProprieta()){
						llfree6.setVisibility(mostrato);
					} else {
						llfree6.setVisibility(View.GONE);
					}
					if (DGen.hashProprieta.get(7).getpBooProprieta()){
						llfree7.setVisibility(mostrato);
					}else {
						llfree7.setVisibility(View.GONE);
					}
					if (DGen.hashProprieta.get(8).getpBooProprieta()){
						llfree8.setVisibility(mostrato);
					}else {
						llfree8.setVisibility(View.GONE);
					}
				}catch (Exception e) {}
				
			}

			/**
			 * Returns the id of the last element of getAllClienti for the given position; an empty
			 * list throws IndexOutOfBoundsException.
			 */
			private long iDultimanota(final double miaLatitudine, final double miaLongitudine) {
				Long iDultimanota=(long) 0;
				Cursor cursor = mDataSource.restituisceCursorClienti();
				cursor.moveToLast();
				List<posizioneGps> elenconNote = mDataSource.getAllClienti(miaLatitudine, miaLongitudine);
				int numNote = elenconNote.size();
				iDultimanota=elenconNote.get(numNote-1).getpId();
				return iDultimanota;
			}

			/**
			 * Sorts by datainmillis in descending order and returns the first id, which is the
			 * newest record; an empty list throws.
			 */
			private long iDultimanotaData(final double miaLatitudine, final double miaLongitudine) {
				Long iDultimanota=(long) 0;
				List<posizioneGps> tempListaPosizioni = mDataSource.sortingModulare(decrescente, coloData,null, miaLatitudine, miaLongitudine);
				posizioneGps ultimanota = tempListaPosizioni.get(0);
				iDultimanota=Long.valueOf(ultimanota.getpId());
				return iDultimanota;
			}
			
			/**
			 * Registers verificaGps (at most every 5 s or 30 m) and reads the GPS last-known fix.
			 * The signal counts as valid only if accuracy is under 11 m and the fix is less than
			 * 5000 ms old: accuracy 8 and age 3 s gives true, age 6 s gives false. Any exception,
			 * such as a missing permission, leaves the fix null and gives false.
			 */
			public boolean segnalegpsvalido(){
				Location posizionegps = null;
				try {
					 if (verificaGps==null) verificaGps =new LocationListener() { public void onLocationChanged(Location location) {}

					public void onProviderDisabled(String provider) { }

					public void onProviderEnabled(String provider) {}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {}};

					locationManager.requestLocationUpdates (LocationManager.GPS_PROVIDER,
							5000, 30, verificaGps);
					posizionegps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);// atrova ultima posizione
					

				}catch(Exception e){}
				if (posizionegps!=null) {
					if (posizionegps.getAccuracy()<11) {
						if ((System.currentTimeMillis() - posizionegps.getTime())<5000){
							return true;
						} else return false;
					} else return false;
				}else return false;
			}
			
			/**
			 * With a fix older than 60 s, it asks the best coarse provider for updates (5 s / 100
			 * m) and takes that provider's last-known fix. With no fix, it registers with 0/0 and
			 * reads the last-known fix. A null result becomes a Location at 0,0 with an empty
			 * provider name.
			 */
			public Location recuperaCoordinate() {
				if (mylocation !=null){
					onLocationChanged(mylocation);
					if ((System.currentTimeMillis() - mylocation.getTime())>60000){
						Criteria criteria = new Criteria();
				   		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				   		String provider = service.getBestProvider(criteria, false);
						 // networklistener is created only once, so the branch that creates it
						 // decides whether later updates write into mylocation. The listener in
						 // the no-fix branch ignores updates.
						 if ( networklistener==null) networklistener = new LocationListener() {

								@Override
								public void onLocationChanged(Location location) {
									mylocation  = location;
								}

								@Override
								public void onProviderDisabled(String providerGps) {
								}

								@Override
								public void onProviderEnabled(String providerGps) {
								}

								@Override
								public void onStatusChanged(String providerGps, int status, Bundle extras) {
								}
							};
				   		service.requestLocationUpdates(provider, 5000, 100, networklistener);
				   		mylocation = service.getLastKnownLocation(provider);
					}
				} else {
					Criteria criteria = new Criteria();
			   		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			   		String provider = service.getBestProvider(criteria, false);
					 if ( networklistener==null) networklistener = new LocationListener() {

							@Override
							public void onLocationChanged(Location location) {
							}

							@Override
							public void onProviderDisabled(String providerGps) {
							}

							@Override
							public void onProviderEnabled(String providerGps) {
							}

							@Override
							public void onStatusChanged(String providerGps, int status, Bundle extras) {
							}
						};
			   		service.requestLocationUpdates(provider, 0, 0, networklistener);
				   	mylocation = service.getLastKnownLocation(provider);
				}
				
				if (mylocation ==null){
					mylocation = new Location("");
					mylocation.setLatitude(0);
					mylocation.setLongitude(0);
				}
				return mylocation;
			}

			/**
			 * Fills the spinner with type descriptions in the order the query returns them and
			 * rebuilds both id/position maps. Entries are overwritten, never cleared, so keys from
			 * earlier calls stay.
			 */
			public void TipologiaRefreshSpinner (Spinner spinner){
				// aggiorna la lista delle tipologie
				mDataSource.open();
				List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
				int numerotipi = elencotiplogia.size();
				String[] tipologieInElenco = new String[numerotipi];
				for (int i = 0; i < numerotipi; i++) {
					HashTipologiaIDtoList.put(""+ elencotiplogia.get(i).getpIdTipologia(), ""+i);
					HashTipologiaListtoID.put(""+ i, ""+elencotiplogia.get(i).getpIdTipologia());
					tipologieInElenco[i]=elencotiplogia.get(i).getpDescrizioneTipologia().toString();
				}
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_dropdown_item, tipologieInElenco);
				spinner.setAdapter(arrayAdapter);
			
			}  
			
			/**
			 * Reopens the DataSource that onPause closed and requests updates every 400 ms or 1 m.
			 * It refreshes the spinner maps before redisplaying, as onActivityCreated does.
			 */
			@Override
			public void onResume()
			{
				super.onResume();
				mDataSource.open();
				locationManager.requestLocationUpdates (provider, 400, 1, this);
				Log.i("SCROLL", "SCROLL ON RESUME");
				if (notadaFR!=null){ 
					if (notadaFR.getpId()<0) attivaPulsanti(false); else attivaPulsanti(true);
				}
				TipologiaRefreshSpinner(spntipologia);
				visualizzaNotaFragmentCreato (notadaFR, dainterface);
				if (tabsDatiNascosto==0) tabsDatiNascosto++;

			}

			/**
			 * Removes only verificaGps. Exceptions, for example when the listener was never
			 * created, are ignored.
			 */
			public void stopgps() {
				final LocationManager locationmanagergps;
				locationmanagergps = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				try {
					locationmanagergps.removeUpdates(verificaGps);
				} catch (Exception e) {}
			}
			
			/**
			 * Each teardown step closes the DataSource and drops every location registration, so
			 * no updates arrive while the fragment is not visible.
			 */
			@Override
			public void onPause() {
				super.onPause();
				mDataSource.close();
				stopgps();
				locationManager.removeUpdates(this);
				try {
					service.removeUpdates(this);
				} catch (Exception e) {}
			}

			@Override
			public void onStop() {
				super.onStop();
				mDataSource.close();
				stopgps();
				locationManager.removeUpdates(this);
				try {
					service.removeUpdates(this);
				} catch (Exception e) {}
			}

			@Override
			public void onDestroy() {
				super.onDestroy();
				// The null check covers a destroy that happens before onActivityCreated has
				// created the DataSource.
				if (mDataSource != null) mDataSource.close();
				stopgps();
				locationManager.removeUpdates(this);
				try {
					service.removeUpdates(this);
					if (networklistener != null) service.removeUpdates(networklistener);
				} catch (Exception e) {}
			}

			@Override
			public void onSaveInstanceState (Bundle savedInstanceState) {
				// Stores the displayed record's id; notaMemorizzata is set in onActivityCreated,
				// so it is non-null after that point.
				savedInstanceState.putLong("notadasalvare", notaMemorizzata.getpId());
				super.onSaveInstanceState(savedInstanceState);
			}


			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onProviderDisabled(String provider) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onStatusChanged(String provider, int status,Bundle extras) {}

			/**
			 * Fragments need a public no-argument constructor so the framework can recreate them.
			 */
			public TabFragment3() {}

			/**
			 * Same value as Activity.RESULT_OK.
			 */
			private static final int  RESULT_OK       = -1;
			/**
			 * Request codes tell onActivityResult which dialog field receives the picked phone,
			 * fax, mobile number or mail address.
			 */
			private static final int    PICK_CONTACT_TELE   = 666;
			private static final int    PICK_CONTACT_FAC   = 667;
			private static final int    PICK_CONTACT_MOBILE   = 668;
			private static final int    PICK_CONTACT_MAIL   = 669;
			/**
			 * Set to 0 in onCreateView and raised to 1 on the first onResume.
			 */
			private int tabsDatiNascosto = 0;
			private long notadadestroy;


			/**
			 * The host activity must implement this interface, along with the others cast in
			 * onAttach; viaAAttivita is not among those casts.
			 */
			public interface OnGoingToMapsListener {
				void visualizzamappaFR4(double latitudineTAB3, double longitudineTAB3,
						boolean d3dTAB3, int zzoomTAB3);
			}
			
			public interface viaAAttivita {
				void visualizzaAttivita(long idCliente , String nomecliente );
			}
			
			public interface VaiAAttivita {
				void visualizzaAttivita(long idCliente);
			}
			
			public interface VaiACliente {
				void visualizzaCliente(long idCliente);
			}
			public interface VisualizzaFile {
				void visualizzaFile(long idCliente, String nome);
			}
			
			public interface VisualizzaOfferte {
				void visualizzaOfferte(long idCliente, String nome);
			}
			
			public interface AggiornaListaClienti {
				void refreshListView();
			}			
			public interface VaiANotaTabs {
				void visualizzaNotaTabs(posizioneGps nota);
			}

			public interface TabFragment11SediSecondarie {
				void tabFragment11SediSecondarie(long idCliente);
			}
			
			public interface TabFragment10DatiFinanziari {
				void tabFragment10DatiFinanziari(long idCliente);
			}
		
			/**
			 * Shows five checkboxes for the PDF sections. Each tick is written to its field at
			 * once, so it sticks even when the dialog is cancelled. On confirm, only the lists for
			 * ticked sections are queried; the others are passed as null to DpdfAsynch, which runs
			 * asynchronously.
			 */
			public void creaPdfDialog(){
				String[] elencoopzioni = {
						getString(R.string.showCliente),
						getString(R.string.showreferenti),
						getString(R.string.showrattivita),
						getString(R.string.showofferta),
						getString(R.string.showfile) };
				
				boolean[] checked = {bCliEsteso, bReferente, bAttivita, bOfferte, bFile };


				AlertDialog.Builder  alert ;

				alert = new AlertDialog.Builder(getActivity());
				alert.setTitle(getString(R.string.opzioni));
				alert.setMultiChoiceItems(elencoopzioni, checked, new DialogInterface.OnMultiChoiceClickListener() {
			
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
					  switch (whichButton) {
	                		case 0:
	                			bCliEsteso=isChecked;
	                			break;
	                		case 1:
		                		bReferente=isChecked;
	                			break;
	                		case 2:
		                		bAttivita=isChecked;
	                			break;
	                		case 3:
		                		bOfferte=isChecked;
	                			break;
	                		case 4:
		                		bFile=isChecked;
	                			break;
	                	}
				}
				});
				
				alert.setPositiveButton(getString(R.string.creaPdf), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					List<Referenti> referentList = null;
					List<Attivita> listaAttivita = null;
					List<Offerta> listaofferta = null;
					List<FileSincronizzati> listafile = null;
					if (bReferente){
						referentList= mDataSource.getReferenteIdCliente(notaMemorizzata.getpId());
					}

					if (bAttivita){
						listaAttivita = mDataSource.getAttivitaIdCliente(notaMemorizzata.getpId(), DGen.decrescente);
					}

					if (bOfferte){
						listaofferta = mDataSource.getOffertaSelezioneConNome(notaMemorizzata.getpId(),
								3, "datachiusura",
								DGen.decrescente,"",-1,-1);

					}
					if (bFile) {
						listafile = mDataSource.getAllFileCliente(notaMemorizzata.getpId(), DGen.decrescente);
					}
					
				
					new DpdfAsynch			(
							getActivity(),
							notaMemorizzata.getpId(), 
							bCliEsteso, bCliEsteso,  
							referentList, 
							listaAttivita,
							listaofferta, 
							listafile,  
							0, 
							99,99)
					.execute();					
				}
				});
					
					alert.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
					alert.show();
			}
		}
