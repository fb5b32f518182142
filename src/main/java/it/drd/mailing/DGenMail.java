/*
 * Shared mail helpers and process-wide state for the mailing feature: static maps of selected
 * entries, the current mailing list id, security flags and sender settings. Address helpers
 * validate single addresses with InternetAddress and join the valid ones into a comma list.
 * Security uses a numeric code (0 none, 1 SSL, 2 TLS, 3 both) with converters in each direction,
 * and a service index maps to a host, a port and such a code. JSON helpers turn attachment path
 * lists into text and back. AddToMailingList shows a picker that adds a client or contact to a
 * chosen list once mailEsiste passes.
 */
package it.drd.mailing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.MailingList;
import it.drd.genclienti.MailingListData;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.json.JSONArray;

public class DGenMail {

    /**
     *
     * variabili globali mailing ed sender
     */
    public static HashMap <Pair<Long,Long>,MailingListData> hashMailSelezionate = new HashMap<Pair<Long, Long>, MailingListData>();
    /**
     * Same key and value types as hashMailSelezionate, but keyMailingHashExist reads only
     * hashMailSelezionate, not this map.
     */
    public static HashMap <Pair<Long,Long>,MailingListData> hashMailSelezionateDaCancellare = new HashMap<Pair<Long, Long>, MailingListData>();
    public static long idMailingList;
    /**
     * Security code in the 0–3 scheme. aggiornaSicurezza sets the two flags below from such a code
     * but does not write this field.
     */
    public static int sicurezza;
    public static boolean isTLSSecurity;
    public static boolean isSSLSecurity;

    /**
     * Holds the same three OAuth scopes as the GMAIL_COMPOSE, GMAIL_MODIFY and MAIL_GOOGLE_COM
     * constants, joined by spaces in one string.
     */
    private final String SCOPE = "https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com";


    /**
     * Maps each synced file to its local path through DGen.pathFileLocale, keeping the input
     * order. An empty list gives an empty list.
     */
    public static List<String> creaListaAllegatiPerInvio(List<FileSincronizzati> allegati){
        List<String> attachements = new ArrayList<String>();
        for(int i = 0 ;i<allegati.size();i++){
            attachements.add(DGen.pathFileLocale(allegati.get(i)));
        }
        return attachements;
    }

    /**
     * Returns true only when both parsing and validate() succeed. Any AddressException is logged
     * and yields false.
     */
    public static boolean indirizzoMAilValido(String indirizzo){
        InternetAddress emailAddr = null;
        boolean tMailValido = false;
        try {
            emailAddr = new InternetAddress(indirizzo);
            emailAddr.validate();
            tMailValido = true;
        } catch (AddressException ex) {
            ex.printStackTrace();
        }
        return tMailValido;

    }


    /**
     * Builds a comma-separated string of the valid addresses from getMailTemp, skipping invalid
     * ones without leaving empty slots. Example: entries A (valid), B (invalid) and C (valid) give
     * "A,C". With no valid entries the result is an empty string.
     */
    public static String creaListaIndirizzi(List<MailingListData> hashmap){
        String indirizzi ="";
        for(int i =0;i<hashmap.size();i++){
            if(indirizzoMAilValido(hashmap.get(i).getMailTemp())){
                if (indirizzi.length()>0){
                    indirizzi = indirizzi + "," + hashmap.get(i).getMailTemp();
                } else {
                    indirizzi = hashmap.get(i).getMailTemp();
                }
            }
            // Each entry is validated a second time just for this log line.
            Log.i("DGENMAIL","VALIDATE/"+indirizzoMAilValido(hashmap.get(i).getMailTemp())+"/"+hashmap.get(i).getMailTemp());
        }
        Log.i("DGENMAIL","VALIDATE1/"+indirizzi);
        return indirizzi;
    }

    /**
     * Only the looked-up value is tested, so a key that is present but mapped to null counts as
     * absent.
     */
    public static boolean keyMailingHashExist(Object key){
        MailingListData value = hashMailSelezionate.get(key);
        return (value!=null);
    }

