/*
 * Lets the user view, capture or remove the order's signature, which lives in the static
 * DGenOrdini.firma. Capture starts CaptureSignature for a result; that activity leaves its bitmap
 * in the shared DGen.mFirma, which onActivityResult copies into DGenOrdini.firma and then clears.
 * visualizzaFirma keeps the image, the placeholder text and the delete button in step with the
 * current signature. It runs after the view is built, after each delete, after a successful
 * capture and on every resume.
 */
package it.drd.ordinipreventivi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.drd.uuultimatemyplace.CaptureSignature;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

/**
 * Scheda firma dell'ordine: mostra la firma corrente (DGenOrdini.firma), la fa acquisire con
 * CaptureSignature o la elimina. La firma resta solo in memoria e finisce nel PDF
 * (DpdfAsynchOrdine); non rende l'offerta modificata perche' non si salva nel database.
 */
public class Ordini5Firme extends Fragment {

    /**
     * Bound in onCreateView and null before it; visualizzaFirma checks imgFirma for that case.
     */
    ImageView imgFirma;
    TextView txtNessunaFirma;
    Button bttFirma, bttElimina;
    /**
     * Read from the fragment arguments under DGenOrdini.IDCLIENTE; it stays 0 when the fragment
     * has no arguments.
     */
    public long idCliente;

    public Ordini5Firme() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idCliente = getArguments().getLong(DGenOrdini.IDCLIENTE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.ordini5firme_pad, container, false);
        imgFirma = (ImageView) myFragmentView.findViewById(R.id.firmaImmagine);
        txtNessunaFirma = (TextView) myFragmentView.findViewById(R.id.firmaTxtNessuna);
        bttFirma = (Button) myFragmentView.findViewById(R.id.firmaBttFirma);
        bttElimina = (Button) myFragmentView.findViewById(R.id.firmaBttElimina);

        bttFirma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the shared slot before launching means a bitmap left over from an
                // earlier capture can't be mistaken for this one's result.
                DGen.mFirma = null;
                Intent intent = new Intent(getActivity(), CaptureSignature.class);
                Bundle b = new Bundle();
                // The offer id goes under CaptureSignature's "id" key, where that activity only
                // logs it.
                b.putLong(CaptureSignature.IDATTIVITA, DGenOrdini.idOfferta);
                intent.putExtras(b);
                startActivityForResult(intent, DGen.RECUPERAFIRMA);
            }
        });
        bttElimina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deleting drops only the in-memory bitmap; the refresh then hides the image,
                // shows the placeholder and disables this button.
                DGenOrdini.firma = null;
                visualizzaFirma();
            }
        });
        visualizzaFirma();
        return myFragmentView;
    }

    public void visualizzaFirma() {
        // Returns without doing anything when the views aren't bound yet, for example if this is
        // called before onCreateView has run.
        if (imgFirma == null) return;
        if (DGenOrdini.firma != null) {
            imgFirma.setImageBitmap(DGenOrdini.firma);
            imgFirma.setVisibility(View.VISIBLE);
            txtNessunaFirma.setVisibility(View.GONE);
            bttElimina.setEnabled(true);
        } else {
            imgFirma.setImageBitmap(null);
            imgFirma.setVisibility(View.GONE);
            txtNessunaFirma.setVisibility(View.VISIBLE);
            bttElimina.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ORDINI5FIRME", "FIRMA RESULT/" + requestCode + "/" + resultCode);
        // A cancelled capture or any other request code leaves the current signature untouched.
        if (requestCode == DGen.RECUPERAFIRMA && resultCode == Activity.RESULT_OK) {
            // If the activity returned OK with no bitmap, for instance because the view had zero
            // size, the existing signature is kept.
            if (DGen.mFirma != null) {
                DGenOrdini.firma = DGen.mFirma;
            }
            // la firma dell'ordine non deve finire nel prossimo rapportino
            DGen.mFirma = null;
            visualizzaFirma();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the static field each time the fragment comes back, so the view matches
        // its value even if it changed while the fragment was hidden.
        visualizzaFirma();
    }
}
