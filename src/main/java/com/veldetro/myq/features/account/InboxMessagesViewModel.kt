/*
 * Backs an inbox screen: it serves the message list from an item provider, marks deletions and
 * reads through that provider's filter calls, and relays account and profile changes as
 * dataChangedEvent. It adds itself as a listener to both event sources at construction and removes
 * itself in onCleared, so it listens for exactly its view model lifetime. Dealer-badge visibility
 * and health-report sharing are resolved in viewModelScope coroutines and published as LiveData.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.InboxMessage
import myq.sdk.common.misc.ItemProvider
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.features.badge.LockDeviceBadge
import myq.sdk.common.misc.features.badge.MyDealerBadge
import myq.sdk.common.misc.features.badge.WhatIsNewBadge
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.account.AccountEvents

class InboxMessagesViewModel(
    private val features: FeatureFlags = MyQTools.features,
    private val messageProvider: ItemProvider = MyQUtils.getItemProvider(features),
    deviceManager: DeviceManager = MyQTools.deviceManager,
    private val accountChangesObservable: AccountEvents = ApiRegistry.accountApiAlias,
    private val profileChangesObservable: AccountEvents = ApiRegistry.profileApiAlias,
    private val whatsNewBadge: WhatIsNewBadge = MyQTools.mainBadge.whatIsNewBadge,
    private val myDealerBadge: MyDealerBadge = MyQTools.mainBadge.myDealerBadge,
    accountApi: AccountApi = ApiRegistry.accountApi,
    private val diagnosticsApi: AccountApi3 = ApiRegistry.diagnosticsApi,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper
): ViewModel(), AccountEvents.AccountListener {

    /**
     * Kotlin runs initializers in declaration order, so this block runs before accountBadgeSync
     * and the event fields below are assigned; registerObservers uses only constructor properties.
     */
    init {
        registerObservers()
    }

    private val accountBadgeSync: LockDeviceBadge = LockDeviceBadge(deviceManager)
    val deletedMessage = SingleLiveEvent<InboxMessage>()
    private val messageReadEvent = SingleLiveEvent<Void>()
    val dataChangedEvent = SingleLiveEvent<Void>()
    private val myDealerBadgeVisible = SingleLiveEvent<Boolean>()
    val sharingEnabled = MutableLiveData(false)
    lateinit var inboxMessage : InboxMessage


    private fun registerObservers() {
        accountChangesObservable.addListener(this)
        profileChangesObservable.addListener(this)
    }
    private fun unregisterObservers() {
        accountChangesObservable.removeListener(this)
        profileChangesObservable.removeListener(this)
    }

    override fun onCleared() {
        super.onCleared()
        unregisterObservers()
    }

    /**
     * Every update set, empty or not, produces one dataChangedEvent; its contents are not
     * inspected.
     */
    override fun onItemsChanged(dataSet: Set<AccountApi.AccountUpdate>) {
        dataChangedEvent.call()
    }

    fun canShareHealthReport() : Boolean{
        return diagnosticsApi.isSignedIn()
    }

    fun syncMyDealerBadge() {
        viewModelScope.launch {
            myDealerBadge.syncBadge()
            // Read after syncBadge returns in the same coroutine, so the posted value reflects the
            // finished sync.
            myDealerBadgeVisible.value = myDealerBadge.shouldShowBadge()
        }
    }

    fun enableDealerPreference() {
        // All three must hold; once the flag is written, the last condition blocks any further
        // write.
        if (features.isDealerPromptEnabled() && myDealerBadge.shouldShowBadge() && !preferenceHelper.isNavigatedToDealerViaBadge()) {
            preferenceHelper.setNavigatedToDealerViaBadge(true)
        }
    }

    fun deleteMessage(message : InboxMessage) {
        // A message with a null id skips the provider filter but is still posted as deleted.
        message.getMessageId()?.let { messageProvider.setFilter(it) }
        deletedMessage.value = message
    }

    fun getMessageList() : ArrayList<InboxMessage> {
        return messageProvider.items
    }

    fun getMessageRead() : LiveData<Void> {
        return messageReadEvent
    }

    fun refreshSharingEnabled() {
        // When not signed in, sharingEnabled keeps its current value (false at start); any
        // hasSession error sets it false.
        if(canShareHealthReport()) {
            viewModelScope.launch {
                diagnosticsApi.hasSession().fold(
                    doSuccess = { sharingEnabled.value = it },
                    doError = { sharingEnabled.value = false }
                )
            }
        }
    }

    fun getMyDealerBadgeVisibleLive() : LiveData<Boolean> {
        return myDealerBadgeVisible
    }

    fun markMessageRead(id: String) {
        // Marking goes through the provider's filter; observers are told only after it is
        // applied.
        messageProvider.applyFilter(id)
        messageReadEvent.call()
    }
}
