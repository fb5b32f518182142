/*
 * Imports the device's contacts into the local database as clients and their referents, all under
 * one tipologia picked from a spinner. onCreate fills the spinner through TipologiaRefreshSpinner,
 * which builds maps between spinner positions and tipologia ids. The import button turns the
 * selected position back into an id, shows a progress dialog that cannot be dismissed, and runs
 * recuperoNumeroTelefono on a new thread. For each contact with a phone number, that method reads
 * phone, postal address, email and organization, then finds or creates a client keyed by company
 * or contact name in mappaClienti and adds one referent. The checkbox switches between
 * organization-only mode and the default mode, and swaps which of the two explanatory texts is
 * visible.
 */
package it.drd.uuultimatemyplace;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.DLock;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;

import java.util.HashMap;
import java.util.List;

public class UserSetting_importa_da_rubrica extends AppCompatActivity {
    private final static int PICKFILE_RESULT_CODE = 100;
    boolean apagamento;
    Spinner spntipologia;
    /**
     * Id of the chosen tipologia; the import button sets it before the worker thread starts, and
     * recuperoNumeroTelefono gives it to every client it creates.
     */
    long idTipologia;
    CheckBox chkOrg;
    TextView txtreferenti;
    TextView txtOrganizztion;
    ProgressDialog progressBar;
    /**
     * Key is a company name or, for contacts without a company, the contact's display name; value
     * is the client id already created. Contacts sharing a key share one client. The map lives as
     * long as the activity, so a second import on the same screen reuses ids from the first.
     */
    HashMap<String, Long> mappaClienti = new HashMap<String, Long>();
    /**
     * Copied from the checkbox at the start of each import.
     */
    boolean soloOrganizzazioni = false;
    /**
     * Data of the contact being read; emptied at each contact.
     */
    String indirizzo;
    /**
     * citta is built as postcode, city and region joined by single spaces, e.g. 20100 Milano MI.
     */
    String citta;
    String nazione;
    String email;
    /**
     * Tipologia descriptions in spinner order; the adapter reads labels from here by position.
     */
    String[] tipologieInElenco;
    //PROGASSBAR
    private Handler progressBarHandler = new Handler();
    //INIZIO DICHIARAZIONI PER LO SPINNER-----------------------------------------------------------------------------------------
    public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
    /**
     * Spinner position string to id string, read when the import button is pressed.
     */
    public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
    /**
     * Sort order handed to getAlltipologiaordinata.
     */
    public String crescente = "ASC";
    private DataSource mDataSource;

