/*
 * Exports offers or activities to an .xls file on a worker thread using jxl, then lets the user
 * open or share it. onPreExecute shows a spinner on the UI thread. doInBackground chooses the file
 * name and the first sheet's name, and creates the workbook under external storage plus
 * DExcelGrafico.PATHEXCEL. It lets esportazioneOfferte or esportazioneAttivita fill sheet 0 and
 * add further sheets, then writes and closes the workbook. onPostExecute dismisses the spinner and
 * passes the file name to DExcelGrafico.dialogCondividiPdfXls. The field nomeFileEsportazione
 * carries that name from the background step to the UI step.
 */
package it.drd.statistiche;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.AttivitaStatistiche;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DExcel;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Builds an .xls export on a background thread and then offers to open or share it.
 * tipologiaEsportazione picks the content: 0 is offers, 1 is activities. The result string is
 * empty, or null when the file could not be written.
 */
public class AsynchCreaExcel extends AsyncTask<String, Integer, String> {
	/**
	 * These hold the same values as the literals 0 and 1 that doInBackground switches on for
	 * tipologiaEsportazione.
	 */
	public static int OFFERTEXLS = 0;
	public static int ATTIVITAXLS = 1;
	// VARIABILI PER L'ESPORTAZIONE
	Context context;
	/**
	 * Set in doInBackground before the workbook is created and read in onPostExecute, which runs
	 * after doInBackground has returned.
	 */
	String nomeFileEsportazione;
	int tipoEsportazione;
	ProgressDialog progressBar;
	int mese;
	long idCliente;
	int  tipologiaEsportazione;
	int selezione ;
	int annoAttivita;

	/**
	 * sel fills both selezione and annoAttivita. The offers export uses it as an index into string
	 * arrays, and the activities export uses it as the year passed to the queries.
	 */
	public AsynchCreaExcel(Context context, int tipologiaEsportazione,int sel, int tipoEsportazione, int mese, long idCliente) {
		this.context= context;
		this.selezione= sel;
		this.tipoEsportazione = tipoEsportazione;
		this.mese = mese;
		this.idCliente= idCliente;
		this.tipologiaEsportazione=tipologiaEsportazione;
		this.annoAttivita =sel;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is not cancelable, so it stays up until onPostExecute dismisses it, on
		// success and on failure alike.
		this.progressBar = new ProgressDialog(this.context);
		this.progressBar.setCancelable(false);

		this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String title = context.getString(R.string.export);
		this.progressBar.setTitle(title);

		this.progressBar.show();
		Log.i("ASYNCHEXCEL", "EXPEX" + " tipoesportazione/" + this.tipoEsportazione  );    
	}

	/**
	 * The switch reads the field tipoEsportazione, not the parameter. Values 0 and 1 return the
	 * entry of statisticheoffertemensile at selezione. Value 3 returns a fixed name plus the
	 * month: with mese 5 it returns "<name> 5". Any other value returns null.
	 */
	public String nomeFileEsportazioneOfferte(int tipoesportazione ){
		Log.i("INIZIO", "INIZIO EXPORT");
		String nomeFile=null;
		String[] info  = context.getResources().getStringArray(R.array.statisticheoffertemensile);
		switch (tipoEsportazione){
		case 0:
			nomeFile =context.getResources().getStringArray(R.array.statisticheoffertemensile)[selezione];
			String s =  info[selezione];    
			break;
		case 1:
			nomeFile =context.getResources().getStringArray(R.array.statisticheoffertemensile)[selezione];
			String s1 =  info[selezione];    
			break;
		case 3:
			nomeFile =context.getResources().getString(R.string.stat_offerte_2_1nomeFile)+" "+mese;
			String s2 =  info[selezione]+ " "+context.getString(R.string.month)+ " " +mese; 
			break;
		}  
		return nomeFile;
	}

