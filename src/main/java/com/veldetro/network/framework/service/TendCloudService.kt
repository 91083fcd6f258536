/*
 * Wraps the CxsService endpoints for devices, firmware, settings, motion events and partner URLs.
 * Each method builds a call from its arguments and passes the caller's header map straight
 * through. It then hands the call to ApiService.enqueueCall with the callback, the response class
 * to expect and the method's own name. Nothing is kept between calls, and the only state is the
 * injected tendCloudServiceV5, which the init block fills at construction.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.tendservices.EventConfig
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.veldetro.network.framework.model.tendservices.TendDevicesList
import com.veldetro.network.framework.model.tendservices.TendMotionEventsList
import com.veldetro.network.framework.model.tendservices.TendResult
import com.veldetro.network.framework.model.tendservices.TendSettings
import com.veldetro.network.framework.model.tendservices.TendSettingsGDO
import com.veldetro.network.framework.model.tendservices.TendVersionInfo
import com.veldetro.network.framework.network.retrofit.CxsService
import javax.inject.Inject

class TendCloudService : ApiService() {

    @Inject
    lateinit var tendCloudServiceV5: CxsService

    init {
        // This must finish before any method runs, since each one reads tendCloudServiceV5.
        FrameworkComponentHolder.getComponent().injectTendCloudService(this)
    }

    fun getDeviceInfo(
        deviceId: String,
        header: Map<String, String>,
        callback: RequestCallback<TendDeviceInfo>
    ) {
        val request = tendCloudServiceV5.getDevice(deviceId, header)
        // For example, ::getDeviceInfo.name passes the string "getDeviceInfo".
        enqueueCall(request, callback, TendDeviceInfo::class.java, ::getDeviceInfo.name)
    }

    fun getDevicesList(header: Map<String, String>, callback: RequestCallback<TendDevicesList>) {
        val request = tendCloudServiceV5.getDevices(header)
        enqueueCall(request, callback, TendDevicesList::class.java, ::getDevicesList.name)
    }

    fun getFirmwareInfo(
        deviceId: String,
        header: Map<String, String>,
        callback: RequestCallback<TendVersionInfo>
    ) {
        val request = tendCloudServiceV5.getFirmwareInfo(deviceId, header)
        enqueueCall(request, callback, TendVersionInfo::class.java, ::getFirmwareInfo.name)
    }

    fun getMotionEventsFromTend(
        startDate: String,
        endDate: String,
        tagType: String,
        version: String,
        hideUnplayable: String,
        includeHidden: String,
        header: Map<String, String>,
        callback: RequestCallback<TendMotionEventsList>
    ) {
        // The six filter strings are forwarded unchanged and in this order, with no parsing or
        // defaulting here.
        val request = tendCloudServiceV5.getEvents(
            startDate,
            endDate,
            tagType,
            version,
            hideUnplayable,
            includeHidden,
            header
        )
        enqueueCall(request, callback, TendMotionEventsList::class.java, ::getMotionEventsFromTend.name)
    }

    fun getUrls(partner: String, callback: RequestCallback<EventConfig>) {
        // Unlike the other methods, this one takes no header map.
        val request = tendCloudServiceV5.getPartnerUrl(partner)
        enqueueCall(request, callback, EventConfig::class.java, ::getUrls.name)
    }

    fun removeDevice(deviceId: String, header: Map<String, String>, callback: RequestCallback<Void>) {
        val request = tendCloudServiceV5.deleteDevice(deviceId, header)
        // Expects Void, so no response model class is named for a deletion.
        enqueueCall(request, callback, Void::class.java, ::removeDevice.name)
    }

    fun updateDeviceGDO(
        deviceId: String,
        tendSettingsGDO: TendSettingsGDO,
        header: Map<String, String>,
        callback: RequestCallback<TendSettings>
    ) {
        // Sends a TendSettingsGDO through the endpoint named updateDeviceSettings, while the
        // method below sends a whole TendSettings through replaceDeviceSettings; both expect
        // TendSettings back.
        val request = tendCloudServiceV5.updateDeviceSettings(deviceId, tendSettingsGDO, header)
        enqueueCall(request, callback, TendSettings::class.java, ::updateDeviceGDO.name)
    }

    fun updateDeviceSettings(
        deviceId: String,
        tendSettings: TendSettings,
        header: Map<String, String>,
        callback: RequestCallback<TendSettings>
    ) {
        val request = tendCloudServiceV5.replaceDeviceSettings(deviceId, tendSettings, header)
        enqueueCall(request, callback, TendSettings::class.java, ::updateDeviceSettings.name)
    }

    fun updateFirmware(deviceId: String, header: Map<String, String>, callback: RequestCallback<TendResult>) {
        val request = tendCloudServiceV5.startFirmwareUpgrade(deviceId, header)
        // Calls startFirmwareUpgrade and expects a TendResult, while getFirmwareInfo is the
        // separate call that reads version info.
        enqueueCall(request, callback, TendResult::class.java, ::updateFirmware.name)
    }
}
