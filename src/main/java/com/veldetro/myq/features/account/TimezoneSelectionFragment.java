/*
 * Shows the timezone labels held by the shared RegistrationViewModel in a searchable list. The
 * search bar filters the adapter on each keystroke. Tapping an entry hands the adapter's item at
 * that position to selectTimeZone, then pops this screen off the back stack. The fragment does not
 * request any loading itself. It fills from whatever labels the view model holds, which
 * ProfileInfoFragment requests in edit mode before opening this screen.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.view.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import myq.sdk.common.misc.adapter.SortedMapAdapter;

/**
 * Selection screen for all possible timezones that the user can select.
 */
public class TimezoneSelectionFragment extends BaseFragment {
    private BaseActivity hostActivity;
    private SortedMapAdapter timezoneAdapter;
    private RegistrationViewModel accountViewModel;

    /* ********************************************************************************************
     * App Lifecycle Events
     * ********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = getBaseActivity();
        // Obtained the same way as in ProfileInfoFragment, from the host activity.
        accountViewModel = AccountSignUpActivity.getSignUpViewModel(hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchable_list, container, false);

        hostActivity.setTitle(R.string.select_timezone);

        // Created empty for each view and filled when the labels arrive.
        timezoneAdapter = new SortedMapAdapter(getActivity(), android.R.layout.simple_list_item_1, new HashMap<>(), true);

        ListView timeZoneLabelListView = view.findViewById(R.id.list_searchable);
        EditText searchBar = view.findViewById(com.renriza.mobilecorelibrary.R.id.search_bar);

        timeZoneLabelListView.setAdapter(timezoneAdapter);
        timeZoneLabelListView.setOnItemClickListener(this::onTimezoneSelected);

        searchBar.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change. afterTextChanged and beforeTextChanged are left
                // empty.
                timezoneAdapter.getFilter().filter(s.toString());
            }
        });

        observeTimezones();

        return view;
    }

    /* ********************************************************************************************
     * ViewModel Events
     * ********************************************************************************************/
    private void observeTimezones() {
        accountViewModel.getTimeZoneLabels().observe(getViewLifecycleOwner(), this::onTimezonesLoaded);
    }

    private void onTimezonesLoaded(Map<String, String> timeZones) {
        // A null map leaves the list empty.
        if (timeZones != null) {
            timezoneAdapter.loadEntries(timeZones);
            timezoneAdapter.notifyDataSetChanged();
        }
    }

    /* ********************************************************************************************
     * User Interface events
     * ********************************************************************************************/
    private void onTimezoneSelected(AdapterView<?> adapterView, View ignored, int position, long ignoredAgain) {
        ViewUtils.hideKeyboard(getActivity(), getView());

        // Reads the item at the tapped position from the adapter, after any search filter is
        // applied. A null item selects nothing.
        String newTimeZoneId = (String) timezoneAdapter.getItem(position);
        if (newTimeZoneId != null) {
            accountViewModel.selectTimeZone(newTimeZoneId);
        }

        // Returns to the previous screen whether or not a timezone was selected.
        popBackStack();
    }
}
