/*
 * Draws a per-month chart of four activity counts (altro, telefonate, visite, mail) for one client
 * and one of the last three years, as lines or as side-by-side bars. The year spinner, the host
 * activity's calls and the chart-type dialog all lead to graficoLineeBarre. That method reloads
 * the monthly rows from DataSource, derives the Y range from the counts, restyles the XYPlot and
 * adds the four series. tipoGrafico is read from the default SharedPreferences and written back by
 * the dialog; 0 selects lines and 1 selects bars. onAttach must succeed first, because the spinner
 * listener always reports each year change to the host through AggiornaSlidingAttivitaMensili.
 */
package it.drd.statistiche;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.androidplot.Plot;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.Insets;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import it.drd.genclienti.AttivitaStatistiche;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class StatisticheAttivitaFragmentGrafico extends Fragment {

    /**
     * Client whose activities are charted: -1 when the fragment has no arguments, and replaced by
     * each aggiornaGrafico or aggiornaGraficoAttivita call.
     */
    public long idCliente;


    /**
     * 0 draws lines and 1 draws bars; the value is also the checked row of the chart-type dialog,
     * whose rows come in that order.
     */
    int tipoGrafico = 0;
    private XYPlot plot;

    private Spinner spnStatistica;
    private Spinner spnOrdinamento;
    public int selezione;
    private ImageButton bttsetting;
    /**
     * Host callback set in onAttach; the year spinner listener passes it idCliente and the new
     * position on every change.
     */
    public AggiornaSlidingAttivitaMensili aggiornaSlidingAttivitaMensili;
    public static int OFFERTAINESSERE = 0;
    public static int OFFERTAVINTA = 1;
    public static int OFFERTAPERSA = 2;


    /**
     * Created in onCreateView and replaced by a fresh instance on every chart build; opened in
     * onResume and closed in onPause and onDestroy.
     */
    public DataSource mDataSource;


    /**
     * Rows of the last query, one per month; row i becomes point i of every series.
     */
    List<AttivitaStatistiche> listaAttivita = new ArrayList<AttivitaStatistiche>();


    /**
     * Casting here makes a host that lacks AggiornaSlidingAttivitaMensili fail at attach time,
     * rather than later when the spinner listener calls it.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            aggiornaSlidingAttivitaMensili = (AggiornaSlidingAttivitaMensili) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGoingToMaps");
        }
    }

    /**
     * setSelection fires the spinner listener only when the position changes, so a redraw is
     * forced when the spinner already shows posizione. Example: spinner at 1 and posizione 1 means
     * refreshAdapter(1) draws and setSelection(1) triggers nothing; with posizione 2, the listener
     * draws and also notifies the host.
     */
    public void aggiornaGraficoAttivita(long idagente, int posizione) {
        idCliente = idagente;
        if (spnStatistica.getSelectedItemPosition() == posizione)
            refreshAdapter(posizione);
        spnStatistica.setSelection(posizione);
    }

    /**
     * Draws directly with the stored chart type; setSelection can also start the listener's redraw
     * and host notification if the position differs. Any exception is only logged.
     */
    public void aggiornaGrafico(long idCli, int position) {
        try {

            spnStatistica.setSelection(position);
            idCliente = idCli;
            boolean lineeBarre = tipoGrafico == 0 ? true : false;

            graficoLineeBarre(idCliente, position, lineeBarre);

        } catch (Exception e) {
            Log.i("SLODING TABS", "TABS UPDATE FRAg grafico EROORE/");

        }
    }

    /**
     * Runs in onCreateView before anything is drawn, so the saved chart type applies from the
     * first draw; with no saved key the chart uses lines (0).
     */
    public void LoadPreferences() {
        Context context = getActivity();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        tipoGrafico = preferences.getInt("tipoGrafico", 0);

    }

    /**
     * Builds the whole chart for one spinner position: it picks the year, queries the rows, sets
     * axis bounds from the counts and then adds the four series. The series are always added in
     * the same order, so the 2x2 legend lists four entries.
     */
    public void graficoLineeBarre(long idCliente, int position, boolean lineeBarre) {
        mDataSource.open();
        int anno = 0;
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);

        // Position maps to years back from the current one: with current year Y, position 2 gives
        // Y-2. Any other position leaves anno at 0.
        switch (position) {
            case 0:
                anno = thisYear;
                break;
            case 1:
                anno = thisYear - 1;
                break;
            case 2:
                anno = thisYear - 2;
                break;
        }
        Log.i("ATT STATS", "ATT STAT ini graf /" + idCliente + "/" + position);
        Log.i("ATT STATS", "ATT STAT ini graf /" + mDataSource + "/" + getActivity());

        mDataSource.close();
        mDataSource = new DataSource(getActivity());
        mDataSource.open();
        // listaAttivita is replaced by the rows for idCliente and anno; the connection is closed
        // right after, and the rest of the method works only on the list.
        listaAttivita = mDataSource.elencoAttivitaXMese(idCliente, anno);

        mDataSource.close();
        //Asse Y
        double mind = 0, maxd = 0;
        // maxd is the largest count of the four series, mind the smallest getpnumeroAltro count.
        // Both bounds start at 0, so mind is never above 0 and maxd never below 0.
        for (int i = 0; i < listaAttivita.size(); i++) {

            maxd = Math.max(maxd, Math.max(Math.max(listaAttivita.get(i).getpnumeroAltro(), listaAttivita.get(i).getpnumeroTelefonate()), Math.max(listaAttivita.get(i).getpnumeroVisite(), listaAttivita.get(i).getpnumeroMail())));
            // The negated test copies the value on ties as well; only the altro count can lower
            // the minimum.
            if (!(mind < listaAttivita.get(i).getpnumeroAltro()))
                mind = listaAttivita.get(i).getpnumeroAltro();
        }
        // A minimum of exactly -1 is lifted to 0; other negative values pass through unchanged.
        if (mind == -1)
            mind = 0;
        // When every count is 0, maxd would equal mind and give an empty range, so the top is
        // forced to 1: with all zeros, mind is 0 and maxd is 1.
        if (maxd == 0)
            maxd = 1;
        // Removes the series of the previous draw, so a redraw does not stack a second set of
        // four.
        if (plot != null)
            plot.clear();
        plot.getBackgroundPaint().setColor(getResources().getColor(R.color.whitel));
        plot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
        plot.getGraph().getBackgroundPaint().setColor(getResources().getColor(R.color.whitel));
        plot.getGraph().getGridBackgroundPaint().setColor(getResources().getColor(R.color.whitel));
        plot.getGraph().getDomainGridLinePaint().setColor(Color.LTGRAY);
        plot.getGraph().getRangeGridLinePaint().setColor(Color.LTGRAY);
        plot.getGraph().getDomainOriginLinePaint().setColor(Color.GRAY);
        plot.getGraph().getRangeOriginLinePaint().setColor(Color.GRAY);
        plot.getGraph().setPaddingLeft(DGrafico.larghezzaLabelY(DGrafico.maxValueY(mind, maxd)));
        plot.setRangeStep(StepMode.INCREMENT_BY_VAL, 10);
        // FIXED mode keeps the Y axis at the bounds that DGrafico derives from mind and maxd
        // instead of autoscaling; the step on the next line replaces the step of 10 set above.
        plot.setRangeBoundaries(DGrafico.minValueY(mind, maxd), DGrafico.maxValueY(mind, maxd), BoundaryMode.FIXED);
        plot.setRangeStep(StepMode.INCREMENT_BY_VAL, DGrafico.incrementoAsseY(mind, maxd));
        // A step of 1 gives one grid line and one label per month value.
        plot.setDomainStep(StepMode.INCREMENT_BY_VAL, 1);
        plot.getGraph().getRangeOriginLinePaint().setColor(Color.BLACK);	//ASSE X

        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setColor(Color.BLACK);
        // Pattern "0" prints month labels and count labels as whole numbers.
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("0"));

        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setRotation(0);
        plot.getGraph().setLineLabelInsets(new Insets(0, 0, 0, 0));
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(Color.BLACK);
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("0"));
        plot.setBorderPaint(null);
        plot.setPlotMargins(0.0f, 0, 0, 0);
        plot.getGraph().setPaddingBottom(100);
        plot.getGraph().setPaddingLeft(30.0f);
        plot.getGraph().setPaddingRight(30.0f);

        // A 2 by 2 table has exactly one cell for each of the four series' legend entries.
        int numerocolonne = 2, numeroRighe = 2;
        plot.getLegend().setTableModel(new DynamicTableModel(numerocolonne, numeroRighe));
        plot.getLegend().setSize(new Size(150, SizeMode.ABSOLUTE, 400, SizeMode.FILL));
        plot.getLegend().setPaddingBottom(30);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);
        plot.getLegend().setTextPaint(paint);
        plot.redraw();
        plot.redraw();
        Number[] seriesaltro;
        Number[] seriestelefonata;
        Number[] seriesVisita;
        Number[] seriesMail;
        Number[] seriesMesi;

        // Twelve slots, one per month; slots the query leaves unfilled stay null.
        seriesMesi = new Number[12];
        seriesaltro = new Number[12];
        seriestelefonata = new Number[12];
        seriesVisita = new Number[12];
        seriesMail = new Number[12];
        // The x value is the row's getpMeseStatistico, so each point sits at its row's month
        // value, and the rows are read in the order the query returned them.
        for (int i = 0; i < listaAttivita.size(); i++) {
            seriesMesi[i] = listaAttivita.get(i).getpMeseStatistico();
            seriesaltro[i] = listaAttivita.get(i).getpnumeroAltro();
            seriestelefonata[i] = listaAttivita.get(i).getpnumeroTelefonate();
            seriesVisita[i] = listaAttivita.get(i).getpnumeroVisite();
            seriesMail[i] = listaAttivita.get(i).getpnumeroMail();
        }


        // The index passed to restituisciTipoAttivita pairs each title with its data: 0 altro, 1
        // telefonate, 2 visite, 3 mail.
        XYSeries series = new SimpleXYSeries(Arrays.asList(seriesMesi), Arrays.asList(seriesaltro), DGen.restituisciTipoAttivita(getActivity(), 0));
        XYSeries series2 = new SimpleXYSeries(Arrays.asList(seriesMesi), Arrays.asList(seriesVisita), DGen.restituisciTipoAttivita(getActivity(), 2));
        XYSeries series3 = new SimpleXYSeries(Arrays.asList(seriesMesi), Arrays.asList(seriestelefonata), DGen.restituisciTipoAttivita(getActivity(), 1));
        XYSeries series4 = new SimpleXYSeries(Arrays.asList(seriesMesi), Arrays.asList(seriesMail), DGen.restituisciTipoAttivita(getActivity(), 3));
        // Colours follow the add order below: altro red, visite blue, telefonate green, mail gray.
        int colore1 = Color.RED, colore2 = Color.BLUE, colore3 = Color.GREEN, colore4 = Color.GRAY;
        MyBarFormatter formatter, formatter2, formatter3, formatter4;
        if (lineeBarre) {
            // Arguments are line colour, gray vertex colour and fill 0 (fully transparent), so
            // only the lines and points show.
            LineAndPointFormatter formatan = new LineAndPointFormatter(colore1, Color.GRAY, 0, null);
            plot.addSeries(series, formatan);
            LineAndPointFormatter formatan2 = new LineAndPointFormatter(colore2, Color.GRAY, 0, null);
            plot.addSeries(series2, formatan2);
            formatan = new LineAndPointFormatter(colore3, Color.GRAY, 0, null);
            plot.addSeries(series3, formatan);
            formatan = new LineAndPointFormatter(colore4, Color.GRAY, 0, null);
            plot.addSeries(series4, formatan);
        } else {
            // MyBarFormatter makes the plot create a MyBarRenderer, which personalizzaBarre then
            // looks up by class.
            formatter = new MyBarFormatter(colore1, Color.LTGRAY);
            plot.addSeries(series, formatter);
            formatter2 = new MyBarFormatter(colore2, Color.LTGRAY);
            plot.addSeries(series2, formatter2);

            formatter3 = new MyBarFormatter(colore3, Color.LTGRAY);
            plot.addSeries(series3, formatter3);

            formatter4 = new MyBarFormatter(colore4, Color.LTGRAY);
            plot.addSeries(series4, formatter4);
        }
        // Only bar mode registers a MyBarRenderer, which personalizzaBarre needs.
        if (!lineeBarre)
            personalizzaBarre();

    }


    /**
     * Sets side-by-side bars in groups of fixed pixel width: four bars of width w plus three gaps
     * of 5. On a phone this is 4*50 + 3*5 = 215; on a tablet it is 4*100 + 15 = 415.
     */
    public void personalizzaBarre() {
        // set up a bar separation layout Model:
        MyBarRenderer renderer = plot.getRenderer(MyBarRenderer.class);

        renderer.setBarOrientation(BarRenderer.BarOrientation.SIDE_BY_SIDE);
        int w = 50;
        if (DGen.isTablet(getActivity()))
            w = 100;
        else
            w = 50;
        int gap = 5;
        renderer.setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_WIDTH, 4 * w + 3 * gap);
    }

    /**
     * Redraws for the current idCliente with the stored chart type; used by the spinner listener,
     * onResume and aggiornaGraficoAttivita.
     */
    public void refreshAdapter(int posizioneSPinner) {
        boolean lineeBarre = tipoGrafico == 0 ? true : false;

        graficoLineeBarre(idCliente, posizioneSPinner, lineeBarre);
    }

    /**
     * Customized version of the BarFormatter that overrides the renderer class returned by
     * getRendererClass(). This is how the XYPlot knows which renderer to apply for
     * our series!
     */
    class MyBarFormatter extends BarFormatter {

        public MyBarFormatter(int fillColor, int borderColor) {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MyBarRenderer.class;
        }

        // this method too must be overridden to return our custom renderer
        // to the plot:
        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new MyBarRenderer(plot);
        }
    }

    /**
     * Custom renderer which uses the selection formatter for the selected bar.
     */
    class MyBarRenderer extends BarRenderer<MyBarFormatter> {

        public MyBarRenderer(XYPlot plot) {
            super(plot);
        }

        /**
         * Returns the appropriate formatter for the given model index. As long as the
         * given index isn't currently selected, just return the series' default formatter.
         */
        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series) {
            // With selection null, every bar gets its series' own formatter. A match needs the
            // same series object and the same index.
            if (selection != null && selection.second == series && selection.first == index) {
                return selectionFormatter;
            } else {
                // The cast holds because this renderer draws the series whose MyBarFormatter named
                // MyBarRenderer as its renderer class.
                return (MyBarFormatter) getFormatter(series);
            }
        }
    }

    /**
     * Encapsulates our selection focus.
     */
    private Pair<Integer, XYSeries> selection;
    private MyBarFormatter selectionFormatter;

    /**
     * Reads the client and selezione from the arguments, loads the chart type, fills the year
     * spinner and wires the listeners. Drawing is left to onResume and the spinner listener, which
     * need the plot and spinner found here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.statistiche_offerte_grafico_mensile, container, false);
        Bundle extras = getArguments();
        if (extras != null) {
            idCliente = extras.getLong("idCliente");
            selezione = extras.getInt("selezione");
        } else {
            idCliente = -1;
            selezione = 0;
        }
        LoadPreferences();
        mDataSource = new DataSource(getActivity());
        spnStatistica = (Spinner) rootView.findViewById(R.id.spnstatoffgr);
        spnOrdinamento = (Spinner) rootView.findViewById(R.id.spnordinamentogr);
        bttsetting = (ImageButton) rootView.findViewById(R.id.bttsetting);

        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        ArrayList<String> spinnerArray = new ArrayList<String>();
        // The entries come in this order so that positions 0, 1 and 2 match the years that
        // graficoLineeBarre computes for the same positions.
        spinnerArray.add("" + thisYear);
        spinnerArray.add("" + (thisYear - 1));
        spinnerArray.add("" + (thisYear - 2));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_dropdown_item,
                spinnerArray);

        spnStatistica.setAdapter(spinnerArrayAdapter);
        plot = (XYPlot) rootView.findViewById(R.id.mySimpleXYPlot);
        // The ordering spinner is hidden, and its listener below does nothing.
        spnOrdinamento.setVisibility(View.GONE);

        spnOrdinamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spnStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Redraws this chart first, then reports the client and year position to the host.
                refreshAdapter(position);
                aggiornaSlidingAttivitaMensili.aggiornaSlidingAttivitaMensili(idCliente, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bttsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listOpzioniSetting();

            }
        });

        return rootView;
    }


    /**
     * The options are lines then bars, so the checked index is stored as tipoGrafico unchanged. It
     * is saved under the key "tipoGrafico" that LoadPreferences reads, and the chart is redrawn
     * for the spinner's current year.
     */
    public void listOpzioniSetting() {
        String[] elencoopzioni = {getString(R.string.LineChart), getString(R.string.barChart)};
        if (tipoGrafico == 0) {
        }
        if (tipoGrafico == 1) {
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.scegligrafico));

        // The choice list has no listener, so the pick is read from the list view only when OK is
        // pressed; closing the dialog any other way leaves tipoGrafico as it was.
        alert.setSingleChoiceItems(elencoopzioni, tipoGrafico, null).setPositiveButton(it.drd.listinogestione.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {


                tipoGrafico = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                DGen.SavePreferencesInt(getActivity(), "tipoGrafico", tipoGrafico);
                dialog.dismiss();
                boolean lineeBarre = tipoGrafico == 0 ? true : false;
                graficoLineeBarre(idCliente, spnStatistica.getSelectedItemPosition(), lineeBarre);

            }
        });


        alert.show();
    }


    /**
     * Redraws on every resume, so data changed while the fragment was hidden shows up, for the
     * year currently in the spinner.
     */
    @Override
    public void onResume() {
        mDataSource.open();
        Log.i("FR1onresume", "onresume");
        super.onResume();


        refreshAdapter(spnStatistica.getSelectedItemPosition());

    }

    @Override
    public void onPause() {
        super.onPause();

        mDataSource.close();
        Log.i("omPause", "OnPause");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataSource != null && mDataSource != null)
            mDataSource.close();
        Log.i("onDestroy", "onDestroy");

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Implemented by the hosting activity; it receives the client id and the spinner position
     * after each year change.
     */
    public interface AggiornaSlidingAttivitaMensili {
        public void aggiornaSlidingAttivitaMensili(long idAgente, int posizione);
    }


}
