/*
 * Shows a client activity to-do list in a support ListFragment. The list can be filtered by done
 * state, search text and date range, and sorted by date or client name. From the list the user can
 * add, edit and delete activities, create calendar events, export PDF or Excel, and open
 * statistics. refreshAdapter is the single query path: it reads the spinners, the search box and
 * dataInizio/dataFine, asks DataSource for the list, and rebinds listView1. Every filter listener
 * and every save or delete ends by calling it. Writes run only while DLock.isLocked is false, and
 * they also rewrite the owning client's latest-activity date and day/month figures.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.DLock;
import it.drd.genclienti.posizioneGps;
import it.drd.statistiche.StatisticheNuove;

import java.util.Calendar;
import java.util.List;

/**
 * The host activity must implement both VaiANota and VaiANotaTabs, which onAttach checks. The
 * instance is retained across configuration changes, so the filter fields below survive a
 * rotation.
 */
public class TabFragment7Todo extends ListFragment {

    /**
     * The fragment's own list view, taken from getListView in onActivityCreated. Every
     * refreshAdapter call in this class binds a new adapter to it.
     */
    private ListView listView1;

    /**
     * Declared for posizioneGps items; deleteitem is the only place that reads it.
     */
    private ArrayAdapter<posizioneGps> mAdapter;
    // Database field
    private DataSource mDataSource;
    private ImageButton bttCancellaRicerca, bttstats;
    private ImageButton bttesportapdf;
    private EditText edtRicerca;
    public String unitadimisura;
    private ImageButton bttEsportaExcel;
    private ImageButton bttEsciAttivita;
    /**
     * spnOrdinamento's position picks the sort column and direction in refreshAdapter. spntodo's
     * position is passed unchanged to DataSource as the done-state filter code.
     */
    private Spinner spnOrdinamento, spntodo, spnraggruppadata;
    /**
     * Row holding the start and end date texts. It is hidden in onCreateView and shown only while
     * the calendar filter toggle is on.
     */
    public LinearLayout lldata;
    /**
     * Passed to DataSource as the sort direction together with a column name.
     */
    public String crescente = "ASC", decrescente = "DESC";
    /**
     * Column names used for ordering; refreshAdapter reads only coloNome, for the two name-based
     * sort positions.
     */
    public String coloNome = "name", coloData = "datainmillis", coloDist = "distanza";
    /**
     * True while the date filter toggle is on. bttCalendario flips it and restores the full range
     * when it turns off.
     */
    public boolean searchpushed = false;
    public ImageButton bttAggiornaData;
    /**
     * The list's date filter bounds in milliseconds. The defaults 0 and Long.MAX_VALUE admit every
     * date. The calendar toggle narrows them to today, and the date texts and the one-day button
     * change them later.
     */
    public long dataInizio = 0, dataFine = Long.MAX_VALUE;
    public TextView txtDataInizio, txtDataFine;
    public ImageButton bttCalendario;
    private ImageButton bttrefresh;
    /**
     * Rebuilt from scratch on every refreshAdapter call, never updated in place.
     */
    private AttivitaAdapterToDo attivitaadapter;
    public boolean portrait;
    /**
     * Client loaded in onActivityCreated and again by the alarm option; both the calendar event
     * title and its location are read from it.
     */
    posizioneGps cliente;
    /**
     * Date of the activity being edited in the add/edit dialog. It is a field because the nested
     * date pickers and both save handlers, all anonymous listeners, read and write it. Each call
     * to aggiungiModificaAttivita resets it.
     */
    public long datainmillisdialog;
    /**
     * Set in onAttach from the host activity.
     */
    VaiANota visiCli; // genClienti alla quale verrà passata la nota in
    // questione
    public VaiANotaTabs vaiANotaTabs; // ATTIVITA

    /**
     * Client id used when inserting a new activity. It defaults to 0, the "save and add" button
     * sets it from the previous activity, and the stats button overwrites it with -2.
     */
    private long idCliente;
    /**
     * Date range of the Excel export dialog. It is kept apart from dataInizio/dataFine, so
     * changing the export range never changes the list filter.
     */
    public long dataInizioEsportaExcel, dataFineEsportaExcel;

    /**
     * Result of the last refreshAdapter query. The PDF export button hands this same list to
     * DpdfAsynch, so the export matches what is on screen.
     */
    public List<Attivita> listaAttivita = null;

    /**
     * Casts the host to both callback interfaces at attach time. A host lacking either one fails
     * immediately with a ClassCastException naming the activity, instead of failing at the first
     * row click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            visiCli = (VaiANota) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement vaiANota");
        }

        try {
            vaiANotaTabs = (VaiANotaTabs) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement vaiANota");
        }

    }

    public void visualizzaAttivita(long idCliente, String cliente) {

    }

    /**
     * Public entry point for the host to requery the list. It relies on listView1 having been set
     * in onActivityCreated.
     */
    public void RefreshListTodo() {
        refreshAdapter(listView1);
    }

    /**
     * Callback handed to each AttivitaAdapterToDo built in refreshAdapter, so list rows can ask
     * the host to show a client.
     */
    public interface VaiANotaTabs {
        public void visualizzaNotaTabs(posizioneGps clickedNota);
    }

    /**
     * Callback stored in visiCli by onAttach.
     */
    public interface VaiANota {
        public void visualizzaNota(posizioneGps clickedNota);
    }

