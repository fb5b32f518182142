/*
 * Lets the user edit the transport details of the current order (delivery place, delivery date,
 * port terms and notes), held in the shared DGenOrdini.trasportoOrdine. onCreate builds a
 * multi-line main-site address from DGenOrdini.clienteOrdine. When DGenOrdini.idOfferta is
 * negative it creates a fresh TrasportoOrdine; otherwise it loads the stored one, filling an empty
 * place with that address. onCreateView copies the object's fields into the views, so onCreate
 * must have set trasportoOrdine first. onResume attaches watchers, and these watchers and both
 * dialogs write each change back to the shared object and set DGenOrdini.offertaModificata.
 */
package it.drd.ordinipreventivi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.drd.genclienti.TrasportoOrdine;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.Calendar;
import java.util.List;

public class Ordini3Trasporto extends Fragment {

    public EditText edtSedeConsegna;
    public TextView txtDataConsegna;
    public EditText edtPorto;
    public EditText edtNote;
    public ImageButton bttCalendario;
    public ImageButton bttAddSedeSecondario;
    /**
     * Read from the arguments under DGenOrdini.IDCLIENTE and stays 0 when there are none;
     * addSedeSecondaria uses it to look up the client's secondary sites.
     */
    public long idCliente;
    /**
     * Becomes entry 0 of the site-choice dialog, so that dialog shows whichever version onCreate
     * last assigned.
     */
    String sedePrincipale;
    /**
     * The watchers are kept in fields so that onResume can remove the previous instance before
     * adding a new one; without that, each resume would stack another watcher on the same field.
     */
    private TextWatcher watcherPorto;
    private TextWatcher watcherSede;
    private TextWatcher watcherNote;


