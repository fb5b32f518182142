/*
 * Array adapter for an autocomplete field that suggests items by their unit of measure, matching
 * the typed text anywhere in the unit and ignoring case. The filter searches tempItems, a copy of
 * the starting list. publishResults then clears and refills items, the list the adapter displays
 * and getView reads by position. Rows show only the unit text, and choosing a suggestion writes
 * that unit into the field.
 */
package it.drd.listinogestione;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoTextAdapterUnitaMisura extends ArrayAdapter<ItemListino> {

    Context context;
    int resource, textViewResourceId;
    List<ItemListino> items, tempItems, suggestions;

    public AutoTextAdapterUnitaMisura(Context context, int resource, int textViewResourceId, List<ItemListino> items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        // ArrayAdapter's clear and add modify the list that was passed in, which is items itself.
        // The separate copy keeps every item available for later searches.
        tempItems = new ArrayList<ItemListino>(items); // this makes the difference.
        suggestions = new ArrayList<ItemListino>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.filter_autocomplete_adapter, parent, false);
        }
        // After filtering, items holds only the matches, so position indexes the filtered entries.
        ItemListino itemListino = items.get(position);
        if (itemListino != null) {
            TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
            if (lblName != null)
                lblName. setText(itemListino.getUnitaDiMisura());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String unitaMisura= ((ItemListino)(resultValue)).getUnitaDiMisura();
            return unitaMisura;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                suggestions = new ArrayList<ItemListino>();
                for (ItemListino item : tempItems) {
                     // This is a case-insensitive substring test: typing "K" matches a unit "kg".
                     if(item.getUnitaDiMisura().toLowerCase().contains(constraint.toString().toLowerCase()))
                    suggestions.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<ItemListino> filterList = (ArrayList<ItemListino>) results.values;
            // If nothing matched, or the constraint was null and an empty FilterResults came back,
            // the current suggestions stay on screen.
            if(results != null && results.count > 0)
            {
                clear();
                for (ItemListino itemListino : filterList)
                {
                    add(itemListino);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
