package it.drd.genclienti;

/**
 * One row of tabellaproprieta: a named setting with a text, a flag and a number. The static keys
 * are the names of the rows that hold the agent data and the order conditions; the same strings
 * are used as keys in the default SharedPreferences (CONDIZIONIGENERALI and CONDIZIONITRAPORTO
 * match DGenOrdini's keys, which read them back).
 */
public class Proprieta {

	public static final String NOMEAGENTE = "nomeagente";
	public static final String CODICEAGENTE = "codiceagente";
	public static final String MAILAGENTE = "mailagente";
	public static final String CELLULAREAGENTE = "cellulareAgente";
	public static final String CONDIZIONIGENERALI = "condizionigenerali";
	public static final String CONDIZIONITRAPORTO = "condizionitrasporto";
	public static final String STAMPASCONTO = "stampaSconto";

	private long pIdPropieta;
	private String pNomeProprieta;
	private String pTxtProprieta;
	private boolean pBooProprieta;
	private int pNumProprieta;

	/**
	 * An empty property has id -1 (no row) and empty texts.
	 */
	public Proprieta() {
		pIdPropieta = -1L;
		pNomeProprieta = "";
		pTxtProprieta = "";
	}

	public Proprieta(long pIdPropieta, String pNomeProprieta, String pTxtProprieta, boolean pBooProprieta, int pNumProprieta) {
		this.pIdPropieta = pIdPropieta;
		this.pNomeProprieta = pNomeProprieta;
		this.pTxtProprieta = pTxtProprieta;
		this.pBooProprieta = pBooProprieta;
		this.pNumProprieta = pNumProprieta;
	}

	/**
	 * Sets every field and returns this object (callers also write pro = pro.setPropieta(...)).
	 */
	public Proprieta setPropieta(long id, String nome, String txt, boolean boo, int num) {
		this.pIdPropieta = id;
		this.pNomeProprieta = nome;
		this.pTxtProprieta = txt;
		this.pBooProprieta = boo;
		this.pNumProprieta = num;
		return this;
	}

	public long getpIdPropieta() {
		return pIdPropieta;
	}
	public void setpIdPropieta(long pIdPropieta) {
		this.pIdPropieta = pIdPropieta;
	}
	public String getpNomeProprieta() {
		return pNomeProprieta;
	}
	public void setpNomeProprieta(String pNomeProprieta) {
		this.pNomeProprieta = pNomeProprieta;
	}
	public String getpTxtProprieta() {
		return pTxtProprieta;
	}
	public void setpTxtProprieta(String pTxtProprieta) {
		this.pTxtProprieta = pTxtProprieta;
	}
	public boolean getpBooProprieta() {
		return pBooProprieta;
	}
	public void setpBooProprieta(boolean pBooProprieta) {
		this.pBooProprieta = pBooProprieta;
	}
	public int getpNumProprieta() {
		return pNumProprieta;
	}
	public void setpNumProprieta(int pNumProprieta) {
		this.pNumProprieta = pNumProprieta;
	}
}
