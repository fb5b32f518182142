/*
 * Renders customer, offer and activity data into an A4 PDF on a background thread, saves it under
 * the mycustomer folder of external storage and then offers to open or share it. The constructor
 * stores its inputs, several of them in static fields. onPreExecute posts a progress notification,
 * doInBackground picks one of three renderers by tipoStampata, and onPostExecute removes the
 * notification and, on success, calls makeAndSharePDF. Each renderer draws top-down with a running
 * y coordinate, starts a new page when the next block would pass the bottom margin, and ends by
 * writing the file through scriviDocumento. makeAndSharePDF rebuilds the file name from the same
 * static state, so the naming rules in the renderers and in makeAndSharePDF must stay in step.
 */
package it.drd.uuultimatemyplace;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.app.NotificationCompat;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.AttivitaStatistiche;
import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.OffertaStatistica;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The String parameters passed to execute are not read by doInBackground, no progress values are
 * published, and the Boolean result tells onPostExecute whether rendering and saving finished
 * without an exception.
 */
public class DpdfAsynch extends AsyncTask<String, Void, Boolean> {

	/**
	 * Report kinds stored in tipoStampata. The values 0, 1 and 11 each select a renderer in
	 * doInBackground and a file name in makeAndSharePDF.
	 */
	public static final int STAMPA_PDF_CLIENTE				= 0 ;
	public static final int STAMPA_PDF_STATISTICHE_OFFERTE	= 1;
	public static final int STAMPA_PDF_STATISTICHE_ATTIVITA	= 11;
	/**
	 * The values 99 and 2 match no case in the switch of doInBackground or the switch of
	 * makeAndSharePDF.
	 */
	public static final int STAMPA_VALORE_INUTILI			= 99;
	public static final int STAMPA_PDF_STATISTICHE_OFFERTE_DETTAGLI	= 2;
	
	/**
	 * Sub-modes with the values 0 to 3, the same values stampaStatisticheOfferta switches on. 0
	 * shows three years side by side; 1, 2 and 3 show a single year (current, previous, the one
	 * before) and list that year's offers month by month.
	 */
	public static final int STAMPA_PDF_SOTTOTIPO_3ANNI			= 0;
	public static final int STAMPA_PDF_SOTTOTIPO_ANNO_0_DETTAGLI= 1;
	public static final int STAMPA_PDF_SOTTOTIPO_ANNO_1_DETTAGLI= 2;
	public static final int STAMPA_PDF_SOTTOTIPO_ANNO_2_DETTAGLI= 3;
	
	/**
	 * Static, so every instance shares it. onPostExecute reads it after the background work to
	 * pick the file name, and the constructor of any newer instance overwrites it.
	 */
	public static int	tipoStampata;

	/**
	 * Static copies of the constructor's lists. When no single client is selected, makeAndSharePDF
	 * and the saving step of stampaLista test them for null to choose between the offers file name
	 * and the activities file name.
	 */
	static List<Attivita>cattivitaList;
	static List<Offerta>cofferteList;
	Context context;
	/**
	 * Selected client id, static so the static renderers and makeAndSharePDF can read it. A
	 * negative value means no single client: the list sections then print each row's own client,
	 * and the file takes a generic name.
	 */
	static long idCli;
	/**
	 * Flags for the client header in stampaLista. Either flag prints the address block;
	 * bclienteEsteso also adds coordinates, memo, custom properties and financial data.
	 */
	boolean bclienteEsteso;
	boolean bclienteMedio;
	List<Referenti> creferentList;
	List<FileSincronizzati> cfileList;

	private ProgressDialog dialog;	

	/**
	 * Start time set in onPreExecute; onPostExecute uses it to log the elapsed seconds.
	 */
	static long time; 
	
	/**
	 * Passed to the statistics renderers: for offers it is the detail mode 0 to 3, and for
	 * activities it is used as the year.
	 */
	public int tipodettaglistampaOAnno;
	/**
	 * Index into the statisticheofferte string array for the subtitle.
	 * convertiSelezioneSpinnerInSelezioneDataSource also converts it into the filter code for the
	 * offer query.
	 */
	public int tiposelezionestampa;


	/**
	 * Layout values in PDF points on a 630 by 891 page. Text starts at topMargin 80, and a block
	 * moves to a new page when it would pass 891 - 80 = 811. Separator lines run from leftMargin
	 * 50 to mezzaLunghezza*2 + leftMargin = 590. The right column of paired fields starts at
	 * leftMargin + mezzapagina = 340.
	 */
	static int 	topMargin		=50+30; 
	static int	topMarginlogo	=20;
	static int 	leftMargin		=50; 
	static int	interLinea		=6;
	static int	interLineapiccola=4;
	static int 	mezzapagina	=290;
	static int 	mezzaLunghezza	=290-20;

	/**
	 * fontSize also serves as the row height when y advances, so a normal row step is fontSize +
	 * interLinea = 16 points.
	 */
	static int fontSizeTitle	=24; 
	static int fontSize			=10;
	static int spaceXoggetto	=30;
	static int spaceX			=5;
	/**
	 * Column positions accumulate from leftMargin: xdesc = 50+5+150 = 205, xdata = 205+5+350 =
	 * 560, xperc = 645, ximpo = 730.
	 */
	static int xdesc			= leftMargin 	+ spaceX + 150;
	static int xdata			= xdesc			+ spaceX + 350;
	static int xperc			= xdata			+ spaceX + 80;
	static int ximpo			= xperc 		+ spaceX + 80;
	/**
	 * Filled by preprocessing with the y of each candidate row.
	 */
	static	List<Integer> yriga;

	/**
	 * These flags choose which year columns stampaStatisticheOfferta draws: 0 is the current year,
	 * 1 the previous year, 2 the year before that. They are static, so they keep the last values
	 * set.
	 */
	static boolean dettagliAnno0     =false;
	static boolean dettagliAnno1     =false;
	static boolean dettagliAnno2     =false;

	/**
	 * Each renderer reads the logo before drawing, and stampaLogo places it on every page. When it
	 * is null, no logo is drawn.
	 */
	static Bitmap logo;

	/**
	 * Stores the inputs for doInBackground. idCli, the activity and offer lists and tipoStampata
	 * go into static fields, so all instances share them and the last task constructed decides how
	 * makeAndSharePDF names the file.
	 */
	public DpdfAsynch(Context mcontext,long midCli,boolean mbclienteEsteso
			,boolean mbclienteMedio,List<Referenti> referentList,List<Attivita> attivitaList,
			List<Offerta>offerteList, List<FileSincronizzati>fileList,
			int tipoStam,int tipodettagliOAnno, int tipoSelezione) {
		super();
		context= mcontext;
		idCli=midCli;
		bclienteEsteso=mbclienteEsteso;
		bclienteMedio=mbclienteMedio;
		creferentList=referentList;
		cattivitaList=attivitaList;
		cofferteList=offerteList;
		cfileList=fileList;
		tipoStampata=tipoStam;


		tipodettaglistampaOAnno=tipodettagliOAnno;
		tiposelezionestampa=tipoSelezione;
		

		dialog = new ProgressDialog(context);
	}



	/**
	 * Runs on the UI thread before doInBackground. It posts a notification under
	 * DGen.NOTIFICATIONEXPORTPDF whose tap opens the main activity, shows a toast and records the
	 * start time.
	 */
	@Override
	protected void onPreExecute() {

		Log.i("DPDFSYNCH","PRE POST_ Partenza_XXXXXXXXXXXXXXXXXXXXXXXX");
		Intent notificationIntent 		= 	new Intent(context,My_place_main_activity.class);

		PendingIntent pendingIntent		=	PendingIntent.getActivity(context, 0,notificationIntent,  0);

		String titolo =   context.getString( R.string.app_name);
		String descrizione = context.getString( R.string.pdfCreating);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(titolo);
		builder.setContentText(descrizione);
		// Auto-cancel removes the notification when the user taps it; otherwise onPostExecute
		// removes it by the same id.
		builder.setAutoCancel(true);


		// Issues the notification
        NotificationManager notifyManager = (NotificationManager)
                         context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.notify(DGen.NOTIFICATIONEXPORTPDF, builder.build());

		Toast.makeText(context, context.getString( R.string.pdfCreating), Toast.LENGTH_LONG).show();
		
		time = System.currentTimeMillis();

	}

	/**
	 * Runs on the UI thread with the result of doInBackground. The notification is cancelled in
	 * every case. The open/share dialog appears only on true, because false means a renderer or
	 * the file write threw.
	 */
	@Override
	protected void onPostExecute(Boolean success ) {
		Log.i("POST PDF","POST/"+(System.currentTimeMillis() - time)/1000 + "/"+success);
		NotificationManager nMgr;
		nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(DGen.NOTIFICATIONEXPORTPDF);
		
		if ( success )
		{
			makeAndSharePDF(context,tipoStampata);
		}
	}


