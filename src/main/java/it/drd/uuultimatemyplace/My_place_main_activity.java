/*
 * Runs the app's main screen. It builds either a three-tab layout (phones and portrait tablets) or
 * a three-pane layout (landscape tablets), then sends the tab fragments' requests to open a note,
 * client card, activities, offers, files, history, map, financial data or branch offices into the
 * right container. It does this through the support FragmentManager together with DGen's own
 * back-stack bookkeeping. Much of the shared state is in static DGen fields such as portrait and
 * fr1Visibile to fr3Visibile. onCreate sets these and the navigation methods read them, so
 * onCreate must run LoadPreferences and choose the layout before any navigation call arrives.
 * onResume and onPause drive synchronisation: resume imports shared JSON, checks the remote lock,
 * downloads settings and uploads a tracked file whose MD5 changed, while pause uploads the
 * settings files when the database changed.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

import it.drd.datifinanziari.TabFragment10DatiFinanziari;
import it.drd.dropbox.DBDownloadFileAsinchDropbBox;
import it.drd.dropbox.DBUploadFileAsinchDropbBox;
import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.DJSON;
import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.dropbox.DSyngGen;
import it.drd.genclienti.posizioneGps;
import it.drd.listinogestione.DGenListino;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.LIstinoMain;
import it.drd.listinogestione.ProprietaListino;
import it.drd.ordinipreventivi.DGenOrdini;
import it.drd.sedisecondarie.TabFragment11SediSecondarie;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the callback interfaces of the tab fragments, so each fragment can ask this activity
 * to open another view; it also handles ActionBar tab events and GoogleApiClient connection
 * events. Each navigation method first looks up its target fragment by tag. It then reuses it,
 * replaces it or adds a new instance, depending on DGen.portrait and on the fragment's visibility
 * and removal state.
 */
