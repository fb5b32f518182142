/*
 * Mutable record with the same tax and bank fields as DatiFinanziari plus two extra ids, held as
 * plain data with getters and setters and no validation or derived values. The constructor's first
 * argument fills idDatoFiscaleAreaManager and the second fills idAgente. That field is the only
 * private one, so it is reachable solely through getidAgente and setidAgente. As in
 * DatiFinanziari, the client and offer accessors share the single idCliente field.
 */
package it.drd.genclienti;

public class DatiFinanziariEstesi {
    /**
     * Private, unlike every other field here; outside code must go through getidAgente and
     * setidAgente, whose lower-case i differs from the other accessor names.
     */
    private long idAgente ;
    public long idDatoFiscaleAreaManager;
    public long idDatoFiscale ;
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
     * All longs start at 0, invioMail at false and Strings at null.
     */
    public  DatiFinanziariEstesi() {

    }
    /**
     * The first four arguments are all long, so passing them in the wrong order compiles and
     * silently mixes the ids; the parameter named id is the one stored in
     * idDatoFiscaleAreaManager.
     */
    public DatiFinanziariEstesi(long id, long idAgente, long idDatoFiscale, long idClienteoOfferta, String codiceFiscale, String pIVA, String nomeBanca, String codiceIBAN, String fatturaioneModalita,
                                String pagamentoModalita, long idPagamento, boolean invioMail, String note) {
        this.idDatoFiscaleAreaManager = id;
        this.idAgente = idAgente;
        this.idDatoFiscale = idDatoFiscale;
        // The client-or-offer id goes into the one idCliente field shared by both accessor pairs.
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


    public long getIdDatoFiscaleAreaManager() {
        return idDatoFiscaleAreaManager;
    }

    public void setIdDatoFiscaleAreaManager(long idDatoFiscaleAreaManager) {
        this.idDatoFiscaleAreaManager = idDatoFiscaleAreaManager;
    }

    public long getidAgente() {
        return idAgente;
    }

    public void setidAgente(long pidAgente) {
        this.idAgente = pidAgente;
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
     * Returns idCliente, so it always matches getIdCliente.
     */
    public long getIdOfferta() {
        return idCliente;
    }

    /**
     * Overwrites idCliente; a value set earlier through setIdCliente is lost.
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
