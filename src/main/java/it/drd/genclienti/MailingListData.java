/*
 * Mutable record linking one mail entry to a mailing list, a client id and a contact id, plus an
 * optional spare long and spare String. Two constructors cover the link with and without those
 * spare values. All fields are private, so callers read and write them only through the accessors,
 * which keep the field spellings as they stand.
 */
package it.drd.genclienti;

public class MailingListData {
    private  long idMail;
    private long idMailingList ;
    private long idCLinte ;
    private long idReferente ;
    private long tmpLong ;
    private String mailTemp ;

    /**
     * Every id starts at 0 and mailTemp at null.
     */
    public MailingListData() {}


    /**
     * Four-argument form leaves tmpLong at 0 and mailTemp null; use the six-argument form or the
     * setters to fill them.
     */
    public MailingListData(long idMail, long idMailingList, long idCLinte, long idReferente) {
        this.idMail = idMail;
        this.idMailingList = idMailingList;
        this.idCLinte = idCLinte;
        this.idReferente = idReferente;
    }


    /**
     * The lower-case parameter mailtemp is stored in the field mailTemp.
     */
    public MailingListData(long idMail, long idMailingList, long idCLinte, long idReferente, long tmpLong, String mailtemp) {
        this.idMail = idMail;
        this.idMailingList = idMailingList;
        this.idCLinte = idCLinte;
        this.idReferente = idReferente;
        this.tmpLong = tmpLong;
        this.mailTemp = mailtemp;
    }



    public long getIdMail() {
        return idMail;
    }

    public void setIdMail(long idMail) {
        this.idMail = idMail;
    }

    public long getIdMailingList() {
        return idMailingList;
    }

    public void setIdMailingList(long idMailingList) {
        this.idMailingList = idMailingList;
    }

    /**
     * Accessor names follow the field spelling idCLinte exactly, so callers must use getIdCLinte
     * and setIdCLinte.
     */
    public long getIdCLinte() {
        return idCLinte;
    }

    public void setIdCLinte(long idCLinte) {
        this.idCLinte = idCLinte;
    }

    public long getIdReferente() {
        return idReferente;
    }

    public void setIdReferente(long idReferente) {
        this.idReferente = idReferente;
    }

    public long getTmpLong() {
        return tmpLong;
    }

    public void setTmpLong(long tmpLong) {
        this.tmpLong = tmpLong;
    }

    public String getMailTemp() {
        return mailTemp;
    }

    public void setMailTemp(String mailTemp) {
        this.mailTemp = mailTemp;
    }



}
