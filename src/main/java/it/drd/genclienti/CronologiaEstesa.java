/*
 * The same view record as Cronologia, with an added agent id and a posizioneGpsEspansa in place of
 * posizioneGps. It is a separate class, not a subclass, and no conversion between the two is
 * shown, so values must be copied field by field. Fields are filled by the ten-argument
 * constructor or by setters on an empty instance.
 */
package it.drd.genclienti;

public class CronologiaEstesa {

    private long pIdCrono;
    private long pIdCliente;
    private long pIdAgente;
    /**
     * Stored by reference, and null until set when the empty constructor is used.
     */
    private posizioneGpsEspansa pPosizioneGps;
    private long pDataVisualizzaione;
    private int visualizzazione;
    private long ptmp1l;
    private long ptmp2l;
    private String ptmp1S;
    private String ptmp2S;

    public long getpIdAgente() {
        return pIdAgente;
    }

    public void setpIdAgente(long pIdAgente) {
        this.pIdAgente = pIdAgente;
    }

    public long getpIdCrono() {
        return pIdCrono;
    }

    public void setpIdCrono(long pIdCrono) {
        this.pIdCrono = pIdCrono;
    }

    public long getpIdCliente() {
        return pIdCliente;
    }

    public void setpIdCliente(long pIdCliente) {
        this.pIdCliente = pIdCliente;
    }

    public long getpDataVisualizzaione() {
        return pDataVisualizzaione;
    }

    public void setpDataVisualizzaione(long pDataVisualizzaione) {
        this.pDataVisualizzaione = pDataVisualizzaione;
    }

    public posizioneGpsEspansa getpPosizioneGps() {
        return pPosizioneGps;
    }

    public void setpPosizioneGps(posizioneGpsEspansa pPosizioneGps) {
        this.pPosizioneGps = pPosizioneGps;
    }

    public int getpvisualizzazione() {
        return visualizzazione;
    }

    /**
     * Named without the p prefix, unlike getpvisualizzazione, which reads the same field.
     */
    public void setvisualizzazione(int visualizzazione) {
        this.visualizzazione = visualizzazione;
    }

    public long getptmp1l() {
        return ptmp1l;
    }

    public void setptmp1l(long ptmp1l) {
        this.ptmp1l = ptmp1l;
    }

    public long getptmp2l() {
        return ptmp2l;
    }

    public void setptmp2l(long ptmp2l) {
        this.ptmp2l = ptmp2l;
    }

    public String getptmp1S() {
        return ptmp1S;
    }

    public void setptmp1S(String ptmp1S) {
        this.ptmp1S = ptmp1S;
    }

    public String getptmp2S() {
        return ptmp2S;
    }

    public void setptmp2S(String ptmp2S) {
        this.ptmp2S = ptmp2S;
    }

    public CronologiaEstesa() {
    }

    /**
     * Takes pIdAgente third, between the client id and the position, so a call written for
     * Cronologia's constructor does not line up here. The ids are all long, so a misplaced id
     * still compiles.
     */
    public CronologiaEstesa(long pIdCrono, long pIdCliente, long pIdAgente, posizioneGpsEspansa pPosizioneGps, long pDataVisualizzaione, int visualizzazione, long ptmp1l, long ptmp2l, String ptmp1S, String ptmp2S) {
        this.pIdCrono = pIdCrono;
        this.pIdCliente = pIdCliente;
        this.pIdAgente = pIdAgente;
        this.pPosizioneGps = pPosizioneGps;
        this.pDataVisualizzaione = pDataVisualizzaione;
        this.visualizzazione = visualizzazione;
        this.ptmp1l = ptmp1l;
        this.ptmp2l = ptmp2l;
        this.ptmp1S = ptmp1S;
        this.ptmp2S = ptmp2S;
    }
}
