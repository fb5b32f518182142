/*
 * Records one view of a client: its own id, the client id, a posizioneGps position, a long date,
 * an int visualizzazione value, and two spare long and two spare String slots. It is built either
 * all at once by the nine-argument constructor, whose arguments follow field order, or empty and
 * then filled through setters.
 */
package it.drd.genclienti;

public class Cronologia {

    private long pIdCrono;
    private long pIdCliente;
    /**
     * Held by reference. On an object made with the empty constructor it stays null until
     * setpPosizioneGps is called.
     */
    private posizioneGps pPosizioneGps;
    private long pDataVisualizzaione;
    private int visualizzazione;
    private long ptmp1l;
    private long ptmp2l;
    private String ptmp1S;
    private String ptmp2S;



    public long getpIdCrono() {return pIdCrono;  }

    public void setpIdCrono(long pIdCrono) { this.pIdCrono = pIdCrono; }



    public long getpIdCliente() { return pIdCliente; }

    public void setpIdCliente(long pIdCliente) { this.pIdCliente = pIdCliente; }



    public long getpDataVisualizzaione() {return pDataVisualizzaione;  }

    public void setpDataVisualizzaione(long pDataVisualizzaione) { this.pDataVisualizzaione = pDataVisualizzaione; }



    public posizioneGps getpPosizioneGps() { return pPosizioneGps;  }

    public void setpPosizioneGps(posizioneGps pPosizioneGps) { this.pPosizioneGps = pPosizioneGps; }


    public int getpvisualizzazione() { return visualizzazione;  }

    /**
     * This setter has no p prefix, while its getter is getpvisualizzazione; both use the
     * visualizzazione field.
     */
    public void setvisualizzazione(int visualizzazione) { this.visualizzazione = visualizzazione; }



    public long getptmp1l() {return ptmp1l;  }

    public void setptmp1l(long ptmp1l) { this.ptmp1l = ptmp1l; }



    public long getptmp2l() {return ptmp2l;  }

    public void setptmp2l(long ptmp2l) { this.ptmp2l = ptmp2l; }



    public String getptmp1S() {return ptmp1S;  }

    public void setptmp1S(String ptmp1S) { this.ptmp1S = ptmp1S; }


    public String getptmp2S() { return ptmp2S; }

    public void setptmp2S(String ptmp2S) { this.ptmp2S = ptmp2S; }

    public Cronologia(long idCrono, long idCliente, posizioneGps posizioneGps, long dataVisualizzazione, int visualizzazione, long tmp1l, long tmp2l, String tmp1s, String tmp2s) {


        this.pIdCrono = idCrono;
        this.pIdCliente = idCliente;
        this.pPosizioneGps = posizioneGps;
        this.pDataVisualizzaione = dataVisualizzazione;
        this.visualizzazione = visualizzazione;
        this.ptmp1l = tmp1l;
        this.ptmp2l = tmp2l;
        this.ptmp1S = tmp1s;
        this.ptmp2S = tmp2s;

    }

    /**
     * Leaves ids and counters at 0 and the position and strings null.
     */
    public Cronologia() {


    }
}
