/*
 * Builds an AlertDialog over a custom layout for one client's synced file. onCreateDialog reads
 * the arguments and, for an existing id, loads the row into fileEsistente, whose presence later
 * decides whether salvaFile inserts or updates. The pick button opens a chooser whose result, in
 * onActivityResult, replaces percorsoScelto and the shown path. Save calls salvaFile, which writes
 * the database first and only then copies, uploads and notifies the target fragment.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialogo per aggiungere o modificare un file sincronizzato di un cliente. Argomenti: "idFile"
 * (-1 nuovo), "idCliente", "idAtti" (attivita' del rapportino, -1 se nessuna, salvata nel campo
 * tmp2String) e "nomeFilePath" (percorso gia' scelto, es. foto o rapportino; "" per sceglierlo
 * col pulsante). Salva registra il file, ne mette una copia nel repository locale, lo carica su
 * Dropbox se permesso e avvisa il fragment di destinazione con RESULT_OK.
 */
public class FileSincronizzatiEditShowDialog extends DialogFragment {

    /**
     * Request code that lets onActivityResult tell the picker's result apart.
     */
    private static final int SCEGLI_FILE = 1;

    long idFile = -1;
    long idCliente = -1;
    long idAtti = -1;
    /**
     * An empty string means no file chosen; salvaFile checks it by length.
     */
    String percorsoScelto = "";
    /**
     * Stays null for a new file, which sends salvaFile down the insert branch.
     */
    FileSincronizzati fileEsistente;
    TextView txtPath;
    EditText edtNote;

    public static FileSincronizzatiEditShowDialog newInstance() {
        return new FileSincronizzatiEditShowDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            idFile = args.getLong("idFile", -1);
            idCliente = args.getLong("idCliente", -1);
            idAtti = args.getLong("idAtti", -1);
            String path = args.getString("nomeFilePath");
            // A null path argument becomes "", so later length checks never meet null.
            percorsoScelto = path == null ? "" : path;
        }
        // An idFile of -1 skips the lookup, leaving fileEsistente null; the database is opened
        // only around this single read.
        if (idFile >= 0) {
            DataSource mData = new DataSource(getActivity());
            mData.open();
            fileEsistente = mData.getFile(idFile);
            mData.close();
        }

        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
        dialogedit1.setTitle(getString(R.string.file));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogFile = inflater.inflate(R.layout.custum_row_view_file_dialogo, null);
        dialogedit1.setView(dialogFile);

        txtPath = (TextView) dialogFile.findViewById(R.id.fileDialogPath);
        edtNote = (EditText) dialogFile.findViewById(R.id.fileedtnote);
        Button bttpick = (Button) dialogFile.findViewById(R.id.bttFilepick);

        // The path line shows the chosen path first, else the stored original name, else nothing.
        if (percorsoScelto.length() > 0) {
            txtPath.setText(percorsoScelto);
        } else if (fileEsistente != null) {
            txtPath.setText(fileEsistente.getpNomeFileOriginario());
        } else {
            txtPath.setText("");
        }
        if (fileEsistente != null) {
            edtNote.setText(fileEsistente.getpDescrizione());
        }

