package it.drd.uuultimatemyplace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Presentazione dell'area manager mostrata una sola volta, al primo avvio (la schermata
 * principale salva "lanciaAreaManager" prima di aprirla). Configura apre UserAreaManager se la
 * condivisione Dropbox ("condividiDropBox") e' attiva, altrimenti le impostazioni di
 * condivisione dove attivarla; Piu' tardi chiude.
 */
public class LancioAreaManager extends AppCompatActivity {

    Button bttConfigura, bttDopo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lancio_area_manager_intro);
        setTitle(getString(R.string.lancioAreaTitolo));

        bttConfigura = (Button) findViewById(R.id.lancioAreaBttConfigura);
        bttDopo = (Button) findViewById(R.id.lancioAreaBttDopo);

        bttConfigura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean condividiDropBox = prefs.getBoolean("condividiDropBox", false);
                Intent i;
                if (condividiDropBox) {
                    i = new Intent(LancioAreaManager.this, UserAreaManager.class);
                } else {
                    i = new Intent(LancioAreaManager.this, UserSettingActivity_main_condivisionedati.class);
                }
                startActivity(i);
                finish();
            }
        });
        bttDopo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
