/*
 * Sends Google Analytics hits through the APP_TRACKER that the running Application hands out, so
 * every caller must pass an Application that is a GoogleAnalyticsMyCustomer, or the cast throws
 * ClassCastException. Three methods report a one-off event with fixed category, action and label
 * strings. The rest report a screen view: they first set a screen name on the shared tracker and
 * then send an app-view hit, which carries that name.
 */
package it.drd.uuultimatemyplace;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DAnalytics {

    /**
     * All methods are static and read no instance state, so an instance is never needed to send a
     * hit.
     */
    public DAnalytics(){

    }

    /**
     * Event hit with fixed strings; the tracker is fetched again on every call rather than cached
     * here.
     */
    public static void trackDownload(Application application)
    {

        // The tracker comes from the Application subclass, so each method here sees the same
        // tracker it manages for APP_TRACKER.
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        // An event hit carries its own category, action and label, so it leaves the tracker's
        // screen name as it is.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("CUSTOMER DOWNLOAD")
                .setAction("CUSTOMER DOWNLOAD DATABASE")
                .setLabel("CUSTOMER DOWNLOAD")
                .build());

    }

    /**
     * Same pattern as trackDownload, with the PAGAMENTO strings used for category, action and
     * label alike.
     */
    public static void trackApagamento(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("CUSTOMER PAGAMENTO")
                .setAction("CUSTOMER PAGAMENTO")
                .setLabel("CUSTOMER PAGAMENTO")
                .build());

    }

    /**
     * Only the action differs from the category and label here.
     */
    public static void trackManuale(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("CUSTOMER MANUALE")
                .setAction("CUSTOMER DOWNLOAD MANUALE")
                .setLabel("CUSTOMER MANUALE")
                .build());

    }

    /**
     * Screen-view methods must call setScreenName before send, because the app-view hit takes its
     * screen name from the tracker.
     */
    public static void trackMain(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        // The name is stored on the tracker, so it also stays attached to later hits until another
        // screen method replaces it.
        t.setScreenName("CUSTOMER MAIN");
        // AppViewBuilder adds no fields of its own here; the screen name set just above is what
        // identifies the view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackElenco(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER ELENCO CLIENTI");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackImportaExcel(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER EXCEL");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackImportaRubrica(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER RUBRICA");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackTodo(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER TODO");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Screen names are the only difference between this and the following screen methods.
     */
    public static void trackofferteCliente(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER OFFERTE CLIENTE");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackofferteClienteNew(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER OFFERTE CLIENTENEW");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackofferteClienteNewDetails(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER OFFERTE DETAILS");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackoFileCliente(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("CUSTOMER FILE CLIENTE");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Unlike the methods above, this screen name and the two below carry no CUSTOMER prefix.
     */
    public static void trackMailing(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("MAILING LIST");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void trackPdfORder(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("ORDINI PDF");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Last screen-view method; it follows the same set-then-send order as the others.
     */
    public static void trackORderAddITem(Application application)
    {
        Tracker t = ((GoogleAnalyticsMyCustomer) application).getTracker(GoogleAnalyticsMyCustomer.TrackerName.APP_TRACKER);
        t.setScreenName("ORDINI DETTAGLIO");
        t.send(new HitBuilders.AppViewBuilder().build());

    }
}
