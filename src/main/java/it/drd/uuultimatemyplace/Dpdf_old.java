/*
 * Builds a PDF report for one client and offers to open or share it. stampaLista reads the client,
 * its properties, contacts and activities from DataSource and draws them onto 630x891 pages. A
 * running y value, progressivoAltezza, advances after each block, and a new page starts when the
 * next block would pass the bottom limit. The file is written to /mycustomer/file under the
 * external storage root, named after the client. makeAndSharePDF then builds the same name so that
 * dialogCondividiPdf points at the file just written.
 */
package it.drd.uuultimatemyplace;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.webkit.MimeTypeMap;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Dpdf_old {
	/**
	 * Layout constants in page units: topMargin is the first baseline and also the bottom reserve,
	 * leftMargin is the left edge, and interLinea and interLineapiccola are the normal and small
	 * gaps between rows.
	 */
	static int topMargin = 70;
	static int leftMargin = 50;
	static int interLinea = 5;
	static int interLineapiccola = 4;
	/**
	 * The right column starts at leftMargin + mezzapagina = 340, and each column is mezzaLunghezza
	 * = 270 wide, so a full-width row spans 540, from x = 50 to 590.
	 */
	static int mezzapagina = 290;
	static int mezzaLunghezza = 270;
	static int fontsizeTitle = 25;
	static int fontSize = 11;
	/**
	 * Filled by preprocessing with one y value per row; it is static, so each call replaces the
	 * list seen by every caller.
	 */
	static List<Integer> yriga;
	static int spaceXoggetto = 30;
	static int spaceX = 5;
	/**
	 * Chained column positions: xdesc = 50+5+150 = 205, xdata = 205+5+350 = 560, xperc = 560+5+80
	 * = 645, ximpo = 645+5+80 = 730.
	 */
	static int xdesc = leftMargin + spaceX + 150;
	static int xdata = xdesc + spaceX + 350;
	static int xperc = xdata + spaceX + 80;
	static int ximpo = xperc + spaceX + 80;
	
	/**
	 * Shows a non-cancelable dialog for a PDF already saved in /mycustomer/file, with buttons to
	 * view it, share it or close the dialog; nomeFile must match the name stampaLista wrote.
	 */
	public static void dialogCondividiPdf(final Context context, final String nomeFile){
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(context.getString(R.string.xls_DialogMessag) + " /mycustomer/file/" + nomeFile)
		       .setTitle(context.getString(R.string.xls_DialogTitle))
		       .setCancelable(false)
		       .setPositiveButton(context.getString(R.string.xls_DialogOpen), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		 
		        	   //qui dovrebbe partire un intent 
		        	   Intent intent = new Intent(Intent.ACTION_VIEW);
		        	   // Rebuilds the same path stampaLista writes to; if the folder or the name
		        	   // rule changes there, it must change here too.
		        	   File filette = new File(Environment.getExternalStorageDirectory().toString() + "/mycustomer/file" + "/" + nomeFile);
		        	    String extension = MimeTypeMap.getFileExtensionFromUrl(
		        	            Uri.fromFile(filette).toString());
		        	    // The MIME type comes from the file extension, so the viewer is chosen by
		        	    // type; for a ".pdf" name it resolves to the PDF type.
		        	    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		        	    
		        	    intent.setData(Uri.fromFile(filette));
		        	    // setDataAndType sets the URI and the type together, so the type chosen
		        	    // above is the one the viewer sees.
		        	    intent.setDataAndType(Uri.fromFile(filette),mimetype);
		        	   
		        	    context.startActivity(intent);


		        	   dialog.cancel();
		           }})
		        .setNeutralButton(context.getString(R.string.xls_DialogShare), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, int which) {
		        	   File filette = new File(Environment.getExternalStorageDirectory().toString() + "/mycustomer/file" + "/" + nomeFile);	
		        	   Log.i("FR SHARE FILE EXIST", filette.exists() + "/");
		        	   Intent shareIntent = new Intent();
		        	   shareIntent.setAction(Intent.ACTION_SEND);
		        	   Uri fileToUri = Uri.fromFile(filette);

		        	   shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        	   shareIntent.putExtra(Intent.EXTRA_STREAM, fileToUri);
		        	   shareIntent.setType("application/pdf");
		        	   
                                                   context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.xls_DialogShare)));
		        		dialog.cancel();
		           }})		           
		        .setNegativeButton(context.getString(R.string.xls_Dialogcancel), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	   
		                dialog.cancel();
		
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	
	
	}
	
	/**
	 * Generates the PDF first, then reloads the client only to rebuild the file name; the name
	 * steps below repeat those in stampaLista so the dialog opens the file just written.
	 */
	public static void makeAndSharePDF(Context context, long idCli,  boolean bclienteEsteso, boolean bReferenti, boolean battivita, boolean bofferte, boolean bfile) {
		stampaLista(context,idCli,  bclienteEsteso, bReferenti, battivita, bofferte, bfile);
	
		//****************        
        DataSource mdata = new DataSource(context);
    	mdata.open();
    	posizioneGps cliente = mdata.getCliente(idCli);
    	mdata.close();
    	
    	String nomeFile = cliente.getpNome();

        // An empty client name falls back to the app name, so the file is never named just ".pdf".
        if(nomeFile.length() == 0){
        	nomeFile = context.getString(R.string.app_name); 
        }
        
        
        // Each non-word character becomes an underscore; for example, "Rossi & C." gives
        // "Rossi___C_", then ".pdf" is appended.
        String nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");
        nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";
        dialogCondividiPdf(context,nomeFileNormalizzato);

	}
	
	/**
	 * Non-cancelable notice with a single button that only dismisses it.
	 */
	public static void dialogVersione(final Context context){
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(context.getString(R.string.pdfsiponibilita))
		       .setTitle(context.getString(R.string.Attenzione))
		       .setCancelable(false)
		       .setPositiveButton(context.getString(R.string.Annulla), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	   dialog.cancel();
		           }})
		        ;
		       
		final AlertDialog alert = builder.create();
		alert.show();
	}
	

    /**
     * PdfDocument and PrintedPdfDocument need API 19. The flags pick which sections are drawn: the
     * extended client details, contacts and activities. bofferte and bfile are passed in but not
     * read here. The DataSource stays open until every section has queried it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void stampaLista(Context context, long idCli, boolean bclienteEsteso, boolean bReferenti, boolean battivita, boolean bofferte, boolean bfile) {
        DataSource mData = new DataSource(context);
    	mData.open();
    	posizioneGps cliente = mData.getCliente(idCli);
    	Log.i("START", "START");
    	
    	//cliente        
    	int topMargin = Dpdf_old.topMargin;
    	// progressivoAltezza is the baseline of the next row; every section reads it and moves it
    	// down.
    	int progressivoAltezza = topMargin;
    	
        PrintAttributes printAttrs = new  PrintAttributes.Builder()
        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        .setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
        .setResolution(new PrintAttributes.Resolution("list", "PRINT_SERVICE", 300, 300))
        .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        
        PdfDocument document = new PrintedPdfDocument(context, printAttrs);

            // Every page is started from this PageInfo, 630 by 891 with page number 1, including
            // the pages added at page breaks.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(630, 891, 1).create();
            pageInfo.getPageWidth();
            pageInfo.getPageHeight();
            
            
            PdfDocument.Page page = document.startPage(pageInfo);
            
            Canvas canvas = page.getCanvas();
            
            Paint paintText = new Paint();
            paintText.setColor(Color.BLACK);
            paintText.setTextSize(Dpdf_old.fontsizeTitle);
            
            
            // The client name is the title at size 25 on the first baseline; the +20 below leaves
            // room for the larger font before the 11-point rows.
            canvas.drawText(cliente.getpNome(), Dpdf_old.leftMargin, Dpdf_old.topMargin, paintText);
            progressivoAltezza = progressivoAltezza +20;
            
            paintText.setTextSize(Dpdf_old.fontSize);    
          //costruisco l'oggetto StaticLayout che conterrà il testo che si andrà a scrivere

            TextPaint mTextPaint = new TextPaint();
            mTextPaint.setTextSize(Dpdf_old.fontSize);
            
            
            if (bclienteEsteso) {
           
	            // StaticLayout wraps long text to the given width and draws from its top edge, so
	            // it is translated up by fontSize to line up with rows drawn with drawText at
	            // progressivoAltezza.
	            StaticLayout mTextLayout = new StaticLayout(cliente.getpInidirizzo(), mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	            canvas.save();
	            canvas.translate(leftMargin , progressivoAltezza - Dpdf_old.fontSize);
	            mTextLayout.draw(canvas);
	            canvas.restore();
	            
	          //faccio anche per la citta
	            int dimensioneLinea = mTextLayout.getHeight();
	            
	            // City and country are laid out in the right column on the same row as the
	            // address.
	            StaticLayout mTextLayout1 = new StaticLayout(cliente.getpCitta() + "    " + cliente.getpNazione(), mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	            canvas.save();
	            canvas.translate(leftMargin + mezzapagina, progressivoAltezza - Dpdf_old.fontSize);
	            mTextLayout1.draw(canvas);
	            canvas.restore();
	            
	            //calcolo quale altezza è maggiore
	            if (dimensioneLinea > mTextLayout1.getHeight()){
	            	progressivoAltezza = progressivoAltezza + dimensioneLinea + Dpdf_old.interLinea;
	            } else {
	            	progressivoAltezza =  mTextLayout1.getHeight() + progressivoAltezza + Dpdf_old.interLinea;
	            }
	            
	            // Pairs of fields share a row, left at x = 50 and right at x = 340; each pair
	            // moves down by fontSize + interLinea = 16.
	            canvas.drawText(context.getString(R.string.FR3telefono) + " " + cliente.getpTelefono(), Dpdf_old.leftMargin, progressivoAltezza, paintText);
	            canvas.drawText(context.getString(R.string.coo_fax) + " " + cliente.getpFax(), Dpdf_old.leftMargin + Dpdf_old.mezzapagina, progressivoAltezza, paintText);
	            progressivoAltezza = progressivoAltezza + Dpdf_old.fontSize + Dpdf_old.interLinea;
	            
	            canvas.drawText(context.getString(R.string.email) + ": " + cliente.getpCap(), Dpdf_old.leftMargin, progressivoAltezza, paintText);
	            canvas.drawText(context.getString(R.string.coo_www) + ": " + cliente.getpSito(), Dpdf_old.leftMargin + Dpdf_old.mezzapagina, progressivoAltezza, paintText);
	            progressivoAltezza = progressivoAltezza + Dpdf_old.fontSize + Dpdf_old.interLinea;
	            
	            canvas.drawText(context.getString(R.string.referentelatitudine) + " " + cliente.getpLatitudine(), Dpdf_old.leftMargin, progressivoAltezza, paintText);
	            canvas.drawText(context.getString(R.string.referentelongitudine) + " " + cliente.getpLongitudine(), Dpdf_old.leftMargin + Dpdf_old.mezzapagina, progressivoAltezza, paintText);
	            progressivoAltezza = progressivoAltezza + Dpdf_old.fontSize + Dpdf_old.interLinea;
	            
	            canvas.drawText(context.getString(R.string.referentenota), Dpdf_old.leftMargin, progressivoAltezza, paintText);
	            // The note label is followed by the smaller gap, and the memo wraps across the
	            // full 540 width.
	            progressivoAltezza = progressivoAltezza + Dpdf_old.fontSize + Dpdf_old.interLineapiccola;  
	            StaticLayout mTextLayout2 = new StaticLayout(cliente.getpMemo(), mTextPaint, Dpdf_old.mezzaLunghezza * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	            canvas.save();
	            canvas.translate(leftMargin , progressivoAltezza - Dpdf_old.fontSize);  
	            mTextLayout2.draw(canvas);

	            canvas.restore();
	            progressivoAltezza = Dpdf_old.interLinea + progressivoAltezza + mTextLayout2.getHeight();  
	            
	            String free1;
	            String free2;
	            String free3;
	            String free4;
	            StaticLayout mTextLayout3;
	            
	            // The code reads entries 0 to 3 by index, so the list must hold at least four
	            // properties; each one is drawn only when its flag is set.
	            List<Proprieta> elencoProrieta = mData.getAllProprieta();
	            int xfree;
	            int proprietaMostrate = 0;
		            
		            // The first property shown always takes the left column and does not advance
		            // the row, so the next one shown can sit beside it.
		            if (elencoProrieta.get(0).getpBooProprieta()){
		            	//si crea posizione Grafica tutta a sinistra
		            	proprietaMostrate ++;
		            	xfree = 0;
		            	
		            	free1 = elencoProrieta.get(0).getpTxtProprieta() + " "+cliente.getpFree1();
		            	mTextLayout3 = new StaticLayout(free1, mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		            	canvas.save();
		            	canvas.translate(leftMargin + xfree, progressivoAltezza - Dpdf_old.fontSize);  
		            	mTextLayout3.draw(canvas);
	
		            	canvas.restore();		            	

		            }
		            
		            if (elencoProrieta.get(1).getpBooProprieta()){
		            	proprietaMostrate ++;
		            	// Properties fill two columns in the order shown: an odd count goes left
		            	// and an even count goes right. For example, if properties 0 and 2 are
		            	// shown, property 2 is the second and goes to x = 340.
		            	if (DGen.isDispari((proprietaMostrate))){
		            		xfree = 0;
		            	}
		            	else{
		            		xfree = Dpdf_old.mezzapagina;
		            	}
		            	
		            	free2 = elencoProrieta.get(1).getpTxtProprieta() + " "+cliente.getpFree2();
		            	mTextLayout3 = new StaticLayout(free2, mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		            	canvas.save();
		            	canvas.translate(leftMargin + xfree, progressivoAltezza - Dpdf_old.fontSize);  
		            	mTextLayout3.draw(canvas);
	
		            	canvas.restore();
		            	
		            	//dopo la colonna di destra si passa alla riga successiva
		            	if (!DGen.isDispari((proprietaMostrate))){
			            	// The row advances only after the right column, by the height of that
			            	// layout; a property left alone in the left column leaves the row
			            	// unchanged.
			            	progressivoAltezza = Dpdf_old.interLinea + progressivoAltezza + mTextLayout3.getHeight(); 
		            	}
	            }

		            
		            if (elencoProrieta.get(2).getpBooProprieta()){
		            	proprietaMostrate ++;
		            	if (DGen.isDispari((proprietaMostrate))){
		            		xfree = 0;
		            	}
		            	else{
		            		xfree = Dpdf_old.mezzapagina;
		            	}
		            	
		            	free3 = elencoProrieta.get(2).getpTxtProprieta() + " "+cliente.getpFree3();
		            	mTextLayout3 = new StaticLayout(free3, mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		            	canvas.save();
		            	canvas.translate(leftMargin + xfree, progressivoAltezza - Dpdf_old.fontSize);  
		            	mTextLayout3.draw(canvas);
	
		            	canvas.restore();
		            	
		            	//dopo la colonna di destra si passa alla riga successiva
		            	if (!DGen.isDispari((proprietaMostrate))){
			            	progressivoAltezza = Dpdf_old.interLinea + progressivoAltezza + mTextLayout3.getHeight(); 
		            	}


	            }


            
		            if (elencoProrieta.get(3).getpBooProprieta()){
		            	proprietaMostrate ++;
		            	
		            	if (DGen.isDispari((proprietaMostrate))){
		            		xfree = 0;
		            	}
		            	else{
		            		xfree = Dpdf_old.mezzapagina;
		            	}
		            	
		            	free4 = elencoProrieta.get(3).getpTxtProprieta() + " "+cliente.getpFree4();
		            	mTextLayout3 = new StaticLayout(free4, mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		            	canvas.save();
		            	canvas.translate(leftMargin + xfree, progressivoAltezza - Dpdf_old.fontSize);  
		            	mTextLayout3.draw(canvas);
	
		            	canvas.restore();
		            	//dopo la colonna di destra si passa alla riga successiva
		            	if (!DGen.isDispari((proprietaMostrate))){
			            	progressivoAltezza = Dpdf_old.interLinea + progressivoAltezza + mTextLayout3.getHeight(); 
		            	}
		            }
            }

            
          //****************
            // area referenti
            if (bReferenti){
            	// Moves below the previous section, then checks that the heading and one row fit;
            	// if not, the section starts at the top of a new page.
            	progressivoAltezza = Dpdf_old.interLinea*1 + progressivoAltezza + Dpdf_old.fontSize; 
            	//mi fermo se il costruendo "blocco" non ci sta in una sola pagina
            	if ((Dpdf_old.interLinea*2 + progressivoAltezza + Dpdf_old.fontSize ) > (canvas.getHeight() - Dpdf_old.topMargin)){
            		// The bottom limit is the canvas height minus topMargin, so the same margin is
            		// kept at the top and bottom of every page.
            		document.finishPage(page);
            		page = document.startPage(pageInfo);
            		canvas = page.getCanvas();
            		//reimposto partenza prima riga
            		progressivoAltezza = Dpdf_old.topMargin;
            	}
            	
            	paintText.setTextSize(Dpdf_old.fontSize);
            	
            	// The heading is drawn in bold with a full-width rule just under its baseline,
            	// then the typeface goes back to normal for the rows.
            	paintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	        canvas.drawText(context.getString(R.string.referenti), Dpdf_old.leftMargin, progressivoAltezza, paintText );
    	        canvas.drawLine(Dpdf_old.leftMargin, (float) progressivoAltezza + Dpdf_old.interLinea, Dpdf_old.mezzaLunghezza * 2f + Dpdf_old.leftMargin, (float) progressivoAltezza + Dpdf_old.interLinea, paintText );
            	
            	paintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            	
    	        progressivoAltezza = Dpdf_old.interLinea*2 + progressivoAltezza + Dpdf_old.fontSize; 
    	        
                int iniziotel = Dpdf_old.leftMargin;
                // The phone, fax and mobile fields of each contact sit at x = 50, 250 and 450.
                int spazio = 200;
                
                StaticLayout mNome;
                StaticLayout mFunzione;
                StaticLayout mNota;
                int popo;
            	// Contacts are fetched by the client's id, and each one becomes a block: name and
            	// role side by side, the phone row, email, a note label, the wrapped note and a
            	// closing rule.
            	List<Referenti> referentList = mData.getReferenteIdCliente(cliente.getpId());
            	for (int i=0; i < referentList.size(); i++){
            		

				        String nomeCognone = context.getString(R.string.referentenome) + referentList.get(i).getpNomeReferente() + " " + referentList.get(i).getpCognomeReferente();
				        mNome = new StaticLayout(nomeCognone, mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				        mFunzione = new StaticLayout(referentList.get(i).getpFunzioneReferente(), mTextPaint, Dpdf_old.mezzaLunghezza, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				        mNota = new StaticLayout(referentList.get(i).getpMemoReferente(), mTextPaint, Dpdf_old.mezzaLunghezza*2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					        

				        //cerco la dimensione
				        popo= mNome.getHeight();
				        // popo is the taller of the name and role layouts, used here only to size
				        // the block before drawing.
				        if (mFunzione.getHeight() > mNome.getHeight()){
				        	popo= mFunzione.getHeight();
				        }

				        
				        //mi fermo se il costruendo "blocco" non ci sta in una sola pagina
		            	if (progressivoAltezza + popo + mNota.getHeight() + (interLinea*5 + fontSize*4) > (canvas.getHeight() - Dpdf_old.topMargin)){
		            		// The whole block is kept together: the layout heights plus
		            		// interLinea*5 + fontSize*4 = 25 + 44 = 69 for the fixed rows and
		            		// gaps; if it does not fit, it moves to a new page.
		            		document.finishPage(page);
		            		page = document.startPage(pageInfo);
		            		canvas = page.getCanvas();
		            		//reimposto partenza prima riga
		            		progressivoAltezza = Dpdf_old.topMargin;
		            		
		            	}    					            
		            	
		            	canvas.save();
		            	canvas.translate(Dpdf_old.leftMargin , progressivoAltezza - Dpdf_old.fontSize);  	            	
		            	mNome.draw(canvas);
	
		            	canvas.restore();
		            	// The height is taken again after drawing, and the row advances by the
		            	// taller of the name and role columns.
		            	popo= mNome.getHeight();

		            
		            	canvas.save();
		            	canvas.translate(Dpdf_old.mezzaLunghezza + Dpdf_old.leftMargin , progressivoAltezza - Dpdf_old.fontSize);  
		            	mFunzione.draw(canvas);
		            	
		            	canvas.restore();
		            	if (mFunzione.getHeight() > popo){
		            		popo = mFunzione.getHeight();
		            	}
		            	progressivoAltezza = Dpdf_old.interLinea + progressivoAltezza + popo;
		            	
		            	canvas.drawText(context.getString(R.string.referentetelefonocorto) + referentList.get(i).getpTelRefernte(), iniziotel, progressivoAltezza, paintText);
		            	canvas.drawText(context.getString(R.string.coo_fax) + referentList.get(i).getpFaxReferente(), iniziotel + spazio, progressivoAltezza, paintText);
	            		canvas.drawText(context.getString(R.string.referentecellularecorto) + referentList.get(i).getpCelReferente(), iniziotel + 400, progressivoAltezza, paintText);

	            		progressivoAltezza = progressivoAltezza + Dpdf_old.interLinea + Dpdf_old.fontSize;
		            	canvas.drawText(context.getString(R.string.email)+ referentList.get(i).getpMaileferente(), iniziotel, progressivoAltezza, paintText);
		            

		            	// note		            	
		            	progressivoAltezza = progressivoAltezza + Dpdf_old.interLinea + Dpdf_old.fontSize;
		            	canvas.drawText(context.getString(R.string.referentenota), Dpdf_old.leftMargin, progressivoAltezza, paintText);
		            	progressivoAltezza = progressivoAltezza + Dpdf_old.interLinea + Dpdf_old.fontSize;
		            	canvas.save();
		            	canvas.translate(Dpdf_old.leftMargin , progressivoAltezza - Dpdf_old.fontSize);

		            	
		            	mNota.draw(canvas);
		            	canvas.restore();

		            	progressivoAltezza += mNota.getHeight();
		            	// A full-width rule at the bottom of the note separates one contact from
		            	// the next.
		            	canvas.drawLine(Dpdf_old.leftMargin, progressivoAltezza, Dpdf_old.mezzaLunghezza * 2f + Dpdf_old.leftMargin, progressivoAltezza, paintText ); 

		            	
		            	progressivoAltezza = progressivoAltezza + Dpdf_old.interLinea + Dpdf_old.fontSize;
		            	
            	}
            	
            	
            }
            
          //****************
            // area attivita
            
            if (battivita){
            	// Activities are fetched by client id in the order given by DGen.decrescente.
            	List<Attivita> listaAttivita = mData.getAttivitaIdCliente(cliente.getpId(), DGen.decrescente);
            	// Checks that the heading, the column header and one row fit together, so the
            	// heading is never left alone at the bottom of a page.
            	progressivoAltezza = Dpdf_old.interLinea*1 + progressivoAltezza + Dpdf_old.fontSize ; 
            	//mi fermo se il costruendo "blocco" non ci sta in una sola pagina
            	if ((Dpdf_old.interLinea*2 + progressivoAltezza + (Dpdf_old.fontSize * 2) ) > (canvas.getHeight() - Dpdf_old.topMargin)){
            		document.finishPage(page);
            		page = document.startPage(pageInfo);
            		canvas = page.getCanvas();
            		//reimposto partenza prima riga
            		progressivoAltezza = Dpdf_old.topMargin;
            		
            	}
            				 
            	paintText.setTextSize(Dpdf_old.fontSize);
            	
            	paintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	        canvas.drawText(context.getString(R.string.attivita), Dpdf_old.leftMargin, progressivoAltezza, paintText );
    	        canvas.drawLine(Dpdf_old.leftMargin, (float) progressivoAltezza + Dpdf_old.interLinea, Dpdf_old.mezzaLunghezza * 2f + Dpdf_old.leftMargin, (float) progressivoAltezza + Dpdf_old.interLinea, paintText );
            	
    	        paintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    	        
    	        //stampo la testata del dettaglio
    	        progressivoAltezza = progressivoAltezza + Dpdf_old.interLinea + Dpdf_old.fontSize;
    	        canvas.drawText(context.getString(R.string.dataAttivita), Dpdf_old.leftMargin, progressivoAltezza, paintText);
    	        // Column header x positions: date at 50, type at 120, done box at 190 and note at
    	        // 250; each row below draws at these same offsets.
    	        canvas.drawText(context.getString(R.string.attivita), Dpdf_old.leftMargin + 70, progressivoAltezza, paintText);
    	        canvas.drawText(context.getString(R.string.attivafatta),	Dpdf_old.leftMargin + 140, progressivoAltezza, paintText);
    	        canvas.drawText(context.getString(R.string.coo_nota), Dpdf_old.leftMargin + 200, progressivoAltezza, paintText);
    	        canvas.drawLine(Dpdf_old.leftMargin, (float) progressivoAltezza + Dpdf_old.interLinea, Dpdf_old.mezzaLunghezza * 2f + Dpdf_old.leftMargin, (float) progressivoAltezza + Dpdf_old.interLinea, paintText );

    	        progressivoAltezza = Dpdf_old.interLinea*2 + progressivoAltezza + Dpdf_old.fontSize; 
    	        
    	        for (int i=0; i < listaAttivita.size(); i++){
    	        	
				    //costruisco l'oggetto StaticLayout che conterrà il testo che si andrà a scrivere

			        StaticLayout mTextLayout = new StaticLayout(listaAttivita.get(i).getpDescrizioneAttivita(), mTextPaint, Dpdf_old.mezzaLunghezza*2-200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				       
	            	// Each activity row is as tall as its wrapped description, 340 wide, and it
	            	// moves to a new page when that height would pass the bottom limit.
	            	if ( Dpdf_old.interLinea + progressivoAltezza + fontSize + mTextLayout.getHeight()> (canvas.getHeight() - Dpdf_old.topMargin)){
	            		document.finishPage(page);
	            		page = document.startPage(pageInfo);
	            		canvas = page.getCanvas();
	            		progressivoAltezza = Dpdf_old.topMargin;
	            		
	            	}
	
		            
	            	canvas.drawText(DGen.restituisciData(context,listaAttivita.get(i).getpDataAttivita(),false), Dpdf_old.leftMargin, progressivoAltezza, paintText);
	            	String tipoAttivita = DGen.restituisciTipoAttivita(context,listaAttivita.get(i).getpTipoAttivita());
	            	Log.i("PDF ATTIVITA", "ATT STATS PDF/" + tipoAttivita);
	            	canvas.drawText(tipoAttivita, Dpdf_old.leftMargin + 70, progressivoAltezza, paintText);
	            	
	            	int stroke = 1;
			        // 0x2713 is the Unicode check mark character, drawn only for activities marked
			        // as done.
			        String visto = (char)0x2713 + ""; //unicode char for checkmark
			        paintText.setColor(Color.BLACK);
			        paintText.setStrokeWidth(stroke);
			        // The box is drawn as a black square from x = 180 to 191, then a white square
			        // inset by stroke = 1, leaving a one-unit black outline; the paint is set back
			        // to black afterwards for the text.
			        canvas.drawRect(Dpdf_old.spaceXoggetto + Dpdf_old.leftMargin + 100, progressivoAltezza - Dpdf_old.fontSize , Dpdf_old.spaceXoggetto + Dpdf_old.fontSize + Dpdf_old.leftMargin + 100 , progressivoAltezza, paintText);
				    paintText.setStrokeWidth(0f);
				    paintText.setColor(Color.WHITE);
			        canvas.drawRect(Dpdf_old.spaceXoggetto + Dpdf_old.leftMargin + stroke + 100, progressivoAltezza - Dpdf_old.fontSize  + stroke, Dpdf_old.spaceXoggetto + Dpdf_old.fontSize + Dpdf_old.leftMargin - stroke + 100 , progressivoAltezza - stroke, paintText);
				    paintText.setColor(Color.BLACK);
				    // getpFattaAttivita() == 1 marks an activity as done; any other value leaves
				    // the box empty.
				    if (listaAttivita.get(i).getpFattaAttivita() == 1){
				    	paintText.setTextSize(Dpdf_old.fontSize);
				    	canvas.drawText(visto, Dpdf_old.spaceXoggetto + Dpdf_old.leftMargin + 100, progressivoAltezza - 2  , paintText );	            		
				    }

	            	canvas.save();
	            	// The description is drawn at x = 250, and its wrapped height sets how far the
	            	// row advances.
	            	canvas.translate(Dpdf_old.leftMargin + 200, progressivoAltezza - Dpdf_old.fontSize);           
	            	mTextLayout.draw(canvas);
	            	
	            	canvas.restore();	    
	            	
	            	progressivoAltezza += mTextLayout.getHeight() + Dpdf_old.interLinea;
    	        	
    	        }
    	        
    	        // The closing rule sits interLinea above the running y, which after the last row
    	        // is one gap below that row.
    	        canvas.drawLine(Dpdf_old.leftMargin, (float) progressivoAltezza - Dpdf_old.interLinea, Dpdf_old.mezzaLunghezza * 2f + Dpdf_old.leftMargin , (float) progressivoAltezza - Dpdf_old.interLinea, paintText );
	                                   
            }
            
          //****************
            document.finishPage(page);              
            
        // The DataSource is closed only after every section has read from it; the page finished
        // just above must be done before the document is written.
        mData.close();

        try {
	            
        	String path = Environment.getExternalStorageDirectory().toString() + "/mycustomer/file";
        	
        	// Makes sure the output folder exists before the file is created.
        	DGen.controllaCreataCartellaBackup("/mycustomer/file");
        	
        	String nomeFile = cliente.getpNome();
            if(nomeFile.length() == 0){
            	nomeFile = context.getString(R.string.app_name); 
            }
        	
            Log.i("DFPED path file",path);
	    	// Builds the same name as makeAndSharePDF: non-word characters become underscores and
	    	// ".pdf" is appended, falling back to the app name when the client name is empty.
	    	String nomeFileNormalizzato = nomeFile.replaceAll("\\W", "_");
	    	nomeFileNormalizzato = nomeFileNormalizzato + ".pdf";
	    	File file = new File(path, nomeFileNormalizzato);
	    	
	    	Uri.fromFile(file);
	    	
	        // The finished document is handed to DpdfAsynch.scriviDocumento to write to the file.
	        DpdfAsynch.scriviDocumento(document, file);
	            	
        } catch (IOException e) {
        	Log.i("ERRORE", "ERRORE");
            // A write failure is rethrown as an unchecked exception, so the caller never reaches
            // the share dialog.
            throw new RuntimeException("Error generating file", e);
        }
       
    }
    
    /**
     * Fills yriga with row baselines that step by interLinea from primaRiga up to altezzaCanavs -
     * topMargin, then appends primaRiga once more and counts a second page. For example, with 70
     * and 891 the limit is 821: the values 70, 75 up to 820 are added, 825 fails the check, 70 is
     * appended, and 2 is returned.
     */
    public static int preprocessing(int primaRiga, int altezzaCanavs){
    	int progressivoPagine = 1;
    	
    	String cliente = "CLIENTE LIUNGO_________ ____ ___";
    	String descrizioneOfferte = "Descrizione dell'offertea che pu\uFFFD essere molto, molto , molto lunga";
    	
    	StaticLayout mTextLayout = null;
    	StaticLayout mTextLayout1 = null;
    	int altezzaCliente = 0;
    	int altezzaDescrizione = 0;
    	int progressivoAltezza = 0;
    	
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextSize(Dpdf_old.fontSize);
                
    	// A fresh list on each call, with the first row already recorded.
    	yriga = new ArrayList<Integer>();
    	
    	progressivoAltezza = primaRiga;
    	yriga.add(progressivoAltezza);
    	
    	// progressivoAltezza is not reset between passes, so after the first pass the while
    	// condition is already false and the later passes add nothing.
    	for (int o = 0; o < 3; o++){
    		while (progressivoAltezza < (altezzaCanavs - Dpdf_old.topMargin)){
    			//costruisco i testi
        		mTextLayout = new StaticLayout(cliente, mTextPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        		mTextLayout1 = new StaticLayout(descrizioneOfferte, mTextPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            	// Each row adds only interLinea; the text layouts built above do not change the
            	// step.
            	progressivoAltezza = progressivoAltezza + 0 + Dpdf_old.interLinea;
            	if (progressivoAltezza + 0 < (altezzaCanavs - Dpdf_old.topMargin)){
            		yriga.add(progressivoAltezza);
            	}
            	else{
            		// The first value past the limit is recorded as primaRiga and counted as a new
            		// page, and the row still advances, which ends the while loop.
            		yriga.add(primaRiga);
            		progressivoPagine++;
            	}
    		}
    	}
    	
    	// Returns 1 when primaRiga already lies at or past the limit, and 2 otherwise.
    	return progressivoPagine;
    	
    }
    

    
}
