package it.drd.uuultimatemyplace;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Impostazioni dei PDF (rapportino): "richiedifirma" (chiedere la firma prima del rapportino) e
 * "addFiles" (aggiungere il rapportino ai file del cliente). Ogni modifica si salva nelle
 * preferenze e aggiorna subito DGen.richiediFirma e DGen.addFiles, che la schermata principale
 * rilegge comunque al ritorno.
 */
public class UserSettingActivity_pdf extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String RICHIEDIFIRMA = "richiedifirma";
    public static final String ADDFILES = "addFiles";

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Stessa barra delle altre impostazioni, in cima al layout della PreferenceActivity.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);
        root.addView(bar, 0);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_pdf);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DGen.richiediFirma = prefs.getBoolean(RICHIEDIFIRMA, true);
        DGen.addFiles = prefs.getBoolean(ADDFILES, true);
        Log.i("SETTING PDF", "PDF/" + key + "/" + DGen.richiediFirma + "/" + DGen.addFiles);
    }
}