    /**
     * Obtains the default SharedPreferences of the host activity; no key is read from them in this
     * method.
     */
    public void LoadPreferences() {
        Context context = getActivity();
        PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Builds the query from current UI state and rebinds the given list view. The steps are: map
     * the sort spinner to a column and direction, read the search text and done filter, open the
     * source, fetch with the dataInizio/dataFine bounds, then set a fresh adapter. It opens the
     * source itself because save handlers close it just before calling here.
     */
    public void refreshAdapter(ListView listeview) {

        // ascending
        String coloOrdinamento = "dataattivit\u00e0";
        // Defaults used when the sort spinner reports a position outside 0–3, such as no
        // selection. In that case the list is ordered by activity date, ascending.
        String tipoordinamento = crescente;

        /**
         * 0 – data attività decrescente, 1 – data attività crescente,
         * 2 – nome cliente decrescente, 3 – nome cliente crescente
         **/
        int posizioneSpinner = spnOrdinamento.getSelectedItemPosition();
        // Example: position 2 yields coloNome with "DESC", so clients sort Z to A. onCreateView
        // preselects position 1, giving activity date ascending.
        switch (posizioneSpinner) {
            case 0:
                coloOrdinamento = "dataattivit\u00e0";
                tipoordinamento = decrescente;
                break;
            case 1:
                coloOrdinamento = "dataattivit\u00e0";
                tipoordinamento = crescente;
                break;
            case 2:
                coloOrdinamento = coloNome;
                tipoordinamento = decrescente;
                break;

            case 3:
                coloOrdinamento = coloNome;
                tipoordinamento = crescente;
                break;
        }

        // Passed as typed, including an empty string after the clear button, so each keystroke
        // produces a new query through the TextWatcher.
        String ricerca = edtRicerca.getText().toString();

        // The raw spinner position; DataSource alone decides which done states each position
        // selects.
        int postodo = spntodo.getSelectedItemPosition();

        mDataSource.open();
        // Kept in listaAttivita so the PDF export and item lookups work on exactly this result.
        listaAttivita = mDataSource.getAttivitaSelezioneConNomeData(postodo,
                coloOrdinamento, tipoordinamento, ricerca, dataInizio, dataFine);
        FragmentManager fragMan = getActivity().getSupportFragmentManager();

        // The fragment manager and vaiANotaTabs let rows open dialogs or call back into the host;
        // the row layout is the to-do variant.
        attivitaadapter = new AttivitaAdapterToDo(getActivity(),
                R.layout.custum_row_view_attivita_todo, listaAttivita,
                vaiANotaTabs, fragMan);

        listeview.setAdapter(attivitaadapter);

    }

    /**
     * Opens the add/edit dialog for one activity. When nuovaAttivita is false, the fields are
     * prefilled from attivita and Save updates that row by its id. When true, the date starts at
     * now and Save inserts a row for the idCliente field. In both cases the save handlers read
     * attivita's client id, so attivita must be non-null even for a new entry. The dialog has
     * three buttons: cancel, neutral "save and add" and positive Save.
     */
    public void aggiungiModificaAttivita(final Attivita attivita,
                                          final Boolean nuovaAttivita) {

        // Initializing an AlertDialog
        if (nuovaAttivita)
            datainmillisdialog = System.currentTimeMillis();
        else
            datainmillisdialog = attivita.getpDataAttivita();
        // Only the title is set here; the buttons are attached near the end of the method, after
        // all listeners are wired.
        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
        dialogedit1.setTitle(this.getString(R.string.attivita));
        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog supplies its own container for the
        // custom view.
        View dialogAttivita = inflater.inflate(
                R.layout.custum_row_view_attivita_dialog, null);

        // attivita
        dialogedit1.setView(dialogAttivita);
        final EditText edtdescrizione = (EditText) dialogAttivita
                .findViewById(R.id.edtattivitadialog);
        final TextView txtdatadialog = (TextView) dialogAttivita
                .findViewById(R.id.txtattivitadataadialog);
        final ImageButton bttcalendar = (ImageButton) dialogAttivita
                .findViewById(R.id.bttcalendardialog1);
        final CheckBox chkDoneDialog = (CheckBox) dialogAttivita
                .findViewById(R.id.chkattivitafattadialog);

        // TIPO ATTIVITA
        final Spinner spnTipoAttivita = (Spinner) dialogAttivita
                .findViewById(R.id.spntipoattivita);

        // The spinner position is what gets stored as the activity type, and saved types are
        // restored with setSelection. The order of DGen.tipoAttivita therefore fixes the meaning
        // of the stored codes.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item,
                DGen.tipoAttivita);
        dataAdapter1
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTipoAttivita.setAdapter(dataAdapter1);

        // Tapping the date text opens a nested date dialog over the edit dialog. It does the same
        // as the calendar button but forces calendar-view mode on the picker.
        txtdatadialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
                        getActivity());
                dialogedit1.setTitle(getString(R.string.dataAttivita));
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogAttivita = inflater.inflate(
                        R.layout.date_picker_dialog, null);
                final DatePicker datePicker = (DatePicker) dialogAttivita
                        .findViewById(R.id.datePicker1);
                // For a new activity the picker keeps its own initial date, which matches
                // datainmillisdialog being set to now above.
                if (!nuovaAttivita) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(datainmillisdialog);
                    // Hides the spinner wheels and shows the month calendar instead.
                    datePicker.setSpinnersShown(false);
                    datePicker.setCalendarViewShown(true);
                    datePicker.updateDate(c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                }

                dialogedit1.setView(dialogAttivita);

