package it.drd.genclienti;

/**
 * One activity of a client (a row of tabellaattivita). c1 (temp1) is the done flag, c2 (temp2)
 * the activity type and c3 (temp3) carries the client name when a list needs it; the same layout
 * as AttivitaEstesa without the agent and area-manager ids.
 */
public class Attivita {

    private long pIdAttivita;
    private long pIdCliente;
    private long pDataAttivita;
    private long pDataAllarme;
    private long pIdReferente;
    private long pIdTipoattivita;

    private int c1; // attivita fatta
    private int c2;  // tipo attivita
    private String c3;
    private String pDescrizioneAttivita;

    /**
     * Leaves all ids and dates 0 and the Strings null.
     */
    public Attivita() {
    }

    /**
     * Arguments in the order of AttivitaEstesa's constructor, without the two leading ids.
     */
    public Attivita(long pIdAttivita, long pIdCliente, long pDataAttivita, String pDescrizioneAttivita, long pIdReferente, long pIdTipoattivita, long pDataAllarme, int c1, int c2, String c3) {
        this.pIdAttivita = pIdAttivita;
        this.pIdCliente = pIdCliente;
        this.pDataAttivita = pDataAttivita;
        this.pDescrizioneAttivita = pDescrizioneAttivita;
        this.pIdReferente = pIdReferente;
        this.pIdTipoattivita = pIdTipoattivita;
        this.pDataAllarme = pDataAllarme;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
    }

    public int getC1() {
        return c1;
    }

    public void setC1(int c1) {
        this.c1 = c1;
    }

    public int getC2() {
        return c2;
    }

    public void setC2(int c2) {
        this.c2 = c2;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public long getpDataAllarme() {
        return pDataAllarme;
    }

    public void setpDataAllarme(long pDataAllarme) {
        this.pDataAllarme = pDataAllarme;
    }

    public long getpIdTipoattivita() {
        return pIdTipoattivita;
    }

    public void setpIdTipoattivita(long pIdTipoattivita) {
        this.pIdTipoattivita = pIdTipoattivita;
    }

    public long getpIdReferente() {
        return pIdReferente;
    }

    public void setpIdReferente(long pIdReferente) {
        this.pIdReferente = pIdReferente;
    }

    public long getpIdCliente() {
        return pIdCliente;
    }

    public void setpIdCliente(long pidcliente) {
        this.pIdCliente = pidcliente;
    }

    public long getpIdAttivita() {
        return pIdAttivita;
    }

    public void setpIdAttivita(long pIdPos) {
        this.pIdAttivita = pIdPos;
    }

    public long getpDataAttivita() {
        return pDataAttivita;
    }

    public void setpDataAttivita(long pdata) {
        this.pDataAttivita = pdata;
    }

    public String getpDescrizioneAttivita() {
        return pDescrizioneAttivita;
    }

    public void setpDescrizioneAttivita(String pdes) {
        this.pDescrizioneAttivita = pdes;
    }

    // c1, c2 and c3 are shared with the getters/setters below
    public int getpFattaAttivita() {
        return c1;
    }

    public void setpFattaAttivita(int pdata) {
        this.c1 = pdata;
    }

    public String getpNomeClienteAttivita() { return c3; }

    public void setpNomeClienteAttivita(String nomeC) { this.c3 = nomeC; }

    public int getpTipoAttivita() {
        return c2;
    }

    public void setpTipoAttivita(int visi) {
        this.c2 = visi;
    }
}
