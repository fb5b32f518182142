/*
 * Holds one row of the client-type table: the six values taken by the full constructor line up
 * with the columns of tabellatipologia created in mydbhelperEsteso, and plain getters and setters
 * read and write them with no checks.
 */
package it.drd.genclienti;

public class TipologiaEstesa {

	private String compare;
	private long pIdTipologia;
	/**
	 * Local key matching the autoincrement _idtipologiaAreaManager column, kept apart from
	 * pIdTipologia; the table has no unique constraint on idtipologia, so several rows, for
	 * example under different agents, may share one type id.
	 */
	private long pIdTipologiaAreaManager;
	private long pIdAgente;
	private String pDescrizioneTipologia;
	private int pColoreTipologia;
	private int pSelezionaTipologia;








	public long getpIdTipologiaAreaManager() {
return pIdTipologiaAreaManager;
}


	public void setpIdTipologiaAreaManager(long pIdTipologiaAreaManager) {
		this.pIdTipologiaAreaManager = pIdTipologiaAreaManager;
	}

	public long getpIdAgente() {
		return pIdAgente;
	}


	public void setpIdAgente(long pIdAgente) {
		this.pIdAgente = pIdAgente;
	}


	public long getpIdTipologia() {
		return pIdTipologia;
	}
	public void setpIdTipologia(long pIdTipologia) {
		this.pIdTipologia = pIdTipologia;
	}
	public String getpDescrizioneTipologia() {
		return pDescrizioneTipologia;
	}
	public void setpDescrizioneTipologia(String pDescrizioneTipologia) {
		this.pDescrizioneTipologia = pDescrizioneTipologia;
	}
	public int getpColoreTipologia() {
		return pColoreTipologia;
	}
	public void setpColoreTipologia(int pColoreTipologia) {
		this.pColoreTipologia = pColoreTipologia;
	}
	/**
	 * Leaves every number at 0 and the description null until the setters fill them.
	 */
	public TipologiaEstesa() {

	}
	public TipologiaEstesa(long pIdTipologia,long pIdTipologiaAreaManager,
						   long pIdAgente, String pDescrizioneTipologia, int pColoreTipologia,int pSelezionaTipologia) {
		this.pIdTipologia = pIdTipologia;
		this.pIdTipologiaAreaManager = pIdTipologiaAreaManager;
		this.pIdAgente = pIdAgente;
		this.pDescrizioneTipologia = pDescrizioneTipologia;
		this.pColoreTipologia = pColoreTipologia;
		this.pSelezionaTipologia = pSelezionaTipologia;
	}



	public int getpSelezionaTipologia() {
	return pSelezionaTipologia;
}



	public void setpSelezionaTipologia(int pSelezionaTipologia) {
		this.pSelezionaTipologia = pSelezionaTipologia;
	}
}
