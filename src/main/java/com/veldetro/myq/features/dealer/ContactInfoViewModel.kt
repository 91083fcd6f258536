package com.veldetro.myq.features.dealer

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.UserProfile
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.ProfileApi

/**
 * Each default comes from ApiRegistry or MyQTools, and any argument passed in takes its place.
 */
class ContactInfoViewModel @JvmOverloads constructor(
	application : Application = MyQTools.application,
	accountApi : AccountApi = ApiRegistry.accountApi,
	private val profileApi : ProfileApi = ApiRegistry.profileApi
) : BaseHeaderSequenceViewModel(application) {

	override fun getTitleResId() = R.string.contact_info_title
	override fun getSubtitleResId() = R.string.contact_info_subtitle

	/**
	 * Read once at construction. It seeds every edit field and is the baseline for hasChanges(),
	 * so later changes to the stored profile are not seen here.
	 */
	val account = accountApi.userProfile

	/** Latest edit value for phone number **/
	fun getPhone() = phone
	fun setPhone(value : String) {
		phone = value
		refreshSaveEnabled()
	}
	private var phone : String = account.mobilePhone

	/** Latest edit value for Address Line 1 **/
	fun getAddressLine1() = addressLine1
	fun setAddressLine1(value : String) {
		addressLine1 = value
		refreshSaveEnabled()
	}
	private var addressLine1 : String = account.streetName

	/** Latest edit value for Address Line 2 **/
	fun getAddressLine2() = addressLine2
	fun setAddressLine2(value : String) {
		addressLine2 = value
		refreshSaveEnabled()
	}
	private var addressLine2 : String = account.street2Name

	/** Latest edit value for City **/
	fun getCity() = city
	fun setCity(value : String) {
		city = value
		refreshSaveEnabled()
	}
	private var city : String = account.cityName

	/** Latest edit value for State **/
	fun getState() = state
	fun setState(value : String) {
		state = value
		refreshSaveEnabled()
	}
	private var state : String = account.stateCode

	/** Latest edit value for Zip **/
	fun getZip() = zip
	fun setZip(value : String) {
		zip = value
		refreshSaveEnabled()
	}
	private var zip : String = account.streetPostalCode


	/* --
		Data Binding
	-- */
	val saveEnabled = MutableLiveData<Boolean>(false)
	/**
	 * Has no value until the first isZipEmpty() call.
	 */
	val zipError = MutableLiveData<Boolean>()

	/* --
		Events
	-- */
	val loading = SingleLiveEvent<Boolean>()
	val successEvent = SingleLiveEvent<Unit>()
	val errorEvent = SingleLiveEvent<Unit>()


	/* --
		Behavior
	-- */
	private fun updateProfile() {
		// loading is cleared inside the callback before the result event, so the fragment hides
		// progress before it shows the error or finishes.
		loading.value = true
		profileApi.updateProfile(buildProfileModel()) { result ->
			loading.value = false
			result.fold(
				{ successEvent.value = Unit },
				{ errorEvent.value = Unit }
			)
		}
	}

	/** Reflect hasChanges in saveEnabled **/
	private fun refreshSaveEnabled() {
		saveEnabled.value = hasChanges()
	}

	private fun buildProfileModel() : UserProfile {
		// copy keeps every address field not listed here, and the outer copy keeps name, email and
		// everything else from the loaded account.
		val address : UserProfile.Address = account.address.copy(
			streetName = addressLine1,
			street2Name = addressLine2,
			streetPostalCode = zip,
			stateCode = state,
			cityName = city
		)
		return account.copy(
			address = address,
			primaryPhone = phone
		)
	}

	/**
	 * This compares against the loaded values, not the previous edit: typing "a" and deleting it
	 * returns false again.
	 */
	fun hasChanges(): Boolean {
		return phone     		!= account.mobilePhone ||
			   addressLine1 	!= account.streetName ||
			   addressLine2 	!= account.street2Name ||
			   city     		!= account.cityName ||
			   state    		!= account.stateCode ||
			   zip          	!= account.streetPostalCode
   }

	/**
	 * Validate the Zip code that could be empty string until the user enter a valid Zip
	 */
	fun isZipEmpty(): Boolean {
		// Only length is checked, so a zip of spaces counts as present. A non-empty zip sets the
		// flag false, clearing an earlier error.
		zipError.value = (zip.length == 0)
		return (zip.length == 0)
	}

	/**
	 * If zip field is empty then don't save, by other way, save the profile
	 */
	fun saveProfile() {
		// Repeats the zip check, because this runs from the confirmation dialog after the check
		// made on the save tap.
		if (zip.length > 0)
			updateProfile()
	}

	}
