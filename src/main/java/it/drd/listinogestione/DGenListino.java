/*
 * Static helpers shared by the price list code. They cover preference flags that record when local
 * price list data changed, locale-aware number formatting and parsing, duplicating a list with its
 * items through DataSourceListino, screen orientation and size checks, copying files for database
 * backups, the bundled sample spreadsheet and picked files, and cascaded discount and VAT
 * arithmetic. Static fields hold app-wide settings and a map of lists keyed by id that any caller
 * can read or change. Both update methods write the keys "dateDBLocaleListino" and
 * "DBmodificatoListino" together, and the two query methods read them back.
 */
package it.drd.listinogestione;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DGenListino {

	public final static int ADDITEMORDINE = 333;
	public final static int EDITADDITEM = 222;
	public final static String IDOFFERTA = "idOfferta";
	public final static String IDITEMORDINE = "iditemOrdine";
	public final static String IDITEMLISTINO = "idItem";
	public final static String backUpPath = "/backup/mycustomer/";
	public final static String fileEsempioXls = "ToImportListino.xls";
	public static boolean portrait = true;
	public static boolean tablet = true;
	public static String valuta = "€";
	public static String IDLISTINO = "id";
	public static String DUPLICALISTINO = "duplica";
	public static int numeroColonneMinimoImportListino = 8;
	public static int numeroDecimali = 2;
	public static int numeroDecimaliScontiQuantita = 0;
	public static boolean listinoModicato = false;

	/**
	 * Shared across the whole process and keyed by list id, so every caller sees the same entries
	 * until one of them changes the map.
	 */
	public static HashMap<Long, Listino> hashListini = new HashMap<Long, Listino>();

	/**
	 * Stores the given time in milliseconds as the last change and sets the modified flag. The
	 * next method does the same using the current time.
	 */
	public static void databaseAggiornatoListinoData(Context context, long data) {
		SavePreferencesLong(context, "dateDBLocaleListino", data);
		SavePreferencesBoolean(context, "DBmodificatoListino", true);
	}

	public static void databaseAggiornatoListino(Context context) {
		SavePreferencesLong(context, "dateDBLocaleListino", System.currentTimeMillis());
		SavePreferencesBoolean(context, "DBmodificatoListino", true);
	}

	/**
	 * Returns 0 when no update has ever been recorded.
	 */
	public static long dataListinoAggiornato(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long savedLong = prefs.getLong("dateDBLocaleListino", 0);
		return savedLong;
	}

	/**
	 * Returns false until one of the update methods has run.
	 */
	public static boolean islistinoAggiornato(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean savedLong = prefs.getBoolean("DBmodificatoListino", false);
		return savedLong;
	}

	/**
	 * commit writes synchronously and returns only once the value is stored. Because value is a
	 * boxed Long, passing null throws NullPointerException when it is unboxed for putLong.
	 */
	public static void SavePreferencesLong(Context context, String key, Long value) {
		Log.i("DGEN save", "TAB2 savePref/" + context + "/" + value);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void SavePreferencesBoolean(Context context, String key, Boolean value) {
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

	/**
	 * The percent instance multiplies by 100 and uses the default locale. For example, 0.125 with
	 * dec 1 gives "12.5%" in an English locale. Only the minimum number of fraction digits is set
	 * here.
	 */
	public static String stampaPercentuale(double dou, int dec) {

		NumberFormat defaultFormat = NumberFormat.getPercentInstance();
		defaultFormat.setMinimumFractionDigits(dec);
		String percentuale = defaultFormat.format(dou);

		return percentuale;
	}

	/**
	 * Builds the pattern from dec: dec 2 gives "###,##0.00", and dec 0 gives "###,##0" with no
	 * decimal point. The separators come from the app configuration's locale, so 1234.5 with dec 2
	 * prints as "1.234,50" under Italian.
	 */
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
	 * String.format uses the default locale and rounds half up. For example, 3.14159 with dec 2
	 * gives "3.14", or "3,14" where the decimal separator is a comma.
	 */
	public static String DoubleToString(double dou, int dec) {
		return String.format("%." + dec + "f", dou);
	}

	/**
	 * Same pattern building as stampaNumeroLocale, but with the locale supplied by the caller.
	 */
	public static String stampaNumeroLocaleDefinito(Locale locale, double dou, int dec) {
		String patterDecimali = "";
		for (int i = 0; i < dec; i++) {
			patterDecimali = patterDecimali + "0";
		}

		if (patterDecimali.length() > 0) {
			patterDecimali = "." + patterDecimali;
		}

		String pattern = "###,##0" + patterDecimali;

		NumberFormat nf = NumberFormat.getInstance(locale);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern(pattern);
		return df.format(dou);
	}

	/**
	 * Removes the locale's grouping separator, then parses with that locale's symbols.
	 * DecimalFormat.parse still reads the fractional part, so Italian "1.234,56" becomes "1234,56"
	 * and then 1234.56. Unparseable text returns 0, and parsing stops at the first invalid
	 * character, so "12abc" gives 12. A null str throws on replace, outside the try.
	 */
	public static float stringToFloatLocale(Locale locale, String str, int dec) {
		String s1;
		String s2;
		float importo = 0;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		String separatoremiglia = symbols.getGroupingSeparator() + "";
		s1 = str.replace(separatoremiglia, "");
		s2 = "";
		for (int i = 0; i < dec; i++) {
			s2 = s2 + "#";
		}
		DecimalFormat format = new DecimalFormat("0");

		format.setDecimalFormatSymbols(symbols);

		try {
			importo = format.parse(s1).floatValue();
		}

		catch (Exception e) {
		}

		return importo;
	}

	/**
	 * Renames the list read for the old id, inserts it, and takes the id returned by addListino as
	 * the new list's id. It then reads the old list's items, points each one at that new id and
	 * inserts it. Returns the new id.
	 */
	public static long duplicaListino(Context context, long idListinoVecchio, String nomeNuovo) {
		DataSourceListino mData = new DataSourceListino(context);
		mData.open();
		Listino listinoVecchio = mData.getListino(idListinoVecchio);
		listinoVecchio.setNomeListino(nomeNuovo);
		long result = mData.addListino(listinoVecchio);

		List<ItemListino> listaItem = mData.getItemListino(idListinoVecchio);
		for (int i = 0; i < listaItem.size(); i++) {
			ItemListino item = listaItem.get(i);
			item.setIdlistino(result);
			mData.addItemListino(item);
		}
		mData.close();
		return result;
	}

	public static boolean isLocked = false;

	/**
	 * Fixes the activity to its current orientation; any non-portrait value is treated as
	 * landscape. The context must be an Activity, otherwise the cast throws ClassCastException.
	 */
	public static void lockScreenOrientation(Context context) {
		Activity activity = (Activity) context;
		int currentOrientation = context.getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Returns control of rotation to the user's system setting.
	 */
	public static void unlockScreenOrientation(Context context) {
		Activity activity = (Activity) context;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	public static boolean isTablet(Context context) {
		// 4 is the value of Android's extra-large screen size, so large and extra-large screens
		// both count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Non-tablets always report true whatever their real orientation. Only tablets check the
	 * actual orientation.
	 */
	public static boolean isPortraitDrd(Context context) {
		boolean ris = true;
		if (isTablet(context))
			ris = isPortrait(context);
		return ris;
	}

	/**
	 * PNG is lossless, so the quality value 0 has no effect. Returns null if compression throws,
	 * for example on a null bitmap.
	 */
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		byte[] result = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			result = outputStream.toByteArray();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Copies the database file nomeDb into the backup folder on external storage, overwriting any
	 * earlier copy with the same name. If the folder cannot be created, the built exception is
	 * only printed and the method carries on. A missing database or a folder that cannot be
	 * written then shows no message at all; the success toast appears only after a copy, and the
	 * failure toast only when something throws.
	 */
	public static void copyDatabaseOnSdCard(Context context, String nomeDb) {

		File backupDB = null;
		File sd = new File(Environment.getExternalStorageDirectory() + backUpPath);
		Log.i("BACKUP", "BACKUP_" + sd.getAbsolutePath());
		if (!sd.exists() && !sd.mkdirs()) {
			try {
				throw new IOException("Cannot create dir " + sd.getAbsolutePath());
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		try {
			File sdExt = context.getExternalFilesDir(backUpPath);
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {

				String currentDBPath = nomeDb;
				File currentDB = context.getDatabasePath(currentDBPath);
				backupDB = new File(sd, nomeDb);
				Log.i("currentdbpath", "" + currentDB.exists() + "/" + currentDB.isDirectory() + "__" + backupDB.getAbsolutePath());
				Log.i("backupDB", "" + backupDB.exists() + "/" + backupDB.isDirectory());

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB).getChannel();

					FileChannel dst = new FileOutputStream(backupDB).getChannel();

					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.backupeffettuato), Toast.LENGTH_LONG);
					toast.show();
				}

			}
		} catch (Exception e) {
			Log.i("EXception", "" + e);
			Toast toast = Toast.makeText(context, context.getResources().getString(R.string.backupnoneffettuato), Toast.LENGTH_LONG);
			toast.show();

		}
	}

	/**
	 * Recursively walks an asset path. A path with no entries counts as a file and returns true,
	 * and any IOException makes the whole walk return false.
	 */
	private static boolean listAssetFiles(Context context, String path) {

		String[] list;
		try {
			list = context.getAssets().list(path);
			if (list.length > 0) {
				// This is a folder
				for (String file : list) {
					if (!listAssetFiles(context, path + "/" + file)) {
						Log.i("ASSSETT LIST", "ASSET LIST/" + path + "/" + file);
						return false;
					}
				}
			} else {
				// This is a file
				return true;
			}

		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * Copies the asset named lingua + nomefile into internal storage under the same name, then
	 * asks another app to show it as an Excel file through a file Uri. If the copy fails, the
	 * method returns without opening a viewer. If no app can handle the intent, a toast is shown
	 * instead.
	 */
	static void CopyReadAssetsXls(Context context, String lingua, String nomefile) {

		AssetManager assetManager = context.getAssets();
		File file = new File(context.getFilesDir(), lingua + nomefile);

		try {
			InputStream in = assetManager.open(lingua + nomefile);
			OutputStream out = context.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
			copyFile(in, out);
			in.close();

			out.flush();
			out.close();
		} catch (Exception e) {

			Log.i("DGEN ERRORE 380", "ASSETT ERROR/" + e.getMessage());
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + context.getFilesDir() + "/" + lingua + nomefile), "application/vnd.ms-excel");
			context.startActivity(intent);
		} catch (Exception e) {
			Toast toast = Toast.makeText(context, context.getString(R.string.programmaMancante), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. It does not close or flush either stream; the
	 * caller owns both.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Path of a file picked with ACTION_GET_CONTENT. A content Uri has no file path, so its data is
	 * copied into the cache folder under the name the provider gives, and that copy is returned.
	 */
	public static String percorsoFileScelto(Context context, Uri uri) {
		// A Uri whose scheme is not content, such as a file Uri, is returned as its own path
		// without copying. Otherwise the provider's display name is used when available, with the
		// last path segment as the fallback.
		if (!"content".equals(uri.getScheme())) return uri.getPath();
		String nome = uri.getLastPathSegment();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) nome = cursor.getString(0);
			cursor.close();
		}
		// Taking getName strips any folder parts from the name, so the copy always lands directly
		// in the cache folder. A later pick with the same name overwrites the earlier copy.
		File copia = new File(context.getCacheDir(), new File(nome).getName());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copia);
			copyFile(in, out);
			in.close();
			out.close();
		} catch (Exception e) {
			// If opening or copying fails, the path of the content Uri itself is returned, not a
			// real file path.
			return uri.getPath();
		}
		return copia.getAbsolutePath();
	}

	/**
	 * Changes the comma to a dot, so "3,5" gives 3.5. Grouping separators are not handled:
	 * "1.234,5" becomes "1.234.5", fails to parse and returns 0. A null string throws before the
	 * try.
	 */
	public static double StringToDoubleNotTrim(String string) {
		String s;
		s = string.replace(',', '.');
		double dimporto = 0;
		try {
			dimporto = Double.valueOf(s);
		}

		catch (Exception e) {
		}
		return dimporto;
	}

	/**
	 * Counts the digits after the decimal point once trailing zeros are removed. For example,
	 * 12.500 becomes "12.5" and returns 1. For 100, stripping gives 1E+2, which toPlainString
	 * prints as "100", returning 0.
	 */
	public static int getNumberDecimali(BigDecimal bigDecimal) {
		String string = (bigDecimal.stripTrailingZeros()).toPlainString();
		int index = string.indexOf(".");
		return index < 0 ? 0 : string.length() - index - 1;
	}

	/**
	 * Subtracts the value truncated to whole hundredths from the value truncated to
	 * ten-thousandths, then counts the digits of that remainder, with a zero remainder counting as
	 * 0. For 0.125, 12 * 100 = 1200 and 1250 - 1200 = 50, so the result is 2.
	 */
	public static int getNumberoDecimaliMax2(float sconto) {
		int interosconto = (int) (sconto * 100) * 100;
		int scontogrande = (int) (sconto * 10000);
		int partedecimale = scontogrande - interosconto;
		String s = partedecimale + "";
		if (partedecimale == 0)
			s = "";
		return s.length();
	}

	/**
	 * Computes the diagonal in inches by Pythagoras from pixels divided by densityDpi. For
	 * example, 1080 x 1920 at 480 dpi gives 2.25 and 4 inches, so about 4.59. densityDpi is a
	 * density bucket, so the result is approximate.
	 */
	public static double dimensioniSchermo(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

	/**
	 * Discounts are fractions applied one after another, not added together. For example, price 10
	 * and quantity 2 give 20; 0.10 off gives 18, 0.05 off gives 17.1, and a third discount of 0
	 * leaves 17.1. That is a combined cut of 14.5%, not 15%.
	 */
	public static float calcolaTotale(float importoUnitario, float quantita, float sconto1, float sconto2, float sconto3) {
		float totaleparziole = importoUnitario * quantita;
		float sconto1Totale = totaleparziole * (1 - sconto1);
		float sconto2Totale = sconto1Totale * (1 - sconto2);
		float sconto3Totale = sconto2Totale * (1 - sconto3);
		return sconto3Totale;
	}

	/**
	 * VAT is a fraction added on top of the total. For example, 17.1 with 0.22 gives 20.862.
	 */
	public static float calcolaTotaleIva(float totale, float iva) {
		return totale * (1 + iva);
	}

}
