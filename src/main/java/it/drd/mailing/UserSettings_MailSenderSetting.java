/*
 * Screen for editing the outgoing-mail account: sender name, address, password, SMTP server, port
 * and a security choice. LoadPreferences copies the saved values from the default
 * SharedPreferences into static DGenMail fields, and onCreate fills the form from those fields.
 * Test copies the form into the *Check fields and runs checkMailAsync, which tries to authenticate
 * through GenericMailSender off the UI thread. A successful check enables a button that shares the
 * server settings by mail. OK or the save menu item writes the form back to DGenMail and to
 * preferences under the same keys LoadPreferences reads.
 */
package it.drd.mailing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

public class UserSettings_MailSenderSetting extends AppCompatActivity {

    EditText edtName, edtMail, edtPassword, edtPorta, edtSmtp;
    Spinner spnServizio, spnSicurezza;
    Button bttTest, bttConferma;
    Button bttInviaConfigurazione;

    public CheckBox chkshow;


    /**
     * Snapshot of the form taken on the UI thread when Test is pressed, so doInBackground reads
     * plain strings and flags rather than touching views from its worker thread.
     */
    public String mailCheck, nomeCheck,passwordCheck,smtpCheck,portCheck;
    public boolean sslCheck, tlsCheck;

    public Context context;