public class My_place_main_activity extends AppCompatActivity implements ActionBar.TabListener,
        TabFragment1.OnGoingToMapsListener,TabFragment1.VaiANota,TabFragment1.VaiANotaTabs,
        TabFragment1.ApriCronologia,TabFragment1crono.VaiANotaTabs,
        TabFragment2.VaiANota,TabFragment2.VaiANotaTabs,TabFragment2.AggiornaListaClienti,
        TabFragment3.AggiornaListaClienti,
        TabFragment3.OnGoingToMapsListener,TabFragment3.VaiAAttivita,TabFragment3.VaiACliente,TabFragment3.VisualizzaOfferte,TabFragment3.VisualizzaFile,
        TabFragment3.VaiANotaTabs, TabFragment3.TabFragment10DatiFinanziari, TabFragment3.TabFragment11SediSecondarie, TabFragment3_sliderTab.VaiANota,TabFragment6addCliente.AggiornaListaClienti,
        TabFragment6addCliente.VaiANota,TabFragment6addCliente.VaiANotaTabs,TabFragment7Todo.VaiANota,TabFragment7Todo.VaiANotaTabs,
        TabFragment8offerta.VaiANota,TabFragment8offerta.VaiANotaTabs, TabFragment9File.VaiANota, TabFragment11SediSecondarie.OnGoingToMapsListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
    /**
     * Network-provider listener created by recuperaCoordinatenetwork; each new call first
     * unregisters the instance held here, and stopgps unregisters it again on pause and destroy.
     */
    public LocationListener verificaNetwork;
    /**
     * Only ever removed, in stopgps; that removal sits in its own try block, so a failure there
     * does not stop the removal of verificaNetwork.
     */
    public LocationListener verificaGps;

    /**
     * Request code for the settings, type and price-list activities launched from the drawer;
     * onActivityResult has no branch for this value, so their results are not acted on here.
     */
    private static final int RESULT_SETTINGS=111;

    /**
     * Passed to startResolutionForResult in onConnectionFailed; a RESULT_OK coming back with this
     * code makes onActivityResult reconnect DDrive.mGoogleApiClient.
     */
    protected static final int REQUEST_CODE_RESOLUTION =1 ;
    protected static final String EXTRA_ACCmeOUNT_NAME ="account_name";
    protected static final int NEXT_AVAILABLE_REQUEST_CODE=2;

    /**
     * Banner view, assigned only when a free layout is inflated; with the paid layouts it stays
     * null, which is why onDestroy checks it before destroying.
     */
    private AdView adView;
    /**
     * Bundle key under which onSaveInstanceState stores the selected navigation index.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    /**
     * Opened and closed inside LoadPreferences to seed and read the properties table.
     */
    DataSource  mDataSource;
    private String[] drawerMenu;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    public ActionBar actionBar;
    /**
     * Loaded from preferences; onResume runs aggiornaAttivitaFattaVisitaNonFatta while it is false
     * and then stores true, so that update runs once for a given set of preferences.
     */
    private boolean aggiornaAttivitafatte=false;

    public HashMap<String, String> HashTipologia = new HashMap<String, String>();
    public HashMap<String, String> HashTipologiaIDtoList= new HashMap<String, String>();
    public HashMap<String, String> HashTipologiaListtoID= new HashMap<String, String>();

    public String crescente ="ASC";

    // lancio messaggio differeo dopo
    private static final long RITARDO_ALERT_DB=30000;

    //Interstitial parte
    private InterstitialAd interstitial;
    /**
     * Number of counted tab selections between interstitials: onTabSelected shows one when
     * numeroInterstitial reaches this value and then resets the counter to 0.
     */
    private int numerovisualizzazioniPrimapubblicita=20;
    /**
     * Saved under "numeroInterstitial" after every change, so the count survives restarts and the
     * reloads done by LoadPreferences in onResume and onPause.
     */
    private int numeroInterstitial=0;

    //apagamento
    public boolean apagamento=false;
    /**
     * False until onCreate has started the area-manager screen once; onCreate saves true before
     * starting it.
     */
    public boolean lanciaAreaManager=false;

    public DriveId idFolderF;
    public DriveId idFileF;
    public DriveId idsetting;

    DriveId resID;

    /**
     * Last update times of the main database, the orders and the price list, in that order;
     * LoadPreferences fills them and downloadSettingInBackground hands them to the download task.
     */
    public long[] datalocale={0,0,0};

    // condivisione
    public boolean condividiDropBox;
    /**
     * When true, internetNecessarioDatabaseConnesso and controllaAttivaSincronizzazione accept
     * only a Wi-Fi connection.
     */
    public boolean condivisionewifi;

    /**
     * Time of first launch in milliseconds, written once when the stored value is still 0.
     */
    public long primaInstallazione=0;
    /**
     * True while the install time and the current time format to the same string; the automatic
     * SD-card backups in onCreate and onDestroy are skipped while it is true.
     */
    public boolean primoGiorno=true;

    /**
     * Static so that the static mettiBurgher can reach it; onCreate assigns it, and mettiBurgher
     * does nothing while it is still null.
     */
    private static ActionBarDrawerToggle mDrawerToggle;

    /**
     * Loaded in LoadPreferences, which onPause calls first, so the upload decision there sees the
     * latest stored value.
     */
    public boolean DBmodificato;

    /**
     * Read by onResume: the background settings download starts only once RITARDO_ALERT_DB
     * milliseconds have passed since this time.
     */
    public long datavisualizzazionealertDB;

    /**
     * Version code seen on the last run; onResume compares it with the installed versionCode so
     * the news dialog appears once per change.
     */
    public int versione;
    public boolean ratingb;

    public long dataratingsmo;

    public long dateDBInternet;
    public long dateDBLocale;

    FragmentManager fm;

    /**
     * Result of DSyngGen.controllaAttivaSincronizzazione, refreshed on each onPause before the
     * upload decision.
     */
    public boolean sincronizzazioneDB;

    /**
     * Set by visualizamappaFR4 before it selects the map tab, so portrait onTabSelected does not
     * commit a map of its own; onTabSelected clears it the first time it skips.
     */
    public boolean nonLanciareFragment2daOnTabSelected=false;

    /**
     * Landscape pane containers, assigned only in the tablet landscape branch of onCreate: frame1
     * is R.id.container, frame2 is R.id.container2 and frame3 is R.id.container1.
     */
    FrameLayout frame1;
    FrameLayout frame2;
    FrameLayout frame3;
    /**
     * On and off menu items for the three landscape panes; onCreateOptionsMenu assigns them and
     * hides one item of each pair according to the pane's visibility flag.
     */
    MenuItem item1off,item1on;
    MenuItem item2off,item2on;
    MenuItem item3off,item3on;

    String TAG ="OPPO";

    /**
     * Shows the branch offices of a client, with the client id in the "id" argument. Portrait adds
     * the fragment over R.id.container with a back-stack entry. Landscape either reuses a hidden
     * instance, replaces one that is being removed, or removes and rebuilds one recorded in DGen's
     * stack, using the slot that DGen.fragmentDaUtilizzare returns for key 11.
     */
    public void tabFragment11SediSecondarie(long idCliente) {
        try {
            // Flushes queued transactions so that the tag lookup below sees fragments committed
            // just before this call; any exception is ignored and the method carries on.
            getSupportFragmentManager().executePendingTransactions();
        } catch(Exception e){
        }

        Bundle bundle = new Bundle();
        bundle.putLong("id", idCliente);

        TabFragment11SediSecondarie fr11sedisecondarie=(TabFragment11SediSecondarie)getSupportFragmentManager().findFragmentByTag("FR11SEDI");
        // Switches the home icon to a back arrow in portrait before the fragment appears.
        mettiFreccia();

        if(DGen.portrait) {

            if (fr11sedisecondarie != null) {
                // An existing instance keeps its arguments Bundle and only has "id" overwritten,
                // so its arguments carry the new client.
                fr11sedisecondarie.getArguments().putLong("id", idCliente);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr11sedisecondarie, "FR11SEDI").addToBackStack("FR11SEDI").commit();
            } else {
                fr11sedisecondarie = new TabFragment11SediSecondarie();
                fr11sedisecondarie.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr11sedisecondarie, "FR11SEDI").addToBackStack("FR11SEDI").commit();
            }
        }else {

            if(fr11sedisecondarie!=null){

                // Hidden and not leaving: it is put back with replace, without a back-stack entry
                // and with the arguments it already holds.
                if(!fr11sedisecondarie.isVisible()&&!fr11sedisecondarie.isRemoving()){
                    Log.i("MAIN", "CRONO0/");
                    getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(11,0), fr11sedisecondarie,"FR11SEDI").commit();
                }else if (fr11sedisecondarie.isRemoving() ){

                    // The old instance is on its way out, so a fresh instance with the new bundle
                    // is created and recorded both in DGen's stack and in the FragmentManager back
                    // stack.
                    Log.i("MAIN", "CRONO1/");
                    fr11sedisecondarie = new TabFragment11SediSecondarie();
                    fr11sedisecondarie.setArguments(bundle);
                    DGen.addMioBackStack("FR11SEDI",10,0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(11,0), fr11sedisecondarie, "FR11SEDI").addToBackStack("FR11SEDI").commit();

                }else if(DGen.isInTheStack("FR11SEDI")){

                    // Visible and recorded in DGen's stack: the current instance is removed
                    // synchronously and taken off DGen's stack, then a new one with the new client
                    // is added, so the pane is rebuilt rather than updated in place. If the lookup
                    // or removal throws, the exception is swallowed and the new instance is still
                    // added. A visible instance that is not in DGen's stack matches no branch.
                    try{
                        getSupportFragmentManager().executePendingTransactions();
                        fr11sedisecondarie=(TabFragment11SediSecondarie)getSupportFragmentManager().findFragmentByTag("FR11SEDI");
                        fr11sedisecondarie.getArguments().putLong("id", idCliente);
                        getSupportFragmentManager().beginTransaction().remove(fr11sedisecondarie).commit();
                        DGen.cancellaMioBackStackSelettivo("FR11SEDI");
                        getSupportFragmentManager().executePendingTransactions();
                    }catch(Exception e){
                    }
                    fr11sedisecondarie = new TabFragment11SediSecondarie();
                    fr11sedisecondarie.setArguments(bundle);
                    Log.i("MAIN", "CRONO2/");
                    DGen.addMioBackStack("FR11SEDI",10,0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(11,0), fr11sedisecondarie, "FR11SEDI").addToBackStack("FR11SEDI").commit();
                }

            }else{
                // No instance yet: create one, record it under key 10 in DGen's stack and add it
                // to the slot for key 11.
                fr11sedisecondarie = new TabFragment11SediSecondarie();
                fr11sedisecondarie.setArguments(bundle);
                DGen.addMioBackStack("FR11SEDI",10,0);
                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(11,0), fr11sedisecondarie, "FR11SEDI").addToBackStack("FR11SEDI").commit();
                Log.i("MAIN", "CRONO3/");
            }
        }
    }

    /**
     * Same flow as tabFragment11SediSecondarie for the financial data under tag FR10DATI. The slot
     * also comes from DGen.fragmentDaUtilizzare with key 11, and DGen's stack also records the
     * fragment under key 10.
     */
    public void tabFragment10DatiFinanziari(long idCliente) {
        try {
            getSupportFragmentManager().executePendingTransactions();
        } catch(Exception e){
        }

        Bundle bundle = new Bundle();
        bundle.putLong("id", idCliente);

        TabFragment10DatiFinanziari fr10DatiFinaziari=(TabFragment10DatiFinanziari)getSupportFragmentManager().findFragmentByTag("FR10DATI");
        mettiFreccia();

        if(DGen.portrait) {

            if (fr10DatiFinaziari != null) {
                // The reused instance gets the new id written into its existing arguments.
                fr10DatiFinaziari.getArguments().putLong("id", idCliente);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr10DatiFinaziari, "FR10DATI").addToBackStack("FR10DATI").commit();
            } else {
                fr10DatiFinaziari = new TabFragment10DatiFinanziari();
                fr10DatiFinaziari.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr10DatiFinaziari, "FR10DATI").addToBackStack("FR10DATI").commit();
            }
        }else {

            if(fr10DatiFinaziari!=null){

                // Reinserted as it is, keeping its earlier arguments.
                if(!fr10DatiFinaziari.isVisible()&&!fr10DatiFinaziari.isRemoving()){
                    Log.i("MAIN", "CRONO0/");
                    getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(11,0), fr10DatiFinaziari,"FR10DATI").commit();
                }else if (fr10DatiFinaziari.isRemoving() ){

                    Log.i("MAIN", "CRONO1/");
                    fr10DatiFinaziari = new TabFragment10DatiFinanziari();
                    fr10DatiFinaziari.setArguments(bundle);
                    DGen.addMioBackStack("FR10DATI",10,0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(11,0), fr10DatiFinaziari, "FR10DATI").addToBackStack("FR10DATI").commit();

                }else if(DGen.isInTheStack("FR10DATI")){

                    // Removed and rebuilt so that the new client id reaches a fresh instance;
                    // exceptions from the lookup or removal are swallowed.
                    try{
                        getSupportFragmentManager().executePendingTransactions();
                        fr10DatiFinaziari=(TabFragment10DatiFinanziari)getSupportFragmentManager().findFragmentByTag("FR10DATI");
                        fr10DatiFinaziari.getArguments().putLong("id", idCliente);
                        getSupportFragmentManager().beginTransaction().remove(fr10DatiFinaziari).commit();
                        DGen.cancellaMioBackStackSelettivo("FR10DATI");
                        getSupportFragmentManager().executePendingTransactions();
                    }catch(Exception e){
                    }
                    fr10DatiFinaziari = new TabFragment10DatiFinanziari();
                    fr10DatiFinaziari.setArguments(bundle);
                    Log.i("MAIN", "CRONO2/");
                    DGen.addMioBackStack("FR10DATI",10,0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(11,0), fr10DatiFinaziari, "FR10DATI").addToBackStack("FR10DATI").commit();
                }

            }else{
                fr10DatiFinaziari = new TabFragment10DatiFinanziari();
                fr10DatiFinaziari.setArguments(bundle);
                DGen.addMioBackStack("FR10DATI",10,0);
                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(11,0), fr10DatiFinaziari, "FR10DATI").addToBackStack("FR10DATI").commit();
                Log.i("MAIN", "CRONO3/");
            }
        }
    }

    /**
     * Opens the history list, which takes no arguments. The landscape branches follow the same
     * rules as the other navigation methods (reuse, replace if removing, rebuild if stacked),
     * using DGen.fragmentDaUtilizzare key 10.
     */
    public void apriCronologia(){
        try {
            getSupportFragmentManager().executePendingTransactions();
        } catch(Exception e){
        }

       TabFragment1crono fr1Crono=(TabFragment1crono)getSupportFragmentManager().findFragmentByTag("FR1CRONO");
       mettiFreccia();

       if(DGen.portrait) {

            if (fr1Crono != null) {
                // In portrait the back-stack entry is named "FR6" while the tag is FR1CRONO;
                // onBackPressed pops by position, so the name does not affect it there.
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr1Crono, "FR1CRONO").addToBackStack("FR6").commit();
            } else {
                fr1Crono = new TabFragment1crono();
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr1Crono, "FR1CRONO").addToBackStack("FR6").commit();
            }
        }else {

            if(fr1Crono!=null){

                if(!fr1Crono.isVisible()&&!fr1Crono.isRemoving()){
                    Log.i("MAIN", "CRONO0/");
                    getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(10,0), fr1Crono,"FR1CRONO").commit();
                }else if (fr1Crono.isRemoving() ){

                    Log.i("MAIN", "CRONO1/");
                    fr1Crono= new TabFragment1crono();
                    DGen.addMioBackStack("FR1CRONO",10,0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(10,0), fr1Crono, "FR1CRONO").addToBackStack("FR1CRONO").commit();

                }else if(DGen.isInTheStack("FR1CRONO")){

                    // Visible and in DGen's stack: removed synchronously, taken off DGen's stack
                    // and replaced by a new instance.
                    try{
                        getSupportFragmentManager().executePendingTransactions();
                        fr1Crono=(TabFragment1crono)getSupportFragmentManager().findFragmentByTag("FR1CRONO");
                        getSupportFragmentManager().beginTransaction().remove(fr1Crono).commit();
                        DGen.cancellaMioBackStackSelettivo("FR1CRONO");
                        getSupportFragmentManager().executePendingTransactions();
                    }catch(Exception e){
                    }
                    fr1Crono = new TabFragment1crono();
                    Log.i("MAIN", "CRONO2/");
                    DGen.addMioBackStack("FR1CRONO",10,0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(10,0), fr1Crono, "FR1CRONO").addToBackStack("FR1CRONO").commit();
                }

            }else{
                fr1Crono= new TabFragment1crono();
                DGen.addMioBackStack("FR1CRONO",10,0);
                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(10,0), fr1Crono, "FR1CRONO").addToBackStack("FR1CRONO").commit();
                Log.i("MAIN", "CRONO3/");
            }
        }
    }

    /**
     * Opens a note in the slider tabs. FR11SEDI and FR10DATI are removed synchronously first, so
     * neither stays on top of the note view; this runs before the tab is selected, so that the
     * card which the tab commits is created only with the note's id saved.
     */
    public void visualizzaNotaTabs(posizioneGps nota) {

        //verifico se è presente fr10 fr 11

        TabFragment11SediSecondarie fr11=(TabFragment11SediSecondarie)getSupportFragmentManager().findFragmentByTag("FR11SEDI");
        if(fr11!=null) {
            getSupportFragmentManager().beginTransaction().remove(fr11).commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        TabFragment10DatiFinanziari fr10=(TabFragment10DatiFinanziari)getSupportFragmentManager().findFragmentByTag("FR10DATI");
        if(fr10!=null) {
            getSupportFragmentManager().beginTransaction().remove(fr10).commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        // Portrait: tab 2 is the slider tab, and selecting it makes onTabSelected commit a new FR3
        // into R.id.container.
        if(DGen.portrait) {
            Log.i("MAIN", "TAB2 vaia nota sliding tab2");
            actionBar.selectTab(actionBar.getTabAt(2));

          }else{
            // Landscape: tab 1 exists only while DGen.tabDaVisualizzare() is true, and selecting
            // it commits a new FR3C into the slot for key 3.
            if(DGen.tabDaVisualizzare()) {
                actionBar.selectTab(actionBar.getTabAt(1));
            }
        }

    if(DGen.portrait) {
            TabFragment3_sliderTab fragment3 = (TabFragment3_sliderTab) getSupportFragmentManager().findFragmentByTag("FR3");
            // The existing slider receives the note directly. Both portrait branches also store
            // the note id under "notasalvata"; a new slider is given no arguments, so it can get
            // the id only that way.
            if (fragment3 != null) {
                fragment3.visualizzaNotaTabs(nota);
                DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", nota.getpId());
            } else {
                fragment3 = new TabFragment3_sliderTab();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment3, "FR3").commit();
                DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", nota.getpId());
            }
        }else{
            // Counts the visible list and slider panes. For example, with the list shown and the
            // slider hidden, 1 + 0 = 1, which leads to the switch below.
            int fr1Vis=DGen.fr1Visibile?1:0;
            int fr2Vis=DGen.fr2Visibile?1:0;
            int fragmentvisibili= fr1Vis+fr2Vis;
            Log.i("MAIN VAI A TABS","TAB2 fragmentvisibili/"+fragmentvisibili);
            // Both panes visible: the slider under FR3C is updated in place.
            if(fragmentvisibili==2){
                TabFragment3_sliderTab fragment3c= (TabFragment3_sliderTab)getSupportFragmentManager().findFragmentByTag("FR3C");
                fragment3c.visualizzaNotaTabs(nota);
                DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", nota.getpId());
            }else {

                TabFragment3_sliderTab fragment3s= (TabFragment3_sliderTab)getSupportFragmentManager().findFragmentByTag("FR3S");
                TabFragment3_sliderTab fragment3c= (TabFragment3_sliderTab)getSupportFragmentManager().findFragmentByTag("FR3C");
                Log.i("MAIN VAI A TABS", "TAB2 fr3s fr3c/"+fragment3s+"/"+fragment3c);

                // Fewer than two panes are visible. With fr1Vis 0, the slider pane is switched on,
                // its flag saved and the action bar rebuilt before a new FR3C goes into
                // R.id.container. With fr1Vis 1, a new FR3S takes R.id.container.
                switch (fr1Vis){
                    case 0:
                        item2on.setVisible(true);
                        item2off.setVisible(false);
                        frame2.setVisibility(View.VISIBLE);
                        DGen.fr2Visibile = true;
                        DGen.SavePreferencesBoolean(getApplicationContext(), "fr2Visibile", DGen.fr2Visibile);
                        aggiornaActionBarLandscape();
                        fragment3c= new TabFragment3_sliderTab();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment3c, "FR3C").commit();
                        actionBar.selectTab(actionBar.getTabAt(1));
                    fragment3c.visualizzaNotaTabs(nota);
                        break;
                    case 1:
                        TabFragment3_sliderTab fragment31s = new TabFragment3_sliderTab();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment31s, "FR3S").commit();
                        actionBar.selectTab(actionBar.getTabAt(1));
                        fragment31s.visualizzaNotaTabs(nota);
                        break;
                    case 2:
                        fragment3c= new TabFragment3_sliderTab();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment3c, "FR3C").commit();
                        actionBar.selectTab(actionBar.getTabAt(1));
                        fragment3c.visualizzaNotaTabs(nota);
                        break;
                }

                // If no FR3S existed at the start and the slot for key 3 is R.id.container, a
                // further FR3S replaces the container's content and receives the note; the id is
                // saved under "notasalvata" whatever the slot is.
                if(fragment3s==null){
                    int contain=DGen.fragmentDaUtilizzare(3,0);
                    if(contain== R.id.container) {
                        fragment3s=new TabFragment3_sliderTab();
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment3s, "FR3S").commit();
                            actionBar.selectTab(actionBar.getTabAt(1));
                        fragment3s.visualizzaNotaTabs(nota);
                    }
                    Log.i("MAIN", "TAB2 SLIDING TABS CHKCLI_ idCliente/" + nota.getpId());
                    DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", nota.getpId());
                }
            }
        }
    }

    /**
     * Refreshes the client list under its orientation's tag (FR1 in portrait, FR1S in landscape);
     * nothing happens if that fragment is absent.
     */
    public void refreshListView() {
        if (DGen.portrait) {

            TabFragment1 fragment1 = (TabFragment1) getSupportFragmentManager().findFragmentByTag("FR1");

            if (fragment1 != null) {
                fragment1.refreshListview();
            }
        }else{
            TabFragment1 fragment1 = (TabFragment1) getSupportFragmentManager().findFragmentByTag("FR1S");
            if (fragment1 != null) {
                fragment1.refreshListview();
            }
        }
    }

    /**
     * Shows a position on the map. The coordinates are saved as strings under "latitudine" and
     * "longitudine". In portrait the flag keeps onTabSelected from committing its own map when tab
     * 1 gets selected. If tab 1 is already selected, onTabReselected runs instead, and the flag
     * stays set until the next selection of tab 1.
     */
    @Override
    public void visualizzamappaFR4(double latitudinefr4,double longitudinefr4,boolean mappa3dfr4,int zoomfr4) {

        Log.i("TAB 1 VISUALIZZA DA FR4","ICONA");
        nonLanciareFragment2daOnTabSelected=true;

        DGen.SavePreferencesString(getApplicationContext(), "latitudine", ""+latitudinefr4);
        DGen.SavePreferencesString(getApplicationContext(), "longitudine", ""+longitudinefr4);

        ActionBar actionBar=getSupportActionBar();
        if(DGen.portrait) {
            actionBar.selectTab(actionBar.getTabAt(1));
        }

        // The lookup uses the landscape tag FR2S. When it finds nothing, portrait gets a new map
        // under FR2 that is set up directly, while landscape shows nothing new.
        TabFragment2 fragment2 = (TabFragment2) getSupportFragmentManager().findFragmentByTag("FR2S");
        if (fragment2 != null) {
            fragment2.visualizzamappadaFR4setup(latitudinefr4, longitudinefr4, mappa3dfr4,zoomfr4);
        } else {
            if(DGen.portrait) {
                fragment2 = new TabFragment2();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment2, "FR2").commit();
                fragment2.visualizzamappadaFR4setup(latitudinefr4, longitudinefr4, mappa3dfr4,zoomfr4);
            }
        }
    }

    /**
     * Opens a note in the slider without calling it directly: the note id travels only through the
     * "notasalvata" preference, and in landscape that preference is written only when no FR3S
     * exists.
     */
    @Override
    public void visualizzaNota(posizioneGps nota) {

        ActionBar actionBar = getSupportActionBar();

        if(DGen.portrait) {
            Log.i("MAIN", "TAB6 vaia nota tab2");
            actionBar.selectTab(actionBar.getTabAt(2));
        }else{
            if(DGen.tabDaVisualizzare()) {
                actionBar.selectTab(actionBar.getTabAt(1));
            }
        }

        if(DGen.portrait) {

            TabFragment3_sliderTab fragment3 = (TabFragment3_sliderTab) getSupportFragmentManager().findFragmentByTag("FR3");

            if (fragment3 != null) {
                DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", nota.getpId());

            } else {
                fragment3 = new TabFragment3_sliderTab();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment3, "FR3").commit();
                DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", nota.getpId());
            }

        }else{

            TabFragment3_sliderTab fragment3s= (TabFragment3_sliderTab)getSupportFragmentManager().findFragmentByTag("FR3S");
            TabFragment3_sliderTab tab= (TabFragment3_sliderTab)getSupportFragmentManager().findFragmentByTag("FR3C");

            if(fragment3s==null){

                int contain=DGen.fragmentDaUtilizzare(3,0);

                if(contain== R.id.container) {
                    fragment3s=new TabFragment3_sliderTab();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment3s, "FR3S").commit();
                }
                DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", nota.getpId());
            }
        }
    }

    /**
     * Opens the files of a client. Portrait adds a new instance each time, with the id in "ID",
     * over R.id.container. In landscape, new instances get no arguments; the id and name reach
     * them only through visualizzaFile. A first FR9 in landscape goes to the slot for key 6 and is
     * recorded under 6, while later ones use key 9.
     */
    @Override
    public void visualizzaFile(long idCliente,String cliente) {

        try {
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
        }
        mettiFreccia();

        TabFragment9File fragment9 = (TabFragment9File) getSupportFragmentManager().findFragmentByTag("FR9");

        if(DGen.portrait){
            fragment9=new TabFragment9File();
            Bundle bundle=new Bundle();
            bundle.putLong("ID",idCliente);
            fragment9.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment9, "FR9").addToBackStack("FR9").commit();
            fragment9.visualizzaFile(idCliente,cliente);
        }else {

            if (fragment9 != null) {

                if (!fragment9.isVisible() && !fragment9.isRemoving()) {

                    DGen.addMioBackStack("FR9", 9, 0);
                    getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(9,0), fragment9, "FR9").commit();
                    fragment9.visualizzaFile(idCliente,cliente);

                } else if (fragment9.isRemoving()) {

                    fragment9 = new TabFragment9File();
                    DGen.addMioBackStack("FR9", 9, 0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(9,0), fragment9, "FR9").addToBackStack("FR9").commit();
                    fragment9.visualizzaFile(idCliente,cliente);

                } else if (DGen.isInTheStack("FR9")) {
                    try {
                        getSupportFragmentManager().executePendingTransactions();
                        TabFragment9File fragment92 = (TabFragment9File) getSupportFragmentManager().findFragmentByTag("FR9");
                        getSupportFragmentManager().beginTransaction().remove(fragment92).commit();
                        DGen.cancellaMioBackStackSelettivo("FR9");
                        getSupportFragmentManager().executePendingTransactions();
                    } catch (Exception e) {
                    }
                    fragment9 = new TabFragment9File();
                    DGen.addMioBackStack("FR9", 9, 0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(9,0), fragment9, "FR9").addToBackStack("FR9").commit();
                    fragment9.visualizzaFile(idCliente,cliente);
                }
            } else {
                fragment9 = new TabFragment9File();
                DGen.addMioBackStack("FR9", 6, 0);
                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(6,0), fragment9, "FR9").addToBackStack("FR9").commit();
                fragment9.visualizzaFile(idCliente,cliente);
            }
        }
    }

    /**
     * The one Bundle with the client id in "ID" is given to whichever new instance a branch
     * creates; a reused instance keeps its old arguments and gets the client only through
     * visualizzaOfferta.
     */
    @Override
    public void visualizzaOfferte(long idCliente,String cliente) {

        try {
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
        }

        TabFragment8offerta fragment8offerta = (TabFragment8offerta) getSupportFragmentManager().findFragmentByTag("FR8");

        mettiFreccia();
        Bundle bundle=new Bundle();
        bundle.putLong("ID", idCliente);

        // A new FR8 gets the id in "ID". In portrait it is always added. In landscape an existing
        // FR8 goes through the checks below, as in visualizzaFile.
        if(DGen.portrait){

            TabFragment8offerta fragment8= new TabFragment8offerta();
            fragment8.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment8, "FR8").addToBackStack("FR8").commit();
            fragment8.visualizzaOfferta(idCliente,cliente);

        }else{
            TabFragment8offerta fragment8 = fragment8offerta;
            if (fragment8 != null) {

                if (!fragment8.isVisible() && !fragment8.isRemoving()) {
                    DGen.addMioBackStack("FR8", 8, 0);
                    getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(8,0), fragment8, "FR8").commit();
                    fragment8.visualizzaOfferta(idCliente,cliente);

                } else if (fragment8.isRemoving()) {
                    fragment8 = new TabFragment8offerta();
                    fragment8.setArguments(bundle);
                    DGen.addMioBackStack("FR8", 8, 0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(8,0), fragment8, "FR8").addToBackStack("FR8").commit();
                    fragment8.visualizzaOfferta(idCliente,cliente);
                } else if (DGen.isInTheStack("FR8")) {

                    try {
                        getSupportFragmentManager().executePendingTransactions();
                        // This variable now holds the instance being removed; the new one is
                        // assigned to fragment8 below.
                        fragment8offerta = (TabFragment8offerta) getSupportFragmentManager().findFragmentByTag("FR8");
                        getSupportFragmentManager().beginTransaction().remove(fragment8offerta).commit();
                        DGen.cancellaMioBackStackSelettivo("FR8");
                        getSupportFragmentManager().executePendingTransactions();
                    } catch (Exception e) {
                    }

                    fragment8 = new TabFragment8offerta();
                    fragment8.setArguments(bundle);
                    DGen.addMioBackStack("FR8", 8, 0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(8,0), fragment8, "FR8").addToBackStack("FR8").commit();
                    fragment8.visualizzaOfferta(idCliente,cliente);
                }

            } else {
                fragment8 = new TabFragment8offerta();
                fragment8.setArguments(bundle);
                DGen.addMioBackStack("FR8", 8, 0);
                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(8,0), fragment8, "FR8").addToBackStack("FR8").commit();
                fragment8.visualizzaOfferta(idCliente,cliente);
                }
        }
    }

    /**
     * Opens a client card. New instances get no arguments: the id goes through visualizzaCliente,
     * and reused instances also have it saved under "notasalvata". Landscape follows the usual
     * reuse, replace-if-removing and rebuild-if-stacked steps with slot key 6.
     */
    @Override
    public void visualizzaCliente(long idCliente) {

        try {
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
        }

        TabFragment6addCliente fr6 = (TabFragment6addCliente) getSupportFragmentManager().findFragmentByTag("FR6");

        mettiFreccia();

        if(DGen.portrait){
            if (fr6 != null) {
                DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", idCliente);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr6, "FR6").addToBackStack("FR6").commit();

                fr6.visualizzaCliente(idCliente);
            } else {
                fr6 = new TabFragment6addCliente();
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr6, "FR6").addToBackStack("FR6").commit();

                fr6.visualizzaCliente(idCliente);
            }
        }else {

            if (fr6 != null) {

                if (!fr6.isVisible() && !fr6.isRemoving()) {
                    DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", idCliente);
                    DGen.addMioBackStack("FR6", 6, 0);
                    getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(6,0), fr6, "FR6").commit();
                    fr6.visualizzaCliente(idCliente);
                } else if (fr6.isRemoving()) {
                    fr6 = new TabFragment6addCliente();
                    DGen.addMioBackStack("FR6", 6, 0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(6,0), fr6, "FR6").addToBackStack("FR6").commit();
                    fr6.visualizzaCliente(idCliente);
                } else if (DGen.isInTheStack("FR6")) {
                    // The stacked card is removed at once and dropped from DGen's stack; a new one
                    // is then added and given the id.
                    try {
                        getSupportFragmentManager().executePendingTransactions();
                        TabFragment6addCliente fragment6 = (TabFragment6addCliente) getSupportFragmentManager().findFragmentByTag("FR6");
                        getSupportFragmentManager().beginTransaction().remove(fragment6).commit();
                        DGen.cancellaMioBackStackSelettivo("FR6");
                        getSupportFragmentManager().executePendingTransactions();
                    } catch (Exception e) {
                    }
                    fr6 = new TabFragment6addCliente();
                    DGen.addMioBackStack("FR6", 6, 0);
                    getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(6,0), fr6, "FR6").addToBackStack("FR6").commit();
                    fr6.visualizzaCliente(idCliente);

                }
            } else {
                fr6 = new TabFragment6addCliente();
                DGen.addMioBackStack("FR6", 6, 0);
                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(6,0), fr6, "FR6").addToBackStack("FR6").commit();
                fr6.visualizzaCliente(idCliente);
            }
        }
    }

    /**
     * Shows the activities of a client; the second argument passed to visualizzaAttivita is an
     * empty string on every path here.
     */
    @Override
    public void visualizzaAttivita(long idClient) {

        TabFragment5 fragment5 = (TabFragment5) getSupportFragmentManager().findFragmentByTag("FR5");

        mettiFreccia();

        // An existing FR5 always goes into R.id.container without a back-stack entry, in landscape
        // too. A new one goes into the slot for 5, is put on the back stack and is created at once,
        // so that it has its list and data source when it is given the client.
        if (fragment5 != null) {
            // A reused FR5 receives the client straight away, without a flush, and the id is also
            // saved under "notasalvata".
            DGen.SavePreferencesLong(getApplicationContext(), "notasalvata", idClient);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment5, "FR5").commit();
            fragment5.visualizzaAttivita(idClient, "");
        } else {
            fragment5 = new TabFragment5();
            if(!DGen.portrait) {
            getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(5,0), fragment5, "FR5").addToBackStack("FR5").commit();
            getSupportFragmentManager().executePendingTransactions();
            fragment5.visualizzaAttivita(idClient,"");
            }else{
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment5, "FR5").addToBackStack("FR5").commit();
            getSupportFragmentManager().executePendingTransactions();
                fragment5.visualizzaAttivita(idClient,"");
            }
        }
    }

    ////////// metodi utili

    public void LoadPreferences() {

        // Reads the settings into fields and DGen statics and makes sure the properties tables
        // have their rows. It is called from onCreate, onResume and onPause, so every value is
        // re-read on each of those events. The properties setup also runs each time, but it only
        // adds rows that are missing.
        Context context=getApplicationContext();

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Timestamps of the last local change to the main, orders and price-list databases.
        datalocale[0]=DGen.dataDatabaseAggiornato(context);
        datalocale[1] = DGenOrdini.dataOrdiniAggiornato(context);
        datalocale[2]=DGenListino.dataListinoAggiornato(context);

        Log.i("MAIN ","LOCAL 0/"+DGen.restituisciData(getApplicationContext(),datalocale[0],true));
        Log.i("MAIN ","LOCAL 1/"+DGen.restituisciData(getApplicationContext(),datalocale[1],true));
        Log.i("MAIN ","LOCAL 2/"+DGen.restituisciData(getApplicationContext(),datalocale[2],true));


        // The sharing and Wi-Fi-only flags default to false, so synchronisation stays off until it
        // is enabled in settings.
        condividiDropBox = sharedPreferences.getBoolean("condividiDropBox", false);
        condivisionewifi =sharedPreferences.getBoolean("condivisionewifi", false);

        lanciaAreaManager=sharedPreferences.getBoolean("lanciaAreaManager",false);
        // Defaults to true; onResume reads it together with DGen.lanciosincroniaDaDrawer to
        // finish, after authentication, a sync started from the drawer.
        DGen.primaConnessioneDropbox=sharedPreferences.getBoolean("primaConnessioneDropbox", true);

        DGen.condividifile =sharedPreferences.getBoolean("condividiDropBoxfile", false);
        DGen.condividifilewifi =sharedPreferences.getBoolean("condivisionewifiDropBox", false);

        // Enables the remote lock check that onResume performs through checkDLockedLL.
        DLock.settingLockingCheck=sharedPreferences.getBoolean("databaseLocked", false);

        DGen.dataUltimoDowloadFiles=sharedPreferences.getLong("dataUltimoDowloadFiles",0);

        // The prompts for exit confirmation, signature, file attachment and GPS all default to
        // true.
        DGen.chiediPrimadiUscire=sharedPreferences.getBoolean("chiediPrimaUscire",true);
        DGen.richiediFirma = sharedPreferences.getBoolean("richiedifirma", true);
        DGen.addFiles = sharedPreferences.getBoolean("addFiles", true);
        DGen.chiediGps = sharedPreferences.getBoolean("chiediGps", true);
        DGenOrdini.ordinisbloccati =sharedPreferences.getBoolean("ordiniApagamento", false);

        DBmodificato=sharedPreferences.getBoolean("DBmodificato", false);
        datavisualizzazionealertDB=sharedPreferences.getLong("datavisualizzazionealertDB",0);

        versione=sharedPreferences.getInt("versione",0);
        ratingb=sharedPreferences.getBoolean("ratingb", true);

        numeroInterstitial=sharedPreferences.getInt("numeroInterstitial",0);

        aggiornaAttivitafatte=sharedPreferences.getBoolean("aggiornaAttivitafatte",false);

        try {
            mDataSource=new DataSource(getApplicationContext());
            mDataSource.open();

            List<Proprieta> proprietaTutte=mDataSource.getAllProprieta();

            // Empty table: seeds eight editable free fields plus the "locked" and "dbVersion"
            // rows, in the order free1 to free4, locked, dbVersion, free5 to free8. Keys 1 to 8 of
            // DGen.hashProprieta receive in-memory copies of the eight free fields.
            if(proprietaTutte.size()==0){

                mDataSource.addProprieta("free1","Free1",true,0);
                mDataSource.addProprieta("free2","Free2",true,0);
                mDataSource.addProprieta("free3","Free3",true,0);
                mDataSource.addProprieta("free4","Free4",true,0);

                Proprieta proprieta=new Proprieta();
                proprieta.setPropieta(1l,"free1","Free1",true,0);
                DGen.hashProprieta.put(1,proprieta);
                proprieta=new Proprieta();
                proprieta.setPropieta(2l,"free2","Free2",true,0);
                DGen.hashProprieta.put(2,proprieta);
                proprieta=new Proprieta();
                proprieta.setPropieta(3l,"free3","Free3",true,0);
                DGen.hashProprieta.put(3,proprieta);
                proprieta=new Proprieta();
                proprieta.setPropieta(4l,"free4","Free4",true,0);
                DGen.hashProprieta.put(4,proprieta);

                mDataSource.addProprieta("locked","",false,0);
                mDataSource.addProprieta("dbVersion","",false,29);

                mDataSource.addProprieta("free5", "Free5", true, 0);
                mDataSource.addProprieta("free6", "Free6", true, 0);
                mDataSource.addProprieta("free7", "Free7", true, 0);
                mDataSource.addProprieta("free8", "Free8", true, 0);

                proprieta = new Proprieta();
                proprieta.setPropieta(5l,"free5","Free5",true,0);
                DGen.hashProprieta.put(5,proprieta);
                proprieta = new Proprieta();
                proprieta.setPropieta(6l,"free6","Free6",true,0);
                DGen.hashProprieta.put(6,proprieta);
                proprieta = new Proprieta();
                proprieta.setPropieta(7l,"free7","Free7",true,0);
                DGen.hashProprieta.put(7,proprieta);
                proprieta = new Proprieta();
                proprieta.setPropieta(8l,"free8","Free8",true,0);
                DGen.hashProprieta.put(8,proprieta);

            }else{
                // Existing table: the first four rows become keys 1 to 4, and the code then
                // expects locked and dbVersion at ids 5 and 6 and free5 to free8 at ids 7 to 10.
                // If fewer than four rows exist, get throws and the outer catch skips the rest of
                // this setup.
                List<Proprieta> elePro=mDataSource.getAllProprieta();
                for(int i=0;i<4;i++)DGen.hashProprieta.put(i+1,elePro.get(i));

                if(mDataSource.getProprieta(5)==null){
                    mDataSource.addProprieta("locked","",false,0);
                }
                if(mDataSource.getProprieta(6)==null){
                    mDataSource.addProprieta("dbVersion","",false,29);
                }
                // For each of ids 7 to 10, a missing row is inserted and an in-memory Proprieta is
                // built with the matching key 5 to 8; a row that is found is used as it is.
                // Example: with id 7 absent, free5 is added and key 5 gets the new object.
                Proprieta proprieta=new Proprieta();
                proprieta=mDataSource.getProprieta(7);
                if(proprieta==null){
                    mDataSource.addProprieta("free5","Free5",true,0);
                    proprieta=new Proprieta();
                    proprieta.setPropieta(5l,"free5","Free5",true,0);
                }
                DGen.hashProprieta.put(5, proprieta);

                proprieta=mDataSource.getProprieta(8);
                if(proprieta==null){
                    mDataSource.addProprieta("free6","Free6",true,0);
                    proprieta=new Proprieta();
                    proprieta.setPropieta(6l,"free6","Free6",true,0);
                }
                DGen.hashProprieta.put(6, proprieta);

                proprieta=mDataSource.getProprieta(9);
                if(proprieta==null){
                    mDataSource.addProprieta("free7","Free7",true,0);
                    proprieta=new Proprieta();
                    proprieta.setPropieta(7l,"free7","Free7",true,0);
                }
                DGen.hashProprieta.put(7, proprieta);

                proprieta=mDataSource.getProprieta(10);
                if(proprieta==null){
                    mDataSource.addProprieta("free8","Free8",true,0);
                    proprieta=new Proprieta();
                    proprieta.setPropieta(8l,"free8","Free8",true,0);
                }
                DGen.hashProprieta.put(8, proprieta);
            }

            try {

                DataSource mData =new DataSource(getApplicationContext());
                mData.open();

                // When the general-conditions property is missing, the price-list currency is
                // seeded too, with the euro sign, and both values are mirrored into preferences;
                // any failure in this block is swallowed.
                if(mData.getProprietaFromName(Proprieta.CONDIZIONIGENERALI)==null){

                    DataSourceListino mDataL=new DataSourceListino(getApplicationContext());
                    mDataL.open();
                    mDataL.addProprieta(ProprietaListino.VALUTALISTINI,"€",true, -1);
                    mDataL.close();

                    DGen.SavePreferencesString(getApplicationContext(), ProprietaListino.VALUTALISTINI, "€");

                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.CONDIZIONIGENERALI,"");
                    mData.addProprieta(Proprieta.CONDIZIONIGENERALI,"",true,-1);
                }

                if(mData.getProprietaFromName(Proprieta.STAMPASCONTO)==null){
                    mData.addProprieta(Proprieta.STAMPASCONTO,"",true,-1);
                }

                if(mData.getProprietaFromName(Proprieta.CONDIZIONITRAPORTO)==null){
                    mData.addProprieta(Proprieta.CONDIZIONITRAPORTO,"",true,-1);
                    DGen.SavePreferencesString(getApplicationContext(), Proprieta.CONDIZIONITRAPORTO, "");
                }

                mData.close();

            }catch(Exception e){
            }

            mDataSource.close();

        }catch(Exception e){
        }

        // Landscape pane visibility flags; all three default to visible.
        DGen.fr1Visibile=sharedPreferences.getBoolean("fr1Visibile", true);
        DGen.fr2Visibile=sharedPreferences.getBoolean("fr2Visibile", true);
        DGen.fr3Visibile=sharedPreferences.getBoolean("fr3Visibile", true);


        // -1 means no file is waiting for a check; onResume handles only values of 0 or more.
        DGen.idFileDaControllore=sharedPreferences.getLong("idFileDaControllore", -1l);
        Log.i("MAIN LOADPRE idCOntro","/"+DGen.idFileDaControllore+"______________________");

        primaInstallazione=sharedPreferences.getLong("primaInstallazione", 0);
        // First run: the current time is stored and used from then on.
        if(primaInstallazione==0){
            DGen.SavePreferencesLong(getApplicationContext(), "primaInstallazione", System.currentTimeMillis());
            primaInstallazione=System.currentTimeMillis();
        }

        // Example: an install earlier today formats to the same string as now, so primoGiorno is
        // true and the automatic backup waits until the formatted date differs.
        if(DGen.restituisciData(getApplicationContext(),primaInstallazione,false).equals(DGen.restituisciData(getApplicationContext(), System.currentTimeMillis(),false))){
            primoGiorno=true;
        }else{
            primoGiorno=false;
        }

        // Restores the saved history list from preferences under DGen.keyCronologia.
        DGen.cronologiaTab3=DGen.RestorePreferencesArrayPosizione(getApplicationContext(),DGen.keyCronologia);

    }

    /**
     * Starts DBoxOperazioniFile operation 4 with no file list on the shared client. onResume calls
     * it when the lock check is enabled, this device holds no lock and synchronisation is allowed.
     */
    public void checkDLockedLL(){
        DDroboxGen_New.percorsoLocaleFileSetting(getApplicationContext());
        new DBoxOperazioniFile(this,DDroboxGen_New.mDbxClient,null,4).execute();
    }

    /**
     * Downloads the remote settings file to its local path in the background, passing datalocale
     * so the task gets the local update times; onResume starts it once the alert delay has passed
     * and synchronisation is allowed.
     */
    public void downloadSettingInBackground(){

        String pathFileDropbox=DDroboxGen_New.FILE_SETTING_DROPBOX;
        String pathFileLocale=DDroboxGen_New.percorsoLocaleFileSetting(getApplicationContext());

        new DBDownloadFileAsinchDropbBox(this,DDroboxGen_New.mDbxClient,pathFileDropbox,pathFileLocale,false,false,false,datalocale,null,true,false,false,false,false).execute();

    }

    /**
     * True when a usable connection exists: only Wi-Fi if condivisionewifi is set, otherwise
     * mobile data or Wi-Fi. onResume uses it to warn that the locked-database check could not run.
     */
    public boolean internetNecessarioDatabaseConnesso(){

        if(condivisionewifi){
            return DGen.isOnlineWifi(getApplicationContext());
        }else
        if (DGen.isOnline3G(getApplicationContext())||DGen.isOnlineWifi(getApplicationContext()))return true;

        return false;
    }

    /**
     * Same connection rule, but false whenever sharing is off; it gates the lock check and the
     * settings download in onResume.
     */
    public boolean controllaAttivaSincronizzazione(){

        if(condividiDropBox){
            if(condivisionewifi){
                return DGen.isOnlineWifi(getApplicationContext());
            }else{
                if (DGen.isOnline3G(getApplicationContext())||DGen.isOnlineWifi(getApplicationContext())){
                    return true;
                }
            }
        }return false;
    }

    /**
     * Keeps the landscape action bar in step with the pane flags. When DGen.tabDaVisualizzare() is
     * true and fewer than two tabs exist, it adds the list and slider tabs; adding the first tab
     * selects it and so runs onTabSelected. Otherwise it removes all tabs and makes sure FR1S and
     * FR3C exist in their slots.
     */
    public void aggiornaActionBarLandscape(){

        if(DGen.tabDaVisualizzare()) {

            actionBar=getSupportActionBar();

            if(actionBar.getTabCount()<2) {

                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                actionBar.addTab(actionBar.newTab().setText(R.string.title_section1).setTabListener(this));
                actionBar.addTab(actionBar.newTab().setText(R.string.title_section3).setTabListener(this));

                // Example: fr3Visibile true with fr1Visibile false selects tab 1, the reverse
                // selects tab 0, and with both or neither the first tab added stays selected.
                if (DGen.fr3Visibile && !DGen.fr1Visibile)
                    actionBar.selectTab(actionBar.getTabAt(1));
                if (DGen.fr1Visibile && !DGen.fr3Visibile)
                    actionBar.selectTab(actionBar.getTabAt(0));

            }
        }else{

            actionBar=getSupportActionBar();
            actionBar.removeAllTabs();

            TabFragment3_sliderTab fragment3c= (TabFragment3_sliderTab)getSupportFragmentManager().findFragmentByTag("FR3C");
            TabFragment1 fragment1s= (TabFragment1)getSupportFragmentManager().findFragmentByTag("FR1S");

            if(fragment1s==null){
                fragment1s = new TabFragment1();
                getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(1,0), fragment1s, "FR1S").commit();
            }

            if(fragment3c==null){
                fragment3c = new TabFragment3_sliderTab();
                getSupportFragmentManager().beginTransaction().replace(DGen.fragmentDaUtilizzare(3,0), fragment3c, "FR3C").commit();
            }
        }
    }

    /**
     * Guards the hiding of a pane: returns true when at least one of the other two panes is
     * visible, otherwise shows a toast and returns false. Example: fr = 2 with fr1Visibile and
     * fr3Visibile both false gives false, so pane 2 stays. A value of fr outside 1 to 3 also gives
     * false.
     */
    public boolean altriFragmentVisualizzati(int fr){

        boolean esisteUnaltro=false;

        switch(fr){
            case 1:
                if(DGen.fr2Visibile||DGen.fr3Visibile)esisteUnaltro=true;
                break;
            case 2:
                if(DGen.fr1Visibile||DGen.fr3Visibile)esisteUnaltro=true;
                break;
            case 3:
                if(DGen.fr1Visibile||DGen.fr2Visibile)esisteUnaltro=true;
                break;
        }

        if(!esisteUnaltro)Toast.makeText(getApplicationContext(),getString(R.string.almeno_una),Toast.LENGTH_SHORT).show();

        return esisteUnaltro;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                         ONCREATE                                           //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Brings the drawer icon in line with the drawer's open or closed state once the activity
        // state has been restored.
        super.onPostCreate(savedInstanceState);

        mDrawerToggle.syncState();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Installs MultiDex before classes from secondary dex files are loaded; a failure is only
        // printed.
        super.attachBaseContext(base);

        try{
            MultiDex.install(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The overlay action bar feature has to be requested before super.onCreate and
        // setContentView, while the window has no content yet.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        Log.i("MAIN ON CREATE","ON CERATE");

        // Binds the in-app service; onDestroy unbinds it.
        InApp.inizializzamServiceAndBind(getApplicationContext());

        //////// caricamento variabili globali
        DGen.inizilizzaTipoAttivitaDaDatabase(getApplicationContext());

        DGen.contextFinal=getApplicationContext();
        DAnalytics.trackMain(getApplication());

        // Starts DGen's own back stack empty for this activity instance and sets the
        // onCreateSyncro flag.
        DGen.inizializzaMioStack();
        DGen.onCreateSyncro=true;

        // carica setting su variabli
        LoadPreferences();

        // backup
        try{
            // Runs the SD-card backup off the main thread. It must start after LoadPreferences,
            // which sets primoGiorno, and it takes the target file name from
            // fileBackDaSovrascrivere.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(!primoGiorno)DGen.copyDatabaseOnSdCardAutomatico(getApplicationContext(), "/backup/mycustomer/", fileBackDaSovrascrivere());
                }
            }).start();
        }catch (Exception e){}

        // setta layout

        if(DGen.isProInstalled(getApplicationContext())){

            // With the paid app installed, the paid layouts are used, no banner is loaded and
            // onTabSelected does not count selections.
            DAnalytics.trackApagamento(getApplication());
            apagamento=true;
        }

        // A tablet in portrait and any phone get the single-container layout with three tabs and
        // DGen.portrait true. Only a tablet in landscape gets the three-pane layout with
        // DGen.portrait false. Free versions also load a banner.
        if(DGen.isTablet(getApplicationContext())){
            if ( getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){

                if(apagamento){
                    setContentView(R.layout.activity_my_place_main_activityapagamento);
                }else{
                    setContentView(R.layout.activity_my_place_main_activity);
                    adView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                // Adding the first tab selects it, so onTabSelected commits the list as FR1.
                DGen.portrait=true;
                actionBar = getSupportActionBar();
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                actionBar.addTab(actionBar.newTab().setText(R.string.title_section1).setTabListener(this));
                actionBar.addTab(actionBar.newTab().setText(R.string.title_section2).setTabListener(this));
                actionBar.addTab(actionBar.newTab().setText(R.string.title_section3).setTabListener(this));

            }else{

                if(apagamento){
                    setContentView(R.layout.activity_my_place_main_activity_landscapeapagamento);
                }else{
                    setContentView(R.layout.activity_my_place_main_activity_landscape);
                    adView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                DGen.portrait=false;

                // The frames are mapped crosswise: container2 holds the slider FR3C and is frame2,
                // while container1 holds the map FR2S and is frame3.
                frame1=(FrameLayout)findViewById(R.id.container);
                frame2=(FrameLayout)findViewById(R.id.container2);
                frame3=(FrameLayout)findViewById(R.id.container1);

                // Runs before the three fragments below are committed; when no tabs are needed it
                // already commits FR1S and FR3C, which the replaces that follow then supersede.
                aggiornaActionBarLandscape();

                TabFragment1 fragment1 = new TabFragment1();
                TabFragment2 fragment2 = new TabFragment2();
                TabFragment3_sliderTab fragment3 = new TabFragment3_sliderTab();

                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment1, "FR1S").commit();
                getSupportFragmentManager().beginTransaction().replace(R.id.container1, fragment2, "FR2S").commit();
                getSupportFragmentManager().beginTransaction().replace(R.id.container2, fragment3, "FR3C").commit();

                // Hides the panes switched off in the saved settings; their fragments stay
                // committed.
                if (!DGen.fr1Visibile) frame1.setVisibility(View.GONE);
                if (!DGen.fr2Visibile) frame2.setVisibility(View.GONE);
                if (!DGen.fr3Visibile) frame3.setVisibility(View.GONE);
            }

        }else{

            if(apagamento){
                setContentView(R.layout.activity_my_place_main_activityapagamento);
            }else{
                setContentView(R.layout.activity_my_place_main_activity);
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            DGen.portrait=true;
            actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.addTab(actionBar.newTab().setText(R.string.title_section1).setTabListener(this));
            actionBar.addTab(actionBar.newTab().setText(R.string.title_section2).setTabListener(this));
            actionBar.addTab(actionBar.newTab().setText(R.string.title_section3).setTabListener(this));
        }

        Location fs = null;
        // recuperaCoordinatenetwork never returns null, because it falls back to a 0,0 location,
        // so the else branch runs; that second call unregisters the listener from the first call
        // and registers a new one.
        if (recuperaCoordinatenetwork() == null) {
            fs.setLatitude(0);
            fs.setLongitude(0);
        } else {
            recuperaCoordinatenetwork();
        }

        ////////// drawer impostazioni
        drawerMenu = new String[] { getString(R.string.manuale),getString(R.string.menu_settings),getString(R.string.menu_sincronia),getString(R.string.aggiungicliente),getString(R.string.titolotipologia),getString(R.string.ListinielencoListini),getString(R.string.drawertodo),getString(R.string.offerte),getString(R.string.ExportaClientiinExcel),getString(R.string.Drawercontattasviluppatore) };

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,R.layout.drawer_list_item, drawerMenu));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            // Positions follow the order of drawerMenu: 0 manual, 1 settings, 2 sync, 3 new
            // client, 4 types, 5 price lists, 6 to-dos, 7 offers, 8 Excel export, 9 contact.
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                switch (position) {

                    case 0:
                        DAnalytics.trackManuale(getApplication());
                        // Hands the manual PDF for the current language, named by R.string.lingua,
                        // to DGen.CopyReadAssets.
                        DGen.CopyReadAssets(getApplicationContext(), getString(R.string.lingua), "Manual.pdf");
                        break;
                    case 1:
                        Intent iset = new Intent(My_place_main_activity.this,UserSettingActivity_main.class);
                        startActivityForResult(iset,RESULT_SETTINGS);
                        break;
                    case 2:
                            // Marks a sync started from the drawer. With a token, the settings
                            // file is downloaded at once with all local dates at 0. Without one,
                            // authentication starts, and onResume runs the download when the user
                            // returns, because this flag and primaConnessioneDropbox are then both
                            // true.
                            DGen.lanciosincroniaDaDrawer=true;
                                if (DDroboxGen_New.hasToken(getApplicationContext())) {
                                    String pathFileDropbox=DDroboxGen_New.FILE_SETTING_DROPBOX;
                                    String pathFileLocale=DDroboxGen_New.percorsoLocaleFileSetting(getApplicationContext());
                                    long[] dataZero={0,0,0};
                                    new DBDownloadFileAsinchDropbBox(My_place_main_activity.this,DDroboxGen_New.mDbxClient,pathFileDropbox,pathFileLocale,false,true,true,dataZero,null,true,false,false,false,true).execute();
                                } else {
                                    DDroboxGen_New.connettiDropboxOAutentica(My_place_main_activity.this);
                                    DGen.SavePreferencesBoolean(getApplicationContext(),"primaConnessioneDropbox",true);
                                    DGen.primaConnessioneDropbox=true;
                                }
                        DAnalytics.trackDownload(getApplication());

                        System.currentTimeMillis();
                        break;
                    case 3:

                        try {
                            getSupportFragmentManager().executePendingTransactions();
                        } catch(Exception e){
                        }

                        mettiFreccia();

                        TabFragment7Todo fragment7s=(TabFragment7Todo)getSupportFragmentManager().findFragmentByTag("FR7");
                        if(fragment7s!=null&&fragment7s.isVisible()){
                        }

                        TabFragment8offerta fragment8s=(TabFragment8offerta)getSupportFragmentManager().findFragmentByTag("FR8");
                        if(fragment8s!=null&&fragment8s.isVisible()){
                        }

                        // New-client form: a new instance gets -1 in "ID"; one that is present and
                        // not being removed is left alone, and a toast says it is already there.
                        TabFragment6addCliente fragment6 = (TabFragment6addCliente) getSupportFragmentManager().findFragmentByTag("FR6");
                        if (fragment6 == null) {

                            fragment6 = new TabFragment6addCliente();
                            Bundle bundle=new Bundle();
                            bundle.putLong("ID", -1);
                            fragment6.setArguments(bundle);

                            // Recorded in DGen's stack with R.id.container as the fallback slot,
                            // in either orientation.
                            DGen.addMioBackStack("FR6",6,R.id.container);
                            getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(6,R.id.container), fragment6, "FR6").addToBackStack("FR6").commit();

                        }else if(fragment6.isRemoving()){
                            fragment6 = new TabFragment6addCliente();
                            Bundle bundle=new Bundle();
                            bundle.putLong("ID", -1);
                            fragment6.setArguments(bundle);

                            DGen.addMioBackStack("FR6",6,R.id.container);
                            getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(6, R.id.container), fragment6, "FR6").addToBackStack("FR6").commit();

                        }else{
                            Toast.makeText(getApplicationContext(),getString(R.string.gia_presente),Toast.LENGTH_SHORT).show();
                        }
                        // Rebuilds the options menu and flushes the transaction so the form is in
                        // place before the drawer closes.
                        invalidateOptionsMenu();
                        try{
                            getSupportFragmentManager().executePendingTransactions();
                        }catch(Exception e){}
                        break;

                    case 4:
                        Intent itipo = new Intent(My_place_main_activity.this,Data_tipologia.class);
                        startActivityForResult(itipo,RESULT_SETTINGS);
                        break;

                    case 5:

                        Intent i = new Intent(My_place_main_activity.this,LIstinoMain.class);
                        startActivityForResult(i,RESULT_SETTINGS);

                        break;

                    case 6:

                        try {
                            getSupportFragmentManager().executePendingTransactions();
                        } catch(Exception e){
                        }
                        // To-do list: created when absent. When present but not visible, a new
                        // instance is added again, while a visible one is left as it is. DGen's
                        // stack is updated only in landscape.
                        TabFragment7Todo fragment7 = (TabFragment7Todo) getSupportFragmentManager().findFragmentByTag("FR7");

                        mettiFreccia();

                        if(fragment7 == null){

                            fragment7= new TabFragment7Todo();

                            if(DGen.portrait) {
                                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment7, "FR7").addToBackStack("FR7").commit();
                            }else{

                                DGen.addMioBackStack("FR7", 7, R.id.container);
                                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(7,0), fragment7, "FR7").addToBackStack("FR7").commit();
                            }
                        }else{
                            if(!fragment7.isVisible()){

                                fragment7= new TabFragment7Todo();

                                if(!DGen.portrait) {
                                    DGen.addMioBackStack("FR7", 7, R.id.container);
                                }
                                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(7,0), fragment7, "FR7").addToBackStack("FR7").commit();

                            }
                        }
                        break;

                    case 7:

                        try {
                            getSupportFragmentManager().executePendingTransactions();
                        } catch(Exception e){
                        }

                        mettiFreccia();

                        TabFragment7Todo fragment7ss=(TabFragment7Todo)getSupportFragmentManager().findFragmentByTag("FR7");
                        if(fragment7ss!=null&&fragment7ss.isVisible()){
                        }

                        TabFragment6addCliente fragment6ss=(TabFragment6addCliente)getSupportFragmentManager().findFragmentByTag("FR6");
                        if(fragment6ss!=null&&fragment6ss.isVisible()){
                        }

                        // Offers list: new instances get -2 in "ID", where visualizzaOfferte
                        // passes a client id and the new-client form uses -1; an instance that is
                        // present and visible is left alone.
                        TabFragment8offerta fragment8 = (TabFragment8offerta) getSupportFragmentManager().findFragmentByTag("FR8");
                        Bundle bundle=new Bundle();
                        bundle.putLong("ID", -2);
                        if (fragment8 == null) {

                            fragment8 = new TabFragment8offerta();
                            fragment8.setArguments(bundle);

                            if(DGen.portrait) {
                                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment8, "FR8").addToBackStack("FR8").commit();
                            }else{
                                DGen.addMioBackStack("FR8",8,R.id.container);
                                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(8, R.id.container), fragment8, "FR8").addToBackStack("FR8").commit();
                            }
                        }else{
                            if(!fragment8.isVisible()){

                                fragment8 = new TabFragment8offerta();
                                fragment8.setArguments(bundle);

                                if(!DGen.portrait) {
                                    DGen.addMioBackStack("FR8", 8, R.id.container);
                                }
                                getSupportFragmentManager().beginTransaction().add(DGen.fragmentDaUtilizzare(8, R.id.container), fragment8, "FR8").addToBackStack("FR8").commit();
                            }
                        }break;

                    case 8:

                        // Export folder on external storage; if mkdirs fails, the error is only
                        // printed and the four exports still run.
                        File targetLocation = new File ( Environment.getExternalStorageDirectory() + DExcel.PATHEXCEL );

                        if(!targetLocation.exists()){
                            // 1. Create the folders
                            if(!targetLocation.mkdirs()){
                                try {
                                    throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        DExcel.esportaClientiExcel(My_place_main_activity.this);
                        DExcel.esportaReferntiExcel(My_place_main_activity.this);
                        DExcel.esportaAttivitaExcel(My_place_main_activity.this);
                        DExcel.esportaOfferteExcel(My_place_main_activity.this);
                        break;

                    case 9:
                    try {
                        // Opens a chooser for a plain-text mail to DGen.mailDeveloper with the app
                        // name as subject; any exception is ignored.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        String emailaddress = DGen.mailDeveloper;
                        String titolomail = getString(R.string.app_name);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailaddress });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titolomail);
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (Exception e) {
                    }
                    break;
                }

                // Runs after every position, so the drawer closes whatever was chosen.
                mDrawerLayout.closeDrawer(mDrawerList);
            }

        });

        // content description drawer

         mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, /* DrawerLayout object */
                R.string.ok, /* "open drawer" description */
                R.string.annulla /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu whenever the drawer settles open or closed.
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);


            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The home button is routed first to the drawer toggle in onOptionsItemSelected; in
        // portrait, after mettiFreccia, it acts as back instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Elevation 0 removes the action bar's shadow.
        getSupportActionBar().setElevation(0);

        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        //gps

        LocationManager locationmanagergps=(LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Asks the user to switch GPS on when the GPS provider is off, unless that prompt was
        // disabled in settings.
        if(!locationmanagergps.isProviderEnabled(LocationManager.GPS_PROVIDER) &&DGen.chiediGps ){
            buildAlertMessageNoGps();
        }

        ///////// RATING

        if(DGen.isProInstalled(getApplicationContext())){
        }

        try {
            DGen.loadRating(My_place_main_activity.this);
        }catch(Exception e){}

        try {
            // Starts the area-manager screen only once: the flag is saved before the start and
            // read back by LoadPreferences.
            if(!lanciaAreaManager){
                Intent i2 = new Intent(this,LancioAreaManager.class);
                DGen.SavePreferencesBoolean(getApplicationContext(), "lanciaAreaManager", true);
                startActivity(i2);
            }
        }catch(Exception e){
        }
    }

    @Override public void onConnected(Bundle connectionHint) {
        Log.i("DRIVE MAIN conne","GoogleApiClient connected");
    }

    @Override public void onConnectionSuspended(int cause) {
        Log.i("DRIVE MAIN on connection susspended", "GoogleApiClient connection suspended");
    }

    /**
     * Without a resolution, Play services shows its error dialog. With one, the resolution
     * activity starts, and a RESULT_OK reply reconnects the Drive client in onActivityResult.
     */
    @Override public void onConnectionFailed(ConnectionResult result) {
        Log.i("DRIVE MAIN ", "GoogleApiClient connection failed: " + result.toString());

        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }
        try {
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.i("DRIVE MAIN onConnectionFailed error", "Exception while starting resolution activity", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.i("MAIN ONACTIVITY RESULT","ORDER VVVVVVVv/"+requestCode + "/" + resultCode+"/"+(requestCode == DGen.RESULT_ORDER));

        if (requestCode == DGen.RESULT_ORDER) {
        }

        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK) {
            DDrive.mGoogleApiClient.connect();
        }

        // After a signature has been captured, the report PDF for DGen.idAttiRapportino is built
        // in the background.
        if (requestCode == DGen.RECUPERAFIRMA) {
            new DpdfAsynchRapportino(this, DGen.idAttiRapportino).execute();
        }

        // After the report is opened and attachments are enabled, the file dialog opens with
        // idFile -1 and the client, activity and path kept in DGen.
        if(requestCode==DGen.APRIRAPPORTINO&&DGen.addFiles) {

            DialogFragment newFragment = FileSincronizzatiEditShowDialog.newInstance();
            Bundle args = new Bundle();
            args.putLong("idFile", -1);
            args.putLong("idCliente", DGen.idClienteRapportino);
            args.putLong("idAtti", DGen.idAttiRapportino);
            args.putString("nomeFilePath", DGen.nomeFilePathRapportino);

            newFragment.setArguments(args);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                         ONREUME                                            //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();

        /** Getting the intent **/
        Intent intent = getIntent();
        // Data in the launching intent is read as JSON. With sharing on, the data is cleared so
        // the next onResume does not import it again, and UserAreaManager opens with "daView".
        // Otherwise the data stays, so the message, or the toast shown when readJsonFromUri
        // returns null, comes back on each resume.
        if (intent.getData() != null) {

            DGen.jSon=DJSON.readJsonFromUri(getApplicationContext(),getIntent().getData());

            if(DGen.jSon!=null){

                if(condividiDropBox){
                    getIntent().setData(null);
                    Intent i = new Intent(this,UserAreaManager.class);
                    i.putExtra("daView", true);
                    startActivity(i);
                }else{
                    DGen.dialogMessaggio(this,getString(R.string.Attenzione),getString(R.string.testonecessariocondividere),getString(R.string.ok));
                }
            }else{
                Toast.makeText(getApplicationContext(),getString(R.string.fileCorrotto),Toast.LENGTH_LONG).show();
            }
        }

        //download setting
            try{
                // Finishes a drawer sync after authentication. The preference is set to false
                // here, and the LoadPreferences call a few steps later reads it back into
                // DGen.primaConnessioneDropbox.
                if(DGen.lanciosincroniaDaDrawer&&DGen.primaConnessioneDropbox&&DGen.lanciosincroniaDaDrawer){

                            DGen.lanciosincroniaDaDrawer=false;

                            long[] dataZero={0,0,0};

                            String pathFileDropbox=DDroboxGen_New.FILE_SETTING_DROPBOX;
                            String pathFileLocale=DDroboxGen_New.percorsoLocaleFileSetting(getApplicationContext());
                            DGen.SavePreferencesBoolean(getApplicationContext(), "primaConnessioneDropbox", false);
                            new DBDownloadFileAsinchDropbBox(this,DDroboxGen_New.mDbxClient,pathFileDropbox,pathFileLocale,false,true,true,dataZero,null,true,false,false,false,true).execute();
                }
            }catch(Exception e){}

        //check setting locker
        if(!DLock.myLocked&&controllaAttivaSincronizzazione()&&DLock.settingLockingCheck) {
            // This check runs before LoadPreferences below, so it uses DLock.settingLockingCheck
            // as loaded by the previous call in onCreate or onPause.
            Log.i("MAIN check ll", "LLE/" + DLock.myLocked + "/" + DLock.settingLockingCheck);
            checkDLockedLL();
        } else if(!internetNecessarioDatabaseConnesso()&&DLock.settingLockingCheck){
            Toast.makeText(getApplicationContext(),getString(R.string.erroreDowloadLocked),Toast.LENGTH_LONG).show();
        }

        //caricamento variabili generali preferences
        LoadPreferences();

        // controlla se l'applciazione si è aggiornata

        int versionNumber=0;
        try {
            // versionCode of the installed package; 0 is kept if the lookup fails.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
             versionNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On the first resume after an install or update, the news dialog appears and the new
        // version is stored. All price lists are also read once with the true flag, and the stored
        // local price-list date is reset to 0.
        if(versione!=versionNumber){
            dialogNews();
            DGen.SavePreferencesInt(getApplicationContext(), "versione", versionNumber);

            DataSourceListino mdataL = new DataSourceListino(getApplicationContext());
            mdataL.open();
            mdataL.getAllListino(true);
            mdataL.close();
            DGen.SavePreferencesLong(getApplicationContext(), "dateDBLocaleListino", 0);
        }

        // Runs aggiornaAttivitaFattaVisitaNonFatta with the current time, then stores the flag so
        // it does not run again.
        if(!aggiornaAttivitafatte){
            DataSource mDataSource =new DataSource(getApplicationContext());
            mDataSource.open();
            mDataSource.aggiornaAttivitaFattaVisitaNonFatta(System.currentTimeMillis());
            mDataSource.close();
            DGen.SavePreferencesBoolean(getApplicationContext(), "aggiornaAttivitafatte", true);
        }

        //se attivo controlla se il ddatabase è stato messo sul settings
        if(datavisualizzazionealertDB+RITARDO_ALERT_DB<System.currentTimeMillis()&&controllaAttivaSincronizzazione()){
            // Example: with datavisualizzazionealertDB at 0 the delay has passed, so the download
            // starts whenever synchronisation is allowed; with a stored time T it waits until T +
            // 30000 ms.
            downloadSettingInBackground();
            }

        // A file is waiting for a check, and its current MD5 is compared with
        // DGen.MD5FileDaControllore. If they are equal, the pending id is just cleared. Otherwise
        // the database is marked updated, the file record gets the new MD5, size and modification
        // time, the file is uploaded when DGen.isFileUplodable allows it, and the id is cleared.
        if(DGen.idFileDaControllore>=0) {

        DataSource mDataSource =new DataSource(getApplicationContext());
        mDataSource.open();

        FileSincronizzati file=mDataSource.getFile(DGen.idFileDaControllore);

        String md5=DGen.calcolaMd5(DGen.pathFileLocale(file));

        if(md5.equals(DGen.MD5FileDaControllore)){
            DGen.idFileDaControllore=-1l;
            DGen.SavePreferencesLong(getApplicationContext(), "idFileDaControllore", DGen.idFileDaControllore);
        }else{

            File fileRaw= new File(DGen.pathFileLocale(file));
            Log.i("MAIN", "DATABASE MODIFICATO auto/ 2085");
            DGen.databaseAggiornato(getApplicationContext());

            mDataSource.aggiornaFileDatiFile(file.getpIdFile(),DGen.calcolaMd5(DGen.pathFileLocale(file)),fileRaw.length(),fileRaw.lastModified());

            List<FileSincronizzati> fileSinc=new ArrayList<>();
            fileSinc.add(mDataSource.getFile(file.getpIdFile()));

            if(DGen.isFileUplodable(getApplicationContext())){
                new DBoxOperazioniFile(getApplicationContext(),DDroboxGen_New.mDbxClient,fileSinc,0).execute();
            }

            DGen.idFileDaControllore=-1l;
            DGen.SavePreferencesLong(getApplicationContext(), "idFileDaControllore", DGen.idFileDaControllore);
            Log.i("ON RESUME FILE","FILE DA CONTROLLARE/"+DGen.MD5FileDaControllore);
        }
        mDataSource.close();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                         ONPAUSE                                            //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {

        // Reloads preferences first so that DBmodificato reflects changes made since resume.
        Log.i("ON PASUSE MAIN","ON PAUSE MAIN LLE/"+DBmodificato);

        LoadPreferences();

        Log.i("ON PASUSE MAIN1","ON PAUSE MAIN LLE/"+DBmodificato);
        if(DDrive.mGoogleApiClient != null) {
            DDrive.mGoogleApiClient.disconnect();
        }

        //controllo dove uploadare il database

        sincronizzazioneDB=DSyngGen.controllaAttivaSincronizzazione(getApplicationContext());

           // When the database changed and sync is on, checks which of the main, orders and
           // price-list databases need uploading. If any does, both settings files are written
           // with the three update dates and uploaded, and the second upload gets the three flags
           // as arguments.
           if(DBmodificato&&sincronizzazioneDB){

            boolean verificaDBdaUploadarePrincipale=DSyngGen.verificaSeUploadarePrincipale(getApplicationContext());
            boolean verificaDBdaUploadareOrdini     =DSyngGen.verificaSeUploadareOrdini(getApplicationContext());
            boolean verificaDBdaUploadareListino     =DSyngGen.verificaSeUploadareListino(getApplicationContext());

            if(verificaDBdaUploadarePrincipale||verificaDBdaUploadareOrdini||verificaDBdaUploadareListino){

                Context context=getApplicationContext();
                DSyngGen.writeData(""+DSyngGen.dataDatabaseAggiornato(context) , ""+DSyngGen.dataOrdiniAggiornato(context), ""+DSyngGen.dataListinoAggiornato(context), "settings.txt","settingsn.txt",context);

                // Paths under Environment.getDataDirectory() plus the package's files folder,
                // matching the names passed to writeData.
                String currentDBPath1 = "/data/"+getApplicationContext().getPackageName()+"/files/settings.txt";
                String currentDBPath2 = "/data/"+getApplicationContext().getPackageName()+"/files/settingsn.txt";

                File data1 = Environment.getDataDirectory();

                File currentFile1 = new File(data1, currentDBPath1);
                File currentFile2 = new File(data1, currentDBPath2);

                DBUploadFileAsinchDropbBox upload0=new DBUploadFileAsinchDropbBox(this,DDroboxGen_New.mDbxClient,"",currentFile1,false,false,false,false,false,null);
                upload0.execute();
                DBUploadFileAsinchDropbBox upload1=new DBUploadFileAsinchDropbBox(this,DDroboxGen_New.mDbxClient,"",currentFile2,false,verificaDBdaUploadarePrincipale,verificaDBdaUploadareOrdini,verificaDBdaUploadareListino,true,null);
                upload1.execute();
            }
        }

        // This device held the lock: operation 5 is started with the screen orientation locked,
        // the orientation is unlocked right after the task starts, and the flag is cleared.
        if(DLock.myLocked) {
            try {
                DGen.lockScreenOrientation(this);
                new DBoxOperazioniFile(this, DDroboxGen_New.mDbxClient, null, 5).execute();
                DGen.unlockScreenOrientation(this);
            }catch (Exception e){
                e.printStackTrace();
            }
            DLock.myLocked=false;
        }
        super.onPause();
        // Stops location updates once paused.
        stopgps();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        stopgps();

        // Same backup as in onCreate, but run on the main thread; it is skipped on the first day.
        if(!primoGiorno)DGen.copyDatabaseOnSdCardAutomatico(getApplicationContext(), "/backup/mycustomer/", fileBackDaSovrascrivere());

        InApp.unbindmService(getApplicationContext());
    }

    /**
     * True when DGen.restituisciData formats both times to the same string.
     */
    public boolean stessaData(long prima,long seconda){

        if(DGen.restituisciData(getApplicationContext(),prima,false).equals(DGen.restituisciData(getApplicationContext(), seconda,false))){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Picks which of the three backup files the next automatic backup overwrites. With fewer than
     * three, only the count matters: 0 gives backup1, 1 gives backup2 and 2 gives backup3, so with
     * only backup3 present, backup2 is returned. With all three present, one written today is
     * reused.
     */
    public String fileBackDaSovrascrivere(){

        String torno="";

        File sd = Environment.getExternalStorageDirectory();
        File backUp1 = new File(sd,"/backup/mycustomer/backup1clienti.db");
        File backUp2 = new File(sd,"/backup/mycustomer/backup2clienti.db");
        File backUp3 = new File(sd,"/backup/mycustomer/backup3clienti.db");

        // file presenti 0 3

        int esiste1=backUp1.exists()?1:0;
        int esiste2=backUp2.exists()?1:0;
        int esiste3=backUp3.exists()?1:0;
        int filePresenti=esiste1+esiste2+esiste3;

        String datadiOggi=DGen.restituisciData(getApplicationContext(),System.currentTimeMillis(),false);

        switch (filePresenti) {

            case 0:
                torno="backup1clienti.db";
                break;
            case 1:
                torno="backup2clienti.db";
                break;
            case 2:
                torno="backup3clienti.db";
                break;
            case 3:

                boolean dataaOggipresente=false;

                // se una è di oggi la ovvrscrivo direttamente

                if(DGen.restituisciData(getApplicationContext(),backUp1.lastModified(),false).equals(datadiOggi)){

                    torno="backup1clienti.db";
                    dataaOggipresente=true;
                }else if (DGen.restituisciData(getApplicationContext(),backUp2.lastModified(),false).equals(datadiOggi)){

                    torno="backup2clienti.db";
                    dataaOggipresente=true;
                }else if (DGen.restituisciData(getApplicationContext(),backUp3.lastModified(),false).equals(datadiOggi)){

                    torno="backup3clienti.db";
                    dataaOggipresente=true;
                }

                // Example: modification times 100, 50 and 70 give backup2, since backup1 is not
                // the oldest and 50 < 70.
                if(!dataaOggipresente){

                    // Otherwise the oldest is overwritten: backup1 if it is older than both others,
                    // else backup2 if it is older than backup3, else backup3.
                    if (backUp1.lastModified()<backUp2.lastModified()&&backUp1.lastModified()<backUp3.lastModified()) {
                        torno = "backup1clienti.db";
                    } else if (backUp2.lastModified()<backUp3.lastModified()) {
                        torno = "backup2clienti.db";
                    } else {
                        torno = "backup3clienti.db";
                    }
                }

                break;
        }
        return torno;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Reports the start and stop of this screen to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop(){
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Does nothing and does not call super, so the base restore of view state does not run.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Stores only the selected navigation index; super is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Serialize the current dropdown position.
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public void onBackPressed(){

        // The back-stack count is taken before DGen's own stack is cleared, which happens on every
        // back press in landscape. An open drawer is only closed. With confirmation on, an empty
        // back stack asks before leaving; otherwise the top entry is popped and the drawer icon
        // restored. With confirmation off, the system handles back, after the task moves to the
        // background if network calls are pending.
        int numeroFragment0= getSupportFragmentManager().getBackStackEntryCount();

        if (!DGen.portrait) DGen.cancellaMioBackStack();

        Log.i("ON BACK STACK MAIN", ""+numeroFragment0+"/"+DGen.chiediPrimadiUscire);
        if (mDrawerLayout.isDrawerOpen(Gravity.START )) {
            mDrawerLayout.closeDrawers();
        }else if(DGen.chiediPrimadiUscire) {
            if (numeroFragment0 == 0){
                buildCloseMessage();
            }else {
                getSupportFragmentManager().popBackStack();
                mettiBurgher(getApplicationContext(),false);
            }
        }else{
            if(DGen.chiamatediRete>0)moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    private void buildCloseMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.vuoiuscire))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Pending network calls keep the task alive in the background
                                // instead of finishing it; finishAffinity closes the task's
                                // activities, with finish as the fallback.
                                if(DGen.chiamatediRete>0){
                                    moveTaskToBack(true);
                                }else {
                                    try {
                                        ActivityCompat.finishAffinity(My_place_main_activity.this);
                                    } catch (Exception e) {
                                        finish();
                                    }
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        /*
         * Inflate the menu; this adds items to the action bar if it is present.
         */
        if(!DGen.portrait) {
            // The pane menu exists only in landscape; in portrait this adds no items.
            getMenuInflater().inflate(R.menu.activity_my_place_main_activity, menu);

            item1off=menu.findItem(R.id.action_list_off);
            item2off=menu.findItem(R.id.customtab3);
            item3off=menu.findItem(R.id.action_maps_off);

            item1on=menu.findItem(R.id.action_list_on);
            item2on=menu.findItem(R.id.action_customer_on);
            item3on=menu.findItem(R.id.action_maps_on);

            // The on item stays shown while its pane is visible and hides the pane; the off item
            // stays shown while the pane is hidden and shows it.
            if (DGen.fr1Visibile)item1off.setVisible(false);
            else item1on.setVisible(false);
            if (DGen.fr2Visibile)item2off.setVisible(false);
            else item2on.setVisible(false);
            if (DGen.fr3Visibile)item3off.setVisible(false);
            else item3on.setVisible(false);
        }

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // In portrait, the home button shows the back arrow set by mettiFreccia; it acts as back
        // and turns the drawer icon on again.
        if (item.getItemId() == android.R.id.home&&DGen.portrait) {
            onBackPressed();
            Log.i("MAIN PRESS HOME", "_______________________________");
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            return true;
        }else{

            // Landscape pane toggles. Hiding a pane first checks altriFragmentVisualizzati, and
            // hiding the list or slider also empties that container's back stack through
            // DGen.svuotaStackContainer. The method returns false even after handling an item.
            super.onOptionsItemSelected(item);
            switch (item.getItemId()) {

                case R.id.action_list_on:

                    // Hiding the list also makes sure an FR1S exists in R.id.container before that
                    // container's stack is emptied.
                    if (altriFragmentVisualizzati(1)) {
                        item1on.setVisible(false);
                        item1off.setVisible(true);
                        frame1.setVisibility(View.GONE);
                        DGen.fr1Visibile = false;
                        DGen.SavePreferencesBoolean(getApplicationContext(), "fr1Visibile", DGen.fr1Visibile);

                        TabFragment1 fragment1 = (TabFragment1) getSupportFragmentManager().findFragmentByTag("FR1S");
                        if (fragment1 == null) {
                            fragment1 = new TabFragment1();
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment1, "FR1S").commit();
                        }

                        DGen.svuotaStackContainer(getSupportFragmentManager(),R.id.container);

                        aggiornaActionBarLandscape();
                    }
                    break;
                case R.id.action_list_off:
                    item1on.setVisible(true);
                    item1off.setVisible(false);
                    frame1.setVisibility(View.VISIBLE);
                    DGen.fr1Visibile = true;
                    DGen.SavePreferencesBoolean(getApplicationContext(), "fr1Visibile", DGen.fr1Visibile);

                    aggiornaActionBarLandscape();

                    break;
                case R.id.action_customer_on:

                    if (altriFragmentVisualizzati(2)) {
                        item2on.setVisible(false);
                        item2off.setVisible(true);
                        frame2.setVisibility(View.GONE);
                        frame2.setVisibility(View.GONE);

                        DGen.fr2Visibile = false;
                        DGen.SavePreferencesBoolean(getApplicationContext(), "fr2Visibile", DGen.fr2Visibile);
                        DGen.svuotaStackContainer(getSupportFragmentManager(), R.id.container2);
                        aggiornaActionBarLandscape();
                    }
                    break;
                case R.id.customtab3:
                    item2on.setVisible(true);
                    item2off.setVisible(false);
                    frame2.setVisibility(View.VISIBLE);
                    DGen.fr2Visibile = true;
                    DGen.SavePreferencesBoolean(getApplicationContext(), "fr2Visibile", DGen.fr2Visibile);

                    aggiornaActionBarLandscape();

                    break;
                case R.id.action_maps_on:

                    if (altriFragmentVisualizzati(3)) {
                        item3on.setVisible(false);
                        item3off.setVisible(true);
                        frame3.setVisibility(View.GONE);
                        DGen.fr3Visibile = false;
                        DGen.SavePreferencesBoolean(getApplicationContext(), "fr3Visibile", DGen.fr3Visibile);
                    }

                    // Runs even when the hiding was refused.
                    aggiornaActionBarLandscape();
                    break;
                case R.id.action_maps_off:
                    item3on.setVisible(true);
                    item3off.setVisible(false);
                    frame3.setVisibility(View.VISIBLE);
                    DGen.fr3Visibile = true;
                    DGen.SavePreferencesBoolean(getApplicationContext(), "fr3Visibile", DGen.fr3Visibile);
                    // Showing the map pane empties the back stack of its container,
                    // R.id.container1.
                    DGen.svuotaStackContainer(getSupportFragmentManager(), R.id.container1);
                    aggiornaActionBarLandscape();

                    break;
            }
        }
        return false;
    }

    //////// interstitial pubblicità

    public void visualizzaInterstitial(){

         // Builds a new interstitial on each call and shows it as soon as it has loaded; a load
         // failure is ignored.
         interstitial=new InterstitialAd(this);

        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
            @Override
            public void onAdFailedToLoad(int errorcode) {}
        });
    }

    //////////////////////////////////////////////
    // GPS START
    ///////////////////////////////////////////////

    public Location recuperaCoordinatenetwork() {
        // Registers a network location listener (every 5000 ms, no minimum distance) and returns
        // the last known network position, or a 0,0 location with an empty provider name when
        // there is none, so the result is never null. A failing registration, such as a
        // SecurityException without location permission, is only printed.
        Location posizioneGps;
        Context mContext=getApplicationContext();
        LocationManager locationmanagergps=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (verificaNetwork != null) locationmanagergps.removeUpdates(verificaNetwork);
        verificaNetwork=new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}

            @Override
            public void onLocationChanged(Location location) {
            }
        };

        try {
            locationmanagergps.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, verificaNetwork);
        } catch(Exception e) {
            e.printStackTrace();
        }
        posizioneGps=locationmanagergps.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (posizioneGps == null) {
            Location temp = new Location("");
            temp.setLatitude(0);
            temp.setLongitude(0);
            posizioneGps=temp;
        }

        return posizioneGps;
    }

    /**
     * Unregisters both listeners; each removal has its own try, so a failure in one does not skip
     * the other.
     */
    public void stopgps() {

        LocationManager locationmanagergps=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try{
            locationmanagergps.removeUpdates(verificaNetwork);
        }catch(Exception e) {
        }
        try{
            locationmanagergps.removeUpdates(verificaGps);
        }catch(Exception e) {
        }
    }

    ////////////////////////////////////////////////////////////////
    //                    DIALOG
    ////////////////////////////////////////////////////////////////

    private void buildAlertMessageNoGps() {
        // Yes opens the system location settings; no just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.GPS_non_attivo))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown from onResume when the version changes; yes hands the manual to DGen.CopyReadAssets.
     */
    public void dialogNews(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.novita))
                .setTitle(getString(R.string.Attenzione))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                DGen.CopyReadAssets(getApplicationContext(),getString(R.string.lingua),"Manual.pdf");
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Opens the store page of this package through a market URI; if no app can handle it, nothing
     * happens.
     */
    public void rateApplication(){
        final String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
        Uri uri=Uri.parse("market://details?id="+appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

        }
    }

    /////////////////////metodi utili

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

        // Reselecting a tab pops the back stack twice when FR5 exists and once each for FR6 and
        // FR7, up to four pops in all.
        TabFragment5 fragment5=(TabFragment5)getSupportFragmentManager().findFragmentByTag("FR5");
        TabFragment6addCliente fr6=(TabFragment6addCliente)getSupportFragmentManager().findFragmentByTag("FR6");
        TabFragment7Todo fr7=(TabFragment7Todo)getSupportFragmentManager().findFragmentByTag("FR7");

        if (fragment5 != null) getSupportFragmentManager().popBackStack();
        if (fragment5 != null) getSupportFragmentManager().popBackStack();
        if (fr6 != null) getSupportFragmentManager().popBackStack();
        if (fr7 != null) getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {

        // Hides the soft keyboard; with no focused view, getCurrentFocus returns null and the
        // resulting exception is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }

        // pubblicità non viene visualizzata nella versione a pagamento

        if(!apagamento){
            // Only the free version counts selections. Example: after 19 counted selections, the
            // 20th makes the counter 20, which resets it to 0 and loads an interstitial.
            numeroInterstitial++;
            DGen.SavePreferencesInt(getApplicationContext(),"numeroInterstitial",numeroInterstitial);
        }

        if(numeroInterstitial==numerovisualizzazioniPrimapubblicita){
            numeroInterstitial=0;
            DGen.SavePreferencesInt(getApplicationContext(),"numeroInterstitial",numeroInterstitial);
            visualizzaInterstitial();
        }

        // Portrait: each selection commits a new fragment into R.id.container (the list FR1, the
        // map FR2 or the slider FR3); the map is skipped once when visualizzamappaFR4 set the
        // flag.
        if(DGen.portrait) {

            switch (tab.getPosition()) {
                case 0:
                    TabFragment1 fragment1 = new TabFragment1();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment1, "FR1").commit();
                    break;
                case 1:
                    Log.i("MAIN ON TAB SELECTED","ICONA ON TAB SELECTED 2999/"+nonLanciareFragment2daOnTabSelected);
                    if(!nonLanciareFragment2daOnTabSelected) {
                        TabFragment2 fragment2 = new TabFragment2();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment2, "FR2").commit();
                        RelativeLayout customView = (RelativeLayout) tab.getCustomView();
                       } else{
                         nonLanciareFragment2daOnTabSelected=false;
                    }
                    break;
                case 2:
                    TabFragment3_sliderTab fragment3 = new TabFragment3_sliderTab();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment3, "FR3").commit();
                    break;
            }

            // Turns the drawer icon back on after any portrait tab change.
            mettiBurgher(getApplicationContext(),false);

        }else{

            // Landscape: tab 0 puts a new list FR1S in the slot for key 1. Tab 1 puts a new slider
            // FR3C in the slot for key 3, and if FR7 is on top of DGen's stack, it is removed,
            // DGen's stack is cleared and the menu rebuilt.
            switch (tab.getPosition()) {
                case 0:
                    TabFragment1 fragment1 = new TabFragment1();
                    int contain=DGen.fragmentDaUtilizzare(1,0);
                    getSupportFragmentManager().beginTransaction().replace(contain, fragment1, "FR1S").commit();
                    break;
                case 1:
                    TabFragment3_sliderTab fragment3 = new TabFragment3_sliderTab();
                    contain=DGen.fragmentDaUtilizzare(3,0);
                    getSupportFragmentManager().beginTransaction().replace(contain, fragment3, "FR3C").commit();

                    if(DGen.isTopStackRelative("FR7")) {
                        TabFragment7Todo fragment7 = (TabFragment7Todo) getSupportFragmentManager().findFragmentByTag("FR7");
                        getSupportFragmentManager().beginTransaction().remove(fragment7).commit();
                        DGen.cancellaMioBackStack();
                        invalidateOptionsMenu();
                        try {
                            getSupportFragmentManager().executePendingTransactions();
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {}

    /**
     * Portrait only: replaces the drawer icon with a back arrow. onOptionsItemSelected then treats
     * home as back, and mettiBurgher turns the drawer icon back on.
     */
    public void mettiFreccia(){
        if(DGen.portrait) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        Drawable draw = getResources().getDrawable(R.drawable.arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(draw);}
    }

    /**
     * Static so it can restore the drawer icon without a reference to this activity. With
     * callOnBackButton true, the context must be a FragmentActivity, since it is cast before
     * onBackPressed is called; every call in this class passes false.
     */
    public static void mettiBurgher(Context context,boolean callOnBackButton){

        if(mDrawerToggle!=null) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            if (callOnBackButton) ((FragmentActivity) context).onBackPressed();
        }
    }
}
