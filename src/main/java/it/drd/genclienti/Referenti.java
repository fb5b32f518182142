/*
 * A plain holder: each field is written only by a constructor or its setter and read back
 * unchanged by its getter, with no checks or derived values. The short constructor passes
 * everything through to the full one, so both constructors with arguments set every field, while
 * the no-argument constructor leaves Java defaults: id 0, client 0 and null texts and image.
 */
package it.drd.genclienti;

/**
 * One contact of a client (a row of tabellareferenti): the fields and accessor names of
 * ReferentiEstesi, without the agent and area-manager ids. Odd accessor spellings
 * (getpTelRefernte, getpMaileferente, setpCelReferentea, ...) are the ones the callers use.
 */
public class Referenti {
	/**
	 * Row id; the short constructor stores -1 here, while the no-argument constructor leaves 0.
	 */
	private long pIdReferente;
	/**
	 * Id of the owning client, read and written through getpIdClienteReferente and
	 * setpIdClienteReferente.
	 */
	private long pidclienteReferente;
	private String pNomeReferente;
	private String pCognomeReferente;
	private String pFunzioneReferente;
	private String  pMemoReferente;
	private String pTelReferente;
	private String pFaxReferente;
	private String pCelReferente;
	private String pMailReferente;
	/**
	 * The setter and the full constructor keep the array itself, not a copy, so later changes to
	 * that array show through getpImmagineReferente.
	 */
	private byte[] pImmagineRefente;
	public long getpIdReferente() {
		return pIdReferente;
	}
	public void setpIdReferente(long pIdPos) {
		pIdReferente = pIdPos;
	}
	public long getpIdClienteReferente() {
		return pidclienteReferente;
	}
	public void setpIdClienteReferente(long pIdCliente) {
		pidclienteReferente = pIdCliente;
	}
	public String getpNomeReferente() {
		return pNomeReferente;
	}
	public void setpNomeRefente(String pnomeReferente) {
		pNomeReferente = pnomeReferente;
	}
	public String getpCognomeReferente() {
		return pCognomeReferente;
	}
	public void setpCognomeReferente(String pcognomeReferente) {
		pCognomeReferente = pcognomeReferente;
	}
	public String getpFunzioneReferente() {
		return pFunzioneReferente;
	}
	public void setpFunzioneReferente(String pFunzioneReferente) {
		this.pFunzioneReferente = pFunzioneReferente;
	}
	
	public String getpMemoReferente() {
		return pMemoReferente;
	}
	public void setpMemoReferente(String pmemoRefente) {
		pMemoReferente = pmemoRefente;
	}
	public String getpTelRefernte() {
		return pTelReferente;
	}
	
	public void setpTelReferente(String ptelReferente) {
		pTelReferente = ptelReferente;
	}
	
	public String getpFaxReferente() {
		return pFaxReferente;
	}
	
	public void setpFaxReferente(String pfaxReferente) {
		pFaxReferente = pfaxReferente;
	}
	public String getpCelReferente() {
		return pCelReferente;
	}
	public void setpCelReferentea(String pcelReferente) {
		pCelReferente = pcelReferente;
	}
	public String getpMaileferente() {
		return pMailReferente;
	}
	public void setpMailReferentea(String pmailReferente) {
		pMailReferente = pmailReferente;
	}
	
	
	public byte[] getpImmagineReferente() {
		return pImmagineRefente;
	}
	
	public void setpImmagineRefente(byte[] bs) {
		pImmagineRefente = bs;
	}
	public Referenti(){
		   //  Empty
	}
	/**
	 * Used by the address-book import: a new contact (id -1) of a client, with no memo, fax,
	 * mobile or image.
	 */
	public Referenti(long pidclienteReferente, String pNomeReferente, String pCognomeReferente,
			String pFunzioneReferente, String pTelReferente, String pMailReferente) {
		// For example, Referenti(7, nome, cognome, funzione, tel, mail) stores id -1, client 7,
		// memo, fax and mobile as empty strings and image null; the empty strings differ from the
		// nulls that the no-argument constructor leaves.
		this(-1L, pidclienteReferente, pNomeReferente, pCognomeReferente, pFunzioneReferente,
				"", pTelReferente, "", "", pMailReferente, null);
	}
	/**
	 * Arguments in the column order of tabellareferenti.
	 */
	public Referenti(long pIdReferente, long pidclienteReferente,
			String pNomeReferente, String pCognomeReferente,String pFunzioneReferente,
			String pMemoReferente, String pTelReferente, String pFaxReferente,
			String pCelReferente,String pMailReferente,byte[] pImmagineRefente) {
		// No argument is checked, so null texts or a negative client id are stored as given.
		this.pIdReferente = pIdReferente;
		this.pidclienteReferente=pidclienteReferente;
		this.pNomeReferente=pNomeReferente;
		this.pCognomeReferente=pCognomeReferente;
		this.pFunzioneReferente=pFunzioneReferente;
		this.pMemoReferente=pMemoReferente;
		this.pTelReferente=pTelReferente;
		this.pFaxReferente=pFaxReferente;
		this.pCelReferente=pCelReferente;
		this.pMailReferente=pMailReferente;
		this.pImmagineRefente=pImmagineRefente;
	}
}
