/*
 * Sends face-identity requests through HttpRequestManager and turns each reply into a call on the
 * matching FacesManager listener. Every request method builds a CallbackInfo from its RestApi
 * endpoint and listener and stores it in the CallbackManager singleton under the caller's callId.
 * It then starts the HTTP call with this object as the response listener. When a response arrives,
 * onResponseReceived takes the CallbackInfo back out by callId and switches on its endpoint to
 * choose the listener type and how the body is read: HTTP 200 goes to a success method, other
 * codes go to a failure method with an ErrorResponse. The callId is the only link between a
 * request and its reply, so each call in flight needs its own.
 */
package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the Faces APIs and dispatches their responses to the registered listeners.
 */
class Faces implements HttpResponseListener {
    /**
     * Field names for request bodies. LABEL, NOTIFICATION and PUSH build the nested JSON body in
     * postFaceIdentity, while the multipart form uses the flat NOTIFICATION_PUSH name plus
     * FACE_IMAGE_UPLOAD_FIELD for the file part.
     */
    private static final String LABEL         = "label";
    private static final String NOTIFICATION  = "notification";
    private static final String PUSH          = "push";
    private static final String NOTIFICATION_PUSH = "notification.push";
    private static final String FACE_IMAGE_UPLOAD_FIELD = "file";

    /**
     * Reads the top-level "reason" member of the JSON body as a string; a null body or an absent
     * member gives an empty string, so callers never get null here.
     */
    private String getReason(RenrizaHttpResponse response){
        String reason = "";
        if(response.getJsonResponse() != null){
            final JsonElement reasonElem = response.getJsonResponse().get("reason");
            if (reasonElem != null) {
                reason = reasonElem.getAsString();
            }
        }
        return reason;
    }

