/*
 * Exports every price list and its items into a one-sheet spreadsheet on external storage.
 * esportaListiniExcel shows a spinner that cannot be cancelled, then on a worker thread creates
 * the workbook, writes the header row through aggiungiLabelListiniExcel and one row per item
 * through aggiungiItemListino. Each item row repeats its parent list's fields in columns 0 to 7,
 * so header column n must keep labelling the value written at column n in both methods. The
 * finally block closes the workbook and the data source and dismisses the dialog whether or not
 * writing succeeded.
 */
package it.drd.listinogestione;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import it.drd.uuultimatemyplace.DExcel;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class DExcelListino {

	/**
	 * Folder below the external storage root. It is used both in the dialog title and to build the
	 * output location, and because it is a mutable static, changing it moves the file for later
	 * exports.
	 */
	public static String PATHEXCEL = "/backup/mycustomer/";

	public static void esportaListiniExcel(final Context context) {

		// The dialog is created and shown on the calling thread before the worker starts, and it
		// cannot be cancelled, so it stays up until the finally block dismisses it.
		final ProgressDialog progressBar = new ProgressDialog(context);
		progressBar.setCancelable(false);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String titolo = context.getString(R.string.esportalistinoinxls) + "\n" + PATHEXCEL + context.getString(R.string.listiniFile);
		progressBar.setTitle(titolo);
		progressBar.show();

		Log.i("PRIMA THREAD", "INIZIO EXPORT");

		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				DataSourceListino mDataSource = new DataSourceListino(context);
				Log.i("INIZIO", "INIZIO EXPORT");
				WritableWorkbook workbook = null;
				try {

					String fileClienti = context.getString(R.string.listiniFile);
					// mkdirs creates any missing parent folders and does nothing when the folder
					// already exists.
					File sd = new File(Environment.getExternalStorageDirectory() + PATHEXCEL);
					sd.mkdirs();
					File fileXlsClienti = new File(sd, fileClienti);

					workbook = Workbook.createWorkbook(fileXlsClienti);
					// Index 0 makes this the first and only sheet in the workbook.
					WritableSheet sheet = workbook.createSheet(context.getString(R.string.listino), 0);

					// The header fills row 0, which is why the data row counter below starts at 1.
					DExcelListino.aggiungiLabelListiniExcel(context, sheet);
					mDataSource.open();
					List<Listino> tuttiListini = mDataSource.getAllListinoExport();
					// The row counter runs across all lists, not per list. For example, list A
					// with 2 items fills rows 1 and 2, and list B with 3 items then fills rows 3
					// to 5. A list with no items writes no row at all.
					int riga = 1;
					for (int i = 0; i < tuttiListini.size(); i++) {
						long idListino = tuttiListini.get(i).getIdListino();
						List<ItemListino> elencoItemListini = mDataSource.getItemListino(idListino);
						for (int j = 0; j < elencoItemListini.size(); j++) {
							DExcelListino.aggiungiItemListino(context, sheet, riga, tuttiListini.get(i), elencoItemListini.get(j));
							riga++;
						}

					}
					// No cell reaches the file until write serialises the whole workbook, so a
					// failure before this line leaves nothing written by this run.
					workbook.write();

				} catch (IOException e) {
					Log.i("INIZIO", "IOException EXPORT /" + e.getMessage());
					e.printStackTrace();
				} finally {
					// This runs even when createWorkbook threw, in which case workbook is still
					// null.
					DExcel.chiudiWorkbook(workbook);
					Log.i("FINE", "FINE EXPORT");
					mDataSource.close();
					progressBar.dismiss();
				}
			}
		}).start();

	}

	/**
	 * Writes 21 header labels into row 0, columns 0 to 20. The three list discount headers share
	 * one string resource with the suffixes " 1", " 2" and " 3", and the three item discount
	 * headers share another.
	 */
	public static void aggiungiLabelListiniExcel(Context context, WritableSheet sheet) {

		String idlistino = context.getString(R.string.idListino);
		String nomeListino = context.getString(R.string.listinoNome);
		String descrizioneListino = context.getString(R.string.listinodescrizione);
		String valutaLIstino = context.getString(R.string.valuta);
		String listinoDisponibile = context.getString(R.string.listinovalido);
		String sconto1 = context.getString(R.string.sconto1) + " 1";
		String sconto2 = context.getString(R.string.sconto1) + " 2";
		String sconto3 = context.getString(R.string.sconto1) + " 3";
		String codiceItem = context.getString(R.string.itemadapterCodice);
		String nomeItem = context.getString(R.string.itemnome);
		String descrizioneItem = context.getString(R.string.itemDescrizione);
		String prezzoInitario = context.getString(R.string.itemadapterimporto);
		String IVA = context.getString(R.string.itemadapterIVA);
		String scontItem1 = context.getString(R.string.itemScontoxls) + " 1";
		String scontItem2 = context.getString(R.string.itemScontoxls) + " 2";
		String scontItem3 = context.getString(R.string.itemScontoxls) + " 3";
		String confezione = context.getString(R.string.confezione);
		String quantitaMinima = context.getString(R.string.quantitaminima);
		String unitaDiMisura = context.getString(R.string.unitadimisura);
		String famiglia = context.getString(R.string.itemadapterfamilia);
		String sottofamiglia = context.getString(R.string.itemadaptersottofamiglia);

		Label label0 = new Label(0, 0, idlistino);

		Label label1 = new Label(1, 0, nomeListino);

		Label label2 = new Label(2, 0, descrizioneListino);

		Label label3 = new Label(3, 0, valutaLIstino);

		Label label4 = new Label(4, 0, listinoDisponibile);

		Label label5 = new Label(5, 0, sconto1);

		Label label6 = new Label(6, 0, sconto2);

		Label label7 = new Label(7, 0, sconto3);

		Label label8 = new Label(8, 0, codiceItem);

		Label label9 = new Label(9, 0, nomeItem);

		Label label10 = new Label(10, 0, descrizioneItem);

		Label label11 = new Label(11, 0, prezzoInitario);

		Label label12 = new Label(12, 0, IVA);

		Label label13 = new Label(13, 0, scontItem1);

		Label label14 = new Label(14, 0, scontItem2);

		Label label15 = new Label(15, 0, scontItem3);

		Label label16 = new Label(16, 0, confezione);

		Label label17 = new Label(17, 0, quantitaMinima);

		Label label18 = new Label(18, 0, unitaDiMisura);

		Label label19 = new Label(19, 0, famiglia);

		Label label20 = new Label(20, 0, sottofamiglia);

		// The first failing addCell skips the remaining labels. The error is only printed, so the
		// export continues with a partial header.
		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
			sheet.addCell(label7);
			sheet.addCell(label8);
			sheet.addCell(label9);
			sheet.addCell(label10);
			sheet.addCell(label11);
			sheet.addCell(label12);
			sheet.addCell(label13);
			sheet.addCell(label14);
			sheet.addCell(label15);
			sheet.addCell(label16);
			sheet.addCell(label17);
			sheet.addCell(label18);
			sheet.addCell(label19);
			sheet.addCell(label20);

		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one item row at row riga. Numeric fields become Number cells so the spreadsheet can
	 * calculate with them, and text fields become Label cells. Columns 0 to 7 come from the list
	 * and columns 8 to 20 from the item.
	 */
	public static void aggiungiItemListino(Context context, WritableSheet sheet, int riga, Listino listino, ItemListino articolo) {

		Number idListino = new Number(0, riga, listino.getIdListino());

		Label nomeListino = new Label(1, riga, listino.getNomeListino());

		Label descrizioneListino = new Label(2, riga, listino.getDescrizioneEstesaListino());

		Label valutaListino = new Label(3, riga, listino.getValutaListino());

		// Availability is written as localised text, not as a boolean cell. It starts as the "no"
		// string and is replaced by "yes" only for a valid list.
		String listDisp = context.getString(R.string.gno);
		if (listino.isListinoValido())
			listDisp = context.getString(R.string.gsi);

		Label ListinoDisponibile = new Label(4, riga, listDisp);

		Number scontoListino1 = new Number(5, riga, listino.getSconto1());

		Number scontoListino2 = new Number(6, riga, listino.getSconto2());

		Number scontoListino3 = new Number(7, riga, listino.getSconto3());

		Label codiceItem = new Label(8, riga, articolo.getCodiceArticolo());

		Label nomeItem = new Label(9, riga, articolo.getDescrizioneCorta());

		Label descrizioneItem = new Label(10, riga, articolo.getDescrizioneesta());

		Number prezzoUnitario = new Number(11, riga, articolo.getImportoUnitario());

		Number IVA = new Number(12, riga, articolo.getIva());

		Number scontoItem1 = new Number(13, riga, articolo.getSconto1());

		Number scontoItem2 = new Number(14, riga, articolo.getSconto2());

		Number scontoItem3 = new Number(15, riga, articolo.getSconto3());

		Number confezione = new Number(16, riga, articolo.getContenutoConfezione());

		Number quantitaMinimna = new Number(17, riga, articolo.getQuantitaMInima());

		Label unitadiMisura = new Label(18, riga, articolo.getUnitaDiMisura());

		Label famiglia = new Label(19, riga, articolo.getFamigliaItem());

		Label sottoFamiglia = new Label(20, riga, articolo.getSottoFamigliaItem());

		// As with the header, one failing cell skips the rest of this row, but the caller's loop
		// still goes on to the next row.
		try {
			sheet.addCell(idListino);
			sheet.addCell(nomeListino);
			sheet.addCell(descrizioneListino);
			sheet.addCell(valutaListino);
			sheet.addCell(ListinoDisponibile);
			sheet.addCell(scontoListino1);
			sheet.addCell(scontoListino2);
			sheet.addCell(scontoListino3);
			sheet.addCell(codiceItem);
			sheet.addCell(nomeItem);
			sheet.addCell(descrizioneItem);
			sheet.addCell(prezzoUnitario);
			sheet.addCell(IVA);
			sheet.addCell(scontoItem1);
			sheet.addCell(scontoItem2);
			sheet.addCell(scontoItem3);
			sheet.addCell(confezione);
			sheet.addCell(quantitaMinimna);
			sheet.addCell(unitadiMisura);
			sheet.addCell(famiglia);
			sheet.addCell(sottoFamiglia);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
}
