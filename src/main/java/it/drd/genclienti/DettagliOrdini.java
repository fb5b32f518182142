package it.drd.genclienti;

/**
 * Mutable record for one order line, holding the identifiers, naming, pricing and packaging values
 * of a single item within an offer, plus six spare generic fields. Every value is stored as given,
 * through the constructor, a setter or direct field access. Nothing here combines price, VAT,
 * quantity or the three discounts into a total; any such arithmetic happens wherever these values
 * are read. Unlike the financial records, the offer id and the client id are two separate fields
 * here, so setting one never changes the other.
 */
public class DettagliOrdini {

    public long idDettaglio ;
    /**
     * Independent of idCliente below, unlike the financial records where one field serves both
     * roles.
     */
    public long idOfferta ;
    public long idItem ;
    public long idListino ;
    /**
     * Capitalised, unlike its neighbours; setNomeListino assigns it without this because the
     * parameter name differs only in letter case.
     */
    public String NomeListino ;
    public String codiceItem ;
    public String nomeItem ;
    public String descrizioneEstesa ;
    public String valuta ;
    /**
     * Amounts and quantities are float, which holds about seven significant digits: 16777217
     * cannot be stored exactly and becomes 16777216, and a value such as 0.1 is only approximated.
     */
    public float importoUnitario ;
    public float IVA ;
    public float quantita ;
    /**
     * Three discount slots are stored side by side; this class applies none of them and enforces
     * no range on them.
     */
    public float sconto1 ;
    public float sconto2 ;
    public float sconto3 ;
    /**
     * Kept as a long rather than a boolean, so any value is accepted; the class attaches no
     * meaning to particular numbers.
     */
    public long dettaglioVisibile ;
    public String unitaDiMisura ;
    public String famiglia ;
    public String sottoFamiglia  ;
    /**
     * Also a long with no enforced range, set only through the constructor, the setter or the
     * public field.
     */
    public long itemModificato ;
    public long idCliente ;
    public long longTmp1 ;
    public float confezione;
    public float quantitaminima;

    /**
     * The three long and three String spare fields are copied in and out unchanged, with no logic
     * attached here.
     */
    public long ttt1  ;
    public long ttt2 ;
    public long ttt3 ;
    public String sss1 ;
    public String sss2 ;
    public String sss3 ;

    /**
     * No-arg form leaves numbers at 0 and Strings at null, so a bare instance has zero quantity
     * and zero price until filled.
     */
    public  DettagliOrdini() {

    }

    /**
     * Thirty positional arguments where long, float and String runs repeat; swapping two
     * neighbours of the same type, such as quantita and sconto1, still compiles and silently
     * stores the wrong value.
     */
    public  DettagliOrdini(long idDettaglio, long idOfferta, long idItem, long idListino, String nomeListino, String codiceItem, String nomeItem,
                           String descrizioneEstesa, String valuta, float importoUnitario, float IVA, float quantita, float sconto1,
                           float sconto2, float sconto3, long dettaglioVisibile, String unitaDiMisura, String famiglia,
                           String sottoFamiglia, long itemModificato, long idCliente, long longTmp1, float confezione, float quantitaminima,
                           long ttt1, long ttt2, long ttt3, String sss1, String sss2, String sss3) {
        this.idDettaglio = idDettaglio;
        this.idOfferta = idOfferta;
        this.idItem = idItem;
        this.idListino = idListino;
        // The parameter nomeListino feeds the capitalised field NomeListino.
        this.NomeListino = nomeListino;
        this.codiceItem = codiceItem;
        this.nomeItem = nomeItem;
        this.descrizioneEstesa = descrizioneEstesa;
        this.valuta = valuta;
        this.importoUnitario = importoUnitario;
        this.IVA = IVA;
        this.quantita = quantita;
        this.sconto1 = sconto1;
        this.sconto2 = sconto2;
        this.sconto3 = sconto3;
        this.dettaglioVisibile = dettaglioVisibile;
        this.unitaDiMisura = unitaDiMisura;
        this.famiglia = famiglia;
        this.sottoFamiglia = sottoFamiglia;
        this.itemModificato = itemModificato;
        this.idCliente = idCliente;
        this.longTmp1 = longTmp1;
        this.confezione = confezione;
        this.quantitaminima = quantitaminima;
        this.ttt1 = ttt1;
        this.ttt2 = ttt2;
        this.ttt3 = ttt3;
        this.sss1 = sss1;
        this.sss2 = sss2;
        this.sss3 = sss3;
    }

    public long getIdDettaglio() {
        return idDettaglio;
    }

