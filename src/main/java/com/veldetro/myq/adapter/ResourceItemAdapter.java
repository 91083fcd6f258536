/*
 * Lists Device2 entries, with each row showing the device's display name in one text view of the
 * given layout. replaceItems swaps the whole list at once, and getView reuses a recycled row view
 * when the list passes one in.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veldetro.myq.view.ViewUtils;

import java.util.List;
import java.util.Objects;

import myq.sdk.data.model.Device2;

public class ResourceItemAdapter extends ArrayAdapter<Device2> {

    private final int layoutResId;
    private final int textViewResId;

    public ResourceItemAdapter(Activity activity, int layoutResId, int textViewResId, List<Device2> devices) {
        super(activity, layoutResId, textViewResId, devices);
        this.layoutResId = layoutResId;
        this.textViewResId = textViewResId;
    }

    public void replaceItems(List<Device2> items) {
        // Clearing first means old entries never stay mixed in with the new ones.
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        // A null entry at this position throws here rather than failing later inside the view
        // code.
        Device2 item = Objects.requireNonNull(getItem(position));
        ViewUtils.setTextById(convertView, textViewResId, item.getDisplayName(getContext()));
        return convertView;
    }
}
