package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import it.drd.genclienti.DLock;
import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.OffertaStatistica;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.TrasportoOrdine;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.dropbox.DSyngGen;
import it.drd.genclienti.mydbhelper;
import it.drd.genclienti.posizioneGps;
import it.drd.listinogestione.DGenListino;
import it.drd.ordinipreventivi.DGenOrdini;
import it.drd.ordinipreventivi.DataSourceDettaglioOrdini;
import it.drd.dropbox.DBoxOperazioniFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Statici e funzioni di servizio condivisi dall'app: valori letti dalle preferenze, formati di
 * date e numeri, lo stack dei fragment tenuto a mano per il layout landscape, i segni di database
 * modificato, backup e ripristino, percorsi del repository file, condivisioni e dialoghi.
 */
public class DGen {

	// *************************************************
	// *            COSTANTI
	// *************************************************

	// request code delle activity lanciate per risultato (diversi da quelli di
	// My_place_main_activity, TabFragment9File e DGenListino)
	public final static int RESULT_ORDER = 444;
	public final static int RECUPERAFIRMA = 555;
	public final static int APRIRAPPORTINO = 666;

	// id delle notifiche
	public final static int NOTIFICATIONEXPORTPDF = 1;
	public final static int NOTIFICATIONSYNCH = 2;

	// chiavi dei Bundle delle statistiche
	public final static String TIPOSLIDING = "tipoSliding";
	public final static String POSIZIONE = "posizione";

	public final static long GIORNOINMILLIS = 24L * 60L * 60L * 1000L;
	public final static long SETTIMANAINMILLIS = 7L * GIORNOINMILLIS;

	public static String crescente = "ASC";
	public static String decrescente = "DESC";

	public final static String backUpPath = "/backup/mycustomer/";
	public final static String fileFolderRootApp = "/mycustomer";
	public final static String fileFolder = "/mycustomer/file";
	public static String dropboxPath = "/Files";

	public static String linkMarketfree = "market://details?id=it.drd.uuultimatemyplace";
	public static String linkMarketpro = "market://details?id=it.drd.uuultimatemyplacekey";
	private final static String PACCHETTOPRO = "it.drd.uuultimatemyplacekey";
	// indirizzo del supporto: non noto, il client mail si apre con il destinatario vuoto
	public static String mailDeveloper = "";

	// logo aziendale salvato nei file interni dell'app (openFileOutput)
	public static String nomeFileLogo = "logo.png";

	// numero massimo di clienti della versione gratuita (TabFragment2 usa 40 scritto a mano)
	public static int limiteFree = 40;
	// colonne 0..22 lette senza controllo da UserSetting_importa_da_excel
	public static int numeroColonneMinimoImport = 23;
	public static int coloreTipologiaDefault = 0xff8a8ae6;

	// un cliente senza attivita: giorno 0 (1970) e mesi fuori dall'intervallo 0..99 delle etichette
	public static long giorniNessunaattivita = 0;
	public static long ultimoMese = 100;

	// icone dei marker: bordo e parte interna (colorata con la tipologia) per ogni tipo attivita
	public static int percorsoIconaMarker = R.drawable.marker_cliente;
	public static int percorsoIconaMarkerInterno = R.drawable.marker_cliente_interno;
	public static int percorsoIconaMarkerTelefonata = R.drawable.marker_telefonata;
	public static int percorsoIconaMarkerTelefonataInterno = R.drawable.marker_telefonata_interno;
	public static int percorsoIconaMarkerVisita = R.drawable.marker_visita;
	public static int percorsoIconaMarkerVisitaInterno = R.drawable.marker_visita_interno;
	public static int percorsoIconaMarkerMail = R.drawable.marker_mail;
	public static int percorsoIconaMarkerMailInterno = R.drawable.marker_mail_interno;
	public static int percorsoIconaMarkerSede = R.drawable.marker_sede;
	public static int percorsoIconaMarkerSedeInterna = R.drawable.marker_sede_interno;

	// *************************************************
	// *            VARIABILI GLOBALI
	// *************************************************

	public static Context contextFinal;
	public static boolean portrait = true;
	public static boolean fr1Visibile = true;// lista (R.id.container)
	public static boolean fr2Visibile = true;// scheda cliente (R.id.container2)
	public static boolean fr3Visibile = true;// mappa (R.id.container1)

	// valori copiati dalle preferenze in My_place_main_activity.LoadPreferences
	public static boolean primaConnessioneDropbox = true;
	public static boolean condividifile = false;
	public static boolean condividifilewifi = false;
	public static boolean chiediPrimadiUscire = true;
	public static boolean richiediFirma = true;
	public static boolean addFiles = true;
	public static boolean chiediGps = true;
	public static boolean lanciosincroniaDaDrawer = false;
	public static boolean onCreateSyncro = false;
	public static long dataUltimoDowloadFiles = 0;

	// file aperto in un'altra app, da ricontrollare al ritorno (-1 = nessuno)
	public static long idFileDaControllore = -1;
	public static String MD5FileDaControllore = "";

	// operazioni Dropbox in corso (DBoxOperazioniFile)
	public static int chiamatediRete = 0;

	public static HashMap<Integer, Proprieta> hashProprieta = new HashMap<Integer, Proprieta>();
	public static HashMap<Long, Integer> HashTipologiaSlected = new HashMap<Long, Integer>();
	public static HashMap<Integer, OffertaStatistica> HashStats0 = new HashMap<Integer, OffertaStatistica>();
	public static HashMap<Integer, OffertaStatistica> HashStats1 = new HashMap<Integer, OffertaStatistica>();
	public static HashMap<Integer, OffertaStatistica> HashStats2 = new HashMap<Integer, OffertaStatistica>();

	// nomi dei tipi attivita, la posizione e' il tipo salvato (0 altro, 1 telefonata, 2 visita, 3 mail)
	public static List<String> tipoAttivita = new ArrayList<String>();

	// cronologia dei clienti visti (al massimo 10), salvata nelle preferenze
	public static String keyCronologia = "cronologiaTab3";
	public static List<posizioneGps> cronologiaTab3 = new ArrayList<posizioneGps>();

	public static double miaLatitutdine = 0;
	public static double miaLongitudine = 0;

	// posizione della lista di TabFragment1
	public static int indiceListview = 0;
	public static int topListview1 = 0;

	// rapportino
	public static Bitmap mFirma;
	public static long idAttiRapportino = -1;
	public static long idClienteRapportino = -1;
	public static String nomeFilePathRapportino = "";

	// impostazioni ricevute da un file aperto con l'app
	public static JSONObject jSon;

	// *************************************************
	// *            PREFERENZE
	// *************************************************

