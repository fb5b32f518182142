/*
 * Holds one month's activity counts, split into other, visits, calls and mail, optionally tied to
 * an agent and to a macro area and area. The four constructors cover counts only, counts with
 * agent, counts with areas, and counts with everything. Any field a constructor does not take
 * stays null. Count getters widen the stored int to long, while the setters take int.
 */
package it.drd.genclienti;

public class AttivitaStatistiche {

    private int meseStatistico;
    private int numeroAltro;
    private int numeroVisite;
    private int numeroTelefonate;
    private int numeroMail;
    /**
     * Stored as the reference passed in, so later changes to that Agenti object show up here. It
     * is null when built with the counts-only or areas constructor.
     */
    private Agenti agente;
    private String macroArea;
    private String area;

    public int getpMeseStatistico() {
        return meseStatistico;
    }

    public void setpMeseStatistico(int meseStatistico1) {
        this.meseStatistico = meseStatistico1;
    }

    /**
     * Returns long although the field and its setter are int. Values widen without loss, and
     * callers must narrow back if they need an int.
     */
    public long getpnumeroAltro() {
        return numeroAltro;
    }

    public void setpnumeroAltro(int numeroAltro1) {
        this.numeroAltro = numeroAltro1;
    }

    public long getpnumeroVisite() {
        return numeroVisite;
    }

    public void setpnumeroVisite(int numeroVisite1) {
        this.numeroVisite = numeroVisite1;
    }

    public long getpnumeroTelefonate() {
        return numeroTelefonate;
    }

    public void setpnumeroTelefonate(int numeroTelefonate1) {
        this.numeroTelefonate = numeroTelefonate1;
    }

    public long getpnumeroMail() {
        return numeroMail;
    }

    public void setpnumeroMail(int numeroMail1) {
        this.numeroMail = numeroMail1;
    }

    public Agenti getpAgente() {
        return agente;
    }

    public void setpAgente(Agenti agente) {
        this.agente = agente;
    }

    public String getMacroArea() {
        return macroArea;
    }

    public void setMacroArea(String macroArea) {
        this.macroArea = macroArea;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public AttivitaStatistiche() {
    }

    public AttivitaStatistiche(int mese, int altro, int visita, int telefonata, int mail, Agenti agente) {
        this.meseStatistico = mese;
        this.numeroAltro = altro;
        this.numeroVisite = visita;
        this.numeroTelefonate = telefonata;
        this.numeroMail = mail;
        this.agente = agente;
    }
    public AttivitaStatistiche(int meseStatistico, int numeroAltro, int numeroVisite, int numeroTelefonate, int numeroMail) {
        this.meseStatistico = meseStatistico;
        this.numeroAltro = numeroAltro;
        this.numeroVisite = numeroVisite;
        this.numeroTelefonate = numeroTelefonate;
        this.numeroMail = numeroMail;
    }
    /**
     * Leaves agente null, so a caller of getpAgente on such an object must check for null.
     */
    public AttivitaStatistiche(int meseStatistico, int numeroAltro, int numeroVisite, int numeroTelefonate, int numeroMail, String macroArea,String area) {
        this.meseStatistico = meseStatistico;
        this.numeroAltro = numeroAltro;
        this.numeroVisite = numeroVisite;
        this.numeroTelefonate = numeroTelefonate;
        this.numeroMail = numeroMail;
        this.macroArea=macroArea;
        this.area=area;
    }
    /**
     * Same argument order as the agent constructor, with macroArea and then area appended.
     */
    public AttivitaStatistiche(int meseStatistico, int numeroAltro, int numeroVisite, int numeroTelefonate, int numeroMail, Agenti agente, String macroArea, String area) {
        this.meseStatistico = meseStatistico;
        this.numeroAltro = numeroAltro;
        this.numeroVisite = numeroVisite;
        this.numeroTelefonate = numeroTelefonate;
        this.numeroMail = numeroMail;
        this.agente = agente;
        this.macroArea=macroArea;
        this.area=area;
    }
}
