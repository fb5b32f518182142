/*
 * Mirrors one row of the listino table field for field, with no checking in the constructor or the
 * setters. idListino is the key that items point back to through ITEMLISTINO's idlistinoitem
 * column. LIstinoMain reads the name, currency, description and valid flag to build each row of
 * its list.
 */
package it.drd.listinogestione;

/**
 * One price list (a row of the table listino in Listini.db): name, description, currency, the
 * valid flag (only valid lists are offered in orders) and three default discounts, stored as
 * fractions (0.1 = 10%), applied to items that have none of their own.
 */
public class Listino {

	/**
	 * Autoincrement key. LIstinoMain passes it to AddListino when a row is tapped.
	 */
	private long idListino;
	private String nomeListino;
	private String descrizioneEstesaListino;
	private String valutaListino;
	/**
	 * The matching column listinoValido is declared as integer, so the database holds this flag as
	 * a number.
	 */
	private boolean listinoValido;
	/**
	 * Kept as a long in the integer column dataValiditaListino. This class fixes no unit for it.
	 */
	private long dataValiditaListino;
	/**
	 * tmpLong and tmpString map to the listino columns of the same names. This class gives them no
	 * meaning.
	 */
	private long tmpLong;
	private String tmpString;
	private float sconto1;
	private float sconto2;
	private float sconto3;

	public Listino() {
		//  Empty
	}

	/**
	 * Arguments in the column order of the table listino.
	 */
	public Listino(long idListino, String nomeListino, String descrizioneEstesaListino, String valutaListino, boolean listinoValido, long dataValiditaListino, long tmpLong, String tmpString, float sconto1, float sconto2, float sconto3) {
		// Values are stored one to one in argument order and none is checked. A null name or
		// currency therefore stays null, and LIstinoMain's string concatenation would show it as
		// "null".
		this.idListino = idListino;
		this.nomeListino = nomeListino;
		this.descrizioneEstesaListino = descrizioneEstesaListino;
		this.valutaListino = valutaListino;
		this.listinoValido = listinoValido;
		this.dataValiditaListino = dataValiditaListino;
		this.tmpLong = tmpLong;
		this.tmpString = tmpString;
		this.sconto1 = sconto1;
		this.sconto2 = sconto2;
		this.sconto3 = sconto3;
	}

	public long getIdListino() {
		return idListino;
	}

	public void setIdListino(long idListino) {
		this.idListino = idListino;
	}

	public String getNomeListino() {
		return nomeListino;
	}

	public void setNomeListino(String nomeListino) {
		this.nomeListino = nomeListino;
	}

	public String getDescrizioneEstesaListino() {
		return descrizioneEstesaListino;
	}

	public void setDescrizioneEstesaListino(String descrizioneEstesaListino) {
		this.descrizioneEstesaListino = descrizioneEstesaListino;
	}

	public String getValutaListino() {
		return valutaListino;
	}

	public void setValutaListino(String valutaListino) {
		this.valutaListino = valutaListino;
	}

	public boolean isListinoValido() {
		return listinoValido;
	}

	public void setListinoValido(boolean listinoValido) {
		this.listinoValido = listinoValido;
	}

	public long getDataValiditaListino() {
		return dataValiditaListino;
	}

	public void setDataValiditaListino(long dataValiditaListino) {
		this.dataValiditaListino = dataValiditaListino;
	}

	public long getTmpLong() {
		return tmpLong;
	}

	public void setTmpLong(long tmpLong) {
		this.tmpLong = tmpLong;
	}

	public String getTmpString() {
		return tmpString;
	}

	public void setTmpString(String tmpString) {
		this.tmpString = tmpString;
	}

	public float getSconto1() {
		return sconto1;
	}

	public void setSconto1(float sconto1) {
		this.sconto1 = sconto1;
	}

	public float getSconto2() {
		return sconto2;
	}

	public void setSconto2(float sconto2) {
		this.sconto2 = sconto2;
	}

	public float getSconto3() {
		return sconto3;
	}

	public void setSconto3(float sconto3) {
		this.sconto3 = sconto3;
	}

}