	/**
	 * Sheet 0 gets the monthly summary for idCliente and year annoAttivita. A new sheet at index 1
	 * then lists every activity of that year, because -1 is passed as the client id, each row
	 * carrying its client's name.
	 */
	public void esportazioneAttivita (WritableWorkbook workbook, WritableSheet sheet,
			String[] info){
		// inserisce le etichette del riepilogo mensile
		DExcelGrafico.aggiungiLabelExcelStatisticheAttivita(context, sheet, annoAttivita);

		DataSource mData = new DataSource(context);
		mData.open();

		// legge la lista attivita statistiche e le aggiunge al foglio
		//------------------------------------------
		List<AttivitaStatistiche> attStats = mData.elencoAttivitaXMese(this.idCliente, annoAttivita );
		Log.i("DEXCEL", "XLS EXCEL/"+ attStats.size());
		// Data starts at row i+2 because rows 0 and 1 hold the title and headers. The first entry
		// lands on row 2 and the twelfth on row 13.
		for (int i=0; i<attStats.size(); i++ ){
			Log.i("DEXCEL", "XLS EXCEL1/"+ i);
			DExcelGrafico.aggiungiAttivitaStatisticariepilogo(context, sheet,  i+2, attStats.get(i));
		}

		// nuovo foglio con tutte le attività in dettaglio
		//------------------------------------------
		WritableSheet sheet1 = workbook.createSheet(context.getString(R.string.title_section1), 1 );
		DExcelGrafico.aggiungiLabelExcelAttivita (context, sheet1);
		List<Attivita> tutteattivita = mData.elencoAttivitaXMeseDettaglio(-1, annoAttivita);

		posizioneGps Poitemp  ;
		// j starts under header row 0 and advances only after a row is written. An activity whose
		// client lookup or row write throws is skipped without leaving a gap.
		int j=1 ;
		for ( int i=0; i<tutteattivita.size(); i++){
			Attivita attivitaTemp = tutteattivita.get(i);
			try{
				Poitemp = mData.getCliente(attivitaTemp.getpIdCliente());
				DExcel.aggiungiAttivitaExcel(context, sheet1, j,attivitaTemp, Poitemp.getpNome() );
				j=j+1;
			}catch (Exception e){}
		}

		mData.close();
	}


	/**
	 * Sheet 0 gets title info[selezione] and the three year headers. Only when tipoEsportazione is
	 * 1 are month rows added from the chart data. Three more sheets then list the offers of this
	 * year and the two before.
	 */
	public void esportazioneOfferte (WritableWorkbook workbook, WritableSheet sheet,
			String[] info){
		// dati nel grafico

		DExcelGrafico.aggiungiLabelExcelVenduto(context, sheet, info[selezione], tipoEsportazione  );
		switch (tipoEsportazione){
		case 1:
			// Month m goes to row m+1: i=0 writes month 1 at row 2, and i=11 writes month 12 at
			// row 13.
			for (int i=0 ; i<12  ; i++){
				//restituisce dati statistici per mese + 1
				DExcelGrafico.aggiungiVendutoMeseExcel(context, sheet, i+2, i+1,tipoEsportazione );
			}
			break;
		}

		// creo un foglio per l'anno corrente e per i due precedenti
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);

		// Indices 1 to 3 place the year sheets after summary sheet 0. With current year Y, the
		// sheets are named Y, Y-1 and Y-2.
		WritableSheet sheetThisYear = workbook.createSheet(""+thisYear , 1);
		WritableSheet sheetThisYear1 = workbook.createSheet(""+(thisYear-1) , 2);
		WritableSheet sheetThisYear2 = workbook.createSheet(""+(thisYear-2) , 3);

		DExcel.aggiungiLabelOfferte(context, sheetThisYear );
		DExcel.aggiungiLabelOfferte(context, sheetThisYear1);
		DExcel.aggiungiLabelOfferte(context, sheetThisYear2);

		DataSourceStatistiche mdata = new DataSourceStatistiche(context);
		mdata.open(); 

