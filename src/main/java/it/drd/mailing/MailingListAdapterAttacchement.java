/*
 * Lists attachment files for a mailing list, one row per file with view and delete buttons.
 * Viewing opens the local copy in whatever app handles its MIME type. If there is no local copy,
 * viewing either starts a Dropbox download through DBoxOperazioniFile, warns that there is no
 * connection, or asks the user first through DGen.dialogChiediPrimaDowloadFile, depending on the
 * checks in DGen. Deleting follows the same confirm-and-lock pattern as the other adapters. It
 * always removes the item from the list, but touches the database and the stored file only for
 * entries that already have an id.
 */
package it.drd.mailing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MailingListAdapterAttacchement extends BaseAdapter {

    List<FileSincronizzati> data = null;
    int layoutResourceId;
    Context context;
    private TextView txtNome;
    private ImageButton bttDelete,bttVisualizza;

    public long idMailing;

    public MailingListAdapterAttacchement(Context context, int layoutResourceId, List<FileSincronizzati> list) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        data = list;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // Create a View to show a View at a specified position in the List
    // Update Views in the Layout
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileSincronizzati mail = (FileSincronizzati) getItem(position);



        // Inflate a new row from the layout XML file
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is never reused. txtNome and the two
        // button fields end up holding the last row built.
        View row = null;row = inflater.inflate(R.layout.mailinglist_adapter_allegati, parent,
                false);
        txtNome = (TextView) row.findViewById(R.id.mailNome);

        txtNome.setText(mail.getpNomeFileOriginario());
        bttDelete=(ImageButton) row.findViewById(R.id.bttdeleteMail);
        bttVisualizza=(ImageButton) row.findViewById(R.id.bttVisualizza);

        bttVisualizza.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                visualizzaFile(mail);
            }
        });

        // Captures this row's file and index for the delete confirmation.
        bttDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("DELETE POSIZIONE","DELETE POSIZIONE/"+position);
                verificaEliminazione(mail,position);
            }
        });

        return (row);
    }

    /**
     * Chooses between three outcomes for the requested attachment: open the existing local copy,
     * start a download, or tell or ask the user about connectivity.
     */
    public void visualizzaFile(FileSincronizzati file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File filette =new File(DGen.pathFileLocale(file));

        // The extension comes from the file: URI string, and the MIME type is looked up in lower
        // case. With no recognised extension, mimetype is null and the intent carries no type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));

        intent.setData(Uri.fromFile(filette));
        // setDataAndType sets both values, replacing the data set by the line above.
        intent.setDataAndType(Uri.fromFile(filette), mimetype);
        Log.d("ADAPETER FILE PP___0000", DGen.pathFileLocale(file) + "/" + filette.exists());

        if (filette.exists()) {
            try {
                // Records the opened file's id and MD5 in DGen before launching the viewer, and
                // saves the id to preferences so the value survives the app leaving the
                // foreground.
                DGen.idFileDaControllore=file.getpIdFile();
                DGen.MD5FileDaControllore=file.getpMd5();
                DGen.SavePreferencesLong(context,"idFileDaControllore",DGen.idFileDaControllore);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.filenoPRogramma), Toast.LENGTH_LONG).show();
            }
        } else {

            // When DGen.isFileUplodable is true, the file's record is reloaded from the database
            // by id and passed to DBoxOperazioniFile as a one-item list with the arguments 2 and
            // true.
            if (DGen.isFileUplodable(context)) {
                Toast.makeText(context, context.getString(R.string.filenoEsiste), Toast.LENGTH_LONG).show();
                final List<FileSincronizzati> elencoDownload = new ArrayList<>();
                DataSource mdatasource = new DataSource(context);
                mdatasource.open();
                final FileSincronizzati fileSinch = mdatasource.getFile(file.getpIdFile());
                elencoDownload.add(fileSinch);
                mdatasource.close();
                new DBoxOperazioniFile(context, DDroboxGen_New.mDbxClient, elencoDownload, 2, true).execute();
            } else {
                // With neither mobile data nor Wi-Fi, the user only gets a toast. With either one,
                // the user is asked before the download starts.
                if (!DGen.isOnline3G(context) && !DGen.isOnlineWifi(context)) {
                    Toast.makeText(context, context.getString(R.string.fileDownloadConnessioneNonEsiste), Toast.LENGTH_LONG).show();
                } else {
                    DGen.dialogChiediPrimaDowloadFile(context, file);
                }
            }
        }

    }

    /**
     * Deletes from the list on confirmation when DLock.isLocked is false, or shows
     * DLock.dialogLocked when it is true.
     */
    public void verificaEliminazione(final FileSincronizzati file,final int posizione) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(it.drd.listinogestione.R.string.Attenzione));
        dialog.setMessage(context.getString(R.string.eliminazioneMailingLIstToAttacchement));
        dialog.setPositiveButton(context.getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (DLock.isLocked==false) {
                    Log.i("ADAPTER ADD","DATA SIZe1/"+posizione+"/"+data.get(posizione).getpIdFile()+"/"+data.get(posizione).getpNomeFileOriginario());

                    // The list entry is removed even for files with a negative id. Those exist
                    // only in this list, so nothing else needs undoing.
                    data.remove(posizione);
                    // Only files with an id of 0 or more have a database row and a repository
                    // copy, so only those are deleted through DataSource and
                    // DGen.deleteFileRepository.
                    if (file.getpIdFile()>=0) {
                        DataSource mData = new DataSource(context);
                        mData.open();
                        mData.deleteFile(file.getpIdFile());
                        DGen.databaseAggiornato(context);
                        DGen.deleteFileRepository(file);
                        mData.close();
                    }

                    MailingListAdapterAttacchement.this.notifyDataSetChanged();
                    MailingListAdapterAttacchement.this.notifyDataSetInvalidated();
                    Log.i("ADAPTER ADD","DATA SIZe1/"+data.size());
                } else {
                    DLock.dialogLocked(context);

                }
                dialog.dismiss();

            }
        });

        dialog.setNegativeButton(context.getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        dialog.show();

    }



}