    public void setIdDettaglio(long idDettaglio) {
        this.idDettaglio = idDettaglio;
    }

    public long getIdOfferta() {
        return idOfferta;
    }

    public void setIdOfferta(long idOfferta) {
        this.idOfferta = idOfferta;
    }

    public long getIdItem() {
        return idItem;
    }

    public void setIdItem(long idItem) {
        this.idItem = idItem;
    }

    public long getIdListino() {
        return idListino;
    }

    public void setIdListino(long idListino) {
        this.idListino = idListino;
    }

    public String getNomeListino() {
        return NomeListino;
    }

    public void setNomeListino(String nomeListino) {
        // No this prefix is needed because the parameter nomeListino and the field NomeListino
        // differ in case.
        NomeListino = nomeListino;
    }

    public String getCodiceItem() {
        return codiceItem;
    }

    public void setCodiceItem(String codiceItem) {
        this.codiceItem = codiceItem;
    }

    public String getNomeItem() {
        return nomeItem;
    }

    public void setNomeItem(String nomeItem) {
        this.nomeItem = nomeItem;
    }

    public String getDescrizioneEstesa() {
        return descrizioneEstesa;
    }

    public void setDescrizioneEstesa(String descrizioneEstesa) {
        this.descrizioneEstesa = descrizioneEstesa;
    }

    public String getValuta() {
        return valuta;
    }

    public void setValuta(String valuta) {
        this.valuta = valuta;
    }

    public float getImportoUnitario() {
        return importoUnitario;
    }

    public void setImportoUnitario(float importoUnitario) {
        this.importoUnitario = importoUnitario;
    }

    public float getIVA() {
        return IVA;
    }

    public void setIVA(float IVA) {
        this.IVA = IVA;
    }

    public float getQuantita() {
        return quantita;
    }

    public void setQuantita(float quantita) {
        this.quantita = quantita;
    }

    public float getSconto1() {
        return sconto1;
    }

    public void setSconto1(float sconto1) {
        this.sconto1 = sconto1;
    }

    public float getSconto2() {
        return sconto2;
    }

    public void setSconto2(float sconto2) {
        this.sconto2 = sconto2;
    }

    public float getSconto3() {
        return sconto3;
    }

    public void setSconto3(float sconto3) {
        this.sconto3 = sconto3;
    }

    public long getDettaglioVisibile() {
        return dettaglioVisibile;
    }

    public void setDettaglioVisibile(long dettaglioVisibile) {
        this.dettaglioVisibile = dettaglioVisibile;
    }

    public String getFamiglia() {
        return famiglia;
    }

    public void setFamiglia(String famiglia) {
        this.famiglia = famiglia;
    }

    public String getSottoFamiglia() {
        return sottoFamiglia;
    }

    public void setSottoFamiglia(String sottoFamiglia) {
        this.sottoFamiglia = sottoFamiglia;
    }

    public String getUnitaDiMisura() {
        return unitaDiMisura;
    }

    public void setUnitaDiMisura(String unitaDiMisura) {
        this.unitaDiMisura = unitaDiMisura;
    }

    public long getItemModificato() {
        return itemModificato;
    }

    public void setItemModificato(long itemModificato) {
        this.itemModificato = itemModificato;
    }

    public long getLongTmp1() {
        return longTmp1;
    }

    public void setLongTmp1(long longTmp1) {
        this.longTmp1 = longTmp1;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public float getConfezione() {
        return confezione;
    }

    public void setConfezione(float confezione) {
        this.confezione = confezione;
    }

    public float getQuantitaminima() {
        return quantitaminima;
    }

    public void setQuantitaminima(float quantitaminima) {
        this.quantitaminima = quantitaminima;
    }

    public  long getTtt1() {
        return ttt1;
    }

    public void setTtt1(long ttt1) {
        this.ttt1 = ttt1;
    }

    public long getTtt2() {
        return ttt2;
    }

    public void setTtt2(long ttt2) {
        this.ttt2 = ttt2;
    }

    public long getTtt3() {
        return ttt3;
    }

    public void setTtt3(long ttt3) {
        this.ttt3 = ttt3;
    }

    public String getSss1() {
        return sss1;
    }

    public void setSss1(String sss1) {
        this.sss1 = sss1;
    }

    public String getSss2() {
        return sss2;
    }

    public void setSss2(String sss2) {
        this.sss2 = sss2;
    }

    public String getSss3() {
        return sss3;
    }

    public void setSss3(String sss3) {
        this.sss3 = sss3;
    }
}
