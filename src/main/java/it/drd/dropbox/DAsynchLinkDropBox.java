/*
 * Obtains Dropbox shared links for Clienti.db, Listini.db and Ordini.db on a background thread and
 * shows them in three text views. onPreExecute opens a progress dialog. doInBackground creates or
 * looks up each link and rewrites it with linkFinaleDrobBoxNew. onPostExecute dismisses the dialog
 * and fills the views, or shows a missing-link message when no Clienti link was found. The Clienti
 * link travels as the task result, while the other two are left in fields for the UI thread to
 * read.
 */
package it.drd.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.sharing.DbxUserSharingRequests;
import com.dropbox.core.v2.sharing.ListSharedLinksResult;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;

import it.drd.listinogestione.R;
import it.drd.uuultimatemyplace.DGen;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DAsynchLinkDropBox extends AsyncTask<URL, Integer, String> {
	private Context mContext;
	private ProgressDialog mDialog;
	DbxClientV2 mDbxClient;
	private TextView txt;
	private TextView txtListiniL;
	private TextView txtOrdiniL;
	/**
	 * Filled in doInBackground and read only in onPostExecute, after the background work has
	 * finished.
	 */
	private String linkListini;
	private String linkORdini;

	public DAsynchLinkDropBox(Context context, DbxClientV2 dbx,TextView txtUI,TextView txtListini,TextView txtORder) {
		super();
		mContext = context;
		mDbxClient = dbx;
		txt=txtUI;
		txtListiniL=txtListini;
		txtOrdiniL=txtORder;

		}

	

	/**
	 * Returns the Clienti link, or an empty string when there is no client or neither creation nor
	 * lookup produced it; onPostExecute checks for that empty string.
	 */
	protected String doInBackground(URL... urls) {
		String ulrfinale="";
		DbxUserSharingRequests request=null;
		if (mDbxClient!= null)
		{			
		 request = mDbxClient.sharing();		
		}
		if (request!=null)
		{
			//Link database clienti

			try
			{
				SharedLinkMetadata l= request.createSharedLinkWithSettings("/Clienti.db");
				ulrfinale=linkFinaleDrobBoxNew(l.getUrl());
			} 
			catch (DbxException e) 
			{
				// When creating the link throws, for example because one already exists for the
				// path, the account's existing links are searched by file name instead.
				try 
				{
					ListSharedLinksResult eleLink =  request.listSharedLinks();
					String link=restituiscilink(eleLink,0);
					ulrfinale= linkFinaleDrobBoxNew(link);
				} 
				catch (DbxException e1) 
				{
					e1.printStackTrace();
				};
			};

			try
			{
				linkListini = linkFinaleDrobBoxNew(mDbxClient.sharing().createSharedLinkWithSettings("/Listini.db") .getUrl());
			} 
			catch (DbxException e) 
			{
				try 
				{
					ListSharedLinksResult eleLink =  request.listSharedLinks();
					linkListini=linkFinaleDrobBoxNew(restituiscilink(eleLink,1));
					
				}
				catch (DbxException e1) 
				{
					e1.printStackTrace();
				}
			}
			
			try
			{
				linkORdini=linkFinaleDrobBoxNew(mDbxClient.sharing().createSharedLinkWithSettings("/Ordini.db") .getUrl());
			} 
			catch (DbxException e) 
			{
				try {
					ListSharedLinksResult eleLink =  request.listSharedLinks();

					linkORdini=linkFinaleDrobBoxNew(restituiscilink(eleLink,2));
				} catch (DbxException e1) {
					e1.printStackTrace();
				}

			}

		}
		
		return ulrfinale;
	}
	/**
	 * Picks the link whose name equals the file chosen by tipo (0 Clienti.db, 1 Listini.db, 2
	 * Ordini.db). If several links match, the last one wins; with no match the result is empty.
	 */
	String restituiscilink(ListSharedLinksResult listLink,int tipo)
	{
		String link="";
		String dataBase="";

		switch (tipo) {
		case 0:
			dataBase="Clienti.db";
			break;
		case 1:
			dataBase="Listini.db";;
			break;
		case 2:
			dataBase="Ordini.db";;
			break;
		}
		for (int i =0;i<listLink.getLinks().size();i++)
		{
			
			String nomeDatabaseLInk=listLink.getLinks().get(i).getName();
			if (nomeDatabaseLInk.equals(dataBase))
			{
				link=listLink.getLinks().get(i).getUrl();
			};
		};



		return link;
	}
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		Log.i("ASYNCH LInk","ADROPBOX mdialog post  /"+mDialog+"/"+result);
		mDialog.dismiss();
		// Only a non-empty Clienti link counts as success; the Listini and Ordini views are then
		// filled from the fields whatever their own outcome.
		if (result.length()>0)
		{
			txt.setText(result);
			txtListiniL.setText(linkListini);
			txtOrdiniL.setText(linkORdini);
		} else
		{
			DialogMancaLink();
		}

		txt.setText(result);
	}
	protected void onPreExecute() {
		super.onPreExecute();

		// Create a new progress dialog
		mDialog= new ProgressDialog(mContext);

		// Set the progress dialog message
		mDialog.setMessage("Downloading database link");

		mDialog.show();
		Log.i("ASYNCH LInk____PRE","ADROPBOX mdialog pre/"+mDialog);
	}

	/**
	 * Skipped when there is no context; any failure while building the message dialog is only
	 * printed.
	 */
	private void DialogMancaLink()
	{		

		if (mContext!=null)
		{
			try {
				DGen.dialogMessaggio(mContext, mContext.getString(R.string.Attenzione), mContext.getString(it.drd.uuultimatemyplace.R.string.testolinkmancante),mContext.getString(R.string.ok));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Opens the link without following redirects, takes the Location header as the final address
	 * and then swaps its last character for 1; an I/O error yields null.
	 */
	private String linkFinaleDrobBox(String link)
	{

		String result = null;
		URL url;
		try {
			url = new URL(link);

			HttpURLConnection ucon = (HttpURLConnection)url.openConnection();
			ucon.setInstanceFollowRedirects(false);
			url = new URL(ucon.getHeaderField("Location"));

			URLConnection conn=url.openConnection();
			result=conn.getURL().toString();
			result=result.substring(0,result.length()-1)+"1";

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {

		}
		return result;
	}


	/**
	 * Restituisce il link finale t.c dropbox è in condizioni di trattare
	 * senza fare il redirect 
	 */
	private String linkFinaleDrobBoxNew(String link)
	{
		// An empty link is returned as is. Otherwise the last character becomes 1, so a link
		// ending in ?dl=0 comes back ending in ?dl=1.
		if (link.length()==0) { return link; }
		return  link.substring(0,link.length()-1)+"1";
		
		};

};
