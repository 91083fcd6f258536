/*
 * Runs a dealer search tab where the user types a zip code or the device location is used, and
 * shows the results held by the parent FindDealerFragment's view model. onViewCreated wires up the
 * zip code input and the LiveData observers. On the first creation for a given view model, it
 * starts a location lookup through the host activity's location-service check. A location found
 * from the last known fix or one fresh update goes to findDealerByDeviceLocation; otherwise the
 * zip code views are reset. Views are read through viewCache, which onDestroyView empties along
 * with any pending location updates.
 */
package com.veldetro.myq.features.dealer

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.FindDealerAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.view.SeparatedEditTextContainer
import com.veldetro.myq.view.ViewUtils
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleOrInvisible
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.textfield.TextInputEditText
import myq.sdk.ApiRegistry
import myq.sdk.data.model.DealerRecord

class DealerTabZipCodeFragment : ViewCacheFragment() {
  private lateinit var fusedLocationClient: FusedLocationProviderClient

  private val activityLazy = lazy { requireActivity() as SessionActivity }

  /**
   * The view model belongs to the parent fragment, so it outlives this tab's view; a parent of any
   * other type makes this cast throw.
   */
  private val viewModelLazy = lazy { (requireParentFragment() as FindDealerFragment).viewModel }

  private val adapterLazy = lazy { FindDealerAdapter(DealerRecordSelectionListener(this)) }

