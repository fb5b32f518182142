/*
 * Shows a dialog that renames one client type. onCreateDialog reads the type id from the
 * idTipologia argument, opens its own DataSource, loads the type and prefills the name field.
 * Save, when DLock is not set, writes the new name while keeping the stored colour and selection
 * value, closes the data source and calls onUserSelectValue on the host. The host activity must
 * therefore be a Data_tipologia.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import it.drd.genclienti.DLock;
import it.drd.genclienti.Tipologia;

import java.util.HashMap;

public class Data_tipologiaDialogCambia extends DialogFragment {

	public EditText edtnome;
	public long idTipo;
	public Tipologia tipologia;
	public Context context;
	public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
	public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
	public String crescente = "ASC";
	DataSource mDataSource;

	public static Data_tipologiaDialogCambia newInstance() {
		Data_tipologiaDialogCambia frag = new Data_tipologiaDialogCambia();
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() must be non-null here; the row menu in Data_tipologia sets idTipologia
		// before calling show().
		idTipo = getArguments().getLong("idTipologia");
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogTipologia = inflater.inflate(R.layout.edit_text_dialog_tipologia, null);
		//view per cambiare il nome
		context = getActivity();
		// This dialog has its own DataSource, which is closed in the Save branch or when the dialog is destroyed.
		mDataSource = new DataSource(context);
		mDataSource.open();
		// Looks the type up by id; its colour and selection values are carried unchanged into the
		// save.
		tipologia = mDataSource.getTipologiaOrdinataFromID(idTipo, crescente);
		//	creo il dialogo
		alertDialogBuilder.setView(dialogTipologia);
		alertDialogBuilder.setTitle(getString(R.string.titolotipologia));

		edtnome = (EditText) dialogTipologia.findViewById(R.id.edt_info_dialognome);
		edtnome.setText(tipologia.getpDescrizioneTipologia());


		alertDialogBuilder.setPositiveButton(getString(R.string.Salva), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//fare il lock
				boolean blockkk = DLock.isLocked;
				if (blockkk == false) {
					//Save
					mDataSource.aggiornaTipologiaDaItem(tipologia.getpIdTipologia(), edtnome.getText().toString(), tipologia.getpColoreTipologia(), tipologia.getpSelezionaTipologia());
					mDataSource.close();
					// Set to null so that onDestroy does not close it a second time.
					mDataSource = null;
					dialog.dismiss();
					((Data_tipologia) getActivity()).onUserSelectValue(true);
					dialog.dismiss();
					dialog.dismiss();
				} else {
					// When locked, the lock dialog opens and the data source stays open until
					// onDestroy.
					DLock.dialogLocked(context);
				}
			}
		});

		alertDialogBuilder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//azioni per negativa
				dialog.dismiss();
			}
		});

		// all set and create the AlertDialog
		return alertDialogBuilder.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onDestroy() {
		// Closes the data source if Save did not already, for example after Cancel or any other
		// dismissal.
		if (mDataSource != null) {
			mDataSource.close();
			mDataSource = null;
		}
		super.onDestroy();
	}

}
