/*
 * A placeholder page for a tabbed ViewPager that is created through newInstance and shows its tab
 * title centred, in the indicator colour. The title and colours travel in the arguments bundle,
 * which onCreateView reads back.
 */
package it.drd.uuultimatemyplace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pagina segnaposto di un ViewPager a schede: mostra solo il titolo della scheda, nel colore
 * dell'indicatore.
 */
public class ContentFragment extends Fragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_INDICATOR_COLOR = "indicator_color";
    private static final String KEY_DIVIDER_COLOR = "divider_color";

    /**
     * Values go into arguments rather than fields because the framework recreates fragments
     * through the empty constructor and hands the saved arguments back.
     */
    public static ContentFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_TITLE, title);
        bundle.putInt(KEY_INDICATOR_COLOR, indicatorColor);
        bundle.putInt(KEY_DIVIDER_COLOR, dividerColor);

        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout, and sized to fill the page.
        TextView txtTitolo = new TextView(getActivity());
        txtTitolo.setGravity(Gravity.CENTER);
        txtTitolo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args = getArguments();
        // Without arguments the page shows empty text in the default colour.
        if (args != null) {
            txtTitolo.setText(args.getCharSequence(KEY_TITLE));
            txtTitolo.setTextColor(args.getInt(KEY_INDICATOR_COLOR));
        }
        return txtTitolo;
    }
}
