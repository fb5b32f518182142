/*
 * Builds the import/export settings screen from a preference XML and attaches one action to each
 * entry. The actions open the spreadsheet, address-book or financial-data import screens, write
 * four spreadsheet exports, or recompute map coordinates for stored clients whose coordinates are
 * zero. The coordinate job reads the coordinatedaCitta flag through loadPreferences and checks the
 * DLock flag and connectivity. It then geocodes each client on a worker thread with up to three
 * broader and broader address queries and writes each result back through DataSource, while a
 * progress dialog counts the entries. onPostCreate puts a toolbar above the preference list, and
 * its navigation button closes the screen.
 */
package it.drd.uuultimatemyplace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.Toast;

import it.drd.datifinanziari.ImportDatiFInanziariDaUserField;
import it.drd.genclienti.DLock;
import it.drd.genclienti.posizioneGps;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

public class UserSettingActivity_main_importa extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener  {

	
	
	/**
	 * Request code that startActivityForResult receives for both the spreadsheet import screen and
	 * the address-book import screen.
	 */
	protected static final int RESULT_SETTINGS = 0;
	public HashMap<String, String> HashTipologia = new HashMap<String, String>();
	/**
	 * When true, the geocoding loop tries a city-only lookup after both address queries come back
	 * empty. loadPreferences sets it again before each run.
	 */
	public boolean  coordinatedaCitta;
	
		
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Climbs three parents from the preference ListView to reach the LinearLayout at the root
        // of the activity layout. The casts depend on that exact view hierarchy, so a different
        // layout throws here.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);
        // Index 0 places the toolbar before the list, at the top of the root layout.
        root.addView(bar, 0);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });
    }
	
	
	
	
    
    /**
     * Reads the flag from the default shared preferences, with true when the key is absent. Any
     * exception while reading, such as a ClassCastException for a stored value that isn't a
     * boolean, also gives true.
     */
    public void loadPreferences() {
    	
    	try{coordinatedaCitta     = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("coordinatedaCitta", true);    // se true recupero le coordinate basatse sulla localita (quindi avro lo stesso punto per le localita uguali)
    	}
    	catch(Exception e){
    		coordinatedaCitta =true;
    	}
    }

	@SuppressWarnings({ "deprecation"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 
        // //preferenze////
        final Context context = getApplicationContext();
        // The returned instance is not kept; loadPreferences fetches the default preferences again
        // when it needs them.
        PreferenceManager.getDefaultSharedPreferences(context);
  	  
   	  // Load the settings from an XML resource
  	  addPreferencesFromResource(R.xml.settings_main_importa);
      
  	// findPreference returns null for a key that isn't in settings_main_importa, so each key
  	// looked up in this method must exist in that XML or setting its listener throws.
  	Preference Importazione = (Preference) findPreference("importa");
  	Importazione.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
  	{
  	   @Override
  	   public boolean onPreferenceClick(Preference preference)
  	   {
  	     
  		      Log.i("inizio importazione", "inizio");
  	          Intent i1 = new Intent(UserSettingActivity_main_importa.this , UserSetting_importa_da_excel.class);
  	          startActivityForResult(i1, RESULT_SETTINGS);
  	     // Returning false reports the click as not consumed by this listener.
  	     return false;
  	   }
  	});
  	
  	Preference importarubrica = (Preference) findPreference("importarubrica");
  	importarubrica.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
  	{
  	   @Override
  	   public boolean onPreferenceClick(Preference preference)
  	   {
  	     
  		      Log.i("inizio importazione", "inizio rubrica");
  	          Intent i1 = new Intent(UserSettingActivity_main_importa.this , UserSetting_importa_da_rubrica.class);
  	          startActivityForResult(i1, RESULT_SETTINGS);
  	     return false;
  	   }
  	});
  	
  	Preference Recupera0 = (Preference) findPreference("recupera0");
  	Recupera0.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
  	{
  	   @Override
  	   public boolean onPreferenceClick(Preference preference)
  	   {
  	     
  		   Log.i("INIZIO", "INIZIO");
  		   loadPreferences();
  		   	// The coordinate job runs only while DLock.isLocked is false; otherwise DLock shows
  		   	// its lock dialog and nothing is geocoded.
  		   	if(!DLock.isLocked){
		         final DataSource mDataSource = new DataSource(getApplicationContext()); 
		         mDataSource.open();
		         // Clients that DataSource returns as having zero coordinates; each one is one
		         // geocoding attempt and one step of the progress bar.
		         final List<posizioneGps> clienti0 = mDataSource.getAllClienti0coordinates();
		         Log.i("numero item",""+clienti0.size());
		         // Geocoder lookups need the network, so with no active or connecting network the
		         // whole job is skipped and only a toast is shown.
		         if (internetIsOnline() )
		          {   DGen.databaseAggiornato(getApplicationContext());
			          final ProgressDialog progressBar = new ProgressDialog(UserSettingActivity_main_importa.this);
			          progressBar.setCancelable(false);
			          progressBar.setMessage(getString(R.string.Importazione));
			          progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			          progressBar.setProgress(0);
			          // The maximum is the client count, but setProgress receives i before each
			          // entry. For 5 clients the bar shows 0 to 4, and the dialog is then
			          // dismissed after the loop.
			          progressBar.setMax(clienti0.size());
			          progressBar.show();
			          new Handler();
			          // Geocoding calls block, so the loop runs on a new thread. clienti0,
			          // mDataSource and progressBar are final so the anonymous Runnable can
			          // capture them.
			          new Thread(new Runnable() {
		                  public void run() {
	
	
	
			                	 for(int i =0;i<clienti0.size();i++)
			                	 {
			                		 progressBar.setProgress(i);
			                		 Log.i("ciclo",""+i);
			                		 // First query is street, city and country joined by single
			                		 // spaces.
			                		 String indirizzoDaRicercare = clienti0.get(i).getpInidirizzo() + " " + clienti0.get(i).getpCitta() + " "+ clienti0.get(i).getpNazione();
			                		
			  					     Geocoder geocoder = new Geocoder(getApplicationContext());
			  					     // The coordinates start at 0,0 and stay there when every
			  					     // lookup is empty or throws, so such a client is saved again
			  					     // with zero coordinates. The precision is fixed at 1000 for
			  					     // every entry this job writes.
			  					     double longitutinememo = 0;
			  					     double latitudinememo  = 0;
			  					     long precisione = 1000;
							       	 try {
							       		 Log.i("indirizzoDaRicercare",indirizzoDaRicercare);
							       		 // Asks for at most one match; only the first address's
							       		 // latitude and longitude are used.
							       		 List<Address> addresses = geocoder.getFromLocationName(indirizzoDaRicercare, 1);
							       		 Log.i("ADDRESS",""+addresses.size());
							       		 if(addresses.size()>0)
							       		 {    Address address = addresses.get(0);
									        	         longitutinememo = address.getLongitude();
									        	         latitudinememo  = address.getLatitude();
									        	   Log.i("latilonti1", longitutinememo+"/"+longitutinememo  );
									      }
							       		 else // se non trova l'indirizzo completo lo cerco con la citta 
							       		 {
							       			Log.i("indirizzoDaRicercare1",indirizzoDaRicercare);
							       			 // Second query drops the country and searches street
							       			 // plus city.
							       			 indirizzoDaRicercare = clienti0.get(i).getpInidirizzo() + " "  + clienti0.get(i).getpCitta();
							       			 addresses = geocoder.getFromLocationName(indirizzoDaRicercare, 1);
							       			 Log.i("ADDRESS1",coordinatedaCitta+"/"+addresses.size());
							       			 if(addresses.size()>0)
							       			 {
							       		    	Address address = addresses.get(0);
									        	 longitutinememo = address.getLongitude();
									        	 latitudinememo  = address.getLatitude();
									        	 Log.i("latilonti1", longitutinememo+"/"+longitutinememo  );
							       			 }
							       			 else if(coordinatedaCitta)
							       			 {	// se non trova neanche la circa come indrizzo, provo a cerare solo la citta se abilitato nelle preferenze
								       			// Third query, reached only when coordinatedaCitta
								       			// is true, is the city alone, so every client in the
								       			// same city gets the same point.
								       			indirizzoDaRicercare = clienti0.get(i).getpCitta();
								       		    addresses = geocoder.getFromLocationName(indirizzoDaRicercare, 1);
								       		    if(addresses.size()>0)
								       		    {
										       		Address address = addresses.get(0);
											        longitutinememo = address.getLongitude();
											        latitudinememo  = address.getLatitude();
											        Log.i("latilonti2", longitutinememo+"/"+longitutinememo  );
								       		    }
								       		}
							       		 }
							    		} catch (IOException e) {
							    								 e.printStackTrace();
							    		}
							             // The UI thread calls close right after starting this
							             // thread, so the source is opened again before each read
							             // and write here.
							             mDataSource.open();
							             // Re-reads the full client record by id, so every field
							             // this job doesn't set is written back with its stored
							             // value.
							             posizioneGps cliente = mDataSource.getCliente(clienti0.get(i).getpId());
							             
							             Log.i("ciclo",""+i+"/"+cliente.getpNome()+"/"+latitudinememo+"/"+longitutinememo);
							             
							             // Rewrites the whole record. Only the update time,
							             // latitude, longitude and precision come from this job;
							             // the colour is reset to 0 and the image path to null.
							             mDataSource.aggiornaClienteDaItem(
																		cliente.getpId(),                          //p_id
																		cliente.getpTipo(),                        //p_Tipo
																		cliente.getpNome(),                        //p_Nome
																		System.currentTimeMillis(),                // pAnagraficaUpdate
																		latitudinememo ,                           // pAnagraficaLatitudine
																		longitutinememo,                           // pAnagraficaLongitudine
																		cliente.getpMemo(),                        // p_AnagraficaTesto             solo T inserimento testo libero 
																		cliente.getpInidirizzo(),                  // p_Inidirizzo
																		cliente.getpCitta(),                       // p_Citta
																		0.0F,                                      // p_AnagraficaColore
																		precisione,                                // p_AnayraficaprecisioneGps 
																		null,                                      // p_AnagraficaPathImage
																		cliente.getpCap(),                         // p_Cap
																		cliente.getpProvincia(),                   // p_Provincia
																		cliente.getpTelefono(),                    // p_Telefono
																		cliente.getpFax(),                         // p_Fax
																		cliente.getpSito(),                        // p_Sito
																		cliente.getpNazione(),                     // p_Nazione
																		cliente.getpDataAttivita(),                // p_DataAttivita           
																		cliente.getpGiorniAttivita(),              // p_GiorniAttivita         
																		cliente.getpMesiAttivita(),                // p_MesiAttivita           
																		cliente.getpFree1(),                       // p_free1
																		cliente.getpFree2(),                       // p_free2
																		cliente.getpFree3(),                       // p_free3
																		cliente.getpFree4(),                       // p_free4
																		cliente.getpTipoattivita(),                //p_TipoAttivita             
																		cliente.getpSpare1(),                      //p_Spare1                   
																		cliente.getpSpare2(),                      //p_Spare2
																		cliente.getpSpare3(),                      //p_Spare3
																		cliente.getpSpare4(),                      //p_Spare4
																		cliente.getpFree5(),                       // p_free5
																		cliente.getpFree6(),                       // p_free6
																		cliente.getpFree7(),                       // p_free7
																		cliente.getpFree8()                       // p_free8
							             
							             
							             );
							
	
						               }
								          //Dismiss dialog when progress is finished
						                  progressBar.dismiss();
						         }
						}).start();
		          }     
		         else
		         {
		        	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.networknondispobile), Toast.LENGTH_LONG).show();
		         }
		         
				 // Runs on the UI thread right after start(), so it doesn't wait for the geocoding
				 // loop to finish.
				 mDataSource.close();
  		   	}
  		   	else
  		   	{
  		   		DLock.dialogLocked(context);
  		   	}
  	     // Returns true, marking this click as handled, while the other entries return false.
  	     return true;
  	   }
  	});
  	
  	Preference importadatifinanziari = (Preference) findPreference("importadatifinanziari");
  	importadatifinanziari.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
  	{
  	   @Override
  	   public boolean onPreferenceClick(Preference preference)
  	   {
  	          Intent i = new Intent(UserSettingActivity_main_importa.this , ImportDatiFInanziariDaUserField.class);
  	        	
  	        	         
	        	// Plain startActivity, since no result from the financial-data import screen is
	        	// read here.
	        	startActivity(i);
    	         
  	     return false;
  	   }
  	});
    
  	Preference Esportazione = (Preference) findPreference("exportaclienti");
  	// The summary shows the long export description and the backup path on two lines.
  	Esportazione.setSummary(getString(R.string.ExportaClientiinExcellungo)+"\n"+getString(R.string.backuppercorso));
  	Esportazione.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
  	{
  	   @Override
  	   public boolean onPreferenceClick(Preference preference)
  	   {
  	     
  	        	// Inizializzo la cartella se necessario
  	        	File targetLocation = new File(Environment.getExternalStorageDirectory() + DExcel.PATHEXCEL);
  	        	// Creates the export folder under external storage when it is absent. A failed
  	        	// mkdirs only prints a stack trace, and the exports below still run.
  	        	if (!targetLocation.exists()) {     
  	        		if (!targetLocation.mkdirs()) {
  	        			try {
  	        				throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
  	        				
  	        				} catch (IOException e) {
  	        					e.printStackTrace();
  	        				}
  	        			}
  	        		}
  	        	// Writes the four DExcel exports one after another on the UI thread, each with
  	        	// this activity as context.
  	        	DExcel.esportaClientiExcel(UserSettingActivity_main_importa.this);
  	        	DExcel.esportaReferntiExcel(UserSettingActivity_main_importa.this);
  	        	DExcel.esportaAttivitaExcel(UserSettingActivity_main_importa.this);
  	        	DExcel.esportaOfferteExcel(UserSettingActivity_main_importa.this);
  	        
  	   return false;
  	   }
  	});
   
    }
    
   @Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
		
	}

	/**
	 * Formats a millisecond timestamp with the device's locale date format. When ora is true it
	 * adds a space and the locale time format; with ora false only the date is returned.
	 */
	public String restituisciData(long datainintmillis,boolean ora){
		
		  java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
	      java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
		  java.sql.Date dataestesa = new Date(datainintmillis);
		  
		  if(ora){
			  return (dateFormat.format(dataestesa)+" "+timeFormat.format(dataestesa));}
	          else{
	          return (dateFormat.format(dataestesa));}
    }
	 
	 
   /**
    * True only when an active network exists and is connected or connecting. A null NetworkInfo,
    * meaning no active network, gives false.
    */
   public boolean internetIsOnline() {
       ConnectivityManager cm =
           (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo netInfo = cm.getActiveNetworkInfo();
       if (netInfo != null && netInfo.isConnectedOrConnecting()) {
           return true;
       }
       return false;
   }
   public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) 
    {
       inflater.inflate(R.menu.cancel_menu, menu);
       Log.i("INFLATE MENUU","");
    }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
	   boolean returnValue;
      Log.i("SELECTEDS",""+item.getItemId());
       // The save and cancel items are consumed without any further action; any other item goes to
       // the PreferenceActivity default handling.
       switch(item.getItemId())
       {
           case R.id.action_pwd_save:
        	   
        	   returnValue = true;
               break;
           case R.id.action_pwd_cancel_gen:
        	   
        	   returnValue = true;
               break;
           default:
        	   
               returnValue = super.onOptionsItemSelected(item);
               break;
               
       }         
       return returnValue;
   }

}
