/*
 * Builds a settings screen from the settings_main_datigenerali preference resource and puts a
 * toolbar above it whose navigation icon closes the screen. The checkbox preferences copy new
 * values into static DGen fields, and the unit preference shows its stored value as its summary.
 * Three entries start backup, restore and automatic restore, each through AlertDialogs. For
 * automatic restore, alertMultiploozioni labels three numbered backup files by their modification
 * times. Its list listener stores the chosen file name in resultRestoreBackUpAuto, and the restore
 * button reads that field before asking for confirmation and calling DGen.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

public class UserSettingActivity_main_datiGenerali extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected static final int RESULT_SETTINGS = 0;

	/**
	 * Set only by loadPreferences, with true as the fallback.
	 */
	public boolean coordinatedaCitta;

	/**
	 * File name picked in the automatic-restore chooser: null until a row is tapped, and empty
	 * when the tapped row has no backup file.
	 */
	String resultRestoreBackUpAuto;

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
	    super.onPostCreate(savedInstanceState);

	    // Climbs three parents from the preference list to reach the container that takes the
	    // toolbar; the cast throws ClassCastException if that ancestor is not a LinearLayout.
	    LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
	    // Passing root with attachToRoot false gives the toolbar layout params from root without
	    // adding it, so the next line can insert it at index 0.
	    Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);
	    root.addView(bar, 0); // insert at top

	    bar.setNavigationOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            finish();
	        }
	    });
	}

	public void loadPreferences()
	{
		try {

			// Reads with default true when the key is absent; the catch also falls back to true if
			// the stored value is not a boolean, which makes getBoolean throw.
			coordinatedaCitta = PreferenceManager.getDefaultSharedPreferences(
					this.getApplicationContext()).getBoolean(
							"coordinatedaCitta", true);
		} catch (Exception nf) {

			coordinatedaCitta = true;
			

		}
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context context = getApplicationContext();
		
		// The returned SharedPreferences is not kept.
		PreferenceManager.getDefaultSharedPreferences(context);

		// The findPreference lookups below depend on this resource declaring their keys; only
		// chiediPrimaUscire is null-checked before use.
		addPreferencesFromResource(R.xml.settings_main_datigenerali);

		final CheckBoxPreference chiediGps = (CheckBoxPreference) findPreference("chiediGps");
		
		chiediGps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				
				// The instanceof check keeps a value of any other type from reaching the cast;
				// returning true still lets the preference save the new value.
				if(newValue instanceof Boolean){
					DGen.chiediGps  = (Boolean) newValue;
				}
				
				return true;
			}
		});

		final CheckBoxPreference navigazioneVeloce = (CheckBoxPreference) findPreference("navigazioneVeloce");
		
		navigazioneVeloce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				
				if(newValue instanceof Boolean){
				}
				
				return true;
			}
		});

		final Preference unitadimisura = (Preference) findPreference("Unitadimisura");

	    // Reads the stored string, defaulting to "m", so the summary shows the current unit before
	    // any change is made.
	    String newunitadimisura = unitadimisura.getSharedPreferences().getString("Unitadimisura", "m");

		unitadimisura.setSummary(newunitadimisura);


		unitadimisura.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The listener runs before the value is saved, so the summary is built from
				// newValue rather than from storage.
				preference.setSummary(newValue.toString());

				return true;
			}
		});		

		final CheckBoxPreference chiediPrimaUscire = (CheckBoxPreference) findPreference("chiediPrimaUscire");
		
		if (chiediPrimaUscire != null) {
		chiediPrimaUscire.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				
				if(newValue instanceof Boolean){
					DGen.chiediPrimadiUscire  = (Boolean) newValue;
				}
				
				return true;
			}
		});
		}
	
		final Preference dpreference = (Preference) findPreference("backup");
	
