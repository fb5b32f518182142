/*
 * Lets the user edit eight user-defined fields, each made of a text label and a checkbox flag.
 * onCreate reloads the definitions through DGen, binds the views and fills them from
 * DGen.hashProprieta in visualizzaCampi. saveLabelFree writes the edited values into that shared
 * map and, through DataSource, to the database, then reloads DGen. It does this only while
 * DLock.isLocked is false; otherwise it shows the lock dialog. The save button and the action-bar
 * save item both reach saveLabelFree, while cancel reports RESULT_CANCELED and closes.
 */
package it.drd.uuultimatemyplace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import it.drd.genclienti.DLock;
import it.drd.genclienti.Proprieta;

public class DefinizioneCampiUtente extends AppCompatActivity {

    boolean bfree1, bfree2, bfree3, bfree4;
    /**
     * The suffix N matches key N of DGen.hashProprieta: edtFreeN holds that entry's text and
     * chkFreeN its flag, for N from 1 to 8.
     */
    public EditText edtFree1, edtFree2,edtFree3,edtFree4,edtFree5,edtFree6,edtFree7,edtFree8;
    public CheckBox chkFree1, chkFree2,chkFree3,chkFree4,chkFree5,chkFree6,chkFree7,chkFree8;
    public ImageButton bttSave,bttCancel;

