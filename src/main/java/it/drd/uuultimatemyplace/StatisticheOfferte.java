/*
 * Shows a client's offer amounts month by month for the current year and the two years before it.
 * The spinner position chooses which DataSource query runs. Each refresh clears and refills the
 * shared maps DGen.HashStats0, HashStats1 and HashStats2, one per year and keyed by month, and
 * writes three yearly totals. It then installs a new twelve-row adapter over month numbers. The
 * PDF and XLS buttons open a dialog that picks a time span and passes it to DpdfAsynch or DExcel.
 * Tapping a month row opens StatisticheOfferteDettagli for that month, and the data source is
 * opened in onResume and closed in onPause.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.OffertaStatistica;
import it.drd.statistiche.StatisticheOfferteDettagli;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticheOfferte extends AppCompatActivity {
    public long idCliente;
    private Spinner spnStatistica;
    private ListView listView1;
    public TextView txty1;
    public TextView txty2;
    public TextView txty3;
    private ImageButton bttxls;
    private ImageButton bttpdf;
    public TextView txttot1;
    public TextView txttot2;
    public TextView txttot3;

    /**
     * Offer-state codes passed as statoOfferte to elencoOfferteXmese; within this class only
     * OFFERTAVINTA is used, for spinner position 0.
     */
    public static int OFFERTAVINTA=1;
    public static int OFFERTAINESSERE=0;
    public static int OFFERTAPERSA=2;
    public OffertaStatisticaAdapter offerteStatisticheadapter;


    /**
     * Backing list of the adapter, holding the month numbers 1 to 12; each refresh clears and
     * refills it so it never holds more than twelve entries.
     */
    List<Integer> listMesi = new ArrayList<Integer>();
    public DataSource mDataSource;


    public void LoadPreferences() {
        Context context = getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Spinner positions 1 and 2 land here, passing true or false as vendutoPresente straight into
     * the weighted per-month query. The query runs for thisYear, thisYear-1 and thisYear-2, and
     * the rows fill HashStats0, 1 and 2 in that order.
     */
    public void refreshAdapterVendutoPiuForecast(ListView listeview,long idCli,boolean vendutoPresente) {
        // Opened here as well as in onResume, so the queries have an open source whichever path
        // started the refresh.
        mDataSource.open();
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);

        List<OffertaStatistica> listStats0 = mDataSource.elencoOfferteXmesePesate(idCli,thisYear,vendutoPresente);
        List<OffertaStatistica> listStats1 = mDataSource.elencoOfferteXmesePesate(idCli,thisYear-1,vendutoPresente);
        List<OffertaStatistica> listStats2 = mDataSource.elencoOfferteXmesePesate(idCli,thisYear-2,vendutoPresente);


        double tot0=0;
        // All three maps are emptied first, so a month missing from the new results leaves no
        // stale entry from the previous spinner choice.
        DGen.HashStats0.clear();
        DGen.HashStats1.clear();
        DGen.HashStats2.clear();

        for (int i = 0; i < listStats0.size(); i++) {
            // The month becomes the map key; if a query returned two rows for one month, the later
            // row replaces the earlier in the map, while tot0 still adds both amounts.
            DGen.HashStats0.put((int)listStats0.get(i).getpMese(), listStats0.get(i));
            tot0=tot0+listStats0.get(i).getpImportoOfferta();
        }

        double tot1=0;
        for (int i = 0; i < listStats1.size(); i++) {
            DGen.HashStats1.put((int)listStats1.get(i).getpMese(), listStats1.get(i));
            tot1=tot1+listStats1.get(i).getpImportoOfferta();
        }

        double tot2=0;
        for (int i = 0; i < listStats2.size(); i++) {

            DGen.HashStats2.put((int)listStats2.get(i).getpMese(), listStats2.get(i));
            tot2=tot2+listStats2.get(i).getpImportoOfferta();
        }
        // The totals run from oldest to newest to match the year labels set in onCreate: txttot1
        // gets thisYear-2 (tot2) and txttot3 gets thisYear (tot0). 0 is passed as the last
        // formatting argument.
        txttot1.setText(DGen.stampaNumeroLocale(getApplicationContext(),tot2,0));
        txttot2.setText(DGen.stampaNumeroLocale(getApplicationContext(),tot1,0));
        txttot3.setText(DGen.stampaNumeroLocale(getApplicationContext(),tot0,0));
        listMesi.clear();
        // There are always twelve rows, whatever number of months the queries returned, so a month
        // with no result still gets a row.
        for (int i = 1; i <= 12; i++) {
            listMesi.add(i);
        }
        offerteStatisticheadapter = new OffertaStatisticaAdapter(getApplicationContext(), R.layout.custum_row_view_offerta_statistica, listMesi);
        listeview.setAdapter(offerteStatisticheadapter);
    }

    /**
     * Spinner position 0 lands here. It works like refreshAdapterVendutoPiuForecast but calls
     * elencoOfferteXmese filtered by statoOfferte, and it clears each map just before filling it.
     */
    public void refreshAdapterVendutoPerMese(ListView listeview,long idCli,int statoOfferte) {
        mDataSource.open();
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);

        List<OffertaStatistica> listStats0 = mDataSource.elencoOfferteXmese(idCli,thisYear,statoOfferte);
        List<OffertaStatistica> listStats1 = mDataSource.elencoOfferteXmese(idCli,thisYear-1,statoOfferte);
        List<OffertaStatistica> listStats2 = mDataSource.elencoOfferteXmese(idCli,thisYear-2,statoOfferte);

        double tot0=0;
        DGen.HashStats0.clear();
        for (int i = 0; i < listStats0.size(); i++) {
            DGen.HashStats0.put((int)listStats0.get(i).getpMese(), listStats0.get(i));
            tot0=tot0+listStats0.get(i).getpImportoOfferta();
        }

        double tot1=0;
        DGen.HashStats1.clear();
        for (int i = 0; i < listStats1.size(); i++) {
            DGen.HashStats1.put((int)listStats1.get(i).getpMese(), listStats1.get(i));
            tot1=tot1+listStats1.get(i).getpImportoOfferta();
        }

        double tot2=0;
        DGen.HashStats2.clear();
        for (int i = 0; i < listStats2.size(); i++) {

            DGen.HashStats2.put((int)listStats2.get(i).getpMese(), listStats2.get(i));
            tot2=tot2+listStats2.get(i).getpImportoOfferta();
        }
        txttot1.setText(DGen.stampaNumeroLocale(getApplicationContext(),tot2,0));
        txttot2.setText(DGen.stampaNumeroLocale(getApplicationContext(),tot1,0));
        txttot3.setText(DGen.stampaNumeroLocale(getApplicationContext(),tot0,0));

        listMesi.clear();
        for (int i = 1; i <= 12; i++) {
            listMesi.add(i);
        }



        offerteStatisticheadapter = new OffertaStatisticaAdapter(getApplicationContext(), R.layout.custum_row_view_offerta_statistica, listMesi);

        offerteStatisticheadapter.notifyDataSetChanged();
        listeview.setAdapter(offerteStatisticheadapter);
    }

    /**
     * Maps the spinner position to a query: 0 gives won offers per month, 1 gives the weighted
     * query with vendutoPresente true, and 2 gives it with false. Any other position matches no
     * case and leaves the list and totals unchanged.
     */
    public void refreshAdapter(int posizioneSPinner) {
        Log.i("STATISTICHE","STA SPINNER/"+posizioneSPinner);
        switch (posizioneSPinner) {
            case 0: refreshAdapterVendutoPerMese(listView1,idCliente,OFFERTAVINTA);break;
            case 1: refreshAdapterVendutoPiuForecast(listView1,idCliente,true);break;
            case 2: refreshAdapterVendutoPiuForecast(listView1,idCliente,false);break;
        }

    }

    /**
     * Offers four spans in a single-choice list: last three years, current year, previous year and
     * two years back, with index 0 preselected. Confirming passes that index (0 to 3) to the PDF
     * task when pdfBoo is true, or to the Excel export otherwise. tipoSelezione is the spinner's
     * item id taken when the button was tapped.
     */
    public void creaPdfDialog(final Context context,final int tipoSelezione,final boolean pdfBoo) {
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        final String ultimiTreAnni=context.getString(R.string.riassuntoultimi3anni);
        final String annoCorrente=context.getString(R.string.riassuntoanno)+" "+thisYear;
        final String annoMenoUno=context.getString(R.string.riassuntoanno)+" "+(thisYear-1);
        final String annoMenoDue=context.getString(R.string.riassuntoanno)+" "+(thisYear-2);
        final String testoPositivo;
        if (pdfBoo) {
            testoPositivo = getString(R.string.creaPdf);
        } else {
            testoPositivo = getString(R.string.creaxls);
        }

        final String [] elencoopzioni={ultimiTreAnni,annoCorrente,annoMenoUno,annoMenoDue};

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.opzioni));


        // The listener is empty because the choice is read only when the positive button is
        // pressed.
        alert.setSingleChoiceItems( elencoopzioni, 0,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        alert.setPositiveButton(testoPositivo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Item 0 is preselected, so this gives 0 unless the user checked another row.
                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

                Log.i("STATISTICHE OFFERTE","PDF STATS WHichButton/"+selectedPosition);
                if (pdfBoo) {
                    new DpdfAsynch(context, idCliente, false, true, null, null, null, null, 1, selectedPosition, tipoSelezione).execute();
                } else {
                    // The Excel path reads the spinner's selected item id again at confirm time,
                    // instead of using the tipoSelezione passed in.
                    DExcel.esportaSatstisticheOfferteExcel(context,idCliente,selectedPosition,(int)spnStatistica.getSelectedItemId());
                }

            }
        });

        alert.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();

    }

    /**
     * idCliente comes from the "idCliente" extra and falls back to -1 when the intent has no
     * extras. No data is loaded here; onResume and the spinner's selection callback run the first
     * refresh.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            idCliente=extras.getLong("idCliente");
        } else {
            idCliente=-1;
        }
        setContentView(R.layout.statistiche_offerte);
        mDataSource = new DataSource(getApplicationContext());

        spnStatistica=(Spinner)findViewById(R.id.spnstatoff);

        txty1=(TextView)findViewById(R.id.txtstatoffy1label);
        txty2=(TextView)findViewById(R.id.txtstatoffy2label);
        txty3=(TextView)findViewById(R.id.txtstatoffy3label);

        txttot1=(TextView)findViewById(R.id.txtstattoty1);
        txttot2=(TextView)findViewById(R.id.txtstattoty2);
        txttot3=(TextView)findViewById(R.id.txtstattoty3);
        bttpdf=(ImageButton)findViewById(R.id.bttesporta_report_pdfofferta);
        bttxls=(ImageButton)findViewById(R.id.bttesporta_report_offertexls);


        // data operazione attuale
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);

        // Year labels run oldest to newest, thisYear-2, thisYear-1 and thisYear, the same order in
        // which the refresh methods write the totals.
        txty1.setText(""+(thisYear-2));
        txty2.setText(""+(thisYear-1));
        txty3.setText(""+thisYear);


        listView1=(ListView)findViewById(R.id.liststatoff);

        Log.i("STATISTICHEOFFERTE","STATS ON create /");

        bttxls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                creaPdfDialog(StatisticheOfferte.this, (int)spnStatistica.getSelectedItemId(),false);
            }
        });

        bttpdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // PDF export is offered only from API level 19 upward; older devices see
                // DGen.dialogVersione instead.
                if (android.os.Build.VERSION.SDK_INT>=19) {
                    Log.i("STATISTICA OFFERTA  ", "PDF STATS back/" + spnStatistica.getSelectedItemId());
                    creaPdfDialog(StatisticheOfferte.this, (int) spnStatistica.getSelectedItemId(), true);
                } else {
                    DGen.dialogVersione(StatisticheOfferte.this);
                }

            }
        });


        // Any change of selection reruns the matching query through refreshAdapter with the new
        // position.
        spnStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshAdapter(position);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Intent i = new Intent(StatisticheOfferte.this, StatisticheOfferteDettagli.class);
                i.putExtra("idCliente",idCliente);
                i.putExtra("tiposelezione",(int)spnStatistica.getSelectedItemPosition()); // tutte le offerte,offerteforecast,vendute
                // ListView positions start at 0 and months at 1, so row 0 sends mese 1 and row 11
                // sends mese 12.
                i.putExtra("mese",arg2+1);
                startActivity(i);

            }
        });

        setTitle(getString(R.string.statisticheofferte));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String path = uri.getPath();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        // Opened before the refresh and closed again in onPause. Refreshing with the current
        // spinner position makes returning to the screen show fresh figures.
        mDataSource.open();
        Log.i("FR1onresume","onresume");
        super.onResume();
        refreshAdapter(spnStatistica.getSelectedItemPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataSource.close();
        Log.i("omPause","OnPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataSource!=null) {  mDataSource.close();}
        Log.i("onDestroy","onDestroy");


    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so each visible period of the activity is
        // reported as one start and one stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated, so the action bar shows only the up button enabled in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button behaves like Back, and the item is still passed on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        Log.i("OPRTION____", "" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }


    /*
    dialog
    tipodettaglio=posizione nella lista del mese
     */
    public static  void dialogDettagli(final Context context,final int tipodettaglio)
    {
        // Yes, Cancel and No all only dismiss the dialog, and only No also logs tipodettaglio.
        // With setCancelable(false), Back does not close it, so one of the three buttons must be
        // pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(context.getString(R.string.visualizzaDettagli))
                .setTitle(context.getString(R.string.Attenzione))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                dialog.cancel();
                            }
                        })

                .setNeutralButton(context.getString(R.string.annulla),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })

                .setNegativeButton(context.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("OOFERTA STATS DIALOG DETTAGLI","PDF STAT/"+tipodettaglio);
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