        bttpick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    // Started from the fragment, so the result returns to this fragment's
                    // onActivityResult; when no app can pick, the toast asks for a file manager.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.sceglipercorsofile)), SCEGLI_FILE);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.bisognoFileManager), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialogedit1.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogedit1.setPositiveButton(getString(R.string.Salva), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                salvaFile(getActivity());
                dialog.dismiss();
            }
        });
        return dialogedit1.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick carrying a URI is used; a null path from DGen.getPathFromUri
        // becomes "", which salvaFile treats as no file.
        if (requestCode == SCEGLI_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            percorsoScelto = DGen.getPathFromUri(getActivity(), data.getData());
            if (percorsoScelto == null) percorsoScelto = "";
            txtPath.setText(percorsoScelto);
        }
    }

    /**
     * Nuovo file: riga con nome nel repository "<id>_<nome>" e da caricare. File esistente: se
     * e' stato scelto un altro file ne aggiorna nome, md5, dimensione e data (da caricare se
     * l'md5 cambia), altrimenti solo la nota.
     */
    public void salvaFile(Context context) {
        // A null context, as when getActivity returns null after detaching, saves nothing; a
        // locked app shows the lock dialog and also saves nothing.
        if (context == null) return;
        if (DLock.isLocked) {
            DLock.dialogLocked(context);
            return;
        }
        String note = edtNote.getText().toString();
        // The activity id is kept as text only when positive: 42 gives "42", while -1 or 0 gives
        // "". Only the insert uses it; updates keep the file's stored tmp2String.
        String tmp2 = idAtti > 0 ? "" + idAtti : "";
        FileSincronizzati fileSalvato = null;

        DataSource mData = new DataSource(context);
        mData.open();
        if (fileEsistente == null) {
            // A new file needs an existing chosen path; otherwise the database is closed before
            // the warning and return.
            if (percorsoScelto.length() == 0 || !new File(percorsoScelto).exists()) {
                mData.close();
                Toast.makeText(context, context.getString(R.string.selezionaFile), Toast.LENGTH_LONG).show();
                return;
            }
            File ffile = new File(percorsoScelto);
            String nomeOri = ffile.getName();
            String md5 = DGen.calcolaMd5(ffile.getAbsolutePath());
            // The row is inserted with an empty repository name because that name needs the new
            // id, then renamed: id 17 with "offerta.pdf" gives "17_offerta.pdf".
            long nuovoId = mData.addFileSincronizzato(idCliente, nomeOri, "", 0, md5, ffile.length(), ffile.lastModified(), 0L, note, ffile.getPath(), tmp2, 1, 0);
            mData.aggiornaFileNuovoNome(nuovoId, nuovoId + "_" + nomeOri);
            fileSalvato = mData.getFile(nuovoId);
        } else {
            FileSincronizzati file = fileEsistente;
            // A readable new path recomputes the md5; a different md5 or name forces upload,
            // clears the upload date and deletes the old repository copy before the update writes
            // the new name with the same id prefix.
            if (percorsoScelto.length() > 0 && new File(percorsoScelto).exists()) {
                File ffile = new File(percorsoScelto);
                String nomeOri = ffile.getName();
                String md5 = DGen.calcolaMd5(ffile.getAbsolutePath());
                int toUpload = file.getpDaUplodare();
                long dataUpload = file.getpDataUploadFile();
                boolean cambiato = !md5.equals(file.getpMd5()) || !nomeOri.equals(file.getpNomeFileOriginario());
                if (cambiato) {
                    toUpload = 1;
                    dataUpload = 0;
                    // la copia vecchia del repository non serve piu'
                    DGen.deleteFileRepository(file);
                }
                mData.aggiornaFileSincronizzato(file.getpIdFile(), file.getpIdCliente(), nomeOri, file.getpIdFile() + "_" + nomeOri,
                        file.getpServizioCondivizione(), md5, ffile.length(), ffile.lastModified(), dataUpload, note, ffile.getPath(),
                        file.getptmp2String(), toUpload, file.getpIdMailing());
                // fileSalvato is set only when content or name changed, so re-choosing the same
                // file updates size and date without a new copy or upload.
                if (cambiato) {
                    fileSalvato = mData.getFile(file.getpIdFile());
                }
            } else {
                // Without a usable path every stored value is written back unchanged except the
                // note.
                mData.aggiornaFileSincronizzato(file.getpIdFile(), file.getpIdCliente(), file.getpNomeFileOriginario(), file.getpNomeFileOModificato(),
                        file.getpServizioCondivizione(), file.getpMd5(), file.getpDimensioneFile(), file.getpDataFile(), file.getpDataUploadFile(),
                        note, file.getpPathOriginario(), file.getptmp2String(), file.getpDaUplodare(), file.getpIdMailing());
            }
        }
        mData.close();
        DGen.databaseAggiornato(context);

        // Only an inserted or changed file is copied into the repository, then uploaded as a
        // one-item list when uploads are allowed.
        if (fileSalvato != null) {
            DGen.copiaFileRepository(fileSalvato);
            if (DGen.isFileUplodable(context)) {
                List<FileSincronizzati> fileSinc = new ArrayList<FileSincronizzati>();
                fileSinc.add(fileSalvato);
                new DBoxOperazioniFile(context, DDroboxGen_New.mDbxClient, fileSinc, 0).execute();
            }
        }
        Log.i("FILE DIALOG", "FILE SALVATO/" + idFile + "/" + idCliente + "/" + idAtti);

        // The target fragment gets RESULT_OK with null data; without a target nothing is notified.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
    }
}
