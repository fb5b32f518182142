package it.drd.genclienti;

/**
 * One offer or order header (a row of tabellaofferta): the fields of OffertaEspansa without the
 * agent and area-manager ids. pNumeroDocumento is kept in idtipologia, pDataDocumento in
 * datapresentazione and pACliente in offertapersa. The note to print on the order document has no
 * column of its own: it is pTmp1 (column varia1), reached through getNotaDaStamapre and
 * setNotaDaStampare.
 */
public class Offerta {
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
	private String JsonVariabile;

	public Offerta(){
		   //  Empty
	}

	/**
	 * Arguments follow the field declaration order; idFile starts at 0 and the JSON text as null.
	 */
	public Offerta(long pIdOfferta, long pIdClienteOfferta,
			long pNumeroDocumento, String pNomeCliente,String pDescrizioneOfferta, double pImportoOfferta,
			long pDataDocumento, long pDataChiusura,long pPercentuale, boolean pACliente,
			String pNota, String pTmp1) {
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
	public long getpNumeroDocumento() {
		return pNumeroDocumento;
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
	// nota da stampare sul documento dell'ordine: salvata in varia1 (pTmp1)
	public String getNotaDaStamapre() {
		return pTmp1;
	}
	public void setNotaDaStampare(String nota) {
		pTmp1 = nota;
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
}
