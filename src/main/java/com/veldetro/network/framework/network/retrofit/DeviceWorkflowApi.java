package com.veldetro.network.framework.network.retrofit;

import java.util.Map;

import okhttp3.f0;

import retrofit2.http.a;
import retrofit2.http.f;
import retrofit2.http.p;
import retrofit2.http.s;
import retrofit2.http.u;

import com.veldetro.network.framework.model.vgdoservice.body.StartLearningBody;

/**
 * Device workflow and learn-process routes for one device under an account. Most routes take
 * apiVersion as a path value, but getProgrammableDevices, stopLearnProcess and startLearnProcess
 * are fixed at v5.1 and getOemQuestions at v5, so changing the version that callers pass does not
 * move those four. startWorkflow is the only route here that sends a body, a StartLearningBody.
 * startLearnProcess and stopLearnProcess send none and name the device by path alone.
 * getOemQuestions is the only route with no account or device in its path; everything it sends
 * comes from the query map. getSensorConnected is the only route that takes both path values and a
 * map, and its javadoc lists no entry for that map. The start, continue and cancel workflow routes
 * share one path prefix and differ only in the last segment, so a rename on the server touches all
 * of them.
 */
public interface DeviceWorkflowApi {

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/start_workflow
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @param startLearningBody
     * @return              Kotlin Data Type: ResponseBody
     */
    @p("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/start_workflow")
    retrofit2.b<f0> startWorkflow(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId,
            @a StartLearningBody startLearningBody
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/continue_workflow
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @p("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/continue_workflow")
    retrofit2.b<f0> continueWorkflow(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/typed_workflow_status
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/typed_workflow_status")
    retrofit2.b<f0> getTypedWorkflowStatus(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/cancel_workflow
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @p("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/cancel_workflow")
    retrofit2.b<f0> cancelWorkflow(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * Route Uri: api/v5.1/accounts/{accountId}/devices/{deviceId}/programmable_devices
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/v5.1/accounts/{accountId}/devices/{deviceId}/programmable_devices")
    retrofit2.b<f0> getProgrammableDevices(
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * Route Uri: api/v5/oemtx/questions
     * @param query         Kotlin Data Type: Map&lt;String, String&gt;
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/v5/oemtx/questions")
    retrofit2.b<f0> getOemQuestions(
            @u Map<String, String> query
            );

    /**
     * Route Uri: api/v5.1/accounts/{accountId}/devices/{deviceId}/stop_learn_process
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @p("api/v5.1/accounts/{accountId}/devices/{deviceId}/stop_learn_process")
    retrofit2.b<f0> stopLearnProcess(
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/sensor_connected
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/sensor_connected")
    retrofit2.b<f0> getSensorConnected(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId,
            @u Map<String, String> query
            );

    /**
     * Route Uri: api/v5.1/accounts/{accountId}/devices/{deviceId}/start_learn_process
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @p("api/v5.1/accounts/{accountId}/devices/{deviceId}/start_learn_process")
    retrofit2.b<f0> startLearnProcess(
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );
}
