/*
 * Three distinct int constants, read statically without an instance, for identifying requests.
 */
package it.drd.genclienti;

public class GestionePermessi {

    public  static final int RICHIESTAPERMESSOMACCHINAFOTOGRAFICA = 111;
    public  static final int RICHIESTAPERMESSOLOCALIZZAZIONE = 222;
    public static final int RICHIESTAPERMESSOMLETTURASCRITTURASD = 333;

}
