/*
 * Static helpers that write jxl header and data cells into export sheets and show two alert
 * dialogs. Header helpers write row 0, or rows 0 and 1, and data helpers take the target row from
 * the caller. Every cell-writing helper catches and prints jxl exceptions, so a rejected cell does
 * not abort the export. Monthly sales rows read static maps held in DGen and DGrafico, writing 0
 * for any period with no entry. dialogCondividiPdfXls rebuilds the file path from external storage
 * and PATHEXCEL, then starts a view or a share intent.
 */
package it.drd.statistiche;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import it.drd.genclienti.AttivitaStatistiche;
import it.drd.genclienti.Offerta;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class DExcelGrafico {
	/**
	 * This path is relative to the external storage root. AsynchCreaExcel writes files here and
	 * dialogCondividiPdfXls reads them back, so both sides depend on this one value.
	 */
	public static  String PATHEXCEL= "/mycustomer/";
	public static int rigaInzioLabelOfferteStatiche =16;

	public static HashMap<String, String> HashTipologia = new HashMap<String, String>(); 
	/**
	 * The dialog cannot be dismissed without pressing a button. Open starts ACTION_VIEW, share
	 * starts a chooser for ACTION_SEND, and cancel only closes the dialog.
	 */
	public static void dialogCondividiPdfXls(final Context context, final String nomeFile){
		AlertDialog.Builder builder = new AlertDialog.Builder(context );
		builder.setMessage(context.getString(R.string.xls_DialogMessag)+" "+ DExcelGrafico.PATHEXCEL+nomeFile)
		.setTitle(context.getString(R.string.xls_DialogTitle))
		.setCancelable(false)
		.setPositiveButton(context.getString(R.string.xls_DialogOpen), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The path is rebuilt at click time from the same parts the writer used, and its
				// existence is only logged, not checked.
				File filette = new File(Environment.getExternalStorageDirectory().toString() +DExcelGrafico.PATHEXCEL+"/"+nomeFile);
				Log.i("FR SHARE FILE EXIST", "PDF diA0"  + filette.exists()
						+ "/"+nomeFile);
				String url = android.net.Uri.fromFile(filette).toString();
				// The MIME type is derived from the file URL's extension through the platform map,
				// so viewers registered for that type are offered. An unknown extension yields
				// null.
				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				intent.setData(Uri.fromFile(filette));
				intent.setDataAndType(Uri.fromFile(filette),mimetype);
				context.startActivity(intent);
				dialog.cancel();
			}
		})
		.setNeutralButton(context.getString(R.string.xls_DialogShare), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File filette = new File(Environment.getExternalStorageDirectory().toString() +DExcelGrafico.PATHEXCEL+"/"+nomeFile);
				Log.i("FR SHARE FILE EXIST", "PDF diA"  + filette.exists()
						+ "/"+filette.getAbsolutePath() );
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				Uri fileToUri = Uri.fromFile(filette);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM,fileToUri);
				shareIntent.setType("file/*");
				context.startActivity(Intent.createChooser(shareIntent,  context.getString(R.string.xls_DialogShare)));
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
	 * Row 0, column 0 holds the title. Row 1 holds the label in column 0 ("agente" for types 0 and
	 * 3, month for 1 and 2, null otherwise) and the years Y-2, Y-1 and Y in columns 1 to 3. This
	 * is the same oldest-to-newest order aggiungiVendutoMeseExcel uses for its amounts.
	 */
	public static void  aggiungiLabelExcelVenduto(Context context,WritableSheet sheet, String title, int tipoLabel  ){
		int thisYear =Calendar.getInstance().get(Calendar.YEAR);
		String label =null;
		switch (tipoLabel){
		case 0:
			label=context.getString(R.string.agente);
			break;
		case 1:
			label=context.getString(R.string.month);
			break;
		case 2:
			label=context.getString(R.string.month);
			break;
		case 3:
			label=context.getString(R.string.agente);
			break;
		}
		String Annom2 = (thisYear-2) +"";
		String Annom1 = (thisYear-1) +"";
		String Annom0 = (thisYear) +"";


		Label c1 = new Label(0, 0, title);
		Label c2 = new Label(0, 1, label);
		Label c3 = new Label(1, 1, Annom2);
		Label c4 = new Label(2, 1, Annom1);
		Label c5 = new Label(3, 1, Annom0);
		try {
			sheet.addCell(c1);
			sheet.addCell(c2);
			sheet.addCell(c3);
			sheet.addCell(c4);
			sheet.addCell(c5);
		} catch (RowsExceededException e) {

			e.printStackTrace();
		} catch (WriteException e) {

			e.printStackTrace();
		}
	}


	// scrive l'offerta mensile
	public static void aggiungiVendutoMeseExcel( Context context,WritableSheet sheet, int i, int riferimentoHasi, int tipoSelezione ){
		Label mese=null;
		double importom2=0;
		double importom1=0;
		double importom0=0;

		switch (tipoSelezione){
		case 0:
			// Copying to a long makes the map lookups below box the key as Long, whereas cases 1
			// and 2 look up with a boxed Integer.
			long riferimentoHas = riferimentoHasi; //  agente di riferimento
			String nomeAgente ="";
			mese = new Label(0, i, nomeAgente+""); 
			// A missing entry means the period has no data, so 0 is written instead of
			// dereferencing null.
			if ( DGen.HashStats2.get(riferimentoHas) ==null) importom2 =0;
			else importom2 = DGen.HashStats2.get(riferimentoHas).getpImportoOfferta();
			if ( DGen.HashStats1.get(riferimentoHas) ==null) importom1 =0;
			else importom1 = DGen.HashStats1.get(riferimentoHas).getpImportoOfferta();
			if ( DGen.HashStats0.get(riferimentoHas) ==null) importom0 =0;
			else importom0 = DGen.HashStats0.get(riferimentoHas).getpImportoOfferta();
			break;
		case 1:
			mese = new Label(0, i, riferimentoHasi+""); 
			// prelevo i dati del mese statistico stampando sul file excel
			if ( DGrafico.HashStatsMese2.get(riferimentoHasi) ==null) importom2 =0;
			else importom2 = DGrafico.HashStatsMese2.get(riferimentoHasi).getpImportoOfferta();
			if ( DGrafico.HashStatsMese1.get(riferimentoHasi) ==null) importom1 =0;
			else importom1 = DGrafico.HashStatsMese1.get(riferimentoHasi).getpImportoOfferta();
			if ( DGrafico.HashStatsMese0.get(riferimentoHasi) ==null) importom0 =0;
			else importom0 = DGrafico.HashStatsMese0.get(riferimentoHasi).getpImportoOfferta();
			Log.i("DEXCEL", "DEXCEL " +"1" +"/" +riferimentoHasi  + "/"+ +importom0+"/"+ DGrafico.HashStatsMese0.get(riferimentoHasi) +"/"+ DGrafico.HashStatsMese0.size() );
			break;
		case 2:
			mese = new Label(0, i, riferimentoHasi+""); 
			// prelevo i dati del mese statistico stampando sul file excel
			if ( DGrafico.HashStatsMese2.get(riferimentoHasi) ==null) importom2 =0;
			else importom2 = DGrafico.HashStatsMese2.get(riferimentoHasi).getpImportoOfferta();
			if ( DGrafico.HashStatsMese1.get(riferimentoHasi) ==null) importom1 =0;
			else importom1 = DGrafico.HashStatsMese1.get(riferimentoHasi).getpImportoOfferta();
			if ( DGrafico.HashStatsMese0.get(riferimentoHasi) ==null) importom0 =0;
			else importom0 = DGrafico.HashStatsMese0.get(riferimentoHasi).getpImportoOfferta();
			Log.i("DEXCEL", "DEXCEL " +"2" +"/" +riferimentoHasi  + "/"+ +importom0+"/"+ DGrafico.HashStatsMese0.get(riferimentoHasi) +"/"+ DGrafico.HashStatsMese0.size() );
			break;
		case 3:
			mese = new Label(0, i, riferimentoHasi+""); 
			DataSourceStatistiche mdData1 = new DataSourceStatistiche(context);
			mdData1.open();
			break;
		}
		// Columns 1 to 3 hold the year two back, last year and this year. For example, month 3
		// with this-year total 150.0 writes 150.0 into column 3 of row 4.
		jxl.write.Number Annom2 = new jxl.write.Number(1, i, importom2);
		jxl.write.Number Annom1 = new jxl.write.Number(2, i, importom1);
		jxl.write.Number Annom0 = new jxl.write.Number(3, i, importom0);

		try {
			sheet.addCell(mese);
			sheet.addCell(Annom2);        
			sheet.addCell(Annom1);
			sheet.addCell(Annom0);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Both buttons only close the dialog. The OK label is read from the R class of the
	 * it.drd.listinogestione package.
	 */
	public static void dialogUpdateDatabase( final Context context, String text  ){
		AlertDialog.Builder builder = new AlertDialog.Builder(context );
		builder.setMessage(text)
		.setCancelable(false)
		.setPositiveButton(context.getResources().getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setNegativeButton(context.getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}



	/**
	 * Six headers go in row 0, columns 0 to 5, in the same column order that aggiungiOfferta
	 * writes.
	 */
	static public void aggiungiLabelOfferte(Context context,WritableSheet sheet ){

		String nomeCliente =context.getString(R.string.expOffNomeCliente);
		String descrizioneOfferta = context.getString(R.string.expOffDescrizioneOfferta);
		String importo = context.getString(R.string.expOffImporto);
		String dataChiusura = context.getString(R.string.expOffDataChiusura);
		String percentuale = context.getString(R.string.expOffPercentuale);
		String nota = context.getString(R.string.expOffNota);

		Label label0 = new Label(0, 0, nomeCliente);
		Label label1 = new Label(1, 0, descrizioneOfferta);
		Label label2 = new Label(2, 0, importo);
		Label label3 = new Label(3, 0, dataChiusura);
		Label label4 = new Label(4, 0, percentuale);
		Label label5 = new Label(5, 0, nota);

		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
		} catch (RowsExceededException e) {
			
			e.printStackTrace();
		} catch (WriteException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Amount and percentage are numeric cells. Client, description and note are text, with the
	 * note in column 5.
	 */
	static public void aggiungiOfferta(Context context,WritableSheet sheet, int i, Offerta off){

		Label nomecliente = new Label(0, i, off.getpNomeCliente());
		Label descrizione = new Label(1, i, off.getpDescrizioneOfferta());
		jxl.write.Number importo = new jxl.write.Number(2, i, off.getpImportoOfferta());
		// recupero la data di chiusura
		long data =off.getpDataChiusura();
		// The closing date is formatted by DGen.restituisciData and stored as a Label, so the cell
		// holds text rather than a spreadsheet date.
		String DataDaVisualizzarev = DGen.restituisciData(context, data, false);
		Label dataChiusura = new Label(3, i, DataDaVisualizzarev);
		
		jxl.write.Number percentuale = new jxl.write.Number(4, i, off.getpPercentuale());
		Label nota = new Label(5, i, off.getpNota());
		try {
			sheet.addCell(nomecliente);
			sheet.addCell(descrizione);
			sheet.addCell(importo);
			sheet.addCell(dataChiusura);
			sheet.addCell(percentuale);
			sheet.addCell(nota);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Column 0 holds the month number and columns 1 to 4 hold the counts for other, calls, visits
	 * and mail. The row comes from the caller, which starts at 2 under the headers of
	 * aggiungiLabelExcelStatisticheAttivita.
	 */
	static public void aggiungiAttivitaStatisticariepilogo(Context context,WritableSheet sheet, int riga, AttivitaStatistiche atti  ){
		int thisYear =Calendar.getInstance().get(Calendar.YEAR);

		jxl.write.Number mese =new jxl.write.Number(0, riga,atti.getpMeseStatistico() );
		jxl.write.Number altro =new jxl.write.Number(1, riga, atti.getpnumeroAltro() );
		jxl.write.Number telefonata =new jxl.write.Number(2, riga, atti.getpnumeroTelefonate() );
		jxl.write.Number visita =new jxl.write.Number(3, riga, atti.getpnumeroVisite() );
		jxl.write.Number mail =new jxl.write.Number(4, riga, atti.getpnumeroMail() );
		try {
			sheet.addCell(mese);
			sheet.addCell(altro);
			sheet.addCell(telefonata);
			sheet.addCell(visita);
			sheet.addCell(mail);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Seven headers go in row 0, columns 0 to 6. In esportazioneAttivita the detail rows then
	 * start at row 1.
	 */
	static  public void aggiungiLabelExcelAttivita (Context context,WritableSheet sheet){
		// intestazioni del foglio di dettaglio delle attivita'
		String IDattivita = context.getString(R.string.IDattivita);
		String IDcliente = context.getString(R.string.IDcliente);
		String DataAttivita  = context.getString(R.string.dataAttivita);
		String AttivitaMemo = context.getString(R.string.Descizioneattivita);
		String Cliente = context.getString(R.string.coo_cliente);
		String tipoattivita = context.getString(R.string.attivita);
		String attivitaFatta= context.getString(R.string.attivafatta);

		Label label0 = new Label(0, 0, IDattivita);
		Label label1 = new Label(1, 0, IDcliente);
		Label label2 = new Label(2, 0, DataAttivita);
		Label label3 = new Label(3, 0, AttivitaMemo);
		Label label4 = new Label(4, 0, Cliente);
		Label label5 = new Label(5, 0, tipoattivita);
		Label label6 = new Label(6, 0, attivitaFatta);

		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}


	/**
	 * The title plus year goes in row 0, column 0. Row 1 holds "month" and then the names of
	 * activity types 0 to 3 from DGen. Adding the title cell last changes nothing, since no two
	 * cells share a position.
	 */
	static public void aggiungiLabelExcelStatisticheAttivita(Context context ,WritableSheet sheet, int anno){
		String mese =context.getString(R.string.mese);
		Label oo = new Label(0, 0, context.getResources().getString(R.string.statisticheattivita) +" "+ anno);
		Label label0 = new Label(0, 1, mese);
		Label label1 = new Label(1, 1, DGen.restituisciTipoAttivita(context,0));
		Label label2 = new Label(2, 1, DGen.restituisciTipoAttivita(context,1));
		Label label3 = new Label(3, 1, DGen.restituisciTipoAttivita(context,2));
		Label label4 = new Label(4, 1, DGen.restituisciTipoAttivita(context,3));
		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(oo);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}


}
