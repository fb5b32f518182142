/*
 * Holds one client or secondary site as a mutable bean of 34 fields that the database code fills
 * and reads in column order. There are three ways to build one: the empty constructor leaves
 * numbers at 0 and strings null; the address-book constructor fills the non-null defaults a fresh
 * client needs; and the full constructor is also what setpPosizioneGPSsenzaID calls to return a
 * new object. Getters and setters pass values through unchanged, so the byte[] image is shared by
 * reference with whoever supplied or reads it.
 */
package it.drd.genclienti;

import it.drd.uuultimatemyplace.DGen;

/**
 * One client (a row of posizionegps, or of tabellaSediSecondarie1 for a secondary site). The
 * fields follow the column order of the create statement in mydbhelper: the free fields 1-8 come
 * first here, then tipoattivita and the spare columns, as in setpPosizioneGPSsenzaID.
 * pCap may also carry the e-mail when a client comes from the address book.
 */
public class posizioneGps {
	/**
	 * Row id. The address-book constructor takes it from its caller, and the empty constructor
	 * leaves it 0.
	 */
	private long pId;
	private long pTipo;
	private String pNome;
	private long pDataInMillis;
	/**
	 * Latitude and longitude stay 0.0 when no coordinates are known, as in the address-book
	 * constructor, so these fields alone cannot tell that case from a real point at 0,0.
	 */
	private double pLatitudine;
	private double pLongitudine;
	private String pMemo;
	private String pInidirizzo;
	private String pCitta;
	private float pDistanza;
	private long pPrecisione;
	/**
	 * Kept as the array reference itself; neither the constructors, the setter nor the getter
	 * copies it, so a caller's later changes to the array show here too.
	 */
	private byte[] pImmagine;
	private String pCap;
	private String pProvincia;
	private String pTelefono;
	private String pFax;
	private String pSito;
	private String pNazione;
	/**
	 * Holds 0 after both the empty and the address-book constructor.
	 */
	private long pDataAttivita;
	private long pGiorniAttivita;
	private long pMesiAttivita;
	private String pFree1;
	private String pFree2;
	private String pFree3;
	private String pFree4;
	private String pFree5;
	private String pFree6;
	private String pFree7;
	private String pFree8;
	/**
	 * An int kept apart from pTipo, which is a long; the address-book constructor leaves it at 0.
	 */
	private int pTipoattivita;
	private long pSpare1;
	private long pSpare2;
	private String pSpare3;
	private String pSpare4;

	/**
	 * Every id and number starts at 0 and every string as null until set.
	 */
	public posizioneGps() {
		//  Empty
	}

	/**
	 * Used by the address-book import: the e-mail goes to pCap, the field that the client page
	 * shows as e-mail. The position stays 0,0 (no coordinates yet) and, as for any new client,
	 * there is no activity yet: giorni = DGen.giorniNessunaattivita, mesi = 100, spare2 = -1.
	 */
	public posizioneGps(long pId, long pTipo, String pNome, String pInidirizzo, String pCitta,
			String pNazione, String pTelefono, String pMail) {
		// Fields not assigned here keep Java defaults: pLatitudine, pLongitudine, pDistanza,
		// pPrecisione, pSpare1 and pTipoattivita are 0, and pImmagine is null. Every String field
		// is either passed in or set to an empty string below, so none of them is null unless a
		// caller passes null.
		this.pId = pId;
		this.pTipo = pTipo;
		this.pNome = pNome;
		this.pInidirizzo = pInidirizzo;
		this.pCitta = pCitta;
		this.pNazione = pNazione;
		this.pTelefono = pTelefono;
		this.pCap = pMail;
		// Taken from the clock at construction, so two clients built from the same contact data
		// still differ in this field.
		this.pDataInMillis = System.currentTimeMillis();
		this.pMemo = "";
		this.pProvincia = "";
		this.pFax = "";
		this.pSito = "";
		this.pFree1 = "";
		this.pFree2 = "";
		this.pFree3 = "";
		this.pFree4 = "";
		this.pFree5 = "";
		this.pFree6 = "";
		this.pFree7 = "";
		this.pFree8 = "";
		this.pDataAttivita = 0;
		this.pGiorniAttivita = DGen.giorniNessunaattivita;
		this.pMesiAttivita = 100;
		// This is -1 here but 0 after the empty constructor, so a test for -1 treats those two
		// kinds of new object differently.
		this.pSpare2 = -1;
		this.pSpare3 = "";
		this.pSpare4 = "";
	}

