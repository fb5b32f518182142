/*
 * Plain holder with no behavior: five text views and two image buttons for one row, kept together
 * so they need not be looked up again.
 */
package it.drd.uuultimatemyplace;

import android.widget.ImageButton;
import android.widget.TextView;

class ViewHolder {

	//dihiaro le variabili
	public  TextView htxtnome;
	public  TextView htxttelefono;
	public  TextView htxtdata;
	public  TextView htxtdistanza;
	public  TextView htxtnote;
	public ImageButton bttGoToMap;
	public  ImageButton bttGoToCustomer;
}
