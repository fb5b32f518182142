/*
 * Binds each synced file of one client to a recycled row view, showing name, date plus readable
 * size, and notes, and wires the row's two buttons. The edit button forwards to the list's own
 * item-click handling, so the fragment's row choices run exactly as for a tap. The view button
 * goes through visualizzaFile, which either opens the local copy with an ACTION_VIEW intent or,
 * when that copy is missing, downloads it, warns, or asks first. Opening a file records its id and
 * md5 in DGen's static fields and its id in preferences.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Righe dei file sincronizzati di un cliente (TabFragment9File): nome, data e dimensione, note.
 * Il pulsante modifica apre le stesse scelte del tocco sulla riga (modifica, visualizza,
 * elimina) gestite dal fragment; il pulsante visualizza apre la copia locale, o se manca la
 * scarica da Dropbox (o lo chiede) come per gli allegati delle mailing list.
 */
public class FileSincronizzatiAdapter extends ArrayAdapter<FileSincronizzati> {

    Context context;
    int layoutResourceId;
    /**
     * The same list handed to the superclass, so data.get(position) in getView reads the entries
     * the adapter counts.
     */
    List<FileSincronizzati> data;
    TabFragment9File.VaiANota visiCli;
    FragmentManager fragMan;
    long idCliente;

    public FileSincronizzatiAdapter(Context context, int layoutResourceId, List<FileSincronizzati> data,
                                    TabFragment9File.VaiANota visiCli, FragmentManager fragMan, long idCliente) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.visiCli = visiCli;
        this.fragMan = fragMan;
        this.idCliente = idCliente;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag on first inflate.
     */
    static class HolderFile {
        TextView txtNome, txtData, txtNote;
        ImageButton bttModifica, bttVisualizza;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        HolderFile holder;
        // A new row is inflated only when there is no view to recycle; inflating with attachToRoot
        // false takes the parent's layout params while leaving the adding of the row to the list
        // itself.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new HolderFile();
            holder.txtNome = (TextView) row.findViewById(R.id.filetxtnome);
            holder.txtData = (TextView) row.findViewById(R.id.filetxtdata);
            holder.txtNote = (TextView) row.findViewById(R.id.filetxtnote);
            holder.bttModifica = (ImageButton) row.findViewById(R.id.filebttmodifica);
            holder.bttVisualizza = (ImageButton) row.findViewById(R.id.filebttvisualizza);
            row.setTag(holder);
        } else {
            holder = (HolderFile) row.getTag();
        }

        final FileSincronizzati file = data.get(position);
        holder.txtNome.setText(file.getpNomeFileOriginario());
        holder.txtData.setText(DGen.restituisciData(context, file.getpDataFile(), true) + "  " + dimensioneLeggibile(file.getpDimensioneFile()));
        String note = file.getpDescrizione();
        holder.txtNote.setText(note);
        // Null or empty notes collapse the notes line with GONE, so rows without notes take no
        // extra space.
        holder.txtNote.setVisibility(note != null && note.length() > 0 ? View.VISIBLE : View.GONE);

        // A final copy, because the anonymous listener must capture a final reference to pass to
        // performItemClick.
        final View rigaFinale = row;
        // Listeners are set on every bind because a recycled row would otherwise keep the previous
        // position and file captured by its old listeners.
        holder.bttModifica.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // stesse scelte del tocco sulla riga, gestite da TabFragment9File
                if (parent instanceof AdapterView) {
                    ((AdapterView<?>) parent).performItemClick(rigaFinale, position + headerCount(parent), getItemId(position));
                }
            }
        });
        holder.bttVisualizza.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                visualizzaFile(file);
            }
        });
        return row;
    }

    /**
     * performItemClick counts header views in its positions, so the adapter position is shifted:
     * with one header, adapter position 0 becomes list position 1. AdapterViews other than
     * ListView get no shift.
     */
    private int headerCount(ViewGroup parent) {
        if (parent instanceof ListView) {
            return ((ListView) parent).getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Es. 2048 -> "2 KB".
     */
    public static String dimensioneLeggibile(long byteFile) {
        // Integer division truncates: 1023 gives "1023 B", 5000 gives 5000/1024 = "4 KB", and from
        // 1048576 bytes up the size is in MB with one decimal via DGen.DoubleToString.
        if (byteFile < 1024) return byteFile + " B";
        if (byteFile < 1024 * 1024) return (byteFile / 1024) + " KB";
        return DGen.DoubleToString(byteFile / (1024d * 1024d), 1) + " MB";
    }

    /**
     * Copia locale presente: la apre con un'app scelta dal tipo MIME e segna il file come aperto
     * (DGen.idFileDaControllore) per ricaricarlo se viene modificato. Assente: download da
     * Dropbox se possibile, altrimenti avviso o richiesta.
     */
    public void visualizzaFile(FileSincronizzati file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File filette = new File(DGen.pathFileLocale(file));
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
        // The extension is lowered so that an upper-case "PDF" still finds its type; when no type
        // is known, mimetype stays null and the intent carries only the URI.
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        intent.setDataAndType(Uri.fromFile(filette), mimetype);

        // The intent is built before the check but started only for an existing local copy.
        if (filette.exists()) {
            try {
                // Id and md5 are recorded before the viewer starts, and the id is also saved in
                // preferences, so the opened file can be checked against them later.
                DGen.idFileDaControllore = file.getpIdFile();
                DGen.MD5FileDaControllore = file.getpMd5();
                DGen.SavePreferencesLong(context, "idFileDaControllore", DGen.idFileDaControllore);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.mancalettore) + " ." + extension, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Missing copy: if uploads are allowed it downloads a one-item list right away; with
            // neither 3G nor Wi-Fi it only warns; otherwise it asks before downloading.
            if (DGen.isFileUplodable(context)) {
                Toast.makeText(context, context.getString(R.string.filenoEsiste), Toast.LENGTH_LONG).show();
                List<FileSincronizzati> elencoDownload = new ArrayList<FileSincronizzati>();
                elencoDownload.add(file);
                new DBoxOperazioniFile(context, DDroboxGen_New.mDbxClient, elencoDownload, 2, true).execute();
            } else {
                if (!DGen.isOnline3G(context) && !DGen.isOnlineWifi(context)) {
                    Toast.makeText(context, context.getString(R.string.fileDownloadConnessioneNonEsiste), Toast.LENGTH_LONG).show();
                } else {
                    DGen.dialogChiediPrimaDowloadFile(context, file);
                }
            }
        }
    }
}
