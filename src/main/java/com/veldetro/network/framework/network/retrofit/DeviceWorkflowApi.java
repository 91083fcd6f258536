package com.veldetro.network.framework.network.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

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
    @PUT("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/start_workflow")
    Call<ResponseBody> startWorkflow(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId,
            @Body StartLearningBody startLearningBody
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/continue_workflow
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/continue_workflow")
    Call<ResponseBody> continueWorkflow(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/typed_workflow_status
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/typed_workflow_status")
    Call<ResponseBody> getTypedWorkflowStatus(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/cancel_workflow
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/cancel_workflow")
    Call<ResponseBody> cancelWorkflow(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * Route Uri: api/v5.1/accounts/{accountId}/devices/{deviceId}/programmable_devices
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/v5.1/accounts/{accountId}/devices/{deviceId}/programmable_devices")
    Call<ResponseBody> getProgrammableDevices(
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * Route Uri: api/v5/oemtx/questions
     * @param query         Kotlin Data Type: Map&lt;String, String&gt;
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/v5/oemtx/questions")
    Call<ResponseBody> getOemQuestions(
            @QueryMap Map<String, String> query
            );

    /**
     * Route Uri: api/v5.1/accounts/{accountId}/devices/{deviceId}/stop_learn_process
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @PUT("api/v5.1/accounts/{accountId}/devices/{deviceId}/stop_learn_process")
    Call<ResponseBody> stopLearnProcess(
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/sensor_connected
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/{apiVersion}/accounts/{accountId}/devices/{deviceId}/sensor_connected")
    Call<ResponseBody> getSensorConnected(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId,
            @QueryMap Map<String, String> query
            );

    /**
     * Route Uri: api/v5.1/accounts/{accountId}/devices/{deviceId}/start_learn_process
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @PUT("api/v5.1/accounts/{accountId}/devices/{deviceId}/start_learn_process")
    Call<ResponseBody> startLearnProcess(
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );
}