    /**
     * Must run before the form is filled in onCreate, because the EditTexts and the security
     * spinner are set from the DGenMail fields it assigns. Missing keys fall back to empty strings
     * and false flags.
     */
    public void LoadPreferences() {
        Context context = this.getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        DGenMail.emailAddress = sharedPreferences.getString("email", "");
        DGenMail.password = sharedPreferences.getString("password", "");
        DGenMail.smtpServer = sharedPreferences.getString("smtp", "");
        DGenMail.port = sharedPreferences.getString("port", "");
        DGenMail.isSSLSecurity = sharedPreferences.getBoolean("ssl", false);
        DGenMail.isTLSSecurity = sharedPreferences.getBoolean("tls",false);
        DGenMail.nomeSender =sharedPreferences.getString("nomemail","");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("ON Cmail_", "EDT ON CREATE");
        // Keeps the soft keyboard closed on entry even though the first field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.mail_sender_setting);
        context = this.getApplicationContext();
        LoadPreferences();
        edtName = (EditText) findViewById(R.id.edtNome);
        chkshow = (CheckBox) findViewById(R.id.chkShow);
        edtMail = (EditText) findViewById(R.id.edtemail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtSmtp = (EditText) findViewById(R.id.edtSmtp);
        edtPorta = (EditText) findViewById(R.id.edtport);
        spnServizio = (Spinner) findViewById(R.id.spnServizio);
        spnSicurezza = (Spinner) findViewById(R.id.spnSicurezza);

        bttTest = (Button) findViewById(R.id.bttTest);
        bttConferma = (Button) findViewById(R.id.bttOK);
        bttInviaConfigurazione = (Button) findViewById(R.id.bttinviaconfigurazione);
        // Stays disabled until a Test run authenticates, so only a working configuration can be
        // shared.
        bttInviaConfigurazione.setEnabled(false);

        edtName.setText(DGenMail.nomeSender);
        edtMail.setText(DGenMail.emailAddress);
        edtPassword.setText(DGenMail.password);
        edtPorta.setText(DGenMail.port);
        edtSmtp.setText(DGenMail.smtpServer);
        // The two stored flags are turned back into a spinner position; sslDaSicurezza and
        // tlsDaSicurezza do the reverse when saving or testing.
        spnSicurezza.setSelection(DGenMail.restituiscePosizioneSicurezza(DGenMail.isSSLSecurity,DGenMail.isTLSSecurity));
        bttInviaConfigurazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                String emailaddress = "support@mailsettings.example";
                String subject = "E-mail configuration";
                // Splitting on @ gives the text after the first @ (up to any second @) as the
                // domain. Text with no @ gives a single piece, so the domain stays empty.
                String[] temp = edtMail.getText().toString().split("@");
                String dominio = "";
                if (temp.length > 1) {
                    dominio = temp[1];
                }
                // The body holds the domain, server, port and the security label. The address and
                // password are left out.
                String body = "Domain:" + dominio +"\nsmtp:"+edtSmtp.getText().toString()
                        +"\nport:"+edtPorta.getText().toString()
                        +"\nsecurity:"+spnSicurezza.getSelectedItem();
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{emailaddress});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(emailIntent,
                        "Send mail..."));
            }
        });
        bttTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                nomeCheck =edtName.getText().toString();
                mailCheck = edtMail.getText().toString();
                passwordCheck = edtPassword.getText().toString();
                portCheck = edtPorta.getText().toString();
                smtpCheck = edtSmtp.getText().toString();
                // Both flags come from the same spinner position, so the test uses exactly what a
                // later save would store.
                sslCheck =DGenMail.sslDaSicurezza(spnSicurezza.getSelectedItemPosition());
                tlsCheck =DGenMail.tlsDaSicurezza(spnSicurezza.getSelectedItemPosition());



                // A new task instance is created on each click, because an AsyncTask can only be
                // executed once.
                new checkMailAsync().execute();
            }

        });


        /*
         * OK
         */
        bttConferma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                saveMailiConf();
            }
        });

        chkshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // A null transformation shows the password as plain text. Unchecking puts the
                    // masking back.
                    edtPassword.setTransformationMethod(null);
                }else{
                    edtPassword.setTransformationMethod(new PasswordTransformationMethod());
                }

            }
        });
        spnServizio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // skip the selection fired when the layout is first shown
                avoidSpinnerUpdate++;

                if (avoidSpinnerUpdate<=1){

                }else{
                    // From the second selection on, picking a service replaces server, port and
                    // security with that service's presets, even if the user had edited them.
                    edtSmtp.setText(DGenMail.smtpDaServizio(position));
                    edtPorta.setText(DGenMail.portDaServizio(position));
                    spnSicurezza.setSelection(DGenMail.sicurezzaDaServizio(position));
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnSicurezza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.setTitle(this.getString(R.string.emailsetting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


    }
    /**
     * Only ever incremented, so after the first event every later selection applies presets.
     */
    public int avoidSpinnerUpdate =0;
    /**
     * Updates the in-memory DGenMail values first and then persists them with DGen helpers. The
     * keys nomemail, email, password, port, smtp, ssl and tls must match the ones LoadPreferences
     * reads, or saved values will not reload.
     */
    public void saveMailiConf(){


        DGenMail.nomeSender = edtName.getText().toString();
        DGenMail.emailAddress = edtMail.getText().toString();
        DGenMail.password = edtPassword.getText().toString();
        DGenMail.port = edtPorta.getText().toString();
        DGenMail.smtpServer = edtSmtp.getText().toString();
        DGenMail.isSSLSecurity =DGenMail.sslDaSicurezza(spnSicurezza.getSelectedItemPosition());
        DGenMail.isTLSSecurity =DGenMail.tlsDaSicurezza(spnSicurezza.getSelectedItemPosition());

        Log.i("SETTING","SETTING save/"+DGenMail.port+"/"+DGenMail.smtpServer+"/"
                +DGenMail.restituiscePosizioneSicurezza(DGenMail.isSSLSecurity,DGenMail.isTLSSecurity)+"/"+DGenMail.isSSLSecurity+"/"+DGenMail.isTLSSecurity);

        DGen.SavePreferencesString(getApplicationContext(), "nomemail", DGenMail.nomeSender);
        DGen.SavePreferencesString(getApplicationContext(), "email", DGenMail.emailAddress);
        DGen.SavePreferencesString(getApplicationContext(), "password", DGenMail.password);
        DGen.SavePreferencesString(getApplicationContext(), "port", DGenMail.port);
        DGen.SavePreferencesString(getApplicationContext(), "smtp", DGenMail.smtpServer);
        DGen.SavePreferencesBoolean(getApplicationContext(), "ssl", DGenMail.isSSLSecurity);
        DGen.SavePreferencesBoolean(getApplicationContext(), "tls", DGenMail.isTLSSecurity);

        Toast.makeText(getApplicationContext(), getString(R.string.configurazioneMailsalvata), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable progress dialog while checking. The result decides whether the share
     * button becomes usable.
     */
    private class checkMailAsync extends AsyncTask<Void,Void,Boolean>{
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UserSettings_MailSenderSetting.this,"Please wait","Checking mail",true,false);
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            Log.i("SETTING TEST","TTEST ON POST/"+aVoid);

            // The dialog is dismissed before the toast, so the result message is not hidden behind
            // it.
            progressDialog.dismiss();
            Toast.makeText(UserSettings_MailSenderSetting.this,"Autenticathed: "+aVoid,Toast.LENGTH_LONG).show();
            // On success the share button is made visible and enabled, and a help dialog follows.
            // On failure it is only disabled; its visibility is left unchanged.
            if (aVoid){
                bttInviaConfigurazione.setVisibility(View.VISIBLE);
                bttInviaConfigurazione.setEnabled(true);
                informaticaMail();
            }else{
                bttInviaConfigurazione.setEnabled(false);
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ris =false;

                // Built from the snapshot fields, not from DGenMail, so testing never changes the
                // saved configuration.
                GenericMailSender se = new GenericMailSender(mailCheck, passwordCheck
                        , smtpCheck, portCheck, sslCheck, tlsCheck);
                try {
                    ris =se.checkMail();
                    Log.i("SETTING TEST","TTEST/"+ris);
                }catch(Exception erm){
                    Log.i("SAEN MAIL AUTHACTIVITY", "ERRORE 281/" + erm.getLocalizedMessage());
                }



            return ris;
        }
    }
    /**
     * Shows a single-button dialog that just closes itself. The title and button text come from
     * the it.drd.listinogestione resources, while the message comes from this app's R.
     */
    public void informaticaMail() {

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(getString(it.drd.listinogestione.R.string.Attenzione));
        alt_bld.setMessage(getString(R.string.aiutomail));
        alt_bld.setNegativeButton(getResources().getString(it.drd.listinogestione.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alt_bld.show();

    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ON RESUME", "EDT ON RESUME");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mailing_setting, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ris = false;
        int idscelto = item.getItemId();
        // Saving from the menu runs the same path as the OK button, and the item is reported as
        // handled.
        if (idscelto == R.id.mailing_save) {
            saveMailiConf();
            ris = true;
        } else if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; goto parent activity.
            this.onBackPressed();
        }

        if (!ris) {
            ris = super.onOptionsItemSelected(item);
        }
        return ris;
    }

}
