package it.drd.uuultimatemyplace;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.BillingService;

import it.drd.ordinipreventivi.DGenOrdini;

/**
 * Connection to the in-app billing service, shared by the whole app (static state). The main
 * activity binds in onCreate and unbinds in onDestroy; InAppActivity buys through it. The only
 * item is the unlock of the order-line limit (SKU_ORDINI). A purchase that goes through is saved
 * in the "ordiniApagamento" preference, which My_place_main_activity reads into
 * DGenOrdini.ordinisbloccati.
 */
public class InApp {

    public static final String SKU_ORDINI = "sblocco_ordini";

    static BillingService mService;
    // true while the billing service is bound
    public static boolean mServiceConnesso = false;
    // true when the service reports the order unlock as purchased
    public static boolean ordiniAcquistati = false;

    /**
     * Binds the billing service if it is not bound yet and reads which items are purchased.
     */
    public static void inizializzamServiceAndBind(Context context) {
        if (mService == null || !mService.isBound()) {
            mService = BillingService.bind(context);
        }
        mServiceConnesso = mService.isBound();
        Log.i("INAPP", "BIND/" + mServiceConnesso);
        verificaAcquisti(context);
    }

    public static void unbindmService(Context context) {
        if (mService != null) {
            mService.unbind();
            mService = null;
        }
        mServiceConnesso = false;
        Log.i("INAPP", "UNBIND");
    }

    /**
     * Asks the service whether the order unlock is purchased; if so the unlock is saved. A "not
     * purchased" answer leaves the saved preference as it is.
     */
    public static boolean verificaAcquisti(Context context) {
        if (!mServiceConnesso || mService == null) {
            return ordiniAcquistati;
        }
        ordiniAcquistati = mService.isPurchased(SKU_ORDINI);
        if (ordiniAcquistati) {
            registraAcquistoOrdini(context);
        }
        return ordiniAcquistati;
    }

    /**
     * Buys the order unlock. Returns the service's answer (BillingService.RESULT_*); only
     * RESULT_OK unlocks the orders.
     */
    public static int acquistaOrdini(Context context) {
        if (!mServiceConnesso || mService == null) {
            return BillingService.RESULT_SERVICE_DISCONNECTED;
        }
        int esito = mService.purchase(SKU_ORDINI);
        Log.i("INAPP", "ACQUISTO/" + SKU_ORDINI + "/" + esito);
        if (esito == BillingService.RESULT_OK) {
            ordiniAcquistati = true;
            registraAcquistoOrdini(context);
        }
        return esito;
    }

    private static void registraAcquistoOrdini(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("ordiniApagamento", true).commit();
        DGenOrdini.ordinisbloccati = true;
    }
}
