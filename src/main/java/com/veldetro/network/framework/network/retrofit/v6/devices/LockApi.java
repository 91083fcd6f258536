/*
 * Retrofit calls for locks under an account's devices path: registering and removing locks, lock
 * and unlock commands, state and settings updates, PIN management, firmware preparation and
 * completion, hub pairing, disconnecting and message exchange. Every path and query value is
 * declared encoded, so Retrofit inserts it as given and callers must pass text that is already
 * URL-safe. Many commands take a requestRemote flag, sent as the query text true or false. Each
 * method only builds a Call; nothing is sent until the caller executes or enqueues it.
 */
package com.veldetro.network.framework.network.retrofit.v6.devices;

import com.veldetro.network.framework.model.lockservice.TimerToLock;
import com.veldetro.network.framework.model.v6.devices.lock.AddLockV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.CreateLockPinV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.LockFirmwareUpdateCompleteV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.PairLockHubV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.PostLockMessageV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.RemoveLockV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockPinV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockV6RequestDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LockApi {

    /**
     * The PIN is addressed by pinId under the lock's serial number; because requestRemote is a
     * primitive it can never be null, so the parameter is always sent, even when false.
     */
    @DELETE("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/pins/{pinId}")
    Call<ResponseBody> deleteLockPin(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Path(value = "pinId", encoded = true) String pinId, @Query(value = "requestRemote", encoded = true) boolean requestRemote);

    /**
     * Registration posts to the locks collection itself, so unlike the per-lock calls there is no
     * serial number segment in the path.
     */
    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks")
    Call<ResponseBody> createLock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Body AddLockV6RequestDto body);

    @GET("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/firmware")
    Call<ResponseBody> getLockFirmware(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

    /**
     * A null nonce drops the query parameter from the URL; a non-null value is appended without
     * escaping.
     */
    @GET("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/messages")
    Call<ResponseBody> getLockMessages(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "nonce", encoded = true) String nonce);

    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/state")
    Call<ResponseBody> updateLockState(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "requestRemote", encoded = true) boolean requestRemote, @Query(value = "softwareRevisionString", encoded = true) String softwareRevisionString);

    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/unlock")
    Call<ResponseBody> unlockLock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "requestRemote", encoded = true) boolean requestRemote);

    @GET("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/pins/{pinId}")
    Call<ResponseBody> getLockPin(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Path(value = "pinId", encoded = true) String pinId);

    /**
     * Completion posts a LockFirmwareUpdateCompleteV6RequestDto, while prepareLockFirmware below
     * posts to prepare_firmware with an empty body for the same lock.
     */
    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/firmware/complete")
    Call<ResponseBody> completeLockFirmware(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Body LockFirmwareUpdateCompleteV6RequestDto body);

    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/prepare_firmware")
    Call<ResponseBody> prepareLockFirmware(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

    /**
     * The array becomes one serialNumbers parameter per element, so {"A1","B2"} gives
     * serialNumbers=A1&serialNumbers=B2; null elements are skipped, and a null array or null
     * lockType omits that parameter.
     */
    @GET("api/{apiVersion}/accounts/{accountId}/devices/locks/lookup")
    Call<ResponseBody> lookupLocks(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Query(value = "serialNumbers", encoded = true) String[] serialNumbers, @Query(value = "lockType", encoded = true) String lockType);

    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/pins")
    Call<ResponseBody> createLockPin(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "requestRemote", encoded = true) boolean requestRemote, @Body CreateLockPinV6RequestDto body);

    @HTTP(method = "DELETE", path = "api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}", hasBody = true)
    Call<ResponseBody> deleteLock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Body RemoveLockV6RequestDto body);

    @PUT("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/pins/sync")
    Call<ResponseBody> syncLockPins(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "requestRemote", encoded = true) boolean requestRemote);

    /**
     * Pairing PUTs a PairLockHubV6RequestDto, while disconnectLock below is a bodiless POST to the
     * disconnect segment.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/pair")
    Call<ResponseBody> pairLock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Body PairLockHubV6RequestDto body);

    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/disconnect")
    Call<ResponseBody> disconnectLock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

    @GET("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/pins")
    Call<ResponseBody> getLockPins(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

    /**
     * TimerToLock comes from the lockservice model package, not from the v6 lock DTOs.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/auto_relock")
    Call<ResponseBody> updateAutoRelock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "requestRemote", encoded = true) boolean requestRemote, @Body TimerToLock body);

    /**
     * Posting shares the messages path with getLockMessages and differs only by HTTP method;
     * unlike the commands it takes neither requestRemote nor nonce.
     */
    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/messages")
    Call<ResponseBody> postLockMessage(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Body PostLockMessageV6RequestDto body);

    /**
     * updateLock PUTs to the lock's own path, the same URL that deleteLock targets with DELETE.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}")
    Call<ResponseBody> updateLock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "requestRemote", encoded = true) boolean requestRemote, @Body UpdateLockV6RequestDto body);
    
    /**
     * A single PUT carries the pinId path value, the requestRemote flag and an
     * UpdateLockPinV6RequestDto body.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/pins/{pinId}")
    Call<ResponseBody> updateLockPin(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Path(value = "pinId", encoded = true) String pinId, @Query(value = "requestRemote", encoded = true) boolean requestRemote, @Body UpdateLockPinV6RequestDto body);
    
    /**
     * lockLock mirrors unlockLock: a bodiless POST that differs only in the final lock or unlock
     * segment.
     */
    @POST("api/{apiVersion}/accounts/{accountId}/devices/locks/{serialNumber}/lock")
    Call<ResponseBody> lockLock(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber, @Query(value = "requestRemote", encoded = true) boolean requestRemote);
}