// Only chooses the summary text; the click listener below is attached whether or not external
// storage is mounted.
boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); 
if(isSDPresent)dpreference.setSummary(getResources().getString(R.string.backuppercorso));
else dpreference.setSummary(getResources().getString(R.string.backupnondisponibile));

		
		dpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				 // The activity, not the application context, is passed because an AlertDialog
				 // needs an activity window.
				 AlertDialog.Builder dialog1 = new AlertDialog.Builder(UserSettingActivity_main_datiGenerali.this);
 				  
				 dialog1.setTitle(getString(R.string.Attenzione));
				 dialog1.setMessage(getString(R.string.backupconferma));
				 dialog1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id)
				 {
					 
					 
					 // Runs only after the user confirms with OK; Annulla just closes the dialog.
					 DGen.copyDatabaseOnSdCard(getApplicationContext());
					 
					 dialog.dismiss();
					 
				 }
				 });
				 
				 dialog1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id)
				 {
					 
					 dialog.dismiss(); 
				 }
				 });
				 
				 dialog1.show();
						
				// Returning false reports the click as not handled, so the preference's default
				// click handling still runs.
				return false;
			}
		});
		
		
		final Preference rpreference = (Preference) findPreference("restore");
		
		rpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {

				 AlertDialog.Builder dialog1 = new AlertDialog.Builder(UserSettingActivity_main_datiGenerali.this);
				
				 dialog1.setTitle(getString(R.string.Attenzione));
				 dialog1.setMessage(getString(R.string.backuprestoreconferma));
				 dialog1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id)
				 {
					 
					 // Passes a fixed path string; this entry never offers the numbered automatic
					 // backups.
					 DGen.restoreDstabaseFromSdCad(getApplicationContext(), "/backup/mycustomer/Clienti.db");
					 
						
					 dialog.dismiss();
				 }
				 });
				 
				 dialog1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id)
				 {
					 
					 dialog.dismiss(); 
				 }
				 });
				 
				 dialog1.show();
						
				 return false;
			}
		});
	
		
		final Preference restoreauto = (Preference) findPreference("restoreauto");
        
		restoreauto.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				 
				 // Opens the chooser; the restore itself waits for two more confirmations inside
				 // alertMultiploozioni.
				 alertMultiploozioni();
				 
		        return false; 
			}
		});
	
	}

	
	/**
	 * Checks three fixed backup files under external storage, labels each list row with the file's
	 * modification date or a not-available text, and opens a single-choice dialog whose restore
	 * button asks for confirmation before passing the chosen file to
	 * DGen.restoreDstabaseFromSdCadAtutomatico.
	 */
	public void alertMultiploozioni(){
		
		  File sd = Environment.getExternalStorageDirectory();
	      
		  
	      // Each path is combined with the external storage directory; the three names must match
	      // the names the chooser listener writes into resultRestoreBackUpAuto.
	      File backUp1 = new File(sd,   "/backup/mycustomer/backup1clienti.db");
	      File backUp2 = new File(sd,  "/backup/mycustomer/backup2clienti.db");
	      File backUp3 = new File(sd, "/backup/mycustomer/backup3clienti.db");
	      
	      // 0 marks a file as missing; File.lastModified also returns 0 on an I/O error, so such a
	      // file counts as missing as well.
	      long dataFile1 = 0 ;
	      long dataFile2 = 0 ;
	      long dataFile3 = 0 ;
	      
	      if (backUp1.exists()){
	    	  
	    	  dataFile1 = backUp1.lastModified();
	      }
	      
	      if (backUp2.exists()){
	    	  
	    	  
	    	  dataFile2 = backUp2.lastModified();
	      }
	      
	        if (backUp3.exists()){
	    	  
	    	  
	    	  dataFile3 = backUp3.lastModified();
	      }
	        
	        
	        String dataBackup1;
	        String dataBackup2;
	        String dataBackup3;
	        
	        // Example: if only backup2 is missing, the rows read "1. <date>", "2. <not-available
	        // text>", "3. <date>".
	        if(dataFile1 > 0)
	        {
	        	dataBackup1 = DGen.restituisciData(getApplicationContext(), dataFile1, true);
	        }
	         else{
	        	
	        	
	        	dataBackup1 = getString(R.string.backupNonDisponibile);
	        
	        }
	        
	        
	        
	        
	        if(dataFile2 > 0){
	        	
	         dataBackup2 = DGen.restituisciData(getApplicationContext(), dataFile2, true);
	        }
	        else{
	        	
	        	dataBackup2 = getString(R.string.backupNonDisponibile);
	        }
	        
	        
	        
	        
	        if(dataFile3 > 0){
         dataBackup3 = DGen.restituisciData(getApplicationContext(), dataFile3, true);
	        }
	        else{
	        	
	        	dataBackup3 = getString(R.string.backupNonDisponibile);
	        }
	        
	        
	        // Final copies let the anonymous list listener capture the timestamps.
	        final long capturedDataFile1 = dataFile1;
	        final long capturedDataFile2 = dataFile2;
	        final long capturedDataFile3 = dataFile3;
	      
		// Array position matches the which value in the listener: row 0 is backup1, row 1 is
		// backup2, row 2 is backup3.
		final 	String[] elencoopzioni  = { "1. " + dataBackup1, "2. " + dataBackup2, "3. " + dataBackup3};
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

		    alert.setTitle(getString(R.string.backupTitoloautomatico));
		
		    // -1 means no item is preselected, so the field stays empty until the user taps a row.
		    resultRestoreBackUpAuto = null;
		    alert.setSingleChoiceItems(elencoopzioni, -1, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
		    		
					
		    		String selectedDataBackup = resultRestoreBackUpAuto;
					// Example: tapping row 1 while backup2 exists stores "backup2clienti.db"; if
					// it is missing, the empty string is stored and the restore button then does
					// nothing.
					switch(which){
					case 0:
						
						if(capturedDataFile1 > 0){
							selectedDataBackup = "backup1clienti.db";
						}else{
							selectedDataBackup = "";
						}
						
						break;
					case 1:

						if(capturedDataFile2 >0){
							selectedDataBackup = "backup2clienti.db";
						}else{
					selectedDataBackup = "";
						}
						
						break;
					case 2:
						
						if(capturedDataFile3 > 0){
						selectedDataBackup = "backup3clienti.db";
						}else{
							selectedDataBackup = "";
						}
						
						break;
					}
					
					// Kept in a field because the restore button's listener reads it later,
					// possibly after several taps on the list. The value is cleared each time this
					// dialog opens.
					resultRestoreBackUpAuto = selectedDataBackup;
					
					Log.i("RESOTE EHICKBUTTOn", "USER BACK/" + which + "/" + resultRestoreBackUpAuto );
					
				}
			
	
			});

		    alert.setPositiveButton(getString(R.string.backuprestore) , new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int whichButton) {

		    	// Covers both no tap (null) and a tap on a missing backup (empty); AlertDialog
		    	// buttons dismiss by default, so the chooser still closes.
		    	if (resultRestoreBackUpAuto == null || resultRestoreBackUpAuto.isEmpty()) {
		    		return;
		    	}

		    	AlertDialog.Builder dialog1 = new AlertDialog.Builder(UserSettingActivity_main_datiGenerali.this);

				 dialog1.setTitle(getString(R.string.Attenzione));
				 dialog1.setMessage(getString(R.string.backuprestoreconferma));
				 dialog1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id)
				 {
					 
					 
					 // Reads the field when OK is pressed, giving for example
					 // "/backup/mycustomer/backup3clienti.db" after row 2 was chosen.
					 DGen.restoreDstabaseFromSdCadAtutomatico(getApplicationContext(), "/backup/mycustomer/" + resultRestoreBackUpAuto);
					 
					 dialog.dismiss();
					 
				 }
				 });
				 
				 dialog1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id)
				 {
					 
					 Log.i("RESTORE AUTO FIEL DA RIPRISTINARE",resultRestoreBackUpAuto + "/");        
					 
					 dialog.dismiss(); 
				 }
				 });
				 
				 dialog1.show();
		    
		    }
		
	
		    });

		    alert.setNegativeButton(getString(R.string.annulla),

		    		  new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		    	
		    	dialog.dismiss();
		    }

		    });

		    alert.show();
		    
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cancel_menu, menu);
		
		Log.i("INFLATE MENUU", "");
	}

	/**
	 * The two menu ids return true, marking the selection as handled with no further action; any
	 * other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("SELECTEDS", ""+item.getItemId());
		switch (item.getItemId()) {

		case R.id.action_pwd_save:
		return true;

		case R.id.action_pwd_cancel_gen:
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
