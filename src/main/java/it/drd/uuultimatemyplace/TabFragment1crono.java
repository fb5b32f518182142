/*
 * Lists history (Cronologia) entries in an expandable list, with the contacts (Referenti) for each
 * entry's position as its children. A spinner sets how far back the list starts and a search box
 * filters it. Any change to either rebuilds both lists from DataSourceLocale and DataSource and
 * installs a new adapter. The spinner index is saved in default SharedPreferences under
 * "posizioneSpinner" and restored when the view is created, and the host activity must implement
 * VaiANotaTabs, which is handed to the adapter.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;

import it.drd.genclienti.Cronologia;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TabFragment1crono extends Fragment {

   public String crescente="ASC";
    public String decrescente="DESC";


    public OnGoingToMapsListener onGoingToMapsListener;
    public VaiANota vaiANota;
    public VaiANotaTabs vaiANotaTabs;

    /**
     * Saved spinner index, loaded from preferences with a default of 0, which means starting from
     * today.
     */
    public int posizioneSpinner;
    private ImageButton bttClose;
    private ImageButton bttCancellaRicerca;
    private Spinner spnordinamento;
    ExpandableListView expListView;
    CronologiaExpandableAdapter listAdapter;
    /**
     * The children map is keyed by the same Cronologia instances held in listDataHeader, so each
     * header finds its list through the HashMap lookup.
     */
    HashMap<Cronologia, List<Referenti>> listDataChild;
    List<Cronologia> listDataHeader;

    private EditText edtRicerca;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host must implement VaiANotaTabs or attaching fails with a ClassCastException,
            // so the callback is set before onCreateView can build any adapter.
            vaiANotaTabs = (VaiANotaTabs) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement vaiANota" );
        }

    }


    /*
    prepra la listview con data grouping
     */
    private void prepareListData(long dataInizio,String ricerca) {
        // Rebuilds the header list and child map from scratch on every call. Matching history
        // entries come from the local store, which is closed right after the fetch, and DataSource
        // stays open through the loop to look up the contacts for each entry's position id.
        DataSource mDataSource = new DataSource(getActivity());
        mDataSource.open();

        listDataHeader = new ArrayList<Cronologia>();
        listDataChild = new HashMap<Cronologia, List<Referenti>>();

        // prende l'elenco delle cronologie da data e ricerca
        DataSourceLocale mLocale = new DataSourceLocale(getActivity());

        mLocale.open();

        List<Cronologia> elencoCronologia = mLocale.getCronologiaDaData(getActivity(), dataInizio, ricerca);

        mLocale.close();
        for (int i = 0; i < elencoCronologia.size(); i++) {
            // Each entry has its own try, so a failed contact lookup is logged and the loop goes
            // on. The header was added first, so that entry appears without a child list, and
            // listDataHeader.get(i) still matches elencoCronologia.get(i).
            try {
                listDataHeader.add(elencoCronologia.get(i));

                List<Referenti> elencoReferenti = mDataSource.getReferenteIdCliente(elencoCronologia.get(i).getpPosizioneGps().getpId());
                listDataChild.put(listDataHeader.get(i), elencoReferenti);
            } catch (Exception e) {
                Log.i("TAB1Crono","TAB1Crono preep lista errore/"+e.getMessage());
            }
        }
        mDataSource.close();
    }



    public void LoadPreferences() {
        Context context = getActivity();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the saved spinner index and falls back to 0 when nothing has been stored yet.
        posizioneSpinner = settings.getInt("posizioneSpinner", 0);

    }

    public void refreshListview() {
        Log.i("TAB1 aggiorna listView", "XXXXXXXXXXXXXXXXXXXXXXXXXXXX");

        // Public entry point that rebuilds the list from the spinner's current position and the
        // current search text.
        refreshAdapter(spnordinamento.getSelectedItemPosition(), edtRicerca.getText().toString());
    }

    public void refreshAdapter(int posizione,String ricerca) {
        /*
         posizione conta i giorno da adesso 0=oggi 1,7 ecc
         */
        long datainizio = 0;
        Log.i("Crono 1 REFRESH1","REFRESH adpter");
        // The start time is today's local midnight, moved back by the number of days the position
        // selects. Position 0 is today at 00:00, 1 is yesterday at 00:00, 2 is seven days back and
        // 3 is thirty days back. At 15:40, position 2 gives midnight seven days earlier, and
        // Calendar.add carries across month and year ends. Any other position leaves datainizio at
        // 0.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0); // ! clear would not reset the hour of day !
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        switch (posizione) {
            case 0: datainizio = cal.getTimeInMillis();break;// oggi
            case 1: cal.add(Calendar.DATE, -1);datainizio = cal.getTimeInMillis();break;
            case 2: cal.add(Calendar.DATE, -7);datainizio = cal.getTimeInMillis();break;
            case 3: cal.add(Calendar.DATE, -30);datainizio = cal.getTimeInMillis();break;

        }
            prepareListData(datainizio,ricerca);
        Log.i("EXP CRONO","CRONO EXP TAB1CRONo/"+listDataHeader.size()+"/"+listDataChild.size());
            // A new adapter is created on each refresh and receives the callback set in onAttach.
            listAdapter = new CronologiaExpandableAdapter(getActivity(), listDataHeader, listDataChild,vaiANotaTabs);
            expListView.setAdapter(listAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // recupera la preferenza di ordinamento
        LoadPreferences();
        // Keeps this fragment instance, and so its fields, across configuration changes of the
        // host activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("TAB CRONO1","errore back on createVIew");
        View myFragmentView = inflater.inflate(R.layout.fragment1_crono_layout, container, false);
        expListView = (ExpandableListView)myFragmentView.findViewById(R.id.listviewCrono);
        spnordinamento = (Spinner)myFragmentView.findViewById(R.id.spinnerordinamento);

        bttClose = (ImageButton)myFragmentView.findViewById(R.id.cronocanc);
        bttCancellaRicerca = (ImageButton)myFragmentView.findViewById(R.id.bttdeletericercacrono);
        edtRicerca=(EditText)myFragmentView.findViewById(R.id.edtCronoRicerca);

        bttClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eliminaFragment();

            }
        });


        LoadPreferences();

        // The saved index is applied before the listener is attached. Nothing else in onCreateView
        // calls refreshAdapter, so the first load comes from the spinner's selection callback.
        spnordinamento.setSelection(posizioneSpinner);

        spnordinamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                refreshAdapter(position, edtRicerca.getText().toString());
                // The position is saved after the refresh so the same range is restored the next
                // time the view is created.
                DGen.SavePreferencesInt(getActivity(), "posizioneSpinner", position);

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bttCancellaRicerca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads the list with an empty
                // search.
                edtRicerca.setText("");
                edtRicerca.setSelection(0);
                edtRicerca.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput toggles the keyboard, so it is called only when nothing is
                // accepting text; otherwise it would hide a keyboard that is already open.
                if (!imm.isAcceptingText()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                edtRicerca.requestFocus();

            }
        });

        edtRicerca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("CRONO","CRONO RICERCA/"+s.toString()+"/"+edtRicerca.getText().toString());

                // Every edit, including each keystroke, rebuilds the whole list and queries both
                // stores again.
                refreshAdapter(spnordinamento.getSelectedItemPosition(),edtRicerca.getText().toString());
            }
        });

        return myFragmentView;
    }


    @Override
    public void onResume() {
        Log.i("TAB1 ON RESUME","ON RESUME");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnGoingToMapsListener {
        public void visualizzamappaFR4(double lat,double lon,boolean preferitoFR4IN,int tipomappa);
    }
    /**
     * The callback the host must implement, checked in onAttach and passed to
     * CronologiaExpandableAdapter; it receives a posizioneGps.
     */
    public interface VaiANotaTabs {
        public void visualizzaNotaTabs(posizioneGps mpos);
    }

    public interface VaiANota {
        public void visualizzaNota(posizioneGps mpos);
    }
public void eliminaFragment() {
    // Removes the fragment tagged FR1CRONO, drops that tag from the back stack kept by DGen and
    // invalidates the options menu. It then runs pending transactions so the removal takes effect
    // at once, and calls My_place_main_activity.mettiBurgher with true. An exception at any step
    // ends the sequence there without being rethrown.
    try {
        Log.i("TAB1Crono _ cancella","errore back 402");
        DGen.rimuoviFragment(getFragmentManager(),"FR1CRONO");
        Log.i("TAB1Crono _ cancella","errore back 404");
        DGen.cancellaMioBackStackSelettivo("FR1CRONO");
        Log.i("TAB1Crono _ cancella","errore back 406");
        getActivity().invalidateOptionsMenu();
        Log.i("TAB1Crono _ cancella","errore back 409");
        getFragmentManager().executePendingTransactions();
        Log.i("TAB1Crono _ cancella","errore back 411");
        My_place_main_activity.mettiBurgher(getActivity(), true);
        Log.i("TAB1Crono _ cancella","errore back 413");
    } catch (Exception e){}

}
}
