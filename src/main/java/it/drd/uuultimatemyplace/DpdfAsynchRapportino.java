/*
 * Builds a one-page A4 PDF report for a single activity in the background, then offers to open or
 * share it. The constructor loads the activity and its client from DataSource and stores them,
 * with the file names, in static fields that the static drawing method stampaRapportino reads, so
 * a task must be constructed before that method runs. onPreExecute posts a progress notification,
 * doInBackground draws and writes the PDF under /mycustomer on external storage, and onPostExecute
 * removes that notification and, on success, shows a dialog whose buttons launch a viewer or a
 * share chooser.
 */
package it.drd.uuultimatemyplace;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.app.NotificationCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DpdfAsynchRapportino extends AsyncTask<String, Void, Boolean> {

	/**
	 * These static fields are shared by every instance and by the static methods, so constructing
	 * a second task overwrites the activity, client and file names that a running one reads.
	 */
	static Context context;
	static long idattivita;
	static posizioneGps cliente;
	static Attivita attivita;
	boolean bclienteEsteso, bclienteMedio;
	static String nomeFile;
	static String nomeFileNormalizzato;
	static List<Offerta> cofferteList;
	static List<Attivita> cattivitaList;
	List<Referenti> creferentList;
	List<FileSincronizzati> cfileList;
	static long time;

	static Bitmap logo;
	static List<Integer> yriga;
	/**
	 * topMargin sets both the top of the header and the distance of the bottom text line from the
	 * page's lower edge.
	 */
	static int topMargin=80, topMarginlogo=20, leftMargin=50,interLinea=6, interLineapiccola=4;
	static int mezzapagina=290, mezzaLunghezza=270;

	static int fontSizeTitle=24;
	static int fontSize=10; 
	
	static int spaceXoggetto = 30;
	static int spaceX = 5;

	/**
	 * Column positions chain from the left margin: 50+5+150 gives 205, then 560, 645 and 730.
	 */
	static int xdesc = leftMargin+ spaceX + 150;
	static int xdata = xdesc + spaceX + 350;
	static int xperc = xdata + spaceX + 80;
	static int ximpo = xperc + spaceX + 80;

	
	/**
	 * Reads the activity and then its client by the activity's client id, so the activity must
	 * exist before the client lookup; the database is closed again before returning.
	 */
	public DpdfAsynchRapportino(Context mcontext, long idatt){

		context=mcontext;
		idattivita=idatt;
		DataSource mData=new DataSource(mcontext);
		mData.open();
		attivita=mData.getAttivita(idattivita);
		cliente=mData.getCliente(attivita.getpIdCliente());
		nomeFile=context.getResources().getString(R.string.rapportino)+"_"+cliente.getpNome()+DGen.restituisciData(context, attivita.getpDataAttivita(), false);
		if (nomeFile.length()==0){
			nomeFile=context.getString(R.string.app_name);				
		}
		
		// Every non-word character becomes an underscore, so a name such as "A b.c" yields
		// "A_b_c.pdf"; Java's \W also replaces accented letters by default.
		nomeFileNormalizzato=nomeFile.replaceAll("\\W", "_")+".pdf";
		// Publishes the full output path and the client id on DGen for use outside this task.
		DGen.nomeFilePathRapportino=Environment.getExternalStorageDirectory().toString() +"/mycustomer/"+nomeFileNormalizzato;
		DGen.idClienteRapportino= cliente.getpId();
		
		mData.close();
	}

	@Override
	protected void onPreExecute() {

		Log.i("DPDFSYNCH_Rapportino","PRE POST_ Partenza_RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR");
		Intent notificationIntent = new Intent(context, My_place_main_activity.class);
		PendingIntent pendingIntent =  PendingIntent.getActivity(context, 0, notificationIntent, 0);

		String titolo=context.getString(R.string.app_name);
		String descrizione=context.getString(R.string.pdfCreating);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(titolo);
		builder.setContentText(descrizione);
		builder.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same notification id that onPostExecute cancels, so the two must stay equal.
		notificationManager.notify(DGen.NOTIFICATIONEXPORTPDF, builder.build());

		Toast.makeText(context, context.getString(R.string.pdfCreating), Toast.LENGTH_LONG).show();
		// Start time kept so onPostExecute can log the elapsed seconds.
		time=System.currentTimeMillis();
	}

	@Override
	protected void onPostExecute(Boolean success) {

		Log.i("DPDFSYNCH_Rapportino","PRE POST_ Fine_RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR"+(System.currentTimeMillis()-time)/1000);
		NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(DGen.NOTIFICATIONEXPORTPDF);

		// On failure the notification is still removed, but no dialog appears.
		if(success){
			makeAndSharePDF(context, nomeFile);
		} 
	}

	@Override
	protected Boolean doInBackground(String... args) {
		Log.i("BACKGROUND","BACKGROUD");

		Boolean b=true;
		try{

			// Any exception, including the RuntimeException wrapping a write error, turns the
			// result into false.
			stampaRapportino();
		}
		catch(Exception e){
			Log.e("tag", "error", e);
			b=false;
		}

		return b;
	}



	//DIALOG CHE CHIEDE COME ESEGUIRE/CONDIVIDERE IL PDF CREATO
	public static void dialogCondividiPdf(final Context context, final String nomeFile){

		// The context must be an Activity, because both action buttons cast it to start the chosen
		// intent.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(context.getString(R.string.xls_DialogMessag)+" /mycustomer/"+nomeFile)
		.setTitle(context.getString(R.string.xls_DialogTitle))
		.setCancelable(false)
		.setPositiveButton(context.getString(R.string.xls_DialogOpen),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File filette=new File(Environment.getExternalStorageDirectory().toString() +"/mycustomer/"+nomeFile);

				// The MIME type is derived from the file extension, so a ".pdf" name lets the
				// viewer pick a PDF app.
				String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

				intent.setData(Uri.fromFile(filette)); 
				intent.setDataAndType(Uri.fromFile(filette), mimetype);
				dialog.cancel();
				((Activity) context).startActivityForResult(intent, DGen.APRIRAPPORTINO); 
			}

		})
		.setNeutralButton(context.getString(R.string.xls_DialogShare), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				File filette=new File(Environment.getExternalStorageDirectory().toString() +"/mycustomer/"+ nomeFile);
				Log.i("FR SHARE FILE EXIST",filette.exists()+"/");

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				Uri fileToUri = Uri.fromFile(filette);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileToUri);
				shareIntent.setType("application/pdf");
				dialog.cancel();
				((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, context.getString(R.string.xls_DialogShare)),DGen.APRIRAPPORTINO);

			} })

			.setNegativeButton(context.getString(R.string.xls_Dialogcancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	//SHARE PDF
	public static void makeAndSharePDF(Context context, String nomeFile){
		DataSource mdata=new DataSource(context);
		mdata.open();
		mdata.close();

		Log.i("DPDF MAKEAHARE", nomeFileNormalizzato);

		// Passes the normalized name stored by the constructor, which is the name the file was
		// written under.
		dialogCondividiPdf(context, nomeFileNormalizzato);
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void stampaRapportino(){

		Log.i("START Rapportino","START RAPPORTINO");
		int currentJ=topMargin;

		PrintAttributes printAttrs = new PrintAttributes.Builder()
		.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
		.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
		.setResolution(new PrintAttributes.Resolution("list", "PRINT_SERVICE", 300, 300))
		.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
		.build();    

		PdfDocument document = new PrintedPdfDocument(context, printAttrs);
		// Page size is 630 by 891 points; all coordinates below are in this space.
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(630,  891, 1).create();

		PdfDocument.Page page = document.startPage(pageInfo);

		Canvas canvas = page.getCanvas();
		int altezzaPagina=canvas.getHeight();
		int larghezzaPagina=canvas.getWidth();

		// Bottom baseline: 891 - 80 gives 811 on this page.
		int ultimaRiga=altezzaPagina-topMargin;
		Paint paintImage=new Paint();
		paintImage.setAntiAlias(true);
		paintImage.setFilterBitmap(true);
		paintImage.setDither(true);

		Log.i("START Rapportino1","START RAPPORTINO1"+DGen.mFirma);
		if (DGen.mFirma != null) {
			int originalHeight=DGen.mFirma.getHeight();
			int originaWidht=DGen.mFirma.getWidth();

			// firma scalata a 50 px di altezza, allineata a destra sopra l'ultima riga
			float percRiducing= (float)50/(float)originalHeight;
			Log.i("CANVAS REDUCING DPDF",percRiducing+"/"+originalHeight);
			canvas.save();
			canvas.scale(percRiducing, percRiducing);
			float xFirma=(float)((larghezzaPagina-leftMargin-(originaWidht*50/originalHeight))/percRiducing);
			float yFirma=(float) ((ultimaRiga+20-50)/percRiducing);

			canvas.drawBitmap(DGen.mFirma,xFirma, yFirma, paintImage);
			canvas.restore();
			Log.i("RAPPORTINO","RAPPORTINO_"+DGen.mFirma);
		}
		// Cleared after drawing so a later report does not reuse this signature.
		DGen.mFirma=null;
		
		Log.i("START Rapportino2","START RAPPORTINO2"+DGen.mFirma);

		//LOGO
		Bitmap logo= DGen.GDreadbitmap(context, DGen.nomeFileLogo);
		if (logo!=null){
			float altezzaFissataLogo=50;

			int logoOrdiHeight=logo.getHeight();

			// The same factor is used for both axes, so the logo keeps its aspect ratio at 50
			// points high, its top at topMargin - fontSize, that is 70.
			float percAltezza=altezzaFissataLogo/logoOrdiHeight;
			float percLarghezza=percAltezza;
		canvas.save();
		canvas.scale(percLarghezza, percAltezza);
		canvas.drawBitmap(logo,(leftMargin)/(percLarghezza), (topMargin-fontSize)/percAltezza, paintImage );
		canvas.restore();
		}

		String locatitaData=cliente.getpCitta()+"  "+DGen.restituisciData(context, attivita.getpDataAttivita(), false);

		Paint paintText =new Paint();
		TextPaint mTextPaint=new TextPaint();
		paintText.setColor(Color.BLACK);// Text Color
		paintText.setTextSize(fontSize); // Text Size


		// City and activity date go on the bottom baseline, at the left margin.
		canvas.drawText(locatitaData, leftMargin, ultimaRiga, paintText );
		currentJ=topMargin;
		paintText.setTextSize(fontSize);
		paintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// The client block starts at mid-page, x 315, and each line advances by fontSize +
		// interLinea = 16, giving baselines 80, 96, 112 and 128 and leaving currentJ at 144.
		canvas.drawText(cliente.getpNome(), larghezzaPagina/2, currentJ, paintText);
		
		paintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		
		currentJ=currentJ+fontSize+interLinea;
		paintText.setTextSize(fontSize);
		canvas.drawText(cliente.getpInidirizzo(), larghezzaPagina/2, currentJ, paintText);
		currentJ=currentJ+fontSize+interLinea;
		canvas.drawText(cliente.getpCitta(), larghezzaPagina/2, currentJ, paintText);
		currentJ=currentJ+fontSize+interLinea;
		canvas.drawText(cliente.getpNazione(), larghezzaPagina/2, currentJ, paintText);
		currentJ=currentJ+fontSize+interLinea;


		//PRIMO RETTANGOLO NERO			
		canvas.drawRoundRect(new RectF(leftMargin, currentJ, larghezzaPagina-leftMargin, ultimaRiga-topMargin), 6, 6, paintText);
		//SECONDO RETTANGOLO BIANCO
		paintText.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(leftMargin+2, currentJ+2, larghezzaPagina-leftMargin-2, ultimaRiga-topMargin-2), 6, 6, paintText);
		paintText.setColor(Color.BLACK);// Text Color

				
		TextPaint mTextPaint1=new TextPaint();
		mTextPaint1.setTextSize(fontSize);
		// StaticLayout wraps the description to 630 - 100 - 20 = 510 points, then is drawn after
		// translating to x 60, y 144 + 20 + 6 = 170.
		StaticLayout mAttivita = new StaticLayout(attivita.getpDescrizioneAttivita(), mTextPaint1, (int)(larghezzaPagina-leftMargin*2-fontSize*2), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		canvas.save();
		canvas.translate(leftMargin+spaceX*2, currentJ+fontSize*2+interLinea);
		mAttivita.draw(canvas);
		canvas.restore();


		// The page must be finished before the document is written.
		document.finishPage(page);

		Log.i("START Rapportino3","START RAPPORTINO3");
		try {
			String path = Environment.getExternalStorageDirectory().toString() +"/mycustomer";
			// Ensures the /mycustomer folder exists before the file is created in it.
			DGen.controllaCreataCartellaBackup("/mycustomer");
			Log.i("DFPED path file", path);
			File file = new File(path, nomeFileNormalizzato);
			DpdfAsynch.scriviDocumento(document, file);
			Log.i("START Rapportino4","START RAPPORTINO4");
		} catch (IOException e) {
			Log.i("ERRORE","ERRORE");
			// Wrapped as unchecked because this method declares no exceptions; doInBackground
			// catches it and reports failure.
			throw new RuntimeException("Error generating file", e);
		}
	} 

}
