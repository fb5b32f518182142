/*
 * Renders an order or offer as a multi-page PDF on a background task, then offers to save, open or
 * share it. Before the task starts, the UI thread reads the discount-display setting and posts a
 * progress notification. stampaOffertaOrdine then builds the document off the main thread. When it
 * finishes, the notification is cancelled and a save or share dialog is shown. Each stampa* helper
 * draws one boxed section at a given y and returns the y where the next section begins, so the
 * helpers chain from top to bottom. Several helpers can run with stampa false to measure height
 * without drawing. Layout constants, the discount flag, page counters and agent details are
 * static, so builds running at once would share them.
 */
package it.drd.ordinipreventivi;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.app.NotificationCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.TrasportoOrdine;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.posizioneGps;
import it.drd.listinogestione.DGenListino;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.DpdfAsynch;
import it.drd.uuultimatemyplace.My_place_main_activity;
import it.drd.uuultimatemyplace.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes nothing through execute's arguments; all input comes from the constructor. The task result
 * is true unless building or writing the PDF threw a RuntimeException.
 */
public class DpdfAsynchOrdine extends AsyncTask<String, Void, Boolean> {
    Context context;
    Offerta offerta;
    posizioneGps cliente;
    List<DettagliOrdini> dettagliOrdiniList;
    TrasportoOrdine  trasportoOrdine;
    DatiFinanziari datiFinanziari;
    /**
     * Start time in milliseconds, set in onPreExecute and read in onPostExecute only to log the
     * elapsed seconds.
     */
    static long time;
    private ProgressDialog dialog;
    /**
     * Current page number, reset to 1 by each stampaOffertaOrdine call and incremented whenever a
     * new page is started; the page footer prints it.
     */
    static int numeroDiPagina = 1;
    /**
     * The y where the logo's top edge is drawn; the continuation-page start of 166 is also derived
     * from it (20 + 120 + 6 + 20).
     */
    static int topMarginlogo = 20;
    /**
     * Gap added below the logo before the agent box on the first page.
     */
    static int bottomMarginlogo = 10;
    /**
     * Only feeds finePagina and preprocessing's limit; the first page's real content start comes
     * from the logo height instead.
     */
    static int topMargin = 80;
    static int leftMargin = 30;
    /**
     * Small pixel correction used to line up box edges in the header row and the site boxes.
     */
    static int correzzioneQuadrato = 2;
    /**
     * Padding between a box border and its text, 5 with the current values; most boxes start this
     * far above the y they are given.
     */
    static int margineDaQuadrado = correzzioneQuadrato + 3;
    /**
     * Width and height of the signature box drawn at the bottom right of every page.
     */
    static int larghezzaFirma = 150;
    static int altezzaFirma = 50;
    static int interLinea=6;
    /**
     * Page height in PDF units; finePagina (891 - 80 = 811) is the lowest y at which content is
     * allowed to start. The signature box and page footer sit between 811 and 861.
     */
    static int altezzaPagina = 891;
    static int finePagina = altezzaPagina - topMargin;
    static int fontSize = 10;
    static int fontSizeEtichette = 8;
    /**
     * Set from the STAMPASCONTO property in onPreExecute. When false, the discount column is given
     * width 0 and each row's unit price is printed net of discounts.
     */
    static boolean stampaSconti = true;
    /**
     * y positions filled only by preprocessing.
     */
    static List<Integer> yriga;
    /**
     * Total page count, computed by calcolaNumeroPagine before any detail row is drawn, so that
     * the footer on page 1 can already show "1/N".
     */
    static int numeroPagineTotali = 0;
    /**
     * Agent details loaded by loadPreferences. Each is set to "" when its property is missing, and
     * keeps its previous value if loading throws.
     */
    static String mailAgente;
    static String cellagente;
    static String nomeAgente;
    static String codiceagente;
    Bitmap firma;
    Bitmap logo;
    /**
     * Only stores references to the order data and images; nothing is copied, so changes made to
     * these objects before doInBackground runs end up in the PDF.
     */
    public DpdfAsynchOrdine(Context mcontext, posizioneGps clienteP, Offerta offertone,
                            DatiFinanziari datiFinanziariin, TrasportoOrdine trasportoOrdinein,
                            List<DettagliOrdini> dettagliOrdiniListin, Bitmap logoin, Bitmap firmaIn
                            ) {
        this.context = mcontext;
        this.offerta = offertone;
        this.cliente = clienteP;
        this.trasportoOrdine = trasportoOrdinein;
        this.dettagliOrdiniList = dettagliOrdiniListin;
        this.dialog = new ProgressDialog(context);
        this.datiFinanziari = datiFinanziariin;
        this.logo = logoin;
        this.firma = firmaIn;
    }
    /**
     * Fills the rectangle with coloreInterno, then strokes the same rectangle in black with width
     * spessore. The fill must come first, or it would cover the border. A spessore of 0 gives a
     * hairline stroke.
     */
    public static void stampaRettangolo(Canvas canvas, int x1, int y1,int x2, int y2,int coloreInterno, int spessore){
        Paint ptemp = new Paint();
        ptemp.setColor(coloreInterno);
        canvas.drawRect(x1, y1, x2, y2, ptemp);
        ptemp.setStyle(Paint.Style.STROKE);
        ptemp.setColor(Color.BLACK);
        ptemp.setStrokeWidth(spessore);
        canvas.drawRect(x1, y1, x2, y2, ptemp);

    }
    /**
     * Runs on the UI thread before doInBackground, so the static discount flag is already set when
     * the layout helpers read it.
     */
    @Override
    protected void onPreExecute() {
        Log.i("DPDFSYNCH","PRE POST_ Partenza_XXXXXXXXXXXXXXXXXXXXXXXX");
        Intent notificationIntent = new Intent(context,My_place_main_activity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // Get a hook on the datasource
        DataSource mData = new DataSource(context);
        // Open it to read items
        mData.open();
        // The property is expected to exist, since its result is used directly; the value decides
        // the column layout of the whole document.
        stampaSconti = mData.getProprietaFromName(Proprieta.STAMPASCONTO).getpBooProprieta();
        mData.close();
        String titolo = context.getString(R.string.app_name);
        String descrizione = context.getString(it.drd.listinogestione.R.string.pdfCreating);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notifica_nuova);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(titolo);
        builder.setContentText(descrizione);
        builder.setAutoCancel(true);
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the fixed id DGen.NOTIFICATIONEXPORTPDF, so that onPostExecute can cancel this same
        // notification.
        notifyManager.notify(DGen.NOTIFICATIONEXPORTPDF, builder.build());
        Toast.makeText(context,
                context.getString(it.drd.listinogestione.R.string.pdfCreating),
                Toast.LENGTH_LONG).show();
        // Recorded after the notification and toast, so the logged duration covers mainly the
        // background build.
        time = System.currentTimeMillis();


    }
    /**
     * Runs on the UI thread. The notification is cancelled in every case, but a dialog is shown
     * only on success; a failed build gives no message beyond the log.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        Log.i("POST PDF","POST/"+((System.currentTimeMillis()-time)/1000)+"/"+success);
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(DGen.NOTIFICATIONEXPORTPDF);// id univoco per la notifica'
        // doInBackground returns false when stampaOffertaOrdine throws on a write failure.
        if(success){
            // memorizzaFile chooses between registering the file in the database (save dialog) and
            // only opening or sharing the local copy.
            if(DGenOrdini.memorizzaFile){
                dialogSalvaFile(context,offerta);
            }
            else{
                dialogCondividiPdflocale(context,offerta);
            }
        }

    }
    /**
     * The varargs are not read; all data comes from the fields set in the constructor.
     */
    @Override
    protected Boolean doInBackground(String... args) {
        try {
            stampaOffertaOrdine( context, cliente,  offerta,  datiFinanziari,  trasportoOrdine, dettagliOrdiniList, logo, firma);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }
    /**
     * Asks whether to store the generated PDF as a synced file record for the client. On confirm
     * it inserts or updates the FileSincronizzati row, links the offer to it, and may upload it to
     * Dropbox before opening the share dialog. On cancel it falls back to the local open/share
     * dialog. Because the context is cast to Activity, the context must be an Activity.
     */
    public static void dialogSalvaFile(final Context context, final Offerta offerta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String mex,Titoloin;
        // An offer with a file id above 0 is already linked to a stored file, so the user is asked
        // to replace it instead of saving a new one.
        if(offerta.getIdFile()>0){
            mex = context.getString(R.string.vuoisostituireilfileesistente);
            Titoloin = context.getString(R.string.attenzione);

        }
        else{
            mex = context.getString(it.drd.listinogestione.R.string.savefile);
            Titoloin = context.getString(it.drd.listinogestione.R.string.savefiletitle);
        }
        builder.setMessage(mex)
                .setTitle(Titoloin)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.Salva), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        String nomeNormalizzato = nomeNormalizzatoOrdine(offerta);
                        // Rebuilds the path that stampaOffertaOrdine wrote to. This works only
                        // because both places use nomeNormalizzatoOrdine with the same offer
                        // fields.
                        File filette = new File(Environment.getExternalStorageDirectory().toString() + "/mycustomer" + "/" + nomeNormalizzato);
                        FileSincronizzati file = new FileSincronizzati();
                        // Checksum, size and modification time are read from the file just
                        // written, so the record describes this version of the PDF.
                        String md5 = DGen.calcolaMd5(filette.getAbsolutePath());
                        long dimensioneFile = filette.length();
                        long datafile = filette.lastModified();
                        String nomeFile = filette.getName();
                        String path = filette.getPath();
                        // The client id comes from the shared DGenOrdini.clienteOrdine, not from
                        // the offer, so that field must hold the order's client when the button is
                        // pressed.
                        file.setpIdCliente(DGenOrdini.clienteOrdine.getpId());
                        file.setpNomeFileOriginario(nomeFile);
                        file.setpNomeFileOModificato("");
                        file.setpServizioCondivizione(0);
                        file.setpMd5(md5);
                        file.setpDimensioneFile(dimensioneFile);
                        file.setpDataFile(datafile);
                        file.setpDataUploadFile(0l);
                        file.setpDescrizione("");
                        file.setpPathOriginario(path);
                        file.setptmp2String("");
                        file.setpDataUploadFile(1L);
                        file.setpIdMailing(0);
                        // Get a hook on the datasource
                        DataSource mData = new DataSource(context);
                        // Open it to read items
                        mData.open();
                        // If a file id exists, the existing row is updated under that id;
                        // otherwise a new row is inserted.
                        long idFile = offerta.getIdFile();
                        if(idFile>0){
                            file.setpIdFile(offerta.getIdFile());
                            mData.aggiornaFileSincronizzatoO(file);
                        }
                        else{
                            // The insert returns the new row id. It is stored on the offer and the
                            // offer is saved, so the next save of this offer takes the replace
                            // branch.
                            idFile = mData.addFileSincronizzatoO(file);
                            offerta.setIdFile(idFile);
                            file.setpIdFile(idFile);
                            mData.aggiornaOffertaDaItem(offerta);
                        }
                        mData.close();
                        // Signals the database change and rebuilds the options menu; the cast
                        // fails if the dialog was created with a non-Activity context.
                        DGen.databaseAggiornato(context);
                        ((Activity)context).invalidateOptionsMenu();

                        // The copy step runs before the move step, and both run before any upload.
                        DGen.copiaFileRepository(file);
                        DGen.spostaFileToRepository(file);
                        Log.i("FILESICNRO ADD",""+DGen.isFileUplodable(context));
                        // Upload happens only when DGen.isFileUplodable allows it. The record is
                        // re-read from the database by id, so the upload gets the stored row
                        // rather than the in-memory object.
                        if(DGen.isFileUplodable(context)){
                            List<FileSincronizzati> fileSinc0 = new ArrayList<>();
                            // Get a hook on the datasource
                            DataSource mData1 = new DataSource(context);
                            // Open it to read items
                            mData1.open();
                            file = mData1.getFile(idFile);
                            fileSinc0.add(file);
                            mData1.close();
                            DBoxOperazioniFile uploadFile =
                                    new DBoxOperazioniFile(context, DDroboxGen_New.mDbxClient, fileSinc0,0);
                            uploadFile.execute();
                        }
                        dialog.cancel();
                        // After saving, the open/share dialog resolves the file path from the
                        // stored record rather than the /mycustomer path.
                        makeAndSharePDF(context,offerta);
                    }
                })
                .setNegativeButton(context.getString(R.string.gcancel), new DialogInterface.OnClickListener() {
                    // Declining to save still lets the user open or share the PDF written under
                    // /mycustomer, without creating any database record.
                    public void onClick(DialogInterface dialog, int id) {
                        dialogCondividiPdflocale(context, offerta);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Three-button dialog for the freshly written file: open it in a viewer, share it through a
     * chooser, or close. The file is located only by the offer-derived name, so it does not need a
     * database record.
     */
    public static void dialogCondividiPdflocale(final Context context, final Offerta offerta) {
        // Use the Builder class for convenient dialog construction
        final String nomeFile= nomeNormalizzatoOrdine(offerta);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(it.drd.listinogestione.R.string.pdfcreatemessaggio))
                .setTitle(context.getString(it.drd.listinogestione.R.string.pdfcreatotitolo))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.xls_DialogOpen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        // Opening and sharing both use the /mycustomer path directly.
                        File filette = new File(Environment.getExternalStorageDirectory().toString() + "/mycustomer" + "/" + nomeFile);
                        // The MIME type comes from the URL's extension. Generated names always end
                        // in ".pdf", so a PDF type is expected whenever the platform map knows the
                        // extension.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        // setDataAndType replaces the data set just before, so the intent ends
                        // with the same file URI plus the type.
                        intent.setData(Uri.fromFile(filette));
                        intent.setDataAndType(Uri.fromFile(filette), mimetype);
                        context.startActivity(intent);
                        dialog.cancel();
                    }
                })
                .setNeutralButton(context.getString(R.string.xls_DialogShare), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sharing uses the same /mycustomer path as opening.
                        File filette = new File(Environment.getExternalStorageDirectory().toString() + "/mycustomer" + "/" + nomeFile);

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        Uri fileToUri = Uri.fromFile(filette);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileToUri);
                        shareIntent.setType("application/pdf");
                        // Wrapping the intent in a chooser makes the system show an app picker
                        // each time instead of using a default target.
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.xls_DialogShare)));
                        dialog.cancel();

                    }
                })
                .setNegativeButton(context.getString(R.string.xls_Dialogcancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Same three-button dialog as dialogCondividiPdflocale, but the file path is taken from the
     * FileSincronizzati row linked to the offer. The offer must already carry a saved file id, as
     * it does after dialogSalvaFile.
     */
    public static void dialogCondividiPdf(final Context context, final Offerta offerta) {
        // Use the Builder class for convenient dialog construction
        final String nomeFile= nomeNormalizzatoOrdine(offerta);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(it.drd.listinogestione.R.string.pdfcreatemessaggio))
                .setTitle(context.getString(it.drd.listinogestione.R.string.pdfcreatotitolo))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.xls_DialogOpen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        DataSource mData = new DataSource(context);
                        // Open it to read items
                        mData.open();
                        // The record is read fresh from the database at click time, so any later
                        // change to its stored path is used.
                        FileSincronizzati fileS = mData.getFile(offerta.getIdFile());
                        mData.close();
                        File filette = new File(DGen.pathFileLocale(fileS));

                        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        intent.setData(Uri.fromFile(filette));
                        intent.setDataAndType(Uri.fromFile(filette), mimetype);
                        context.startActivity(intent);
                        dialog.cancel();
                    }
                })
                .setNeutralButton(context.getString(R.string.xls_DialogShare), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Get a hook on the datasource
                        DataSource mData = new DataSource(context);
                        // Open it to read items
                        mData.open();
                        FileSincronizzati fileS = mData.getFile(offerta.getIdFile());
                        mData.close();
                        File filette = new File(DGen.pathFileLocale(fileS));

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        Uri fileToUri = Uri.fromFile(filette);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileToUri);
                        shareIntent.setType("application/pdf");
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.xls_DialogShare)));
                        dialog.cancel();

                    }
                })
                .setNegativeButton(context.getString(R.string.xls_Dialogcancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Entry point used after a save; it only shows the record-based open/share dialog.
     */
    public static void makeAndSharePDF(Context context, Offerta offerta) {
        dialogCondividiPdf(context, offerta);
        }
    /**
     * Builds the file name as description, "_" and document number, then turns every non-word
     * character into "_" and appends ".pdf". Example: description "Offerta A/1" with number 42
     * becomes "Offerta_A_1_42.pdf". The dot is added after the replacement, so it is kept.
     */
    public static String nomeNormalizzatoOrdine(Offerta offerta){

        String nomeFile= offerta.getpDescrizioneOfferta()+"_"+offerta.getpNumeroDocumento();
        return nomeFile.replaceAll("\\W","_")+".pdf";
    }
    /**
     * Shows a notice with a single button that just dismisses it.
     */
    public static void dialogVersione(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.pdfsiponibilita))
                .setTitle(context.getString(it.drd.listinogestione.R.string.Attenzione))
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
     * Joins the non-zero discounts with " - ", each formatted by DGenListino.stampaPercentuale.
     * Example: discounts 10, 0 and 5 give the formatted 10 and 5 joined as "a - b". All zeros give
     * "". The result.length check lets the third discount join correctly whether or not the first
     * two were printed.
     */
    public static String percentualiStampa(float sconto1, float sconto2, float sconto3){
        String result ="";
        if(sconto1+sconto2+sconto3>0)
        {
            if(sconto1>0)
                result = DGenListino.stampaPercentuale(sconto1,DGenListino.numeroDecimaliScontiQuantita);
            if(sconto2 >0)
                if(sconto1>0)
                    result+= " - "+DGenListino.stampaPercentuale(sconto2,DGenListino.numeroDecimaliScontiQuantita);
                else
                    result= DGenListino.stampaPercentuale(sconto2,DGenListino.numeroDecimaliScontiQuantita);
            if(sconto3>0)
                if(result.length()>0)
                    result+= " - "+DGenListino.stampaPercentuale(sconto3,DGenListino.numeroDecimaliScontiQuantita);
                else
                    result= DGenListino.stampaPercentuale(sconto3,DGenListino.numeroDecimaliScontiQuantita);

        }
        return result;
    }
    /**
     * Scales the signature image to fit inside the signature box minus a 5-unit margin on each
     * side, keeping its aspect ratio. It is placed so that its bottom edge sits 5 units above the
     * box bottom and its left edge 5 units inside the box. Does nothing when the bitmap is null.
     */
    public static void stampaFirma(Context context, Canvas canvas, Bitmap bitmap){
        Paint paintImage = new Paint();
        paintImage.setAntiAlias(true);
        paintImage.setFilterBitmap(true);
        paintImage.setDither(true);
        if (bitmap!= null) {
            float percRiducing;
            // Fits the image into a 140 by 40 area. Example: a 400 by 100 image has ratio 4, which
            // is above the area's 3.5, so the width limits it: 140 / 400 = 0.35, giving 140 by 35.
            percRiducing = calcoloPercentualeRiduzione(larghezzaFirma-margineDaQuadrado*2, altezzaFirma-margineDaQuadrado*2, bitmap);
            canvas.save();
            canvas.scale(percRiducing, percRiducing);
            // Coordinates are divided by the scale because the canvas is scaled. With the canvas
            // 630 wide, x lands at 630 - 30 - 150 + 5 = 455 in page units.
            float xFirma = (float) (canvas.getWidth() - leftMargin - larghezzaFirma+margineDaQuadrado)/percRiducing;
            // The image's bottom edge lands at 811 + 50 - 5 = 856 in page units, 5 above the box
            // bottom at 861.
            float yFirma = (float) (finePagina + altezzaFirma - margineDaQuadrado)/percRiducing-bitmap.getHeight();

            Log.i("FIRMA","BITMAP 0/"+yFirma+"/"+bitmap.getHeight()+"/"+bitmap.getWidth());
            canvas.drawBitmap(bitmap, xFirma, yFirma, paintImage);
            canvas.restore();

        }
    }
    /**
     * Returns the scale factor that fits the bitmap inside the given box without distortion. When
     * the box is relatively wider than the image, height is the limit; otherwise width is.
     * Example: a 570 by 120 box (ratio 4.75) and a 1000 by 300 logo (ratio 3.33) give 120 / 300 =
     * 0.4.
     */
    public static float calcoloPercentualeRiduzione(float larghezza, float altezza, Bitmap bitmap){
        float result;
        float ratioLarghezzaAltezza = larghezza/ altezza;
        float ratioLarghezzaAltezzaBitmap = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        if (ratioLarghezzaAltezza > ratioLarghezzaAltezzaBitmap) {
            result = altezza/ (float) bitmap.getHeight();
        } else {
            result = larghezza / (float) bitmap.getWidth();
        }
        return result;

    }
    /**
     * Draws the page chrome repeated on every page: the logo at the top left, and the signature
     * box with its image and caption at the bottom right. Returns the y just below the logo. The
     * first page uses this return value; continuation pages ignore it and use the fixed start of
     * 166.
     */
    public static int stampaLogoFirma(Context context, Canvas canvas, Bitmap logo, Bitmap firma){
        Paint paintImage = new Paint();
        paintImage.setAntiAlias(true);
        paintImage.setFilterBitmap(true);
        paintImage.setDither(true);
        // The logo is limited to 120 units tall. With no logo, 120 is returned unchanged, so the
        // header starts at the same place as for a full-height logo.
        float altezzaFissataLogo =120f;
        float percRiduzione;
        if (logo != null) {
            float xLogo;
            percRiduzione = calcoloPercentualeRiduzione(canvas.getWidth()-leftMargin*2,altezzaFissataLogo, logo);
            canvas.save();
            canvas.scale(percRiduzione, percRiduzione);
            xLogo = (float) leftMargin / percRiduzione;
            canvas.drawBitmap(logo, xLogo, (float) topMarginlogo / percRiduzione, paintImage);
            // Replaces the limit with the real scaled height plus the top margin. Example: 300 *
            // 0.4 + 20 = 140, so the agent box on the first page starts at 150.
            altezzaFissataLogo = (float) (logo.getHeight()*percRiduzione)+topMarginlogo;
            canvas.restore();
        }
        // The white box is drawn before the signature and caption so they sit on top of it; it
        // spans y 811 to 861 at the right margin.
        stampaRettangolo( canvas,canvas.getWidth()-leftMargin-larghezzaFirma, finePagina, canvas.getWidth()-leftMargin,  finePagina+altezzaFirma, Color.WHITE, 1);
        stampaFirma(context,canvas, firma);
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        // The caption is centered across the 150-unit box width and placed at the top of the box.
        StaticLayout mFirma = new StaticLayout(context.getString(it.drd.listinogestione.R.string.pdfTimbroFirma), mTextPaint, larghezzaFirma, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(canvas.getWidth()-leftMargin-larghezzaFirma,finePagina+margineDaQuadrado);
        mFirma.draw(canvas);
        canvas.restore();
        return (int) altezzaFissataLogo;

    }
    /**
     * Writes "label N/T" at the left margin on the baseline finePagina + altezzaFirma (861). It
     * prints the shared numeroDiPagina and numeroPagineTotali counters.
     */
    public static void stampaNumeroPagine(Context context, Canvas canvas, int pagina){
        int altezzapatenza=0;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        altezzapatenza+= finePagina+altezzaFirma;
        canvas.drawText(context.getString(it.drd.listinogestione.R.string.pdfPagina)+" "+numeroDiPagina+"/"+numeroPagineTotali, leftMargin, altezzapatenza, mTextPaint);
    }
    /**
     * Draws the agent box with three columns starting 0, 100 and 300 units from the left edge:
     * code, name, and mail plus mobile. Returns the y below it plus a 4-unit gap. It reloads the
     * agent details from the database on every call.
     */
    public static int stampaAgente(Context context, Canvas canvas, int altezza){
        int altezzaRettangolo =0;
        int sizeFontString = fontSize;
        loadPreferences(context);
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The mail/mobile text wraps in 630 - 300 - 70 = 260 units, so long values grow the box
        // height.
        StaticLayout mMailCell = new StaticLayout(mailAgente+" - "+cellagente, mTextPaintText, canvas.getWidth()-300-(leftMargin+margineDaQuadrado)*2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // The box height is the wrapped text height plus three paddings (15), plus
        // fontSizeEtichette - fontSize + 2, which is 0 with sizes 8 and 10.
        altezzaRettangolo = (int)mMailCell.getHeight() +(margineDaQuadrado*3) +(fontSizeEtichette-sizeFontString+2);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);
        // Black is painted first and then white panels inset by 1. The black showing between the
        // panels forms the outer border and the column dividers.
        canvas.drawRect(leftMargin, altezza -margineDaQuadrado, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        canvas.drawRect(leftMargin+1, altezza -margineDaQuadrado+1, leftMargin+100-margineDaQuadrado-1, altezza +altezzaRettangolo-1,paint);
        canvas.drawRect(leftMargin+100-margineDaQuadrado, altezza -margineDaQuadrado+1, leftMargin+300-margineDaQuadrado-1, altezza +altezzaRettangolo-1,paint);
        canvas.drawRect(leftMargin+300-margineDaQuadrado, altezza -margineDaQuadrado+1, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-1,paint);
        //etichette
        int altezzapatenza;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        String etichettacodice = context.getString(R.string.CodiceAgente);
        String etichettaNome =context.getString(R.string.NomeAgente);
        String etichettaMailCell =context.getString(R.string.MailAgente)+" - "+context.getString(R.string.referentecellulare);
        altezzapatenza =altezza + margineDaQuadrado+2;
        canvas.drawText(""+etichettacodice, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaint);
        canvas.drawText(""+etichettaNome, leftMargin + margineDaQuadrado+100, altezzapatenza, mTextPaint);
        canvas.drawText(""+etichettaMailCell, leftMargin + margineDaQuadrado+300, altezzapatenza, mTextPaint);
        altezzapatenza += (fontSizeEtichette + margineDaQuadrado*1);
        canvas.drawText(""+codiceagente, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaintText);
        canvas.drawText(""+nomeAgente, leftMargin + margineDaQuadrado+100, altezzapatenza, mTextPaintText);
        canvas.save();
        // The layout is shifted up by the font size so that its first line lines up with the
        // values drawn by drawText on the same baseline.
        canvas.translate(leftMargin + margineDaQuadrado+300, (altezzapatenza-sizeFontString+1));
        mMailCell.draw(canvas);
        canvas.restore();
        return altezza + altezzaRettangolo+4;
    }

    /**
     * Draws the document box with three columns at 0, 100 and 200 units: number, date and client
     * name. Only the name wraps, within 630 - 200 - 70 = 360 units, so it alone decides the box
     * height.
     */
    public static int stampaRagioneSocieta(Context context, Canvas canvas, posizioneGps cliente, Offerta offerta, int altezza){
        long numeroD0cumento = offerta.getpNumeroDocumento();
        String ragioneSociale = cliente.getpNome();
        String dataDocumento = DGen.restituisciData(context, offerta.getpDataDocumento(), false);
        int altezzaRettangolo =0;
        int sizeFontString = fontSize;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mRagioneSociale = new StaticLayout(ragioneSociale, mTextPaintText, canvas.getWidth()-200-(leftMargin+margineDaQuadrado)*2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        altezzaRettangolo = (int)mRagioneSociale.getHeight() +(margineDaQuadrado*3) +(fontSizeEtichette-sizeFontString+2);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(leftMargin, altezza -margineDaQuadrado, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        canvas.drawRect(leftMargin+1, altezza -margineDaQuadrado+1, leftMargin+100-margineDaQuadrado-1, altezza +altezzaRettangolo-1,paint);
        canvas.drawRect(leftMargin+100-margineDaQuadrado, altezza -margineDaQuadrado+1, leftMargin+200-margineDaQuadrado-1, altezza +altezzaRettangolo-1,paint);
        canvas.drawRect(leftMargin+200-margineDaQuadrado, altezza -margineDaQuadrado+1, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-1,paint);
        //etichette
        int altezzapatenza;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        String etichettaDocumentolbl = context.getString(R.string.offerta2numeroofferta);
        String dataDocumentolbl =context.getString(R.string.offerta2DatiData);
        String ragioneSOcalialbl = context.getString(R.string.customer);
        altezzapatenza =altezza + margineDaQuadrado+2;
        canvas.drawText(""+etichettaDocumentolbl, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaint);
        canvas.drawText(""+dataDocumentolbl, leftMargin + margineDaQuadrado+ 100, altezzapatenza, mTextPaint);
        canvas.drawText(""+ragioneSOcalialbl, leftMargin + margineDaQuadrado+ 200, altezzapatenza, mTextPaint);
        altezzapatenza += (fontSizeEtichette + margineDaQuadrado);
        canvas.drawText(""+numeroD0cumento, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaintText);
        canvas.drawText(""+dataDocumento, leftMargin + margineDaQuadrado+100, altezzapatenza, mTextPaintText);
        canvas.save();
        canvas.translate(leftMargin + margineDaQuadrado+200, (altezzapatenza-sizeFontString+1));
        mRagioneSociale.draw(canvas);
        canvas.restore();
        return altezza + altezzaRettangolo;
    }
    /**
     * Joins address, city and country with " - ", skipping empty parts. The separator is added
     * whenever the later part is non-empty, so an empty address with city "Roma" gives " - Roma".
     * Null fields are not handled, because length() is called on each one.
     */
    public static String sedeLegaleNormalizzata(posizioneGps cliente){
        String result = "";
        if(cliente.getpInidirizzo().length()>0)
            result=cliente.getpInidirizzo();
        if(cliente.getpCitta().length()>0)
            result+=" - "+cliente.getpCitta();
        if(cliente.getpNazione().length()>0)
            result+=" - "+cliente.getpNazione();
        return result;
    }
    /**
     * Draws a single full-width box for the registered address. The box starts exactly at altezza
     * rather than 5 above it, and its height adds 20 + 1 + 1 + 2 = 24 to the wrapped text height.
     * That extra space is why the label is placed 10 units down.
     */
    public static int stampaSedeLegale(Context context, Canvas canvas, posizioneGps cliente, int altezza){
        String sedeLegale = sedeLegaleNormalizzata(cliente);
        int altezzaRettangolo =0;
        int sizeFontString = fontSize;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mSedeLegale = new StaticLayout(sedeLegale, mTextPaintText, canvas.getWidth()-200-(leftMargin+margineDaQuadrado)*2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        altezzaRettangolo = (int)mSedeLegale.getHeight() +(margineDaQuadrado*4) +(fontSizeEtichette-sizeFontString+3)+1+ correzzioneQuadrato;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(leftMargin, altezza, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        canvas.drawRect(leftMargin+1, altezza, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-1,paint);
        //etichette
        int altezzapatenza;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        String etichettaSedeLegale = context.getString(it.drd.listinogestione.R.string.sedelegalepdf);
        altezzapatenza =altezza + margineDaQuadrado+margineDaQuadrado;
        canvas.drawText(""+etichettaSedeLegale, leftMargin+margineDaQuadrado, altezzapatenza+2, mTextPaint);
        altezzapatenza += (fontSizeEtichette + margineDaQuadrado+margineDaQuadrado);
        canvas.save();
        canvas.translate(leftMargin + margineDaQuadrado, (altezzapatenza-sizeFontString));
        mSedeLegale.draw(canvas);
        canvas.restore();
        return altezza + altezzaRettangolo;
    }
    /**
     * Draws a two-column box: tax code on the left and VAT number in the right half starting at
     * mid-page. Each value wraps within half the canvas width (315 units), and the box height
     * follows the taller of the two.
     */
    public static int stampaPiva(Context context, Canvas canvas, DatiFinanziari datiFIn, int altezza){
        String codiceFiscale = datiFIn.getCodiceFiscale();
        String pIva = datiFIn.getpIVA();
        int altezzaRettangolo =0;
        int sizeFontString = fontSize;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mcodiceFiscale = new StaticLayout(codiceFiscale, mTextPaintText, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout mpiVA = new StaticLayout(pIva, mTextPaintText, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        altezzaRettangolo = Math.max((int)mcodiceFiscale.getHeight(),(int)mpiVA.getHeight()) +(margineDaQuadrado*3) +(fontSizeEtichette-sizeFontString+2);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(leftMargin, altezza -margineDaQuadrado, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        // The left panel ends at mid-page minus 5 and the right starts one unit after that,
        // leaving a 1-unit black divider near the centre.
        canvas.drawRect(leftMargin+1, altezza -margineDaQuadrado+1, canvas.getWidth()/2 -margineDaQuadrado, altezza +altezzaRettangolo-1,paint);
        canvas.drawRect(canvas.getWidth()/2+1-margineDaQuadrado, altezza -margineDaQuadrado+1, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-1,paint);
        //etichette
        int altezzapatenza;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        String etichettaCodFis = context.getString(R.string.datifin_codice_fiscale);
        String etichettaPiva = context.getString(R.string.datifin_piva);
        altezzapatenza =altezza + margineDaQuadrado+2;
        canvas.drawText(""+etichettaCodFis, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaint);
        canvas.drawText(""+etichettaPiva, canvas.getWidth()/2+margineDaQuadrado, altezzapatenza, mTextPaint);
        altezzapatenza += (fontSizeEtichette + margineDaQuadrado);
        canvas.save();
        canvas.translate(leftMargin + margineDaQuadrado, (altezzapatenza-sizeFontString+1));
        mcodiceFiscale.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(canvas.getWidth()/2 + margineDaQuadrado, (altezzapatenza-sizeFontString+1));
        mpiVA.draw(canvas);
        canvas.restore();
        return altezza + altezzaRettangolo;
    }
    /**
     * A null transport is replaced by an empty placeholder, so the box is still drawn with a blank
     * value.
     */
    public static int stampaSedeCOnsegna(Context context, Canvas canvas, TrasportoOrdine trasporto, int altezza){
        if(trasporto == null){
            trasporto = new TrasportoOrdine(-1,-1,0,"","","","");
        }
        // Line breaks of any style become " - ", so a multi-line address prints as one wrapped
        // paragraph.
        String sedeConsegna = trasporto.getLuogoConsegna().replaceAll("\\r\\n|\\r|\\n"," - ");
        int altezzaRettangolo =0;
        int sizeFontString = fontSize;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mSedeConsegna = new StaticLayout(sedeConsegna, mTextPaintText, canvas.getWidth()-200-(leftMargin+margineDaQuadrado)*2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        altezzaRettangolo = (int)mSedeConsegna.getHeight() +(margineDaQuadrado*4) +(fontSizeEtichette-sizeFontString+3)+1+correzzioneQuadrato;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(leftMargin, altezza, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        canvas.drawRect(leftMargin+1, altezza, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-1,paint);
        //etichette
        int altezzapatenza;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        String etichettaSedeLegale = context.getString(R.string.offerta3destinazione);
        altezzapatenza =altezza + margineDaQuadrado+margineDaQuadrado;
        canvas.drawText(""+etichettaSedeLegale, leftMargin+margineDaQuadrado, altezzapatenza+2, mTextPaint);
        altezzapatenza += (fontSizeEtichette + margineDaQuadrado+margineDaQuadrado);
        canvas.save();
        canvas.translate(leftMargin + margineDaQuadrado, (altezzapatenza-sizeFontString));
        mSedeConsegna.draw(canvas);
        canvas.restore();
        return altezza + altezzaRettangolo;
    }
    /**
     * Draws the delivery terms box: date in a 100-unit column, then shipping terms and notes side
     * by side, each wrapping in (630 - 170) / 2 = 230 units. A null transport or null notes print
     * as blanks.
     */
    public static int stampaCondizioniTrasporto(Context context, Canvas canvas, TrasportoOrdine trasportoOrdine, int altezza){
        if(trasportoOrdine==null){
            trasportoOrdine = new TrasportoOrdine(-1,-1,0,"","","","");
        }
        String noteCOnsegna =trasportoOrdine.getNote();
        if(noteCOnsegna==null){
            noteCOnsegna="";
        }
        noteCOnsegna = noteCOnsegna.replaceAll("\\r\\n|\\r|\\n"," - ");
        String portoCOnsegna = trasportoOrdine.getPortoConsegna();
        String dataConsegna = DGen.restituisciData(context,trasportoOrdine.getDataConsegna(),false);
        // A stored date of 0 is shown as empty instead of whatever restituisciData returns for it.
        if(trasportoOrdine.getDataConsegna()==0)
            dataConsegna="";
        int altezzaRettangolo =0;
        int sizeFontString = fontSize;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mPortoConsegna = new StaticLayout(portoCOnsegna, mTextPaintText, (canvas.getWidth()-(100+(leftMargin+margineDaQuadrado)*2))/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout mNoteConsegna = new StaticLayout(noteCOnsegna, mTextPaintText, (canvas.getWidth()-(100+(leftMargin+margineDaQuadrado)*2))/2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        altezzaRettangolo = Math.max((int) mPortoConsegna.getHeight(),(int)mNoteConsegna.getHeight()) +(margineDaQuadrado*3) +(fontSizeEtichette-sizeFontString+2);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(leftMargin, altezza -margineDaQuadrado, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        canvas.drawRect(leftMargin+1, altezza -margineDaQuadrado+1, leftMargin+100-margineDaQuadrado-1, altezza +altezzaRettangolo-1,paint);
        // The middle panel ends 3 units before the start of the notes column. The notes panel
        // starts 1 unit further right, so the black divider stays visible between them.
        canvas.drawRect(leftMargin+100-margineDaQuadrado, altezza -margineDaQuadrado+1, leftMargin+100-margineDaQuadrado+  (canvas.getWidth()-(100+(leftMargin+margineDaQuadrado)*2))/2 -3, altezza +altezzaRettangolo-1,paint);
        canvas.drawRect(leftMargin+100 +2-margineDaQuadrado+(canvas.getWidth()-(100+(leftMargin+margineDaQuadrado)*2))/2-margineDaQuadrado+1, altezza -margineDaQuadrado+1, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-1,paint);
        //etichette
        int altezzapatenza;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        String lblData = context.getString(R.string.offertal3dataconsegna);
        String lblporto =context.getString(R.string.offertatrasporto);
        String lblnota = context.getString(it.drd.listinogestione.R.string.pdfNotaTRasporto);
        altezzapatenza =altezza + margineDaQuadrado+2;
        canvas.drawText(""+lblData, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaint);
        canvas.drawText(""+lblporto, leftMargin + margineDaQuadrado+100, altezzapatenza, mTextPaint);
        canvas.drawText(""+lblnota, (canvas.getWidth()-(100+(leftMargin+margineDaQuadrado)*2))/2+(leftMargin + margineDaQuadrado+100), altezzapatenza, mTextPaint);
        altezzapatenza += (fontSizeEtichette + margineDaQuadrado);
        canvas.drawText(""+dataConsegna, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaintText);
        canvas.save();
        canvas.translate(leftMargin + margineDaQuadrado+100, (altezzapatenza-sizeFontString+1));
        mPortoConsegna.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate((canvas.getWidth()-(100+(leftMargin+margineDaQuadrado)*2))/2+(leftMargin + margineDaQuadrado+100), (altezzapatenza-sizeFontString+1));
        mNoteConsegna.draw(canvas);
        canvas.restore();
        return altezza + altezzaRettangolo;
    }
    /**
     * Draws the grey header row of the item table. Column order is code, description, quantity,
     * unit price, discounts, total and VAT. The widths here must match stampaGrigliaArticoli
     * exactly, or the headers would not sit over their columns.
     */
    public static int stampaTitoloDettagli(Context context, Canvas canvas, int altezza, boolean stampaSconti){
        String codice  = context.getString(it.drd.listinogestione.R.string.pdfCodice);
        String descrizione  = context.getString(it.drd.listinogestione.R.string.pdfDescrizione);
        String quantita  = context.getString(it.drd.listinogestione.R.string.pdfQuantita);
        String iva = context.getString(it.drd.listinogestione.R.string.pdfVAT);
        String prezzoTotale  = context.getString(it.drd.listinogestione.R.string.pdfTotale)+" ("+DGenListino.valuta+")\n"+ context.getString(it.drd.listinogestione.R.string.VatExcluded);
        int altezzaRettangolo =0;
        int sizeFontString = fontSizeEtichette+1;
        String sconti;
        if(stampaSconti)
            sconti  = context.getString(it.drd.listinogestione.R.string.pdfSconto);
        else
            sconti="";
        String importoUnitario = context.getString(it.drd.listinogestione.R.string.pdfPrezzoUnitario)+"\n("+DGenListino.valuta+")";

        int larghezzaCodice =80;
        int larghezzaQuantita =40;
        int larghezzaIva =40;
        int larghezzaTotale =80;
        int larghezzaSconti;
        if(stampaSconti)
            larghezzaSconti =80;
        else
            larghezzaSconti = 0;
        int larghezzaImportoUnitario=70;
        int larghezzaDescrizione;
        // The description takes the width left over. Example: 630 - 60 - 70 - 80 - 80 - 40 - 40 -
        // 80 = 180 with discounts shown, and 260 when the discount column has width 0.
        larghezzaDescrizione=canvas.getWidth()-leftMargin*2-larghezzaImportoUnitario-larghezzaCodice-larghezzaSconti-larghezzaQuantita-larghezzaIva-larghezzaTotale;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setColor(Color.BLACK);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mCodice = new StaticLayout(codice, mTextPaintText, larghezzaCodice, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        StaticLayout mDescrizione = new StaticLayout(descrizione, mTextPaintText, larghezzaDescrizione, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        StaticLayout mPrezzoTotale = new StaticLayout(prezzoTotale, mTextPaintText, larghezzaTotale, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        StaticLayout mImportoUnitario  = new StaticLayout(importoUnitario, mTextPaintText, larghezzaImportoUnitario, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        StaticLayout mSconti  = new StaticLayout(sconti, mTextPaintText, larghezzaSconti, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        StaticLayout mQuantiata = new StaticLayout(quantita, mTextPaintText, larghezzaQuantita, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        StaticLayout mIva = new StaticLayout(iva, mTextPaintText, larghezzaIva, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // The row height follows the tallest wrapped header plus 15, minus fontSize, plus 6. The
        // two-line headers for price and total usually set it.
        altezzaRettangolo = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(mCodice.getHeight(),mQuantiata.getHeight()),mIva.getHeight()),mDescrizione.getHeight()),mPrezzoTotale.getHeight()),mImportoUnitario.getHeight()),mSconti.getHeight())+(margineDaQuadrado*3) -fontSize+6;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(leftMargin, altezza -margineDaQuadrado+correzzioneQuadrato, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1.0f);
        // The grey fill stops 6 units above the black box bottom, leaving a thicker black band
        // under the headers.
        canvas.drawRect(leftMargin+1, altezza -margineDaQuadrado+correzzioneQuadrato+1, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-correzzioneQuadrato-correzzioneQuadrato-correzzioneQuadrato,paint);
        //etichette
        int distanzaTestoX;
        int altezzapatenza;
        altezzapatenza =altezza + margineDaQuadrado+correzzioneQuadrato*2+3;
        distanzaTestoX=leftMargin;
        canvas.save();
        canvas.translate(distanzaTestoX, (altezzapatenza-fontSize+1));
        mCodice.draw(canvas);
        canvas.restore();
        distanzaTestoX=leftMargin+larghezzaCodice;
        canvas.save();
        canvas.translate(distanzaTestoX, (altezzapatenza-fontSize+1));
        mDescrizione.draw(canvas);
        canvas.restore();
        distanzaTestoX+=larghezzaDescrizione;
        canvas.save();
        canvas.translate(distanzaTestoX, (altezzapatenza-fontSize+1));
        mQuantiata.draw(canvas);
        canvas.restore();
        distanzaTestoX+=larghezzaQuantita;
        canvas.save();
        canvas.translate(distanzaTestoX, (altezzapatenza-fontSize+1));
        mImportoUnitario.draw(canvas);
        canvas.restore();
        distanzaTestoX+=larghezzaImportoUnitario;
        canvas.save();
        canvas.translate(distanzaTestoX, (altezzapatenza-fontSize+1));
        mSconti.draw(canvas);
        canvas.restore();
        canvas.save();
        distanzaTestoX+=larghezzaSconti;
        canvas.translate(distanzaTestoX, (altezzapatenza-fontSize+1));
        mPrezzoTotale.draw(canvas);
        canvas.restore();
        distanzaTestoX+=larghezzaTotale;
        canvas.save();
        canvas.translate(distanzaTestoX, (altezzapatenza-fontSize+1));
        mIva.draw(canvas);
        canvas.restore();

        return altezza + altezzaRettangolo;
    }
    /**
     * Draws one item row, or only measures it when stampa is false, and returns the y below it
     * plus a 5-unit gap. A null detail gives an empty row of minimal height, which is used for
     * filler rows. The columns match stampaTitoloDettagli.
     */
    public static int stampaGrigliaArticoli(Context context, Canvas canvas, DettagliOrdini dettagliOrdini, int altezza, boolean stampa, boolean stampaSconti){
        String codice;
        String descrizione;
        String quantita;
        String sconti;
        String importoUnitario;
        String iva;
        String prezzoTotale;
        if(dettagliOrdini!=null){
            codice = dettagliOrdini.getCodiceItem();
            descrizione= dettagliOrdini.getNomeItem();
            // Decimals follow the quantity's own precision, and zero forces 0 decimals. So 2.5
            // prints with one decimal and 3 with none, assuming getNumberDecimali counts the scale
            // of the BigDecimal.
            int numerodecimali = DGenListino.getNumberDecimali(BigDecimal.valueOf(dettagliOrdini.getQuantita()));
            if(dettagliOrdini.getQuantita()==0)
                numerodecimali = 0;
            quantita = DGenListino.stampaNumeroLocale(context,dettagliOrdini.getQuantita(), numerodecimali);
            quantita= quantita + " "+dettagliOrdini.getUnitaDiMisura();
            float sconto1= dettagliOrdini.getSconto1();
            float sconto2= dettagliOrdini.getSconto2();
            float sconto3= dettagliOrdini.getSconto3();
            sconti = percentualiStampa(dettagliOrdini.getSconto1(),dettagliOrdini.getSconto2(),dettagliOrdini.getSconto3());
            float importoUnitarioCOrretto = dettagliOrdini.getImportoUnitario();
            float totale;
            // The line total comes from DGenListino.calcolaTotale with price, quantity and the
            // three discounts; the same value is printed in the total column.
            totale= DGenListino.calcolaTotale(dettagliOrdini.getImportoUnitario(),dettagliOrdini.getQuantita(),sconto1,sconto2,sconto3);
            // without printed discounts the unit price already includes them
            if(!stampaSconti){
                // When discounts are hidden, the unit price shown is the calcolaTotale result
                // divided by the quantity, so price times quantity still equals the line total.
                // Example: a total of 40.00 over 10 units shows 4.00. A zero quantity shows the
                // discounted price of one unit.
                importoUnitarioCOrretto = dettagliOrdini.getQuantita()!=0 ? totale/dettagliOrdini.getQuantita()
                        : DGenListino.calcolaTotale(dettagliOrdini.getImportoUnitario(),1,sconto1,sconto2,sconto3);
            }
            // The trailing spaces keep right-aligned numbers clear of the cell's right border.
            importoUnitario = DGenListino.stampaNumeroLocale(context, importoUnitarioCOrretto, DGenListino.numeroDecimali)+"   ";;
            float ivaInt  = dettagliOrdini.getIVA();
            iva  = DGenListino.stampaPercentuale(ivaInt,0);

            // With discounts hidden, the discount text is cleared as well, so nothing prints in
            // the zero-width column.
            if(!stampaSconti)
                sconti="";
            prezzoTotale= DGenListino.stampaNumeroLocale(context, totale, DGenListino.numeroDecimali)+"   ";
        }
        else {
            codice="";
            descrizione="";
            quantita="";
            importoUnitario="";
            iva="";
            sconti="";
            prezzoTotale="";
        }
        int larghezzaCodice =80;
        int larghezzaQuantita =40;
        int larghezzaIva =40;
        int larghezzaTotale =80;
        int larghezzaSconti;
        if(stampaSconti)
            larghezzaSconti =80;
        else
            larghezzaSconti = 0;
        int larghezzaImportoUnitario=70;
        int larghezzaDescrizione;
        larghezzaDescrizione=canvas.getWidth()-leftMargin*2-larghezzaImportoUnitario-larghezzaCodice-larghezzaSconti-larghezzaQuantita-larghezzaIva-larghezzaTotale;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(fontSizeEtichette);
        mTextPaintText.setColor(Color.BLACK);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mCodice = new StaticLayout(codice, mTextPaintText, larghezzaCodice, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // The description is left-aligned and wraps 10 units narrower than its column, so long
        // names keep a margin from the quantity cell.
        StaticLayout mDescrizione = new StaticLayout(descrizione, mTextPaintText, larghezzaDescrizione-10, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout mPrezzoTotale = new StaticLayout(prezzoTotale, mTextPaintText, larghezzaTotale, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        StaticLayout mImportoUnitario  = new StaticLayout(importoUnitario, mTextPaintText, larghezzaImportoUnitario, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        StaticLayout mSconti  = new StaticLayout(sconti, mTextPaintText, larghezzaSconti, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // Quantity plus unit of measure wraps in 35 units inside its 40-unit column. Longer units
        // therefore break onto extra lines and make the row taller.
        StaticLayout mQuantiata = new StaticLayout(quantita, mTextPaintText, 35, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        StaticLayout mIva = new StaticLayout(iva, mTextPaintText, larghezzaIva, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // The height uses the same formula in measuring and drawing mode. This is what makes
        // calcolaNumeroPagine and the filler count agree with what is drawn.
        int altezzaRettangolo = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(mCodice.getHeight(), mQuantiata.getHeight()), mIva.getHeight()), mDescrizione.getHeight()), mPrezzoTotale.getHeight()), mImportoUnitario.getHeight()), mSconti.getHeight()) + (margineDaQuadrado * 3) - fontSize + 2;
        if (stampa) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1.0f);
            canvas.drawRect(leftMargin, altezza -margineDaQuadrado, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(0.0f);
            int distanzaTestoX;
            int altezzapatenza;
            altezzapatenza = altezza + margineDaQuadrado + 5;
            distanzaTestoX = leftMargin;
            canvas.drawRect(leftMargin + 1, altezza - margineDaQuadrado, leftMargin + larghezzaCodice, altezza + altezzaRettangolo - 1, paint);
            canvas.save();
            canvas.translate(distanzaTestoX, (altezzapatenza - fontSize + 1));
            mCodice.draw(canvas);
            canvas.restore();
            distanzaTestoX = leftMargin + larghezzaCodice + margineDaQuadrado;
            canvas.drawRect(distanzaTestoX - margineDaQuadrado + 1, altezza - margineDaQuadrado, distanzaTestoX - margineDaQuadrado + larghezzaDescrizione, altezza + altezzaRettangolo - 1, paint);
            canvas.save();
            canvas.translate(distanzaTestoX, (altezzapatenza - fontSize + 1));
            mDescrizione.draw(canvas);
            canvas.restore();
            distanzaTestoX += larghezzaDescrizione;
            canvas.drawRect(distanzaTestoX - margineDaQuadrado + 1, altezza - margineDaQuadrado, distanzaTestoX - margineDaQuadrado + larghezzaQuantita, altezza + altezzaRettangolo - 1, paint);
            canvas.save();
            canvas.translate(distanzaTestoX, (altezzapatenza - fontSize + 1));
            mQuantiata.draw(canvas);
            canvas.restore();
            distanzaTestoX += larghezzaQuantita;
            canvas.drawRect(distanzaTestoX - margineDaQuadrado + 1, altezza - margineDaQuadrado, distanzaTestoX - margineDaQuadrado + larghezzaImportoUnitario, altezza + altezzaRettangolo - 1, paint);
            canvas.save();
            canvas.translate(distanzaTestoX - margineDaQuadrado, (altezzapatenza - fontSize + 1));
            mImportoUnitario.draw(canvas);
            canvas.restore();
            distanzaTestoX += larghezzaImportoUnitario;
            // The discount cell is painted white only when discounts are shown. Otherwise its zero
            // width would leave nothing visible to paint.
            if (stampaSconti)
                canvas.drawRect(distanzaTestoX - margineDaQuadrado + 1, altezza - margineDaQuadrado, distanzaTestoX - margineDaQuadrado + larghezzaSconti, altezza + altezzaRettangolo - 1, paint);
            canvas.save();
            canvas.translate(distanzaTestoX, (altezzapatenza - fontSize + 1));
            mSconti.draw(canvas);
            canvas.restore();
            canvas.save();
            distanzaTestoX += larghezzaSconti;
            canvas.drawRect(distanzaTestoX - margineDaQuadrado + 1, altezza - margineDaQuadrado, distanzaTestoX - margineDaQuadrado + larghezzaTotale, altezza + altezzaRettangolo - 1, paint);
            canvas.translate(distanzaTestoX - margineDaQuadrado, (altezzapatenza - fontSize + 1));
            mPrezzoTotale.draw(canvas);
            canvas.restore();
            distanzaTestoX += larghezzaTotale;
            canvas.drawRect(distanzaTestoX - margineDaQuadrado + 1, altezza - margineDaQuadrado, distanzaTestoX - margineDaQuadrado + larghezzaIva - 1, altezza + altezzaRettangolo - 1, paint);
            canvas.save();
            canvas.translate(distanzaTestoX, (altezzapatenza - fontSize + 1));
            mIva.draw(canvas);
            canvas.restore();
        }
        // The returned y includes a 5-unit gap, which the next row's box covers by starting 5
        // units above its own y.
        return altezza + altezzaRettangolo + margineDaQuadrado;
    }
    /**
     * Draws one row of the totals block: a wrapped financial text in 370 units, a label of 80
     * units, and an amount of 120 units. The amount is right-aligned inside a 75-unit layout. With
     * stampa false it only returns the height, which is used to reserve space for the block.
     */
    public static int stampaFatturazioneTotaleriga(Context context, Canvas canvas,String labelFin, String  testoFin,String labeTot, float totale, int altezza, boolean stampa){
        int altezzaRettangolo =0;
        // Moving up by one unit makes this box's top border overlap the bottom border of the box
        // above.
        altezza--;
        int sizeFontString = fontSize;
        int larghezzaTotaleLbl =80;
        int larghezzaTotale =120;
        int larghezzaFatturazione;
        larghezzaFatturazione = canvas.getWidth()-leftMargin*2-larghezzaTotaleLbl-larghezzaTotale;
        String fatturazione = testoFin;
        String totaleString = DGenListino.stampaNumeroLocale(context, totale, DGenListino.numeroDecimali)+"    ";
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mFatturazione = new StaticLayout(fatturazione, mTextPaintText, larghezzaFatturazione, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout mTotale = new StaticLayout(totaleString, mTextPaintText, 75, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        // The height is the wrapped text plus 15 plus 3. The amount is a single line, so it never
        // changes the height.
        altezzaRettangolo = (int)mFatturazione.getHeight() +(margineDaQuadrado*3) +(fontSizeEtichette-sizeFontString+5);
        if(stampa) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1.0f);
            canvas.drawRect(leftMargin, altezza - margineDaQuadrado, canvas.getWidth() - leftMargin, altezza + altezzaRettangolo, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(0.0f);
            canvas.drawRect(leftMargin + 1, altezza - margineDaQuadrado + 1, leftMargin + larghezzaFatturazione, altezza + altezzaRettangolo - 1, paint);
            canvas.drawRect(leftMargin + larghezzaFatturazione + 1, altezza - margineDaQuadrado + 1, leftMargin + larghezzaFatturazione + larghezzaTotaleLbl, altezza + altezzaRettangolo - 1, paint);
            canvas.drawRect(leftMargin + larghezzaFatturazione + larghezzaTotaleLbl + 1, altezza - margineDaQuadrado + 1, canvas.getWidth() - leftMargin - 1, altezza + altezzaRettangolo - 1, paint);
            //etichette
            int altezzapatenza;
            TextPaint mTextPaint = new TextPaint();
            mTextPaint.setTextSize(fontSizeEtichette);
            mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            String etichettaFatturazione = labelFin;
            String totaleLbane = labeTot+" (" + DGenListino.valuta + ")";
            altezzapatenza = altezza + margineDaQuadrado + 2;
            canvas.drawText("" + etichettaFatturazione, leftMargin + margineDaQuadrado, altezzapatenza, mTextPaint);
            mTextPaint.setTextSize(fontSize);
            altezzapatenza += (fontSizeEtichette + margineDaQuadrado);
            canvas.drawText("" + totaleLbane, leftMargin + margineDaQuadrado + larghezzaFatturazione - 2, altezzapatenza - margineDaQuadrado, mTextPaintText);
            canvas.save();
            canvas.translate(leftMargin + margineDaQuadrado, (altezzapatenza - sizeFontString + 1));
            mFatturazione.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.translate(leftMargin + margineDaQuadrado + larghezzaFatturazione + larghezzaTotaleLbl, (altezzapatenza - margineDaQuadrado - sizeFontString));
            mTotale.draw(canvas);
            canvas.restore();
        }
        return altezza + altezzaRettangolo;
    }
    /**
     * Draws a labelled full-width note box whose text wraps in 630 - 70 = 560 units, or only
     * measures it when stampa is false. Returns the y below it plus 2.
     */
    public static int stampaNote(Context context, Canvas canvas, String lblNota,String testoNota, int altezza, boolean stampa){
        String nota = testoNota;
        int altezzaRettangolo =0;
        int sizeFontString = fontSize;
        TextPaint mTextPaintText = new TextPaint();
        mTextPaintText.setTextSize(sizeFontString);
        mTextPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        StaticLayout mNota = new StaticLayout(nota, mTextPaintText, canvas.getWidth()-(leftMargin+margineDaQuadrado)*2, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        altezzaRettangolo = (int)mNota.getHeight() +(margineDaQuadrado*3) +(fontSizeEtichette-sizeFontString+2);
        if(stampa){
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1.0f);
            canvas.drawRect(leftMargin, altezza -margineDaQuadrado, canvas.getWidth()-leftMargin, altezza +altezzaRettangolo,paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(0.0f);
            canvas.drawRect(leftMargin+1, altezza -margineDaQuadrado+1, canvas.getWidth()-leftMargin-1, altezza +altezzaRettangolo-1,paint);
            //etichette
            int altezzapatenza;
            TextPaint mTextPaint = new TextPaint();
            mTextPaint.setTextSize(fontSizeEtichette);
            mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            altezzapatenza =altezza + margineDaQuadrado+2;
            canvas.drawText(""+lblNota, leftMargin+margineDaQuadrado, altezzapatenza, mTextPaint);
            altezzapatenza += (fontSizeEtichette + margineDaQuadrado);
            canvas.save();
            canvas.translate(leftMargin + margineDaQuadrado, (altezzapatenza-sizeFontString+1));
            mNota.draw(canvas);
            canvas.restore();

      }
        return altezza + altezzaRettangolo+2;
        }
    /**
     * Estimates the page count by measuring the header height, every item row and the closing
     * blocks. Filler rows and the breaks forced before the totals and general conditions are not
     * counted, so it assumes the content flows continuously.
     */
    public static int calcolaNumeroPagine(Context context, Canvas canvas, List<DettagliOrdini> eleDettagli, int altezzaIniziale, int altezzaParteFinale){
        int altezzaElencoDettagli = 0;
        for(int i=0;i<eleDettagli.size();i++){
            // Each row is measured at y 0 with stampa false, so nothing is drawn and only the
            // heights are summed.
            altezzaElencoDettagli+=stampaGrigliaArticoli(context, canvas, eleDettagli.get(i), 0, false, stampaSconti);
        }
        // The first page holds content up to finePagina; each further page holds the space from
        // its fixed start y (166) to finePagina.
        int altezzaTotale = altezzaIniziale+ altezzaElencoDettagli + altezzaParteFinale;
        if(altezzaTotale<=finePagina) return 1;
        // Example: a total of 1000 gives (1000 - 811 - 1) / 645 + 2 = 2 pages, and 1500 gives 688
        // / 645 + 2 = 3. The -1 keeps a total that exactly fills a page from opening an extra one.
        return (altezzaTotale-finePagina-1)/(finePagina-(topMarginlogo+120+interLinea+20))+2;
    }
    /**
     * Builds the whole PDF synchronously and writes it to /mycustomer; this needs API 19 for
     * PdfDocument. The header goes on page 1 only. Then the heights of the closing blocks are
     * measured, the page count is computed, item rows are drawn with page breaks, and filler rows
     * pad the last page. The totals, payment notes and general conditions follow, each moving to a
     * new page if it does not fit. It must run after stampaSconti is set and throws
     * RuntimeException if writing fails.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void stampaOffertaOrdine(Context context,posizioneGps cliente, Offerta offerta, DatiFinanziari datiFinanziari, TrasportoOrdine trasportoOrdine, List<DettagliOrdini> listDettagli, Bitmap logo, Bitmap firma) {
        int progressivoAltezza, dimensioneTotali=0,dimesioneCondizioniGenerali;
        progressivoAltezza=topMargin;
        numeroDiPagina = 1;
        String nota;
        PdfDocument document;
        // The print attributes go to PrintedPdfDocument, but every page below uses its own fixed
        // PageInfo.
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait()).
                setResolution(new PrintAttributes.Resolution("list", "PRINT_SERVICE", 300, 300)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                        build();
        document = new PrintedPdfDocument(context,printAttrs);
        // Every page is 630 by 891 units. The same PageInfo, with page number 1, is reused for
        // each startPage call.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(630, altezzaPagina, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        // The header sections are chained, each starting at the y returned by the previous one.
        // Changing their order changes the layout but not the page count logic.
        progressivoAltezza=stampaLogoFirma(context,canvas,logo,firma)+bottomMarginlogo;
        progressivoAltezza = stampaAgente(context,canvas,progressivoAltezza);
        progressivoAltezza = stampaRagioneSocieta(context,canvas,cliente,offerta,progressivoAltezza);
        progressivoAltezza = stampaSedeLegale(context,canvas,cliente,progressivoAltezza);
        progressivoAltezza = stampaPiva(context, canvas, datiFinanziari, progressivoAltezza);
        progressivoAltezza = stampaSedeCOnsegna(context, canvas, trasportoOrdine, progressivoAltezza);
        progressivoAltezza = stampaCondizioniTrasporto(context, canvas, trasportoOrdine, progressivoAltezza);
        progressivoAltezza = stampaTitoloDettagli(context,canvas,progressivoAltezza,stampaSconti);
        // Remembers where the item table body starts; it is the first-page height passed to
        // calcolaNumeroPagine.
        int progressivoAltezza1 = progressivoAltezza;
        float totale=0;
        float iva = 0;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        dimensioneTotali=0;// reinizzializzazione dimesione totali
        // This measuring pass calls the same helpers with stampa false, starting at 0, to find how
        // much space the closing blocks need on the last page.
        dimensioneTotali =stampaFatturazioneTotaleriga(context, canvas,"", datiFinanziari.getFatturaioneModalita(),"", totale, dimensioneTotali, false);
        dimensioneTotali = stampaFatturazioneTotaleriga(context, canvas, "", datiFinanziari.getPagamentoModalita(),"", iva, dimensioneTotali, false);
        String finTexttmp = datiFinanziari.getNomeBanca()+"\n"+datiFinanziari.getCodiceIBAN();
        dimensioneTotali = stampaFatturazioneTotaleriga(context, canvas, "", finTexttmp,"", totale+iva, dimensioneTotali, false);
        finTexttmp = datiFinanziari.getNote().replaceAll("\\r\\n|\\r|\\n"," - ");

        dimensioneTotali = stampaNote(context, canvas,"", finTexttmp, dimensioneTotali, false);
        nota = offerta.getNotaDaStamapre();
        dimensioneTotali = stampaNote(context, canvas,"",nota , dimensioneTotali, false);
        dimesioneCondizioniGenerali =0;
        // The general conditions are measured separately, because they can be moved to a page of
        // their own.
        dimesioneCondizioniGenerali = stampaNote(context, canvas,"", DGenOrdini.condizioniGenerali, 0, false);
        numeroPagineTotali = calcolaNumeroPagine(context, canvas, listDettagli, progressivoAltezza1, dimensioneTotali+dimesioneCondizioniGenerali);
        progressivoAltezza=progressivoAltezza1;
        for (int i = 0; i < listDettagli.size(); i++) {
            // The break is checked before a row is drawn. A row that starts at or above finePagina
            // is therefore completed on this page even if it runs below it.
            if(progressivoAltezza>finePagina){
                stampaNumeroPagine(context, canvas, numeroDiPagina);
                document.finishPage(page);
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                numeroDiPagina++;
                stampaLogoFirma(context,canvas,logo,firma);
                // Continuation pages skip the header boxes and start at the fixed y of 166, just
                // below where a full-height logo ends.
                progressivoAltezza = topMarginlogo+120+interLinea+20;
            }
            Log.i("DPSYNCH","DETTAGLI ELENCO/"+listDettagli.size()+"/"+listDettagli.get(i).getNomeItem());
            progressivoAltezza=stampaGrigliaArticoli( context, canvas,listDettagli.get(i), progressivoAltezza, true, stampaSconti);
            // Totals are accumulated with DGenOrdini.calcotaTotaleRiga, not with the figure
            // printed in the row. Line VAT is the line total multiplied by the item's IVA value.
            float totaleRiga = DGenOrdini.calcotaTotaleRiga(listDettagli.get(i));
            totale+= totaleRiga;
            iva+= (listDettagli.get(i).getIVA())*totaleRiga;
        }
        //colcolo altezza standard
        int dimesioneRigaFittizia = stampaGrigliaArticoli( context, canvas,null, 0, false, stampaSconti);
        // Example: y 600, closing blocks 150, no conditions and empty rows 20 high give (811 - 600
        // - 150) / 20 = 3 filler rows. A negative result gives none.
        int numeroRigheFittizie = (finePagina-progressivoAltezza-dimensioneTotali-dimesioneCondizioniGenerali)/dimesioneRigaFittizia;
        for(int j=0;j<numeroRigheFittizie;j++){
            if(progressivoAltezza>finePagina){
                stampaNumeroPagine(context, canvas, numeroDiPagina);
                document.finishPage(page);
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                numeroDiPagina++;
                stampaLogoFirma(context,canvas,logo,firma);
                progressivoAltezza = topMarginlogo+120+interLinea+20;
                // When filler rows spill onto a new page, a blue strip is drawn at the top of the
                // continuation area.
                stampaRettangolo( canvas,leftMargin+1, progressivoAltezza-5,  canvas.getWidth()-leftMargin, progressivoAltezza ,Color.BLUE, 2);
            }
            progressivoAltezza=stampaGrigliaArticoli( context, canvas,null, progressivoAltezza, true, stampaSconti);
        }
        // If the closing blocks do not fit below the table, they start on a new page at 166; a
        // blue band is drawn across finePagina on that page.
        if (progressivoAltezza+dimensioneTotali>finePagina) {
            stampaNumeroPagine(context, canvas, numeroDiPagina);
            document.finishPage(page);
            page = document.startPage(pageInfo);
            canvas = page.getCanvas();
            numeroDiPagina++;
            stampaLogoFirma(context, canvas, logo, firma);
            progressivoAltezza = topMarginlogo + 120 + interLinea + 20;
            stampaRettangolo(canvas, leftMargin, finePagina - 5, canvas.getWidth() - leftMargin, finePagina+5  ,Color.BLUE,0);
        }
        String lblNota = context.getString(R.string.coo_nota);
        // Moving up 2 units makes the note box overlap the table's last border.
        progressivoAltezza -=2;
        progressivoAltezza = stampaNote(context, canvas,lblNota, offerta.getNotaDaStamapre(), progressivoAltezza, true);
        String labelFin = context.getString(R.string.datifin_fatturazione);
        String labelTto = context.getString(it.drd.listinogestione.R.string.pdfTotale);
        progressivoAltezza = progressivoAltezza+3;
        progressivoAltezza =stampaFatturazioneTotaleriga(context, canvas,labelFin, datiFinanziari.getFatturaioneModalita(),labelTto, totale, progressivoAltezza, true);
        labelFin = context.getString(R.string.datifin_pagamento);
        labelTto = context.getString(it.drd.listinogestione.R.string.pdfivaTotale );
        progressivoAltezza = stampaFatturazioneTotaleriga(context, canvas, labelFin, datiFinanziari.getPagamentoModalita(),labelTto, iva, progressivoAltezza, true);
        labelFin = context.getString(R.string.offerta1Datibancari);
        labelTto = context.getString(it.drd.listinogestione.R.string.pdftotaleconIVa);
        String finText = datiFinanziari.getNomeBanca()+"\n"+datiFinanziari.getCodiceIBAN();
        progressivoAltezza = stampaFatturazioneTotaleriga(context, canvas, labelFin, finText,labelTto, totale+iva, progressivoAltezza, true);
        labelFin = context.getString(it.drd.listinogestione.R.string.pdfnotaPagamenti);
        finText = datiFinanziari.getNote();
        progressivoAltezza = stampaNote(context, canvas,labelFin, finText, progressivoAltezza, true);
        labelFin = context.getString(it.drd.listinogestione.R.string.pdfCondizioniGenerali);
        // The general conditions print only when non-empty, and they move to a new page if their
        // measured height does not fit.
        if(DGenOrdini.condizioniGenerali.length()>0){
            if(dimesioneCondizioniGenerali+progressivoAltezza>finePagina){
                stampaNumeroPagine(context, canvas, numeroDiPagina);
                document.finishPage(page);
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                numeroDiPagina++;
                stampaLogoFirma(context,canvas,logo,firma);
                progressivoAltezza = topMarginlogo+120+interLinea+20;
            }
            progressivoAltezza = stampaNote(context, canvas,labelFin, DGenOrdini.condizioniGenerali, progressivoAltezza, true);
        }
        mTextPaint.setTextSize(fontSizeEtichette);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        // The last page gets its footer before it is finished. All earlier pages got theirs just
        // before each break.
        stampaNumeroPagine(context, canvas, numeroDiPagina);
        document.finishPage(page);

        Log.i("START9","START9");
        String path;
        try {
            // The file goes under /mycustomer on external storage with the offer-derived name.
            // dialogSalvaFile and the share dialogs rebuild this same path.
            path = Environment.getExternalStorageDirectory().toString() + "/mycustomer";
            DGen.controllaCreataCartellaBackup("/mycustomer");
            File file = new File(path, nomeNormalizzatoOrdine(offerta));
            Uri uri = Uri.fromFile(file);
            // DpdfAsynch.scriviDocumento writes the document to the file; only an IOException from
            // this block is wrapped and rethrown.
            DpdfAsynch.scriviDocumento(document, file);
        } catch (IOException e) {
            Log.i("ERRORE", "ERRORE");
            // Wrapped as a RuntimeException, which doInBackground turns into false.
            throw new RuntimeException("Error generating file", e);
        }
    }
    /**
     * Fills yriga with y positions spaced interLinea apart, from primaRiga up to canvasHeight -
     * topMargin. It returns 1 plus the number of times the limit was reached. Once the first pass
     * stops the while loop, the later passes of the for loop find the condition already false. So
     * the result is 1 when primaRiga already reaches the limit and 2 otherwise. The sample strings
     * are laid out but do not affect the positions.
     */
    public static int preprocessing(int primaRiga, int canvasHeight){
        int result =1;
        String cliente = "CLIENTE LIUNGO_________ ____ ___";
        String descrizioneOfferte = "Descrizione dell'offertea che puo essere molto, molto , molto lunga";
        int altezzaCliente=0;
        int altezzaDescrizione=0;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(fontSize);
        yriga = new ArrayList<>();
        int progressivoY = primaRiga;
        yriga.add(progressivoY);
        for (int i = 0; i < 3; i++) {
            while (progressivoY < (canvasHeight - topMargin)) {
                StaticLayout mCliente = new StaticLayout(cliente, mTextPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                StaticLayout mDescrizioneOfferte = new StaticLayout(descrizioneOfferte, mTextPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                int setallcliente =0;
                // The step is only interLinea, because setallcliente is 0. Example: primaRiga 100,
                // limit 811 and step 6 add 100, 106, and so on up to 808, then primaRiga again
                // once 814 is reached.
                progressivoY = setallcliente + progressivoY + interLinea;
                if(progressivoY < (canvasHeight - topMargin)){
                    yriga.add(progressivoY);

                }
                else{
                    yriga.add(primaRiga);
                    result++;
                }

            }
        }
        return result;
    }

    /**
     * Loads the four agent properties into the static fields, using "" for any property that is
     * missing. Any exception is swallowed, leaving the fields as they were from the previous call
     * (null before the first load).
     */
    public static void loadPreferences(Context context){
        try{
            PreferenceManager.getDefaultSharedPreferences(context);
            DataSource mData = new DataSource(context);
            mData.open();
            Proprieta nomeagenteP = mData.getProprietaFromName(Proprieta.NOMEAGENTE);
            if(nomeagenteP==null) nomeAgente = "";
            else nomeAgente = nomeagenteP.getpTxtProprieta();
            Proprieta codiceAgenteP = mData.getProprietaFromName(Proprieta.CODICEAGENTE);
            if(codiceAgenteP==null)codiceagente = "";
            else codiceagente = codiceAgenteP.getpTxtProprieta();
            Proprieta mailagente  = mData.getProprietaFromName(Proprieta.MAILAGENTE);
            if (mailagente == null) mailAgente = "";
            else mailAgente = mailagente.getpTxtProprieta();
            Proprieta celAgente = mData.getProprietaFromName(Proprieta.CELLULAREAGENTE);
            if (celAgente == null)cellagente = "";
            else cellagente = celAgente.getpTxtProprieta();
            mData.close();
        }
        catch(Exception eee){
        }
    }
}