	/**
	 * Arguments in the column order of posizionegps (see setpPosizioneGPSsenzaID).
	 */
	public posizioneGps(long pId, long pTipo, String pNome, long pDataInMillis, double pLatitudine, double pLongitudine, String pMemo, String pInidirizzo, String pCitta, float pDistanza, long pPrecisione, byte[] pImmagine, String pCap, String pProvincia, String pTelefono, String pFax, String pSito, String pNazione, long pDataAttivita, long pGiorniAttivita, long pMesiAttivita, String pFree1, String pFree2, String pFree3, String pFree4, String pFree5, String pFree6, String pFree7, String pFree8, int pTipoattivita, long pSpare1, long pSpare2, String pSpare3, String pSpare4) {
		// Each argument goes into the field of the same name with no copy or check. Many
		// neighbours share a type, such as the eight Strings pFree1 to pFree8 and the three longs
		// for activity date, days and months, so a call with arguments out of order still
		// compiles.
		this.pId = pId;
		this.pTipo = pTipo;
		this.pNome = pNome;
		this.pDataInMillis = pDataInMillis;
		this.pLatitudine = pLatitudine;
		this.pLongitudine = pLongitudine;
		this.pMemo = pMemo;
		this.pInidirizzo = pInidirizzo;
		this.pCitta = pCitta;
		this.pDistanza = pDistanza;
		this.pPrecisione = pPrecisione;
		this.pImmagine = pImmagine;
		this.pCap = pCap;
		this.pProvincia = pProvincia;
		this.pTelefono = pTelefono;
		this.pFax = pFax;
		this.pSito = pSito;
		this.pNazione = pNazione;
		this.pDataAttivita = pDataAttivita;
		this.pGiorniAttivita = pGiorniAttivita;
		this.pMesiAttivita = pMesiAttivita;
		this.pFree1 = pFree1;
		this.pFree2 = pFree2;
		this.pFree3 = pFree3;
		this.pFree4 = pFree4;
		this.pFree5 = pFree5;
		this.pFree6 = pFree6;
		this.pFree7 = pFree7;
		this.pFree8 = pFree8;
		this.pTipoattivita = pTipoattivita;
		this.pSpare1 = pSpare1;
		this.pSpare2 = pSpare2;
		this.pSpare3 = pSpare3;
		this.pSpare4 = pSpare4;
	}

