/*
 * Carries one linked file's columns between the database code and the screens as a mutable bean.
 * The fields are set either all at once by the full constructor or one by one through their
 * setters, and each getter returns the stored value unchanged. Nothing here checks or converts a
 * value, so any rule on range or null belongs to the code that fills the object.
 */
package it.drd.genclienti;

/**
 * One file linked to a client (a row of tabellaFILE). The fields follow the column order of the
 * create statement: pPathOriginario is the column tmp1string, pDaUplodare (1 = still to upload)
 * is tmp1int and pIdMailing (the mailing the file is attached to) is tmp2int.
 */
public class FileSincronizzati {
	private long pIdFile;
	private long pIdCliente;
	private String pNomeFileOriginario;
	private String pNomeFileOModificato;
	/**
	 * Kept as a plain int code; this class enforces no set of allowed values.
	 */
	private int pServizioCondivizione;
	/**
	 * Stored as the text it is given; it is neither computed nor checked here.
	 */
	private String pMd5;
	private long pDimensioneFile;
	private long pDataFile;
	private long pDataUploadFile;
	private String pDescrizione;
	private String pPathOriginario;
	private String ptmp2String;
	/**
	 * Only 1 is documented as pending, so an object made with the empty constructor, where this
	 * stays 0, does not count as still to upload until setpDaUplodare(1) is called.
	 */
	private int pDaUplodare;
	/**
	 * Held as an int, unlike the long ids pIdFile and pIdCliente.
	 */
	private int pIdMailing;

	/**
	 * All ids, sizes and dates start at 0 and the strings as null until set.
	 */
	public FileSincronizzati() {
		//  Empty
	}

	/**
	 * Arguments in the column order of tabellaFILE.
	 */
	public FileSincronizzati(long pIdFile, long pIdCliente, String pNomeFileOriginario, String pNomeFileOModificato, int pServizioCondivizione, String pMd5, long pDimensioneFile, long pDataFile, long pDataUploadFile, String pDescrizione, String pPathOriginario, String ptmp2String, int pDaUplodare, int pIdMailing) {
		// Each argument goes into the field of the same name with no check. The two file-name
		// Strings are adjacent and of the same type, so swapping them at a call site still
		// compiles.
		this.pIdFile = pIdFile;
		this.pIdCliente = pIdCliente;
		this.pNomeFileOriginario = pNomeFileOriginario;
		this.pNomeFileOModificato = pNomeFileOModificato;
		this.pServizioCondivizione = pServizioCondivizione;
		this.pMd5 = pMd5;
		this.pDimensioneFile = pDimensioneFile;
		this.pDataFile = pDataFile;
		this.pDataUploadFile = pDataUploadFile;
		this.pDescrizione = pDescrizione;
		this.pPathOriginario = pPathOriginario;
		this.ptmp2String = ptmp2String;
		this.pDaUplodare = pDaUplodare;
		this.pIdMailing = pIdMailing;
	}

	public long getpIdFile() {
		return pIdFile;
	}
	public void setpIdFile(long pIdFile) {
		this.pIdFile = pIdFile;
	}
	public long getpIdCliente() {
		return pIdCliente;
	}
	public void setpIdCliente(long pIdCliente) {
		this.pIdCliente = pIdCliente;
	}
	public String getpNomeFileOriginario() {
		return pNomeFileOriginario;
	}
	public void setpNomeFileOriginario(String pNomeFileOriginario) {
		this.pNomeFileOriginario = pNomeFileOriginario;
	}
	public String getpNomeFileOModificato() {
		return pNomeFileOModificato;
	}
	public void setpNomeFileOModificato(String pNomeFileOModificato) {
		this.pNomeFileOModificato = pNomeFileOModificato;
	}
	public int getpServizioCondivizione() {
		return pServizioCondivizione;
	}
	public void setpServizioCondivizione(int pServizioCondivizione) {
		this.pServizioCondivizione = pServizioCondivizione;
	}
	public String getpMd5() {
		return pMd5;
	}
	public void setpMd5(String pMd5) {
		this.pMd5 = pMd5;
	}
	public long getpDimensioneFile() {
		return pDimensioneFile;
	}
	public void setpDimensioneFile(long pDimensioneFile) {
		this.pDimensioneFile = pDimensioneFile;
	}
	public long getpDataFile() {
		return pDataFile;
	}
	public void setpDataFile(long pDataFile) {
		this.pDataFile = pDataFile;
	}
	public long getpDataUploadFile() {
		return pDataUploadFile;
	}
	public void setpDataUploadFile(long pDataUploadFile) {
		this.pDataUploadFile = pDataUploadFile;
	}
	public String getpDescrizione() {
		return pDescrizione;
	}
	public void setpDescrizione(String pDescrizione) {
		this.pDescrizione = pDescrizione;
	}
	public String getpPathOriginario() {
		return pPathOriginario;
	}
	public void setpPathOriginario(String pPathOriginario) {
		this.pPathOriginario = pPathOriginario;
	}
	public String getptmp2String() {
		return ptmp2String;
	}
	public void setptmp2String(String ptmp2String) {
		this.ptmp2String = ptmp2String;
	}
	public int getpDaUplodare() {
		return pDaUplodare;
	}
	public void setpDaUplodare(int pDaUplodare) {
		this.pDaUplodare = pDaUplodare;
	}
	public int getpIdMailing() {
		return pIdMailing;
	}
	public void setpIdMailing(int pIdMailing) {
		this.pIdMailing = pIdMailing;
	}
}