                // Add a cancel button to the dialog
                dialogedit1
                        .setNegativeButton(
                                getResources().getString(R.string.annulla),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });

                dialogedit1.setPositiveButton(
                        getResources().getString(R.string.Salva),

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // set(year, month, day) leaves the hour, minute and second of
                                // "now" untouched. Example: choosing 5 March at 14:32 stores 5
                                // March 14:32 plus the current seconds, not midnight.
                                Calendar c = Calendar.getInstance();
                                c.set(datePicker.getYear(),
                                        datePicker.getMonth(),
                                        datePicker.getDayOfMonth());
                                txtdatadialog.setText(DGen.restituisciData(
                                        getActivity(), c.getTimeInMillis(),
                                        false));
                                // The save handlers read this field, so the chosen date takes
                                // effect only through this assignment; cancelling leaves the
                                // previous date.
                                datainmillisdialog = c.getTimeInMillis();

                                dialog.dismiss();
                            }
                        });

                // Only the nested date dialog closes on its buttons; the edit dialog underneath
                // stays open with its fields intact.
                dialogedit1.show();
            }

        });

        // attivita esistente
        if (!nuovaAttivita) {
            // Existing activity: every field is shown from the stored activity before the user
            // edits anything.
            txtdatadialog.setText(DGen.restituisciData(getActivity(),
                    datainmillisdialog, false));
            edtdescrizione.setText(attivita.getpDescrizioneAttivita());

            // A stored done flag of 0 means unchecked; any other value checks the box.
            if (attivita.getpFattaAttivita() == 0)
                chkDoneDialog.setChecked(false);
            else
                chkDoneDialog.setChecked(true);

            // Restores the type by position, so the stored value must be a valid index into
            // DGen.tipoAttivita.
            spnTipoAttivita.setSelection(attivita.getpTipoAttivita());
        } else {
            // New activity: only the date text is filled, with the current time formatted by
            // DGen.restituisciData.
            txtdatadialog.setText(DGen.restituisciData(getActivity(),
                    datainmillisdialog, false));
        }
        // Same flow as tapping the date text, except the picker keeps its default display mode.
        bttcalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
                        getActivity());
                dialogedit1.setTitle(getString(R.string.dataAttivita));
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogAttivita = inflater.inflate(
                        R.layout.date_picker_dialog, null);
                final DatePicker datePicker = (DatePicker) dialogAttivita
                        .findViewById(R.id.datePicker1);
                // Preloads the picker with the stored date only when editing; new activities start
                // at the picker's default.
                if (!nuovaAttivita) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(datainmillisdialog);
                    datePicker.updateDate(c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                }

                dialogedit1.setView(dialogAttivita);

                // Add a cancel button to the dialog
                dialogedit1
                        .setNegativeButton(
                                getResources().getString(R.string.annulla),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });

                dialogedit1.setPositiveButton(
                        getResources().getString(R.string.Salva),

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // As in the other picker, only the date part changes and the time
                                // of day comes from the moment Save is pressed.
                                Calendar c = Calendar.getInstance();
                                c.set(datePicker.getYear(),
                                        datePicker.getMonth(),
                                        datePicker.getDayOfMonth());
                                txtdatadialog.setText(DGen.restituisciData(
                                        getActivity(), c.getTimeInMillis(),
                                        false));
                                // Updates the shared date read by both save buttons.
                                datainmillisdialog = c.getTimeInMillis();

                                dialog.dismiss();
                            }
                        });

                dialogedit1.show();
            }

        });
        // Add a cancel button to the dialog
        dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    // Dismisses without saving; nothing is written and the list is not refreshed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Add an 'aggiungi' button to the dialog
        dialogedit1.setNeutralButton(
                getResources().getString(R.string.salvaaggiungi),
                new DialogInterface.OnClickListener() {
                    // "Save and add": saves exactly like the Save button, then opens a blank
                    // new-activity dialog for the same client. This allows several activities to
                    // be entered in a row.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read as typed; an empty description is saved as-is.
                        String tdescrizione = edtdescrizione.getText()
                                .toString();

                        // The checkbox is stored as the integer 1 (done) or 0 (to do).
                        int attivitaFatta;
                        if (chkDoneDialog.isChecked())
                            attivitaFatta = 1;
                        else
                            attivitaFatta = 0;
                        Log.i("TAB7 TODO 299",
                                DGen.restituisciData(
                                        getActivity(),
                                        datainmillisdialog,
                                        false)
                                        + "____" + attivitaFatta);
                        // DGen.giorniAttivita turns a timestamp into a day count. The gap between
                        // the activity's day and today's day drives the client's day and month
                        // figures.
                        long giorniAttivita = DGen
                                .giorniAttivita(datainmillisdialog);
                        long giornoOggi = DGen.giorniAttivita(System
                                .currentTimeMillis());

                        // Integer division truncates toward zero. Example: an activity 45 days
                        // before today gives -45 / 30 = -1; one 20 days ahead gives 0.
                        int mesiPassati = (int) ((giorniAttivita - giornoOggi) / 30);

                        // While the database is locked nothing is written and a lock dialog
                        // appears. The dialog still closes, the list refreshes and, for this
                        // button, the new-activity dialog still reopens.
                        if (!DLock.isLocked) {

                            // Called before any write, whichever branch follows.
                            DGen.databaseAggiornato(getActivity());

                            if (nuovaAttivita) {

                                // Opened again because refreshAdapter or an earlier save may have
                                // left the source closed.
                                mDataSource.open();
                                int tipoAttivita = spnTipoAttivita
                                        .getSelectedItemPosition();
                                // Inserts for the idCliente field, not for attivita's client. The
                                // lines at the end of this handler set the field before reopening
                                // the dialog, so the chained entries go to that client. The
                                // constant arguments -1, -1, 0 and "" are the same in every insert
                                // and update in this class.
                                mDataSource.addattivita(idCliente, -1, -1,
                                        datainmillisdialog, 0, tdescrizione,
                                        attivitaFatta, tipoAttivita, "");

                                // The client is fetched after the insert, so its current row is
                                // rewritten with only the listed fields changed.
                                posizioneGps nt = mDataSource
                                        .getCliente(attivita.getpIdCliente());

                                // Queried after the insert, so the maximum already includes the
                                // new activity. The check below then holds only when the new date
                                // is the latest.
                                long dataUltimaAttivita = mDataSource
                                        .getMaxdataAttivita(attivita
                                                .getpIdCliente());

                                // The client row is rewritten only when the new activity is done
                                // and its date is the client's latest done date (the maximum includes it). The client
                                // keeps all its fields from nt, except the fourth argument (now),
                                // the date and the day/month figures.
                                if (datainmillisdialog >= dataUltimaAttivita
                                        && attivitaFatta == 1)

                                    mDataSource.aggiornaClienteDaItem(
                                            nt.getpId(), nt.getpTipo(),
                                            nt.getpNome(),
                                            System.currentTimeMillis(),
                                            nt.getpLatitudine(),
                                            nt.getpLongitudine(), nt.getpMemo(),
                                            nt.getpInidirizzo(), nt.getpCitta(),
                                            nt.getpDistanza(),
                                            nt.getpPrecisione(), null,
                                            nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(),
                                            nt.getpFax(), nt.getpSito(),
                                            nt.getpNazione(),
                                            datainmillisdialog,
                                            giorniAttivita, mesiPassati,
                                            nt.getpFree1(), nt.getpFree2(),
                                            nt.getpFree3(), nt.getpFree4(),
                                            nt.getpTipoattivita(),
                                            nt.getpSpare1(), nt.getpSpare2(),
                                            nt.getpSpare3(), nt.getpSpare4(),
                                            nt.getpFree5(), nt.getpFree6(),
                                            nt.getpFree7(), nt.getpFree8());
                            } else {

                                // Update branch for an existing activity; it keeps the activity's
                                // id and client id.
                                mDataSource.open();

                                int tipoAttivita = spnTipoAttivita
                                        .getSelectedItemPosition();
                                // Writes the edited date, description, done flag and type over the
                                // stored row.
                                mDataSource.aggiornaAttivitaDaItem(
                                        attivita.getpIdAttivita(),
                                        attivita.getpIdCliente(), -1, -1,
                                        datainmillisdialog, 0, tdescrizione,
                                        attivitaFatta, tipoAttivita, "");

                                // Fetched after the update, so the latest date below reflects the
                                // edit.
                                posizioneGps nt = mDataSource
                                        .getCliente(attivita.getpIdCliente());
                                long dataUltimaAttivita = mDataSource
                                        .getMaxdataAttivita(nt.getpId());
                                // Logs the edited date against the client's stored date for
                                // comparison.
                                Log.i("TAB7 TODO 326",
                                        DGen.restituisciData(getActivity(),
                                                datainmillisdialog, false)
                                                + "__"
                                                + DGen.restituisciData(
                                                getActivity(),
                                                nt.getpDataInMillis(),
                                                false)
                                                + "__" + attivitaFatta);

                                // Unlike the insert branch, there is no date comparison here: any
                                // done activity triggers the rewrite. The rewrite passes the
                                // client's latest activity date rather than the edited date, with
                                // day and month figures computed from the edited date.
                                if (attivitaFatta == 1)
                                    mDataSource.aggiornaClienteDaItem(
                                            nt.getpId(), nt.getpTipo(),
                                            nt.getpNome(),
                                            System.currentTimeMillis(),
                                            nt.getpLatitudine(),
                                            nt.getpLongitudine(), nt.getpMemo(),
                                            nt.getpInidirizzo(), nt.getpCitta(),
                                            nt.getpDistanza(),
                                            nt.getpPrecisione(), null,
                                            nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(),
                                            nt.getpFax(), nt.getpSito(),
                                            nt.getpNazione(),
                                            dataUltimaAttivita,
                                            giorniAttivita, mesiPassati,
                                            nt.getpFree1(), nt.getpFree2(),
                                            nt.getpFree3(), nt.getpFree4(),
                                            nt.getpTipoattivita(),
                                            nt.getpSpare1(), nt.getpSpare2(),
                                            nt.getpSpare3(), nt.getpSpare4(),
                                            nt.getpFree5(), nt.getpFree6(),
                                            nt.getpFree7(), nt.getpFree8());
                            }

                        } else
                            DLock.dialogLocked(getActivity());

                        // A failing close is ignored so that dismissing and refreshing always run.
                        try {
                            mDataSource.close();
                        } catch (Exception e) {
                        }

                        // This order matters: close this dialog, point idCliente at the same
                        // client, open a fresh dialog in new mode, then requery. refreshAdapter
                        // reopens the source that was just closed.
                        dialog.dismiss();
                        idCliente = attivita.getpIdCliente();
                        aggiungiModificaAttivita(attivita, true);
                        refreshAdapter(listView1);
                    }
                });

        // Plain Save: the same write logic as "save and add", but it only closes and refreshes
        // afterwards.
        dialogedit1.setPositiveButton(
                getResources().getString(R.string.Salva),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the fields at the moment Save is pressed, so edits made after
                        // opening the nested pickers are included.
                        String tdescrizione = edtdescrizione.getText()
                                .toString();

                        int attivitaFatta;
                        if (chkDoneDialog.isChecked())
                            attivitaFatta = 1;
                        else
                            attivitaFatta = 0;
                        Log.i("TAB7 TODO 299",
                                DGen.restituisciData(
                                        getActivity(),
                                        datainmillisdialog,
                                        false)
                                        + "____" + attivitaFatta);
                        long giorniAttivita = DGen
                                .giorniAttivita(datainmillisdialog);
                        long giornoOggi = DGen.giorniAttivita(System
                                .currentTimeMillis());

                        // Same truncating month count as in the neutral handler, for example 75
                        // days ahead gives 2.
                        int mesiPassati = (int) ((giorniAttivita - giornoOggi) / 30);

                        // Under the lock the only effects are the lock dialog, the close and the
                        // refresh.
                        if (!DLock.isLocked) {

                            DGen.databaseAggiornato(getActivity());

                            if (nuovaAttivita) {
                                // A new activity is inserted for idCliente, then the client row is
                                // checked against its latest date.
                                mDataSource.open();
                                int tipoAttivita = spnTipoAttivita
                                        .getSelectedItemPosition();
                                mDataSource.addattivita(idCliente, -1, -1,
                                        datainmillisdialog, 0, tdescrizione,
                                        attivitaFatta, tipoAttivita, "");

                                posizioneGps nt = mDataSource
                                        .getCliente(attivita.getpIdCliente());
                                long dataUltimaAttivita = mDataSource
                                        .getMaxdataAttivita(attivita
                                                .getpIdCliente());
                                // The client is rewritten only if the new activity is done and no
                                // other activity of that client has a later date.
                                if (datainmillisdialog >= dataUltimaAttivita
                                        && attivitaFatta == 1)

                                    mDataSource.aggiornaClienteDaItem(
                                            nt.getpId(), nt.getpTipo(),
                                            nt.getpNome(),
                                            System.currentTimeMillis(),
                                            nt.getpLatitudine(),
                                            nt.getpLongitudine(), nt.getpMemo(),
                                            nt.getpInidirizzo(), nt.getpCitta(),
                                            nt.getpDistanza(),
                                            nt.getpPrecisione(), null,
                                            nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(),
                                            nt.getpFax(), nt.getpSito(),
                                            nt.getpNazione(),
                                            datainmillisdialog,
                                            giorniAttivita, mesiPassati,
                                            nt.getpFree1(), nt.getpFree2(),
                                            nt.getpFree3(), nt.getpFree4(),
                                            nt.getpTipoattivita(),
                                            nt.getpSpare1(), nt.getpSpare2(),
                                            nt.getpSpare3(), nt.getpSpare4(),
                                            nt.getpFree5(), nt.getpFree6(),
                                            nt.getpFree7(), nt.getpFree8());
                            } else {

                                // Existing-activity path: update by id, then rewrite the client
                                // when the activity is done.
                                mDataSource.open();

                                int tipoAttivita = spnTipoAttivita
                                        .getSelectedItemPosition();
                                mDataSource.aggiornaAttivitaDaItem(
                                        attivita.getpIdAttivita(),
                                        attivita.getpIdCliente(), -1,
                                        -1, datainmillisdialog, 0,
                                        tdescrizione, attivitaFatta,
                                        tipoAttivita, "");

                                posizioneGps nt = mDataSource
                                        .getCliente(attivita.getpIdCliente());
                                // The maximum is taken after the update, so moving an activity's
                                // date earlier can leave another activity as the latest.
                                long dataUltimaAttivita = mDataSource
                                        .getMaxdataAttivita(nt.getpId());
                                Log.i("TAB7 TODO 326",
                                        DGen.restituisciData(getActivity(),
                                                datainmillisdialog, false)
                                                + "__"
                                                + DGen.restituisciData(
                                                getActivity(),
                                                nt.getpDataInMillis(),
                                                false)
                                                + "__" + attivitaFatta);

                                // Only done activities change the client row; saving an undone
                                // edit leaves the client as it was.
                                if (attivitaFatta == 1)
                                    mDataSource.aggiornaClienteDaItem(
                                            nt.getpId(), nt.getpTipo(),
                                            nt.getpNome(),
                                            System.currentTimeMillis(),
                                            nt.getpLatitudine(),
                                            nt.getpLongitudine(), nt.getpMemo(),
                                            nt.getpInidirizzo(), nt.getpCitta(),
                                            nt.getpDistanza(),
                                            nt.getpPrecisione(), null,
                                            nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(),
                                            nt.getpFax(), nt.getpSito(),
                                            nt.getpNazione(),
                                            dataUltimaAttivita,
                                            giorniAttivita, mesiPassati,
                                            nt.getpFree1(), nt.getpFree2(),
                                            nt.getpFree3(), nt.getpFree4(),
                                            nt.getpTipoattivita(),
                                            nt.getpSpare1(), nt.getpSpare2(),
                                            nt.getpSpare3(), nt.getpSpare4(),
                                            nt.getpFree5(), nt.getpFree6(),
                                            nt.getpFree7(), nt.getpFree8());
                            }

                        } else
                            DLock.dialogLocked(getActivity());

                        // Closing errors are swallowed so the refresh below still runs.
                        try {
                            mDataSource.close();
                        } catch (Exception e) {
                        }

                        dialog.dismiss();
                        // Requeries with the current filters so the saved change appears in its
                        // sorted place.
                        refreshAdapter(listView1);
                    }
                });

        // Shows the add/edit dialog; the method returns immediately and all saving happens in the
        // button listeners.
        dialogedit1.show();
    }

    /**
     * Takes a list position. While DLock.isLocked is false and the list is not empty, it deletes
     * the item at that position through deleteNota and requeries.
     */
    private void deleteitem(int itemId) {
        if (!DLock.isLocked) {
            if (listView1.getCount() > 0) {

                posizioneGps poiGPS = (posizioneGps) listView1
                        .getItemAtPosition(itemId);
                mDataSource.deleteNota(poiGPS);
                mAdapter.notifyDataSetChanged();

                refreshAdapter(listView1);
            } else
                DLock.dialogLocked(getActivity());
        }
    }

    /**
     * Runs after onCreateView, so the views it wires already exist. It opens a DataSource, tries
     * to load the client for idCliente, and wires the remaining listeners. At the end it closes
     * the source and retains the instance; onResume reopens the source before the user can act.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoadPreferences();
        // getListView works here because the layout from onCreateView contains the list.
        listView1 = getListView();

        // apro il database accedo alla classe Datasource
        mDataSource = new DataSource(getActivity());
        // Opened only for the client lookup below; closed again at the end of this method.
        mDataSource.open();

        getArguments();

        Log.i("TAB7", "ATT STATS oncreate/" + idCliente);

        // A failed lookup is ignored, leaving cliente as it was (null on first creation).
        try {
            cliente = mDataSource.getCliente(idCliente);
        } catch (Exception e) {
        }


        // Clearing the text fires the TextWatcher, which requeries with an empty search.
        bttCancellaRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edtRicerca.setText("");

            }
        });

        // stats
        bttstats.setOnClickListener(new View.OnClickListener() {
            // Opens StatisticheNuove with idCliente -2 and tipoStatistica 1. The field keeps -2
            // afterwards, until "save and add" assigns a client id again.
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), StatisticheNuove.class);
                Log.i("TAB7", "stat dettagli..../" + idCliente);
                idCliente = -2;
                intent.putExtra("idCliente", idCliente);

                // Selects the statistics mode StatisticheNuove reads from this extra.
                intent.putExtra("tipoStatistica", 1);

                startActivity(intent);

            }
        });

        // The PDF task runs only on API 19 and above; older devices get DGen's version dialog
        // instead. It receives listaAttivita, the list currently displayed.
        bttesportapdf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // KitKat

                    new DpdfAsynch(getActivity(), -1, false, false, null,
                            listaAttivita, null, null, 0, 99, 99)
                            .execute();
                } else
                    DGen.dialogVersione(getActivity());


            }
        });
        // Opens the export dialog, whose range starts from the list's current date filter.
        bttEsportaExcel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogEsporta();
            }
        });

        // Each new sort choice triggers a full requery; ordering is done by the query, not in
        // memory.
        spnOrdinamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                refreshAdapter(listView1);
            }

            // Only logs; the list keeps its last ordering.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i("_TAB7", parent.getSelectedItemPosition() + "/");
            }
        });

        // Only afterTextChanged acts, so each edit to the search box runs one query with the final
        // text.
        edtRicerca.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Runs for every character typed or deleted, including the clear button's setText("").
            @Override
            public void afterTextChanged(Editable s) {
                refreshAdapter(listView1);

            }
        });

        // Changing the done filter requeries with the new spinner position.
        spntodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                refreshAdapter(listView1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Removes the fragment through eliminaFragment, then pops the framework fragment manager's
        // back stack. Any exception is swallowed and the fragment stays visible.
        bttEsciAttivita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    eliminaFragment();
                    getActivity().getFragmentManager().popBackStack();

                } catch (Exception e) {
                }
            }
        });

        // A row tap opens a chooser whose option index selects edit, calendar event, delete or
        // cancel.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // Initializing an AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(getResources().getString(R.string.scegli));

                // Defining a String Array of options
                CharSequence modifica = getResources().getString(R.string.modifica);
                CharSequence allarme = getResources().getString(R.string.allarme);
                CharSequence elimina = getResources().getString(R.string.elimina);
                CharSequence annulla = getResources().getString(R.string.annulla);

                final int itemNumber = position;

                // The order of this array fixes the meaning of "which" in the switch: 0 edit, 1
                // calendar event, 2 delete, 3 cancel.
                final CharSequence optimg[] = new CharSequence[]{modifica,
                        allarme, elimina, annulla};

                builder.setItems(optimg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of
                        // the selected item

                        switch (which) {
                            // Edit opens the add/edit dialog prefilled with the tapped activity;
                            // saving it updates that row.
                            case 0:

                                // MODIFICA
                                Attivita AttivitaModificare = (Attivita) listView1
                                        .getItemAtPosition(itemNumber);
                                aggiungiModificaAttivita(AttivitaModificare,
                                        false);

                                dialog.dismiss();
                                break;

                            // Closes the current source and replaces it with a fresh, opened
                            // instance before the lookups. Later calls keep using this new
                            // instance.
                            case 1:
                                // ALLARME
                                mDataSource.close();
                                mDataSource = new DataSource(getActivity());
                                mDataSource.open();
                                getArguments();
                                Attivita AttivitaModificare1 = (Attivita) listView1
                                        .getItemAtPosition(itemNumber);
                                // The event's title and location come from the activity's client;
                                // its description comes from the activity.
                                cliente = mDataSource.getCliente(AttivitaModificare1
                                        .getpIdCliente());
                                // creare un evento sul calendario con il cliente e
                                // l'attivita
                                Intent calIntent = new Intent(
                                        Intent.ACTION_INSERT);
                                calIntent
                                        .setData(CalendarContract.Events.CONTENT_URI);
                                calIntent.putExtra(CalendarContract.Events.TITLE,
                                        cliente.getpNome());
                                calIntent.putExtra(CalendarContract.Events.DESCRIPTION,
                                        AttivitaModificare1
                                                .getpDescrizioneAttivita());
                                calIntent.putExtra(
                                        CalendarContract.Events.EVENT_LOCATION,
                                        cliente.getpInidirizzo()
                                                + " - "
                                                + cliente.getpCitta());
                                calIntent.putExtra(
                                        CalendarContract.EXTRA_EVENT_ALL_DAY,
                                        false);
                                // Start and end are both "now", so the event arrives with zero
                                // length for the user to adjust in the calendar app.
                                calIntent.putExtra(
                                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                        System.currentTimeMillis());
                                calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, System.currentTimeMillis());
                                startActivity(calIntent);

                                dialog.dismiss();
                                break;

                            // Delete asks for confirmation first; the options dialog closes as
                            // soon as the confirmation appears.
                            case 2:
                                // DELETE
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(
                                        getActivity());
                                dialog1.setTitle(getString(R.string.Attenzione));
                                dialog1.setMessage(getString(R.string.cancellaAttivita));
                                dialog1.setPositiveButton(
                                        getResources()
                                                .getString(R.string.elimina),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                // While locked, only the lock dialog is shown; the
                                                // activity stays and the list is not refreshed.
                                                if (!DLock.isLocked) {

                                                    // Looked up by the position captured when the row
                                                    // was tapped, read again at confirm time.
                                                    Attivita attivitaDacancellare = (Attivita) listView1
                                                            .getItemAtPosition(itemNumber);
                                                    // cancello attivita
                                                    // aggiorno DB e cliente
                                                    DGen.databaseAggiornato(getActivity());

                                                    // The delete runs before the client lookups, so the
                                                    // latest date below no longer includes the removed
                                                    // activity.
                                                    mDataSource.deleteAttivita(attivitaDacancellare);
                                                    posizioneGps nt = mDataSource
                                                            .getCliente(attivitaDacancellare
                                                                    .getpIdCliente());
                                                    long dataUltimaAttivita = mDataSource
                                                            .getMaxdataAttivita(nt
                                                                    .getpId());

                                                    // Day and month figures are recomputed from the
                                                    // remaining latest activity, not from the deleted
                                                    // one.
                                                    long giorniAttivita = DGen
                                                            .giorniAttivita(dataUltimaAttivita);
                                                    long giornoOggi = DGen
                                                            .giorniAttivita(System
                                                                    .currentTimeMillis());

                                                    // Example: a latest activity 95 days before today
                                                    // gives -95 / 30 = -3.
                                                    int mesiPassati = (int) ((giorniAttivita - giornoOggi) / 30);
                                                    Log.i("TAB 5  439 ", DGen
                                                            .restituisciData(
                                                                    getActivity(),
                                                                    dataUltimaAttivita, false));

                                                    // Unlike saving, delete rewrites the client whatever
                                                    // the done state of the removed activity.
                                                    mDataSource.aggiornaClienteDaItem(nt
                                                                    .getpId(), nt.getpTipo(),
                                                            nt.getpNome(), System.currentTimeMillis(), nt.getpLatitudine(),
                                                            nt.getpLongitudine(), nt.getpMemo(),
                                                            nt.getpInidirizzo(), nt.getpCitta(),
                                                            nt.getpDistanza(), nt.getpPrecisione(), null,
                                                            nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(),
                                                            nt.getpFax(), nt.getpSito(),
                                                            nt.getpNazione(), dataUltimaAttivita,
                                                            giorniAttivita, mesiPassati,
                                                            nt.getpFree1(), nt.getpFree2(),
                                                            nt.getpFree3(), nt.getpFree4(),
                                                            nt.getpTipoattivita(), nt.getpSpare1(),
                                                            nt.getpSpare2(), nt.getpSpare3(),
                                                            nt.getpSpare4(), nt.getpFree5(),
                                                            nt.getpFree6(), nt.getpFree7(),
                                                            nt.getpFree8());

                                                    // Requeries so the deleted row disappears.
                                                    refreshAdapter(listView1);
                                                } else
                                                    DLock.dialogLocked(getActivity());

                                                dialog.dismiss();
                                            }
                                        });

                                dialog1.setNegativeButton(
                                        getResources().getString(R.string.Annulla),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                // Shows the confirmation dialog, then closes the options list
                                // underneath it.
                                dialog1.show();
                                dialog.dismiss();

                                break;

                            // Cancel only closes the chooser.
                            case 3:
                                dialog.dismiss();

                                break;

                            case 4:
                                dialog.dismiss();

                                break;
                        }

                    }
                });

                // showing the dialog
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // The source is closed again after setup. onResume reopens it, and refreshAdapter opens it
        // on every query.
        mDataSource.close();
        // Keeps this instance across configuration changes, so fields such as dataInizio, dataFine
        // and searchpushed survive a rotation.
        setRetainInstance(true);
    }

    /**
     * Switches the calendar toggle's look. When cliccato is true it shows the white icon on the
     * dark ripple; otherwise the grey icon on the round ripple.
     */
    public void sfondoPulsanteRicercaData(boolean cliccato) {

        Drawable drawableFiltro, sfondo;
        if (cliccato) {
            drawableFiltro = getResources().getDrawable(
                    R.drawable.ic_date_range_white_24dp);
            sfondo = getResources().getDrawable(R.drawable.ripple_dark);

        } else {
            sfondo = getResources().getDrawable(R.drawable.ripple_tondo);
            drawableFiltro = getResources().getDrawable(
                    R.drawable.ic_date_range_grey_24dp);
        }

        // setBackground needs API 16; older devices use the setBackgroundDrawable method for the
        // same effect.
        if (Build.VERSION.SDK_INT >= 16) {
            bttCalendario.setBackground(sfondo);
            bttCalendario.setImageDrawable(drawableFiltro);

        } else {
            bttCalendario.setBackgroundDrawable(sfondo);
            bttCalendario.setImageDrawable(drawableFiltro);
        }

    }

    /**
     * Inflates the layout, binds the filter and toolbar views, and wires the date filter controls.
     * The list view and DataSource listeners are wired later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stores the orientation in the portrait field; the exit-button visibility below uses
        // DGen.portrait instead.
        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            portrait = true;
        else
            portrait = false;

        // Makes the fragment receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        final View myFragmentView = inflater.inflate(
                R.layout.fragment7_list_todo, container, false);

        myFragmentView.findViewById(android.R.id.list);

        spnOrdinamento = (Spinner) myFragmentView
                .findViewById(R.id.spntodoordinamneto);
        spntodo = (Spinner) myFragmentView.findViewById(R.id.spntododone);

        bttCancellaRicerca = (ImageButton) myFragmentView
                .findViewById(R.id.btttodocancellaricerca);
        bttesportapdf = (ImageButton) myFragmentView
                .findViewById(R.id.bttesportapdftodo);
        edtRicerca = (EditText) myFragmentView.findViewById(R.id.edttodoRicerca);

        bttEsciAttivita = (ImageButton) myFragmentView
                .findViewById(R.id.todobttcancelccc);
        bttEsportaExcel = (ImageButton) myFragmentView
                .findViewById(R.id.bttesportaxls);
        bttstats = (ImageButton) myFragmentView.findViewById(R.id.bttattistats);

        // In portrait the exit button is removed from the layout, not just made invisible.
        if (DGen.portrait)
            bttEsciAttivita.setVisibility(View.GONE);

        // Position 1 means activity date ascending, so the list opens oldest first.
        spnOrdinamento.setSelection(1);

        lldata = (LinearLayout) myFragmentView.findViewById(R.id.lltodo);
        bttAggiornaData = (ImageButton) myFragmentView
                .findViewById(R.id.bttspostadata);
        bttCalendario = (ImageButton) myFragmentView
                .findViewById(R.id.bttCalendar);

        txtDataInizio = (TextView) myFragmentView.findViewById(R.id.txtdatainizio);
        txtDataFine = (TextView) myFragmentView.findViewById(R.id.txtdatafine);
        // The date range row starts hidden, matching searchpushed being false and the full
        // 0..Long.MAX_VALUE range.
        lldata.setVisibility(View.GONE);

        // Narrows the filter to the single day of the start date: the end becomes the end of
        // dataInizio's day, and the list requeries.
        bttAggiornaData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dataFine = DGen.getEndOfDay(dataInizio);
                txtDataFine.setText(DGen.restituisciData(getActivity(),
                        dataFine, true));
                refreshAdapter(listView1);
            }
        });

        // Opens a system date picker preset to the current start bound. With the default 0 that is
        // the epoch date.
        txtDataInizio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dataInizio);
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        // Midnight is set here, but the millisecond field is left over from now;
                        // getStartOfDay then normalises the whole value.
                        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        dataInizio = DGen
                                .getStartOfDay(cal.getTimeInMillis());

                        txtDataInizio.setText(DGen.restituisciData(
                                getActivity(), dataInizio, false));
                        refreshAdapter(listView1);
                    }
                };
                new DatePickerDialog(getActivity(), dateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // Opens a system date picker preset to the current end bound.
        txtDataFine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dataFine);
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        // The end bound is 23:59:59 of the chosen day, so activities during that
                        // whole day are included.
                        cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                        dataFine = cal.getTimeInMillis();
                        txtDataFine
                                .setText(DGen.restituisciData(getActivity(),
                                        dataFine, false));

                        refreshAdapter(listView1);
                    }
                };
                new DatePickerDialog(getActivity(), dateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // Toggles the date filter. Turning it off restores 0..Long.MAX_VALUE and hides the date
        // row. Turning it on narrows the range to today, from start to end of day, and shows the
        // row. Both paths update the texts and requery.
        bttCalendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchpushed) {
                    sfondoPulsanteRicercaData(false);
                    searchpushed = false;
                    dataInizio = 0;
                    dataFine = Long.MAX_VALUE;
                    txtDataInizio.setText(DGen.restituisciData(getActivity(),
                            dataInizio, false));
                    txtDataFine.setText(DGen.restituisciData(getActivity(),
                            dataFine, false));
                    refreshAdapter(listView1);
                    lldata.setVisibility(View.GONE);

                } else {
                    sfondoPulsanteRicercaData(true);
                    searchpushed = true;
                    dataInizio = DGen.getStartOfDay(System.currentTimeMillis());
                    dataFine = DGen.getEndOfDay(System.currentTimeMillis());
                    txtDataInizio.setText(DGen.restituisciData(getActivity(),
                            dataInizio, false));
                    txtDataFine.setText(DGen.restituisciData(getActivity(),
                            dataFine, false));
                    refreshAdapter(listView1);
                    lldata.setVisibility(View.VISIBLE);

                }
            }
        });

        // Stores true under "norefreshadapterFrommTodo" in the preferences each time the view is
        // created.
        DGen.SavePreferencesBoolean(getActivity(),
                "norefreshadapterFrommTodo", true);

        // Records a visit to this screen through DAnalytics.
        DAnalytics.trackTodo(getActivity().getApplication());

        return myFragmentView;
    }

    /**
     * Reopens the source that onPause closed, then requeries so changes made in other screens
     * appear.
     */
    @Override
    public void onResume() {
        Log.i("TAB7 ON RESUME", "ON RESUME");
        super.onResume();

        mDataSource.open();
        LoadPreferences();

        refreshAdapter(listView1);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the open in onResume; a dialog save that arrives later reopens the source
        // itself.
        mDataSource.close();

        Log.i("omPauseFR7", "OnPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("omSTOPFR7", "___STOP");
    }

    /**
     * Closes the source if it was ever created, since onDestroy can run without onActivityCreated
     * having assigned it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataSource != null)
            mDataSource.close();

        Log.i("onDestroyFR7", "onDestroy");
    }

    /**
     * Only logs the menu state, with any error ignored. In portrait, according to DGen.portrait,
     * the whole menu is cleared for this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            Log.i("TAB7___OPTIONS7",
                    DGen.menuVisibile("FR7")
                            + "/"
                            + DGen.stackC1.get(DGen.stackC1.size() - 1));
        } catch (Exception e) {
        }

        if (DGen.portrait) {
            menu.clear();
        }
    }

    /**
     * The cancel action removes this fragment; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i("SELECTEDS Attivita", "" + item.getItemId());

        switch (item.getItemId()) {

            case R.id.action_pwd_cancel_todo:
                eliminaFragment();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Removes the fragment tagged "FR7" and its entry in DGen's own back stack. It then refreshes
     * the options menu, runs the pending transactions so the removal happens now, and calls
     * mettiBurgher with false. Any exception stops the sequence silently.
     */
    public void eliminaFragment() {
        try {
            DGen.rimuoviFragment(getFragmentManager(), "FR7");
            DGen.cancellaMioBackStackSelettivo("FR7");
            getActivity().invalidateOptionsMenu();
            getFragmentManager().executePendingTransactions();
            My_place_main_activity.mettiBurgher(getActivity(), false);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the Excel export dialog: a start date, an end date, and done and to-do checkboxes,
     * with "done" checked by default. The range starts as a copy of the list's current filter.
     * Export converts the range to end-of-day bounds and runs AsynchCreaExcelSelezioneAttivita.
     */
    public void dialogEsporta() {

        // Initializing an AlertDialog
        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
        dialogedit1.setTitle(this.getString(R.string.attivita));
        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogAttivita = inflater.inflate(
                R.layout.custum_row_view_attivita_dialog_esporta, null);

        // attivita
        dialogedit1.setView(dialogAttivita);
        final TextView txtdatainiziodialog = (TextView) dialogAttivita
                .findViewById(R.id.txtattivitadataadialog);
        final ImageButton bttIniziocalendar = (ImageButton) dialogAttivita
                .findViewById(R.id.bttcalendardialog1);
        final TextView txtfine = (TextView) dialogAttivita
                .findViewById(R.id.txtdatafine);
        final ImageButton bttfinedata = (ImageButton) dialogAttivita
                .findViewById(R.id.bttdatafine);
        final CheckBox chkDoneDialog = (CheckBox) dialogAttivita
                .findViewById(R.id.chkfatto);
        final CheckBox chkUndoneDialog = (CheckBox) dialogAttivita
                .findViewById(R.id.chkDafare);

        chkDoneDialog.setChecked(true);

        Calendar cal1 = Calendar.getInstance();
        cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
                cal1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Copies the list filter so the dialog can change its own range without touching the list.
        dataInizioEsportaExcel = dataInizio;
        dataFineEsportaExcel = dataFine;
        DGen.restituisciData(getActivity(), dataInizioEsportaExcel, true);
        DGen.restituisciData(getActivity(), dataFineEsportaExcel, true);

        // Both texts start with the copied bounds, formatted by DGen.restituisciData.
        txtdatainiziodialog.setText(DGen.restituisciData(getActivity(),
                dataInizioEsportaExcel, false));
        txtfine.setText(DGen.restituisciData(getActivity(), dataFineEsportaExcel,
                false));

        // Code 0 makes dialogData and aggiornaRisultato update the start bound; code 1 updates the
        // end bound.
        txtdatainiziodialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogData(0, txtdatainiziodialog);
            } // fine void
        }); // fine cliclk

        txtfine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogData(1, txtfine);
            } // fine void
        }); // fine cliclk

        bttIniziocalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogData(0, txtdatainiziodialog);
            } // fine void
        }); // fine cliclk
        bttfinedata.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogData(1, txtfine);
            } // fine void
        }); // fine cliclk

        dialogedit1.setNegativeButton(
                getResources().getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogedit1.setPositiveButton(
                getResources().getString(R.string.Exporta),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: a chosen start of 10 March becomes 9 March 23:59:59, and a
                        // chosen end of 12 March becomes 12 March 23:59:59. The pair then spans 10
                        // to 12 March inclusive.
                        dialog.dismiss();

                        // dataInizioEsportaExcel->giorno prima alle 23:59:59
                        // dataFineEsportaExcel->giorno scelto alle 23:59:59

                        dataInizioEsportaExcel = restituisciIniioGIorno(dataInizioEsportaExcel);
                        DGen.restituisciData(getActivity(),
                                dataInizioEsportaExcel, true);

                        dataFineEsportaExcel = restituiscifinegiorno(dataFineEsportaExcel);

                        DGen.restituisciData(getActivity(), dataFineEsportaExcel,
                                true);

                        // The checkbox states decide whether done and to-do activities go into the
                        // export; the range passed is the one just converted.
                        new AsynchCreaExcelSelezioneAttivita(getActivity(), 0,
                                dataInizioEsportaExcel, dataFineEsportaExcel,
                                chkDoneDialog.isChecked(),
                                chkUndoneDialog.isChecked()).execute();

                    }
                });

        dialogedit1.show();

    }

    /**
     * Shows a date picker for one export bound; parametro 0 is the start and 1 is the end. The
     * picker always opens at today, not at the current bound. The chosen day is saved at 00:00 and
     * also written into textdaAgg.
     */
    public void dialogData(final int parametro, final TextView textdaAgg) {

        // Initializing an AlertDialog

        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
        dialogedit1.setTitle(this.getString(R.string.dataAttivita));
        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog,
                null);
        final DatePicker datePicker = (DatePicker) dialogAttivita
                .findViewById(R.id.datePicker1);
        datePicker.setSpinnersShown(false);
        datePicker.setCalendarViewShown(true);
        Calendar c = Calendar.getInstance();
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialogedit1.setView(dialogAttivita);

        // Add a cancel button to the dialog
        dialogedit1.setNegativeButton(
                getResources().getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel keeps the old bound: it stores the current start or end value
                        // again and shows that date in the text view.
                        aggiornaRisultato(parametro, parametro == 0 ? dataInizioEsportaExcel
                                : dataFineEsportaExcel, textdaAgg);
                        dialog.dismiss();
                    }
                });

        dialogedit1.setPositiveButton(
                getResources().getString(R.string.Salva),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Calendar c = Calendar.getInstance();
                        // Hour and minute are set to 0, while seconds and milliseconds keep the
                        // current clock values; the export later resets the time to 23:59:59.
                        c.set(datePicker.getYear(), datePicker.getMonth(),
                                datePicker.getDayOfMonth(), 0, 0);

                        aggiornaRisultato(parametro, c.getTimeInMillis(),
                                textdaAgg);

                        dialog.dismiss();
                    }
                });

        dialogedit1.show();

    }

    /**
     * Writes a new value into the export start (codice 0) or end (codice 1) and shows it in the
     * given text view. Any other code changes nothing.
     */
    public void aggiornaRisultato(int codice, long valore,
                                   TextView textDaAggiornare) {
        // parametro / datamin-max
        // 0-dataInizioEsportaExcel,
        // 1-dataFineEsportaExcel

        switch (codice) {
            case 0:
                dataInizioEsportaExcel = valore;
                textDaAggiornare.setText(DGen.restituisciData(getActivity(),
                        valore, false));
                break;

            case 1:
                dataFineEsportaExcel = valore;
                textDaAggiornare.setText(DGen.restituisciData(getActivity(),
                        valore, false));
                break;

        }

    }

    /**
     * Example: 10 March 08:15 moves back one day to 9 March, then the time is set to 23:59:59.
     * Calendar.add handles month and year rollover, so 1 April gives 31 March 23:59:59.
     */
    public long restituisciIniioGIorno(long dataiNIZIO) {
        // ritorna timeinmillis alle ore 23:59:59 del giorno prima
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(dataiNIZIO);
        cal1.add(Calendar.DATE, -1);
        cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
                cal1.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return cal1.getTimeInMillis();

    }

    /**
     * Example: 12 March 00:00:27 becomes 12 March 23:59:59. Milliseconds are not reset and stay at
     * their value from Calendar.getInstance.
     */
    public long restituiscifinegiorno(long datai) {
        // ritorna timeinmillis alle ore 23:59:59 di quel giorno
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(datai);
        cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
                cal1.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return cal1.getTimeInMillis();

    }
}
