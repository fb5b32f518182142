/*
 * Writes the activities of a date range into an .xls workbook on external storage, off the UI
 * thread. onPreExecute shows a spinner. doInBackground picks the file and sheet names, creates the
 * workbook and hands it to esportazioneAttivita, which fills the sheet from DataSource, then
 * writes and closes the file. doInBackground stores the file name in nomeFileEsportazione so that
 * onPostExecute, which runs after it, can pass the name to the share dialog. Both switches handle
 * only tipologiaEsportazione 0.
 */
package it.drd.uuultimatemyplace;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.posizioneGps;
import it.drd.statistiche.DExcelGrafico;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Background export of the activities between datainizio and datafine to an .xls file, filtered by
 * the fatta and nonfatto flags. A spinner is shown while it runs, and the share dialog opens when
 * the workbook file could be created.
 */
public class AsynchCreaExcelSelezioneAttivita extends AsyncTask<String, Integer, String> {
	Context context;
	public static int OFFERTEXLS=0;
	public static int ATTIVITAXLS=1;
	boolean fatta;
	boolean nonfatto;
	int tipologiaEsportazione;
	long datainizio;
	long datafine;
	ProgressDialog progressBar;
	String nomeFileEsportazione;
	
	public AsynchCreaExcelSelezioneAttivita(Context context, int tipoesportazione, long datainizio,long datafine, boolean fatta, boolean nf){
		this.context = context;
		this.datainizio=datainizio;
		this.datafine=datafine;
		this.fatta=fatta;
		this.nonfatto=nf;
		this.tipologiaEsportazione=tipoesportazione;

	}
	@Override
    protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. The dialog cannot be dismissed by the user,
		// so it stays until onPostExecute closes it.
		progressBar = new ProgressDialog(context);
		progressBar.setCancelable(false);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String title =context.getString(R.string.export);
		progressBar.setTitle(title);
		progressBar.show();
    }
	/**
	 * Takes ownership of workbook and always closes it, so the caller must not write to it
	 * afterwards.
	 */
	public void esportazioneAttivita(WritableWorkbook workbook,WritableSheet sheet,String[] info,long DataIni,long DataFin,boolean fatto,boolean nonfatto){
		try {
			DExcel.aggiungiLabelExcelAttivita(context,sheet);
			DataSource mDataSource = new DataSource(context);
			mDataSource.open();
			List<Attivita> tutteattivita = mDataSource.elencoAttivitaSelezionate(DataIni, DataFin, fatto, nonfatto);
			// Data rows start at index 1. j advances only after a row is written, so an activity
			// whose client lookup throws is skipped without leaving a blank row; for example, if
			// the second of three activities fails, rows 1 and 2 are filled.
			int j=1;
			for(int i=0;i<tutteattivita.size();i++){
				Attivita attivitaTemp=tutteattivita.get(i);
				try{
				posizioneGps Poitemp = mDataSource.getCliente(attivitaTemp.getpIdCliente());
				DExcel.aggiungiAttivitaExcel(context,sheet,j,attivitaTemp,Poitemp.getpNome());
				j=j+1;
				}catch(Exception e){
					
				}
			}

			try {
				// The finally block closes the workbook even when write throws; the IOException
				// then reaches the outer catch after close has run.
				workbook.write();
			} finally {
				try {
					workbook.close();
				} catch (WriteException e) {
					Log.i("INIZIO","WriteException EXPORT /"+e.getMessage());
					e.printStackTrace();
				}
			}


		} catch (IOException e) {
			Log.i("INIZIO","IOException EXPORT /"+e.getMessage());
			e.printStackTrace();
		}

	}
	@Override
	protected String doInBackground(String... params) {
		String resultString="";
		String nomeFile=null;
		String tabella[]=null;
		String nomeFoglio=" ";
		// For any type other than 0, nomeFile stays null and nomeFoglio stays a single space.
		switch (tipologiaEsportazione){
		case 0:
			nomeFile=context.getResources().getString(R.string.attivita);
			nomeFoglio = context.getResources().getString(R.string.attivita);
			break;
		}

		nomeFileEsportazione=DGen.stringaNormalizzata(nomeFile)+".xls";
		// The export folder is created before the File objects below point into it.
		DGen.controllaCreataCartellaBackup(DExcelGrafico.PATHEXCEL);
		File sd = new File(Environment.getExternalStorageDirectory()+DExcelGrafico.PATHEXCEL);
		File fileXlsClienti = new File(sd, nomeFileEsportazione);
		
		try{

			WritableWorkbook workbook = Workbook.createWorkbook(fileXlsClienti);
			WritableSheet sheet = workbook.createSheet(nomeFoglio,0);
			switch(tipologiaEsportazione){
			case 0:
				AsynchCreaExcelSelezioneAttivita.this.esportazioneAttivita(workbook,sheet,tabella,datainizio,datafine,fatta,nonfatto);
				break;
			}


		}catch(IOException e1){
			e1.printStackTrace();
			// Only a failure to create the workbook or sheet gives a null result. Errors inside
			// esportazioneAttivita are logged there, and the result stays empty but not null.
			resultString=null;
		}

		Log.i("FINE","FINE EXPORT");
		return resultString;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressBar.dismiss();
		// A null result means the workbook could not be created, so no share dialog is offered.
		if(result!=null){
			DExcelGrafico.dialogCondividiPdfXls(context, nomeFileEsportazione);
		}
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
