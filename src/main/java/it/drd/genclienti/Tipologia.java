/*
 * A plain holder for one client type: the constructors and setters store their values unchecked,
 * and the getters return them as stored.
 */
package it.drd.genclienti;

/**
 * One client type (a row of tabellatipologia): id, description, colour and selection flag.
 */
public class Tipologia {

	private long pIdTipologia;
	private String pDescrizioneTipologia;
	/**
	 * Colour and selection are kept as ints; nothing here limits or interprets their values.
	 */
	private int pColoreTipologia;
	private int pSelezionaTipologia;

	/**
	 * Leaves id 0, description null, and colour and selection 0 until the setters fill them.
	 */
	public Tipologia() {

	}

	public Tipologia(long pIdTipologia, String pDescrizioneTipologia, int pColoreTipologia, int pSelezionaTipologia) {
		this.pIdTipologia = pIdTipologia;
		this.pDescrizioneTipologia = pDescrizioneTipologia;
		this.pColoreTipologia = pColoreTipologia;
		this.pSelezionaTipologia = pSelezionaTipologia;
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
	public int getpSelezionaTipologia() {
		return pSelezionaTipologia;
	}
	public void setpSelezionaTipologia(int pSelezionaTipologia) {
		this.pSelezionaTipologia = pSelezionaTipologia;
	}
}
