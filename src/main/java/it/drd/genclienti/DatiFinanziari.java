/*
 * Plain mutable record of one set of tax and bank details linked to a numeric id, exposed both as
 * public fields and through matching getters and setters, so callers may use either route. One
 * long field, idCliente, holds the linked id whether callers treat it as a client or as an offer.
 * Nothing is validated or derived: each setter and the full constructor store exactly what they
 * receive.
 */
package it.drd.genclienti;

public class DatiFinanziari {

    public long idDatoFiscale ;
    /**
     * This single slot backs both the client and the offer accessors, so a later setIdOfferta
     * overwrites an earlier setIdCliente and the reverse.
     */
    public long idCliente ;
    public String codiceFiscale ;
    public String pIVA ;
    public String nomeBanca ;
    public String codiceIBAN ;
    public String fatturaioneModalita ;
    public String pagamentoModalita ;
    public long idPagamento ;
    public boolean invioMail ;
    public String note ;


    /**
     * Leaves the longs at 0, invioMail false and every String null until setters or direct field
     * writes fill them.
     */
    public  DatiFinanziari() {

    }

    /**
     * The idClienteoOfferta argument lands in idCliente, the same field read by both getIdCliente
     * and getIdOfferta.
     */
    public  DatiFinanziari(long idDatoFiscale, long idClienteoOfferta, String codiceFiscale, String pIVA, String nomeBanca, String codiceIBAN, String fatturaioneModalita,
                           String pagamentoModalita, long idPagamento, boolean invioMail, String note) {
        this.idDatoFiscale = idDatoFiscale;
        this.idCliente  = idClienteoOfferta;
        this.codiceFiscale = codiceFiscale;
        this.pIVA = pIVA;
        this.nomeBanca = nomeBanca;
        this.codiceIBAN = codiceIBAN;
        this.fatturaioneModalita = fatturaioneModalita;
        this.pagamentoModalita  = pagamentoModalita;
        this.idPagamento = idPagamento;
        this.invioMail = invioMail;
        this.note = note;
    }


    public long getIdDatoFiscale() {
        return idDatoFiscale;
    }

    public void setIdDatoFiscale(long idDatoFiscale) {
        this.idDatoFiscale = idDatoFiscale;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    /**
     * Reads idCliente, so after setIdCliente(42) this returns 42 as well.
     */
    public long getIdOfferta() {
        return idCliente;
    }

    /**
     * Writes idCliente; there is no separate offer field to keep in step.
     */
    public void setIdOfferta(long idOfferta) {
        this.idCliente = idOfferta;
    }

    public String getCodiceFiscale() {
        return codiceFiscale;
    }

    public void setCodiceFiscale(String codiceFiscale) {
        this.codiceFiscale = codiceFiscale;
    }

    public String getpIVA() {
        return pIVA;
    }

    public void setpIVA(String pIVA) {
        this.pIVA = pIVA;
    }

    public String getNomeBanca() {
        return nomeBanca;
    }

    public void setNomeBanca(String nomeBanca) {
        this.nomeBanca = nomeBanca;
    }

    public String getCodiceIBAN() {
        return codiceIBAN;
    }

    public void setCodiceIBAN(String codiceIBAN) {
        this.codiceIBAN = codiceIBAN;
    }

    public String getFatturaioneModalita() {
        return fatturaioneModalita;
    }

    public void setFatturaioneModalita(String fatturaioneModalita) {
        this.fatturaioneModalita = fatturaioneModalita;
    }

    public String getPagamentoModalita() {
        return pagamentoModalita;
    }

    public void setPagamentoModalita(String pagamentoModalita) {
        this.pagamentoModalita = pagamentoModalita;
    }

    public long getIdPagamento() {
        return idPagamento;
    }

    public void setIdPagamento(long idPagamento) {
        this.idPagamento = idPagamento;
    }

    public boolean isInvioMail() {
        return invioMail;
    }

    public void setInvioMail(boolean invioMail) {
        this.invioMail = invioMail;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
