/*
 * Settings screen for listino options. The currency is stored through DataSourceListino; the
 * discount-print flag and the general and transport conditions are stored through DataSource.
 * Other entries open further screens: agent settings, LIstinoMain, logo choice and InAppActivity.
 * onCreate calls loadPreferences before inflating settings_listino, because the summaries read the
 * fields it fills. Every change listener persists the value itself and returns false, so the
 * preference framework never applies the change on its own. onPostCreate adds a toolbar whose
 * navigation button closes the screen.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import it.drd.genclienti.Proprieta;
import it.drd.listinogestione.DGenListino;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.LIstinoMain;
import it.drd.listinogestione.ProprietaListino;
import it.drd.ordinipreventivi.Order_choose_Logo;

public class UserSettingActivity_listini extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	protected static final int RESULT_SETTINGS = 0;
    /**
     * Set to true only when loadPreferences throws.
     */
    public boolean coordinatedaCitta;
    String condizioniGenerali;
    /**
     * Loaded from the STAMPASCONTO row; it defaults to true when no row exists.
     */
    boolean stampaSconto;
    String condizioniTrasporto;
    String nomeAgente;
    String codiceagente;
    /**
     * Read from the VALUTALISTINI row of the listino store; it stays null if that row is missing.
     */
    String valutaS;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three levels above the preference list to its enclosing LinearLayout, and the
        // toolbar is inserted there; the cast fails if the hierarchy differs.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        // The navigation icon closes the activity.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void loadPreferences() {

        // An exception anywhere here skips the rest of the block, including the close of mData,
        // and reaches the outer catch.
        try {

            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            DataSource mData = new DataSource(getApplicationContext());

            mData.open();

            // A missing row yields "" so the summaries and preference copies below never receive
            // null.
            Proprieta condizioGeneraliP = mData.getProprietaFromName(Proprieta.CONDIZIONIGENERALI);
            if (condizioGeneraliP == null)
                condizioniGenerali = "";
            else
                condizioniGenerali = condizioGeneraliP.getpTxtProprieta();

            Proprieta condizioniTrasportoP = mData.getProprietaFromName(Proprieta.CONDIZIONITRAPORTO);
            if (condizioniTrasportoP == null)
                condizioniTrasporto = "";
            else
                condizioniTrasporto = condizioniTrasportoP.getpTxtProprieta();

            Proprieta nomeagenteP = mData.getProprietaFromName(Proprieta.NOMEAGENTE);
            if (nomeagenteP == null)
                nomeAgente = "";
            else
                nomeAgente = nomeagenteP.getpTxtProprieta();

            Proprieta codiceAgenteP = mData.getProprietaFromName(Proprieta.CODICEAGENTE);
            if (codiceAgenteP == null)
                codiceagente = "";
            else
                codiceagente = codiceAgenteP.getpTxtProprieta();

            // The flag is read through getpBooProprieta rather than the text getter; an absent row
            // means true.
            Proprieta stampaScontoP = mData.getProprietaFromName(Proprieta.STAMPASCONTO);
            if (stampaScontoP == null)
                stampaSconto = true;
            else
                stampaSconto = stampaScontoP.getpBooProprieta();

            // Only these three text values are copied into shared preferences here; transport
            // conditions and the discount flag are not.
            DGen.SavePreferencesString(getApplicationContext(), Proprieta.CONDIZIONIGENERALI, condizioniGenerali);
            DGen.SavePreferencesString(getApplicationContext(), Proprieta.NOMEAGENTE, nomeAgente);
            DGen.SavePreferencesString(getApplicationContext(), Proprieta.CODICEAGENTE, codiceagente);

            mData.close();

            // The second store is opened only after the first has been closed.
            DataSourceListino mDataL = new DataSourceListino(getApplicationContext());
            mDataL.open();

            ProprietaListino valutaP = mDataL.getProprietaFromName(ProprietaListino.VALUTALISTINI);
            // If the VALUTALISTINI row is missing, valutaP is null and getpTxtProprieta throws.
            // The finally block still closes mDataL, and the exception reaches the outer catch,
            // leaving valutaS null and setting coordinatedaCitta.
            try {
                valutaS = valutaP.getpTxtProprieta();
            } finally {
                mDataL.close();
            }

        } catch (Exception e) {
            coordinatedaCitta = true;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		{
            Context context = getApplicationContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            loadPreferences();
        }

        {
            // Each key looked up below must exist in settings_listino, or findPreference returns
            // null and the next call on it throws.
            addPreferencesFromResource(R.xml.settings_listino);

            Preference agente = findPreference("agente");
            // Opens the agent-detail screen with request code RESULT_SETTINGS (0).
            agente.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {


                    Intent i = new Intent(UserSettingActivity_listini.this,
                            UserSettingActivity_Agente.class);
                    startActivityForResult(i, RESULT_SETTINGS);

                    // Returning false leaves the click unconsumed, so the preference's own click
                    // handling still runs after the activity is started.
                    return false;
                }
            });

            Preference elencoListini = findPreference("elencolistini");
            // Opens LIstinoMain, also with request code 0.
            elencoListini.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {


                    Intent i = new Intent(UserSettingActivity_listini.this,
                            LIstinoMain.class);
                    startActivityForResult(i, RESULT_SETTINGS);

                    return false;
                }
            });

            final Preference valuta = findPreference("valuta");
            valuta.setSummary(valutaS);
            // The currency goes to the listino store, not to DataSource like the other values on
            // this screen.
            valuta.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {


                    // The summary is set by hand because returning false below keeps the framework
                    // from applying the value.
                    valuta.setSummary(newValue.toString());
                    DataSourceListino mData = new DataSourceListino(getApplicationContext());

                    mData.open();

                    ProprietaListino plistino = mData.getProprietaFromName(ProprietaListino.VALUTALISTINI);
                    // Insert-or-update on VALUTALISTINI, with true and -1 as the last two
                    // arguments.
                    if (plistino != null)
                        mData.aggiornaProprietaFromName(ProprietaListino.VALUTALISTINI, newValue.toString(), true, -1);
                    else
                        mData.addProprieta(ProprietaListino.VALUTALISTINI, newValue.toString(), true, -1);

                    // The currency is copied into shared preferences through DGen under the
                    // ProprietaListino key.
                    DGen.SavePreferencesString(getApplicationContext(), ProprietaListino.VALUTALISTINI, newValue.toString());

                    mData.close();

                    // Runs after close and signals the change through DGenListino rather than
                    // DGen.
                    DGenListino.databaseAggiornatoListino(getApplicationContext());

                    return false;
                }
            });

            // Returns false so the preference's default click behaviour is not suppressed.
            valuta.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    return false;
                }
            });

            // The cast requires the "stampaSconto" entry to be a CheckBoxPreference.
            final CheckBoxPreference stampaScontoPr = (CheckBoxPreference) findPreference("stampaSconto");
            stampaScontoPr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    DataSource mData = new DataSource(getApplicationContext());
                    // A checkbox delivers its new state as a Boolean, unboxed here.
                    boolean stampa = (Boolean) newValue;

                    mData.open();

                    Proprieta prop = mData.getProprietaFromName(Proprieta.STAMPASCONTO);
                    // The flag is stored in the boolean field, with empty text; an existing row is
                    // updated, otherwise one is added.
                    if (prop != null)
                        //Aggiorno
                        mData.aggiornaProprietaFromName(Proprieta.STAMPASCONTO, "", stampa, -1);
                    else
                        //aggiungo
                        mData.addProprieta(Proprieta.STAMPASCONTO, "", stampa, -1);

                    // The tick is applied by hand because returning false would otherwise leave
                    // the box unchanged. Example: tapping an unchecked box gives newValue true, so
                    // the row stores true and setChecked(true) shows the tick.
                    stampaScontoPr.setChecked(stampa);

                    // Unlike the text settings, the flag is not copied into shared preferences
                    // here.
                    DGen.databaseAggiornato(getApplicationContext());

                    mData.close();

                    return false;
                }
            });

            Preference condizionigenerali = findPreference("condizionigenerali");
            condizionigenerali.setSummary(condizioniGenerali);
            // Same persist flow as the other text settings, keyed on CONDIZIONIGENERALI.
            condizionigenerali.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    condizionigenerali.setSummary(newValue.toString());

                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();
                    Proprieta prop = mData.getProprietaFromName(Proprieta.CONDIZIONIGENERALI);
                    if (prop != null)
                        //Aggiorno
                        mData.aggiornaProprietaFromName(Proprieta.CONDIZIONIGENERALI, newValue.toString(), true, -1);
                    else
                        //aggiungo
                        mData.addProprieta(Proprieta.CONDIZIONIGENERALI, newValue.toString(), true, -1);

                    mData.aggiornaProprietaFromName(Proprieta.CONDIZIONIGENERALI, newValue.toString(), true, -1);

                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.CONDIZIONIGENERALI, newValue.toString());

                    DGen.databaseAggiornato(getApplicationContext());


                    mData.close();

                    return false;
                }
            });
            Preference condizionitrasporto = findPreference("condizionitrasporto");
            condizionitrasporto.setSummary(condizioniTrasporto);
            // Same flow, keyed on CONDIZIONITRAPORTO; this is also the key loadPreferences reads.
            condizionitrasporto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    condizionitrasporto.setSummary(newValue.toString());

                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();
                    Proprieta prop = mData.getProprietaFromName(Proprieta.CONDIZIONITRAPORTO);
                    if (prop != null)
                        //Aggiorno
                        mData.aggiornaProprietaFromName(Proprieta.CONDIZIONITRAPORTO, newValue.toString(), true, -1);
                    else
                        //aggiungo
                        mData.addProprieta(Proprieta.CONDIZIONITRAPORTO, newValue.toString(), true, -1);

                    mData.aggiornaProprietaFromName(Proprieta.CONDIZIONITRAPORTO, newValue.toString(), true, -1);

                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.CONDIZIONITRAPORTO, newValue.toString());

                    DGen.databaseAggiornato(getApplicationContext());


                    mData.close();

                    return false;
                }
            });

            Preference listinoLogo = findPreference("logo");
            // Opens Order_choose_Logo with request code 0.
            listinoLogo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {

                    Intent i = new Intent(UserSettingActivity_listini.this, Order_choose_Logo.class);
                    startActivityForResult(i, RESULT_SETTINGS);

                    return false;
                }
            });

            Preference acquista = findPreference("acquista");
            acquista.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {

                    // Uses startActivity, so unlike the other navigation entries no result is
                    // requested.
                    Intent i = new Intent(UserSettingActivity_listini.this, InAppActivity.class);
                    startActivity(i);

                    return false;
                }
            });

        }

    }

    /**
     * Inflates cancel_menu into the given menu and logs the call.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cancel_menu, menu);
        Log.i("INFLATE MENUU", "");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i("SELECTEDS", "" + item.getItemId());

        // The save and cancel items are consumed with no action; any other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.action_pwd_save:
            case R.id.action_pwd_cancel_gen:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

}