    public Ordini3Trasporto() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            idCliente = getArguments().getLong(DGenOrdini.IDCLIENTE);
        }

        // Lines are joined with "\n": a name "A", address "B", city "C" and country "D" give
        // "A\nB\nC\nD".
        sedePrincipale=DGenOrdini.clienteOrdine.getpNome() +"\n" +
                DGenOrdini.clienteOrdine.getpInidirizzo() + "\n" +
                DGenOrdini.clienteOrdine.getpCitta() + "\n" +
                DGenOrdini.clienteOrdine.getpNazione();
        Log.i("TRASPORTO ","TRASPORRO CREATE/"+DGenOrdini.clienteOrdine.getpTelefono());
        try {
            // The phone line is appended only when the phone is non-empty. Any exception here,
            // such as a null phone, is caught and printed, and the address is kept without the
            // phone line.
            if (DGenOrdini.clienteOrdine.getpTelefono().length()>0){
                sedePrincipale+="\n"+getString(R.string.coo_tel_s)+" "+DGenOrdini.clienteOrdine.getpTelefono();
            }
        }catch (Exception e) {e.printStackTrace();}
        // A negative offer id starts a new transport record with id -1 and the current time as its
        // date. It is built from DGenOrdini.condizionitrasporto, the main-site address and two
        // empty strings.
        if (DGenOrdini.idOfferta<0) {
            DGenOrdini.trasportoOrdine = new TrasportoOrdine(-1,
                    DGenOrdini.idOfferta, System.currentTimeMillis(), DGenOrdini.condizionitrasporto,
                    sedePrincipale,
                    "", "");
                    Log.i("TRASPORTO ","TRASPORRO CREATE/"+ DGenOrdini.trasportoOrdine.getLuogoConsegna());
        }
        else {
            // The data source stays open only for the lookup and is closed after the record has
            // been settled.
            DataSource mData = new DataSource(getActivity());
            mData.open();

            DGenOrdini.trasportoOrdine = mData.getTrasportoOfferta(DGenOrdini.idOfferta);
            // With no stored record, a new one is built around the address. sedePrincipale is
            // rebuilt here, and in the empty-place branch below, without the phone line, so in
            // those cases the dialog's first entry also lacks the phone.
            if (DGenOrdini.trasportoOrdine == null) {
                sedePrincipale=DGenOrdini.clienteOrdine.getpNome() +"\n" +
                        DGenOrdini.clienteOrdine.getpInidirizzo() + "\n" +
                        DGenOrdini.clienteOrdine.getpCitta() + "\n" +
                        DGenOrdini.clienteOrdine.getpNazione();
                DGenOrdini.trasportoOrdine = new TrasportoOrdine(-1,
                        DGenOrdini.idOfferta, System.currentTimeMillis(), "",
                        sedePrincipale,
                        "", "");
            }
            // A stored record whose delivery place is empty gets the main-site address.
            if (DGenOrdini.trasportoOrdine.getLuogoConsegna().length()==0) {
                sedePrincipale=DGenOrdini.clienteOrdine.getpNome() +"\n" +
                        DGenOrdini.clienteOrdine.getpInidirizzo() + "\n" +
                        DGenOrdini.clienteOrdine.getpCitta() + "\n" +
                        DGenOrdini.clienteOrdine.getpNazione();
                DGenOrdini.trasportoOrdine.setLuogoConsegna(sedePrincipale);

            }
            Log.i("TRASPORTO ", "TRASPORRO CREATE/" + DGenOrdini.trasportoOrdine);
            if (DGenOrdini.trasportoOrdine == null) {
                DGenOrdini.trasportoOrdine = new TrasportoOrdine(-1,
                        DGenOrdini.idOfferta, System.currentTimeMillis(),"",
                        sedePrincipale,
                        "", "");
            }
            mData.close();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View myFragmentView;
        myFragmentView = inflater.inflate(R.layout.ordini3trasporto, container, false);

        txtDataConsegna = (TextView) myFragmentView.findViewById(R.id.txtofferta3dataconsegna);
        edtPorto=(EditText)myFragmentView.findViewById(R.id.edtofferta3portofranco) ;
        edtSedeConsegna=(EditText)myFragmentView.findViewById(R.id.edtofferta3destinazione);
        edtNote=(EditText)myFragmentView.findViewById(R.id.edtofferta3note);
        bttCalendario=(ImageButton)myFragmentView.findViewById(R.id.bttofferta3editdata);
        bttAddSedeSecondario=(ImageButton)myFragmentView.findViewById(R.id.bttofferta3adddestinazione);

        // Both buttons open dialogs that edit the shared transport record directly.
        bttCalendario.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {dialogCalendario(); }});
        bttAddSedeSecondario.setOnClickListener(new View.OnClickListener() {public void onClick(View v) { Log.i("ORDINI3trasporto","BUTTON CLICK/_____"); addSedeSecondaria();}});


        // The fields are filled before onResume attaches the text watchers, so this first fill
        // does not set offertaModificata.
        txtDataConsegna.setText(DGen.restituisciData(getActivity(), DGenOrdini.trasportoOrdine.getDataConsegna(), false));
        edtPorto.setText(DGenOrdini.trasportoOrdine.getPortoConsegna());
        edtSedeConsegna.setText(DGenOrdini.trasportoOrdine.getLuogoConsegna());
        edtNote.setText(DGenOrdini.trasportoOrdine.getNote());


        return myFragmentView;
    }


    /**
     * Builds the choice list with the main site at index 0 and each secondary site after it, four
     * lines each. For example, two secondary sites give an array of length 3, with index 0
     * preselected.
     */
    public void addSedeSecondaria()
    {
                //recupero dal db l'elenco delle sedi secondarie del cliente
                DataSource mData = new DataSource(getActivity());
                mData.open();
                // The sites are fetched and the data source closed before any dialog is shown.
                List<posizioneGps> elencoSedi = mData.getSediSecondarieCliente(idCliente);
                mData.close();
                String elencoSediString []= new String[elencoSedi.size()+1];
                elencoSediString[0]=sedePrincipale;

                for (int i=0;i<elencoSedi.size();i++)
                {
                    String sededaAggiungere=elencoSedi.get(i).getpNome()+
                            "\n"+elencoSedi.get(i).getpInidirizzo()+
                            "\n"+elencoSedi.get(i).getpCitta()+
                            "\n"+elencoSedi.get(i).getpNazione();
                    elencoSediString[i+1]=sededaAggiungere;
                }


                //creo il dalog per la selezione
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                ad.setTitle(getString(R.string.scegli));
                // Tapping an item only moves the radio selection; the choice is read when OK is
                // pressed.
                ad.setSingleChoiceItems(elencoSediString, 0, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface arg0,int arg1) {
                    }
                });

                // The OK label comes from the it.drd.listinogestione resources rather than this
                // module's R.
                ad.setPositiveButton(getString(it.drd.listinogestione.R.string.ok),new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        // The chosen text is taken from the dialog's ListView adapter at the
                        // checked position, not from the which argument.
                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                        Log.i("OFFERTA SEDE","SEDE/"+checkedItem+"/"+elencoSediString+"/"+which+"/"+elencoSediString.length);
                        // Setting the edit text also fires watcherSede once it is attached, which
                        // writes the same place again; the explicit set below keeps the record
                        // right even without the watcher.
                        edtSedeConsegna.setText(checkedItem.toString());
                        DGenOrdini.trasportoOrdine.setLuogoConsegna(checkedItem.toString());
                        DGenOrdini.offertaModificata=true;
                        dialog.dismiss();
                    }
                });

                ad.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener()
                {public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();}});
                ad.show();

    }

    /**
     * Opens a calendar-only date picker preset to the record's current delivery date, and saves
     * the picked day into the record on Salva.
     */
    public void dialogCalendario() {

        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
        dialogedit1.setTitle(getString(R.string.dataAttivita));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);

        final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
        datePicker.setSpinnersShown(false);
        datePicker.setCalendarViewShown(true);

        if (DGenOrdini.idOfferta > 0) {
            // The stored millis are split into year, month and day in the default time zone so the
            // picker can show them.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(DGenOrdini.trasportoOrdine.getDataConsegna());
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(DGenOrdini.trasportoOrdine.getDataConsegna());
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }


        dialogedit1.setView(dialogAttivita);
        dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Calendar.getInstance starts at the current moment and only year, month and day
                // are replaced. The saved millis therefore carry the current time of day; for
                // example, picking a day at 15:30 stores that day at 15:30.
                Calendar c = Calendar.getInstance();
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                txtDataConsegna.setText(DGen.restituisciData(getActivity(), c.getTimeInMillis(),false));
                DGenOrdini.trasportoOrdine.setDataConsegna(c.getTimeInMillis());
                // Saving marks the offer modified even when the same day is picked again.
                DGenOrdini.offertaModificata=true;

                if (c.getTimeInMillis() != 0) {
                    DGenOrdini.trasportoOrdine.setDataConsegna(c.getTimeInMillis());
                }
                dialog.dismiss();
            }
        });
        dialogedit1.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        DGenOrdini.mSpinnerCount=0;

        // Removing first keeps one watcher per field across repeated resumes.
        edtPorto.removeTextChangedListener(watcherPorto);
        edtPorto.addTextChangedListener(watcherPorto = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the whole field text into the record and flags the offer as
                // modified.
                DGenOrdini.trasportoOrdine.setPortoConsegna(s.toString());
                DGenOrdini.offertaModificata=true;

            }
        });

        edtSedeConsegna.removeTextChangedListener(watcherSede);
        edtSedeConsegna.addTextChangedListener(watcherSede = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when addSedeSecondaria sets the text from the dialog.
                DGenOrdini.trasportoOrdine.setLuogoConsegna(s.toString());
                DGenOrdini.offertaModificata=true;

            }
        });

        edtNote.removeTextChangedListener(watcherNote);
        edtNote.addTextChangedListener(watcherNote = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Notes follow the same rule as the other fields: the full text is written on each
                // change.
                DGenOrdini.trasportoOrdine.setNote(s.toString());
                DGenOrdini.offertaModificata=true;

            }
        });
    }

}
