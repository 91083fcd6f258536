/*
 * Creates, lists, updates and deletes scenes for an account through the injected interface, which
 * is imported under an alias because it shares this class's name. Each method passes the API
 * version value straight into the request. It then queues the call under a fixed name that, unlike
 * the names in DeviceService2, leaves the version out.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.ruleservice.RuleListResponse
import com.veldetro.network.framework.model.ruleservice.Schedule
import com.veldetro.network.framework.network.retrofit.SceneService as SceneServiceApi
import javax.inject.Inject

class SceneService : ApiService() {

    @Inject
    lateinit var sceneServiceApi: SceneServiceApi

    init {
        FrameworkComponentHolder.getComponent().injectSceneService(this)
    }

    fun createScene(version: ApiVersion, accountId: String, jsonBody: String, callback: RequestCallback<Schedule>) {
        // The !! throws NullPointerException if the helper yields no body, so a bad argument fails
        // here before any request is queued; updateScene does the same.
        val body = jsonBody(jsonBody)!!
        val call = sceneServiceApi.createScene(version.value, accountId, body)
        val callName = "createScene"
        enqueueCall(call, callback, Schedule::class.java, callName)
    }

    fun deleteScene(version: ApiVersion , accountId: String, scheduleId: String, callback: RequestCallback<Void>) {
        val call = sceneServiceApi.deleteScene(version.value, accountId, scheduleId)
        val callName = "deleteScene"
        enqueueCall(call, callback, Void::class.java, callName)
    }

    /**
     * Despite the singular name, this fetches the account's scenes as one RuleListResponse.
     */
    fun getScene(version: ApiVersion , accountId: String, callback: RequestCallback<RuleListResponse>) {
        val call = sceneServiceApi.getScenes(version.value, accountId)
        val callName = "getScene"
        enqueueCall(call, callback, RuleListResponse::class.java, callName)
    }

    fun updateScene(version: ApiVersion , accountId: String, scheduleId: String, jsonBody: String, callback: RequestCallback<Void>) {
        val body = jsonBody(jsonBody)!!
        val call = sceneServiceApi.updateScene(version.value, accountId, scheduleId, body)
        val callName = "updateScene"
        enqueueCall(call, callback, Void::class.java, callName)
    }
}
