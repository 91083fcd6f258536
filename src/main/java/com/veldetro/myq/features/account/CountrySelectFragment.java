/*
 * Lets the user pick a country during sign-up from a searchable list. onCreateView sets up the
 * list adapter, a search box that filters it, and a progress dialog. It then asks the
 * RegistrationViewModel to load countries and observes its country list and loading flag for as
 * long as the view exists. A tap maps the shown name back to a Country, logs it, and stores it in
 * the view model. It then either notifies a registered listener and goes back, or moves on to the
 * account-creation fragment.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.adapter.UserListAdapter;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.network.framework.model.userservice.Country;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public class CountrySelectFragment extends BaseFragment
{
    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    /**
     * Host activity, cast in onCreate; onCreateView and the click handler depend on it being a
     * BaseActivity.
     */
    private BaseActivity activity;

    private UserListAdapter countryAdapter;
    private DialogHelper2 progressHelper;
    /**
     * Optional callback; when set, a selection returns to the previous screen instead of opening
     * SignUpFragment.
     */
    private OnCountrySelectedListener listener;
    /**
     * Obtained from AccountSignUpActivity for the host activity in onCreateView; it holds both the
     * loaded countries and the selected one.
     */
    private RegistrationViewModel viewModel;

    interface OnCountrySelectedListener
    {
        void onCountrySelected();
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen()
    {
        return AnalyticsEvents.AnalyticsScreen.ONBOARDING_SELECT_COUNTRY;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        activity = ( BaseActivity ) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragment_searchable_list, container, false );
        setActionBarVisible( true );
        activity.setTitle( R.string.select_country );
        viewModel = AccountSignUpActivity.getSignUpViewModel( activity );

        // Starts empty; rows arrive through onCountriesChanged once the view model publishes the
        // loaded list.
        countryAdapter = new UserListAdapter( getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>() );

        ListView listView = rootView.findViewById( R.id.list_searchable );
        EditText searchBar = rootView.findViewById( com.renriza.mobilecorelibrary.R.id.search_bar );
        listView.setAdapter( countryAdapter );
        // The parent is cast to a raw AdapterView only to match onCountryItemClicked's signature.
        listView.setOnItemClickListener( ( parent, view, position, id ) -> onCountryItemClicked( ( AdapterView ) parent, view, position, id ) );
        searchBar.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                // Every keystroke re-filters the adapter, so list positions from then on refer to
                // the filtered rows, not the full list.
                countryAdapter.getFilter().filter( s.toString() );
            }

            @Override
            public void afterTextChanged( Editable s )
            {
            }
        } );
        progressHelper = new DialogHelper2( getActivity() );

        // Runs last because the observers touch countryAdapter and progressHelper, which must
        // already exist.
        observeViewModel();
        return rootView;
    }

    private void observeViewModel()
    {
        // The load is requested before observing. Both observers are bound to the view lifecycle
        // owner, so their callbacks stop when the view is destroyed.
        viewModel.loadCountries();
        viewModel.getCountries().observe( getViewLifecycleOwner(), this::onCountriesChanged );
        viewModel.getLoading().observe( getViewLifecycleOwner(), this::onLoadingChanged );
    }

    private Country findCountry( String name )
    {
        // Goes from a shown name to its Country through the adapter's name index, since the
        // adapter items are the name strings.
        return countryAdapter.getCountry( countryAdapter.indexOfName( name ) );
    }

    private void onCountriesChanged( List< Country > countries )
    {
        // A null or empty list is treated as a network failure, and the adapter keeps whatever
        // rows it already had.
        if( countries == null || countries.isEmpty() )
        {
            if( getActivity() != null )
            {
                ( ( AccountSignUpActivity ) getActivity() ).showNoNetworkError();
            }
            return;
        }

        // resetCountries replaces the backing data; notifyDataSetChanged makes the ListView redraw
        // with it.
        countryAdapter.resetCountries( countries );
        countryAdapter.notifyDataSetChanged();
    }

    private void onLoadingChanged( Boolean isLoading )
    {
        // A null value counts as not loading and dismisses the progress dialog.
        if( isLoading != null && isLoading )
        {
            progressHelper.showLoadingWithCancel( null );
        }
        else
        {
            progressHelper.resetHelper();
        }
    }

    private void onCountryItemClicked( AdapterView adapterView, View view, int position, long id )
    {
        ViewUtils.hideKeyboard( getActivity(), getView() );

        // getItem reads the current, possibly filtered, adapter, so the lookup goes by name rather
        // than by index into the full list.
        Country country = findCountry( ( String ) countryAdapter.getItem( position ) );

        Bundle bundle = new Bundle();
        // The country code is sent as the event's string value.
        bundle.putString( AnalyticsEvents.AnalyticsParam.STRING_VALUE.getValue(), country.getCode() );
        analytics.logEventWithBundle( AnalyticsEvents.AnalyticsCategory.ONBOARDING, AnalyticsEvents.AnalyticsAction.SELECT_COUNTRY, bundle );

        viewModel.selectCountry( country );

        // With a listener, the caller is notified and this screen is popped; otherwise the flow
        // moves forward to SignUpFragment, tagged account_create.
        if( listener != null )
        {
            listener.onCountrySelected();
            activity.onBackPressed();
            return;
        }

        activity.replaceAnimFragment( new SignUpFragment(), "account_create" );
    }

    public void setListener( OnCountrySelectedListener listener )
    {
        this.listener = listener;
    }
}
