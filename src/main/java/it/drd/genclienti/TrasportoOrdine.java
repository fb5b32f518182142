/*
 * Carries delivery details for one offer, linked through idOfferta; every field is public and also
 * has a getter and setter, so direct field writes and setter calls change the same state, and
 * nothing is validated or derived.
 */
package it.drd.genclienti;

public class TrasportoOrdine {
	public long idTrasporto;
	public long idOfferta;
	/**
	 * Delivery date held as a long; setDataConsegna assigns it without this. because its parameter
	 * name differs only in case.
	 */
	public long DataConsegna;
	public String portoConsegna;
	public String luogoConsegna;
	public  String  note;
	/**
	 * Stored and returned as an unparsed string; this class never reads its contents.
	 */
	public String json;

	public TrasportoOrdine() {

	}

	public TrasportoOrdine(long idTrasporto,
						   long idOfferta,
						   long DataConsegna, String portoConsegna,
						   String luogoConsegna,
						   String note, String json) {
		this.idTrasporto = idTrasporto;
		this.idOfferta = idOfferta;
		this.DataConsegna = DataConsegna;
		this.portoConsegna = portoConsegna;
		this.luogoConsegna = luogoConsegna;
		this.note = note;
		this.json = json;
	}

	public long getIdTrasporto() {
		return idTrasporto;
	}

	public void setIdTrasporto(long idTrasporto) {
		this.idTrasporto = idTrasporto;
	}

	public long getIdOfferta() {
		return idOfferta;
	}

	public void setIdOfferta(long idOfferta) {
		this.idOfferta = idOfferta;
	}

	public long getDataConsegna() {
		return DataConsegna;
	}

	public void setDataConsegna(long dataConsegna) {
		DataConsegna = dataConsegna;
	}

	public String getPortoConsegna() {
		return portoConsegna;
	}

	public void setPortoConsegna(String portoConsegna) {
		this.portoConsegna = portoConsegna;
	}

	public String getLuogoConsegna() {
		return luogoConsegna;
	}

	public void setLuogoConsegna(String luogoConsegna) {
		this.luogoConsegna = luogoConsegna;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}


}
