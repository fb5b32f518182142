/*
 * Lets the user compose one activity (description, type, date and done flag) and add it to every
 * client of a mailing list whose id arrives in the launching intent. onCreate wires the views.
 * Both the date text and the calendar button open a date-picker dialog that writes the shared
 * datainmillisdialog and resets the done check. The save button loads the list's entries grouped
 * by client, builds an Attivita from the current fields and passes both to
 * dialogConmferAddActivity. That method asks for confirmation before writing one activity per
 * entry.
 */
package it.drd.mailing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.MailingListData;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddActivityFromMailingList  extends AppCompatActivity {
	Spinner spnTipoAttivita;				//spine con le attività
	EditText edtdescrizione;				//descrizione attività
	TextView txtdatadialog;					//data  attività visualizzata
	/**
	 * Selected activity date in epoch milliseconds. It starts at the creation time, is replaced
	 * only by the OK buttons of the two date dialogs, and is read when saving.
	 */
	Long datainmillisdialog;				//data attività in millisecondi
	ImageButton bttcalendar,bttSaveActivities;			//bottone calendario e bottone salva
	CheckBox chkDoneDialog,chkAllarme;		//check finita e allarme
	TableLayout rowInizio;					//riga orario inizio e orario fine
	TextView txtFine,txtlaberCalendario,txtinizio;			//textview orario fine e inizio
	/**
	 * Mailing list whose clients receive the activity, read once from the intent in onCreate.
	 */
	long idMailingList;
    List<MailingListData> elencoMail = new ArrayList<MailingListData>();


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailing_add_activity_from_mailing_list);
        // The launching intent must carry extras. getExtras() returns null when there are none,
        // and this line then throws; a missing "id" key yields 0.
        idMailingList	= getIntent().getExtras().getLong("id");
        datainmillisdialog = Calendar.getInstance().getTimeInMillis();
        edtdescrizione = (EditText) findViewById(R.id.edtattivitadialog);
        txtdatadialog = (TextView) findViewById(R.id.txtattivitadataadialog);
        bttcalendar = (ImageButton) findViewById(R.id.bttcalendardialog1);
        bttSaveActivities = (ImageButton) findViewById(R.id.bttsaveactivities);
        chkDoneDialog = (CheckBox) findViewById(R.id.chkattivitafattadialog);
        spnTipoAttivita = (Spinner) findViewById(R.id.spntipoattivita);
        // The spinner items come from the shared DGen.tipoAttivita array, so the selected position
        // is an index into that array and is stored as the activity type.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,    android.R.layout.simple_spinner_item, DGen.tipoAttivita);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTipoAttivita.setAdapter(dataAdapter1);
        rowInizio = (TableLayout) findViewById(R.id.tableTime);
        chkAllarme = (CheckBox) findViewById(R.id.chkallarme);
        txtinizio = (TextView) findViewById(R.id.txtinizioallarme);
        txtFine = (TextView) findViewById(R.id.txtendallarme);
        txtlaberCalendario = (TextView) findViewById(R.id.TextView02);
        // The calendar label and the alarm check box are hidden, and the alarm box is not read
        // when saving.
        txtlaberCalendario.setVisibility(View.GONE);
        chkAllarme.setVisibility(View.GONE);
        bttSaveActivities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSource mData = new DataSource(getApplicationContext());
                mData.open();
                // Fetches the list's entries grouped by client. Their count appears in the
                // confirmation message, and each entry becomes one inserted activity.
                List<MailingListData> eleData = mData.raggruppaIDClienteMailingList(idMailingList);
                long data = datainmillisdialog;
                String nota = edtdescrizione.getText().toString();
                int i;
                // The done state is stored as an int: 1 when checked, 0 otherwise.
                if(chkDoneDialog.isChecked()){ i = 1;}
                else {i =0;}
                int tipoattivita =spnTipoAttivita.getSelectedItemPosition();
                // One Attivita is built here with the chosen date, note, done flag and type. The
                // client id is set per recipient inside the confirmation dialog.
                Attivita attivita = new Attivita(-1L,-1L,data,nota,-1L,-1L,0L,i,tipoattivita,"");
                // AlertDialog.show does not block, so the inserts happen later on the dialog's own
                // DataSource. The DataSource opened here is closed as soon as the dialog appears.
                dialogConmferAddActivity(eleData,attivita);
                mData.close();
            }
        });

        txtdatadialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final AlertDialog.Builder dialogedit = new AlertDialog.Builder(AddActivityFromMailingList.this);
                dialogedit.setTitle(getString(R.string.dataAttivita));
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog,null);
                final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
                datePicker.setSpinnersShown(false);
                datePicker.setCalendarViewShown(true);
                // The picker opens on the currently stored date, so reopening it shows the last
                // confirmed choice.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(datainmillisdialog);
                datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                dialogedit.setView(dialogAttivita);
                dialogedit.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogedit.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        // Calendar.getInstance() holds the current time, and only year, month and
                        // day are replaced, so the time of day of the click is kept.
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        txtdatadialog.setText(DGen.restituisciData(getApplicationContext(), c.getTimeInMillis(), false));
                        datainmillisdialog = c.getTimeInMillis();
                        // A date more than one hour (3600000 ms) after now counts as not yet done.
                        // Example: picking today keeps roughly the current time, which is not
                        // beyond now plus one hour, so done is checked. Picking tomorrow exceeds
                        // that limit and unchecks done.
                        if (datainmillisdialog > System.currentTimeMillis() + (3600000))
                            chkDoneDialog.setChecked(false);
                        else
                            chkDoneDialog.setChecked(true);
                        dialog.dismiss();
                    }
                });
                dialogedit.show();
            }
        });

        bttcalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final AlertDialog.Builder dialogedit = new AlertDialog.Builder(AddActivityFromMailingList.this);
                dialogedit.setTitle(getString(R.string.dataAttivita));
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog,null);
                final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
                datePicker.setSpinnersShown(false);
                datePicker.setCalendarViewShown(true);
                Calendar c = Calendar.getInstance();
                // Unlike the date-text dialog, this picker always opens on today rather than on
                // the stored date.
                datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                dialogedit.setView(dialogAttivita);
                dialogedit.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogedit.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        txtdatadialog.setText(DGen.restituisciData(getApplicationContext(), c.getTimeInMillis(), false));
                        datainmillisdialog = c.getTimeInMillis();
                        // Same rule as the date-text dialog: more than one hour ahead unchecks
                        // done, otherwise done is checked.
                        if (datainmillisdialog > System.currentTimeMillis() + (3600000))
                            chkDoneDialog.setChecked(false);
                        else
                            chkDoneDialog.setChecked(true);
                        dialog.dismiss();
                    }
                });
                dialogedit.show();
            }
        });

        // Shows today's date, matching the initial datainmillisdialog value set earlier in
        // onCreate.
        txtdatadialog.setText(DGen.restituisciData(getApplicationContext(),System.currentTimeMillis(),false));
        // Preselects the item at index 3 of DGen.tipoAttivita as the default activity type.
        spnTipoAttivita.setSelection(3);
        setTitle(getString(R.string.addactivityfrommailingtitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated here; returning true only lets the options menu be
		// displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (item.getItemId() == android.R.id.home) {
	      // The Up arrow acts as Back. The method then goes on and, since home is not
	      // action_settings, ends by returning the superclass result.
	      onBackPressed();
	    }
		
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Asks for confirmation, then on OK inserts one activity per entry in elencoMail. The same
     * Attivita object is reused, with its client id overwritten before each insert.
     * setCancelable(false) means only the OK or Cancel button closes the dialog.
     */
    public void dialogConmferAddActivity(final List<MailingListData> elencoMail,final Attivita atti){
        AlertDialog.Builder builder = new AlertDialog.Builder(AddActivityFromMailingList.this);
        // The message joins three string resources around the recipient count, which is followed
        // by a space. For example, 5 entries put "5 " between the first and second text. The OK
        // label is read from the it.drd.listinogestione resource class.
        builder.setMessage(
                getResources().getString(R.string.confermainserimentoiattivita1)
                        + elencoMail.size() + " "
                        + getResources().getString(R.string.confermainserimentoiattivita2)
                        + getResources().getString(R.string.confermainserimentoiattivita3)).setCancelable(false)
                .setPositiveButton(getResources().getString(it.drd.listinogestione.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DataSource mData = new DataSource(getApplicationContext());
                                mData.open();
                                // Each pass sets the client id on atti, inserts it and calls
                                // DGen.databaseAggiornato. An empty list therefore inserts nothing
                                // and triggers no update, but the confirmation toast still
                                // appears.
                                for(int i =0;i<elencoMail.size();i++){
                                    atti.setpIdCliente(elencoMail.get(i).getIdCLinte());
                                    mData.addattivita(atti);
                                    DGen.databaseAggiornato(getApplicationContext());
                                }
                                mData.close();
                                dialog.cancel();
                                Toast.makeText(getApplicationContext(),getString(R.string.attivitaaggiunta),Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert = builder.show();
        // Looks up the platform message view of the shown dialog so its text can be centered.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();

    }

}
