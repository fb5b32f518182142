package it.drd.genclienti;

/**
 * A client together with the id of the agent it belongs to, as the other ...Estesa classes
 * carry it for the area-manager copy of the data. Used by CronologiaEstesa.
 */
public class posizioneGpsEspansa extends posizioneGps {

	private long pIdAgente;

	public posizioneGpsEspansa() {
		super();
	}

	public long getpIdAgente() {
		return pIdAgente;
	}

	public void setpIdAgente(long pIdAgente) {
		this.pIdAgente = pIdAgente;
	}
}
