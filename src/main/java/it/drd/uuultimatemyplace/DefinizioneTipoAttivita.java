/*
 * Lets the user rename four activity types. onCreate reloads definitions through DGen, binds four
 * edit texts and fills them from DGen.tipoAttivita entries 0 to 3. While DLock.isLocked is false,
 * saveLabelFree writes each text through DataSource.aggiornaTipoAttivita under the same zero-based
 * index, then refreshes DGen's activity types; while it is true, the lock dialog is shown instead.
 * Save and cancel work as on the user-fields screen: the button saves and closes, and cancel
 * closes with RESULT_CANCELED.
 */
package it.drd.uuultimatemyplace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import it.drd.genclienti.DLock;

public class DefinizioneTipoAttivita extends AppCompatActivity {
    /**
     * edtFreeN shows entry N-1 of DGen.tipoAttivita and is saved under index N-1.
     */
    public EditText edtFree1, edtFree2,edtFree3,edtFree4;
    public ImageButton bttSave,bttCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DGen.caricaCampiDefinitiUtente(getApplicationContext());

        setContentView(R.layout.definizione_tipo_attivita);

        edtFree1=(EditText)findViewById(R.id.edtfree1);
        edtFree2=(EditText)findViewById(R.id.edtfree2);
        edtFree3=(EditText)findViewById(R.id.edtfree3);
        edtFree4=(EditText)findViewById(R.id.edtfree4);

        bttSave=(ImageButton)findViewById(R.id.bttusurfieldsave);
        bttCancel=(ImageButton)findViewById(R.id.bttusurfieldcancel);

        bttCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("cancel", " cancel");
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        // finish follows the save whatever the lock state, so a locked save shows its dialog as
        // the screen closes.
        bttSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLabelFree();
                finish();
            }
        });


        // Any exception while filling, for example from a missing entry, becomes an error toast
        // and the screen still opens.
        try {
            visualizzaCampi();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error!!", Toast.LENGTH_SHORT).show();
        }

        /** Enabling action bar app icon and behaving it as up button */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0F);

    }


    /**
     * Index 0 fills edtFree1, up to index 3 for edtFree4. All four entries must exist, or the
     * exception goes back to onCreate's catch.
     */
    public  void visualizzaCampi() {

        edtFree1.setText(DGen.tipoAttivita.get(0));
        edtFree2.setText(DGen.tipoAttivita.get(1));
        edtFree3.setText(DGen.tipoAttivita.get(2));
        edtFree4.setText(DGen.tipoAttivita.get(3));
    }

    /**
     * The data source is opened before the lock check and closed once at the end, on both paths.
     */
    public void saveLabelFree() {

        DataSource mdataSource = new DataSource(getApplicationContext());
        mdataSource.open();

        if (!DLock.isLocked) {
            // Each text is taken as typed; an empty field is stored as an empty string.
            String att1=edtFree1.getText().toString();
            String att2=edtFree2.getText().toString();
            String att3=edtFree3.getText().toString();
            String att4= edtFree4.getText().toString();
            mdataSource.aggiornaTipoAttivita(0, att1);
            mdataSource.aggiornaTipoAttivita(1, att2);
            mdataSource.aggiornaTipoAttivita(2, att3);
            mdataSource.aggiornaTipoAttivita(3, att4);

            // The refresh runs only after all four writes, while the data source is still open.
            DGen.inizilizzaTipoAttivitaDaDatabase(getApplicationContext());

            DGen.databaseAggiornato(getApplicationContext());
        } else
            DLock.dialogLocked(getBaseContext());

        mdataSource.close();
    }

    // *************************************************
    // *
    // *            MENU A ICONA
    // *
    // *************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Unlike the save button, this item keeps the screen open after saving.
            case (R.id.action_pwd_save):
                saveLabelFree();
                break;

            case (R.id.action_pwd_cancel_gen):
                setResult(RESULT_CANCELED, null);
                finish();
                break;
        }

        // The home arrow triggers back navigation, and the superclass result is still returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        Log.i("OPRTION____", "" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }
}
