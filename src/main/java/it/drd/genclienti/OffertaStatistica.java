/*
 * Holds one offer's figures for statistics: agent, client, offer type, amount, month, year,
 * percentage, a lost flag and notes, each with a plain getter and setter and no logic of its own.
 */
package it.drd.genclienti;

public class OffertaStatistica {
	/* inizio area private */
	private long pIdAgenteOffertaStatstica;
	private long pIdClienteOfferta;
	private long pIdTipologiaOfferta;
	private String pNomeCliente;
	private double pImportoOfferta;
	/**
	 * Month and year are kept as separate numbers, not as one timestamp like the date fields of
	 * OffertaEspansa.
	 */
	private long pMese;
	private long pAnno;
	private long pPercentuale;
	/**
	 * Exposed through getpPersa and setpPersa; the five-argument constructor never sets it, so it
	 * starts false there.
	 */
	private boolean pPersa;
	private String pNota;
	private String pTmp1;
	/* fine a aree private  */
	public OffertaStatistica(){
		   //  Empty        

	}
	
	/**
	 * Sets only agent, amount, month, year and percentage, leaving the other fields at 0, false or
	 * null. idAgente is unboxed, so passing null throws NullPointerException.
	 */
	public OffertaStatistica(Long idAgente,double importo,long mese, long anno, long percentuale){
	
	this.pIdAgenteOffertaStatstica = idAgente;
	this.pImportoOfferta = importo;
	this.pMese = mese;
	this.pAnno = anno;
	this.pPercentuale = percentuale;
   }	
	
	public long getpIdAgenteOffertaStatstica(){
		return pIdAgenteOffertaStatstica;
	}
	public void setpIdAgenteOffertaStatstica(long idagente){
		pIdAgenteOffertaStatstica = idagente;
	}
	public long getpIdClienteOfferta(){
		return pIdClienteOfferta;
	}
	public void setpIdClienteOfferta(long idCli){
		pIdClienteOfferta=idCli;
	}
	public long getpIdTipologiaOfferta(){
		return pIdTipologiaOfferta;
	}
	public void setpIdTipologiaOfferta(long idTipo){
		pIdTipologiaOfferta=idTipo;
	}
	public String getpNomeCliente(){
		return pNomeCliente;
	}
	public void setpNomeCliente(String pnome){
		pNomeCliente = pnome;
	}
	public double getpImportoOfferta(){
		return pImportoOfferta;
	}
	public void setpImportoOfferta(double impof){
		pImportoOfferta = impof;
	}
	public long getpMese(){
		return pMese;
	}
	public void setpMese(long datapre){
		pMese = datapre;
	}
	public long getpAnno(){
		return pAnno;
	}
	public void setpAnno(long datachi){
		pAnno = datachi;
	}
	public long getpPercentuale(){
		return pPercentuale;
	}
	public void setpPercentuale(long perc){
		pPercentuale = perc;
	}
	
	public boolean getpPersa(){
		return pPersa;
	}
	public void setpPersa(boolean ppersa){
		pPersa = ppersa;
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
	
}
