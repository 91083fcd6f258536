/*
 * Loads the PIN entries for the account's keypad gateway and publishes them to the UI through
 * one-shot LiveData events. refresh clears the empty state and calls loadPinsFromDevice. That
 * method finds the gateway serial, asks PinApi for its pins and splits them by role into a
 * PinsDataSource, then loads guests and hands them to fetchPinDetails. That step gathers co-owner
 * accounts that have no PIN and that the current user may manage, and publishes them both as an
 * ActiveUserAccountList and as list items.
 */
package com.veldetro.myq.features.pins

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.adapter.GuestListAdapter2.GuestListItem
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.DeviceInfo
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.pin.PinApi

class PinsViewModel(
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val userDevicePinApi: PinApi = ApiRegistry.pinApi,
    private val deviceApi: DeviceApi = ApiRegistry.deviceApi,
    private val guestApi: GuestApi = ApiRegistry.guestApi,
) : ViewModel() {

    /**
     * Set false when a PIN fetch starts and true once non-empty pins have been published, so it
     * stays false after an error or an empty result of that fetch.
     */
    var isReady = false

    private val _pinsData = SingleLiveEvent<PinsDataSource>()
    val pinsData: LiveData<PinsDataSource> get() = _pinsData

    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _emptyState = SingleLiveEvent<Boolean>()
    val emptyState: LiveData<Boolean> get() = _emptyState

    private val _activeAccounts = SingleLiveEvent<ActiveUserAccountList>()
    val activeAccounts: LiveData<ActiveUserAccountList> get() = _activeAccounts

    private val _pinListItems = SingleLiveEvent<List<GuestListItem>>()
    val pinListItems: LiveData<List<GuestListItem>> get() = _pinListItems

    /**
     * Owners may manage any entry. A co-owner may not touch an owner's entry, may touch another
     * co-owner's entry only when lastUpdate equals their own user id, and may touch any other
     * entry. Everyone else needs lastUpdate to equal their user id.
     */
    private fun isPinAllowed(device: DeviceInfo): Boolean {
        if (accountApi.config.isOwner)
            return true

        return when {
            accountApi.config.isCoOwner -> when {
                device.firstItem?.isOwner == true -> false
                device.firstItem?.isCoOwner == true -> device.lastUpdate == accountApi.userId
                else -> true
            }
            else -> device.lastUpdate == accountApi.userId
        }
    }

    /**
     * Only one owner is kept: if two pins carry the Owner role the later one wins, and with none
     * the owner is an empty PinInfo(). Any other role value goes to guests, which become
     * quickPasses.
     */
    private fun splitPins(pins: List<PinInfo>): PinsDataSource {
        var owner = PinInfo()
        val coOwners = mutableListOf<PinInfo>()
        val guests = mutableListOf<PinInfo>()
        pins.forEach { pin ->
            when (pin.accountUserRole) {
                AccountRole.RoleType.Owner -> owner = pin
                AccountRole.RoleType.CoOwner -> coOwners.add(pin)
                else -> guests.add(pin)
            }
        }

        return PinsDataSource(
            coOwners,
            guests,
            owner
        )
    }

    private fun loadPinsFromDevice() {
        _loading.value = true
        val pinDeviceName = findPinDeviceName()

        // Without a VKP gateway there is nothing to query, so loading ends and the empty state
        // shows without calling PinApi.
        if (pinDeviceName == null) {
            _loading.value = false
            _emptyState.value = true
        } else {
            isReady = false
            // The callback clears loading first so the spinner ends on both success and error.
            userDevicePinApi.getPins(accountApi.accountId, pinDeviceName) { result ->
                _loading.value = false
                result.onError {
                    _emptyState.value = true
                }
                result.onSuccess { pins ->

                    val isEmpty = pins.isEmpty()
                    when (isEmpty) {
                        true -> _emptyState.value = true
                        false -> {
                            // isEmpty is false here, so this hides the empty state.
                            _emptyState.value = isEmpty
                            val dataSource = splitPins(pins)
                            _pinsData.value = dataSource
                            // The guest load starts only after pins are published, because
                            // fetchPinDetails needs this pins list to drop accounts that already
                            // have a PIN.
                            guestApi.loadGuests(true) { guestResult ->
                                fetchPinDetails(pins, guestResult)
                            }
                            isReady = true
                        }
                    }
                }
            }
        }
    }

    private fun fetchPinDetails(
        pins: List<PinInfo>,
        guestResult: ApiResult<*, List<GuestApi.GuestChange>>
    ) {
        // A UserAdded change is kept when no pin's accountUserId equals user.name, the user's
        // first item is a co-owner and isPinAllowed passes. When the guest load fails or returns
        // no changes, neither event is updated.
        guestResult.onSuccess { result ->
            if (result.isNotEmpty()) {
                // Added users that have no pin yet
                val accounts =
                    result.filterIsInstance<GuestApi.GuestChange.UserAdded>()
                        .filter { userAdded -> pins.none { pin -> pin.accountUserId == userAdded.user.name } }
                        .map { userAdded -> userAdded.user }
                        .filter { user -> user.firstItem?.isCoOwner == true && isPinAllowed(user) }

                // One list feeds both events, so activeAccounts and pinListItems describe the same
                // accounts.
                ActiveUserAccountList(accounts).also {
                    _activeAccounts.value = it
                    _pinListItems.value = buildPinItems(it)
                }
            }
        }
    }

    /**
     * Each co-owner account becomes one GuestItem in input order, with no headers added.
     */
    private fun buildPinItems(pins: ActiveUserAccountList): List<GuestListItem> {
        val list: MutableList<GuestListItem> = mutableListOf()
        list.addAll(pins.coOwners.map { GuestListItem.ContentItem.GuestItem(it) })
        return list
    }

    /**
     * Picks the serial number of the first VKP gateway (the keypad, which the PIN
     * service addresses by serial); null when there is none, which loadPinsFromDevice shows as the
     * empty state.
     */
    fun findPinDeviceName() = deviceApi.allDevices
        .filter { DeviceProperties.isGatewayVkp(it) }
        .map { it.serialNumber }
        .firstOrNull()

    /**
     * Unlike findPinDeviceName, this checks the gateway device list by device type string rather
     * than going through DeviceProperties on all devices.
     */
    fun hasGatewayVkp(): Boolean =
        deviceApi.getGatewayDevices().filter { it.deviceType == DeviceType3.GATEWAY_VKP.mwString }.any()

    /**
     * Clears the empty state before reloading so an earlier empty result does not linger while
     * loading.
     */
    fun refresh() {
        _emptyState.value = false
        loadPinsFromDevice()
    }

    /**
     * The parcel layout is a count followed by that many serialized DeviceInfo entries. The
     * constructor reads them in the order writeToParcel writes them, so the two must change
     * together.
     */
    data class ActiveUserAccountList(val coOwners: List<DeviceInfo>) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.let {
                val size = it.readInt()
                val list = ArrayList<DeviceInfo>(size)
                for (i in 0 until size) {
                    list.add(it.readSerializable() as DeviceInfo)
                }
                list
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(coOwners.size)
            coOwners.forEach { parcel.writeSerializable(it) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ActiveUserAccountList> {
            override fun createFromParcel(parcel: Parcel): ActiveUserAccountList {
                return ActiveUserAccountList(parcel)
            }

            override fun newArray(size: Int): Array<ActiveUserAccountList?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * quickPasses holds every pin whose role is neither Owner nor CoOwner.
     */
    data class PinsDataSource(
        val coOwners: List<PinInfo>,
        val quickPasses: List<PinInfo>,
        val primaryOwner: PinInfo
    )
}