	public static void SavePreferencesLong(Context context, String key, long value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void SavePreferencesBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void SavePreferencesInt(Context context, String key, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void SavePreferencesString(Context context, String key, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Salvato come testo: TabFragment2 lo rilegge con getString e parseDouble, come le coordinate
	 * scritte da My_place_main_activity con SavePreferencesString.
	 */
	public static void SavePreferencesDouble(Context context, String key, double value) {
		SavePreferencesString(context, key, "" + value);
	}

	/**
	 * La lista e' salvata come array JSON di oggetti, un oggetto per cliente con tutti i campi
	 * tranne l'immagine.
	 */
	public static void SavePreferencesArrayPosizione(Context context, String key, List<posizioneGps> lista) {
		JSONArray array = new JSONArray();
		if (lista != null) {
			for (int i = 0; i < lista.size(); i++) {
				try {
					array.put(posizioneToJson(lista.get(i)));
				} catch (Exception e) {
					Log.i("DGEN", "CRONOLOGIA SAVE/" + e.getMessage());
				}
			}
		}
		SavePreferencesString(context, key, array.toString());
	}

	/**
	 * Inverso di SavePreferencesArrayPosizione. Chiave assente o testo non valido danno una lista
	 * vuota, mai null.
	 */
	public static List<posizioneGps> RestorePreferencesArrayPosizione(Context context, String key) {
		List<posizioneGps> lista = new ArrayList<posizioneGps>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String salvato = prefs.getString(key, "");
		if (salvato.length() == 0) return lista;
		try {
			JSONArray array = new JSONArray(salvato);
			for (int i = 0; i < array.length(); i++) {
				lista.add(posizioneFromJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			Log.i("DGEN", "CRONOLOGIA RESTORE/" + e.getMessage());
		}
		return lista;
	}

	private static JSONObject posizioneToJson(posizioneGps p) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", p.getpId());
		o.put("tipo", p.getpTipo());
		o.put("nome", p.getpNome());
		o.put("data", p.getpDataInMillis());
		o.put("lat", p.getpLatitudine());
		o.put("lon", p.getpLongitudine());
		o.put("memo", p.getpMemo());
		o.put("ind", p.getpInidirizzo());
		o.put("citta", p.getpCitta());
		o.put("dist", (double) p.getpDistanza());
		o.put("prec", p.getpPrecisione());
		o.put("cap", p.getpCap());
		o.put("prov", p.getpProvincia());
		o.put("tel", p.getpTelefono());
		o.put("fax", p.getpFax());
		o.put("sito", p.getpSito());
		o.put("naz", p.getpNazione());
		o.put("dataAtt", p.getpDataAttivita());
		o.put("giorni", p.getpGiorniAttivita());
		o.put("mesi", p.getpMesiAttivita());
		o.put("f1", p.getpFree1());
		o.put("f2", p.getpFree2());
		o.put("f3", p.getpFree3());
		o.put("f4", p.getpFree4());
		o.put("f5", p.getpFree5());
		o.put("f6", p.getpFree6());
		o.put("f7", p.getpFree7());
		o.put("f8", p.getpFree8());
		o.put("tipoAtt", p.getpTipoattivita());
		o.put("s1", p.getpSpare1());
		o.put("s2", p.getpSpare2());
		o.put("s3", p.getpSpare3());
		o.put("s4", p.getpSpare4());
		return o;
	}

	private static posizioneGps posizioneFromJson(JSONObject o) {
		return new posizioneGps(o.optLong("id", -1), o.optLong("tipo"), o.optString("nome"),
				o.optLong("data"), o.optDouble("lat", 0), o.optDouble("lon", 0), o.optString("memo"),
				o.optString("ind"), o.optString("citta"), (float) o.optDouble("dist", 0), o.optLong("prec"),
				null, o.optString("cap"), o.optString("prov"), o.optString("tel"), o.optString("fax"),
				o.optString("sito"), o.optString("naz"), o.optLong("dataAtt"), o.optLong("giorni"),
				o.optLong("mesi"), o.optString("f1"), o.optString("f2"), o.optString("f3"),
				o.optString("f4"), o.optString("f5"), o.optString("f6"), o.optString("f7"),
				o.optString("f8"), o.optInt("tipoAtt"), o.optLong("s1"), o.optLong("s2"),
				o.optString("s3"), o.optString("s4"));
	}

	// *************************************************
	// *            DATABASE MODIFICATO
	// *************************************************

	/**
	 * Segna Clienti.db come modificato: le stesse due chiavi lette da DSyngGen per decidere
	 * l'upload (dateDBLocale e DBmodificato), come DGenOrdini e DGenListino per i loro database.
	 */
	public static void databaseAggiornato(Context context) {
		SavePreferencesLong(context, "dateDBLocale", System.currentTimeMillis());
		SavePreferencesBoolean(context, "DBmodificato", true);
	}

	public static void databaseAggiornatoData(Context context, long data) {
		SavePreferencesLong(context, "dateDBLocale", data);
		SavePreferencesBoolean(context, "DBmodificato", true);
	}

	/**
	 * Stessa lettura di DSyngGen.dataDatabaseAggiornato (default 1).
	 */
	public static long dataDatabaseAggiornato(Context context) {
		return DSyngGen.dataDatabaseAggiornato(context);
	}

	/**
	 * La piu' recente delle date locali di clienti, ordini e listini.
	 */
	public static long dataMassimaDatabaseLocale(Context context) {
		long data = Math.max(dataDatabaseAggiornato(context), DGenOrdini.dataOrdiniAggiornato(context));
		return Math.max(data, DGenListino.dataListinoAggiornato(context));
	}

	// *************************************************
	// *            DATE SU FILE (settings di Dropbox)
	// *************************************************

	public static long[] readDataLineTotale(Context context, String nomeFile, String nomeFileNew) {
		return DSyngGen.readDataLineTotale(context, nomeFile, nomeFileNew);
	}

	public static String readSavedDataOld(String nomeFile, Context context) {
		return DSyngGen.readSavedDataOld(nomeFile, context);
	}

	public static void writeData(String data, String dataOrdine, String dataListino, String nomeFile, String nomeFileNew, Context context) {
		DSyngGen.writeData(data, dataOrdine, dataListino, nomeFile, nomeFileNew, context);
	}

	public static void writeDataOld(String data, String nomeFile, Context context) {
		DSyngGen.writeDataOld(data, nomeFile, context);
	}

	// *************************************************
	// *            DATE
	// *************************************************

	public static String restituisciData(Context context, long datainmillis, boolean ora) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		Date data = new Date(datainmillis);
		if (ora) {
			return dateFormat.format(data) + " " + timeFormat.format(data);
		} else {
			return dateFormat.format(data);
		}
	}

	public static String restituisciOra(Context context, long datainmillis) {
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		return timeFormat.format(new Date(datainmillis));
	}

	/**
	 * Numero del giorno dall'epoca (ms / un giorno). TabFragment1 divide per 30 la differenza di
	 * due di questi numeri per avere i mesi.
	 */
	public static long giorniAttivita(long datainmillis) {
		return datainmillis / GIORNOINMILLIS;
	}

	public static long aggiungiperiodo(long data, long periodo) {
		return data + periodo;
	}

	public static long getStartOfDay(long datainmillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(datainmillis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long getEndOfDay(long datainmillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(datainmillis);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTimeInMillis();
	}

	/**
	 * Chiave anno-mese salvata con l'offerta, nella forma "2015-07" letta da
	 * DataSourceLocale.cursorToOffstaticaSomma (mese = ultimi due caratteri).
	 */
	public static String annoMese(long datainmillis) {
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM", Locale.US);
		return formato.format(new Date(datainmillis));
	}

	// *************************************************
	// *            NUMERI
	// *************************************************

	public static String DoubleToString(double dou, int dec) {
		return String.format("%." + dec + "f", dou);
	}

	public static String FloatToString(float flo, int dec) {
		return String.format("%." + dec + "f", flo);
	}

	public static String stampaNumeroLocale(Context context, double dou, int dec) {
		String patterDecimali = "";
		for (int i = 0; i < dec; i++) {
			patterDecimali = patterDecimali + "0";
		}
		if (patterDecimali.length() > 0)
			patterDecimali = "." + patterDecimali;
		String pattern = "###,##0" + patterDecimali;

		Locale current = context.getResources().getConfiguration().locale;
		NumberFormat nf = NumberFormat.getInstance(current);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern(pattern);
		return df.format(dou);
	}

	/**
	 * Testo nel formato del locale (separatore delle migliaia tolto) in float; 0 se non leggibile.
	 */
	public static float stringToFloatLocale(Locale locale, String str, int dec) {
		float importo = 0;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		String separatoremiglia = symbols.getGroupingSeparator() + "";
		String s1 = str.replace(separatoremiglia, "").trim();
		DecimalFormat format = new DecimalFormat("0");
		format.setDecimalFormatSymbols(symbols);
		try {
			importo = format.parse(s1).floatValue();
		} catch (Exception e) {
		}
		return importo;
	}

	public static double StringToDouble(String string) {
		if (string == null) return 0;
		return StringToDoubleNotTrim(string.trim());
	}

	/**
	 * La virgola vale come punto decimale; testo non numerico da' 0.
	 */
	public static double StringToDoubleNotTrim(String string) {
		double dimporto = 0;
		if (string == null) return dimporto;
		String s = string.replace(',', '.');
		try {
			dimporto = Double.valueOf(s);
		} catch (Exception e) {
		}
		return dimporto;
	}

	public static long StringToLong(String str) {
		long val = 0;
		if (str == null) return val;
		try {
			val = Long.parseLong(str.trim());
		} catch (NumberFormatException ignored) {
		}
		return val;
	}

	public static boolean isDispari(int numero) {
		return numero % 2 != 0;
	}

	/**
	 * Nome utilizzabile come nome file: ogni carattere che non sia lettera, cifra o "_" diventa
	 * "_", come nei PDF (DpdfAsynch).
	 */
	public static String stringaNormalizzata(String stringa) {
		return stringa.replaceAll("\\W", "_");
	}

	// *************************************************
	// *            TIPI ATTIVITA E CAMPI UTENTE
	// *************************************************

	/**
	 * Ricarica tipoAttivita: i quattro nomi predefiniti (R.array.tipoattivitadefault), sostituiti
	 * da quelli salvati in tabellatipoattivita (colonna idtipointerno = posizione).
	 */
	public static void inizilizzaTipoAttivitaDaDatabase(Context context) {
		List<String> elenco = new ArrayList<String>();
		String[] predefiniti = context.getResources().getStringArray(R.array.tipoattivitadefault);
		for (int i = 0; i < predefiniti.length; i++) {
			elenco.add(predefiniti[i]);
		}

		mydbhelper dbHelper = new mydbhelper(context);
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query(mydbhelper.TABELLA_TIPOATTIVITA,
					new String[] { mydbhelper.TIPOATT_IDINTERNO, mydbhelper.TIPOATT_NOME },
					null, null, null, null, mydbhelper.TIPOATT_ID + " ASC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int posizione = (int) StringToLong(cursor.getString(0));
				String nome = cursor.getString(1);
				if (nome != null && posizione >= 0) {
					while (elenco.size() <= posizione) {
						elenco.add("");
					}
					elenco.set(posizione, nome);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Log.i("DGEN", "TIPO ATTIVITA/" + e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
			dbHelper.close();
		}
		tipoAttivita = elenco;
	}

	public static String restituisciTipoAttivita(Context context, int tipo) {
		if (tipoAttivita == null || tipoAttivita.size() == 0) {
			inizilizzaTipoAttivitaDaDatabase(context);
		}
		if (tipo >= 0 && tipo < tipoAttivita.size()) {
			return tipoAttivita.get(tipo);
		}
		return "";
	}

	/**
	 * Carica hashProprieta 1..8 dalle righe 1-4 e 7-10 di tabellaproprieta (5 e 6 sono locked e
	 * dbVersion). Una riga mancante e' sostituita dal valore iniziale "FreeN", senza scriverla.
	 */
	public static void caricaCampiDefinitiUtente(Context context) {
		long[] idRighe = { 1, 2, 3, 4, 7, 8, 9, 10 };
		DataSource mData = new DataSource(context);
		mData.open();
		for (int i = 0; i < idRighe.length; i++) {
			Proprieta proprieta = mData.getProprieta(idRighe[i]);
			if (proprieta == null) {
				proprieta = new Proprieta();
				proprieta.setPropieta(i + 1, "free" + (i + 1), "Free" + (i + 1), true, 0);
			}
			hashProprieta.put(i + 1, proprieta);
		}
		mData.close();
	}

	// *************************************************
	// *            STACK DEI FRAGMENT (landscape)
	// *************************************************

	// tag dei fragment aggiunti nell'ordine, e il container di ognuno
	public static List<String> stackC1 = new ArrayList<String>();
	private static List<Integer> stackContainer = new ArrayList<Integer>();

	public static void inizializzaMioStack() {
		stackC1 = new ArrayList<String>();
		stackContainer = new ArrayList<Integer>();
	}

	/**
	 * Registra tag nel container che fragmentDaUtilizzare(fr, container) restituisce in questo
	 * momento.
	 */
	public static void addMioBackStack(String tag, int fr, int container) {
		stackC1.add(tag);
		stackContainer.add(fragmentDaUtilizzare(fr, container));
	}

	public static boolean isInTheStack(String tag) {
		return stackC1.contains(tag);
	}

	public static void cancellaMioBackStackSelettivo(String tag) {
		for (int i = stackC1.size() - 1; i >= 0; i--) {
			if (stackC1.get(i).equals(tag)) {
				stackC1.remove(i);
				stackContainer.remove(i);
			}
		}
	}

	public static void cancellaMioBackStack() {
		stackC1.clear();
		stackContainer.clear();
	}

	/**
	 * Vero se l'ultimo inserimento di tag e' in cima tra quelli del suo stesso container.
	 */
	public static boolean isTopStackRelative(String tag) {
		int posizione = stackC1.lastIndexOf(tag);
		if (posizione < 0) return false;
		int container = stackContainer.get(posizione);
		for (int i = posizione + 1; i < stackC1.size(); i++) {
			if (stackContainer.get(i) == container) return false;
		}
		return true;
	}

	/**
	 * In portrait c'e' un solo fragment a schermo e il suo menu si vede sempre; in landscape solo
	 * quello in cima al proprio container.
	 */
	public static boolean menuVisibile(String tag) {
		if (portrait) return true;
		return isTopStackRelative(tag);
	}

	/**
	 * Container per il fragment numero fr. In portrait e' sempre R.id.container. In landscape il
	 * container richiesto (diverso da 0, solo dal drawer) vale se il suo pannello e' visibile;
	 * altrimenti la mappa (2) va in container1 se visibile, la lista (1), le attivita da fare (7) e la
	 * cronologia (10) nel pannello lista, tutto il resto nel pannello cliente. Un pannello nascosto
	 * passa il suo contenuto a quello visibile tra lista e cliente.
	 */
	public static int fragmentDaUtilizzare(int fr, int containerRichiesto) {
		if (portrait) return R.id.container;

		if (containerRichiesto != 0 && isContainerVisibile(containerRichiesto)) {
			return containerRichiesto;
		}

		switch (fr) {
		case 2:
			if (fr3Visibile) return R.id.container1;
			return containerCliente();
		case 1:
		case 7:
		case 10:
			return containerLista();
		default:
			return containerCliente();
		}
	}

	private static int containerLista() {
		if (fr1Visibile) return R.id.container;
		if (fr2Visibile) return R.id.container2;
		return R.id.container;
	}

	private static int containerCliente() {
		if (fr2Visibile) return R.id.container2;
		if (fr1Visibile) return R.id.container;
		return R.id.container2;
	}

	private static boolean isContainerVisibile(int container) {
		if (container == R.id.container) return fr1Visibile;
		if (container == R.id.container2) return fr2Visibile;
		if (container == R.id.container1) return fr3Visibile;
		return false;
	}

	/**
	 * Le schede lista/cliente servono quando i due condividono un solo pannello, cioe' quando uno
	 * dei due e' nascosto.
	 */
	public static boolean tabDaVisualizzare() {
		return fr1Visibile != fr2Visibile;
	}

	/**
	 * Toglie il fragment con questo tag. Se e' l'ultima voce del back stack (aggiunta con lo stesso
	 * nome) la voce viene tolta con popBackStack, cosi' Indietro non trova una voce vuota;
	 * altrimenti il fragment e' rimosso con una transazione e le voci sopra restano.
	 */
	public static void rimuoviFragment(FragmentManager fm, String tag) {
		if (fm == null) return;
		int numeroVoci = fm.getBackStackEntryCount();
		if (numeroVoci > 0 && tag.equals(fm.getBackStackEntryAt(numeroVoci - 1).getName())) {
			fm.popBackStack();
		} else {
			Fragment fragment = fm.findFragmentByTag(tag);
			if (fragment != null) {
				fm.beginTransaction().remove(fragment).commit();
			}
		}
	}

	/**
	 * Toglie tutti i fragment dello stack che stanno nel container (il pannello viene nascosto).
	 */
	public static void svuotaStackContainer(FragmentManager fm, int container) {
		for (int i = stackC1.size() - 1; i >= 0; i--) {
			if (i < stackContainer.size() && stackContainer.get(i) == container) {
				String tag = stackC1.get(i);
				try {
					rimuoviFragment(fm, tag);
				} catch (Exception e) {
					Log.i("DGEN", "SVUOTA STACK/" + tag + "/" + e.getMessage());
				}
				stackC1.remove(i);
				stackContainer.remove(i);
			}
		}
	}

	public static void showActionBar(Context context, boolean mostra) {
		if (context instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
			if (actionBar != null) {
				if (mostra) {
					actionBar.show();
				} else {
					actionBar.hide();
				}
			}
		}
	}

	// *************************************************
	// *            DISPOSITIVO
	// *************************************************

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == 4;// 4 = XLARGE
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static void lockScreenOrientation(Context context) {
		Activity activity = (Activity) context;
		if (isPortrait(context)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public static void unlockScreenOrientation(Context context) {
		Activity activity = (Activity) context;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	public static boolean isOnline3G(Context context) {
		return DSyngGen.isOnline3G(context);
	}

	public static boolean isOnlineWifi(Context context) {
		return DSyngGen.isOnlineWifi(context);
	}

	public static boolean internetIsOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Vero solo se l'app chiave della versione completa e' installata e firmata con lo stesso
	 * certificato di questa (stesso controllo di TabFragment1). Senza di essa l'app resta gratuita.
	 */
	public static boolean isProInstalled(Context context) {
		PackageManager manager = context.getPackageManager();
		return manager.checkSignatures(context.getPackageName(), PACCHETTOPRO) == PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * Indirizzo, citta' e nazione del punto; "" dove il geocoder non risponde.
	 */
	public static String[] ritornaIndirizzoDaCoordinate(Context context, double latitudine, double longitudine) {
		String[] result = new String[] { "", "", "" };
		Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> addresses = geoCoder.getFromLocation(latitudine, longitudine, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				if (address.getAddressLine(0) != null) result[0] = address.getAddressLine(0);
				if (address.getLocality() != null) {
					result[1] = address.getLocality();
				} else if (address.getAddressLine(1) != null) {
					result[1] = address.getAddressLine(1);
				}
				if (address.getCountryName() != null) result[2] = address.getCountryName();
			}
		} catch (IOException e) {
			Log.i("DGEN", "GEOCODER/" + e.getMessage());
		}
		return result;
	}

	// *************************************************
	// *            DIALOGHI
	// *************************************************

	public static void dialogMessaggio(Context context, String titolo, String messaggio, String bottone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titolo)
				.setMessage(messaggio)
				.setCancelable(false)
				.setPositiveButton(bottone, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * I PDF richiedono Android 4.4 (KitKat).
	 */
	public static void dialogVersione(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.pdfsiponibilita))
				.setTitle(context.getString(R.string.Attenzione))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.Annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Senza la sincronizzazione dei file permessa (per esempio solo Wi-Fi e connessi col
	 * cellulare) chiede prima di scaricare il file, poi lo scarica e lo apre (operazione 7, che non
	 * guarda isFileUplodable).
	 */
	public static void dialogChiediPrimaDowloadFile(final Context context, final FileSincronizzati file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.Attenzione))
				.setMessage(context.getString(R.string.scaricafileconferma))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						List<FileSincronizzati> elencoDownload = new ArrayList<FileSincronizzati>();
						elencoDownload.add(file);
						if (DDroboxGen_New.mDbxClient == null) DDroboxGen_New.initDrdDropbox(context);
						new DBoxOperazioniFile(context, DDroboxGen_New.mDbxClient, elencoDownload, 7, true).execute();
						dialog.dismiss();
					}
				})
				.setNegativeButton(context.getString(R.string.Annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		try {
			builder.create().show();
		} catch (Exception e) {
			// il dialogo richiede il contesto di un'activity
			Log.i("DGEN", "DIALOG DOWNLOAD FILE/" + e.getMessage());
		}
	}

	/**
	 * Come dialogChiediPrimaDowloadFile per tutti i file del database (Usersincronia senza
	 * Wi-Fi).
	 */
	public static void dialogChiediPrimaDowloadTuttiFile(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.Attenzione))
				.setMessage(context.getString(R.string.scaricatuttifileconferma))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						List<FileSincronizzati> elencoDownload = fileDataBaseList(context);
						if (DDroboxGen_New.mDbxClient == null) DDroboxGen_New.initDrdDropbox(context);
						new DBoxOperazioniFile(context, DDroboxGen_New.mDbxClient, elencoDownload, 7).execute();
						dialog.dismiss();
					}
				})
				.setNegativeButton(context.getString(R.string.Annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		try {
			builder.create().show();
		} catch (Exception e) {
			// il dialogo richiede il contesto di un'activity
			Log.i("DGEN", "DIALOG DOWNLOAD TUTTI/" + e.getMessage());
		}
	}

	// *************************************************
	// *            VALUTAZIONE E STORE
	// *************************************************

	/**
	 * Apre la scheda dello store; dopo la valutazione loadRating non chiede piu'.
	 */
	public static void rateApplication(Context context, String link) {
		SavePreferencesBoolean(context, "ratingb", false);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		if (!(context instanceof Activity)) goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Log.i("DGEN", "MARKET NON PRESENTE");
		}
	}

	/**
	 * Chiede di valutare l'app una settimana dopo il primo avvio, poi ogni settimana finche' l'utente
	 * non vota o non risponde di no (preferenze ratingb e dataratingsmo).
	 */
	public static void loadRating(final Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean ratingb = prefs.getBoolean("ratingb", true);
		if (!ratingb) return;
		long dataRating = prefs.getLong("dataratingsmo", 0);
		long adesso = System.currentTimeMillis();
		if (dataRating == 0) {
			SavePreferencesLong(activity, "dataratingsmo", adesso + SETTIMANAINMILLIS);
			return;
		}
		if (dataRating > adesso) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.app_name))
				.setMessage(activity.getString(R.string.ratingmessaggio))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String link = isProInstalled(activity) ? linkMarketpro : linkMarketfree;
						rateApplication(activity, link);
						dialog.dismiss();
					}
				})
				.setNeutralButton(activity.getString(R.string.ratingpiutardi), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SavePreferencesLong(activity, "dataratingsmo", System.currentTimeMillis() + SETTIMANAINMILLIS);
						dialog.dismiss();
					}
				})
				.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SavePreferencesBoolean(activity, "ratingb", false);
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	// *************************************************
	// *            CONDIVISIONI E INTENT
	// *************************************************

	private static void avvia(Context context, Intent intent) {
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.i("DGEN", "INTENT/" + e.getMessage());
		}
	}

	/**
	 * Condivide un testo (un numero di telefono o fax) con l'app scelta dall'utente.
	 */
	public static void sendMessage(Context context, String testo) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, testo);
		sendIntent.setType("text/plain");
		avvia(context, Intent.createChooser(sendIntent, context.getString(R.string.xls_DialogShare)));
	}

	public static void sendTelefonata(Context context, String numero) {
		Intent intentCall = new Intent(Intent.ACTION_DIAL);
		intentCall.setData(Uri.parse("tel:" + numero.trim()));
		avvia(context, intentCall);
	}

	public static void sendMail(Context context, String indirizzo) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { indirizzo.trim() });
		avvia(context, Intent.createChooser(emailIntent, context.getString(R.string.sendmail)));
	}

	/**
	 * Condivide nome, indirizzo e posizione del cliente come testo con un link alla mappa.
	 */
	public static void sendCoordinate(Context context, posizioneGps cliente) {
		if (context == null || cliente == null) return;
		String coordinate = cliente.getpLatitudine() + "," + cliente.getpLongitudine();
		String testo = cliente.getpNome() + "\n"
				+ cliente.getpInidirizzo() + " " + cliente.getpCitta() + "\n"
				+ "geo:" + coordinate + "\n"
				+ "https://maps.google.com/maps?q=" + coordinate;
		sendMessage(context, testo);
	}

	/**
	 * Scrive il biglietto da visita del referente (vCard 3.0) in /mycustomer e lo condivide.
	 * L'azienda e' il cliente; il campo cap del cliente contiene la sua mail e non va nell'indirizzo.
	 */
	public static void condividiBigliettoDaVisitaVcF(Context context, posizioneGps cliente, Referenti referente) {
		StringBuilder vcard = new StringBuilder();
		vcard.append("BEGIN:VCARD\r\n");
		vcard.append("VERSION:3.0\r\n");
		vcard.append("N:").append(vcfTesto(referente.getpCognomeReferente())).append(";")
				.append(vcfTesto(referente.getpNomeReferente())).append(";;;\r\n");
		vcard.append("FN:").append(vcfTesto(referente.getpNomeReferente() + " " + referente.getpCognomeReferente()).trim()).append("\r\n");
		if (cliente != null) {
			vcard.append("ORG:").append(vcfTesto(cliente.getpNome())).append("\r\n");
			vcard.append("ADR;TYPE=WORK:;;").append(vcfTesto(cliente.getpInidirizzo())).append(";")
					.append(vcfTesto(cliente.getpCitta())).append(";")
					.append(vcfTesto(cliente.getpProvincia())).append(";;")
					.append(vcfTesto(cliente.getpNazione())).append("\r\n");
		}
		vcfRiga(vcard, "TITLE", referente.getpFunzioneReferente());
		vcfRiga(vcard, "TEL;TYPE=WORK,VOICE", referente.getpTelRefernte());
		vcfRiga(vcard, "TEL;TYPE=CELL", referente.getpCelReferente());
		vcfRiga(vcard, "TEL;TYPE=WORK,FAX", referente.getpFaxReferente());
		vcfRiga(vcard, "EMAIL;TYPE=WORK", referente.getpMaileferente());
		vcfRiga(vcard, "NOTE", referente.getpMemoReferente());
		vcard.append("END:VCARD\r\n");

		controllaCreataCartellaBackup(fileFolderRootApp);
		String nomeFile = stringaNormalizzata(referente.getpNomeReferente() + "_" + referente.getpCognomeReferente()) + ".vcf";
		File fileVcf = new File(Environment.getExternalStorageDirectory() + fileFolderRootApp, nomeFile);
		try {
			FileOutputStream out = new FileOutputStream(fileVcf);
			out.write(vcard.toString().getBytes("UTF-8"));
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.i("DGEN", "VCARD/" + e.getMessage());
			return;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/x-vcard");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileVcf));
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		avvia(context, Intent.createChooser(shareIntent, context.getString(R.string.condividiCOntatto)));
	}

	private static void vcfRiga(StringBuilder vcard, String campo, String valore) {
		if (valore != null && valore.trim().length() > 0) {
			vcard.append(campo).append(":").append(vcfTesto(valore)).append("\r\n");
		}
	}

	private static String vcfTesto(String valore) {
		if (valore == null) return "";
		return valore.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\r", "").replace("\n", "\\n");
	}

	/**
	 * Inserisce il contatto nella rubrica del telefono (account locale): nome, telefono di lavoro,
	 * cellulare, mail, azienda con mansione, indirizzo.
	 */
	public static void aggiungicontattoarubrica(Context context, String nome, String telefono, String cellulare,
			String mail, String mansione, String azienda, String indirizzo) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nome)
				.build());

		if (telefono != null && telefono.length() > 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telefono)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					.build());
		}
		if (cellulare != null && cellulare.length() > 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, cellulare)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
		}
		if (mail != null && mail.length() > 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, mail)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
					.build());
		}
		if ((azienda != null && azienda.length() > 0) || (mansione != null && mansione.length() > 0)) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, azienda)
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, mansione)
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.build());
		}
		if (indirizzo != null && indirizzo.trim().length() > 0) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, indirizzo)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
					.build());
		}

		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.i("DGEN", "RUBRICA/" + e.getMessage());
		}
	}

	/**
	 * Apre il calendario con l'evento gia' compilato (inizio, fine, luogo); l'utente lo conferma.
	 */
	public static void aggiungiAllarmeDirettamente(Context context, String titolo, String descrizione, String luogo,
			long inizio, long fine, boolean tuttoIlGiorno, boolean allarme) {
		Intent calIntent = new Intent(Intent.ACTION_INSERT);
		calIntent.setData(CalendarContract.Events.CONTENT_URI);
		calIntent.putExtra(CalendarContract.Events.TITLE, titolo);
		calIntent.putExtra(CalendarContract.Events.DESCRIPTION, descrizione);
		calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, luogo);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, tuttoIlGiorno);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, inizio);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, fine);
		calIntent.putExtra(CalendarContract.Events.HAS_ALARM, allarme ? 1 : 0);
		avvia(context, calIntent);
	}

	// *************************************************
	// *            CLIENTI E OFFERTE
	// *************************************************

	/**
	 * Cancella il cliente con referenti, attivita, file, offerte e le loro righe d'ordine, poi
	 * segna modificati i due database (come TabFragment1).
	 */
	public static void cancellaCliente(Context context, posizioneGps cliente) {
		DataSource mDataSource = new DataSource(context);
		mDataSource.open();
		mDataSource.deleteNota(cliente);
		mDataSource.deleteReferentiCliente(cliente);
		mDataSource.deleteAttivitaCliente(cliente);
		mDataSource.deleteFileCliente(cliente.getpId());
		List<Offerta> elencoOfferte = mDataSource.getAllOfferteCliente(cliente.getpId());
		for (int i = 0; i < elencoOfferte.size(); i++) {
			mDataSource.deleteOfferta(elencoOfferte.get(i).getpIdOfferta());
		}
		mDataSource.close();

		DataSourceDettaglioOrdini mDataOrdine = new DataSourceDettaglioOrdini(context);
		mDataOrdine.open();
		mDataOrdine.deleteOrdineCliente(cliente.getpId());
		mDataOrdine.close();

		DGenOrdini.databaseDettaglioOrdiniAggiornato(context);
		databaseAggiornato(context);
	}

	/**
	 * Copia l'offerta con la nuova descrizione: riga offerta (numero documento = nuovo id, senza
	 * file allegato), trasporto e righe d'ordine. Restituisce l'id della copia.
	 */
	public static long duplicaOfferta(Context context, long idOffertaVecchia, String nomeNuovo) {
		DataSource mData = new DataSource(context);
		mData.open();
		Offerta offerta = mData.getOfferta(idOffertaVecchia);
		offerta.setpDescrizioneOfferta(nomeNuovo);
		offerta.setIdFile(-1);
		long idNuovo = mData.addOfferta(offerta);
		offerta.setpIdOfferta(idNuovo);
		if (offerta.getpNumeroDocumento() != idNuovo) {
			offerta.setpNumeroDocumento(idNuovo);
			mData.aggiornaOffertaDaItem(offerta);
		}

		TrasportoOrdine trasporto = mData.getTrasportoOfferta(idOffertaVecchia);
		if (trasporto != null) {
			trasporto.setIdOfferta(idNuovo);
			mData.addTrasporto(trasporto);
		}
		mData.close();

		DataSourceDettaglioOrdini mDataOrdini = new DataSourceDettaglioOrdini(context);
		mDataOrdini.open();
		List<DettagliOrdini> righe = mDataOrdini.getAllDettagliOrdiniOfferta(idOffertaVecchia);
		for (int i = 0; i < righe.size(); i++) {
			DettagliOrdini riga = righe.get(i);
			riga.setIdOfferta(idNuovo);
			mDataOrdini.addItemOrdine(riga);
		}
		mDataOrdini.close();

		databaseAggiornato(context);
		DGenOrdini.databaseDettaglioOrdiniAggiornato(context);
		return idNuovo;
	}

	// *************************************************
	// *            BACKUP E RIPRISTINO
	// *************************************************

	private static void copiaFile(File origine, File destinazione) throws IOException {
		FileChannel src = new FileInputStream(origine).getChannel();
		try {
			FileChannel dst = new FileOutputStream(destinazione).getChannel();
			try {
				dst.transferFrom(src, 0, src.size());
			} finally {
				dst.close();
			}
		} finally {
			src.close();
		}
	}

	private static boolean creaCartella(File cartella) {
		if (!cartella.exists() && !cartella.mkdirs()) {
			Log.i("DGEN", "Cannot create dir " + cartella.getAbsolutePath());
			return false;
		}
		return true;
	}

	/**
	 * Backup manuale: Clienti.db in /backup/mycustomer/Clienti.db, con un toast di esito.
	 */
	public static void copyDatabaseOnSdCard(Context context) {
		File sd = new File(Environment.getExternalStorageDirectory() + backUpPath);
		creaCartella(sd);
		try {
			if (sd.canWrite()) {
				File currentDB = context.getDatabasePath(mydbhelper.DATABASE_NAME);
				File backupDB = new File(sd, mydbhelper.DATABASE_NAME);
				if (currentDB.exists()) {
					copiaFile(currentDB, backupDB);
					Toast.makeText(context, context.getString(R.string.backupeffettuato), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, context.getString(R.string.backupnoneffettuato), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, context.getString(R.string.backupnondisponibile), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.i("DGEN", "BACKUP/" + e);
			Toast.makeText(context, context.getString(R.string.backupnoneffettuato), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Backup automatico in cartella/nomeFile (backup1..3clienti.db scelto da
	 * My_place_main_activity.fileBackDaSovrascrivere). Gira in un thread senza looper: nessun
	 * toast, solo log.
	 */
	public static void copyDatabaseOnSdCardAutomatico(Context context, String cartella, String nomeFile) {
		if (nomeFile == null || nomeFile.length() == 0) return;
		File sd = new File(Environment.getExternalStorageDirectory() + cartella);
		creaCartella(sd);
		try {
			File currentDB = context.getDatabasePath(mydbhelper.DATABASE_NAME);
			if (sd.canWrite() && currentDB.exists()) {
				copiaFile(currentDB, new File(sd, nomeFile));
				Log.i("DGEN", "BACKUP AUTOMATICO/" + nomeFile);
			}
		} catch (Exception e) {
			Log.i("DGEN", "BACKUP AUTOMATICO ERRORE/" + e);
		}
	}

	/**
	 * Ripristino manuale da un file della memoria esterna (percorso relativo alla radice).
	 */
	public static void restoreDstabaseFromSdCad(Context context, String percorsoBackup) {
		ripristinaDatabase(context, new File(Environment.getExternalStorageDirectory(), percorsoBackup));
	}

	/**
	 * Ripristino da uno dei backup automatici; un nome vuoto (backup non trovato) porta alla
	 * cartella e quindi al messaggio di backup non disponibile.
	 */
	public static void restoreDstabaseFromSdCadAtutomatico(Context context, String percorsoBackup) {
		ripristinaDatabase(context, new File(Environment.getExternalStorageDirectory(), percorsoBackup));
	}

	private static void ripristinaDatabase(Context context, File backup) {
		try {
			if (backup.isFile()) {
				File restoreDB = context.getDatabasePath(mydbhelper.DATABASE_NAME);
				creaCartella(restoreDB.getParentFile());
				copiaFile(backup, restoreDB);

				// il database ripristinato va caricato su Dropbox come modificato
				if (!DLock.isLocked) {
					databaseAggiornato(context);
				} else {
					DLock.dialogLocked(context);
				}
				Toast.makeText(context, context.getString(R.string.backuprestoreeffettuato), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, context.getString(R.string.backupnondisponibile), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.i("DGEN", "RESTORE/" + e);
			Toast.makeText(context, context.getString(R.string.backuprestorenoneffettuato), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Crea la cartella (percorso relativo alla memoria esterna) se manca.
	 */
	public static void controllaCreataCartellaBackup(String cartella) {
		creaCartella(new File(Environment.getExternalStorageDirectory() + cartella));
	}

	// *************************************************
	// *            ASSET
	// *************************************************

	/**
	 * Copia l'asset lingua+nomefile (il manuale PDF) in /mycustomer sulla memoria esterna e lo
	 * apre con un lettore PDF.
	 */
	public static void CopyReadAssets(Context context, String lingua, String nomefile) {
		copiaEApriAsset(context, lingua + nomefile, "application/pdf", R.string.mancalettore);
	}

	/**
	 * Come CopyReadAssets per il foglio Excel di esempio dell'importazione clienti.
	 */
	public static void CopyReadAssetsXls(Context context, String lingua, String nomefile) {
		copiaEApriAsset(context, lingua + nomefile, "application/vnd.ms-excel", R.string.programmaMancante);
	}

	private static void copiaEApriAsset(Context context, String nomeAsset, String tipo, int messaggioErrore) {
		File cartella = new File(Environment.getExternalStorageDirectory() + fileFolderRootApp);
		creaCartella(cartella);
		File file = new File(cartella, nomeAsset);

		AssetManager assetManager = context.getAssets();
		try {
			InputStream in = assetManager.open(nomeAsset);
			OutputStream out = new FileOutputStream(file);
			DGenListino.copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.i("DGEN", "ASSET ERROR/" + nomeAsset + "/" + e.getMessage());
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), tipo);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(messaggioErrore), Toast.LENGTH_LONG).show();
		}
	}

	// *************************************************
	// *            IMMAGINI
	// *************************************************

	/**
	 * Salva la bitmap in PNG tra i file interni dell'app (dove UserSetting_choose_Logo la
	 * cancella con deleteFile).
	 */
	public static void GDsavebitmap(Bitmap bitmap, String nomeFile, Context context) {
		try {
			FileOutputStream out = context.openFileOutput(nomeFile, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.i("DGEN", "SAVE BITMAP/" + e.getMessage());
		}
	}

	/**
	 * null se il file non c'e'.
	 */
	public static Bitmap GDreadbitmap(Context context, String nomeFile) {
		Bitmap bitmap = null;
		try {
			FileInputStream in = context.openFileInput(nomeFile);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Log.i("DGEN", "READ BITMAP/" + e.getMessage());
		}
		return bitmap;
	}

	// *************************************************
	// *            REPOSITORY FILE
	// *************************************************

	public static String pathFileLocale(FileSincronizzati file) {
		return DSyngGen.pathFileLocale(file);
	}

	public static String pathCartellaLocale(FileSincronizzati file) {
		return Environment.getExternalStorageDirectory() + fileFolder + "/" + file.getpIdFile();
	}

	public static String pathCartellaDropbox(FileSincronizzati file) {
		return dropboxPath + "/" + file.getpIdFile();
	}

	public static String pathFileDropbox(FileSincronizzati file) {
		return dropboxPath + "/" + file.getpIdFile() + "/" + file.getpNomeFileOriginario();
	}

	/**
	 * File ".nomedia" nella cartella del file, cosi' la galleria non mostra il repository.
	 */
	public static void noMediaFile(FileSincronizzati file) {
		File cartella = new File(pathCartellaLocale(file));
		creaCartella(cartella);
		File noMedia = new File(cartella, ".nomedia");
		try {
			if (!noMedia.exists()) noMedia.createNewFile();
		} catch (IOException e) {
			Log.i("DGEN", "NOMEDIA/" + e.getMessage());
		}
	}

	/**
	 * Copia il file dal percorso originario (getpPathOriginario) nel repository; l'originale
	 * resta dov'e'.
	 */
	public static void copiaFileRepository(FileSincronizzati file) {
		try {
			File origine = new File(file.getpPathOriginario());
			File destinazione = new File(pathFileLocale(file));
			if (!origine.exists() || origine.getAbsolutePath().equals(destinazione.getAbsolutePath())) return;
			creaCartella(new File(pathCartellaLocale(file)));
			noMediaFile(file);
			copiaFile(origine, destinazione);
		} catch (Exception e) {
			Log.i("DGEN", "COPIA REPOSITORY/" + e.getMessage());
		}
	}

	/**
	 * Porta il file nel repository spostandolo, se la copia non c'e' ancora (dopo
	 * copiaFileRepository non fa nulla).
	 */
	public static void spostaFileToRepository(FileSincronizzati file) {
		try {
			File origine = new File(file.getpPathOriginario());
			File destinazione = new File(pathFileLocale(file));
			if (destinazione.exists() || !origine.exists()) return;
			creaCartella(new File(pathCartellaLocale(file)));
			noMediaFile(file);
			if (!origine.renameTo(destinazione)) {
				copiaFile(origine, destinazione);
				origine.delete();
			}
		} catch (Exception e) {
			Log.i("DGEN", "SPOSTA REPOSITORY/" + e.getMessage());
		}
	}

	/**
	 * Cancella la copia locale del file e la sua cartella.
	 */
	public static void deleteFileRepository(FileSincronizzati file) {
		File cartella = new File(pathCartellaLocale(file));
		File[] contenuto = cartella.listFiles();
		if (contenuto != null) {
			for (int i = 0; i < contenuto.length; i++) {
				contenuto[i].delete();
			}
		}
		cartella.delete();
	}

	/**
	 * I file presenti nel repository locale, una voce per cartella: il record del database se
	 * esiste, altrimenti un record con il solo id (il nome della cartella).
	 */
	public static List<FileSincronizzati> fileLocaleList(Context context) {
		List<FileSincronizzati> lista = new ArrayList<FileSincronizzati>();
		File[] cartelle = new File(Environment.getExternalStorageDirectory() + fileFolder).listFiles();
		if (cartelle == null) return lista;
		DataSource mData = new DataSource(context);
		mData.open();
		for (int i = 0; i < cartelle.length; i++) {
			if (!cartelle[i].isDirectory()) continue;
			try {
				long idFile = Long.parseLong(cartelle[i].getName());
				FileSincronizzati file = mData.fileEsisteInDataBase(idFile);
				if (file == null) {
					file = new FileSincronizzati();
					file.setpIdFile(idFile);
				}
				lista.add(file);
			} catch (NumberFormatException e) {
				Log.i("DGEN", "CARTELLA NON FILE/" + cartelle[i].getName());
			}
		}
		mData.close();
		return lista;
	}

	/**
	 * Tutti i file registrati nel database.
	 */
	public static List<FileSincronizzati> fileDataBaseList(Context context) {
		DataSource mData = new DataSource(context);
		mData.open();
		List<FileSincronizzati> lista = mData.getAllFile(crescente);
		mData.close();
		return lista;
	}

	/**
	 * La sincronizzazione dei file con Dropbox e' permessa: condivisione e condivisione file
	 * attive, account collegato e connessione adatta (solo Wi-Fi se cosi' impostato).
	 */
	public static boolean isFileUplodable(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean condividiDropBox = prefs.getBoolean("condividiDropBox", false);
		boolean condividiFile = prefs.getBoolean("condividiDropBoxfile", false);
		boolean soloWifi = prefs.getBoolean("condivisionewifiDropBox", false);
		if (!condividiDropBox || !condividiFile) return false;
		if (!DDroboxGen_New.hasToken(context)) return false;
		if (soloWifi) return isOnlineWifi(context);
		return isOnlineWifi(context) || isOnline3G(context);
	}

	/**
	 * MD5 esadecimale del file; "" se non leggibile.
	 */
	public static String calcolaMd5(String percorso) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(percorso);
			byte[] buffer = new byte[8192];
			int letti;
			while ((letti = in.read(buffer)) > 0) {
				digest.update(buffer, 0, letti);
			}
			in.close();
			byte[] md5 = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < md5.length; i++) {
				sb.append(String.format("%02x", md5[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.i("DGEN", "MD5/" + e.getMessage());
			return "";
		}
	}

	/**
	 * Apre il file allegato (per esempio il PDF di un'offerta). Se manca in locale lo scarica e lo
	 * apre, oppure chiede prima (come MailingListAdapterAttacchement).
	 */
	public static void visualizzaApriFile(Context context, long idFile) {
		DataSource mData = new DataSource(context);
		mData.open();
		FileSincronizzati file = mData.getFile(idFile);
		mData.close();
		if (file == null) {
			Toast.makeText(context, context.getString(R.string.filenoEsiste), Toast.LENGTH_LONG).show();
			return;
		}

		File filette = new File(pathFileLocale(file));
		if (filette.exists()) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(filette), mimetype);
			if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				idFileDaControllore = file.getpIdFile();
				MD5FileDaControllore = file.getpMd5();
				SavePreferencesLong(context, "idFileDaControllore", idFileDaControllore);
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.filenoPRogramma), Toast.LENGTH_LONG).show();
			}
		} else if (isFileUplodable(context)) {
			Toast.makeText(context, context.getString(R.string.filenoEsiste), Toast.LENGTH_LONG).show();
			List<FileSincronizzati> elencoDownload = new ArrayList<FileSincronizzati>();
			elencoDownload.add(file);
			new DBoxOperazioniFile(context, DDroboxGen_New.mDbxClient, elencoDownload, 2, true).execute();
		} else if (!isOnline3G(context) && !isOnlineWifi(context)) {
			Toast.makeText(context, context.getString(R.string.fileDownloadConnessioneNonEsiste), Toast.LENGTH_LONG).show();
		} else {
			dialogChiediPrimaDowloadFile(context, file);
		}
	}

	/**
	 * Percorso del file di un Uri "file" o "content" (foto della fotocamera); se il provider non
	 * da' il percorso resta quello dell'Uri.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) return "";
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String percorso = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					if (percorso != null) return percorso;
				}
			} catch (Exception e) {
				Log.i("DGEN", "PATH URI/" + e.getMessage());
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		return uri.getPath();
	}
}
