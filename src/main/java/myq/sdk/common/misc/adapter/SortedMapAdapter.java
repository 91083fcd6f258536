/*
 * Shows the entries of a String-to-String map in a list, sorted either by integer key with any
 * "#DST" tail cut off or by value, and each row's TextView shows the entry's value. The first
 * filtering pass after loadEntries takes a snapshot of the full list. Each pass then keeps the
 * snapshot entries whose value contains the constraint, ignoring case, and publishResults swaps
 * those matches into entries, which getCount, getItem and getView all read. Calling loadEntries
 * again re-sorts and clears the snapshot, so filtering starts from the new data.
 */
package myq.sdk.common.misc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The type Sorted map adapter.
 */
public class SortedMapAdapter extends ArrayAdapter {
    /**
     * Used in getView to get the layout inflater service.
     */
    private final Activity activity;
    private final int layoutResId;
    private List<Map.Entry<String, String>> entries;
    /**
     * Null until a filter pass runs, and null again after each loadEntries; despite the name, it
     * holds the unfiltered list.
     */
    private List<Map.Entry<String, String>> filteredEntries;
    /**
     * Picks the comparator branch: integer keys when true, values when false.
     */
    private final boolean numericKeys;

    /**
     * Returns the text before the first "#DST", or the input unchanged when there is none:
     * "120#DST" gives "120" and "45" gives "45". A null input throws NullPointerException.
     */
    public static String stripDstSuffix(String input) {
        int index = input.indexOf("#DST");
        return (index == -1) ? input : input.substring(0, index);
    }

    /**
     * Instantiates a new Sorted map adapter.
     *
     * @param activity    the activity
     * @param layoutResId the layout res id
     * @param sourceMap         the source map
     * @param numericKeys whether entries are sorted by their numeric keys instead of their values
     */
    public SortedMapAdapter(Activity activity, int layoutResId, Map<String, String> sourceMap, boolean numericKeys) {
        // The ArrayAdapter's own item list is never filled; count, items and rows all come from
        // the overridden methods reading entries.
        super(activity, layoutResId);
        this.numericKeys = numericKeys;
        // numericKeys must be assigned before this call, since the comparator used while loading
        // reads it.
        loadEntries(sourceMap);

        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    /**
     * Load entries.
     *
     * @param hashMap the hash map
     */
    public void loadEntries(Map<String, String> hashMap) {
        this.entries = new ArrayList<>(hashMap.entrySet());
        // Collections.sort is stable, so entries that compare equal keep the map's iteration
        // order. In numeric mode, a key that is still not an integer after stripping makes
        // Integer.valueOf throw NumberFormatException.
        Collections.sort(entries, new EntryComparator());
        this.filteredEntries = null;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call, but all of them share the adapter's entries and
        // snapshot fields.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Map.Entry<String, String>> tempList = new ArrayList<>();

                // Snapshot of entries from the first filtering pass after the entries were last
                // loaded. Every later pass filters this snapshot, because publishResults replaces
                // entries with the matches.
                if (filteredEntries == null) {
                    // keeps a copy of the unfiltered entries
                    filteredEntries = new ArrayList<>(entries);
                }

                // if constraint is empty return the original entries
                if (constraint == null || constraint.length() == 0) {
                    filterResults.count = filteredEntries.size();
                    filterResults.values = filteredEntries;
                } else {
                    // Both the constraint and each value are lower-cased with the same default
                    // locale, so the match ignores case.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < filteredEntries.size(); i++) {

                        // The item which we want to check
                        String str = filteredEntries.get(i).getValue();
                        // Example: the constraint "PA" becomes "pa" and keeps the value "Japan",
                        // because "japan" contains "pa"; a null value would throw
                        // NullPointerException here.
                        if (str.toLowerCase(Locale.getDefault()).contains(constraint.toString())) {
                            tempList.add(filteredEntries.get(i));
                        }

                    }
                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For an empty constraint this is the snapshot list itself, so entries and
                // filteredEntries then refer to the same list.
                entries = (List<Map.Entry<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }


    private class EntryComparator implements Comparator<Map.Entry<String, String>> {
        @Override
        public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
            if (numericKeys) {
                String key1 = stripDstSuffix(entry1.getKey());
                String key2 = stripDstSuffix(entry2.getKey());
                // Integer.compare puts "9" before "10", whereas comparing the key strings would
                // put "10" first.
                return Integer.compare(
                        Integer.valueOf(key1),
                        Integer.valueOf(key2));
            } else // String values
            {
                // This is case-sensitive String order, so "Zulu" sorts before "alpha".
                return entry1.getValue().compareTo(entry2.getValue());
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the value string rather than the entry, so callers of getItem never see the key.
        return entries.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = Objects.requireNonNull((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(layoutResId, null);

            viewHolder = new ViewHolder();
            // The layout must contain a TextView with the id android.R.id.text1, or setText below
            // fails on a null view.
            viewHolder.textView = (TextView) view.findViewById(android.R.id.text1);
        } else {
            // A recycled view carries the holder that setTag stored on an earlier call.
            viewHolder = (ViewHolder) view.getTag();
        }

        Map.Entry<String, String> entry = entries.get(position);
        viewHolder.textView.setText(entry.getValue());
        view.setTag(viewHolder);

        return view;
    }

    private static class ViewHolder {
        TextView textView;
    }


}