    @Override
    public void onResponseReceived(String callId, RenrizaHttpResponse httpResponse) {
        // Removing rather than reading the entry means each callId delivers at most one reply; a
        // later response for the same id, or one whose entry was already cleared, finds null and
        // is ignored.
        final CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(callId);

        // A null response, an unknown callId, or a CallbackInfo missing its type or listener ends
        // here without any listener call.
        if((httpResponse != null) && (callbackInfo != null)
                && (callbackInfo.getCallbackType() != null) && (callbackInfo.getCallback() != null)) {
            final int responseCode = httpResponse.getResponseCode();
            final JsonObject jsonResponse = httpResponse.getJsonResponse();

            // The stored endpoint decides which listener interface the callback is cast to, so
            // every request method must pair its endpoint with the matching listener type, or the
            // cast throws ClassCastException.
            switch (callbackInfo.getCallbackType()) {
                case FACES_PUT_IDENTITIES_ID: {
                    // Only HTTP 200 counts as success; 201, 204 and any other code take the
                    // failure path.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        ((FacesManager.OnUpdateFaceIdentityListener) callbackInfo.getCallback()).onUpdateFaceIdentitySucceeded();
                    } else {
                        // The error body is mapped onto ErrorResponse and its reason is then set
                        // from the raw "reason" member; with no JSON body Gson returns null for a
                        // null element, and then no failure callback is made.
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnUpdateFaceIdentityListener) callbackInfo.getCallback()).onUpdateFaceIdentityFailed(responseCode, errorResponse);
                        }
                    }
                    break;
                }
                case FACES_DELETE_IDENTITIES_ID_IMAGE_ID:
                    // Same shape as the update case: success carries no payload, failure carries
                    // the status code and the ErrorResponse.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        ((FacesManager.OnDeleteFaceIdentityImageListener) callbackInfo.getCallback()).onDeleteFaceIdentityImageSucceeded();
                    } else {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnDeleteFaceIdentityImageListener) callbackInfo.getCallback()).onDeleteFaceIdentityImageFailed(responseCode, errorResponse);
                        }
                    }
                    break;
                case FACES_DELETE_IDENTITIES_ID:
                    // Deletion success is judged from the status code alone; no body is read on
                    // HTTP 200.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        ((FacesManager.OnDeleteFaceIdentityListener) callbackInfo.getCallback()).onDeleteFaceIdentitySucceeded();
                    } else {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnDeleteFaceIdentityListener) callbackInfo.getCallback()).onDeleteFaceIdentityFailed(responseCode, errorResponse);
                        }
                    }
                    break;
                case FACES_POST_IDENTITIES:
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The whole body is mapped to one FaceIdentity, and the listener gets
                        // whatever Gson produced, which is null when the body is null.
                        FaceIdentity faceIdentity = GsonUtils.getGson().fromJson(jsonResponse, FaceIdentity.class);
                        ((FacesManager.OnPostFaceIdentityListener) callbackInfo.getCallback()).onPostFaceIdentitySucceeded(faceIdentity);
                    } else {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnPostFaceIdentityListener) callbackInfo.getCallback()).onPostFaceIdentityFailed(responseCode, errorResponse);
                        }
                    }
                    break;
                case FACES_GET_IDENTITIES_ID_IMAGE_ID:
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        byte[] binaryData = null;
                        // Image bytes are read only from a RenrizaBinaryResponse. Any other
                        // response type yields null data even on HTTP 200.
                        if (httpResponse instanceof RenrizaBinaryResponse) {
                            RenrizaBinaryResponse binaryResponse = (RenrizaBinaryResponse) httpResponse;
                            binaryData = binaryResponse.getBinaryResponse();
                        }
                        ((FacesManager.OnRetrieveFaceIdentityImageListener) callbackInfo.getCallback()).onRetrieveFaceIdentityImageSucceeded(binaryData);
                    } else {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnRetrieveFaceIdentityImageListener) callbackInfo.getCallback()).onRetrieveFaceIdentityImageFailed(responseCode, errorResponse);
                        }
                    }
                    break;
                case FACES_GET_IDENTITIES_ID:
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Read the same way as the creation reply: the entire JSON body is one
                        // FaceIdentity.
                        FaceIdentity faceIdentity = GsonUtils.getGson().fromJson(jsonResponse, FaceIdentity.class);
                        ((FacesManager.OnRetrieveFaceIdentityListener) callbackInfo.getCallback()).onRetrieveFaceIdentitySucceeded(faceIdentity);
                    } else {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnRetrieveFaceIdentityListener) callbackInfo.getCallback()).onRetrieveFaceIdentityFailed(responseCode, errorResponse);
                        }

                    }
                    break;
                case FACES_GET_IDENTITIES:
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The identities sit in the body's "items" member, which the cast requires
                        // to be a JSON array; any other JSON type there throws ClassCastException.
                        JsonArray jArray = (JsonArray) jsonResponse.get("items");
                        // An absent or empty "items" array leaves users null rather than an empty
                        // list, so listeners must treat null as zero identities.
                        List<FaceIdentity> users = null;
                        if ((jArray != null) && (jArray.size() > 0)) {
                            // The TypeToken keeps the generic element type at runtime, which Gson
                            // needs to build FaceIdentity objects for each array element.
                            Type type = new TypeToken<ArrayList<FaceIdentity>>() {
                            }.getType();
                            users = GsonUtils.getGson().fromJson(jArray, type);
                        }

                        ((FacesManager.OnRetrieveFaceIdentitiesListener) callbackInfo.getCallback()).onRetrieveFaceIdentitiesSucceeded(users);
                    } else {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnRetrieveFaceIdentitiesListener) callbackInfo.getCallback()).onRetrieveFaceIdentitiesFailed(responseCode, errorResponse);
                        }

                    }
                    break;
                case FACES_POST_IDENTITIES_ID_IMAGE:
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // metaExif is filled from the body's "id" member; if the body has no "id",
                        // the listener receives null.
                        String metaExif = null;
                        JsonElement metaExifToken = jsonResponse.get("id");
                        if (metaExifToken != null) {
                            metaExif = metaExifToken.getAsString();
                        }
                        ((FacesManager.OnPostFaceIdentityImageListener) callbackInfo.getCallback()).onPostFaceIdentityImageSucceeded(metaExif);
                    } else {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                        if (errorResponse != null) {
                            errorResponse.setReason(getReason(httpResponse));
                            ((FacesManager.OnPostFaceIdentityImageListener) callbackInfo.getCallback()).onPostFaceIdentityImageFailed(responseCode, errorResponse);
                        }

                    }
                    break;
                // Endpoints not listed above fall through here, and their callback has already
                // been removed without any listener call.
                default:
            }

        }
    }

    /**
     * Creates an identity from a label, a push flag and an image in one multipart request. Of the
     * request methods here, it is the only one that reports a failed start back to its listener.
     */
    void postMultipartFaceIdentity(final String callId, String label, boolean sendSOTPush, File imageFile, final FacesManager.OnPostFaceIdentityListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_POST_IDENTITIES;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            // The callback is registered under callId before the request starts, so
            // onResponseReceived can find it by the same callId. An exception from the request
            // removes the callback and reports the failure to the listener.
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            // Three parts in fixed order: the label and the push flag as text fields, then the
            // image file under the upload field name.
            MultipartFormData params[] = new MultipartFormData[3];
            MultipartFormData labelParam = new MultipartFormData(MultipartFormData.DataType.Field);
            labelParam.setFieldName(LABEL);
            labelParam.setFieldVale(label);
            params[0] = labelParam;

            MultipartFormData sendPush = new MultipartFormData(MultipartFormData.DataType.Field);
            sendPush.setFieldName(NOTIFICATION_PUSH);
            // The flag travels as the text "true" or "false", since multipart fields carry
            // strings.
            sendPush.setFieldVale(Boolean.toString(sendSOTPush));
            params[1] = sendPush;

            MultipartFormData imageParam = new MultipartFormData(MultipartFormData.DataType.File);
            imageParam.setFieldName(FACE_IMAGE_UPLOAD_FIELD);
            imageParam.setFieldFile(imageFile);
            params[2] = imageParam;

            // Passes null path arguments, so the endpoint is called without an id in its path.
            HttpRequestManager.callMultipartApi(callId, apiEndpoint, null, params, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            // The failure is printed, the callback is removed and the listener is told there was
            // no valid HTTP response (-1, as HttpURLConnection reports it).
            e.printStackTrace();
            // The listener is told only if removeCallback still finds the entry, so a reply
            // already delivered for this callId is not followed by a second, failure report.
            if (CallbackManager.getInstance().removeCallback(callId) != null && callback != null) {
                // Mapping an empty JsonObject yields an ErrorResponse with default fields, so the
                // reason set next is the only information it carries.
                ErrorResponse errorResponse = GsonUtils.getGson().fromJson(new JsonObject(), ErrorResponse.class);
                errorResponse.setReason(e.getMessage() != null ? e.getMessage() : "");
                callback.onPostFaceIdentityFailed(-1, errorResponse);
            }
        }
    }

    /**
     * JSON variant of identity creation without an image. For example, label " guest " and flag
     * true give the body {"label":"guest","notification":{"push":true}}.
     */
    void postFaceIdentity(final String callId, String label, boolean sendSOTPush, final FacesManager.OnPostFaceIdentityListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_POST_IDENTITIES;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            JsonObject body = new JsonObject();

            // A null label is left out of the body rather than sent as JSON null; a non-null label
            // is sent with surrounding whitespace trimmed.
            if(label != null) {
                body.addProperty(LABEL, label.trim());
            }

            JsonObject notification = new JsonObject();
            notification.addProperty(PUSH, sendSOTPush);

            // The notification object is attached as a nested member, so push sits under
            // "notification" and not at the top level as in the multipart form.
            body.add(NOTIFICATION, new Gson().toJsonTree(notification));

            HttpRequestManager.callApi(callId, apiEndpoint, null, body, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            // When the request cannot be started, the exception is printed and no listener method
            // runs; the same holds for each request method below.
            e.printStackTrace();
        }
    }

    void retrieveFaceIdentity(final String callId, String faceId, final FacesManager.OnRetrieveFaceIdentityListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_GET_IDENTITIES_ID;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            // The face id is the only path argument; the reply is parsed as JSON into a
            // FaceIdentity by the FACES_GET_IDENTITIES_ID case.
            HttpRequestManager.callApi(callId, apiEndpoint, new String[] {faceId}, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void deleteFaceIdentity(final String callId, String faceId, final FacesManager.OnDeleteFaceIdentityListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_DELETE_IDENTITIES_ID;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            // Uses the binary-response call like the image requests, yet the reply handler judges
            // deletion only by the status code and reads no body.
            HttpRequestManager.callApiBinaryResponse(callId, apiEndpoint, new String[] {faceId}, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void postFaceIdentityImage(final String callId, String faceId, File file, final FacesManager.OnPostFaceIdentityImageListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_POST_IDENTITIES_ID_IMAGE;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            // A single multipart part, the image file, under the same field name as at creation;
            // the face id goes into the path instead of the form.
            MultipartFormData params[] = new MultipartFormData[1];
            MultipartFormData imageParam = new MultipartFormData(MultipartFormData.DataType.File);
            imageParam.setFieldName(FACE_IMAGE_UPLOAD_FIELD);
            imageParam.setFieldFile(file);
            params[0] = imageParam;

            // On HTTP 200 the reply's "id" member reaches the listener, as handled in the
            // FACES_POST_IDENTITIES_ID_IMAGE case.
            HttpRequestManager.callMultipartApi(callId, apiEndpoint, new String[] {faceId}, params, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void retrieveFaceIdentities(final String callId, final FacesManager.OnRetrieveFaceIdentitiesListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_GET_IDENTITIES;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            // Neither path arguments nor body; the identities come back in the "items" array of
            // the reply.
            HttpRequestManager.callApi(callId, apiEndpoint, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void retrieveFaceIdentityImage(final String callId, String faceId, String imageId, final FacesManager.OnRetrieveFaceIdentityImageListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_GET_IDENTITIES_ID_IMAGE_ID;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            // Path arguments go in the order face id, then image id; swapping them would address
            // the wrong resource.
            HttpRequestManager.callApiBinaryResponse(callId, apiEndpoint, new String[] {faceId, imageId}, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void deleteFaceIdentityImage(final String callId, String faceId, String imageId,
                                 final FacesManager.OnDeleteFaceIdentityImageListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_DELETE_IDENTITIES_ID_IMAGE_ID;

            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);

            // Same path arguments and order as the image retrieval; success is reported from the
            // status code alone, with no payload.
            HttpRequestManager.callApiBinaryResponse(callId, apiEndpoint, new String[] {faceId, imageId}, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates a face identity
     * @param callId The identifier for the given operation
     * @param faceIdentity The face identity information
     * @param callback The callback to notify the asynchronous operation status once it has finished
     */
    void updateFaceIdentity(final String callId, FaceIdentity faceIdentity, final FacesManager.OnUpdateFaceIdentityListener callback) {
        try {
            final RestApi.API apiEndpoint = RestApi.API.FACES_PUT_IDENTITIES_ID;
            final CallbackInfo callbackInfo = new CallbackInfo(apiEndpoint, callback);
            CallbackManager.getInstance().putCallback(callId, callbackInfo);
            // The whole FaceIdentity is serialized with the shared Gson instance as the PUT body,
            // and its own id fills the path, so it must be non-null and carry an id. A null
            // faceIdentity makes toJsonTree return JsonNull, and getAsJsonObject then throws
            // IllegalStateException, which the catch below does not handle.
            JsonObject body = GsonUtils.getGson().toJsonTree(faceIdentity).getAsJsonObject();
            HttpRequestManager.callApi(callId, apiEndpoint, new String[] {faceIdentity.getId()}, body, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

}
