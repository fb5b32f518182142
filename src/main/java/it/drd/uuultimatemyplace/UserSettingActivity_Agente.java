/*
 * Edits the agent's name, code, mail and mobile number, which are kept as named property rows
 * through DataSource. onCreate first calls loadPreferences, which reads each row into a field
 * (empty string when the row is absent) and copies the values into shared preferences through
 * DGen. It then inflates settings_agente and shows those fields as summaries. Each change listener
 * writes the new value back to the database and to shared preferences, marks the database as
 * updated, and returns false so the preference framework stores nothing itself. onPostCreate adds
 * a toolbar whose navigation button closes the screen.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import it.drd.genclienti.Proprieta;

public class UserSettingActivity_Agente extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    protected static final int RESULT_SETTINGS = 0;
    /**
     * Set to true only when loadPreferences throws; nothing else in this class assigns it.
     */
    public boolean coordinatedaCitta;
    /**
     * Text values filled by loadPreferences and used as the initial summaries in onCreate; they
     * stay null if loading fails before reaching them.
     */
    String condizioniGenerali;
    String nomeAgente;
    String mailAgente;
    String codiceagente;
    String cellagente;
    String valutaS;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three levels above the preference list to reach its enclosing LinearLayout; the
        // cast throws ClassCastException if the inflated hierarchy has a different shape.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        // The navigation icon closes the activity with finish, the same as pressing back.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void loadPreferences() {

        // Any exception in this block skips the remaining reads and the close call, and goes
        // straight to the catch below.
        try {

            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            // Opened here and closed only at the end of the try, so every lookup has to sit
            // between open and close.
            DataSource mData = new DataSource(getApplicationContext());

            mData.open();

            // Each lookup follows the same pattern: a missing row yields "" so that the later
            // setSummary and SavePreferencesString calls get a non-null string. For example, with
            // no NOMEAGENTE row, nomeAgente becomes "".
            Proprieta condizioGeneraliP = mData.getProprietaFromName(Proprieta.CONDIZIONIGENERALI);
            if (condizioGeneraliP == null)
                condizioniGenerali = "";
            else
                condizioniGenerali = condizioGeneraliP.getpTxtProprieta();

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

            Proprieta mailagente = mData.getProprietaFromName(Proprieta.MAILAGENTE);
            if (mailagente == null)
                mailAgente = "";
            else
                mailAgente = mailagente.getpTxtProprieta();

            Proprieta celAgente = mData.getProprietaFromName(Proprieta.CELLULAREAGENTE);
            if (celAgente == null)
                cellagente = "";
            else
                cellagente = celAgente.getpTxtProprieta();


            // Copies the database values into shared preferences under the same Proprieta keys, so
            // code that reads preferences sees what the database holds.
            DGen.SavePreferencesString(getApplicationContext(), Proprieta.CONDIZIONIGENERALI, condizioniGenerali);
            DGen.SavePreferencesString(getApplicationContext(), Proprieta.NOMEAGENTE, nomeAgente);

            DGen.SavePreferencesString(getApplicationContext(), Proprieta.CODICEAGENTE, codiceagente);
            DGen.SavePreferencesString(getApplicationContext(), Proprieta.MAILAGENTE, mailAgente);
            DGen.SavePreferencesString(getApplicationContext(), Proprieta.CELLULAREAGENTE, cellagente);

            mData.close();

        } catch (Exception e) {
            // Marks the failure; fields not yet read keep their previous values.
            coordinatedaCitta = true;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            Context context = getApplicationContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            // Must run before the summaries below are set, because they read the fields this call
            // fills.
            loadPreferences();
        }

        {
            // Each key looked up below must exist in settings_agente; otherwise findPreference
            // returns null and the following setSummary call throws.
            addPreferencesFromResource(R.xml.settings_agente);

            Preference nomeagente = findPreference("nomeagente");
            nomeagente.setSummary(nomeAgente);
            nomeagente.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // The summary is set by hand because returning false below stops the framework
                    // from applying the new value.
                    nomeagente.setSummary(newValue.toString());

                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();
                    Proprieta prop = mData.getProprietaFromName(Proprieta.NOMEAGENTE);
                    // Insert-or-update: an existing NOMEAGENTE row is updated, otherwise a new row
                    // is added, in both cases with true and -1 as the last two arguments.
                    if (prop != null)
                        //Aggiorno
                        mData.aggiornaProprietaFromName(Proprieta.NOMEAGENTE, newValue.toString(), true, -1);
                    else
                        //aggiungo
                        mData.addProprieta(Proprieta.NOMEAGENTE, newValue.toString(), true, -1);

                    mData.aggiornaProprietaFromName(Proprieta.NOMEAGENTE, newValue.toString(), true, -1);

                    // Keeps the shared-preference copy in step with the database row.
                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.NOMEAGENTE, newValue.toString());

                    DGen.databaseAggiornato(getApplicationContext());


                    mData.close();

                    // False tells the preference framework to discard the change, so the only
                    // stored copies are the database row and the DGen preference written above.
                    return false;
                }
            });
            Preference codiceAgente = findPreference("codiceagente");
            codiceAgente.setSummary(codiceagente);
            // Same flow as the name listener, keyed on CODICEAGENTE.
            codiceAgente.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    codiceAgente.setSummary(newValue.toString());

                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();
                    Proprieta prop = mData.getProprietaFromName(Proprieta.CODICEAGENTE);
                    if (prop != null)
                        //Aggiorno
                        mData.aggiornaProprietaFromName(Proprieta.CODICEAGENTE, newValue.toString(), true, -1);
                    else
                        //aggiungo
                        mData.addProprieta(Proprieta.CODICEAGENTE, newValue.toString(), true, -1);

                    mData.aggiornaProprietaFromName(Proprieta.CODICEAGENTE, newValue.toString(), true, -1);

                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.CODICEAGENTE, newValue.toString());

                    DGen.databaseAggiornato(getApplicationContext());


                    mData.close();

                    return false;
                }
            });
            final Preference mailAgenteP = findPreference("mailagente");
            mailAgenteP.setSummary(mailAgente);
            // Same flow as the name listener, keyed on MAILAGENTE.
            mailAgenteP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    mailAgenteP.setSummary(newValue.toString());

                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();
                    Proprieta prop = mData.getProprietaFromName(Proprieta.MAILAGENTE);
                    if (prop != null)
                        //Aggiorno
                        mData.aggiornaProprietaFromName(Proprieta.MAILAGENTE, newValue.toString(), true, -1);
                    else
                        //aggiungo
                        mData.addProprieta(Proprieta.MAILAGENTE, newValue.toString(), true, -1);

                    mData.aggiornaProprietaFromName(Proprieta.MAILAGENTE, newValue.toString(), true, -1);

                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.MAILAGENTE, newValue.toString());

                    DGen.databaseAggiornato(getApplicationContext());


                    mData.close();

                    return false;
                }
            });
            // The cast requires the "cellulareAgente" entry in settings_agente to be an
            // EditTextPreference.
            final EditTextPreference cellAgenteP = (EditTextPreference) findPreference("cellulareAgente");
            // The phone input type makes the dialog's text field offer the phone keypad.
            cellAgenteP.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
            cellAgenteP.setSummary(cellagente);
            // Same flow as the name listener, keyed on CELLULAREAGENTE.
            cellAgenteP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    cellAgenteP.setSummary(newValue.toString());

                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();
                    Proprieta prop = mData.getProprietaFromName(Proprieta.CELLULAREAGENTE);
                    if (prop != null)
                        //Aggiorno
                        mData.aggiornaProprietaFromName(Proprieta.CELLULAREAGENTE, newValue.toString(), true, -1);
                    else
                        //aggiungo
                        mData.addProprieta(Proprieta.CELLULAREAGENTE, newValue.toString(), true, -1);

                    mData.aggiornaProprietaFromName(Proprieta.CELLULAREAGENTE, newValue.toString(), true, -1);

                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.CELLULAREAGENTE, newValue.toString());

                    DGen.databaseAggiornato(getApplicationContext());


                    mData.close();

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

        // The save and cancel items are consumed with no further action; any other item, such as
        // home, goes to the default handling.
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
