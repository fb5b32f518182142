/*
 * Lists the saved mailing lists with a search box and a four-option sort spinner, and opens
 * screens for adding a list and for sender settings. refreshList reads both widgets, queries
 * DataSource and replaces the ListView's adapter. It runs on every search edit, every sort
 * selection and every resume. onStart and onStop report the activity to Google Analytics.
 */
package it.drd.mailing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.MailingList;
import it.drd.uuultimatemyplace.DAnalytics;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.List;

public class MailingList_main extends AppCompatActivity {

    ListView listView;
    MailingListAdapter adapter;

    ImageButton bttaddMailing,bttCancella;



    EditText edtRicerca;
    Spinner spnOrdina;

/**
 * Maps sort positions to column and order: 0 name ascending, 1 name descending, 2 text ascending,
 * 3 text descending; any other position keeps the "nomeMailing" ascending defaults. Needs
 * listView, edtRicerca and spnOrdina already bound by onCreate.
 */
public void refreshList(){


    String colonna= null,ordinamento=null ;

    ordinamento=DGen.crescente;
    String ricerca=edtRicerca.getText().toString();
                colonna="nomeMailing";



    switch ( spnOrdina.getSelectedItemPosition() ){

        case 0:
            colonna="nomeMailing";
            ordinamento=DGen.crescente;
            break;

        case 1:
            colonna="nomeMailing";
            ordinamento=DGen.decrescente;
            break;

        case 2:
            colonna="testoMailing";
            ordinamento=DGen.crescente;
            break;

        case 3:
            colonna="testoMailing";
            ordinamento=DGen.decrescente;
            break;


    }


    List<MailingList> elencoMailing= new ArrayList<>();

    // Opens and closes its own DataSource before the adapter is built from the returned list.
    DataSource mData=new DataSource(this.getApplicationContext());
    mData.open();

    elencoMailing=mData.getAllMailingListOrdinata(ricerca,colonna,ordinamento);
    mData.close();
Log.i("REFRESH","REFRESH LIST/"+elencoMailing.size() +"/"+ricerca+"/"+colonna+"/"+ordinamento);
    adapter =new MailingListAdapter(MailingList_main.this, R.layout.mailinglist_adapter_main,elencoMailing);

    listView.setAdapter(adapter);

}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailing_list_main);

listView= (ListView)findViewById(R.id.listViewMailingList1);
        bttaddMailing=(ImageButton) findViewById(R.id.bttAddMailingLIst);
        edtRicerca=(EditText)findViewById(R.id.edtRicercaMailing);
        bttCancella=(ImageButton)findViewById(R.id.bttCancellaMailing)    ;

        // Registered with empty callbacks, so list selection has no effect here.
        listView.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {

                    }


                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
        edtRicerca.addTextChangedListener(new TextWatcher() {



            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshList();
            }
        });
        // Bound only after the TextWatcher is registered. No text change happens in onCreate, so
        // refreshList still finds spnOrdina set, and the first refresh comes from onResume.
        spnOrdina=(Spinner) findViewById(R.id.spinnerORdinamentoMailing);
        spnOrdina.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {


                        refreshList();

                    }


                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });


        bttCancella.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text fires afterTextChanged, which reruns refreshList without a
                // filter.
                edtRicerca.setText("");
            }
        });

        bttaddMailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(getApplicationContext(), MailingList_add.class);
                Bundle b = new Bundle();
                // MailingList_add receives -1 under the "idmail" key.
                b.putLong("idmail", -1L);

                i.putExtras(b);
                startActivity(i);

            }
        });


        setTitle(getString(R.string.MailingList));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        DAnalytics.trackMailing(getApplication());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mailing_list_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if(item.getItemId()== android.R.id.home){
            // Going back does not return early: the settings check and the superclass call still
            // run.
            onBackPressed();

        }
        Log.i("OPRTION____", "" +  item.getItemId());
        if(item.getItemId()==  R.id.mailing_setting_menu){
            Intent i1 = new Intent(this, UserSettings_MailSenderSetting.class);
            startActivity(i1);
        }



        return super.onOptionsItemSelected(item);
    }




    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the list each time the activity comes to the foreground, including after
        // returning from MailingList_add.
        refreshList();



    }
    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