    /**
     * Decodes a 0–3 code into the two static flags, with SSL worth 1 and TLS worth 2, so 3 sets
     * both. Any other value leaves both flags unchanged.
     */
    public static void aggiornaSicurezza(int tSicurezza){
        switch (tSicurezza){
            case 0:
                isSSLSecurity = false;
                isTLSSecurity = false;
                break;
            case 1:
                isSSLSecurity = true;
                isTLSSecurity = false;
                break;
            case 2:
                isSSLSecurity = false;
                isTLSSecurity = true;
                break;
            case 3:
                isSSLSecurity = true;
                isTLSSecurity = true;
                break;
        }
    }

    /**
     * Returns the SMTP host for service indices 1–5. Index 0 and any unknown index give an empty
     * string.
     */
    public static String smtpDaServizio(int servigio){
        String datoRest ="";
        switch (servigio){
            case 0: //altro
                datoRest = "";
                break;
            case 1://gmail
                datoRest = "smtp.gmail.com";
                break;
            case 2://hotmail
                datoRest = "smtp-mail.outlook.com";
                break;
            case 3: //libero
                datoRest = "smtp.libero.it";
                break;
            case 4: //Alice
                datoRest = "out.alice.it";
                break;
            case 5:
                datoRest = "smtp.live.com";
                break;

        }
        return datoRest;
    }

    /**
     * Returns the port as text for the same service indices, e.g. index 2 gives "587". Index 0 and
     * unknown indices give an empty string.
     */
    public static String portDaServizio(int servigio){
        String datoRest ="";
        switch (servigio){
            case 0: //altro
                datoRest = "";
                break;
            case 1://gmail
                datoRest = "465";
                break;
            case 2://hotmail
                datoRest = "587";
                break;
            case 3: //libero
                datoRest = "465";
                break;
            case 4: //Alice
                datoRest = "587";
                break;
            case 5:
                datoRest = "587";
                break;

        }
        return datoRest;
    }

    /**
     * Returns the 0–3 security code for each service index. Example: index 5 gives 3 (SSL and TLS)
     * and index 2 gives 2 (TLS only). Unknown indices give 0.
     */
    public static int sicurezzaDaServizio(int servigio){
        int datoRest =0;
        switch (servigio){
            case 0: //altro
                datoRest = 0;
                break;
            case 1://gmail
                datoRest = 1;
                break;
            case 2://hotmail
                datoRest = 2;
                break;
            case 3: //libero
                datoRest = 1;
                break;
            case 4: //Alice
                datoRest = 0;
                break;
            case 5:
                datoRest = 3;
                break;

        }
        return datoRest;
    }

    /**
     * True for codes 1 and 3, the ones that include SSL. Any other value gives false.
     */
    public static boolean sslDaSicurezza(int posizione){
        boolean datoRest = false;
        switch (posizione){
            case 0: //no ssl
                datoRest = false;
                break;
            case 1: //ssl
                datoRest = true;
                break;
            case 2: //tls
                datoRest = false;
                break;
            case 3: //ssl tls
                datoRest = true;
                break;

        }
        Log.i("DGMAIL","ssl/"+posizione+"/"+datoRest);
        return datoRest;
    }

    /**
     * True for codes 2 and 3, the ones that include TLS. Any other value gives false.
     */
    public static boolean tlsDaSicurezza(int posizione){
        boolean datoRest = false;
        switch (posizione){
            case 0: //no ssl
                datoRest = false;
                break;
            case 1: //ssl
                datoRest = false;
                break;
            case 2: //tls
                datoRest = true;
                break;
            case 3: //ssl tls
                datoRest = true;
                break;

        }
        Log.i("DGMAIL","tls/"+posizione+"/"+datoRest);
        return datoRest;
    }


    /**
     * Inverse of sslDaSicurezza and tlsDaSicurezza: ssl adds 1 and tls adds 2. So ssl=true with
     * tls=false gives 1, and both true give 3; feeding the result back returns the same two flags.
     */
    public static int restituiscePosizioneSicurezza(boolean ssl,boolean tls){
        int posizione = 0;
        Log.i("DGMAIL", "resituisceSicurezza/"+ssl+"/"+tls);
        Log.i("DGMAIL","resituisceSicurezza/"+ssl+"/"+tls);
        if(ssl){
            if(tls){
                posizione = 3;
            } else {
                posizione = 1;
            }
        } else {
            if(tls){
                posizione = 2;
            } else {
                posizione = 0;
            }
        }
        return posizione;
    }

