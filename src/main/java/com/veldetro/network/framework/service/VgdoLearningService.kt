/*
 * Builds requests for door-opener workflows, brand questions, programmable devices and sensors.
 * Each call goes to the inherited enqueueCall together with its callback, response class and
 * label. Two injected API interfaces, one named V5 and one named V6, back the class, and both are
 * set in init through the shared component. The start, continue, cancel and typed-status methods
 * choose between the two at runtime from their ApiVersion argument, while every other method is
 * fixed to one interface. No state is kept between calls apart from the two API fields.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.vgdoservice.MessageTypeDto
import com.veldetro.network.framework.model.vgdoservice.ProgrammableDevicesResponse
import com.veldetro.network.framework.model.vgdoservice.QuestionDto
import com.veldetro.network.framework.model.vgdoservice.ReadyToLearnStatus
import com.veldetro.network.framework.model.vgdoservice.SensorConnectionStatus
import com.veldetro.network.framework.model.vgdoservice.body.StartLearningBody
import com.veldetro.network.framework.network.retrofit.DeviceWorkflowApi
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerWorkflowApi
import javax.inject.Inject

class VgdoLearningService : ApiService() {

    @Inject
    internal lateinit var vgdoServiceV5: DeviceWorkflowApi

    @Inject
    internal lateinit var vgdoServiceV6: DoorOpenerWorkflowApi

    init {
        FrameworkComponentHolder.getComponent().injectVgdoLearningService(this)
    }

    /**
     * This goes to the V5 interface with no version argument. getBrandQuestionsV6 uses the same
     * label, getBrandQuestions, so the label alone does not tell the two apart.
     */
    internal fun getBrandQuestions(params: Map<String, String>, callback: RequestCallback<QuestionDto>) {

        enqueueCall(
            vgdoServiceV5.getOemQuestions(params),
            callback,
            QuestionDto::class.java,
            "getBrandQuestions"
        )
    }

    /**
     * This always uses the V6 interface, but it forwards whatever apiVersion the caller passes,
     * whether or not that is v6_0.
     */
    internal fun getBrandQuestionsV6(
        apiVersion: ApiVersion,
        accountId: String,
        deviceId: String,
        params: Map<String, String>,
        callback: RequestCallback<QuestionDto>
    ) {

        enqueueCall(
            vgdoServiceV6.getBrandingQuestions(
                apiVersion.value,
                accountId,
                deviceId,
                params
            ),
            callback,
            QuestionDto::class.java,
            "getBrandQuestions"
        )
    }

    internal fun getTypedWorkFlowStatus(
        apiVersion: ApiVersion,
        accountId: String,
        deviceId: String,
        callback: RequestCallback<MessageTypeDto>
    ) {
        // Only an exact match with v6_0 selects the V6 interface, and every other version goes to
        // V5 carrying its own value. For example, v6_0 calls
        // vgdoServiceV6.getTypedWorkflowStatus(v6_0.value, …), while any other version calls
        // vgdoServiceV5 with that version's value.
        val call = if (apiVersion == ApiVersion.v6_0) {
            vgdoServiceV6.getTypedWorkflowStatus(apiVersion.value, accountId, deviceId)
        } else {
            vgdoServiceV5.getTypedWorkflowStatus(apiVersion.value, accountId, deviceId)
        }
        enqueueCall(
            call,
            callback,
            MessageTypeDto::class.java,
            "getTypedWorkFlowStatus"
        )
    }

    internal fun getAvailableVGDOs(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<ProgrammableDevicesResponse>
    ) {
        enqueueCall(
            vgdoServiceV5.getProgrammableDevices(accountId, deviceId),
            callback,
            ProgrammableDevicesResponse::class.java,
            "getAvailableVGDOs"
        )
    }

    internal fun startLearningDoor(
        apiVersion: ApiVersion,
        accountId: String,
        deviceId: String,
        body: StartLearningBody,
        callback: RequestCallback<Void>
    ) {
        // This follows the same version rule as getTypedWorkFlowStatus, and the StartLearningBody
        // is passed unchanged to whichever interface is chosen.
        val call = if (apiVersion == ApiVersion.v6_0) {
            vgdoServiceV6.startWorkflow(
                apiVersion.value, accountId, deviceId, body
            )
        } else {
            vgdoServiceV5.startWorkflow(
                apiVersion.value, accountId, deviceId, body)
        }

        enqueueCall(call, callback, Void::class.java, "startLearningDoor")
    }

    internal fun continueLearningDoor(
        apiVersion: ApiVersion,
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>
    ) {
        // This uses the same v6_0-only switch and sends no body, only the ids.
        val call = if (apiVersion == ApiVersion.v6_0) {
            vgdoServiceV6.continueWorkflow(
                apiVersion.value, accountId, deviceId
            )
        } else {
            vgdoServiceV5.continueWorkflow(apiVersion.value, accountId, deviceId)
        }
        enqueueCall(call, callback, Void::class.java, "continueLearningDoor")
    }

    internal fun cancelLearningDoor(apiVersion: ApiVersion, accountId: String, deviceId: String, callback: RequestCallback<Void>) {
        // Because this uses the same switch, passing the same apiVersion as startLearningDoor
        // reaches the same interface.
        val call = if (apiVersion == ApiVersion.v6_0) {
            vgdoServiceV6.cancelWorkflow(apiVersion.value, accountId, deviceId)
        } else {
            vgdoServiceV5.cancelWorkflow(apiVersion.value, accountId, deviceId)
        }
        enqueueCall(call, callback, Void::class.java, "cancelLearningDoor")
    }

    /**
     * Neither this method nor stopSensorLearning takes a version, and both always go to V5.
     */
    internal fun startSensorLearnProcess(accountId: String, deviceId: String, callback: RequestCallback<ReadyToLearnStatus>) {
        enqueueCall(
            vgdoServiceV5.startLearnProcess(accountId, deviceId),
            callback,
            ReadyToLearnStatus::class.java,
            "startSensorLearnProcess"
        )
    }

    /**
     * apiVersion is forwarded as its value, but the call always goes to V5, even for v6_0; params
     * is passed unchanged.
     */
    internal fun getSensorConnectionStatus(
        apiVersion: ApiVersion,
        accountId: String,
        deviceId: String,
        params: Map<String, String>,
        callback: RequestCallback<SensorConnectionStatus>
    ) {
        enqueueCall(
            vgdoServiceV5.getSensorConnected(apiVersion.value, accountId, deviceId, params),
            callback,
            SensorConnectionStatus::class.java,
            "getSensorConnectionStatus"
        )
    }

    internal fun stopSensorLearning(accountId: String, deviceId: String, callback: RequestCallback<Void>) {
        enqueueCall(
            vgdoServiceV5.stopLearnProcess(accountId, deviceId),
            callback,
            Void::class.java,
            "stopSensorLearning"
        )
    }

}
