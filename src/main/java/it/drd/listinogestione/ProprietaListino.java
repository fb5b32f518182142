package it.drd.listinogestione;

/**
 * One row of tabellaproprieta in Listini.db: a named setting of the price lists. VALUTALISTINI
 * names the row holding the default currency; the same string is the key of the currency
 * preference ("valuta" in the price-list settings).
 */
public class ProprietaListino {

	public static final String VALUTALISTINI = "valuta";

	private long pIdPropieta;
	private String pNomeProprieta;
	private String pTxtProprieta;
	private boolean pBooProprieta;
	private long pLongProprieta;

	public ProprietaListino() {
		//  Empty
	}

	/**
	 * Arguments in the column order of tabellaproprieta.
	 */
	public ProprietaListino(long pIdPropieta, String pNomeProprieta, String pTxtProprieta, boolean pBooProprieta, long pLongProprieta) {
		this.pIdPropieta = pIdPropieta;
		this.pNomeProprieta = pNomeProprieta;
		this.pTxtProprieta = pTxtProprieta;
		this.pBooProprieta = pBooProprieta;
		this.pLongProprieta = pLongProprieta;
	}

	public long getPIdPropieta() {
		return pIdPropieta;
	}

	public void setPIdPropieta(long pIdPropieta) {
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

	public long getPLongProprieta() {
		return pLongProprieta;
	}

	public void setPLongProprieta(long pLongProprieta) {
		this.pLongProprieta = pLongProprieta;
	}

}