	/** Writes the document to file, then closes the document and the stream, also when writing fails. */
	public static void scriviDocumento(PdfDocument document, File file) throws IOException {
		// Stays null if the stream cannot be opened; the null check in finally covers that case,
		// and the document is still closed.
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			document.writeTo(os);
		} finally {
			document.close();
			if (os != null)
				os.close();
		}
	}

	/**
	 * Dispatches on the static tipoStampata to one renderer; each renderer draws, saves and closes
	 * its own document. Any exception, including the RuntimeException a renderer throws when
	 * writing fails, is logged and turned into false.
	 */
	@Override
	protected Boolean doInBackground(String... args) {

		try {
			switch ( tipoStampata )
			{
			case STAMPA_PDF_CLIENTE:
				stampaLista(context,idCli  ,bclienteEsteso,bclienteMedio,creferentList  ,cattivitaList  ,cofferteList , cfileList);
				break;
			case STAMPA_PDF_STATISTICHE_OFFERTE:
				Log.i("DFPDF STATS","PDF STATS lancio offerta tipolo selezione/"+tiposelezionestampa);
				stampaStatisticheOfferta(context,tipodettaglistampaOAnno,tiposelezionestampa);
				break;
			case STAMPA_PDF_STATISTICHE_ATTIVITA:
				stampaStatisticheAttivita(context,tipodettaglistampaOAnno);
				break;
			}
			return true;

		} catch (Exception e) {
			Log.e("tag", "error", e);
			return false;
		}
	}




	/**
	 * Shows a non-cancellable dialog for file nomeFile in the mycustomer folder of external
	 * storage, with three buttons: open it in a viewer, share it through a chooser, or close. Both
	 * action buttons rebuild the path from nomeFile, so nomeFile must equal the name the renderer
	 * used when saving.
	 */
	public static void dialogCondividiPdf(final Context context,final String nomeFile )
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(context.getString(R.string.xls_DialogMessag)+ " /mycustomer/"+nomeFile)
		.setTitle(context.getString(R.string.xls_DialogTitle))
		.setCancelable(false)
		.setPositiveButton(context.getString(R.string.xls_DialogOpen), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				Intent intent = 	new Intent(Intent.ACTION_VIEW);

				File filette = new File(Environment.getExternalStorageDirectory().toString()+"/mycustomer/"+nomeFile);
				Log.i("FR SHARE FILE EXIST","PDF diA0"+filette.exists()+"/"+nomeFile);
				// The MIME type comes from the file extension, so a .pdf name yields the PDF type.
				// setDataAndType below sets URI and type together and replaces the earlier
				// setData.
				String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());

				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

				intent.setData(Uri.fromFile(filette));


				intent.setDataAndType(Uri.fromFile(filette), mimetype);


				context.startActivity(intent);	




				dialog.cancel();
			}
		})
		.setNeutralButton(context.getString(R.string.xls_DialogShare), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				File filette = new File(Environment.getExternalStorageDirectory().toString()+"/mycustomer/"+nomeFile);	


				Log.i("FR SHARE FILE EXIST","PDF diA"+filette.exists()+"/"+nomeFile);

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);

				Uri fileToUri = Uri.fromFile(filette);
				// The read-permission flag and the file URI in EXTRA_STREAM let the receiving app
				// read the PDF. The type is set explicitly here rather than looked up.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);           
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileToUri);      
				shareIntent.setType("application/pdf");
				context.startActivity(Intent.createChooser(shareIntent,	context.getString( R.string.xls_DialogShare)));


				dialog.cancel();
			}
		})		
		.setNegativeButton(context.getString(R.string.xls_Dialogcancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {

				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();	
	}


	
	/**
	 * Works out the file name of the PDF just written and opens the share dialog for it. The name
	 * starts as the app name and stays unchanged for kinds no case handles. Each of the three
	 * cases replaces every non-word character with an underscore and adds .pdf, the same rule the
	 * renderers use when saving.
	 */
	public static void makeAndSharePDF(final Context context,int tipostampa)
	{
		String nomeFileNormalizzato = context.getString(R.string.app_name);
		switch (tipostampa){

		case STAMPA_PDF_CLIENTE:
			DataSource mdata 				= 	new DataSource(context);
			mdata.open();
			String nomeFile=null;
			// With no single client, the name comes from the static lists: offers when
			// cofferteList is set, otherwise activities when cattivitaList is set. This mirrors
			// the saving step of stampaLista.
			if (idCli <0){
				if ( cofferteList != null)
					nomeFile =  context.getString(R.string.offerte);
				else if (cattivitaList != null )
					nomeFile =  context.getString(R.string.attivita);
			}
			else{
				posizioneGps cliente = mdata.getCliente(idCli);
				// Nome del file ( Nome cliete )
				nomeFile = cliente.getpNome();	
			}
			mdata.close();

			// An empty client name falls back to the app name, so the file is never called just
			// .pdf.
			if ( nomeFile.length() == 0 ){ 
				nomeFile = context.getString(R.string.app_name);
			}

			// Every character other than a letter, digit or underscore becomes an underscore. For
			// example, "Blue & Co." becomes "Blue___Co_", giving the file Blue___Co_.pdf.
			nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");

			nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";

			Log.i("DPDF MAKEAHARE",nomeFileNormalizzato);
			break;
		case STAMPA_PDF_STATISTICHE_OFFERTE:
			nomeFile=context.getString(R.string.statisticheofferte);
			nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");

			nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";
			break;

		case STAMPA_PDF_STATISTICHE_ATTIVITA	:
			nomeFile=context.getString(R.string.statisticheattivita);
			nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");
			nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";
			break;

		}
		
			dialogCondividiPdf(context,nomeFileNormalizzato);
		
	}


	/**
	 * Shows a non-cancellable warning with the pdfsiponibilita message and one button, labelled
	 * with the Annulla string, that only closes it.
	 */
	public static void dialogVersione(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(context.getString(R.string.pdfsiponibilita))
		.setTitle(context.getString(R.string.Attenzione))
		.setCancelable(false)
		.setPositiveButton(context.getString(R.string.Annulla), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});


		AlertDialog alert = builder.create();

		alert.show();	

	}	


	/**
	 * Draws the logo in the top-right corner of a page at a fixed height of 50 points, keeping its
	 * aspect ratio. The canvas is scaled so the bitmap can be drawn at its own size, so page
	 * positions must be divided by the scale factor. save and restore keep the scale from
	 * affecting later drawing.
	 */
	public static void stampaLogo(	Context context,Canvas canvas )
	{
		Paint paintImage 	= new Paint();
		paintImage.setAntiAlias(true);
		paintImage.setFilterBitmap(true);
		paintImage.setDither(true);

		if ( logo != null )
		{

			int logoOrdiHeight = logo.getHeight();
			int logoOrdiWidht = logo.getWidth();	

			float altezzaFissataLogo = 50f;
			float percAltezza = altezzaFissataLogo/logoOrdiHeight;
			float percLarghezza = percAltezza;

			int larghezzaPagina = canvas.getWidth();
			canvas.save();

			canvas.scale(percLarghezza, percAltezza);
			// Example with a 200 by 100 bitmap on a 630-wide canvas: scale 0.5, scaled width
			// 200*50/100 = 100, x = (630 - 50 - 100) / 0.5 = 960 in scaled units, which is 480 on
			// the page, so the logo ends 50 points from the right edge. y = 20 / 0.5 = 40 maps
			// back to 20. The width term uses integer division.
			float xLogo = ((larghezzaPagina - leftMargin-  (logoOrdiWidht*50 /logoOrdiHeight))-0)/percLarghezza;
			canvas.drawBitmap(logo, xLogo, topMarginlogo/percAltezza, paintImage); 

			canvas.restore();	
		}	
	}




	/**
	 * Builds the offer statistics PDF. It starts with a table of monthly offer amounts for up to
	 * three years, read from DGen.HashStats0, 1 and 2. In single-year modes it then lists every
	 * offer of that year, grouped by month. dettaglistampa picks the years and column spacing,
	 * tiposelezione picks the subtitle and offer filter, and the static idCli limits offers to one
	 * client.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void  stampaStatisticheOfferta(	Context context,int dettaglistampa,int tiposelezione) 
	{



		// Offsets of the previous-year and current-year columns from the first year column. They
		// stay 0 in single-year modes, so the one visible column sits at the first position.
		int spazio0=0;
		int spazio1=0;		
		// Mode 0 places the three years at offsets 0, 80 and 160. Modes 1, 2 and 3 turn on only
		// the current, previous or earlier year. Any other value sets nothing, so the static flags
		// keep what the previous call left.
		switch (dettaglistampa)
		{

		case 0:
			DpdfAsynch.dettagliAnno0     =true;
			DpdfAsynch.dettagliAnno1     =true;
			DpdfAsynch.dettagliAnno2     =true;	
			spazio0=80;
			spazio1=160;	
			break;

		case 1:
			DpdfAsynch.dettagliAnno0     =true;
			DpdfAsynch.dettagliAnno1     =false;
			DpdfAsynch.dettagliAnno2     =false;		
			break;

		case 2:
			DpdfAsynch.dettagliAnno0     =false;
			DpdfAsynch.dettagliAnno1     =true;
			DpdfAsynch.dettagliAnno2     =false;		
			spazio0=0;
			spazio1=0;				
			break;

		case 3:
			DpdfAsynch.dettagliAnno0     =false;
			DpdfAsynch.dettagliAnno1     =false;
			DpdfAsynch.dettagliAnno2     =true;		
			spazio0=0;
			spazio1=0;					
			break;
		}


		Log.i("DPDF STATR","PDF STATS/"+dettaglistampa+"/"
				+DpdfAsynch.dettagliAnno0
				+"/"+DpdfAsynch.dettagliAnno1
				+"/"+DpdfAsynch.dettagliAnno2);


		DpdfAsynch.logo 	= DGen.GDreadbitmap(context,DGen.nomeFileLogo);
		int progressivoAltezza 	= DpdfAsynch.topMargin;
		TextPaint mTextPaint,mTextPaintItalic,dTextPaint;

		// A4 portrait in colour with no margins. The page itself is created below at 630 by 891
		// points, and altezzaPagina repeats 891 for the page-break checks.
		PrintAttributes printAttrs =
				new PrintAttributes.Builder()
		.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
		.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
		.setResolution(new PrintAttributes.Resolution("list", "PRINT_SERVICE", 300, 300))
		.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
		.build();
		PdfDocument document 		= 	new PrintedPdfDocument(context, printAttrs);

	
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(630,891, 1).create();

		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();

		int altezzaPagina = 891;


		Paint paintText 	= new Paint();	
		paintText.setColor(Color.BLACK);
		paintText.setTextSize(DpdfAsynch.fontSizeTitle);

		canvas.drawText(context.getString(R.string.statisticheofferte), DpdfAsynch.leftMargin, DpdfAsynch.topMargin, paintText);
		// y moves below the title: 80 + 24 + 6*2 = 116.
		progressivoAltezza = DpdfAsynch.topMargin + DpdfAsynch.fontSizeTitle + interLinea*2;

		DpdfAsynch.stampaLogo(context, canvas);

		// TITOLO PAGINA	 
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(fontSize);

		mTextPaintItalic = new TextPaint();
		mTextPaintItalic.setTextSize(fontSize);
		mTextPaintItalic.setTypeface(Typeface.defaultFromStyle( Typeface.ITALIC));

		// tiposelezione must be a valid index into this array. An out-of-range value throws, and
		// doInBackground reports that as failure.
		String []menuArray = context.getResources().getStringArray(R.array.statisticheofferte);
		Log.i("DFPDF STATS","PDF STATS TITOLO/"+menuArray[tiposelezione]);
		canvas.drawText(menuArray[tiposelezione], DpdfAsynch.leftMargin, progressivoAltezza, mTextPaintItalic);
		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea*3;

		canvas.drawText( context.getString(R.string.mese), DpdfAsynch.leftMargin, progressivoAltezza, mTextPaint);

		Calendar cal = Calendar.getInstance();
		int thisYear =	cal.get(Calendar.YEAR);		



		// Year labels are drawn left-aligned at leftMargin + 80 plus the offset, which is x 130,
		// 210 and 290 in mode 0. The amounts below are right-aligned 20 points further on, ending
		// at 150, 230 and 310.
		int spazioTraColonneStatistiche=80;
		int correzzioneallienamentoDestra	= 20;	
		if (dettagliAnno2)
			canvas.drawText(""+(thisYear-2), DpdfAsynch.leftMargin + (spazioTraColonneStatistiche), progressivoAltezza, mTextPaint);
		if (dettagliAnno1)
			canvas.drawText(""+(thisYear-1), DpdfAsynch.leftMargin + (spazioTraColonneStatistiche+spazio0), progressivoAltezza, mTextPaint);
		if (dettagliAnno0)
			canvas.drawText(""+(thisYear), DpdfAsynch.leftMargin + (spazioTraColonneStatistiche+spazio1), progressivoAltezza, mTextPaint);

		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;
		canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza, mezzaLunghezza*2+DpdfAsynch.leftMargin
				, progressivoAltezza, paintText);
		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;


		// STAMPA RIGA DETTAGLI OFFERTE
		double tot0=0;
		double tot1=0;
		double tot2=0;
		// With right alignment, the x of each drawText is where the text ends, so month numbers
		// end at 70 and amounts line up on their last digit.
		mTextPaint.setTextAlign(Align.RIGHT);
		// Months 1 to 12 are looked up by number in each map, and a missing month counts as 0.
		// Totals are summed for all three years whatever the flags, but only the visible columns
		// are drawn.
		for ( int i2=1;i2<=12;i2++)
		{
			double imp0,imp1,imp2;			
			// HashStats0 feeds the current-year column, HashStats1 the previous year and
			// HashStats2 the year before that, matching the dettagliAnno flags used when drawing.
			OffertaStatistica offTmp0 =( OffertaStatistica )DGen.HashStats0.get(i2);
			if ( offTmp0 == null )
				imp0=0;
			else
				imp0 =offTmp0.getpImportoOfferta();
			tot0=tot0+imp0;
			
			OffertaStatistica offTmp1 =( OffertaStatistica )DGen.HashStats1.get(i2);
			if ( offTmp1 == null )
				imp1=0;
			else
				imp1=offTmp1.getpImportoOfferta();
			tot1=tot1+imp1;
			
			OffertaStatistica offTmp2 =( OffertaStatistica )DGen.HashStats2.get(i2);
			if ( offTmp2 == null )
				imp2=0;
			else
				imp2=offTmp2.getpImportoOfferta();
			tot2=tot2+imp2;

			canvas.drawText(""+i2, DpdfAsynch.leftMargin+correzzioneallienamentoDestra, progressivoAltezza, mTextPaint);
			
			if (dettagliAnno2)
				canvas.drawText(DGen.stampaNumeroLocale(context, imp2,0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra + spazioTraColonneStatistiche, progressivoAltezza, mTextPaint);
			
			if (dettagliAnno1)
				canvas.drawText(DGen.stampaNumeroLocale(context, imp1,0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra + spazioTraColonneStatistiche + spazio0, progressivoAltezza, mTextPaint);

			if (dettagliAnno0)
				canvas.drawText(DGen.stampaNumeroLocale(context, imp0,0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra + spazioTraColonneStatistiche + spazio1, progressivoAltezza, mTextPaint);


			progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;


		}	
		// Alignment goes back to left for the Totale label, then to right again so the totals end
		// under the same column edges as the monthly amounts.
		mTextPaint.setTextAlign(Align.LEFT);	 // COLONNA TOTALE
		canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza, mezzaLunghezza*2+DpdfAsynch.leftMargin
				, progressivoAltezza, paintText);		
		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;

		canvas.drawText(context.getString(R.string.totale), DpdfAsynch.leftMargin, progressivoAltezza, mTextPaint);
		mTextPaint.setTextAlign(Align.RIGHT);
		if (dettagliAnno2)
			canvas.drawText(DGen.stampaNumeroLocale(context, tot2,0), DpdfAsynch.leftMargin + correzzioneallienamentoDestra + spazioTraColonneStatistiche, progressivoAltezza, mTextPaint);
		if (dettagliAnno1)
			canvas.drawText(DGen.stampaNumeroLocale(context, tot1,0), DpdfAsynch.leftMargin + correzzioneallienamentoDestra + spazioTraColonneStatistiche + spazio0, progressivoAltezza, mTextPaint);
		if (dettagliAnno0)
			canvas.drawText(DGen.stampaNumeroLocale(context, tot0,0), DpdfAsynch.leftMargin + correzzioneallienamentoDestra + spazioTraColonneStatistiche + spazio1, progressivoAltezza, mTextPaint);

		mTextPaint.setTextAlign(Align.LEFT);

		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + DpdfAsynch.interLinea*3 ;


		//INIZIO GESTIONE OFFERTA CON PROPRIE NOTE DATE ETC		

		dTextPaint = new TextPaint();
		mTextPaint.setTextSize(fontSize);
		mTextPaintItalic = new TextPaint();
		mTextPaintItalic.setTextSize(fontSize);
		mTextPaintItalic.setTypeface(Typeface.defaultFromStyle( Typeface.ITALIC));

		DataSource mdata = new DataSource(context);
		mdata.open();

		// The per-offer listing runs only when at least one year column is hidden, as in modes 1
		// to 3. In mode 0 the document ends after the totals table.
		if ( ! dettagliAnno0 || ! dettagliAnno1 || ! dettagliAnno2  )
		{



			Log.i("DPDF ASYNCH","PDF STATSthisyear//"+thisYear
					+"/"+DpdfAsynch.dettagliAnno1
					+"/"+DpdfAsynch.dettagliAnno2);						

			// The listed year comes from the single active flag: mode 2 lists the current year
			// minus 1 and mode 3 the current year minus 2. Mode 1 keeps the current year.
			if (DpdfAsynch.dettagliAnno1 )
				thisYear=thisYear-1;
			if (DpdfAsynch.dettagliAnno2 )
				thisYear=thisYear-2;


			Log.i("DPDF ASYNCH","PDF STATS thisYear//"+thisYear+"/");						

			// Each month gets one block: a bold heading for month j with a rule, then each offer
			// of that month. Before the heading the code checks room for three rows, plus one more
			// when client names are printed. If y would pass 811, it starts a new page with the
			// logo.
			for ( int j = 1; j < 13; j++ )
			{
				int correzzione =0;
				if ( idCli < 0 )
				{

					correzzione = DpdfAsynch.interLinea + DpdfAsynch.fontSize;
				}
				if ( (progressivoAltezza + DpdfAsynch.interLinea*3 + DpdfAsynch.fontSize*3+correzzione) > (altezzaPagina - DpdfAsynch.topMargin ))
				{
					document.finishPage(page);
					page = document.startPage(pageInfo);
					canvas = page.getCanvas();
					DpdfAsynch.stampaLogo(context, canvas);
					progressivoAltezza = DpdfAsynch.topMargin;
				}

				mTextPaint.setTypeface(Typeface.defaultFromStyle( Typeface.BOLD));
				canvas.drawText(context.getString(R.string.mese)+" "+j, DpdfAsynch.leftMargin, progressivoAltezza, mTextPaint);
				canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
						, progressivoAltezza+interLinea, paintText);							
				mTextPaint.setTypeface(Typeface.defaultFromStyle( Typeface.NORMAL));
				// The heading step uses the title size, 6 + 24 = 30 points, to leave room under
				// the rule.
				progressivoAltezza = progressivoAltezza + interLinea + DpdfAsynch.fontSizeTitle ;

				// Offers of the selected year and month are read sorted by the datachiusura column
				// in descending order, with an empty text filter and the filter code converted
				// from tiposelezione.
				String colonna = "datachiusura";
				String ordinamento="DESC";
				long idClicorretto = idCli;
				// An idCli of -1 is sent to the query as -2; any other value passes unchanged.
				if ( idCli == -1 ){
					idClicorretto=-2;
				}


				// OPERAZIONE DI SELEZIONAMENTO OFFERTE A SECONDA SELEZIONE

				List<Offerta> offerteList = mdata.getOffertaSelezioneConNome(
						idClicorretto,convertiSelezioneSpinnerInSelezioneDataSource(tiposelezione), colonna,ordinamento
						,"",thisYear,j);

				Log.i("DPDF ASYNCH","PDF STATS/"+offerteList.size()+"/"+thisYear+"/"+j+"/"+idClicorretto+"/"+convertiSelezioneSpinnerInSelezioneDataSource(tiposelezione));






				// Each offer is laid out first so its full height is known: the description in
				// italics and the note in normal text, both mezzapagina*2 = 580 points wide. If
				// description, note, one row and the optional client row would pass 811, the page
				// is closed and the offer starts on a new one.
				for ( int ii = 0; ii < offerteList.size(); ii++ )
				{

					StaticLayout mDesc = new StaticLayout(offerteList.get(
							ii).getpDescrizioneOfferta(),mTextPaintItalic, DpdfAsynch.mezzapagina*2, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					StaticLayout mNota = new StaticLayout(offerteList.get(ii).getpNota(),mTextPaint, DpdfAsynch.mezzapagina*2, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

					if ((progressivoAltezza + correzzione + mNota.getHeight() + mDesc.getHeight() + interLinea + DpdfAsynch.fontSize) > (altezzaPagina - DpdfAsynch.topMargin ))
					{
						document.finishPage(page);
						page = document.startPage(pageInfo);
						canvas = page.getCanvas();
						DpdfAsynch.stampaLogo(context, canvas);
						progressivoAltezza = DpdfAsynch.topMargin;
					}

					// With no single client, the offer is preceded by a row with the bold client
					// name, the amount at x 350 and the percentage at x 490. In single-client mode
					// this listing does not print those values.
					if ( idCli < 0 )
					{
						posizioneGps poiTmp = mdata.getCliente(offerteList.get(ii).getpIdClienteOfferta());

						mTextPaint.setTypeface(Typeface.defaultFromStyle( Typeface.BOLD));
						canvas.drawText(poiTmp.getpNome(),DpdfAsynch.leftMargin, progressivoAltezza, mTextPaint);
						mTextPaint.setTypeface(Typeface.defaultFromStyle( Typeface.NORMAL));

						canvas.drawText(DGen.DoubleToString(offerteList.get(ii).getpImportoOfferta(),2) ,DpdfAsynch.leftMargin+300, progressivoAltezza, mTextPaint);
						canvas.drawText(DGen.DoubleToString(offerteList.get(ii).getpPercentuale(),0) +" % " ,DpdfAsynch.leftMargin+440, progressivoAltezza, mTextPaint);

						progressivoAltezza = progressivoAltezza + interLinea + DpdfAsynch.fontSize ;

					}

					// StaticLayout draws from its top edge while drawText uses a baseline.
					// Translating to y - fontSize puts the layout's first line where a drawText
					// row at y would sit.
					canvas.save();
					canvas.translate(DpdfAsynch.leftMargin, progressivoAltezza-DpdfAsynch.fontSize);
					mDesc.draw(canvas);
					canvas.restore();
					progressivoAltezza = progressivoAltezza + interLinea + mDesc.getHeight() ;
					canvas.save();
					canvas.translate(DpdfAsynch.leftMargin, progressivoAltezza-DpdfAsynch.fontSize);
					mNota.draw(canvas);
					canvas.restore();

					progressivoAltezza = progressivoAltezza + interLinea + mNota.getHeight() ;
					// The rule is drawn interLinea above the new y, under the note, and one more
					// row of space follows before the next offer.
					canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza-interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
							, progressivoAltezza-interLinea, paintText);					


					progressivoAltezza = progressivoAltezza + interLinea + DpdfAsynch.fontSize ;
				}

			}

		}

		// Closes the page still open. Each page break finishes one page before starting the next,
		// so exactly one page is open at this point.
		document.finishPage(page);
		Log.i("START9","START9");
		mdata.close();


		// Salvataggio in memoria

		String nomeFile=null;
		try {





			///////// SALVATAGGIO SECHDA CARTELLA ////////////////////

			String path = Environment.getExternalStorageDirectory().toString()+"/mycustomer";
			// Saves to mycustomer on external storage under a fixed name from the
			// statisticheofferte string, so each run replaces the previous statistics file.
			// makeAndSharePDF builds the same name for the dialog.
			DGen.controllaCreataCartellaBackup("/mycustomer");

			nomeFile=context.getString(R.string.statisticheofferte);

			String nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");

			nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";

			File file = new File(path, nomeFileNormalizzato);
			Uri uri = Uri.fromFile(file); //uri dal file
			// Write the document content

			scriviDocumento(document, file);




		} catch (IOException e) {
			Log.i("ERRORE","ERRORE");
			// A failed write is rethrown unchecked, so doInBackground returns false and no dialog
			// is shown.
			throw new RuntimeException("Error generating file", e);
		}

	}
	
	
	
	
	/////////////************//////////////// INIZO STAMPA STASTICHE ATTIVITA
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void  stampaStatisticheAttivita(	Context context,int     anno) 
	{

		// Builds a one-page table of activity counts per month for year anno and the static idCli.
		// It draws one row per record returned by elencoAttivitaXMese, four count columns and a
		// totals row. There is no page-break check, so all rows go down the single page whatever
		// their number.
		logo 	= DGen.GDreadbitmap(context,DGen.nomeFileLogo);
		int progressivoAltezza 	= DpdfAsynch.topMargin;
		TextPaint mTextPaint;

		PrintAttributes printAttrs =
				new PrintAttributes.Builder()
		.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
		.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
		.setResolution(new PrintAttributes.Resolution("list", "PRINT_SERVICE", 300, 300))
		.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
		.build();
		PdfDocument document 		= 	new PrintedPdfDocument(context, printAttrs);
	
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(630,891, 1).create();

		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();

		Paint paintText 	= new Paint();	
		paintText.setColor(Color.BLACK);
		paintText.setTextSize(DpdfAsynch.fontSizeTitle);

		// The title includes the year, but the saved file name below does not, so every year's
		// report is written to the same file.
		canvas.drawText(context.getString(R.string.statisticheattivita)+" "+anno, DpdfAsynch.leftMargin, DpdfAsynch.topMargin, paintText);
		progressivoAltezza = DpdfAsynch.topMargin + DpdfAsynch.fontSizeTitle + interLinea*2;

		DpdfAsynch.stampaLogo(context, canvas);

		// TITOLO PAGINA	 
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(fontSize);

		// Count columns end at leftMargin + 20 + 80, 160, 240 and 320, that is at x 150, 230, 310
		// and 390. The headings from restituisciTipoAttivita 0 to 3 start at x 135, 205, 295 and
		// 370, nudged by correzzioneTitolo 5.
		int spazioTraColonneStatistiche=80;
		int correzzioneallienamentoDestra	= 20;	
		int correzzioneTitolo	= 5;
		
		canvas.drawText( context.getString(R.string.mese), DpdfAsynch.leftMargin, progressivoAltezza, mTextPaint);
		canvas.drawText( DGen.restituisciTipoAttivita(context, 0)
				,DpdfAsynch.leftMargin + (spazioTraColonneStatistiche)+correzzioneTitolo, progressivoAltezza, mTextPaint);
		canvas.drawText( DGen.restituisciTipoAttivita(context, 1)
				, DpdfAsynch.leftMargin + (160) -correzzioneTitolo,  progressivoAltezza, mTextPaint);
		canvas.drawText( DGen.restituisciTipoAttivita(context, 2)
				, DpdfAsynch.leftMargin + (240)+correzzioneTitolo,  progressivoAltezza, mTextPaint);
		canvas.drawText( DGen.restituisciTipoAttivita(context, 3)
				, DpdfAsynch.leftMargin + (320),  progressivoAltezza, mTextPaint);
		
		
		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;
		canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza, mezzaLunghezza*2+DpdfAsynch.leftMargin
				, progressivoAltezza, paintText);
		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;


		// STAMPA RIGHE MESI
	
		mTextPaint.setTextAlign(Align.RIGHT);

		
		
		DataSource mData =  new DataSource(context);
		mData.open();
		List<AttivitaStatistiche> attStats = mData.elencoAttivitaXMese(idCli, anno);
		
		for ( int i = 0; i < attStats.size();i++)
		{

			// The month column prints getpMeseStatistico as a number. The next four columns take
			// getpnumeroAltro, Telefonate, Visite and Mail in that order, under headings 0 to 3.
			canvas.drawText(DGen.stampaNumeroLocale(context, attStats.get(i).getpMeseStatistico(),0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra, progressivoAltezza, mTextPaint);
			canvas.drawText(DGen.stampaNumeroLocale(context, attStats.get(i).getpnumeroAltro(),0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra + spazioTraColonneStatistiche, progressivoAltezza, mTextPaint);
			canvas.drawText(DGen.stampaNumeroLocale(context, attStats.get(i).getpnumeroTelefonate(),0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra + 160, progressivoAltezza, mTextPaint);
			canvas.drawText(DGen.stampaNumeroLocale(context, attStats.get(i).getpnumeroVisite(),0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra + 240, progressivoAltezza, mTextPaint);
			canvas.drawText(DGen.stampaNumeroLocale(context, attStats.get(i).getpnumeroMail(),0), DpdfAsynch.leftMargin+correzzioneallienamentoDestra + 320, progressivoAltezza, mTextPaint);


			progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;
		}			
			
		mData.close();
		mTextPaint.setTextAlign(Align.LEFT);	 // COLONNA TOTALE
		canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza, mezzaLunghezza*2+DpdfAsynch.leftMargin
				, progressivoAltezza, paintText);		
		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + interLinea ;

		canvas.drawText(context.getString(R.string.totale), DpdfAsynch.leftMargin, progressivoAltezza, mTextPaint);
		mTextPaint.setTextAlign(Align.RIGHT);
		// Each running total is cast to int after the record's count is added.
		int tota =0;;
		int tott =0;;
		int totv =0;;
		int totm =0;;
		
		for ( int i = 0; i < attStats.size();i++)
		{
			tota= (int) (tota + attStats.get(i).getpnumeroAltro());
			tott= (int) (tott + attStats.get(i).getpnumeroTelefonate());
			totv= (int) (totv + attStats.get(i).getpnumeroVisite());
			totm= (int) (totm + attStats.get(i).getpnumeroMail());
			Log.i("DPDF ","pdf dia/"+tota+"/"+attStats.get(i).getpnumeroAltro());
			
		}
		
		canvas.drawText(DGen.stampaNumeroLocale(context, tota,0), DpdfAsynch.leftMargin + correzzioneallienamentoDestra + spazioTraColonneStatistiche, progressivoAltezza, mTextPaint);
		canvas.drawText(DGen.stampaNumeroLocale(context, tott,0), DpdfAsynch.leftMargin + correzzioneallienamentoDestra + 160, progressivoAltezza, mTextPaint);
		canvas.drawText(DGen.stampaNumeroLocale(context, totv,0), DpdfAsynch.leftMargin + correzzioneallienamentoDestra + 240, progressivoAltezza, mTextPaint);
		canvas.drawText(DGen.stampaNumeroLocale(context, totm,0), DpdfAsynch.leftMargin + correzzioneallienamentoDestra + 320, progressivoAltezza, mTextPaint);
		
		mTextPaint.setTextAlign(Align.LEFT);

		progressivoAltezza = progressivoAltezza + DpdfAsynch.fontSize + DpdfAsynch.interLinea*3 ;

		// Only one page is ever started here, so finishing it completes the document.
		document.finishPage(page);
		Log.i("START9","START9");
		
		// Salvataggio in memoria

		String nomeFile=null;
		try {

			///////// SALVATAGGIO SECHDA CARTELLA ////////////////////

			String path = Environment.getExternalStorageDirectory().toString()+"/mycustomer";
			// Uses the same save path and name normalization as the offers report, with the
			// statisticheattivita string as the name. makeAndSharePDF computes that same name for
			// the dialog.
			DGen.controllaCreataCartellaBackup("/mycustomer");

			nomeFile=context.getString(R.string.statisticheattivita);

			String nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");

			nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";

			File file = new File(path, nomeFileNormalizzato);
			Uri uri = Uri.fromFile(file); //uri dal file
			// Write the document content

			scriviDocumento(document, file);




		} catch (IOException e) {
			Log.i("ERRORE","ERRORE");
			throw new RuntimeException("Error generating file", e);
		}
	}
	
	
	
	
	/**
	 * Maps a selector position to the code the offer query expects: 0 gives 1, 1 gives 3, 2 gives
	 * 0. Any other value also gives 0, the same as position 2.
	 */
	public static int convertiSelezioneSpinnerInSelezioneDataSource(int sel)
	{
		int ritorno =0;
		switch(sel)
		{
		case 0:
			ritorno=1;
			break;
		case 1:
			ritorno=3;
			break;
		case 2:
			ritorno=0;
			break;	
		}

		return (ritorno);
	}
      
	
	
	
	/**
	 * Builds the client sheet or a listing across clients. With idcli1 >= 0 it loads that client,
	 * prints the name as the title and, if either header flag is set, the client header. Each
	 * non-null list then adds its section in this order: contacts, activities, offers, files. With
	 * a negative idcli1, activity and offer rows start with their own client's name and phone,
	 * looked up through the one DataSource kept open for the whole run.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void  stampaLista(	Context context,long  idcli1,boolean bclienteEsteso
			,boolean bclienteMedio,List<Referenti> referentList,List<Attivita> attivitaList,
			List<Offerta>offerteList, List<FileSincronizzati>fileList) 
	{


		logo 	= DGen.GDreadbitmap(context,DGen.nomeFileLogo);
		DataSource mData =  new DataSource(context);
		mData.open();
		posizioneGps cliente = null;
		Log.i("START","START/"+idcli1);
		if ( idcli1 >= 0 )
			cliente = mData.getCliente(idcli1);
		
		// y starts at topMargin 80. With a client title it moves to 100, so the first section
		// begins 20 points under the title baseline.
		int progressivoAltezza 	= DpdfAsynch.topMargin;
		TextPaint mTextPaint,mTextPaintItalic;

		PrintAttributes printAttrs =
				new PrintAttributes.Builder()
		.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
		.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
		.setResolution(new PrintAttributes.Resolution("list", "PRINT_SERVICE", 300, 300))
		.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
		.build();
		PdfDocument document 		= 	new PrintedPdfDocument(context, printAttrs);
	
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(630,891, 1).create();

		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();

		int altezzaPagina = 891;

		Paint paintText 	= new Paint();	
		paintText.setColor(Color.BLACK);
		paintText.setTextSize(DpdfAsynch.fontSizeTitle);

		// INIZOO STAMPA TITOLO SE CLIENTE

		if ( idcli1 >= 0 )
		{	
			canvas.drawText(cliente.getpNome(), DpdfAsynch.leftMargin, DpdfAsynch.topMargin, paintText);
			progressivoAltezza = DpdfAsynch.topMargin+20;
		}

			// This local time shadows the static field, so timing the logo leaves the task
			// duration logged in onPostExecute untouched.
			long time = System.currentTimeMillis();
			DpdfAsynch.stampaLogo(context, canvas);

			Log.i("DPDF SYNCK","TEMPO LOGO :"+(System.currentTimeMillis() - time));

		// paintText switches from title size to body size here and draws all body text after this
		// point.
		paintText.setTextSize(DpdfAsynch.fontSize);
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(fontSize);
		mTextPaintItalic = new TextPaint();
		mTextPaintItalic.setTextSize(fontSize);
		mTextPaintItalic.setTypeface(Typeface.defaultFromStyle( Typeface.ITALIC));	
		//Inizzo cliente abbreviato o "Esteso"
		if (bclienteMedio || bclienteEsteso  ) {	

			// Dati cliente

			String tipoAttivita = context.getString(R.string.clienteAbbreviato);
			canvas.drawText(tipoAttivita, DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			String visto = "\u2713"; 

				//Rettangolo cliente
				int spessore=1;
				paintText.setColor(Color.BLACK);
				paintText.setStrokeWidth(spessore);
				canvas.drawRect((DpdfAsynch.leftMargin*2)+10, progressivoAltezza-fontSize,
						(DpdfAsynch.leftMargin*2)+10+fontSize, progressivoAltezza, paintText );
				paintText.setStrokeWidth(0);
				paintText.setColor(Color.WHITE);
				canvas.drawRect((DpdfAsynch.leftMargin*2)+10+spessore, progressivoAltezza-fontSize+spessore,
						(DpdfAsynch.leftMargin*2)+10+fontSize-spessore, progressivoAltezza-spessore, paintText );
				paintText.setColor(Color.BLACK);
				if ( cliente.getpSpare1() == 1 )
				{
					paintText.setTextSize(fontSize);
					canvas.drawText(visto, (DpdfAsynch.leftMargin*2)+10+2, progressivoAltezza-2, paintText);
				} 

			progressivoAltezza = progressivoAltezza + fontSize+ interLinea;
			canvas.drawText(context.getString(R.string.coo_indirizzo)+": ", DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			
			// The address wraps in a width of mezzaLunghezza*2 - leftMargin - 10 = 480 and is
			// drawn from x 110, so it ends at 590 like the separators. y then advances by the real
			// layout height, which covers addresses that wrap to several lines.
			StaticLayout mIndirizzo = new StaticLayout(cliente.getpInidirizzo(),mTextPaint, DpdfAsynch.mezzaLunghezza*2-DpdfAsynch.leftMargin-10, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			canvas.save();
			canvas.translate(DpdfAsynch.leftMargin*2+10, progressivoAltezza-fontSize);
			mIndirizzo.draw(canvas);
			canvas.restore();
			progressivoAltezza = progressivoAltezza + mIndirizzo.getHeight() + interLinea;

			StaticLayout mIndirizzo1 = new StaticLayout(cliente.getpCitta() +"  "+cliente.getpNazione(),mTextPaint,
					DpdfAsynch.mezzaLunghezza*2-DpdfAsynch.leftMargin-10, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

			canvas.save();
			canvas.translate(DpdfAsynch.leftMargin*2+10, progressivoAltezza-fontSize);
			mIndirizzo1.draw(canvas);
			canvas.restore();
			progressivoAltezza = progressivoAltezza + mIndirizzo1.getHeight() + interLinea;

			canvas.drawText(context.getString(R.string.FR3telefono) +" "+cliente.getpTelefono(), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawText(context.getString(R.string.coo_fax)+" "+cliente.getpFax(), DpdfAsynch.leftMargin+DpdfAsynch.mezzapagina, progressivoAltezza, paintText);

			progressivoAltezza = progressivoAltezza + fontSize+ interLinea;		
			canvas.drawText(context.getString(R.string.email)+": "+cliente.getpCap(), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawText(context.getString(R.string.coo_www)+": "+cliente.getpSito(), DpdfAsynch.leftMargin+DpdfAsynch.mezzapagina, progressivoAltezza, paintText);

			progressivoAltezza = progressivoAltezza + fontSize+ interLinea;
		
			// The extended view adds coordinates, the memo at full 540 width, the enabled custom
			// properties and the financial data.
			if (bclienteEsteso ) {	


				// Latitudine e longitudine
				canvas.drawText(context.getString(R.string.referentelatitudine)+" "+cliente.getpLatitudine(), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
				canvas.drawText(context.getString(R.string.referentelongitudine)+" "+cliente.getpLongitudine(), DpdfAsynch.leftMargin+DpdfAsynch.mezzapagina, progressivoAltezza, paintText);

				progressivoAltezza = progressivoAltezza + fontSize+ interLinea;

				canvas.drawText(context.getString(R.string.referentenota), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
				progressivoAltezza = progressivoAltezza + fontSize+ interLineapiccola;

				StaticLayout mTextLayout = new StaticLayout(cliente.getpMemo(),mTextPaint, DpdfAsynch.mezzaLunghezza*2, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				canvas.save();
				canvas.translate(leftMargin, progressivoAltezza-fontSize);
				mTextLayout.draw(canvas);
				canvas.restore();
				progressivoAltezza = progressivoAltezza + interLinea + mTextLayout.getHeight() ;


				// PROPRIETA' PERSONALIZZATE
				List<Proprieta> elencoProrieta = mData.getAllProprieta();
				// Counts the properties shown so far. An odd count goes to the left column and an
				// even one to the right, 290 points in; y advances only after a right-column
				// entry. Example with properties 0, 2 and 3 on: 0 goes left, 2 goes right and y
				// moves down, and 3 starts the next row on the left.
				int proprietaMostrate=0; // se dispari scrivo a sinistra altrimenti a destra
				String free1;
				int xfree=0;
				// When property 0 is shown it is always the first one, so it goes left without the
				// parity test and never advances y.
				if ( elencoProrieta.get(0).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
				
					free1 = elencoProrieta.get(0).getpTxtProprieta() +" "+ cliente.getpFree1();
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
						canvas.translate(leftMargin, progressivoAltezza-fontSize);
						mTextLayout1.draw(canvas);
		  			canvas.restore();
				}		
				if ( elencoProrieta.get(1).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
				
					if (DGen.isDispari(proprietaMostrate))
					{	
						xfree=0;
					}
					else	
						xfree=DpdfAsynch.mezzapagina;

					free1 = elencoProrieta.get(1).getpTxtProprieta() +" "+ cliente.getpFree2();
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(leftMargin+xfree, progressivoAltezza-fontSize);
					mTextLayout1.draw(canvas);
					canvas.restore();
					// y moves down by the right-hand entry's height, which completes the row.
					if (!DGen.isDispari(proprietaMostrate))
					progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								
				}
				
								
				if ( elencoProrieta.get(2).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
			
					if (DGen.isDispari(proprietaMostrate))
					{
						xfree=0;
					}
					else
						xfree=DpdfAsynch.mezzapagina;					
					
					
					free1 = elencoProrieta.get(2).getpTxtProprieta() +" "+ cliente.getpFree3();
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(leftMargin+xfree, progressivoAltezza-fontSize);
					mTextLayout1.draw(canvas);
					canvas.restore();
					if (!DGen.isDispari(proprietaMostrate))
					progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								
				}

				if ( elencoProrieta.get(3).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
					if (DGen.isDispari(proprietaMostrate))
						xfree=0;
					else
						xfree=DpdfAsynch.mezzapagina;					
										
					
					free1 = elencoProrieta.get(3).getpTxtProprieta() +" "+ cliente.getpFree4();
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(leftMargin+xfree, progressivoAltezza-fontSize);
					mTextLayout1.draw(canvas);
					canvas.restore();
					if (!DGen.isDispari(proprietaMostrate))
					progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								
				
				}

				if ( elencoProrieta.get(6).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
					
					if (DGen.isDispari(proprietaMostrate))
					{
						
						xfree=0;
					}
					else
						xfree=DpdfAsynch.mezzapagina;					
					
					
					
					String s = ""; 
					// Free fields 5 to 8 are replaced by an empty string when null.
					if ( cliente.getpFree5()!= null)
						s=cliente.getpFree5();
					free1 = elencoProrieta.get(6).getpTxtProprieta() + " "+ s ;
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(leftMargin+xfree, progressivoAltezza-fontSize);
					mTextLayout1.draw(canvas);
					canvas.restore();
					if (!DGen.isDispari(proprietaMostrate))
					progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								
				}

				if ( elencoProrieta.get(7).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
				
					
					if (DGen.isDispari(proprietaMostrate))
					{
						xfree=0;
					}
					else
						xfree=DpdfAsynch.mezzapagina;					

					
					
					String s = ""; 
					if ( cliente.getpFree6()!= null)
						s=cliente.getpFree6();
					free1 = elencoProrieta.get(7).getpTxtProprieta() + " "+ s ;
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(leftMargin+xfree, progressivoAltezza-fontSize);
					mTextLayout1.draw(canvas);
					canvas.restore();
					if (!DGen.isDispari(proprietaMostrate))
					progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								
				}

				if ( elencoProrieta.get(8).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
				
					
					if (DGen.isDispari(proprietaMostrate))
					{
						xfree=0;
					}
					else
						xfree=DpdfAsynch.mezzapagina;					
					
					
					
					String s = ""; 
					if ( cliente.getpFree7()!= null)
						s=cliente.getpFree7();
					free1 = elencoProrieta.get(8).getpTxtProprieta() + " "+ s ;
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(leftMargin+xfree, progressivoAltezza-fontSize);
					mTextLayout1.draw(canvas);
					canvas.restore();
					if (!DGen.isDispari(proprietaMostrate))
					progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								
				}

				if ( elencoProrieta.get(9).getpBooProprieta() )
				{
					proprietaMostrate=proprietaMostrate+1;	
					
					
					if (DGen.isDispari(proprietaMostrate))
					{
						xfree=0;
					}
					else
						xfree=DpdfAsynch.mezzapagina;					
					
					
					String s = ""; 
					if ( cliente.getpFree8()!= null)
						s=cliente.getpFree8();
					free1 = elencoProrieta.get(9).getpTxtProprieta() + " "+ s ;
					StaticLayout mTextLayout1 = new StaticLayout(free1,mTextPaint, DpdfAsynch.mezzaLunghezza, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(leftMargin+xfree, progressivoAltezza-fontSize);
					mTextLayout1.draw(canvas);
					canvas.restore();
					if (!DGen.isDispari(proprietaMostrate))
					progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								
				}
				//FINE PROPRIETA'				
				DataSource mData1 = new DataSource(context);
				mData1.open();
				String pIVA 			= "";
				String codiceFis 		= "";
				String nomeBanca 		= "";
				String iban 			= "";
				String fatturaizone	 	= "";
				String pagamento 		= "";
				String note		 		= "";
				DatiFinanziari datFin 	=  mData1.getDatiFInaziari(
						cliente.getpId());
				if ( datFin != null ) {
					pIVA 			= datFin.getpIVA();
					codiceFis 		= datFin.getCodiceFiscale();
					nomeBanca 		= datFin.getNomeBanca();
					iban 			= datFin.getCodiceIBAN();
					fatturaizone 	= datFin.getFatturaioneModalita();
					pagamento 		= datFin.getPagamentoModalita();
					note      		= datFin.getNote();
				}
				mData1.close();

				// This one-row step also moves past a left-column property whose row never
				// advanced because an odd number of properties was shown.
				progressivoAltezza = progressivoAltezza + interLinea*1 + fontSize;
				canvas.drawText(context.getString(R.string.datifin_piva)+" "+pIVA, DpdfAsynch.leftMargin, progressivoAltezza, paintText);
				canvas.drawText(context.getString(R.string.datifin_codice_fiscale)+" "+codiceFis, DpdfAsynch.leftMargin+DpdfAsynch.mezzapagina, progressivoAltezza, paintText);

				progressivoAltezza = progressivoAltezza + fontSize+ interLinea;
				canvas.drawText(context.getString(R.string.datifin_nomebanca)+" "+nomeBanca, DpdfAsynch.leftMargin, progressivoAltezza, paintText);
				canvas.drawText(context.getString(R.string.datifin_IBAN)+" "+iban, DpdfAsynch.leftMargin+DpdfAsynch.mezzapagina, progressivoAltezza, paintText);

				progressivoAltezza = progressivoAltezza + fontSize+ interLinea;
				canvas.drawText(context.getString(R.string.datifin_fatturazione)+" "+fatturaizone, DpdfAsynch.leftMargin, progressivoAltezza, paintText);
				canvas.drawText(context.getString(R.string.datifin_pagamento)+" "+pagamento, DpdfAsynch.leftMargin+DpdfAsynch.mezzapagina, progressivoAltezza, paintText);

				progressivoAltezza = progressivoAltezza + fontSize+ interLinea;
				StaticLayout mTextLayout1 = new StaticLayout(note,mTextPaint, DpdfAsynch.mezzaLunghezza*2, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				canvas.save();
				canvas.translate(leftMargin, progressivoAltezza-fontSize);
				mTextLayout1.draw(canvas);
				canvas.restore();
				progressivoAltezza = progressivoAltezza + interLinea + mTextLayout1.getHeight() ;								

			}
		}
		//FINE STAMPA CLIENTE ABBREVIATO

		/*
		 * Referenti
		 */

		if  ( referentList !=  null ) {      	
			// Each section starts one row below the previous content and checks that its heading
			// and first row fit above 811; otherwise it starts a new page with the logo.
			progressivoAltezza = progressivoAltezza + interLinea*1 + fontSize;

			if ((progressivoAltezza + interLinea*2  + fontSize ) > (altezzaPagina - DpdfAsynch.topMargin ))
			{
				document.finishPage(page);
				page = document.startPage(pageInfo);
				canvas = page.getCanvas();
				DpdfAsynch.stampaLogo(context, canvas);
				progressivoAltezza = DpdfAsynch.topMargin;
			}					

			paintText.setTextSize(DpdfAsynch.fontSize);
			paintText.setTypeface(Typeface.defaultFromStyle( Typeface.BOLD));
			canvas.drawText(context.getString(R.string.referenti), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
					, progressivoAltezza+interLinea, paintText);							
			paintText.setTypeface(Typeface.defaultFromStyle( Typeface.NORMAL));


			progressivoAltezza = progressivoAltezza + interLinea*2 + fontSize;
			int iniziotel=DpdfAsynch.leftMargin;
			int spazio = 200;
			// Contacts are drawn from x 50, with fax at 250 and mobile at 450. Before each
			// contact, the code checks room for its note plus six rows for the name, role, phone,
			// e-mail, note label and trailing space.
			for ( int i2 = 0;i2 < referentList.size(); i2++  )
			{
				String nomeCognone =
						context.getString(R.string.referentenome)+ referentList.get(i2).getpNomeReferente() + " "
								+ referentList.get(i2).getpCognomeReferente();
				StaticLayout mNota = new StaticLayout(referentList.get(i2).getpMemoReferente(),mTextPaint, DpdfAsynch.mezzaLunghezza*2,
						Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);					

				if ((progressivoAltezza + mNota.getHeight() + interLinea*6  + fontSize*6 ) > (altezzaPagina - DpdfAsynch.topMargin ))
				{
					document.finishPage(page);
					page = document.startPage(pageInfo);
					canvas = page.getCanvas();
					DpdfAsynch.stampaLogo(context, canvas);
					progressivoAltezza = DpdfAsynch.topMargin;
				}					

				canvas.drawText(nomeCognone, iniziotel, progressivoAltezza, paintText);
				progressivoAltezza = progressivoAltezza + interLinea + fontSize;

				canvas.drawText(referentList.get(i2).getpFunzioneReferente(), iniziotel, progressivoAltezza, paintText);
				progressivoAltezza = progressivoAltezza + interLinea + fontSize;

				canvas.drawText(context.getString(R.string.referentetelefonocorto)+" "+
						referentList.get(i2).getpTelRefernte(), iniziotel, progressivoAltezza, paintText);
				canvas.drawText(context.getString(R.string.coo_fax)+" "+
						referentList.get(i2).getpFaxReferente(), iniziotel+spazio, progressivoAltezza, paintText);
				canvas.drawText(context.getString(R.string.referentecellularecorto)+" "+
						referentList.get(i2).getpCelReferente(), iniziotel+400, progressivoAltezza, paintText);
				progressivoAltezza = progressivoAltezza + interLinea + fontSize;

				canvas.drawText(context.getString(R.string.email)+" "+
						referentList.get(i2).getpMaileferente(), iniziotel, progressivoAltezza, paintText);

				progressivoAltezza = progressivoAltezza + interLinea + fontSize;
				canvas.drawText(context.getString(R.string.referentenota), DpdfAsynch.leftMargin, progressivoAltezza, paintText);

				progressivoAltezza = progressivoAltezza + interLinea + fontSize;
				canvas.save();
				canvas.translate(leftMargin, progressivoAltezza-fontSize);
				mNota.draw(canvas);
				Log.i("START532","START532/"+i2+"/"+referentList.size());		
				canvas.restore();
				// The rule is drawn right under the note with no gap, then one row of space
				// separates the next contact.
				progressivoAltezza = progressivoAltezza + +mNota.getHeight();
				canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza, mezzaLunghezza*2+DpdfAsynch.leftMargin
						, progressivoAltezza, paintText);							
				progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			}

		}


		//SE ATTIVITA

		if  ( attivitaList !=  null ) {  

			progressivoAltezza = progressivoAltezza + interLinea*1 + fontSize;

			// correzzione reserves an extra row per activity for the client line, which is printed
			// only when idcli1 is negative.
			int correzzione =0;
			if ( idcli1 < 0 )
			{

				correzzione = interLinea + fontSize;
			}		

			if ((progressivoAltezza + interLinea*2  + fontSize*2+correzzione ) > (altezzaPagina - DpdfAsynch.topMargin ))
			{

				document.finishPage(page);
				page = document.startPage(pageInfo);
				canvas = page.getCanvas();
				DpdfAsynch.stampaLogo(context, canvas);
				progressivoAltezza = DpdfAsynch.topMargin;

			}					

			paintText.setTextSize(DpdfAsynch.fontSize);
			paintText.setTypeface(Typeface.defaultFromStyle( Typeface.BOLD));
			canvas.drawText( context.getString(R.string.attivita), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
					, progressivoAltezza+interLinea, paintText);							
			paintText.setTypeface(Typeface.defaultFromStyle( Typeface.NORMAL));

			progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			if ( idcli1 < 0 )
			{
					canvas.drawText(context.getString(R.string.tipotipologiainiziale), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
					canvas.drawText(context.getString(R.string.FR3telefono), DpdfAsynch.leftMargin+440, progressivoAltezza, paintText);		
					progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			}	
			// Column headings for date, type, done and note sit at x 50, 120, 190 and 250.
			canvas.drawText(context.getString(R.string.dataAttivita), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawText(context.getString(R.string.attivita), DpdfAsynch.leftMargin+70, progressivoAltezza, paintText);

			canvas.drawText(context.getString(R.string.attivafatta), DpdfAsynch.leftMargin+140, progressivoAltezza, paintText);
			canvas.drawText(context.getString(R.string.coo_nota), DpdfAsynch.leftMargin+200, progressivoAltezza, paintText);
			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
					, progressivoAltezza+interLinea, paintText);	

			progressivoAltezza = progressivoAltezza + interLinea*2 + fontSize;

			for ( int i2 =0; i2<attivitaList.size();i2++ )
			{	


				// Descriptions wrap in 540 - 200 = 340 points and are drawn from x 250, ending at
				// 590.
				StaticLayout mTextLayout = new StaticLayout(attivitaList.get(i2).getpDescrizioneAttivita(),mTextPaint, DpdfAsynch.mezzaLunghezza*2-200,
						Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);




				if ((progressivoAltezza + interLinea+ fontSize  + mTextLayout.getHeight() + correzzione ) > (altezzaPagina - DpdfAsynch.topMargin ))
				{
					document.finishPage(page);
					page = document.startPage(pageInfo);
					canvas = page.getCanvas();
					DpdfAsynch.stampaLogo(context, canvas);
					progressivoAltezza = DpdfAsynch.topMargin;
				}					

				if ( idcli1 < 0 )
				{
					posizioneGps poiTmp = mData.getCliente(attivitaList.get(i2).getpIdCliente());

					canvas.drawText(poiTmp.getpNome(),DpdfAsynch.leftMargin, progressivoAltezza, paintText);
					canvas.drawText(poiTmp.getpTelefono(),DpdfAsynch.leftMargin+420, progressivoAltezza, paintText);
					progressivoAltezza = progressivoAltezza + interLinea + fontSize;  

				}

				canvas.drawText(DGen.restituisciData(context,
						attivitaList.get(i2).getpDataAttivita(),false),DpdfAsynch.leftMargin, progressivoAltezza, paintText);		
				String tipoAttivita = DGen.restituisciTipoAttivita(context,attivitaList.get(i2).getpTipoAttivita());
				canvas.drawText( tipoAttivita,DpdfAsynch.leftMargin+72, progressivoAltezza, paintText);
				// The done checkbox starts at spaceXoggetto + leftMargin + 120 = 200 and is 10
				// points wide: a black square with a white inset. The check mark appears when
				// getpFattaAttivita() is 1.
				int posizioneRettangolo=120;
				String visto = "\u2713";           
					int spessore=1;
					paintText.setColor(Color.BLACK);
					paintText.setStrokeWidth(spessore);
					canvas.drawRect(DpdfAsynch.spaceXoggetto + DpdfAsynch.leftMargin+posizioneRettangolo , progressivoAltezza-fontSize,
							DpdfAsynch.spaceXoggetto + fontSize+DpdfAsynch.leftMargin+posizioneRettangolo, progressivoAltezza, paintText );
					paintText.setStrokeWidth(0);
					paintText.setColor(Color.WHITE);
					canvas.drawRect(DpdfAsynch.spaceXoggetto + DpdfAsynch.leftMargin+spessore+posizioneRettangolo, progressivoAltezza-fontSize+spessore,
							DpdfAsynch.spaceXoggetto + fontSize+DpdfAsynch.leftMargin-spessore+posizioneRettangolo, progressivoAltezza-spessore, paintText );
					paintText.setColor(Color.BLACK);
					if ( attivitaList.get(i2).getpFattaAttivita() == 1 ) 
					{	
						paintText.setTextSize(fontSize);
						canvas.drawText(visto, DpdfAsynch.spaceXoggetto+DpdfAsynch.leftMargin+posizioneRettangolo+2, progressivoAltezza-2, paintText);
					}


				canvas.save();
				canvas.translate(DpdfAsynch.leftMargin+200, progressivoAltezza-DpdfAsynch.fontSize);
				mTextLayout.draw(canvas);
				canvas.restore();	
				progressivoAltezza = progressivoAltezza + mTextLayout.getHeight()+ interLinea ;

				// With no single client, each activity gets its own rule and a blank row. For a
				// single client the rows run together, and one closing rule is drawn after the
				// loop.
				if ( idcli1 < 0 )
				{
					canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza, mezzaLunghezza*2+DpdfAsynch.leftMargin
							, progressivoAltezza, paintText);		
					progressivoAltezza = progressivoAltezza + interLinea + fontSize;

				}
			}
			if (idcli1>=0)
			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza-interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
					, progressivoAltezza-interLinea, paintText);		

		}

		// SE OFFERTA

		if  ( offerteList !=  null ) {

			progressivoAltezza = progressivoAltezza + interLinea*1 + fontSize;

			int correzzione=0;
			if ( idcli1 < 0 )
			{
				correzzione =  interLinea + fontSize;
			}					

			// Offers need room for the heading, two rows of column headings and, when present, the
			// client row: three rows plus correzzione.
			if ((progressivoAltezza + interLinea*3 + fontSize*3+correzzione ) > (altezzaPagina - DpdfAsynch.topMargin ))
			{
				document.finishPage(page);
				page = document.startPage(pageInfo);
				canvas = page.getCanvas();
				DpdfAsynch.stampaLogo(context, canvas);

				progressivoAltezza = DpdfAsynch.topMargin;
			}


			paintText.setTextSize(DpdfAsynch.fontSize);
			paintText.setTypeface(Typeface.defaultFromStyle( Typeface.BOLD));
			canvas.drawText(context.getString(R.string.offerte),DpdfAsynch. leftMargin, progressivoAltezza, paintText);
			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza * 2+ DpdfAsynch.leftMargin,
					progressivoAltezza + interLinea, paintText);
			paintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			if ( idcli1 < 0 )
			{

				
					canvas.drawText(context.getString(R.string.tipotipologiainiziale), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
					canvas.drawText(context.getString(R.string.FR3telefono), DpdfAsynch.leftMargin+440, progressivoAltezza, paintText);		
					progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			}	

			canvas.drawText(context.getString(R.string.descrizione), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawText(context.getString(R.string.offimporto), DpdfAsynch.leftMargin + 300, progressivoAltezza,
					paintText);
			canvas.drawText(context.getString(R.string.offpercentuale),DpdfAsynch.leftMargin + 440, progressivoAltezza,
					paintText);	

			progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			canvas.drawText(context.getString(R.string.offNota), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawText(context.getString(R.string.offclosing), DpdfAsynch.leftMargin + 400, progressivoAltezza,
					paintText);
			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
					, progressivoAltezza+interLinea, paintText);							


			progressivoAltezza = progressivoAltezza + interLinea*2 + fontSize;


			// The italic description (280 wide) starts at x 50, beside the amount at 350 and the
			// percentage at 490. The note (380 wide) goes under the description, with the closing
			// date at 470 on its first line. The page-break check adds both layout heights, one
			// row and the optional client row.
			for ( int i3 = 0; i3<offerteList.size();i3++)
			{

				StaticLayout mDesc = new StaticLayout(offerteList.get(i3).getpDescrizioneOfferta(),mTextPaintItalic, 280,
						Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				StaticLayout mNota = new StaticLayout(offerteList.get(i3).getpNota(),mTextPaint, 380, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

				if ((progressivoAltezza + correzzione + mNota.getHeight() + mDesc.getHeight() + interLinea + fontSize) > (altezzaPagina - DpdfAsynch.topMargin ))
				{
					document.finishPage(page);
					page = document.startPage(pageInfo);
					canvas = page.getCanvas();
					DpdfAsynch.stampaLogo(context, canvas);
					progressivoAltezza = DpdfAsynch.topMargin;
				}

				if ( idcli1 < 0 )
				{
					posizioneGps poiTmp = mData.getCliente(offerteList.get(i3).getpIdClienteOfferta());

					paintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					canvas.drawText(poiTmp.getpNome(),DpdfAsynch.leftMargin, progressivoAltezza, paintText);
					paintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					canvas.drawText(poiTmp.getpTelefono(), DpdfAsynch.leftMargin + 420, progressivoAltezza,paintText);
					progressivoAltezza = progressivoAltezza + interLinea + fontSize;

				}

				canvas.save();
				canvas.translate(DpdfAsynch.leftMargin, progressivoAltezza-DpdfAsynch.fontSize);
				mDesc.draw(canvas);
				canvas.restore();

				canvas.drawText(DGen.DoubleToString(offerteList.get(i3).getpImportoOfferta(), 2),
						DpdfAsynch.leftMargin + 300, progressivoAltezza, paintText);
				canvas.drawText(
						DGen.DoubleToString(offerteList.get(i3).getpPercentuale(), 0) + " % ",
						DpdfAsynch.leftMargin + 440, progressivoAltezza, paintText);

				progressivoAltezza = progressivoAltezza + interLinea + mDesc.getHeight();
				canvas.save();
				canvas.translate(DpdfAsynch.leftMargin, progressivoAltezza-DpdfAsynch.fontSize);
				mNota.draw(canvas);

				canvas.restore();

				canvas.drawText(
						DGen.restituisciData(context, offerteList.
								get(i3).getpDataChiusura(),false), DpdfAsynch.leftMargin + 420, progressivoAltezza, paintText);					

				progressivoAltezza = progressivoAltezza + interLinea +	mNota.getHeight();
				canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza-interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
						, progressivoAltezza-interLinea, paintText);		
				progressivoAltezza = progressivoAltezza + interLinea +fontSize;

			}

		}

		// SE FILE


		if  ( fileList !=  null ) {      	
			// The files section follows the same pattern: one row of space, a check for the
			// heading, then a bold title with a rule.
			progressivoAltezza = progressivoAltezza + interLinea*1 + fontSize;

			if ((progressivoAltezza + interLinea*2 + fontSize*2 ) > (altezzaPagina - DpdfAsynch.topMargin ))
			{
				document.finishPage(page);
				page = document.startPage(pageInfo);
				canvas = page.getCanvas();
				DpdfAsynch.stampaLogo(context, canvas);
				progressivoAltezza = DpdfAsynch.topMargin;
			}					

			paintText.setTextSize(DpdfAsynch.fontSize);
			paintText.setTypeface(Typeface.defaultFromStyle( Typeface.BOLD));
			canvas.drawText(context.getString(R.string.file), DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
					, progressivoAltezza+interLinea, paintText);							
			paintText.setTypeface(Typeface.defaultFromStyle( Typeface.NORMAL));

			progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			canvas.drawText(
					context.getString(R.string.fileNome),DpdfAsynch.leftMargin, progressivoAltezza, paintText);
			canvas.drawText(context.getString(R.string.fileDimensione),DpdfAsynch.leftMargin+350, progressivoAltezza, paintText);		
			canvas.drawText(context.getString(R.string.filedata),DpdfAsynch.leftMargin+450, progressivoAltezza, paintText);	

			progressivoAltezza = progressivoAltezza + interLinea + fontSize;

			canvas.drawText(
					context.getString(R.string.fileDescrizione), DpdfAsynch.leftMargin, progressivoAltezza, paintText);

			canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza+interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
					, progressivoAltezza+interLinea, paintText);							


			progressivoAltezza = progressivoAltezza + interLinea*2 + fontSize;

			// The original file name wraps in 340 points at x 50, with the size at 400 and the
			// date at 490. The description spans the full 540 width on the lines below.
			for ( int i2 =0; i2<fileList.size();i2++ )
			{	


				StaticLayout mDesc = new StaticLayout(fileList.get(i2).getpDescrizione()
						,mTextPaint, DpdfAsynch.mezzaLunghezza*2,Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				StaticLayout mNome = new StaticLayout(fileList.get(i2).getpNomeFileOriginario()
						,mTextPaint, 340,Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

				if ((progressivoAltezza + mNome.getHeight() + mDesc.getHeight()
						+ interLinea + fontSize) > (altezzaPagina - DpdfAsynch.topMargin ))
				{
					document.finishPage(page);
					page = document.startPage(pageInfo);
					canvas = page.getCanvas();
					DpdfAsynch.stampaLogo(context, canvas);
					progressivoAltezza = DpdfAsynch.topMargin;
				}					
				canvas.save();
				canvas.translate(DpdfAsynch.leftMargin, progressivoAltezza-DpdfAsynch.fontSize);
				mNome.draw(canvas);
				canvas.restore();
				// Size is shown in whole kibibytes by integer division: 1536 bytes gives 1 k, and
				// anything under 1024 bytes gives 0 k.
				long dimensioneK = fileList.get(i2).getpDimensioneFile()/1024; 
				canvas.drawText(dimensioneK+
						" k",DpdfAsynch.leftMargin+350, progressivoAltezza, paintText);
				canvas.drawText(DGen.restituisciData(context,fileList.get(i2).getpDataFile(),false)
						,DpdfAsynch.leftMargin + 440, progressivoAltezza, paintText);					
				progressivoAltezza = progressivoAltezza + interLinea +	mNome.getHeight();				
				canvas.save();
				canvas.translate(DpdfAsynch.leftMargin, progressivoAltezza-DpdfAsynch.fontSize);
				mDesc.draw(canvas);
				canvas.restore();

				progressivoAltezza = progressivoAltezza + interLinea +	mDesc.getHeight();
				canvas.drawLine(DpdfAsynch.leftMargin, progressivoAltezza-interLinea, mezzaLunghezza*2+DpdfAsynch.leftMargin
						, progressivoAltezza-interLinea, paintText);		
				progressivoAltezza = progressivoAltezza + interLinea +	fontSize;

			}

		}



		// Closes the open page, and the DataSource used for client lookups, before saving.
		document.finishPage(page);
		Log.i("START9","START9");
		mData.close();

		// Salvataggio in memoria

		String nomeFile=null;
		try {





			///////// SALVATAGGIO SECHDA CARTELLA ////////////////////

			String path = Environment.getExternalStorageDirectory().toString()+"/mycustomer";
			DGen.controllaCreataCartellaBackup("/mycustomer");



			// The file name follows the same rule as makeAndSharePDF. With no client it is the
			// offers or activities label, chosen from the static lists; otherwise it is the client
			// name. An empty name becomes the app name, and that empty check runs in both
			// branches.
			if ( idcli1 < 0 )
			{	
				if ( cofferteList != null)
					nomeFile =  context.getString(R.string.offerte);
				else if (cattivitaList != null )
					nomeFile =  context.getString(R.string.attivita);
			}
			else
				nomeFile = cliente.getpNome();
				if ( nomeFile.length() == 0 ) 
					nomeFile = context.getString(R.string.app_name);
			Log.i("DFPED path file",path);

			String nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");

			nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";

			File file = new File(path, nomeFileNormalizzato);
			Uri uri = Uri.fromFile(file); //uri dal file


			// Write the document content

			scriviDocumento(document, file);




		} catch (IOException e) {
			Log.i("ERRORE","ERRORE");
			throw new RuntimeException("Error generating file", e);
		}

	}

	/**
	 * Computes candidate row positions from primaRiga in steps of interLinea up to the limit
	 * canvasHeight - topMargin, stores them in the static yriga and returns a page count. Trace
	 * with primaRiga 80 and canvasHeight 891: the limit is 811 and rows 86 to 806 are added after
	 * 80. The step to 812 adds 80 again and raises risultato to 2. The later outer passes do
	 * nothing because y stays at 812. A primaRiga at or past the limit returns 1 and stores only
	 * that row.
	 */
	public static	int preprocessing(int primaRiga,int canvasHeight)
	{
		int risultato=1;

		String cliente="CLIENTE LIUNGO_________ ____ ___";
		String descrizioneOfferte="Descrizione dell'offertea che puo essere molto, molto , molto lunga";


		int altezzaCliente	=0;
		int altezzaDescrizione=0;
		TextPaint mTextPaint;

		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(fontSize);


		yriga=new ArrayList<Integer>();
		int progressivoY = primaRiga;
		yriga.add(progressivoY);

		int maxnumerorighe=3;

		for (int i=0;i < maxnumerorighe; i++)
		{	

			while ( progressivoY <canvasHeight - topMargin )				
			{

				StaticLayout mNota = new StaticLayout(cliente, mTextPaint, 350, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				StaticLayout mIndirizzo = new StaticLayout(descrizioneOfferte, mTextPaint, 350, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

				progressivoY = progressivoY + 0 + interLinea;

				if ( progressivoY < canvasHeight - topMargin )
				{	
					yriga.add(progressivoY);
				}	
				else
				{	
					// fine pagina: si riparte dalla prima riga
					yriga.add(primaRiga);
					risultato++;
				}
			}
		}

		return (risultato);

	}




}