	public long getpId() {
		return pId;
	}
	public void setpId(long pId) {
		this.pId = pId;
	}
	public long getpTipo() {
		return pTipo;
	}
	public void setpTipo(long pTipo) {
		this.pTipo = pTipo;
	}
	public String getpNome() {
		return pNome;
	}
	/**
	 * setpnome and setptelefono have a lower-case letter after the p, unlike the getters getpNome
	 * and getpTelefono, and callers must use these exact spellings.
	 */
	public void setpnome(String pNome) {
		this.pNome = pNome;
	}
	public long getpDataInMillis() {
		return pDataInMillis;
	}
	public void setpDataInMillis(long pDataInMillis) {
		this.pDataInMillis = pDataInMillis;
	}
	public double getpLatitudine() {
		return pLatitudine;
	}
	public void setpLatitudine(double pLatitudine) {
		this.pLatitudine = pLatitudine;
	}
	public double getpLongitudine() {
		return pLongitudine;
	}
	public void setpLongitudine(double pLongitudine) {
		this.pLongitudine = pLongitudine;
	}
	public String getpMemo() {
		return pMemo;
	}
	public void setpMemo(String pMemo) {
		this.pMemo = pMemo;
	}
	public String getpInidirizzo() {
		return pInidirizzo;
	}
	public void setpInidirizzo(String pInidirizzo) {
		this.pInidirizzo = pInidirizzo;
	}
	public String getpCitta() {
		return pCitta;
	}
	public void setpCitta(String pCitta) {
		this.pCitta = pCitta;
	}
	public float getpDistanza() {
		return pDistanza;
	}
	public void setpDistanza(float pDistanza) {
		this.pDistanza = pDistanza;
	}
	public long getpPrecisione() {
		return pPrecisione;
	}
	public void setpPrecisione(long pPrecisione) {
		this.pPrecisione = pPrecisione;
	}
	public byte[] getpImmagine() {
		return pImmagine;
	}
	public void setpImmagine(byte[] pImmagine) {
		this.pImmagine = pImmagine;
	}
	public String getpCap() {
		return pCap;
	}
	public void setpCap(String pCap) {
		this.pCap = pCap;
	}
	public String getpProvincia() {
		return pProvincia;
	}
	public void setpProvincia(String pProvincia) {
		this.pProvincia = pProvincia;
	}
	public String getpTelefono() {
		return pTelefono;
	}
	public void setptelefono(String pTelefono) {
		this.pTelefono = pTelefono;
	}
	public String getpFax() {
		return pFax;
	}
	public void setpFax(String pFax) {
		this.pFax = pFax;
	}
	public String getpSito() {
		return pSito;
	}
	public void setpSito(String pSito) {
		this.pSito = pSito;
	}
	public String getpNazione() {
		return pNazione;
	}
	public void setpNazione(String pNazione) {
		this.pNazione = pNazione;
	}
	public long getpDataAttivita() {
		return pDataAttivita;
	}
	public void setpDataAttivita(long pDataAttivita) {
		this.pDataAttivita = pDataAttivita;
	}
	public long getpGiorniAttivita() {
		return pGiorniAttivita;
	}
	public void setpGiorniAttivita(long pGiorniAttivita) {
		this.pGiorniAttivita = pGiorniAttivita;
	}
	public long getpMesiAttivita() {
		return pMesiAttivita;
	}
	public void setpMesiAttivita(long pMesiAttivita) {
		this.pMesiAttivita = pMesiAttivita;
	}
	public String getpFree1() {
		return pFree1;
	}
	public void setpFree1(String pFree1) {
		this.pFree1 = pFree1;
	}
	public String getpFree2() {
		return pFree2;
	}
	public void setpFree2(String pFree2) {
		this.pFree2 = pFree2;
	}
	public String getpFree3() {
		return pFree3;
	}
	public void setpFree3(String pFree3) {
		this.pFree3 = pFree3;
	}
	public String getpFree4() {
		return pFree4;
	}
	public void setpFree4(String pFree4) {
		this.pFree4 = pFree4;
	}
	public String getpFree5() {
		return pFree5;
	}
	public void setpFree5(String pFree5) {
		this.pFree5 = pFree5;
	}
	public String getpFree6() {
		return pFree6;
	}
	public void setpFree6(String pFree6) {
		this.pFree6 = pFree6;
	}
	public String getpFree7() {
		return pFree7;
	}
	public void setpFree7(String pFree7) {
		this.pFree7 = pFree7;
	}
	public String getpFree8() {
		return pFree8;
	}
	public void setpFree8(String pFree8) {
		this.pFree8 = pFree8;
	}
	public int getpTipoattivita() {
		return pTipoattivita;
	}
	public void setpTipoattivita(int pTipoattivita) {
		this.pTipoattivita = pTipoattivita;
	}
	public long getpSpare1() {
		return pSpare1;
	}
	public void setpSpare1(long pSpare1) {
		this.pSpare1 = pSpare1;
	}
	public long getpSpare2() {
		return pSpare2;
	}
	public void setpSpare2(long pSpare2) {
		this.pSpare2 = pSpare2;
	}
	public String getpSpare3() {
		return pSpare3;
	}
	public void setpSpare3(String pSpare3) {
		this.pSpare3 = pSpare3;
	}
	public String getpSpare4() {
		return pSpare4;
	}
	public void setpSpare4(String pSpare4) {
		this.pSpare4 = pSpare4;
	}

	/**
	 * Builds and returns a new object with all 34 columns; this one is left unchanged.
	 */
	public posizioneGps setpPosizioneGPSsenzaID(long pId, long pTipo, String pNome, long pDataInMillis, double pLatitudine, double pLongitudine, String pMemo, String pInidirizzo, String pCitta, float pDistanza, long pPrecisione, byte[] pImmagine, String pCap, String pProvincia, String pTelefono, String pFax, String pSito, String pNazione, long pDataAttivita, long pGiorniAttivita, long pMesiAttivita, String pFree1, String pFree2, String pFree3, String pFree4, String pFree5, String pFree6, String pFree7, String pFree8, int pTipoattivita, long pSpare1, long pSpare2, String pSpare3, String pSpare4) {
		// The return value must be kept: calling this for an effect on the receiver does nothing.
		// The pId argument is copied like every other, so the new object carries whatever id is
		// passed in.
		return new posizioneGps(pId, pTipo, pNome, pDataInMillis, pLatitudine, pLongitudine, pMemo, pInidirizzo, pCitta, pDistanza, pPrecisione, pImmagine, pCap, pProvincia, pTelefono, pFax, pSito, pNazione, pDataAttivita, pGiorniAttivita, pMesiAttivita, pFree1, pFree2, pFree3, pFree4, pFree5, pFree6, pFree7, pFree8, pTipoattivita, pSpare1, pSpare2, pSpare3, pSpare4);
	}
}
