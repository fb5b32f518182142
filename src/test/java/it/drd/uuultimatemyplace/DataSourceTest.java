/*
 * Robolectric tests for DataSource. A new DataSource is built on the application context and
 * opened before each test, then closed after it. A static helper inserts clients that differ only
 * in type, name, date, coordinates, city and phone. A second helper maps a result list to its
 * names so that ordering can be compared. One test takes a client through insert, read, update and
 * deletion together with its contacts and activities, and the other checks sorting and filtering
 * over three clients.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.posizioneGps;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    private DataSource ds;

    @Before
    public void setUp() {
        ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
    }

    @After
    public void tearDown() {
        ds.close();
    }

    /**
     * Every other addCliente argument is fixed, so tests control only these seven values. The
     * returned value is used as the client id for later lookups.
     */
    static long cliente(DataSource ds, long tipo, String nome, long data, double lat, double lon, String citta, String tel) {
        return ds.addCliente(tipo, nome, data, lat, lon, "", "Via Roma 1", citta, 0f, 0, null, "", "", tel,
                "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
    }

    /**
     * Keeps list order, so assertEquals against Arrays.asList checks both membership and sort
     * order.
     */
    private static List<String> nomi(List<posizioneGps> clienti) {
        List<String> n = new ArrayList<String>();
        for (posizioneGps c : clienti) n.add(c.getpNome());
        return n;
    }

    @Test
    public void clientAddedReadUpdatedAndDeletedWithContactsAndActivities() {
        long id = cliente(ds, 1, "Rossi Srl", 1000, 45.46, 9.19, "Milano", "02123");
        posizioneGps c = ds.getCliente(id);
        assertEquals("Rossi Srl", c.getpNome());
        assertEquals("Milano", c.getpCitta());
        assertEquals(45.46, c.getpLatitudine(), 1e-9);

        // The change is written back through aggiornaClienteDaItem and then read again by id,
        // which shows the update was stored and not only set on the object.
        c.setpnome("Rossi Spa");
        ds.aggiornaClienteDaItem(c);
        assertEquals("Rossi Spa", ds.getCliente(id).getpNome());

        ds.addreferente(id, "Mario", "Bianchi", "Acquisti", "", "0212", "", "333", "m@b.it", null);
        ds.addattivita(id, -1, -1, 5000, 0, "Visita", 1, 2, "");
        assertEquals(1, ds.getReferenteIdCliente(id).size());
        List<Attivita> att = ds.getAttivitaIdCliente(id, "DESC");
        assertEquals(1, att.size());
        assertEquals("Visita", att.get(0).getpDescrizioneAttivita());

        // After these three calls the client lookup must return null and both child lists must be
        // empty.
        ds.deleteReferentiCliente(c);
        ds.deleteAttivitaCliente(c);
        ds.deleteNota(c);
        assertNull(ds.getCliente(id));
        assertEquals(0, ds.getReferenteIdCliente(id).size());
        assertEquals(0, ds.getAttivitaIdCliente(id, "DESC").size());
    }

    @Test
    public void clientListSortedAndFiltered() {
        cliente(ds, 1, "Beta", 3000, 45.0, 9.0, "Torino", "011");
        cliente(ds, 2, "Alfa", 1000, 41.9, 12.5, "Roma", "06");
        cliente(ds, 1, "Gamma", 2000, 45.1, 9.1, "Milano", "02");

        assertEquals(java.util.Arrays.asList("Alfa", "Beta", "Gamma"),
                nomi(ds.sortingModulareTipologia("ASC", "name", null, "-1", 0, 0, false, false, -1L, false)));
        // Descending by date: Beta 3000, Gamma 2000, Alfa 1000.
        assertEquals(java.util.Arrays.asList("Beta", "Gamma", "Alfa"),
                nomi(ds.sortingModulareTipologia("DESC", "datainmillis", null, "-1", 0, 0, false, false, -1L, false)));
        // nearest to Rome first
        assertEquals("Alfa", ds.sortingModulareTipologia("ASC", "distanza", null, "-1", 41.9, 12.5, false, false, -1L, false).get(0).getpNome());
        // one type only
        assertEquals(java.util.Arrays.asList("Beta", "Gamma"),
                nomi(ds.sortingModulareTipologia("ASC", "name", null, "1", 0, 0, false, false, -1L, false)));
        // search by name, by city (extended) and by phone
        assertEquals(java.util.Arrays.asList("Gamma"),
                nomi(ds.sortingModulareTipologia("ASC", "name", "gam", "-1", 0, 0, false, false, -1L, false)));
        // Setting the seventh argument lets the search text match the city, so "Torino" finds only
        // Beta.
        assertEquals(java.util.Arrays.asList("Beta"),
                nomi(ds.sortingModulareTipologia("ASC", "name", "Torino", "-1", 0, 0, true, false, -1L, false)));
        // Setting the eighth argument matches the phone, and "06" is only Alfa's number.
        assertEquals(java.util.Arrays.asList("Alfa"),
                nomi(ds.sortingModulareTipologia("ASC", "name", "06", "-1", 0, 0, false, true, -1L, false)));
    }
}
