/*
 * Lets the user edit agent settings: code, name, mail, area, macro area and three Dropbox links.
 * Saved settings are parsed as JSON from the default SharedPreferences in onCreate, but the fields
 * are filled only on the first onResume, once all views are found. When json is null, or the
 * screen was opened with the daView extra, a DAsynchLinkDropBox task is started with the Dropbox
 * client and the three link views. The send button builds the same JSON from the fields, writes it
 * to a file on external storage, offers it through a share chooser and saves it back to
 * preferences.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drd.dropbox.DAsynchLinkDropBox;
import it.drd.genclienti.DJSON;
import it.drd.genclienti.dropbox.DDroboxGen_New;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//*****************************************************************************************************************************************************************************
//
//   x AGENTE area manager  qui si gestisce il link del  dropbox relativo all'area di vendita
//
//*****************************************************************************************************************************************************************************

public class UserAreaManager extends AppCompatActivity {

    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    /**
     * Preference key of the settings JSON; the send button saves under the literal
     * "impostazioniagente", so both must stay equal for LoadPreferences to find what was sent.
     */
    private static final String IMPOSTAZIONIAGENTE = "impostazioniagente";
    public static String FILESETTING = "Setting.dmc";
    ImageButton bttrefresh;
    public EditText edtCode, edtName, edtLink, edtMail, edtArea, edtMacroArea;
    public TextView edtLinkListino;
    public TextView edtLinkOrdini;
    Button bttSend;
    public Context context;
    /**
     * Settings from preferences or handed over through DGen.jSon; null means nothing to prefill
     * the fields with.
     */
    public JSONObject json;
    public String link;
    /**
     * Stops onResume from refilling the fields after the first time, so edits survive leaving and
     * returning to the screen.
     */
    public boolean primaVolta = true;
    /**
     * Read from the launching intent and cleared on the first resume, so the DGen.jSon handover
     * happens once.
     */
    boolean daView = false;

    /**
     * Leaves json untouched when the key is absent; a string that fails to parse sets json to
     * null, which sends onResume down the Dropbox task path.
     */
    public void LoadPreferences() {
        Context context = getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = pref.getString(IMPOSTAZIONIAGENTE, null);
        Log.i("AREA MANAGER", "AREA LOAD STRING/" + jsonString);


        if (jsonString != null) {
            try {
                json = new JSONObject(jsonString);
                Log.i("AREA MANAGER", "AREA LOAD/" + json.getString(DJSON.CODICEAG));
            } catch (JSONException e) {
                Log.i("AREA MANAGER", "AREA LOAD ERRORE /" + e.getMessage());
                json = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_area_manager);
        context = getApplicationContext();

        daView = getIntent().getBooleanExtra("daView", false);
        
        LoadPreferences();
        edtLink = (EditText) findViewById(R.id.edtAgLink);

        edtLinkOrdini = (TextView) findViewById(R.id.edtAgLinkOrdini);
        edtLinkListino = (TextView) findViewById(R.id.edtAgLinkListini);
        edtName = (EditText) findViewById(R.id.edtAgName);
        edtCode = (EditText) findViewById(R.id.edtAgCode);
        edtArea = (EditText) findViewById(R.id.edtAgArea);
        edtMacroArea = (EditText) findViewById(R.id.edtAgMacroArea);
        edtMail = (EditText) findViewById(R.id.editMail);
        bttSend = (Button) findViewById(R.id.bttsend);
        bttrefresh = (ImageButton) findViewById(R.id.bttrefresh);

        // Link fields start empty and get values in onResume from json or through the task.
        edtLink.setText("");
        edtLinkListino.setText("");
        edtLinkOrdini.setText("");

        bttSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the main link is required; other empty fields are exported as empty
                // strings.
                if (edtLink.getText().toString().length() > 0) {
                    String pathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "//mycustomer/file/" + FILESETTING;
                    Log.i("AREA MANAGER", "IMPORT EXPOORT JSON/" + json);
                    JSONObject sdf = creaJson();
                    // Creates the missing folders so the first export can write the file.
                    new File(pathFile).getParentFile().mkdirs();
                    DJSON.writeJsonFromFile(sdf, pathFile);
                    sendEmail(UserAreaManager.this, getString(R.string.sendoggettoMail), getString(R.string.sendTestMail), pathFile);
                    // Saved after the chooser is started, under the key LoadPreferences reads, so
                    // reopening the screen prefills the values just sent.
                    DGen.SavePreferencesString(getApplicationContext(), "impostazioniagente", sdf.toString());
                } else
                    DGen.dialogMessaggio(UserAreaManager.this, getString(R.string.Attenzione), getString(R.string.testolinkmancante), getString(R.string.ok));
            }
        });
        bttrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Uses the client prepared in onResume and hands the task the three link views.
                 DAsynchLinkDropBox task = new DAsynchLinkDropBox(UserAreaManager.this, DDroboxGen_New.mDbxClient, edtLink,
                        edtLinkListino, edtLinkOrdini);
                task.execute(new URL[0]);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Log.i("SINCRONIA FINE ONCREATE", "FINE");
    }

    //
    // condivide il file indicato tramite l'app scelta dall'utente
    //
    public static void sendEmail(Context context, String subject, String testo, String filepath) {
        // FLAG_ACTIVITY_NEW_TASK lets this static helper start the chooser from any Context; the
        // file travels as a file Uri in EXTRA_STREAM with the subject and text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("file/*");
        File file = new File(filepath);
        Uri uri = Uri.fromFile(file);
        Log.i("AREA MANGER", "AREA SEND/" + file.exists());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, testo);

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.sendmail)));
    }

    public JSONObject creaJson() {
        // Keys match those read back in onResume. A JSONException is logged and the object is
        // returned with the keys put before it.
        JSONObject temp = new JSONObject();
        try {
            temp.put(DJSON.CODICEAG, edtCode.getText().toString());
            temp.put(DJSON.NOMEAG, edtName.getText().toString());
            temp.put(DJSON.MAILAG, edtMail.getText().toString());
            temp.put(DJSON.AREAAG, edtArea.getText().toString());
            temp.put(DJSON.MACROAG, edtMacroArea.getText().toString());
            temp.put(DJSON.LINKAG, edtLink.getText().toString());
            temp.put(DJSON.LINKAGLIST, edtLinkListino.getText().toString());
            temp.put(DJSON.LINKAGORDINI, edtLinkOrdini.getText().toString());

        } catch (JSONException e) {
            Log.i("AREA MANAGER", "AREA ERRORE/" + e.getMessage());
            e.printStackTrace();
        }
        return temp;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }

        Log.i("OPRTION____", item.getItemId() + "");
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();


        Log.i("SINCRONIA ON RESUME", "OM RESUME");
        // Creates the Dropbox client if missing, before any task below needs it.
        if (DDroboxGen_New.mDbxClient == null) DDroboxGen_New.initDrdDropbox(this);
        if (daView) {
            // Replaces the preference JSON with the one handed over in DGen.jSon and clears both
            // the flag and the static, then starts a task; if DGen.jSon was null, the branch below
            // starts a second task.
            json = DGen.jSon;
            daView = false;
            DGen.jSon = null;
            DAsynchLinkDropBox task = new DAsynchLinkDropBox(this, DDroboxGen_New.mDbxClient, edtLink,
                    edtLinkListino, edtLinkOrdini);
            task.execute(new URL[0]);
        }
        // Example: saved JSON lacking LINKAG fills code, name, mail, area and macro area, then
        // getString throws, so the three link fields stay empty and the exception is only printed.
        if (primaVolta) {
            if (json == null) {
                DAsynchLinkDropBox task = new DAsynchLinkDropBox(this, DDroboxGen_New.mDbxClient, edtLink,
                        edtLinkListino, edtLinkOrdini);
                task.execute(new URL[0]);
            } else

                try {
                    edtCode.setText(json.getString(DJSON.CODICEAG));
                    edtName.setText(json.getString(DJSON.NOMEAG));
                    edtMail.setText(json.getString(DJSON.MAILAG));
                    edtArea.setText(json.getString(DJSON.AREAAG));
                    edtMacroArea.setText(json.getString(DJSON.MACROAG));
                    edtLink.setText(json.getString(DJSON.LINKAG));
                    edtLinkOrdini.setText(json.getString(DJSON.LINKAGORDINI));
                    edtLinkListino.setText(json.getString(DJSON.LINKAGLIST));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            primaVolta = false;
        }

    }
}
