/*
 * Carries one activity with its related ids (client, referent, activity type, agent and an area
 * manager activity), two long dates and a description. Three generic slots are each reachable
 * under two accessor names: c1 through getC1 and getpFattaAttivita, c2 through getC2 and
 * getpTipoAttivita, and c3 through getC3 and getpNomeClienteAttivita. A write through either name
 * is therefore seen through the other. Objects are built by the twelve-argument constructor, by
 * setters on an empty instance, or by setpAttivita.
 */
package it.drd.genclienti;

public class AttivitaEstesa {

    private long pIdAttivita;
    private long pIdCliente;
    private long pDataAttivita;
    private long pDataAllarme;
    private long pIdReferente;
    private long pIdTipoattivita;
    private long pidAgente;
    private long pidAttivitaAreaManager;

    private int c1; // attivita fatta
    private int c2;  // tipo attivita
    /**
     * Read and written by getpNomeClienteAttivita and setpNomeClienteAttivita as well as by getC3
     * and setC3.
     */
    private String c3;
    private String pDescrizioneAttivita;


    public long getPidAttivitaAreaManager() {
        return pidAttivitaAreaManager;
    }

    public void setPidAttivitaAreaManager(long pidAttivitaAreaManager) {
        this.pidAttivitaAreaManager = pidAttivitaAreaManager;
    }

    public long getPidAgente() {
        return pidAgente;
    }

    public void setPidAgente(long pidAgente) {
        this.pidAgente = pidAgente;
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

    /**
     * Writes the int slot c2, not the long pIdTipoattivita. The two fields are separate, and
     * nothing here keeps them equal.
     */
    public void setpTipoAttivita(int visi) {
        this.c2 = visi;
    }

    /**
     * Despite the setter name, this leaves the current object untouched and returns a new instance
     * with only id, date, description, c1 and c2 filled. For example, x.setpAttivita(5, d, "a", 1,
     * 2) returns an object with id 5, c1 = 1 and c2 = 2. Its client, referent and agent ids stay
     * 0, c3 stays null, and x keeps its own values.
     */
    public AttivitaEstesa setpAttivita(long idattivita, long dataAttivita, String descrizioneAttivita, int fattaAttivita, int visita) {
        AttivitaEstesa p = new AttivitaEstesa();
        p.setpIdAttivita(idattivita);
        p.setpDataAttivita(dataAttivita);
        p.setpDescrizioneAttivita(descrizioneAttivita);
        p.setpFattaAttivita(fattaAttivita);
        p.setpTipoAttivita(visita);
        return p;
    }

    /**
     * Parameters start with the area manager activity id and the agent id, before the activity id.
     * Nine of them are long, so a swapped argument still compiles.
     */
    public AttivitaEstesa(long pidAttivitaAreaManager, long pidAgente, long pIdAttivita, long pIdCliente, long pDataAttivita, String pDescrizioneAttivita, long pIdReferente, long pIdTipoattivita, long pDataAllarme,int c1, int c2, String c3) {


        this.pidAttivitaAreaManager = pidAttivitaAreaManager;
        this.pidAgente = pidAgente;
        this.pIdAttivita = pIdAttivita;
        this.pIdCliente = pIdCliente;
        this.pDataAttivita = pDataAttivita;
        this.pDescrizioneAttivita = pDescrizioneAttivita;
        this.pIdReferente = pIdReferente;
        this.pIdTipoattivita = pIdTipoattivita;
        this.pDataAllarme = pDataAllarme;
        this.c1 = c1;
        this.c2=c2;
        this.c3=c3;
    }

    public AttivitaEstesa() {
    }


}
