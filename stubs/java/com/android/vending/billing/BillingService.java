/*
 * Stand-in for the Play Store in-app billing service (NOT Google's code, no Play Store involved).
 * Written for this project so that it.drd.uuultimatemyplace.InApp has something to bind to.
 * It answers "not paid / not purchased", always: a purchase never goes through and no item is
 * ever owned. Only test code may switch it to "paid" with setPaidForTests(true); the app never
 * calls that.
 */
package com.android.vending.billing;

import android.content.Context;

public final class BillingService {

    /** Result of purchase(): the item is paid and now owned. */
    public static final int RESULT_OK = 0;
    /** Result of purchase(): not paid, the item is not purchased. */
    public static final int RESULT_NOT_PAID = 1;
    /** Result of purchase(): the connection was closed (unbind) before the call. */
    public static final int RESULT_SERVICE_DISCONNECTED = 2;

    private static boolean pagatoPerTest = false;
    private static final java.util.Set<String> posseduti = new java.util.HashSet<String>();

    private boolean collegato;

    private BillingService() {
        collegato = true;
    }

    /** Opens a connection to the billing service. */
    public static BillingService bind(Context context) {
        return new BillingService();
    }

    public void unbind() {
        collegato = false;
    }

    public boolean isBound() {
        return collegato;
    }

    /** Whether the item was purchased: false unless a test set "paid" and bought it. */
    public boolean isPurchased(String sku) {
        synchronized (BillingService.class) {
            return collegato && posseduti.contains(sku);
        }
    }

    /** Buys the item: RESULT_NOT_PAID, unless a test set "paid". */
    public int purchase(String sku) {
        if (!collegato) {
            return RESULT_SERVICE_DISCONNECTED;
        }
        synchronized (BillingService.class) {
            if (!pagatoPerTest) {
                return RESULT_NOT_PAID;
            }
            posseduti.add(sku);
            return RESULT_OK;
        }
    }

    /**
     * For test code only: true makes later purchases succeed; false (the default) goes back to
     * "not paid" and forgets every owned item.
     */
    public static void setPaidForTests(boolean pagato) {
        synchronized (BillingService.class) {
            pagatoPerTest = pagato;
            if (!pagato) {
                posseduti.clear();
            }
        }
    }
}
