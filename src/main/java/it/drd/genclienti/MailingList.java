/*
 * Mutable record for one mailing list: an id plus name, subject, body, notes and an attachments
 * list, all reachable only through getters and setters. Values are stored exactly as passed, with
 * no checks and no parsing. The attachments value is a single String, and nothing here splits it
 * into separate entries.
 */
package it.drd.genclienti;

public class MailingList {

    private  long idMailingLIst;
    private  String nomeMailinfList;
    private  String oggettoMailingLIst;
    private  String testoMailingList;

    /**
     * One String for all attachments; whatever separator callers use is not interpreted here.
     */
    private String elencoAllegati;
    private  String noteMaligList;

    /**
     * Leaves the id at 0 and every String null.
     */
    public MailingList() {}

    /**
     * Notes come before attachments in the argument order but after them in the field list; both
     * are Strings, so mixing them up compiles silently.
     */
    public MailingList(long idMailingLIst, String nomeMailinfList, String oggettoMailingLIst, String testoMailingList, String noteMaligList, String elencoAllegati) {
        this.idMailingLIst = idMailingLIst;
        this.nomeMailinfList = nomeMailinfList;
        this.oggettoMailingLIst = oggettoMailingLIst;
        this.testoMailingList = testoMailingList;
        this.elencoAllegati = elencoAllegati;
        this.noteMaligList = noteMaligList;
    }

    public long getIdMailingLIst() {
        return idMailingLIst;
    }

    public void setIdMailingLIst(long idMailingLIst) {
        this.idMailingLIst = idMailingLIst;
    }

    public String getNomeMailinfList() {
        return nomeMailinfList;
    }

    public void setNomeMailinfList(String nomeMailinfList) {
        this.nomeMailinfList = nomeMailinfList;
    }

    public String getNoteMaligList() {
        return noteMaligList;
    }

    public void setNoteMaligList(String noteMaligList) {
        this.noteMaligList = noteMaligList;
    }

    public String getTestoMailingList() {
        return testoMailingList;
    }

    public void setTestoMailingList(String testoMailingList) {
        this.testoMailingList = testoMailingList;
    }

    public String getOggettoMailingLIst() {
        return oggettoMailingLIst;
    }

    public void setOggettoMailingLIst(String oggettoMailingLIst) {
        this.oggettoMailingLIst = oggettoMailingLIst;
    }

    public String getElencoAllegati() {
        return elencoAllegati;
    }

    public void setElencoAllegati(String elencoAllegati) {
        this.elencoAllegati = elencoAllegati;
    }
}
