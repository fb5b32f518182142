/*
 * Builds one list row per Referenti contact, filling name, role, phone, fax, mobile, mail and
 * note. It also wires buttons that dial, share, send mail or add the contact to a mailing list.
 * Each row has an expand/collapse button whose state is stored in the default SharedPreferences
 * under "i" plus the row position. getView reads that state through LoadPreferences before
 * choosing visibility, and the click handler writes it back with SavePreferencesBoolean. View
 * references live in instance fields that each getView call overwrites, so listeners use the
 * captured item refe or local copies of the views.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drd.genclienti.Referenti;
import it.drd.mailing.DGenMail;

import java.util.List;

public class ReferentiAdapter  extends ArrayAdapter<Referenti> {

	Context context;
	int layoutResourceId;
	private TextView txttelefono;
	private TextView txtmail;
	private TextView txtfax;
	private TextView txtfaxlabel;
	private TextView txtcello1;
	private TextView txtcellabel;
	private TextView txtmaillabel;
	private TextView txtnome;
	private TextView txtfunzione;
	private ImageButton btttelefono1;
	private ImageButton bttcellulare;
	private ImageButton bttfax;
	private ImageButton bttmail;
	private ImageButton bttcellulareshare;
	private ImageButton bttfaxshare;
	private ImageButton btttelefono1share;
	private ImageButton bttaddMailingLIst;
	List<Referenti> data = null;
	private TextView txtNota;
	private View relative1;
	private View relative2;
	private View relative3;
	private View relative4;
	private View relative5;
	private int numeroReferenti;
	/**
	 * Scratch value set by LoadPreferences for the position being handled and read right after, so
	 * it only reflects the most recent load.
	 */
	private boolean itemVisibile;
	private DataSource mDataSource;
	/**
	 * Takes a View visibility constant (VISIBLE or GONE) for the three detail blocks and the note.
	 * It then asks the list to redraw, which calls getView again and reapplies the stored state.
	 */
	private void mostraReferente( int mostrato) {

		relative3.setVisibility(mostrato);
		relative4.setVisibility(mostrato);
		relative5.setVisibility(mostrato);
		txtNota.setVisibility(mostrato);
		notifyDataSetChanged();
		
		
	}


	/**
	 * The key is "i" plus the position, e.g. position 4 reads "i4"; a key never written yields
	 * false, so rows start collapsed.
	 */
	public	void  LoadPreferences(int position) {

		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);

		itemVisibile = (sharedPreferences.getBoolean("i"+position, false));

	}
	/**
	 * commit() writes synchronously, so a LoadPreferences call made afterwards sees the new value.
	 */
	public void SavePreferencesBoolean(String key,Boolean value){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();	
		editor.putBoolean(key, value);	    
		editor.commit();
	}
	//Constructor of the class
	public ReferentiAdapter(Context context, int layoutResourceId,
			List<Referenti> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;


		// The DataSource is opened and closed inside the constructor, so the adapter keeps no open
		// connection; rows are filled from the list passed to super.
		mDataSource = new DataSource(context);
		mDataSource.open();
		
		mDataSource.getAllReferenti();
		mDataSource.close();

	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		// Must run before the visibility branch below, because it sets itemVisibile for this
		// position.
		LoadPreferences(position);

		final Referenti refe = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so all view fields
		// are reassigned to this new row.
		View row = inflater.inflate(R.layout.custom_row_referenti, parent,
				false);


		txtnome = (TextView) row.findViewById(R.id.REFADP_nome);

		txtfunzione = (TextView) row.findViewById(R.id.REFADP_funzione);

		txttelefono = (TextView) row.findViewById(R.id.REFADP_telefono);

		txtfax = (TextView) row.findViewById(R.id.REFADP_fax);



		txtmail = (TextView) row.findViewById(R.id.REFADP_mail);

		txtcello1 = (TextView) row.findViewById(R.id.REFADPcel1);

		txtNota = (TextView) row.findViewById(R.id.REFADP_nota);

		relative3= (View) row.findViewById(R.id.REDADP_rl3);
		relative4= (View) row.findViewById(R.id.REDADP_rl4);
		relative5= (View) row.findViewById(R.id.REDADP_rl5);

		btttelefono1 = (ImageButton) row.findViewById(R.id.REFADP_btttelefono);
		bttcellulare = (ImageButton) row.findViewById(R.id.REFADP_bttcell);
		bttfax = (ImageButton) row.findViewById(R.id.REFADP_bttfax);
		bttmail = (ImageButton) row.findViewById(R.id.REFADP_bttmail);

		btttelefono1share = (ImageButton) row
				.findViewById(R.id.REFADP_telefonoshare);
		bttcellulareshare = (ImageButton) row
				.findViewById(R.id.REFADP_bttcellshare);
		bttfaxshare = (ImageButton) row.findViewById(R.id.REFADP_bttfaxshare);

		bttaddMailingLIst = (ImageButton) row.findViewById(R.id.bttaddmailinglistreferente);
		
		// Uses the client id and referent id of refe, so the click acts on this row's contact even
		// after other rows are built.
		bttaddMailingLIst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DGenMail.AddToMailingList(context, refe.getpIdClienteReferente(), refe.getpIdReferente());
				
			}
		});
		
		final ImageButton bttmostrareferente1 = (ImageButton) row
				.findViewById(R.id.REFADP_bttmostrareferente);

		// Applies the stored state: true shows the details with the collapse icon, false hides
		// them with the expand icon.
		if (itemVisibile) {
			mostraReferente(View.VISIBLE);
			bttmostrareferente1.setImageResource(R.drawable.ic_action_collapse);
		} else {
			mostraReferente(View.GONE);
			bttmostrareferente1.setImageResource(R.drawable.ic_action_expand);

		}

		// assing values
		txtnome.setText(refe.getpNomeReferente() + " "
				+ refe.getpCognomeReferente());

		txtfunzione.setText(refe.getpFunzioneReferente());

		txttelefono.setText(refe.getpTelRefernte());

		txtfax.setText(refe.getpFaxReferente());

		txtmail.setText(refe.getpMaileferente());

		txtcello1.setText(refe.getpCelReferente());

		txtNota.setText(refe.getpMemoReferente());

		// i campi vengono riassegnati a ogni getView: i listener usano le view di questa riga
		final TextView rigaTelefono = txttelefono;
		final TextView rigaCellulare = txtcello1;
		final TextView rigaFax = txtfax;

		// Share buttons send the text currently shown in this row's views through
		// DGen.sendMessage, not the Referenti fields.
		btttelefono1share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DGen.sendMessage(context, rigaTelefono.getText().toString());
			}
		});

		bttcellulareshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DGen.sendMessage(context, rigaCellulare.getText().toString());
			}
		});
		bttfaxshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DGen.sendMessage(context, rigaFax.getText().toString());
			}
		});
		// Builds a tel: URI from the trimmed phone, e.g. " 0123 456 " gives "tel:0123 456", and
		// ACTION_DIAL opens the dialer with it without placing the call. A null number throws
		// inside the try and the click does nothing.
		btttelefono1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String uri;
				try {
					String numeroTelefono = refe.getpTelRefernte();
					uri = "tel:" + numeroTelefono.trim();
					Log.i("ADAPTER 3 uri/tel", uri + "/" + numeroTelefono);
					Intent intent2 = new Intent(Intent.ACTION_DIAL);
					Log.i("uritel", numeroTelefono + "/" + uri);
					intent2.setData(Uri.parse(uri));
					context.startActivity(intent2);
				} catch (Exception e) {

				}
			}
		});
		// Same dial flow as the phone button, using the fax number.
		bttfax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String uri;
				try {
					String numeroTelefono = refe.getpFaxReferente();
					uri = "tel:" + numeroTelefono.trim();
					Intent intent2 = new Intent(Intent.ACTION_DIAL);
					Log.i("uritel", numeroTelefono + "/" + uri);
					intent2.setData(Uri.parse(uri));
					context.startActivity(intent2);
				} catch (Exception e) {

				}
			}
		});
		// Same dial flow, using the mobile number.
		bttcellulare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String uri;
				try {
					String numeroCellulare = refe.getpCelReferente();
					uri = "tel:" + numeroCellulare.trim();
					Intent intent2 = new Intent(Intent.ACTION_DIAL);
					Log.i("uricell", numeroCellulare + "/" + uri);
					intent2.setData(Uri.parse(uri));
					context.startActivity(intent2);
				} catch (Exception e) {

				}
			}
		});

		bttmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					String emailaddress = refe.getpMaileferente();
					// EXTRA_EMAIL expects an array, so the single address is wrapped in a
					// one-element array; the chooser lets the user pick the mail app.
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { emailaddress });
					context.startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));
				} catch (Exception e) {

				}

			}
		});

		bttmostrareferente1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reloads the state because getView for another position may have overwritten
				// itemVisibile since this row was built.
				LoadPreferences(position);

				if (itemVisibile == false) {
					// Salvo i dati nel Preference

					bttmostrareferente1.setImageResource(R.drawable.ic_action_collapse);

					// Saved before mostraReferente, so the redraw it triggers reads true for this
					// position and keeps the row expanded.
					SavePreferencesBoolean("i"+position, true);
					itemVisibile = true;
					mostraReferente(View.VISIBLE);	
				} else {


					bttmostrareferente1.setImageResource(R.drawable.ic_action_expand);
					mostraReferente(View.GONE);

					itemVisibile=false;
					SavePreferencesBoolean("i"+position, false);
				}


			}
		});
		return row;
	}

}