  /**
   * Serves the single-update request: it removes itself after the first result, and a null
   * location falls back to zip code entry via initViews.
   */
  private val locationCallback = object : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
      val location = locationResult.lastLocation
      if (location != null) {
        requireViewModel().findDealerByDeviceLocation(location)
      } else {
        initViews()
      }
      fusedLocationClient.removeLocationUpdates(this)
    }
  }

  private fun initLocationClient() {
    fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireHostActivity())
    // The callback gets a request code: 0 goes on to read the location, and any other value only
    // re-initialises the zip code views.
    requireHostActivity().isLocationServiceEnabled(true, true,
      R.string.turn_on_location, R.string.dealer_location_services_description,
      R.string.Cancel, R.string.Turn_On) { requestCode ->
      if (requestCode == 0) {
        ViewUtils.hideKeyboard(context, findViewCached(ViewIds.zipCodeContainer) as SeparatedEditTextContainer?)
        // lastLocation can complete with no cached fix, so that case asks for one fresh update
        // instead.
        fusedLocationClient.lastLocation.addOnCompleteListener { result ->
          val location = result.result
          if (location != null) {
            requireViewModel().findDealerByDeviceLocation(location)
          } else {
            requestLocationUpdates()
          }
        }
      } else {
        initViews()
      }
    }
  }

  private fun requireHostActivity() = activityLazy.value

  private fun requireViewModel() = viewModelLazy.value

  private fun getDealerAdapter() = adapterLazy.value

  private fun selectDealer(dealerRecord: DealerRecord) {
    requireViewModel().setSelectedDealer(dealerRecord)
  }

  override fun clearViews() {
    viewCache.clear()
  }

  override fun getLayoutResId() = R.string.find_dealer_tab_zip_code

  override fun initViews() {
    (findViewCached(ViewIds.zipCodeContainer) as SeparatedEditTextContainer).focusFirstEditText(true)
    (findViewCached(ViewIds.notFoundText) as TextView).visibility = View.GONE
  }

  // Looks the view up once in the fragment's view and caches it; null while there is no view or no match.
  fun findViewCached(id: Int): View? {
    // Cache hits skip findViewById; the cache is emptied in onDestroyView, so a recreated view
    // never gets views from the old layout.
    viewCache[id]?.let { return it }
    val found = view?.findViewById<View>(id) ?: return null
    viewCache[id] = found
    return found
  }

  private fun observeViewModel() {
    requireViewModel().let {
      it.dealers.observe(viewLifecycleOwner) { dealers ->
        if (dealers != null && (isResumed || dealers.isNotEmpty())) {
          getDealerAdapter().updateItems(dealers)
        }
      }
      // Only true changes the message text; false leaves whatever text was last set.
      it.hasError.observe(viewLifecycleOwner) { hasError ->
        if (hasError) {
          (findViewCached(ViewIds.notFoundText) as TextView).text = getString(R.string.find_dealer_not_available)
        }
      }
      // True shows the message and hides the list. The message text depends on whether the last
      // search was by location.
      it.noDealersFound.observe(viewLifecycleOwner) { notFound ->
        (findViewCached(ViewIds.notFoundText) as TextView).text = getString(
          if (requireViewModel().isLocationSearch) R.string.find_dealer_not_found_dealers_by_location
          else R.string.find_dealer_not_found_dealers_by_zip_code
        )
        (findViewCached(ViewIds.recyclerView) as RecyclerView).visibility = if (notFound) View.GONE else View.VISIBLE
        (findViewCached(ViewIds.notFoundText) as TextView).visibility = if (notFound) View.VISIBLE else View.GONE
      }
      // Shows the spinner only while a search is running.
      it.inProgress.observe(viewLifecycleOwner) { inProgress ->
        (findViewCached(ViewIds.spinner) as ProgressBar).setVisibleIfTrue(inProgress)
      }
      it.noResults.observe(viewLifecycleOwner) { noResults ->
        (findViewCached(ViewIds.errorText) as TextView).setVisibleOrInvisible(noResults)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
    inflater.inflate(R.layout.fragment_find_dealer_tab_zip_code, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
    // The client is set only in initLocationClient, which runs once per view model; without this
    // check a later view's teardown would throw on the unset lateinit.
    if (::fusedLocationClient.isInitialized) {
      fusedLocationClient.removeLocationUpdates(locationCallback)
    }
    clearViews()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupZipCodeInput()
    observeViewModel()

    if (requireHostActivity().isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
      // Only when fine location permission is already granted, the keyboard is hidden via a posted
      // task 100 ms later rather than immediately.
      view.postDelayed({
        ViewUtils.hideKeyboard(context, findViewCached(ViewIds.zipCodeContainer) as SeparatedEditTextContainer?)
      }, 100)
    }

    // The flag lives on the shared view model, so recreating this tab's view does not trigger the
    // location prompt and lookup again.
    if (!requireViewModel().isLocationRequested) {
      requireViewModel().isLocationRequested = true
      initLocationClient()
    }
  }

  private fun setupZipCodeInput() {
    // Premium users get the extra text field, and the container is reset and switched to
    // capital-letter input.
    if (requireViewModel().isPremium) {
      (findViewCached(ViewIds.canadaEditText) as TextInputEditText).setVisibleIfTrue(true)
      (findViewCached(ViewIds.zipCodeContainer) as SeparatedEditTextContainer).reset()
      (findViewCached(ViewIds.zipCodeContainer) as SeparatedEditTextContainer).setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
    }

    (findViewCached(ViewIds.zipCodeContainer) as SeparatedEditTextContainer).onAllDataEntered = { zipCode ->
        if (isResumed) {
          // Only a resumed fragment reacts, so entry finishing while paused starts no search or
          // tracking event.
          ApiRegistry.trackerApi.dealerTracker.trackEvent(zipCode)
          requireViewModel().findDealerRecordsByZipCode(zipCode)
          ViewUtils.hideKeyboard(requireHostActivity(), view)
        }
    }
    (findViewCached(ViewIds.zipCodeContainer) as SeparatedEditTextContainer).onTextChanged = { _ ->
      (findViewCached(ViewIds.errorText) as TextView).setVisibleOrInvisible(false)
    }
    (findViewCached(ViewIds.recyclerView) as RecyclerView).adapter = getDealerAdapter()
  }

  @SuppressLint("MissingPermission")
  private fun requestLocationUpdates() {
    // A single high-accuracy fix is requested; numUpdates = 1 ends the request after one result
    // even if the callback did not remove itself.
    val request = LocationRequest().apply {
      priority = LocationRequest.PRIORITY_HIGH_ACCURACY
      interval = 3L
      fastestInterval = 0L
      numUpdates = 1
    }
    // Results arrive on the looper of the thread that makes this call.
    fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper())
  }

  /**
   * Keyed by view id; filled lazily by findViewCached.
   */
  val viewCache: MutableMap<Int, View> = mutableMapOf()

  /**
   * Wraps the fragment so adapter taps are passed to selectDealer, which stores the choice on the
   * shared view model.
   */
  private class DealerRecordSelectionListener(private val fragment: DealerTabZipCodeFragment) : (DealerRecord) -> Unit {
    override fun invoke(dealerRecord: DealerRecord) {
      fragment.selectDealer(dealerRecord)
    }
  }
}
