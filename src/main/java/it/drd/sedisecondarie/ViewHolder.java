/*
 * Holds direct references to the text fields, layout sections and action buttons of one location
 * row, with public fields and no logic of its own. An adapter can keep one per row view and reuse
 * these references instead of looking each view up again.
 */
package it.drd.sedisecondarie;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

//This is a "view holder" object, used to store references to view objects,
//for efficiency gain
class ViewHolder {
    public TextView htxtNome;
    public View llayoutl2;
    public View llayoutl3;
    public TextView htxIndirizzo;
    public TextView htxtCitta;
    public TextView htxtNazione;
    public View llayoutl4;
    public TextView htxtTelefono;
    public TextView htxtFax;
    public View llayoutl5;
    public View llayoutl61;
    public TextView htxtMail;
    public View llayoutl7;
    public TextView htxtNote;
    public TextView htxtLLati;
    public TextView htxtLongi;
    public View llayoutl10;
    public View llayoutl11;
    public ImageButton bttCallTeleSede;
    public ImageButton bttShareTelSede;
    public ImageButton bttCallFaxSede;
    public ImageButton bttShareFaxSede;
    public ImageButton bttMailAddMailingList;
    public ImageButton bttShareMail;
    public ImageButton bttVaiaMappa;
    public ImageButton bttGoToMap;
    public ImageButton bttshowsede;
}
