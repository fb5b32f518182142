/*
 * Edits and sends one mailing list. onCreate loads the row for the id in the intent, or builds a
 * blank list when no row matches. It fills the four text fields and loads the attachments once,
 * while onResume reloads the recipients every time the screen comes back. Choosing recipients,
 * adding an attachment and creating activities each call salvaMailingList first; that call inserts
 * the row on the first save and stores the new id in idMailingList, so those steps always work
 * with a saved row. Sending checks the SMTP settings in the default shared preferences, asks for
 * confirmation and runs InvioMail in the background.
 */
package it.drd.mailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.MailingList;
import it.drd.genclienti.MailingListData;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.mydbhelper;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Una mailing list: nome, note, oggetto e testo della mail, allegati e destinatari. Riceve il
 * long DGenMail.IDMAILINGLIST ("idmail"), -1 per una lista nuova. I destinatari si scelgono in
 * MailingListAddMail (la lista viene prima salvata), gli allegati sono file sincronizzati legati
 * alla lista (i loro id stanno, come array JSON, nella colonna degli allegati), l'invio passa da
 * GenericMailSender con le impostazioni salvate in UserSettings_MailSenderSetting e
 * AddActivityFromMailingList aggiunge un'attivita' a tutti i clienti della lista.
 */
public class MailingList_add extends AppCompatActivity {

    /**
     * Request code for the file chooser; onActivityResult only handles results that carry this
     * code.
     */
    private static final int SCEGLI_ALLEGATO = 1;

