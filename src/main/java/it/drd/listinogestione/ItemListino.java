/*
 * Mirrors one ITEMLISTINO row field for field and does no conversion or checking of its own, so
 * values pass through the full constructor and the setters unchanged. The item belongs to its
 * price list through idlistino, which matches the idlistinoitem column defined in
 * mydbhelperListino. Its picture is kept here as a decoded Bitmap, while the matching table column
 * is a blob.
 */
package it.drd.listinogestione;

import android.graphics.Bitmap;

/**
 * One article of a price list (a row of ITEMLISTINO in Listini.db). VAT and the three discounts
 * are fractions (0.22 = 22%). The unit of measure is stored in the column tmpString.
 */
public class ItemListino {

	/**
	 * Key from the autoincrement idItem column. An item built with the empty constructor holds 0
	 * until a value is set.
	 */
	private long idItem;
	/**
	 * Id of the owning price list, the value of Listino.getIdListino(). It is stored in the column
	 * idlistinoitem.
	 */
	private long idlistino;
	private String codiceArticolo;
	private String descrizioneCorta;
	private String descrizioneesta;
	private float importoUnitario;
	/**
	 * Held as a double while the other money and discount fields are float, so arithmetic that
	 * mixes them yields a double.
	 */
	private double iva;
	private String famigliaItem;
	private String sottoFamigliaItem;
	/**
	 * The schema column itemImage is a blob, so this object only ever holds the decoded form of
	 * the picture.
	 */
	private Bitmap itemImage;
	/**
	 * Maps to the ITEMLISTINO column tmpLong. Nothing in this class gives it a meaning.
	 */
	private long tmpLong;
	private String unitaDiMisura;
	private float sconto1;
	private float sconto2;
	private float sconto3;
	/**
	 * Package content and minimum quantity map to the real columns confezione and quantitaminima.
	 */
	private float contenutoConfezione;
	private float quantitaMInima;

	public ItemListino() {
		//  Empty
	}

	/**
	 * Arguments in the column order of ITEMLISTINO (the unit of measure is the tmpString column).
	 */
	public ItemListino(long idItem, long idlistino, String codiceArticolo, String descrizioneCorta, String descrizioneesta, float importoUnitario, double iva, String famigliaItem, String sottoFamigliaItem, Bitmap itemImage, long tmpLong, String unitaDiMisura, float sconto1, float sconto2, float sconto3, float contenutoConfezione, float quantitaMInima) {
		// Fields are assigned one to one in declaration order, and no argument is checked, so null
		// strings or a null Bitmap are kept as given.
		this.idItem = idItem;
		this.idlistino = idlistino;
		this.codiceArticolo = codiceArticolo;
		this.descrizioneCorta = descrizioneCorta;
		this.descrizioneesta = descrizioneesta;
		this.importoUnitario = importoUnitario;
		this.iva = iva;
		this.famigliaItem = famigliaItem;
		this.sottoFamigliaItem = sottoFamigliaItem;
		this.itemImage = itemImage;
		this.tmpLong = tmpLong;
		this.unitaDiMisura = unitaDiMisura;
		this.sconto1 = sconto1;
		this.sconto2 = sconto2;
		this.sconto3 = sconto3;
		this.contenutoConfezione = contenutoConfezione;
		this.quantitaMInima = quantitaMInima;
	}

	public long getIdItem() {
		return idItem;
	}

	public void setIdItem(long idItem) {
		this.idItem = idItem;
	}

	public long getIdlistino() {
		return idlistino;
	}

	public void setIdlistino(long idlistino) {
		this.idlistino = idlistino;
	}

	public String getCodiceArticolo() {
		return codiceArticolo;
	}

	public void setCodiceArticolo(String codiceArticolo) {
		this.codiceArticolo = codiceArticolo;
	}

	public String getDescrizioneCorta() {
		return descrizioneCorta;
	}

	public void setDescrizioneCorta(String descrizioneCorta) {
		this.descrizioneCorta = descrizioneCorta;
	}

	public String getDescrizioneesta() {
		return descrizioneesta;
	}

	public void setDescrizioneesta(String descrizioneesta) {
		this.descrizioneesta = descrizioneesta;
	}

	public float getImportoUnitario() {
		return importoUnitario;
	}

	public void setImportoUnitario(float importoUnitario) {
		this.importoUnitario = importoUnitario;
	}

	public double getIva() {
		return iva;
	}

	public void setIva(double iva) {
		this.iva = iva;
	}

	public String getFamigliaItem() {
		return famigliaItem;
	}

	public void setFamigliaItem(String famigliaItem) {
		this.famigliaItem = famigliaItem;
	}

	public String getSottoFamigliaItem() {
		return sottoFamigliaItem;
	}

	public void setSottoFamigliaItem(String sottoFamigliaItem) {
		this.sottoFamigliaItem = sottoFamigliaItem;
	}

	public Bitmap getItemImage() {
		return itemImage;
	}

	public void setItemImage(Bitmap itemImage) {
		this.itemImage = itemImage;
	}

	public long getTmpLong() {
		return tmpLong;
	}

	public void setTmpLong(long tmpLong) {
		this.tmpLong = tmpLong;
	}

	public String getUnitaDiMisura() {
		return unitaDiMisura;
	}

	public void setUnitaDiMisura(String unitaDiMisura) {
		this.unitaDiMisura = unitaDiMisura;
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

	public float getContenutoConfezione() {
		return contenutoConfezione;
	}

	public void setContenutoConfezione(float contenutoConfezione) {
		this.contenutoConfezione = contenutoConfezione;
	}

	public float getQuantitaMInima() {
		return quantitaMInima;
	}

	public void setQuantitaMInima(float quantitaMInima) {
		this.quantitaMInima = quantitaMInima;
	}

}
