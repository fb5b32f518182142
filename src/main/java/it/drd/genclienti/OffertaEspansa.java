/*
 * Holds one offer as plain fields plus a free-form JSON text, JsonVariabile, that records whether
 * the offer is synchronized. isTotalSync parses that text and reads a boolean under the key held
 * in the static JSON_SINCRONIZZATO. setTotalSynch parses the same text, writes the flag as a
 * string under that key and stores the re-serialized text back. Because the key is static,
 * changing it through setJsonSincronizzato changes which entry every instance reads and writes.
 * setpOfferta1 builds and returns a separate instance from its arguments.
 */
package it.drd.genclienti;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OffertaEspansa {
	/* inizio area private */
	private long pidOffertaAreaManager;
	private long pidAgente;
	private long pIdOfferta;
	private long pIdClienteOfferta;
	private long pNumeroDocumento;
	private String pNomeCliente;
	private String pDescrizioneOfferta;
	private double pImportoOfferta;
	private long pDataDocumento;
	private long pDataChiusura;
	private long pPercentuale;
	private boolean pACliente;
	private String pNota;
	private String pTmp1;
	private long idFile;
	/**
	 * Expected to hold the text of a JSON object; the sync methods treat text that does not parse
	 * as carrying no flag.
	 */
	private String JsonVariabile;
	/**
	 * Shared by all instances and reassignable at runtime, with "sinc" as the default; a flag
	 * written before the key changes is no longer found by isTotalSync afterwards.
	 */
	public static String JSON_SINCRONIZZATO = "sinc";
	/* fine a aree private  */
	public OffertaEspansa(){
		   //  Empty        

	}
	
	
	
	/**
	 * Copies every argument into its matching field; jsonVariabile should be JSON object text if
	 * isTotalSync or setTotalSynch will be used on this instance.
	 */
	public OffertaEspansa(long pidOffertaAreaManager,long pidAgente,long pIdOfferta, long pIdClienteOfferta,
			long pNumeroDocumento, String pNomeCliente,String pDescrizioneOfferta, double pImportoOfferta,
			long pDataDocumento, long pDataChiusura,long pPercentuale, boolean pACliente,
			String pNota, String pTmp1,long idFile, String jsonVariabile) {
		this.pidOffertaAreaManager=pidOffertaAreaManager;
		this.pidAgente = pidAgente;
		this.pIdOfferta = pIdOfferta;
		this.pIdClienteOfferta = pIdClienteOfferta;
		this.pNumeroDocumento = pNumeroDocumento;
		this.pNomeCliente = pNomeCliente;
		this.pDescrizioneOfferta = pDescrizioneOfferta;
		this.pImportoOfferta = pImportoOfferta;
		this.pDataDocumento = pDataDocumento;
		this.pDataChiusura = pDataChiusura;
		this.pPercentuale = pPercentuale;
		this.pACliente = pACliente;
		this.pNota = pNota;
		this.pTmp1 = pTmp1;
		this.idFile=idFile;
		this.JsonVariabile=jsonVariabile;
		

	}
	public static String getJsonSincronizzato() {
		return JSON_SINCRONIZZATO;
	}

	public static void setJsonSincronizzato(String jsonSincronizzato) {
		JSON_SINCRONIZZATO = jsonSincronizzato;
	}

	public long getpidOffertaAreaManager() {
		return pidOffertaAreaManager;
	}
	public void setpidOffertaAreaManager(long pidOffertaAreaManager) {
		this.pidOffertaAreaManager = pidOffertaAreaManager;
	}
	public long getpidAgente() {
		return pidAgente;
	}
	public void setpidAgente(long pidAgente) {
		this.pidAgente = pidAgente;
	}
	public long getpIdOfferta() {
		return pIdOfferta;
	}
    public void setpIdOfferta(long pIdOff){
		pIdOfferta = pIdOff;
	}
    public long getpIdClienteOfferta(){
		return pIdClienteOfferta;
	}
	public void setpIdClienteOfferta(long idCli){
		pIdClienteOfferta=idCli;
	}
	public void setpNumeroDocumento(long idTipo){
		pNumeroDocumento=idTipo;
	}
	
	public String getpNomeCliente(){
		return pNomeCliente;
	}
	public void setpNomeCliente(String pnome){
		pNomeCliente = pnome;
	}
	public String getpDescrizioneOfferta(){
		return pDescrizioneOfferta;
	}
	public void setpDescrizioneOfferta(String pDescrizione){
		pDescrizioneOfferta = pDescrizione;
	}
	public double getpImportoOfferta(){
		return pImportoOfferta;
	}
	public void setpImportoOfferta(double impof){
		pImportoOfferta = impof;
	}
	public long getpDataDocumento(){
		return pDataDocumento;
	}
	public void setpDataDocumento(long datapre){
		pDataDocumento = datapre;
	}
	public long getpDataChiusura(){
		return pDataChiusura;
	}
	public void setpDataChiusura(long datachi){
		pDataChiusura = datachi;
	}
	public long getpPercentuale(){
		return pPercentuale;
	}
	public void setpPercentuale(long perc){
		pPercentuale = perc;
	}
	public boolean getpACliente(){
		return pACliente;
	}
	public void setpACliente(boolean pACliente){
		this.pACliente = pACliente;
	}
	public String  getpNota(){
		return pNota;
	}
	public void setpNota(String pNota){
		this.pNota = pNota ;
	}
	public String  getpTmp1(){
		return pTmp1;
	}
	public void setpTmp1(String tt){
		pTmp1 = tt ;
	}
	public long getpNumeroDocumento() {
		return pNumeroDocumento;
	}
	public long getIdFile() {
		return idFile;
	}
	public void setIdFile(long idFile) {
		this.idFile = idFile;
	}
	public String getJsonVariabile() {
		return JsonVariabile;
	}
	public void setJsonVariabile(String jsonVariabile) {
		JsonVariabile = jsonVariabile;
	}


	
	
	
	
	public boolean ispACliente() {
		return pACliente;
	}




	
	
	/**
	 * Returns false rather than failing in three cases: the stored text does not parse (json_data
	 * stays null), the key is absent, or its value is not a boolean. Only a parsed true, or a
	 * string that org.json reads as true, gives true.
	 */
	public boolean isTotalSync(String JSon) throws JSONException {       
		boolean isSinceroned = false;
		JSONObject json_data = null;
		try {
			json_data = new JSONObject(getJsonVariabile());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// il valore puo' essere salvato come stringa ("true"/"false") da setTotalSynch
			isSinceroned = json_data!=null?json_data.getBoolean(JSON_SINCRONIZZATO):false;
		} catch (JSONException e) {
		}
		return isSinceroned;
	}
	
	/**
	 * Writes the flag as the string form of sinc, so with the default key an input of {} and sinc
	 * true becomes {"sinc":"true"}, which isTotalSync still reads as true. Other keys in the
	 * object are kept. If the stored text does not parse, json_data stays null and JsonVariabile
	 * is left unchanged.
	 */
	public void setTotalSynch(boolean sinc) {       
		JSONObject json_data = null;
		try {
			json_data = new JSONObject(getJsonVariabile());
			json_data.put(JSON_SINCRONIZZATO,""+sinc);
		} catch (JSONException e) {
			Log.i("AREA MANAGER", "AREA ERRORE/"+e.getMessage());
			e.printStackTrace();
		}
		if (json_data != null) {
			JsonVariabile=json_data.toString();
		}
	}
	// restituisce una nuova OffertaEspansa, questa istanza non viene modificata
	public OffertaEspansa setpOfferta1(long pIdOfferta, long pIdClienteOfferta,
			long pNumeroDocumento, String nomeCliente,String pDescrizioneOfferta, double pImportoOfferta,
			long pDataDocumento, long pDataChiusura,long pPercentuale, boolean pPersa,
			String pNota, String pTmp1, long idfile, String JSon) {
		// Fills a new object through its setters. pidOffertaAreaManager and pidAgente are not
		// among the arguments, so they stay 0 in the result, and the pPersa argument lands in
		// pACliente.
		OffertaEspansa off = new OffertaEspansa();
		off.setpIdOfferta(pIdOfferta);
		off.setpIdClienteOfferta(pIdClienteOfferta);
		off.setpNumeroDocumento(pNumeroDocumento);
		off.setpNomeCliente(nomeCliente);
		off.setpDescrizioneOfferta(pDescrizioneOfferta);
		off.setpImportoOfferta(pImportoOfferta);
		off.setpDataDocumento(pDataDocumento);
		off.setpDataChiusura(pDataChiusura);
		off.setpPercentuale(pPercentuale);
		off.setpACliente(pPersa);
		off.setpNota(pNota);
		off.setpTmp1(pTmp1);
		off.setIdFile(idfile);
		off.setJsonVariabile(JSon);
		return off;
		
	}

}