    /**
     * A negative value means the list has no row yet; salvaMailingList replaces it with the id
     * returned by insert.
     */
    long idMailingList = -1;
    /**
     * Holds the last loaded or saved texts, because salvaMailingList copies the fields into it
     * before writing; isModificata compares the screen against it.
     */
    MailingList mailingList;
    EditText edtNome, edtNote, edtOggetto, edtTesto;
    TextView txtDestinatari, txtAllegati;
    ListView listDestinatari, listAllegati;
    ImageButton bttAddDestinatari, bttAddAllegato, bttAttivita;
    Button bttSalva, bttInvia;
    /**
     * Rebuilt by caricaDestinatari on every onResume; scegliDestinatari and confermaInvio read the
     * current contents.
     */
    List<MailingListData> elencoDestinatari = new ArrayList<MailingListData>();
    /**
     * The order of this list is the order in which salvaMailingList writes the attachment ids.
     */
    List<FileSincronizzati> elencoAllegati = new ArrayList<FileSincronizzati>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailing_list_dettaglio);
        setTitle(getString(R.string.MailingList));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getLong returns -1 when the extra is missing, which takes the new-list path below.
            idMailingList = extras.getLong(DGenMail.IDMAILINGLIST, -1);
        }
        mailingList = caricaMailingList(idMailingList);
        // No row for the id (a deleted list, or -1) gives a blank list, and the id is reset so the
        // first save inserts instead of updating a row that does not exist.
        if (mailingList == null) {
            idMailingList = -1;
            mailingList = new MailingList(-1, "", "", "", "", "[]");
        }

        edtNome = (EditText) findViewById(R.id.mlEdtNome);
        edtNote = (EditText) findViewById(R.id.mlEdtNote);
        edtOggetto = (EditText) findViewById(R.id.mlEdtOggetto);
        edtTesto = (EditText) findViewById(R.id.mlEdtTesto);
        txtDestinatari = (TextView) findViewById(R.id.mlTxtDestinatari);
        txtAllegati = (TextView) findViewById(R.id.mlTxtAllegati);
        listDestinatari = (ListView) findViewById(R.id.mlListDestinatari);
        listAllegati = (ListView) findViewById(R.id.mlListAllegati);
        bttAddDestinatari = (ImageButton) findViewById(R.id.mlBttAddDestinatari);
        bttAddAllegato = (ImageButton) findViewById(R.id.mlBttAddAllegato);
        bttAttivita = (ImageButton) findViewById(R.id.mlBttAttivita);
        bttSalva = (Button) findViewById(R.id.mlBttSalva);
        bttInvia = (Button) findViewById(R.id.mlBttInvia);

        // nonNullo keeps null out of the fields, so isModificata sees an untouched field as equal
        // to the stored value.
        edtNome.setText(nonNullo(mailingList.getNomeMailinfList()));
        edtNote.setText(nonNullo(mailingList.getNoteMaligList()));
        edtOggetto.setText(nonNullo(mailingList.getOggettoMailingLIst()));
        edtTesto.setText(nonNullo(mailingList.getTestoMailingList()));

        // Attachments load only here; recipients load in onResume because another screen changes
        // them.
        caricaAllegati();

        bttSalva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (salvaMailingList()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.mailingSalvata), Toast.LENGTH_SHORT).show();
                }
            }
        });
        bttAddDestinatari.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scegliDestinatari();
            }
        });
        bttAttivita.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving first gives AddActivityFromMailingList a real row id; a locked database
                // or a failed insert stops the action.
                if (!salvaMailingList()) return;
                Intent i = new Intent(MailingList_add.this, AddActivityFromMailingList.class);
                Bundle b = new Bundle();
                b.putLong("id", idMailingList);
                i.putExtras(b);
                startActivity(i);
            }
        });
        bttAddAllegato.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for any openable file of any MIME type; the choice comes back through
                // onActivityResult with SCEGLI_ALLEGATO.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.sceglipercorsofile)), SCEGLI_ALLEGATO);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.bisognoFileManager), Toast.LENGTH_LONG).show();
                }
            }
        });
        bttInvia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confermaInvio();
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this is the first recipient load as well.
        super.onResume();
        // ricarica dopo MailingListAddMail
        caricaDestinatari();
    }

    private static String nonNullo(String s) {
        return s == null ? "" : s;
    }

    // *************************************************
    // *            DATI DELLA LISTA
    // *************************************************

    /**
     * La lista con questo id, o null.
     */
    public MailingList caricaMailingList(long id) {
        // A negative id means the list was never saved, so the database is not queried.
        if (id < 0) return null;
        // Reads every mailing list and scans them in order for the matching id; the first match is
        // returned.
        DataSource mData = new DataSource(getApplicationContext());
        mData.open();
        List<MailingList> tutte = mData.getAllMailingList();
        mData.close();
        for (int i = 0; i < tutte.size(); i++) {
            if (tutte.get(i).getIdMailingLIst() == id) {
                return tutte.get(i);
            }
        }
        return null;
    }

    /**
     * Inserisce o aggiorna la lista con i testi a video e gli id degli allegati; false se il
     * database e' bloccato.
     */
    public boolean salvaMailingList() {
        // When the database is locked, the lock dialog is shown and nothing is copied or written.
        if (DLock.isLocked) {
            DLock.dialogLocked(this);
            return false;
        }
        // The screen texts go into mailingList before the write, so isModificata returns false
        // right after a save.
        mailingList.setNomeMailinfList(edtNome.getText().toString());
        mailingList.setNoteMaligList(edtNote.getText().toString());
        mailingList.setOggettoMailingLIst(edtOggetto.getText().toString());
        mailingList.setTestoMailingList(edtTesto.getText().toString());
        List<String> idAllegati = new ArrayList<String>();
        for (int i = 0; i < elencoAllegati.size(); i++) {
            // Each attachment id becomes a string; for example, files 12 and 15 give the list
            // "12", "15", which ArrayAttacchementToString turns into the column value.
            idAllegati.add("" + elencoAllegati.get(i).getpIdFile());
        }
        mailingList.setElencoAllegati(DGenMail.ArrayAttacchementToString(idAllegati));

        ContentValues values = new ContentValues();
        values.put(mydbhelper.MAIL_NOME, mailingList.getNomeMailinfList());
        values.put(mydbhelper.MAIL_OGGETTO, mailingList.getOggettoMailingLIst());
        values.put(mydbhelper.MAIL_TESTO, mailingList.getTestoMailingList());
        values.put(mydbhelper.MAIL_NOTE, mailingList.getNoteMaligList());
        values.put(mydbhelper.MAIL_LISTAALLEGATISTRING, mailingList.getElencoAllegati());

        mydbhelper helper = new mydbhelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Insert path; MAIL_TMP1LONG is set to 0 only here, so an update leaves the stored value
        // unchanged.
        if (idMailingList < 0) {
            values.put(mydbhelper.MAIL_TMP1LONG, 0);
            // SQLiteDatabase.insert returns -1 on failure, which leaves idMailingList negative;
            // the method then returns false, and the next save tries to insert again.
            idMailingList = db.insert(mydbhelper.TABELLA_MAILINGLIST, null, values);
        } else {
            db.update(mydbhelper.TABELLA_MAILINGLIST, values, mydbhelper.MAIL_ID + "=?", new String[]{String.valueOf(idMailingList)});
        }
        helper.close();
        mailingList.setIdMailingLIst(idMailingList);
        DGen.databaseAggiornato(getApplicationContext());
        Log.i("MAILING ADD", "SALVATA/" + idMailingList);
        // True only when the list has a valid row id, whether it was just inserted or already
        // existed.
        return idMailingList >= 0;
    }

    /**
     * true se i testi a video differiscono da quelli salvati.
     */
    public boolean isModificata() {
        // Only the four text fields count as changes; attachments are saved at once by
        // aggiungiAllegato, and recipients are not compared.
        return !edtNome.getText().toString().equals(nonNullo(mailingList.getNomeMailinfList()))
                || !edtNote.getText().toString().equals(nonNullo(mailingList.getNoteMaligList()))
                || !edtOggetto.getText().toString().equals(nonNullo(mailingList.getOggettoMailingLIst()))
                || !edtTesto.getText().toString().equals(nonNullo(mailingList.getTestoMailingList()));
    }

    // *************************************************
    // *            DESTINATARI
    // *************************************************

    /**
     * Righe della lista, con l'indirizzo risolto in mailTemp: mail del referente, o del cliente
     * (campo CAP) se la riga non ha referente.
     */
    public void caricaDestinatari() {
        // A new instance each time, so an unsaved list shows an empty recipient list with count 0.
        elencoDestinatari = new ArrayList<MailingListData>();
        if (idMailingList >= 0) {
            mydbhelper helper = new mydbhelper(getApplicationContext());
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(mydbhelper.TABELLA_MAILINGLISTDATA, null, mydbhelper.MAILDATA_IDMAIL + "=?",
                    new String[]{String.valueOf(idMailingList)}, null, null, mydbhelper.MAILDATA_ID + " ASC");
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                elencoDestinatari.add(new MailingListData(
                        cursor.getLong(cursor.getColumnIndex(mydbhelper.MAILDATA_ID)),
                        cursor.getLong(cursor.getColumnIndex(mydbhelper.MAILDATA_IDMAIL)),
                        cursor.getLong(cursor.getColumnIndex(mydbhelper.MAILDATA_IDCLIENTE)),
                        cursor.getLong(cursor.getColumnIndex(mydbhelper.MAILDATA_IDREFERENTE)),
                        cursor.getLong(cursor.getColumnIndex(mydbhelper.MAILDATA_TMP1LONG)),
                        ""));
                cursor.moveToNext();
            }
            cursor.close();
            // The first pass reads the rows with the helper; the address lookup below uses
            // DataSource after the helper is closed.
            helper.close();

            DataSource mData = new DataSource(getApplicationContext());
            mData.open();
            for (int i = 0; i < elencoDestinatari.size(); i++) {
                MailingListData riga = elencoDestinatari.get(i);
                String mail = "";
                try {
                    // A positive contact id uses the contact's mail; 0 or a negative id uses the
                    // customer. For example, customer 7 with contact 0 takes the CAP field of
                    // customer 7.
                    if (riga.getIdReferente() > 0) {
                        Referenti referente = mData.getReferente(riga.getIdReferente());
                        if (referente != null) mail = referente.getpMaileferente();
                    } else {
                        posizioneGps cliente = mData.getCliente(riga.getIdCLinte());
                        if (cliente != null) mail = cliente.getpCap();
                    }
                } catch (Exception e) {
                    Log.i("MAILING ADD", "MAIL/" + e.getMessage());
                }
                riga.setMailTemp(nonNullo(mail));
            }
            mData.close();
        }
        // The adapter is rebuilt on every load, and the header shows the row count.
        listDestinatari.setAdapter(new MailingListAdapterMailto(this, R.layout.mailinglist_adapter_mailto, elencoDestinatari));
        txtDestinatari.setText(getString(R.string.mailingDestinatari) + " (" + elencoDestinatari.size() + ")");
    }

    /**
     * Salva la lista, prepara DGenMail (id della lista, destinatari gia' presenti spuntati,
     * nessuna cancellazione in sospeso) e apre la scelta dei destinatari.
     */
    public void scegliDestinatari() {
        // The picker needs a saved id, so a save that fails stops here.
        if (!salvaMailingList()) return;
        DGenMail.idMailingList = idMailingList;
        // Both static maps are cleared first, so selections left from another list do not carry
        // over.
        DGenMail.hashMailSelezionate.clear();
        DGenMail.hashMailSelezionateDaCancellare.clear();
        for (int i = 0; i < elencoDestinatari.size(); i++) {
            MailingListData riga = elencoDestinatari.get(i);
            // A contact id of 0 or less becomes -1, so a customer's own row and a row for one of
            // its contacts get different keys, for example (7,-1) and (7,3).
            long idReferente = riga.getIdReferente() > 0 ? riga.getIdReferente() : -1L;
            DGenMail.hashMailSelezionate.put(new Pair<Long, Long>(riga.getIdCLinte(), idReferente), riga);
        }
        startActivity(new Intent(MailingList_add.this, MailingListAddMail.class));
    }

    // *************************************************
    // *            ALLEGATI
    // *************************************************

    public void caricaAllegati() {
        elencoAllegati = new ArrayList<FileSincronizzati>();
        // nonNullo covers a null column; the ids are then looked up one by one.
        List<String> idAllegati = DGenMail.ArrayAttacchementFromString(nonNullo(mailingList.getElencoAllegati()));
        DataSource mData = new DataSource(getApplicationContext());
        mData.open();
        for (int i = 0; i < idAllegati.size(); i++) {
            try {
                FileSincronizzati file = mData.getFile(Long.parseLong(idAllegati.get(i)));
                // un allegato eliminato non ha piu' la riga
                if (file != null) elencoAllegati.add(file);
            } catch (NumberFormatException e) {
                Log.i("MAILING ADD", "ALLEGATO/" + idAllegati.get(i));
            }
        }
        mData.close();
        aggiornaListaAllegati();
    }

    private void aggiornaListaAllegati() {
        listAllegati.setAdapter(new MailingListAdapterAttacchement(this, R.layout.mailinglist_adapter_allegati, elencoAllegati));
        txtAllegati.setText(getString(R.string.mailingAllegati) + " (" + elencoAllegati.size() + ")");
    }

    /**
     * Registra il file scelto come file sincronizzato della lista (nessun cliente), ne mette la
     * copia nel repository, lo carica su Dropbox se permesso e salva la lista.
     */
    public void aggiungiAllegato(String percorso) {
        File ffile = new File(percorso);
        // An empty path is what onActivityResult passes when the path cannot be resolved; it and a
        // missing file both show the select-file message.
        if (percorso.length() == 0 || !ffile.exists()) {
            Toast.makeText(getApplicationContext(), getString(R.string.selezionaFile), Toast.LENGTH_LONG).show();
            return;
        }
        if (DLock.isLocked) {
            DLock.dialogLocked(this);
            return;
        }
        // The list must have an id before the file can be registered with it.
        if (!salvaMailingList()) return;
        String nomeOri = ffile.getName();
        String md5 = DGen.calcolaMd5(ffile.getAbsolutePath());
        DataSource mData = new DataSource(getApplicationContext());
        mData.open();
        // Registers the file with the original name, checksum, size, modification time and path,
        // and with the list id as owner.
        long idFile = mData.addFileSincronizzato(-1L, nomeOri, "", 0, md5, ffile.length(), ffile.lastModified(), 0L, "", ffile.getPath(), "", 1, (int) idMailingList);
        // The stored name becomes "<id>_<name>"; for example, id 42 and "offerta.pdf" give
        // "42_offerta.pdf", so two files with the same name get different stored names.
        mData.aggiornaFileNuovoNome(idFile, idFile + "_" + nomeOri);
        // The file is read again so the object carries the new name before it is copied and
        // uploaded.
        FileSincronizzati file = mData.getFile(idFile);
        mData.close();
        // If the file cannot be read again, nothing is copied, uploaded or added to the list.
        if (file == null) return;
        DGen.copiaFileRepository(file);
        if (DGen.isFileUplodable(getApplicationContext())) {
            List<FileSincronizzati> fileSinc = new ArrayList<FileSincronizzati>();
            fileSinc.add(file);
            // The upload runs as a background task on a one-item list, only when
            // DGen.isFileUplodable allows it.
            new DBoxOperazioniFile(this, DDroboxGen_New.mDbxClient, fileSinc, 0).execute();
        }
        elencoAllegati.add(file);
        // The second save writes the new attachment id into the list row; the first save only made
        // sure the id existed.
        salvaMailingList();
        aggiornaListaAllegati();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCEGLI_ALLEGATO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // getPathFromUri can return null; the empty string that replaces it is rejected by
            // aggiungiAllegato.
            String percorso = DGen.getPathFromUri(getApplicationContext(), data.getData());
            aggiungiAllegato(percorso == null ? "" : percorso);
        }
    }

    // *************************************************
    // *            INVIO
    // *************************************************

    public void confermaInvio() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = sharedPreferences.getString(DGenMail.EMAIL, "");
        String smtp = sharedPreferences.getString(DGenMail.SMTP, "");
        // Both the sender address and the SMTP server must be set; otherwise the dialog offers the
        // settings screen, and the user has to press send again afterwards.
        if (email.length() == 0 || smtp.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(it.drd.listinogestione.R.string.Attenzione))
                    .setMessage(getString(R.string.mailingConfiguraMail))
                    .setPositiveButton(getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(MailingList_add.this, UserSettings_MailSenderSetting.class));
                        }
                    })
                    .setNegativeButton(getString(R.string.Annulla), null)
                    .show();
            return;
        }
        // Built from the mailTemp addresses of the recipients loaded in onResume.
        final String indirizzi = DGenMail.creaListaIndirizzi(elencoDestinatari);
        if (indirizzi.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.mailingNessunDestinatario), Toast.LENGTH_LONG).show();
            return;
        }
        final int numero = indirizzi.split(",").length;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sendmail))
                .setMessage(getString(R.string.mailingConfermaInvio, numero))
                .setPositiveButton(getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Subject and body are taken from the screen when the user confirms, not
                        // from the saved row, so unsaved edits are sent too.
                        new InvioMail(MailingList_add.this, indirizzi, edtOggetto.getText().toString(), edtTesto.getText().toString(),
                                DGenMail.creaListaAllegatiPerInvio(elencoAllegati)).execute();
                    }
                })
                .setNegativeButton(getString(R.string.Annulla), null)
                .show();
    }

    /**
     * Invio in background con le impostazioni salvate; alla fine un messaggio di esito.
     */
    static class InvioMail extends AsyncTask<Void, Void, String> {
        /**
         * The activity that started the send; it is needed for the progress dialog and the toasts.
         */
        Context context;
        ProgressDialog progressBar;
        String indirizzi, oggetto, testo;
        List<String> allegati;

        InvioMail(Context context, String indirizzi, String oggetto, String testo, List<String> allegati) {
            this.context = context;
            this.indirizzi = indirizzi;
            this.oggetto = oggetto;
            this.testo = testo;
            this.allegati = allegati;
        }

        @Override
        protected void onPreExecute() {
            // A spinner that cannot be cancelled stays up from before the send until
            // onPostExecute.
            progressBar = new ProgressDialog(context);
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setTitle(context.getString(R.string.mailingInvioInCorso));
            progressBar.show();
        }

        /**
         * null se l'invio riesce, altrimenti il messaggio d'errore.
         */
        @Override
        protected String doInBackground(Void... params) {
            // The preferences are read again here, so the send uses the values saved at that
            // moment.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            GenericMailSender sender = new GenericMailSender(sp.getString(DGenMail.EMAIL, ""), sp.getString(DGenMail.PASSWORD, ""),
                    sp.getString(DGenMail.SMTP, ""), sp.getString(DGenMail.PORT, ""), sp.getBoolean(DGenMail.SSL, false), sp.getBoolean(DGenMail.TLS, false));
            try {
                sender.sendMail(sp.getString(DGenMail.NOME, ""), indirizzi, oggetto, testo, allegati);
                return null;
            } catch (Exception e) {
                Log.i("MAILING ADD", "INVIO/" + e.getMessage());
                // Some exceptions have no message; toString then gives at least the exception
                // class for the toast.
                return e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String errore) {
            try {
                // Dismissing can throw if the activity is gone; the exception is swallowed so the
                // result toast is still shown.
                progressBar.dismiss();
            } catch (Exception e) {
                // attivita' gia' chiusa
            }
            if (errore == null) {
                Toast.makeText(context, context.getString(R.string.mailingInviata), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.mailingNonInviata) + ": " + errore, Toast.LENGTH_LONG).show();
            }
        }
    }

    // *************************************************
    // *            USCITA
    // *************************************************

    @Override
    public void onBackPressed() {
        // Only changed text triggers the prompt; confirming calls finish and discards the edits.
        if (isModificata()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(it.drd.listinogestione.R.string.Attenzione))
                    .setMessage(getString(R.string.confermaNosalvataggio))
                    .setPositiveButton(getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.Annulla), null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button goes through the same unsaved-changes check as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