		List<Offerta> offThisYear = mdata.getOfferteSelezionateAnno(thisYear, idCliente, "", tipoEsportazione);
		List<Offerta> offThisYear1 = mdata.getOfferteSelezionateAnno(thisYear-1, idCliente, "", tipoEsportazione);
		List<Offerta> offThisYear2 = mdata.getOfferteSelezionateAnno(thisYear-2, idCliente, "", tipoEsportazione);

		Log.i("ASYNCH TASK EXCEL", "excel/"+offThisYear.size()+"/"+offThisYear1.size()+"/"+offThisYear2.size() +"/"+ this.idCliente);
		for ( int i=0; i<offThisYear.size(); i++){
			DExcel.aggiungiOfferta(context, sheetThisYear, i, offThisYear.get(i));
		}

		for ( int i=0; i<offThisYear1.size(); i++){
			DExcel.aggiungiOfferta(context, sheetThisYear1, i, offThisYear1.get(i));
		}

		for ( int i=0; i<offThisYear2.size(); i++){
			DExcel.aggiungiOfferta(context, sheetThisYear2, i, offThisYear2.get(i));
		} 
		mdata.close();
	}

	@Override
	protected String doInBackground(String... params) {
		String nomeFile =null;
		String[] info = null;
		String nomeFoglio = " ";

		// Offers read info from statisticheoffertexagente, so selezione must be a valid index
		// there. Activities leave info null, and esportazioneAttivita does not read it.
		switch (this.tipologiaEsportazione){
		case 0:
			nomeFile =nomeFileEsportazioneOfferte(this.tipoEsportazione);
			info  = context.getResources().getStringArray(R.array.statisticheoffertexagente);
			nomeFoglio =  info[selezione];
			break;
		case 1: 
			nomeFile = context.getResources().getString(R.string.statisticheattivita); 
			nomeFoglio = context.getResources().getString(R.string.statisticheattivita);
			break;
		}

		// The name is passed through DGen.stringaNormalizzata before ".xls" is appended, and the
		// same name is later shown and reopened by the dialog.
		this.nomeFileEsportazione = DGen.stringaNormalizzata(nomeFile) + ".xls";

		// The folder is ensured first so that createWorkbook has a directory to write into.
		DGen.controllaCreataCartellaBackup(DExcelGrafico.PATHEXCEL);
		File sd = new File(Environment.getExternalStorageDirectory()+DExcelGrafico.PATHEXCEL);
		File fileXlsClienti = new File(sd, nomeFileEsportazione);
		WritableWorkbook workbook; 
		try {
			workbook = Workbook.createWorkbook(fileXlsClienti);

			// Sheet 0 must exist before the helpers run, because they fill it and add their own
			// sheets at indices 1 and up.
			WritableSheet sheet = workbook.createSheet(nomeFoglio, 0);

			switch (this.tipologiaEsportazione){
			case 0:
				esportazioneOfferte(workbook, sheet,info);
				break;
			case 1:
				esportazioneAttivita(workbook, sheet,info);
				break;
			}
			// write must come before close. close still runs when write throws, and the
			// IOException then reaches the outer catch.
			try {
				workbook.write();
			} finally {
				try {
					workbook.close(); 

				} catch (WriteException e) {
					Log.i("INIZIO", "WriteException EXPORT /" +e.getMessage() );
					e.printStackTrace();
				}
			}

		} catch (IOException e) {
			// A failed export is logged and null is returned, so onPostExecute shows no dialog.
			e.printStackTrace();
			return null;
		}

		Log.i("FINE", "FINE EXPORT");
		// An empty string tells onPostExecute the file was written and the dialog can be shown.
		return "";
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Dismissing before the null check closes the spinner even when the export failed.
		this.progressBar.dismiss();
		if (result == null) {
			return;
		}

		Log.i("ASYNCH EXCE", "ASYNEXCEL nome file/" + nomeFileEsportazione );
		DExcelGrafico.dialogCondividiPdfXls(context, nomeFileEsportazione);
	}


	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