    //METODI PER LO SPINNER-----------------------------------------------------------------------------------------
    public void TipologiaRefreshSpinner(Spinner spinner) {
        // The list comes back already ordered, so index i in the list, the array and both maps all
        // refer to the same tipologia.
        mDataSource.open();  //apro il database

        List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
        int numerotipi = elencotiplogia.size();
        tipologieInElenco = new String[numerotipi];
        for (int i = 0; i < numerotipi; ++i) {
            // For ids 7 and 3 returned in that order, IDtoList gets 7 to 0 and 3 to 1, and
            // ListtoID gets 0 to 7 and 1 to 3.
            HashTipologiaIDtoList.put("" + elencotiplogia.get(i).getpIdTipologia(), "" + i);
            HashTipologiaListtoID.put("" + i, "" + elencotiplogia.get(i).getpIdTipologia());
            tipologieInElenco[i] = elencotiplogia.get(i).getpDescrizioneTipologia().toString();
        }
        Log.i("asad", "");
        // The array is given to the adapter, but getCustomView still reads labels from
        // tipologieInElenco.
        SpinnerTipologiaAdapter arrayAdapter = new SpinnerTipologiaAdapter(getApplicationContext(), R.layout.spinner_tipologia_row, tipologieInElenco);
        Log.i("asad", "");
        spinner.setAdapter(arrayAdapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DAnalytics.trackImportaRubrica(this.getApplication());

        setContentView(R.layout.importa_da_rubrica);
        apagamento = DGen.isProInstalled(this.getApplicationContext());
        // mDataSource must exist before TipologiaRefreshSpinner, which opens and reads it.
        mDataSource = new DataSource(this.getApplication());

        //SPINNER TIPOLOGIA
        spntipologia = (Spinner) findViewById(R.id.IPspntipologia);
        TipologiaRefreshSpinner(spntipologia);

        Button bttimporta = (Button) findViewById(R.id.bttimportaIP);
        txtOrganizztion = (TextView) findViewById(R.id.txtrubricaOrganization);
        txtreferenti = (TextView) findViewById(R.id.txtrubricareferenti);
        chkOrg = (CheckBox) findViewById(R.id.chkrubricaOrganizazion);
        // Exactly one of the two texts is shown after each change: the organization text when
        // checked, the referenti text when not.
        chkOrg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtOrganizztion.setVisibility(View.VISIBLE);
                    txtreferenti.setVisibility(View.GONE);
                } else {
                    txtOrganizztion.setVisibility(View.GONE);
                    txtreferenti.setVisibility(View.VISIBLE);
                }
            }
        });
        // At start only the referenti text is hidden; the listener governs both texts from the
        // first change on.
        txtreferenti.setVisibility(View.GONE);
        bttimporta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While DLock.isLocked is true nothing is imported and DLock.dialogLocked is shown
                // instead.
                if (!DLock.isLocked) {
                    int itemSelezionato = spntipologia.getSelectedItemPosition();
                    // With an empty spinner the position is -1 and has no key in the map, so
                    // nothing is imported.
                    String idSelezionato = HashTipologiaListtoID.get("" + itemSelezionato);
                    if (idSelezionato == null) return;
                    // The stored string is parsed back to a number, e.g. "7" becomes 7, and
                    // widened to long.
                    idTipologia = Integer.parseInt(idSelezionato);

                    //INIZIO PROGASSBAR
                    progressBar = new ProgressDialog(UserSetting_importa_da_rubrica.this);
                    // Not cancelable, so it stays until the worker thread cancels it once the
                    // import returns.
                    progressBar.setCancelable(false);
                    progressBar.setMessage(UserSetting_importa_da_rubrica.this.getString(R.string.Importazione));
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressBar.show();

                    final Handler handler1 = new Handler();
                    // Contacts are read and written off the UI thread, between locking and
                    // unlocking the screen orientation.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DGen.lockScreenOrientation(UserSetting_importa_da_rubrica.this);

                            UserSetting_importa_da_rubrica.this.recuperoNumeroTelefono();
                            progressBar.cancel();
                            DGen.unlockScreenOrientation(UserSetting_importa_da_rubrica.this);
                        }
                    }).start();

                    //FINE PROGBAR
                } else {
                    DLock.dialogLocked(UserSetting_importa_da_rubrica.this);
                }

            }
        });
        //IMPOSTO IL PULSANTE INDIETRO
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The home button is handled in onOptionsItemSelected by calling onBackPressed.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        // Opened on each return to the screen and closed in onPause.
        mDataSource.open();// apro il DB
        Log.i("FR1onresume", "onresume");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataSource.close();// chiudo il DB
        Log.i("omPause", "OnPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataSource != null) {
            mDataSource.close();// chiudo il DB
        }
        Log.i("onDestroy", "onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Report activity start to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Report activity stop to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        Log.i("OPRTION____", "" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    public void recuperoNumeroTelefono() {
        // Writes go through a DataSource of its own, opened here and closed after the contact
        // cursor, apart from mDataSource.
        DataSource mData = new DataSource(getApplicationContext());
        String phoneNo = "";
        mData.open();
        // The checkbox is read once per import, from the worker thread.
        soloOrganizzazioni = chkOrg.isChecked();
        Log.i("RECUPERO TELEFONO", "TELEFONO" + "/" + soloOrganizzazioni + "/" + idTipologia);
        ContentResolver cr = getContentResolver();
        // All contacts, with no projection, filter or sort order.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // A null or empty cursor skips the loop; a non-null cursor is closed either way.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();

            while (!cur.isAfterLast()) {

                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Resetting per contact keeps one contact's values from carrying over to the next.
                phoneNo = ""; indirizzo = ""; citta = ""; nazione = ""; email = "";

                // An exception for one contact is printed and the loop goes on to the next. A
                // contact whose HAS_PHONE_NUMBER is 0 is never imported.
                try {
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                        // Only phone rows whose account type and data set equal "com.google"
                        // match.
                        String contactWhere =
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ? AND " +
                                        ContactsContract.Groups.ACCOUNT_TYPE_AND_DATA_SET
                                        + " = ?";

                        // When no phone row matches, phoneNo stays empty, but the contact is still
                        // imported with its address, email and organization.
                        String[] contactWhereParameter =
                                new String[]{
                                        id,
                                        "com.google"};

                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, contactWhere, contactWhereParameter, null);

                        // Only the first matching phone row is read, and only when the count is
                        // above zero.
                        pCur.moveToFirst();

                        if (pCur.getCount() > 0) {

                            phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // The three account values are read only for the log line.
                            String account = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA_SET));
                            String account1 = pCur.getString(pCur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                            String account2 = pCur.getString(pCur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));

                            Log.i("DATA_SET ", "DATA SET" + "/" + account + "/" + account1 + "/" + account2);//account type
                        }

                        //RECUPERO INDIRIZO
                        String addrWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID +
                                " = ? AND " +
                                ContactsContract.Data.MIMETYPE +
                                " = ?";

                        // Limits Data rows to the postal address mime type.
                        String[] addrWhereParams = new String[]{
                                id,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

                        Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);

                        // Only the first address row is used.
                        if (addrCur.getCount() > 0) {
                            addrCur.moveToFirst();

                            addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                            String strStreetType = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                            String strCity = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                            String strState = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                            String strZipCode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                            String strCountry = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                            addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                            indirizzo = strStreetType;
                            // Example: postcode 20100, city Milano and region MI give citta 20100
                            // Milano MI.
                            citta = strZipCode + " " + strCity + " " + strState;
                            nazione = strCountry;
                        }
                        addrCur.close();

                        Cursor emailCur = cr.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        while (emailCur.moveToNext()) {
                            // resta l'ultimo indirizzo email del contatto
                            final String email2 = emailCur.getString(
                                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            this.email = email2;
                            // A null email becomes empty.
                            if (this.email == null) this.email = "";
                            final String emailType = emailCur.getString(
                                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        }
                        emailCur.close();
                        // --recupero gli Organizzazion
                        String orgWhere = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " +
                                ContactsContract.Data.MIMETYPE + " = ?";
                        String[] orgWhereParams = new String[]{
                                id,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                        // Only the first organization row is used, for company and title.
                        Cursor orgCur = cr.query(
                                ContactsContract.Data.CONTENT_URI,
                                null,
                                orgWhere,
                                orgWhereParams,
                                null);
                        Log.i("IMPORT", "IMPORT" + "/" + orgCur.getCount());
                        orgCur.moveToFirst();
                        String Nomeorg = "";
                        String Titlo = "";
                        if ((orgCur.getCount()) > 0) {
                            Nomeorg = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                            Titlo = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        }
                        orgCur.close();
                        // Nulls become empty so the length checks below work.
                        if (Titlo == null) Titlo = "";
                        if (Nomeorg == null) Nomeorg = "";
                        //SE SI HANNO SOLO ORGANIZZAZIONI
                        if (soloOrganizzazioni) {
                            // In organization-only mode, a contact without a company is skipped
                            // entirely.
                            if (Nomeorg.length() > 0) {
                                long idCliente;
                                // The first contact with a given company creates the client with
                                // its own address, phone and email. Later ones only add a
                                // referent. Example: contacts P and Q both at company Alfa; P
                                // creates client Alfa plus referent P, and Q finds Alfa in the map
                                // and adds referent Q to the same id.
                                if (mappaClienti.get(Nomeorg) != null) {
                                    idCliente = mappaClienti.get(Nomeorg);
                                } else {
                                    posizioneGps cliente = new posizioneGps(-1L, idTipologia, Nomeorg, indirizzo, citta, nazione, phoneNo, email);
                                    idCliente = mData.addCliente(cliente);
                                    mappaClienti.put(Nomeorg, idCliente);
                                }
                                // Every contact that reaches this point adds one referent to the
                                // client it was filed under.
                                Referenti referente = new Referenti(idCliente, name, "", Titlo, phoneNo, email);
                                mData.addreferente(referente);
                            }

                        } else {

                            // Same company grouping as organization-only mode; the difference is
                            // the else branch for contacts without a company.
                            if (Nomeorg.length() > 0) {

                                long idCliente;
                                if (mappaClienti.get(Nomeorg) != null) {
                                    idCliente = mappaClienti.get(Nomeorg);
                                } else {
                                    posizioneGps cliente = new posizioneGps(-1L, idTipologia, Nomeorg, indirizzo, citta, nazione, phoneNo, email);
                                    idCliente = mData.addCliente(cliente);
                                    mappaClienti.put(Nomeorg, idCliente);
                                }
                                Referenti referente = new Referenti(idCliente, name, "", Titlo, phoneNo, email);
                                mData.addreferente(referente);
                            } else {
                                long idCliente;
                                // Without a company, the display name is the key in the same map
                                // as company names, so a company and a contact with the same text
                                // end up on one client.
                                if (mappaClienti.get(name) != null) {
                                    idCliente = mappaClienti.get(name);
                                } else {
                                    posizioneGps cliente = new posizioneGps(-1L, idTipologia, name, indirizzo, citta, nazione, phoneNo, email);
                                    idCliente = mData.addCliente(cliente);
                                    mappaClienti.put(name, idCliente);

                                }
                                Referenti referente = new Referenti(idCliente, name, "", Titlo, phoneNo, email);
                                mData.addreferente(referente);
                            }
                        }

                        // The phone cursor is closed only after the address, email and
                        // organization queries.
                        pCur.close();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Advances whether or not the contact was imported or threw.
                cur.moveToNext();
            }
        }
        if (cur != null) cur.close();
        mData.close();
    }


    /**
     * Builds every row, closed and drop-down, from spinner_tipologia_row, with the label taken
     * from the activity's tipologieInElenco by position.
     */
    public class SpinnerTipologiaAdapter extends ArrayAdapter<String> {
        Context context;

        public SpinnerTipologiaAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View row = inflater.inflate(R.layout.spinner_tipologia_row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.STR_txt_tipologia);
            label.setText(tipologieInElenco[position]);
            return row;
        }
    }
}
