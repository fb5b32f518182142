/*
 * Seeds the app database with one client through DataSourceTest.cliente, then starts
 * My_place_main_activity under Robolectric and checks its opening screen: three action-bar tabs
 * with the first one selected, ten drawer entries, the fragment tagged "FR1" attached, and a list
 * that holds only the seeded client.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnClientListWithTabsAndDrawer() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        DataSourceTest.cliente(ds, 1, "Cliente Prova", System.currentTimeMillis(), 45.0, 9.0, "Milano", "02");
        ds.close();

        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        // Runs the work the activity posted to the main thread before the checks, so the list can
        // be filled by the time it is read.
        ShadowLooper.idleMainLooper();

        android.support.v7.app.ActionBar bar = ((AppCompatActivity) a).getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals(0, bar.getSelectedNavigationIndex());
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        assertEquals(10, drawer.getAdapter().getCount());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("FR1"));
        ListView list = (ListView) a.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getCount() == 1);
        // The list items are posizioneGps records, and the name read back must be the one seeded
        // above.
        assertEquals("Cliente Prova", ((it.drd.genclienti.posizioneGps) list.getAdapter().getItem(0)).getpNome());
    }
}
