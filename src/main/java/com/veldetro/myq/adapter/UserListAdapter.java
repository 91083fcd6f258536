package com.veldetro.myq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.veldetro.network.framework.model.userservice.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * User List Adapter
 */
public class UserListAdapter extends ArrayAdapter {

    private final Activity activity;
    private ArrayList<Country> filteredCountries;    // countries to be displayed
    private ArrayList<Country> allCountries;

    /**
     * Create the adapter
     */
    public UserListAdapter(Activity activity, int resource, List<Country> countries) {
        // The base adapter is given no items. That is why count, item and view lookups are
        // overridden to read filteredCountries.
        super(activity, resource);
        this.activity = activity;
        // initialize lists
        resetCountries(countries);
    }

    /**
     * Get a country
     *
     * @param position in the list
     * @return the entry at that position
     */
    public Country getCountry(int position) {
        // Position refers to the filtered list, not the full one.
        return filteredCountries.get(position);
    }

    /**
     * Compares names ignoring case, among visible entries only. Returns the first match's code, or
     * null when the name is absent or hidden by the filter.
     */
    public String getIdByName(String name) {
        for (int i = 0; i < filteredCountries.size(); i++) {
            if (filteredCountries.get(i).getName().equalsIgnoreCase(name)) {
                return filteredCountries.get(i).getCode();
            }
        }
        return null;
    }

    /**
     * Returns the position in the filtered list, or -1 if no code matches ignoring case.
     */
    public int indexOfId(String id) {
        for (int i = 0; i < filteredCountries.size(); i++) {
            if (filteredCountries.get(i).getCode().equalsIgnoreCase(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * How many People?
     *
     * @return count
     */
    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    /**
     * Filter People
     *
     * @return Filter
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When the constraint was empty, this is allCountries itself, so both fields share
                // one list until resetCountries runs.
                filteredCountries = (ArrayList<Country>) results.values; // has the filtered values
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
                List<Country> filterList = new ArrayList<>();

                // allCountries is normally filled by resetCountries. This only falls back to a copy
                // of what is currently shown.
                if (allCountries == null) {
                    allCountries = new ArrayList<Country>(filteredCountries);
                }

                if ((constraint == null) || (constraint.length() == 0)) {
                    // No filter implemented we return all the list
                    results.values = allCountries;
                    results.count = allCountries.size();
                } else {
                    // We perform filtering operation
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < allCountries.size(); i++) {

                        String data = allCountries.get(i).getName();

                        if (data.toLowerCase(Locale.getDefault()).contains(constraint.toString())) {
                            filterList.add(allCountries.get(i));
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
                return results;
            }
        };
    }

    /**
     * Get item
     *
     * @param position in data set
     * @return name of the entry
     */
    @Override
    public Object getItem(int position) {
        // Returns the entry's name rather than the Country. Use getCountry for the object.
        Country item = filteredCountries.get(position);
        return item.getName();
    }

    /**
     * Get Id
     *
     * @param position in data
     * @return id
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Get rendered view
     *
     * @return converted view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created only for newly inflated rows. Recycled rows reuse the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = Objects.requireNonNull(inflater).inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new ViewHolder();
            holder.label = convertView.findViewById(android.R.id.text1);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(filteredCountries.get(position).getName());

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Display a user
     */
    private static class ViewHolder {
        TextView label;
    }

    /**
     * Position of the first visible entry whose name matches ignoring case, or -1.
     */
    public int indexOfName(String name) {
        for (int i = 0; i < filteredCountries.size(); i++) {
            if (filteredCountries.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both lists are fresh copies, so later edits to the caller's list do not show. Any active
     * filter is dropped, and observers are not notified here.
     */
    public void resetCountries(List<Country> countries) {
        allCountries = new ArrayList<Country>(countries);
        filteredCountries = new ArrayList<Country>(countries);
    }
}
