/*
 * Hosts the statistics screens: the intent extra tipoStatistica decides whether to add a
 * SlidingTabsGroup tagged "0_1" for offers (TIPOSLIDING 1) or one tagged "1_1" for activities
 * (TIPOSLIDING 4). It implements the callback interfaces of the statistics fragments and passes
 * each call to a group it finds by tag: monthly activity updates go to "1_1" and monthly sales
 * updates to "0_1". Opening the per-agent month view adds a group "0_3" in a separate container.
 * Exceptions while forwarding are only logged.
 */
package it.drd.statistiche;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.util.Calendar;

public class StatisticheNuove extends AppCompatActivity implements
        StatisticheOfferteMensiliFragment.AggiornaStatMensile,
        StatisticheAttivitaFragment.AggiornaSlidingAttivitaMensili,
        StatisticheAttivitaFragmentGrafico.AggiornaSlidingAttivitaMensili,
        StatisticheOfferteMensiliFragment.ApriSlidingMeseAgente,
        StatisticheOfferteMensiliFragment.VisualizzaOfferte, StatisticheOfferteMensiliFragmentGrafico.AggiornaStatVendutoMensile {

    /**
     * Starts at -1 and is replaced in onCreate by the intent extra, which itself gives -2 when the
     * extra is missing.
     */
    long idCliente = -1;
    public int tipoStatistica;
    int selezione;

    /**
     * Adds group "0_3" with TIPOSLIDING 2 only when no fragment has that tag yet; otherwise the
     * call changes nothing and the new arguments are dropped. The position is passed as a string,
     * ordering and month as ints.
     */
    @Override
    public void apriSlidingMeseAgente(int posizione, int ordinamento, int mese) {
        // trovo frammentro
        FragmentManager fm = getSupportFragmentManager();
        SlidingTabsGroup frOff = ((SlidingTabsGroup) fm.findFragmentByTag("0_3"));
        Log.i("MAIN", "RETAIN 0_3/" + frOff);
        if (frOff == null) {
            frOff = new SlidingTabsGroup();
            Bundle args = new Bundle();

            args.putInt(DGen.TIPOSLIDING, 2);
            args.putString(DGen.POSIZIONE, posizione + "");
            args.putInt("ordinamento", ordinamento);
            args.putInt("mese", mese);
            frOff.setArguments(args);
            fm.beginTransaction().add(R.id.container_fragment, frOff, "0_3").commit();
        }


    }

    @Override
    public void visualizzaOfferte(int anno, int mese, long idAgente, int tiposelezione) {
    }

    @Override
    public void aggiornaSlidingStatVendutoMensile(int position,int ordinamento, long idCliente) {
        Log.i("MAIN MENSILE", "_Deep____________Stat aggiorna sliding/" + position+"/"+ordinamento+"/"+idCliente);
        FragmentManager fm = getSupportFragmentManager();
        SlidingTabsGroup frOff = ((SlidingTabsGroup) fm.findFragmentByTag("0_1"));
        Log.i("MAIN MENSILE", "_Deep____________Stat aggiorna sliding/" + position+"/"+ordinamento+"/"+idCliente);
        try {
            frOff.aggiarnaStatisticheMensile(position,ordinamento, idCliente);
        } catch (Exception e) {
            Log.i("MAIN/", "MAIN 170___/" + e.getMessage());
        }
    }

    @Override
    public void aggiornaSlidingAttivitaMensili(long idAgente, int posizione) {
        FragmentManager fm = getSupportFragmentManager();
        SlidingTabsGroup frOff = ((SlidingTabsGroup) fm.findFragmentByTag("1_1"));
        try {

            frOff.aggiarnaStatisticheAttivitaMensili(idAgente, posizione);
        } catch (Exception e) {

            Log.i("MAIN/", "MAIN LAND ERRORE 145___/" + e.getMessage());
        }

    }


    /**
     * Adding only when findFragmentByTag finds nothing keeps a recreated activity, whose fragments
     * the FragmentManager restores, from holding two groups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistiche_nuove);

        idCliente = getIntent().getLongExtra("idCliente", -2);
        Log.i("STATISTICHE NUOVA", "STAT muova idCliente/" + idCliente + "/" + getIntent().getExtras());
        tipoStatistica = getIntent().getIntExtra("tipoStatistica", -1);
        // Any other value, including a missing extra (-1), adds no group; only the action bar
        // setup below runs.
        switch (tipoStatistica) {
            case 0:
                SlidingTabsGroup frOff = new SlidingTabsGroup();
                Bundle args = new Bundle();
                args.putInt(DGen.TIPOSLIDING, 1);
                args.putLong("idCliente", idCliente);
                // The offer group takes its position as a string under DGen.POSIZIONE, while the
                // activity group below takes "selezione" as an int.
                args.putString(DGen.POSIZIONE, selezione + "");
                frOff.setArguments(args);
                if (getSupportFragmentManager().findFragmentByTag("0_1") == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container_statistiche, frOff, "0_1").commit();
                }
                setTitle(getString(R.string.statisticheofferte));
                break;
            case 1:
                SlidingTabsGroup group = (SlidingTabsGroup) getSupportFragmentManager().findFragmentByTag("1_1");
                SlidingTabsGroup frOffAttivita = new SlidingTabsGroup();
                Bundle argsAtt = new Bundle();
                argsAtt.putInt(DGen.TIPOSLIDING, 4);
                Calendar cal = Calendar.getInstance();
                int thisYear = cal.get(Calendar.YEAR);
                argsAtt.putInt("selezione", selezione);
                argsAtt.putLong("idCliente", idCliente);
                frOffAttivita.setArguments(argsAtt);
                if (group == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container_statistiche, frOffAttivita, "1_1").commit();
                }
                setTitle(getString(R.string.statisticheattivita));
                break;

        }
        // Shows the up arrow; onOptionsItemSelected turns a tap on it into onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item acts as back, and the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        Log.i("OPRTION____", item.getItemId() + "");
        return super.onOptionsItemSelected(item);
    }
}
