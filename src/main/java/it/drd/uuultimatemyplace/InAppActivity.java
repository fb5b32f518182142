/*
 * Shows the order-unlock item with a buy button and writes the billing answer under it. On create
 * it binds InApp's shared service only when it is not already connected, remembering this in
 * bindDaQui, so onDestroy unbinds only a binding made here and leaves another screen's binding in
 * place. When already connected it just refreshes the purchase state. The buy button calls
 * InApp.acquistaOrdini and maps its result to one of three messages.
 */
package it.drd.uuultimatemyplace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import it.drd.ordinipreventivi.DGenOrdini;

/**
 * Purchase screen for the order unlock: shows the item and a buy button, and writes the billing
 * service's answer below it. Started from DGenOrdini.dialogSbloccaOrdini and from the price-list
 * settings ("acquista").
 */
public class InAppActivity extends AppCompatActivity {

    private TextView txtEsito;
    private Button bttAcquista;
    // true when this screen did the bind, so it also unbinds
    private boolean bindDaQui = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);

        if (!InApp.mServiceConnesso) {
            InApp.inizializzamServiceAndBind(getApplicationContext());
            bindDaQui = true;
        } else {
            InApp.verificaAcquisti(getApplicationContext());
        }

        TextView txtArticolo = (TextView) findViewById(R.id.inapp_articolo);
        TextView txtDescrizione = (TextView) findViewById(R.id.inapp_descrizione);
        txtEsito = (TextView) findViewById(R.id.inapp_esito);
        bttAcquista = (Button) findViewById(R.id.inapp_acquista);

        txtArticolo.setText(getString(R.string.attivaOrdini));
        // The description is formatted with DGenOrdini.numeroOrdiniBlocco as its argument.
        txtDescrizione.setText(getString(R.string.inapp_descrizione_ordini, DGenOrdini.numeroOrdiniBlocco));
        bttAcquista.setText(getString(R.string.acquista));

        // An item already purchased shows its message and disables the button at once.
        if (InApp.ordiniAcquistati) {
            mostraAcquistato();
        }

        bttAcquista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int esito = InApp.acquistaOrdini(getApplicationContext());
                // RESULT_OK means purchased and RESULT_NOT_PAID means not paid; any other answer,
                // including RESULT_SERVICE_DISCONNECTED when InApp is unbound, shows the
                // service-unavailable message.
                if (esito == BillingService.RESULT_OK) {
                    mostraAcquistato();
                } else if (esito == BillingService.RESULT_NOT_PAID) {
                    txtEsito.setText(getString(R.string.inapp_non_pagato));
                } else {
                    txtEsito.setText(getString(R.string.inapp_servizio_non_disponibile));
                }
            }
        });
    }

    /**
     * Disabling the button stops a second purchase request for an item already bought.
     */
    private void mostraAcquistato() {
        txtEsito.setText(getString(R.string.inapp_acquistato));
        bttAcquista.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindDaQui) {
            InApp.unbindmService(getApplicationContext());
        }
    }
}
