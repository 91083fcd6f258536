/*
 * Shows a list of strings that can be narrowed by a case-insensitive substring search. The
 * constructor keeps its own full copy of the strings. The nested filter searches that copy on a
 * worker thread. Publishing then replaces the adapter's shown entries with the matches, so the
 * full list stays available for each later search.
 */
package com.veldetro.myq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterableStringAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> items = new ArrayList<>();
    private final int layoutResId;
    private final int textViewId;
    private ItemFilter filter;

    public FilterableStringAdapter(Context context, int layoutId, int textViewId, List<String> items) {
        super(context, layoutId, textViewId, items);

        // Kept apart from the base adapter's entries, which publishResults clears, so every search
        // starts again from this full copy.
        this.items.addAll(items);
        layoutResId = layoutId;
        this.textViewId = textViewId;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on the first call and reused for every later search.
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        TextView nameView = convertView.findViewById(textViewId);
        // show the adapter's current (possibly filtered) entry
        nameView.setText(getItem(position));
        return convertView;
    }

    class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            int foundCount;
            if (!TextUtils.isEmpty(constraint)) {
                ArrayList<String> filteredItems = new ArrayList<>();

                ArrayList<String> itemsCopy;
                // Iterates over a snapshot of the full list taken while holding the filter's own
                // monitor.
                synchronized (this) {
                    itemsCopy = new ArrayList<>(items);
                }

                for (String name : itemsCopy) {
                    // Both sides are lowercased in the default locale, so constraint "Ab" matches
                    // both "cab" and "ABC".
                    if (name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                        filteredItems.add(name);
                    }
                }

                results.values = filteredItems;
                foundCount = filteredItems.size();
            } else {
                // A null or empty constraint returns a copy of every item, which restores the
                // unfiltered list.
                results.values = items.clone();
                foundCount = items.size();
            }

            results.count = foundCount;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filteredList = (ArrayList<String>) results.values;

            notifyDataSetChanged();
            // Only the shown entries are cleared and refilled with the matches; the full copy in
            // items is left as it was.
            clear();

            for (String item : filteredList) {
                add(item);
            }

            notifyDataSetInvalidated();
        }
    }
}