    public void LoadPreferences(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is built, so visualizzaCampi below reads definitions that were
        // loaded for this screen.
        DGen.caricaCampiDefinitiUtente(getApplicationContext());

        setContentView(R.layout.definizione_campi_utente);
        edtFree1=(EditText)findViewById(R.id.edtfree1);
        edtFree2=(EditText)findViewById(R.id.edtfree2);
        edtFree3=(EditText)findViewById(R.id.edtfree3);
        edtFree4=(EditText)findViewById(R.id.edtfree4);
        edtFree5=(EditText)findViewById(R.id.edtfree5);
        edtFree6=(EditText)findViewById(R.id.edtfree6);
        edtFree7=(EditText)findViewById(R.id.edtfree7);
        edtFree8=(EditText)findViewById(R.id.edtfree8);

        chkFree1=(CheckBox)findViewById(R.id.chkfree1);
        chkFree2=(CheckBox)findViewById(R.id.chkfree2);
        chkFree3=(CheckBox)findViewById(R.id.chkfree3);
        chkFree4=(CheckBox)findViewById(R.id.chkfree4);
        chkFree5=(CheckBox)findViewById(R.id.chkfree5);
        chkFree6=(CheckBox)findViewById(R.id.chkfree6);
        chkFree7=(CheckBox)findViewById(R.id.chkfree7);
        chkFree8=(CheckBox)findViewById(R.id.chkfree8);

        bttSave=(ImageButton)findViewById(R.id.bttusurfieldsave);
        bttCancel=(ImageButton)findViewById(R.id.bttusurfieldcancel);

        // Cancel closes without saving and reports RESULT_CANCELED to the calling activity.
        bttCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("cancel", " cancel");
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        // No result is set on save, so the caller receives the activity's default result. finish
        // runs even when the lock blocks the save, so the screen closes while saveLabelFree raises
        // the lock dialog.
        bttSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLabelFree();
                finish();
            }
        });


        // Filling runs only after every view is bound. Any exception while reading
        // DGen.hashProprieta becomes a short "Error!!" toast, so the screen still opens, possibly
        // with some fields left unfilled.
        try {
            visualizzaCampi();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error!!", Toast.LENGTH_SHORT).show();
        }

        /** Enabling action bar app icon and behaving it as up button */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Zero elevation removes the action bar's shadow.
        getSupportActionBar().setElevation(0F);

    }


    /**
     * Copies entry N's text into edtFreeN and its flag into chkFreeN, for N from 1 to 8. Each get
     * result is dereferenced directly, so keys 1 through 8 must all be present; a missing one
     * throws back into onCreate's catch.
     */
    public  void visualizzaCampi() {

        edtFree1.setText(DGen.hashProprieta.get(1).getpTxtProprieta());
        edtFree2.setText(DGen.hashProprieta.get(2).getpTxtProprieta());
        edtFree3.setText(DGen.hashProprieta.get(3).getpTxtProprieta());
        edtFree4.setText(DGen.hashProprieta.get(4).getpTxtProprieta());
        edtFree5.setText(DGen.hashProprieta.get(5).getpTxtProprieta());
        edtFree6.setText(DGen.hashProprieta.get(6).getpTxtProprieta());
        edtFree7.setText(DGen.hashProprieta.get(7).getpTxtProprieta());
        edtFree8.setText(DGen.hashProprieta.get(8).getpTxtProprieta());

        chkFree1.setChecked(DGen.hashProprieta.get(1).getpBooProprieta());
        chkFree2.setChecked(DGen.hashProprieta.get(2).getpBooProprieta());
        chkFree3.setChecked(DGen.hashProprieta.get(3).getpBooProprieta());
        chkFree4.setChecked(DGen.hashProprieta.get(4).getpBooProprieta());
        chkFree5.setChecked(DGen.hashProprieta.get(5).getpBooProprieta());
        chkFree6.setChecked(DGen.hashProprieta.get(6).getpBooProprieta());
        chkFree7.setChecked(DGen.hashProprieta.get(7).getpBooProprieta());
        chkFree8.setChecked(DGen.hashProprieta.get(8).getpBooProprieta());
    }

    /**
     * The data source is opened before the lock check, and each branch closes it itself. For each
     * field, the value built by setPropieta is stored in the shared map under its key, and the
     * same text and flag are passed to aggiornaProprieta.
     */
    public void saveLabelFree() {

        // pro is reused: before each put, it is replaced by the return value of setPropieta.
        Proprieta pro = new Proprieta();

        DataSource mdataSource = new DataSource(getApplicationContext());
        mdataSource.open();

        // While locked, neither the map nor the database is touched.
        if (!DLock.isLocked) {
            pro = pro.setPropieta(1, "free1", edtFree1.getText().toString(), chkFree1.isChecked(), 0);
            DGen.hashProprieta.put(1, pro);
            mdataSource.aggiornaProprieta(1, "free1", edtFree1.getText().toString(), chkFree1.isChecked(), 0);

            pro = pro.setPropieta(2, "free2", edtFree2.getText().toString(), chkFree2.isChecked(), 0);
            DGen.hashProprieta.put(2, pro);
            mdataSource.aggiornaProprieta(2, "free2", edtFree2.getText().toString(), chkFree2.isChecked(), 0);

            pro = pro.setPropieta(3, "free3", edtFree3.getText().toString(), chkFree3.isChecked(), 0);
            DGen.hashProprieta.put(3, pro);
            mdataSource.aggiornaProprieta(3, "free3", edtFree3.getText().toString(), chkFree3.isChecked(), 0);

            pro = pro.setPropieta(4, "free4", edtFree4.getText().toString(), chkFree4.isChecked(), 0);
            DGen.hashProprieta.put(4, pro);
            mdataSource.aggiornaProprieta(4, "free4", edtFree4.getText().toString(), chkFree4.isChecked(), 0);

            pro = pro.setPropieta(5, "free5", edtFree5.getText().toString(), chkFree5.isChecked(), 0);
            DGen.hashProprieta.put(5, pro);
            mdataSource.aggiornaProprieta(7, "free5", edtFree5.getText().toString(), chkFree5.isChecked(), 0);

            pro = pro.setPropieta(6, "free6", edtFree6.getText().toString(), chkFree6.isChecked(), 0);
            DGen.hashProprieta.put(6, pro);
            mdataSource.aggiornaProprieta(8, "free6", edtFree6.getText().toString(), chkFree6.isChecked(), 0);

            pro = pro.setPropieta(7, "free7", edtFree7.getText().toString(), chkFree7.isChecked(), 0);
            DGen.hashProprieta.put(7, pro);
            mdataSource.aggiornaProprieta(9, "free7", edtFree7.getText().toString(), chkFree7.isChecked(), 0);

            pro = pro.setPropieta(8, "free8", edtFree8.getText().toString(), chkFree8.isChecked(), 0);
            DGen.hashProprieta.put(8, pro);
            mdataSource.aggiornaProprieta(10, "free8", edtFree8.getText().toString(), chkFree8.isChecked(), 0);

            // The close and the reload come only after all eight writes, so DGen is refreshed
            // once, after this save is complete.
            mdataSource.close();
            DGen.caricaCampiDefinitiUtente(getApplicationContext());

            DGen.databaseAggiornato(getApplicationContext());
        } else {
            mdataSource.close();
            // The lock dialog is built with the base context instead of the activity.
            DLock.dialogLocked(getBaseContext());
        }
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

            // Unlike the save button, this item does not call finish, so the screen stays open
            // after saving.
            case (R.id.action_pwd_save):
                saveLabelFree();
                break;

            case (R.id.action_pwd_cancel_gen):
                setResult(RESULT_CANCELED, null);
                finish();
                break;
        }

        // The up arrow acts as back navigation. Every item, including this one, still falls
        // through to the superclass call, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        Log.i("OPRTION____", "" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }
}
