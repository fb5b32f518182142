/*
 * Draws a chart of monthly offer amounts for the current year and the two years before it, on an
 * AndroidPlot XYPlot, as either lines or side-by-side bars. A spinner picks the query.
 * refreshAdapter loads DataSource rows into the shared static maps DGrafico.HashStatsMese0, 1 and
 * 2, one map per year, keyed by month. graficoLineeBarre then reads those maps back to set the Y
 * range and build three series. The chart type is an int kept in the default SharedPreferences
 * under "tipoGrafico" and changed through a settings dialog. The host activity must implement
 * AggiornaStatVendutoMensile: each spinner change is reported to it, and it can push a selection
 * back through aggiornaGrafico.
 */
package it.drd.statistiche;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageButton;
import android.widget.ListView;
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

import it.drd.genclienti.OffertaStatistica;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class StatisticheOfferteMensiliFragmentGrafico extends Fragment {

    /**
     * Offer state codes passed as statoOfferte to DataSource.elencoOfferteXmese; in this class
     * only OFFERTAVINTA is used, for spinner position 0.
     */
    public static int OFFERTAVINTA = 1;
    public static int OFFERTAINESSERE = 0;
    public static int OFFERTAPERSA = 2;

    /**
     * Chart type: 0 draws lines and 1 draws bars. It is loaded from and saved to the "tipoGrafico"
     * preference.
     */
    int tipoGrafico=0;
    public int selezione;

    public DataSource mData;
    private Spinner spnStatistica;
    private Spinner spnOrdinamento;
    public AggiornaStatVendutoMensile aggiornaStatVendutoMensile;
    public long idCliente;
    private ImageButton bttsetting;
    /**
     * Month numbers, used both as keys into the DGrafico maps and, by position, as the slot in
     * each series. refreshAdapterVendutoPerMese rebuilds it as 1 to 12, and graficoLineeBarre
     * fills only as many slots as it holds.
     */
    List<Integer> listMesi=new ArrayList<Integer>();

    // Controls our plots graph
    private XYPlot plot;

    // Formatter used for the selected bar, if any
    private MyBarFormatter selectionFormatter;
    /**
     * Point index and series of the highlighted bar, compared by MyBarRenderer.getFormatter. While
     * this is null, every bar uses its own series formatter.
     */
    private Pair<Integer, XYSeries> selection;
    /**
     * Callback the host activity implements. After each spinner change it receives the statistic
     * spinner position, the ordering spinner position and the client id.
     */
    public static interface AggiornaStatVendutoMensile
    {
        public void aggiornaSlidingStatVendutoMensile(int position, int pos, long idliente);
    }

    /**
     * Casting here means a host that lacks AggiornaStatVendutoMensile fails at attach time with a
     * ClassCastException that names the activity, instead of failing later inside a spinner
     * listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            aggiornaStatVendutoMensile= (AggiornaStatVendutoMensile) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement OnGoingToMaps");
        }
    }

    /**
     * Lets the host set the statistic and the client: it moves the spinner, reloads the maps for
     * that position and redraws. Any exception is only logged, such as a call made before
     * onCreateView has found the spinners. The pos argument is not used; the ordering spinner's
     * own position is passed on instead.
     */
    public void aggiornaGrafico(int position, int pos, long idliente) {
        Log.i("GRAFICO TAVLET", "STAT aggiornaGrafico/" + position + "/" + pos + "/" + idliente);
        try {

            spnStatistica.setSelection(position);

            idCliente = idliente;
            refreshAdapter(position, spnOrdinamento.getSelectedItemPosition());
            disegnaGrafico();
        } catch (Exception e) {
            Log.i("SLODING TABS", "TABS UPDATE FRAg grafico EROORE/" +position+ "/" + pos + "/");
        }
    }
    /**
     * Reads the chart type with a default of 0 (lines). It needs an attached activity for the
     * context, so it runs from onCreateView.
     */
    public void LoadPreferences(){
        Context mContext=getActivity();
        SharedPreferences 	prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        tipoGrafico=prefs.getInt("tipoGrafico",0);
    }
    /**
     * Values other than 0 and 1 match no case, so the plot is left as it is.
     */
    public void disegnaGrafico(){

        Log.i("OPT/","OPT DISEGNA grafico/"+tipoGrafico);
        switch (tipoGrafico) {
            case 0:
                graficoLineeBarre(true);
                break;
            case 1:
                graficoLineeBarre(false);
                break;
        }

    }
    /**
     * Rebuilds the whole plot from the three DGrafico maps in this order: Y range, styling,
     * legend, then one series per year. The series are drawn as lines when lineeSiNo is true and
     * as bars otherwise.
     */
    public void graficoLineeBarre(boolean lineeSiNo)
    {

        Log.i("GRAFICO MENSILE", "DISEGNA_GRAFICO_INIZIO/" + plot);

        // minimum and maximum amount across the three years, used for the Y axis
        double min_value=-1;
        double max_value=0;

        // Before each map is scanned, an empty map pulls an already-set positive minimum down to
        // 0, so a year with no data keeps zero on the axis. If the first map is empty, min_value
        // is still -1 and stays unset. Example: year 0 holds 500 and 200, year 1 is empty, year 2
        // holds 800. min becomes 200, then 0; max ends at 800, giving a raw range of 0 to 800.
        if(DGrafico.HashStatsMese0.size()==0)
            if(min_value>0)
                min_value=0;
        // The same scan runs for each of the three maps. Any amount above max_value raises it, and
        // while min_value is still -1 the first amount sets it; after that any smaller amount
        // replaces it.
        for (Map.Entry<Integer, OffertaStatistica> entry : DGrafico.HashStatsMese0.entrySet()) {

            double valore=entry.getValue().getpImportoOfferta();

            if(valore>max_value)
                max_value=valore;
            if(min_value<0)
                min_value=valore;
            else if(valore<min_value)
                min_value=valore;
        }
        if(DGrafico.HashStatsMese1.size()==0)
            if(min_value>0)
                min_value=0;
        for (Map.Entry<Integer, OffertaStatistica> entry : DGrafico.HashStatsMese1.entrySet()) {

            double valore=entry.getValue().getpImportoOfferta();

            if(valore>max_value)
                max_value=valore;
            if(min_value<0)
                min_value=valore;
            else if(valore<min_value)
                min_value=valore;
        }
        if(DGrafico.HashStatsMese2.size()==0)
            if(min_value>0)
                min_value=0;
        for (Map.Entry<Integer, OffertaStatistica> entry : DGrafico.HashStatsMese2.entrySet()) {

            double valore=entry.getValue().getpImportoOfferta();

            if(valore>max_value)
                max_value=valore;
            if(min_value<0)
                min_value=valore;
            else if(valore<min_value)
                min_value=valore;
        }
        // With no amounts at all, the raw range becomes 0 to 1 rather than -1 to 0 before it is
        // handed to the DGrafico axis helpers.
        if(min_value==-1)
            min_value=0;
        if(max_value==0)
            max_value=1;



        if (plot != null) {
            plot.clear();
        }

        plot.getBackgroundPaint().setColor(getResources().getColor(R.color.whitel));

        plot.setBorderStyle(Plot.BorderStyle.NONE, null,null);

        plot.getGraph().getBackgroundPaint().setColor(getResources().getColor(R.color.whitel));
        plot.getGraph().getGridBackgroundPaint().setColor(getResources().getColor(R.color.whitel));
        plot.getGraph().getDomainGridLinePaint().setColor(Color.LTGRAY);
        plot.getGraph().getRangeGridLinePaint().setColor(Color.LTGRAY);
        plot.getGraph().getDomainOriginLinePaint().setColor(Color.GRAY);
        plot.getGraph().getRangeOriginLinePaint().setColor(Color.GRAY);


        plot.getGraph().setPaddingLeft(DGrafico.larghezzaLabelY(DGrafico.maxValueY(min_value, max_value)));

        plot.setRangeStep(StepMode.INCREMENT_BY_VAL, 10);
        // The Y bounds and step come from DGrafico helpers applied to the raw min and max. FIXED
        // mode keeps the axis from rescaling to the series values.
        plot.setRangeBoundaries(DGrafico.minValueY(min_value, max_value), DGrafico.maxValueY(min_value, max_value), BoundaryMode.FIXED);
        plot.setRangeStep(StepMode.INCREMENT_BY_VAL, DGrafico.incrementoAsseY(min_value, max_value));

        // One X step per month, so each integer from 1 to 12 is a step on the bottom axis.
        plot.setDomainStep(StepMode.INCREMENT_BY_VAL, 1);

        plot.getGraph().getRangeOriginLinePaint().setColor(Color.BLACK);

        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setColor(Color.BLACK);

        // Labels are whole numbers: months on the bottom edge, amounts on the left edge.
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("0"));
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setRotation(0);
        Insets lineLabelInsets=new Insets(0,0,0,0);


        plot.getGraph().setLineLabelInsets(lineLabelInsets);
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(Color.BLACK);
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("0"));


        plot.setBorderPaint(null);
        plot.setPlotMargins(0, 0, 0, 0);

        plot.getGraph().setPaddingBottom(100);

        plot.getGraph().setPaddingLeft(100);
        plot.getGraph().setPaddingRight(30);


        int numeroRighe=1;
        int numerocolonne=3;

        // Lays out the legend as one row of three cells, one cell per year series.
        plot.getLegend().setTableModel(new DynamicTableModel(numerocolonne, numeroRighe));


        SizeMode mHeightMode = SizeMode.ABSOLUTE;
        float mHeight=150;
        SizeMode mWidthMode = SizeMode.FILL;
        float mWigth=400;

        plot.getLegend().setSize(new Size(mHeight, mHeightMode, mWigth, mWidthMode));

        Paint paint=new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);
        plot.getLegend().setTextPaint(paint);


        plot.redraw();

        List<Number> LL = new ArrayList<Number>();
        // X values shared by all three series: months 1 to 12. The Y arrays have the same length,
        // so any slot beyond listMesi.size() stays null.
        Number[] series1Numbers={1,2,3,4,5,6,7,8,9,10,11,12};

        Number[] series2Numbers = new Number[series1Numbers.length];
        Number[] series3Numbers = new Number[series1Numbers.length];
        Number[] series4Numbers = new Number[series1Numbers.length];
        // Slot i holds each year's amount for month listMesi.get(i), and a month missing from a
        // map counts as 0. Example: if HashStatsMese1 has no entry for month 4, series3Numbers[3]
        // is 0.
        for(int i=0; i<listMesi.size(); i++)
        {

            double valore0=0;
            double valore1=0;
            double valore2=0;

            if(DGrafico.HashStatsMese0.get(listMesi.get(i))!=null)
                valore0 =DGrafico.HashStatsMese0.get(listMesi.get(i)).getpImportoOfferta();
            if(DGrafico.HashStatsMese1.get(listMesi.get(i))!=null)
                valore1 =DGrafico.HashStatsMese1.get(listMesi.get(i)).getpImportoOfferta();
            if(DGrafico.HashStatsMese2.get(listMesi.get(i))!=null)
                valore2 =DGrafico.HashStatsMese2.get(listMesi.get(i)).getpImportoOfferta();

            series2Numbers[i]=valore0;
            series3Numbers[i]=valore1;
            series4Numbers[i]=valore2;
        }

        // Legend titles are year numbers. series1 is the current year (HashStatsMese0), series2
        // the previous year (HashStatsMese1) and series3 two years back (HashStatsMese2).
        Calendar cal = Calendar.getInstance();
        int anno = cal.get(Calendar.YEAR);

        XYSeries series1 = new SimpleXYSeries(
                Arrays.asList(series1Numbers),          // SimpleXYSeries takes a List so turn our array into a List
                Arrays.asList(series2Numbers),
                ""+anno);

        XYSeries series2 = new SimpleXYSeries(
                Arrays.asList(series1Numbers),
                Arrays.asList(series3Numbers),
                ""+ (anno-1));

        XYSeries series3 = new SimpleXYSeries(
                Arrays.asList(series1Numbers),
                Arrays.asList(series4Numbers),
                ""+ (anno-2));

        int colore1=Color.RED;
        int colore2=Color.BLUE;
        int colore3=Color.GREEN;
        if(lineeSiNo)
        {
            // Each line formatter uses the year colour for the line, grey points and a transparent
            // fill.
            LineAndPointFormatter series1Format = new LineAndPointFormatter(colore1,Color.GRAY,Color.TRANSPARENT,null);
            plot.addSeries(series1, series1Format);
            LineAndPointFormatter series2Format = new LineAndPointFormatter(colore2, Color.GRAY, Color.TRANSPARENT, null);
            plot.addSeries(series2, series2Format);
            LineAndPointFormatter series3Format = new LineAndPointFormatter(colore3, Color.GRAY, Color.TRANSPARENT, null);
            plot.addSeries(series3, series3Format);
        }
        else
        {
            // add series 1
            MyBarFormatter formatter1 = new MyBarFormatter(colore1, Color.LTGRAY);
            // MyBarFormatter routes the series to MyBarRenderer, which personalizzaBarre later
            // looks up by class.
            plot.addSeries(series1, formatter1);

            MyBarFormatter formatter2 = new MyBarFormatter(colore2, Color.LTGRAY);
            plot.addSeries(series2, formatter2);

            MyBarFormatter formatter3 = new MyBarFormatter(colore3, Color.LTGRAY);
            plot.addSeries(series3, formatter3);
        }

        // Bar sizing needs the MyBarRenderer that the plot uses for the bar series, so it runs
        // only after those series are added and only in the bar branch.
        if(!lineeSiNo)
            personalizzaBarre();
    }


    /**
     * Places each month's three bars side by side in a group of fixed pixel width made of 3 bars
     * and 2 gaps of 5. That gives 3*50+2*5 = 160 on phones and 3*100+2*5 = 310 on tablets. It
     * expects bar series added with MyBarFormatter, as graficoLineeBarre adds just before calling
     * it.
     */
    public void personalizzaBarre()
    {
        BarRenderer<MyBarFormatter> renderer = plot.getRenderer(MyBarRenderer.class);

        renderer.setBarOrientation(BarRenderer.BarOrientation.SIDE_BY_SIDE);

        int barWidth = 50;
        if (DGen.isTablet(getActivity()))
        {
            barWidth=100;
        }

        int  barGap=5;
        renderer.setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_WIDTH, 3 * barWidth + 2 * barGap);

    }

    /**
     * Loads rows from elencoOfferteXmesePesate for the current year and the two before, with or
     * without forecast, into the three DGrafico maps keyed by the month cast to int; a later row
     * for the same month replaces the earlier one. Unlike refreshAdapterVendutoPerMese, it neither
     * rebuilds listMesi nor redraws; aggiornaGrafico calls disegnaGrafico after it.
     */
    public void refreshAdapterVendutoPiuForecastMensile(long idcliente, boolean bConforecast)
    {
        mData.open();
        Calendar cal = Calendar.getInstance();
        int anno = cal.get(Calendar.YEAR);


        List<OffertaStatistica> mDataStatsMese0 = mData.elencoOfferteXmesePesate(idcliente, anno, bConforecast);
        List<OffertaStatistica> mDataStatsMese1 = mData.elencoOfferteXmesePesate(idcliente, anno-1, bConforecast);
        List<OffertaStatistica> mDataStatsMese2 = mData.elencoOfferteXmesePesate(idcliente, anno-2, bConforecast);

        double totale=0;

        // The maps are static and shared, so they are cleared before refilling; otherwise months
        // left over from an earlier client or statistic would remain in the chart.
        DGrafico.HashStatsMese0.clear();
        DGrafico.HashStatsMese1.clear();
        DGrafico.HashStatsMese2.clear();

        int w;
        for (w = 0; w < mDataStatsMese0.size(); w++)
        {
            DGrafico.HashStatsMese0.put((int)mDataStatsMese0.get(w).getpMese(), mDataStatsMese0.get(w));
            totale+=mDataStatsMese0.get(w).getpImportoOfferta();
        }
        totale = 0;
        for (w = 0; w < mDataStatsMese1.size(); w++)
        {
            DGrafico.HashStatsMese1.put((int)mDataStatsMese1.get(w).getpMese(), mDataStatsMese1.get(w));
            totale+=mDataStatsMese1.get(w).getpImportoOfferta();
        }
        totale = 0;
        for (w = 0; w < mDataStatsMese2.size(); w++)
        {
            DGrafico.HashStatsMese2.put((int)mDataStatsMese2.get(w).getpMese(), mDataStatsMese2.get(w));
            totale+=mDataStatsMese2.get(w).getpImportoOfferta();
        }

    }

    /**
     * Loads the amounts of offers in state statoOfferte month by month for the current year and
     * the two before. It then refills the three maps, resets listMesi to 1 to 12 and redraws, so
     * the chart covers all twelve months.
     */
    public void refreshAdapterVendutoPerMese(long idcliente, int statoOfferte)
    {
        mData.open();
        Calendar cal = Calendar.getInstance();
        int anno = cal.get(Calendar.YEAR);


        List<OffertaStatistica> mDataStatsMese0 = mData.elencoOfferteXmese(idcliente, (anno), statoOfferte);
        List<OffertaStatistica> mDataStatsMese1 = mData.elencoOfferteXmese(idcliente, (anno-1), statoOfferte);
        List<OffertaStatistica> mDataStatsMese2 = mData.elencoOfferteXmese(idcliente, (anno-2), statoOfferte);

        double totale=0;

        DGrafico.HashStatsMese0.clear();

        Log.i("refresh venfu", "STAT gragivo refresh venduto x mese/" + mDataStatsMese0.size() + "/" + mDataStatsMese1.size());

        int w;
        for (w = 0; w < mDataStatsMese0.size(); w++)
        {
            DGrafico.HashStatsMese0.put((int)mDataStatsMese0.get(w).getpMese(), mDataStatsMese0.get(w));
            totale+=mDataStatsMese0.get(w).getpImportoOfferta();
        }

        totale = 0;
        DGrafico.HashStatsMese1.clear();
        for (w = 0; w < mDataStatsMese1.size(); w++)
        {
            DGrafico.HashStatsMese1.put((int)mDataStatsMese1.get(w).getpMese(), mDataStatsMese1.get(w));
            totale+=mDataStatsMese1.get(w).getpImportoOfferta();
        }
        totale = 0;
        DGrafico.HashStatsMese2.clear();
        for (w = 0; w < mDataStatsMese2.size(); w++)
        {
            DGrafico.HashStatsMese2.put((int)mDataStatsMese2.get(w).getpMese(), mDataStatsMese2.get(w));
            totale+=mDataStatsMese2.get(w).getpImportoOfferta();
        }
        listMesi.clear();
        for(int i=1; i<=12; i++)
        {
            listMesi.add(i);
        }
        disegnaGrafico();

    }

    /**
     * Maps the statistic spinner position to a query. Position 0 loads state OFFERTAVINTA, 1 the
     * Pesate query with forecast and 2 the same query without forecast. Other positions load
     * nothing, and ordinamento is not read.
     */
    public void refreshAdapter(int posizioneSPinner, int ordinamento)
    {
        Log.i("STATISTICHE", "MENSILE/" + posizioneSPinner);
        switch (posizioneSPinner)
        {
            case 0:
                refreshAdapterVendutoPerMese(idCliente, OFFERTAVINTA);
                break;
            case 1:
                refreshAdapterVendutoPiuForecastMensile(idCliente, true);
                break;

            case 2:
                refreshAdapterVendutoPiuForecastMensile(idCliente, false);
                break;
        }
    }

    /**
     * Reads idCliente and selezione from the arguments, defaulting to -1 and 0, then loads the
     * chart type, creates the DataSource and wires the spinners and the settings button. Data is
     * loaded later, by onResume or the spinner listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.statistiche_offerte_grafico_mensile, container,
                false);

        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            idCliente = bundle.getLong("idCliente");
            selezione = bundle.getInt("selezione");
        }
        else
        {
            idCliente = -1;
            selezione = 0;
        }


        LoadPreferences();
        mData = new DataSource(getActivity());

        spnStatistica = (Spinner) rootView.findViewById(R.id.spnstatoffgr);
        spnOrdinamento = (Spinner) rootView.findViewById(R.id.spnordinamentogr);
        bttsetting= (ImageButton) rootView.findViewById(R.id.bttsetting);

        Calendar cal = Calendar.getInstance();
        int anno = cal.get(Calendar.YEAR);

        //dichiarazioni grafico
        plot = (XYPlot) rootView.findViewById(R.id.mySimpleXYPlot);
        // The ordering spinner is hidden, but its listener stays wired and its position is still
        // forwarded to the host.
        spnOrdinamento.setVisibility(View.GONE);
        spnOrdinamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {


            // Reloads the current statistic, passing this position as ordinamento, then reports
            // both spinner positions and the client to the host.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {
                refreshAdapter(spnStatistica.getSelectedItemPosition(),
                        position);

                aggiornaStatVendutoMensile.aggiornaSlidingStatVendutoMensile(
                        spnStatistica.getSelectedItemPosition(),
                        spnOrdinamento.getSelectedItemPosition(),
                        idCliente);

            }

            public void onNothingSelected(AdapterView<?> parent) {	}
        });


        spnStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Reloads the data for the chosen statistic, then reports the new positions and the
            // client id to the host.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                refreshAdapter(position,spnOrdinamento.getSelectedItemPosition());

                aggiornaStatVendutoMensile.aggiornaSlidingStatVendutoMensile(
                        spnStatistica.getSelectedItemPosition(),
                        spnOrdinamento.getSelectedItemPosition(),
                        idCliente);
            }

            public void onNothingSelected(AdapterView<?> parent) {	}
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
     * Shows a single-choice dialog whose item index equals the tipoGrafico code (0 line, 1 bar),
     * with the current one preselected. The items have no click listener, so the choice is read
     * from the dialog's ListView only when OK is pressed; it is then saved to preferences and the
     * chart is redrawn. Leaving without OK changes nothing.
     */
    public void listOpzioniSetting()
    {
        String[] elencoopzioni=new String[2];
        //inserire elenco opzioni a comparsa

        elencoopzioni[0] = getString(R.string.LineChart);
        elencoopzioni[1] = getString(R.string.barChart);
        if(tipoGrafico==0) { }
        if(tipoGrafico==1) { }

        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(getString(R.string.scegligrafico));

        alert.setSingleChoiceItems(elencoopzioni, tipoGrafico, null).setPositiveButton(it.drd.listinogestione.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {


                Dialog dd = (Dialog) dialog;

                ListView lw = ((AlertDialog) dd).getListView();

                tipoGrafico= lw.getCheckedItemPosition();

                DGen.SavePreferencesInt(getActivity(), "tipoGrafico", tipoGrafico);

                dialog.dismiss();

                disegnaGrafico();
            }
        });

        alert.show();

    }


    @Override
    public void onResume() {
        // Reopens the DataSource that onPause closed, then reloads using whatever the spinners
        // currently show.
        mData.open();
        Log.i("FR1onresume", "onresume");
        super.onResume();
        Log.i("Statistico grafico", "STAT grafico/"+ spnStatistica.getSelectedItemPosition()+"/"+ spnOrdinamento.getSelectedItemPosition());
        refreshAdapter(spnStatistica.getSelectedItemPosition(),spnOrdinamento.getSelectedItemPosition());

    }

    @Override
    public void onPause() {
        super.onPause();
        mData.close();
        Log.i("omPause", "OnPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView created the DataSource.
        if (mData != null) {
            mData.close();
        }
        Log.i("onDestroy", "onDestroy");
    }
    public void onStart()
    {
        super.onStart();
    }
    public void onStop()
    {
        super.onStop();

    }

    /**
     * Bar formatter whose renderer class is MyBarRenderer, so the series added with it are drawn
     * by MyBarRenderer, which personalizzaBarre looks up by that class.
     */
    class MyBarFormatter extends BarFormatter {

        public MyBarFormatter(int fillColor, int borderColor) {
            super(fillColor, borderColor);
        }

        // Binds this formatter to MyBarRenderer
        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MyBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new MyBarRenderer(plot);
        }
    }

    /**
     * Bar renderer that can swap in selectionFormatter for a single bar.
     */
    class MyBarRenderer extends BarRenderer<MyBarFormatter> {

        public MyBarRenderer(XYPlot plot) {
            super(plot);
        }

        /**
         * Returns selectionFormatter for the selected point, otherwise the series formatter.
         * @param index index of the point being rendered.
         * @param series XYSeries to which the point being rendered belongs.
         * @return the formatter to use for the point
         */
        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series) {
            // The series is matched by reference, and the stored index is unboxed and compared
            // numerically with the point index.
            if (selection != null && selection.second == series && selection.first == index) {
                return selectionFormatter;
            } else {
                return getFormatter(series);
            }
        }
    }

}