    /**
     * Parses JSON array text into strings, and the "" prefix turns each item into its String form.
     * Any exception is logged and the list built so far is returned, so text that is not a JSON
     * array gives an empty list.
     */
    public static List<String> ArrayAttacchementFromString(String arrySend){
        List<String> arrayAttacchement = new ArrayList<String>();
        JSONArray jsonArray2 = null;
        try {
            jsonArray2 = new JSONArray(arrySend);
            for (int i = 0; i < jsonArray2.length(); i++) {
                arrayAttacchement.add(""+jsonArray2.getString(i));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return  arrayAttacchement;
    }

    /**
     * Serialises the list as JSON array text that ArrayAttacchementFromString reads back. An empty
     * list gives "[]".
     */
    public static String ArrayAttacchementToString(List<String> arrayAttacchement){
        String arrayString ="";
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < arrayAttacchement.size(); i++) {
            jsonArray.put(arrayAttacchement.get(i));
        }
        arrayString = jsonArray.toString();
        return arrayString;

    }


    public static final String PASSWORD = "password";
    public  static final String EMAIL = "email";
    public  static final String SMTP = "smtp";
    public  static final String NOME = "nomemail";
    public  static final String PORT = "port";
    public  static final String SSL = "ssl";
    public static final String TLS = "tls";
    public static final String IDMAILINGLIST = "idmail";
    /**
     * Sender settings kept in mutable statics, so every caller in the process sees the last values
     * written.
     */
    public static String emailAddress;
    public static String password;
    public static String smtpServer;
    public static String port;
    public static String nomeSender;
    public static final String GMAIL_COMPOSE  = "https://www.googleapis.com/auth/gmail.compose";
    public static final String GMAIL_MODIFY  = "https://www.googleapis.com/auth/gmail.modify";
    public static final String MAIL_GOOGLE_COM  = "https://mail.google.com";


    /**
     * Shows a chooser of every mailing list, each labelled with its name and note on two lines.
     * Choosing one adds the client/contact pair as a new MailingListData of that list, and the
     * chosen list id is also stored in the static idMailingList.
     */
    public static void AddToMailingList(Context context, long idCLiente, long idReferente){
        // Final copies let the anonymous click listener use the arguments.
        final Context context1 = context;
        final long clienteId = idCLiente;
        final long referenteId = idReferente;
        DataSource mData = new DataSource(context);
        mData.open();
        final List<MailingList> elencoMailing =mData.getAllMailingList();
        // The database is closed before the dialog opens, and the click listener later opens its
        // own DataSource.
        mData.close();
        String[] elencoMailString= new String[elencoMailing.size()];
        for(int i = 0 ;i < elencoMailing.size();i++){
            elencoMailString[i] = elencoMailing.get(i).getNomeMailinfList()+"\n"+elencoMailing.get(i).getNoteMaligList();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.sceglimailingist))
                .setItems(elencoMailString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        DataSource mData = new DataSource(context1);
                        mData.open();
                        // The entry is added only when mailEsiste returns true. Otherwise a toast
                        // reports it and nothing is written. Both branches close the DataSource.
                        if(mailEsiste(context1,clienteId,referenteId)){
                            idMailingList = elencoMailing.get(which).getIdMailingLIst();
                            mData.addMailingDataDaData(new MailingListData(-1L, idMailingList,  clienteId,  referenteId, 0L, ""));
                            DGen.databaseAggiornato(context1);
                            mData.close();
                            Toast.makeText(context1, context1.getString(R.string.mailadded),Toast.LENGTH_SHORT).show();
                        } else {
                            mData.close();
                            Toast.makeText(context1, context1.getString(R.string.mailnonesiste), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * A positive idReferente selects the contact path, which requires a non-empty contact mail
     * field. Zero or a negative value loads the client by idCLiente and requires getpCap() to be
     * non-empty. Example: idReferente 0 with a client whose getpCap() is empty returns false.
     */
    public static boolean mailEsiste(Context context,long idCLiente,long idReferente){
        boolean mailEsiste = false;
        DataSource mData = new DataSource(context);
        mData.open();
        if(idReferente>0){
            Referenti refe = mData.getReferente(idReferente);
            if(refe.getpMaileferente().length()>0) {
                mailEsiste = true;
            }
        } else {
            posizioneGps poi =mData.getCliente(idCLiente);
            if(poi.getpCap().length()>0){
                mailEsiste = true;
            }
        }
        mData.close();
        return mailEsiste;
    }

}
