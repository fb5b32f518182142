/*
 * Holds one agent's data as a plain mutable object: numeric id, code, name, mail, area and macro
 * area, a note, three link strings, a color and a selection flag. Every field is public, so
 * callers can use the fields directly or the accessors, which reach the same storage. The
 * eleven-argument constructor fills every field except AgtSelezionato and Agtmp1S, which keep 0
 * and null. The empty constructor leaves every field at its default, to be filled through setters.
 */
package it.drd.genclienti;

import android.util.Log;

public class Agenti {

    public String nomeAgente;
    public String codiceAgente;
    public long IDagente;
    public String mailAgente;
    public String areaAgente;
    public String macroAreaAgente;
    public String nota;
    public String linkDatabase;
    public int Colore;
    /**
     * An int flag, not a boolean. No constructor sets it, so a new object holds 0 until
     * setAgtSelezionato is called.
     */
    public int AgtSelezionato;
    public String linkOrdine;
    public String linkListino;
    public String Agtmp1S;

    public int getAgtSelezionato() {
        return AgtSelezionato;
    }

    public void setAgtSelezionato(int agtSelezionato) {
        AgtSelezionato = agtSelezionato;
    }



    public int getColore() {
        return Colore;
    }

    public void setColore(int colore) {
        Colore = colore;
    }

    public String getAgtmp1S() {
        return Agtmp1S;
    }

    public void setAgtmp1S(String agtmp1S) {
        Agtmp1S = agtmp1S;
    }

    public long getpIDagente() {
        return IDagente;
    }

    public void setpIDagente(long IDagente) {
        this.IDagente = IDagente;
    }

    public String getpcodiceAgente() {
        return codiceAgente;
    }

    public void setpcodiceAgente(String codiceAgente) {
        this.codiceAgente = codiceAgente;
    }

    public String getpnomeAgente() {
        return nomeAgente;
    }

    public void setpnomeAgente(String nomeAgente) {
        this.nomeAgente = nomeAgente;
    }

    public String getpmailAgente() {
        return mailAgente;
    }

    public void setpmailAgente(String mailAgente) {
        this.mailAgente = mailAgente;
    }

    public String getpAreaAgente() {
        return areaAgente;
    }

    public void setpAreaAgente(String areaAgente) {
        this.areaAgente = areaAgente;
    }

    public String getpMacroAreaAgente() {
        return macroAreaAgente;
    }

    /**
     * The setter spells macro with a lowercase m, while the getter is getpMacroAreaAgente; both
     * use macroAreaAgente.
     */
    public void setpmacroAreaAgente(String macrocA) {
        this.macroAreaAgente = macrocA;
    }

    public String getpnota() {
        return nota;
    }

    public void setpnota(String  nota) {
        this.nota = nota;
    }

    public String getplinkDatabase() {
        return linkDatabase;
    }

    public void setplinkDatabase(String linkdb) {
        this.linkDatabase = linkdb;
    }

    public String getpLinkOrdine() {
        return linkOrdine;
    }

    public void setpLinkOrdine(String linkOrdine) {
        this.linkOrdine = linkOrdine;
    }

    public String getpLinkListino() {
        return linkListino;
    }

    public void setpLinkListino(String linkListino) {
        this.linkListino = linkListino;
    }



    /**
     * Arguments arrive in a different order from the field declarations: id first, then code,
     * name, mail, area, macro area, note, the three links, and colore last.
     */
    public Agenti(long IDagente, String codiceAgente, String nomeAgente, String mailAngente, String Aarea, String Amacroarea, String nota, String linkdb, String LinkOrdine, String LinkListino, int colore) {

        Log.i("AGENTI NEW AGENTI", "AGENTI NEW/" + nomeAgente + "/" + mailAngente);

        this.IDagente = IDagente;
        this.codiceAgente = codiceAgente;
        this.nomeAgente = nomeAgente;
        this.mailAgente = mailAngente;
        this.areaAgente = Aarea;
        this.macroAreaAgente = Amacroarea;
        this.nota = nota;
        this.linkDatabase = linkdb;
        this.linkOrdine = LinkOrdine;
        this.linkListino = LinkListino;
        this.Colore = colore;

        // This log reads the field after assignment, while the first log used the parameter, so
        // the two lines show the name as passed and as stored.
        Log.i("AGENTI NEW AGENTI", "AGENTI NEW/" + this.nomeAgente + "/" + mailAngente);

    }
    public Agenti() {
    }
}
