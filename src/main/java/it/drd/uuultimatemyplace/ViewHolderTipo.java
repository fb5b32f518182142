/*
 * Plain holder with no behavior: a checkbox, a button and three text views for one row.
 */
package it.drd.uuultimatemyplace;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolderTipo {

	//dihiaro le variabili spinner
	public  CheckBox chktipo;
	public Button bttcolor;
	public  TextView htxttipo;
	public  TextView hlblnum;
	public  TextView htxtNumero;


}
