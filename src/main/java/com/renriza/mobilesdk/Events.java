/*
 * Sends event REST requests and passes each reply to the listener the caller supplied. Every
 * request method first registers a CallbackInfo under its request tag with the CallbackManager
 * singleton. It then hands the call to the shared executor, naming this object as the response
 * listener. When the executor cannot issue the request and throws RenrizaHttpRequestException, the
 * method removes the registration again. onResponseReceived looks up the registration by tag,
 * switches on its API type, parses the JSON with the shared Gson instance and calls the matching
 * success or failure method on the listener, cast to the interface that type expects.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.renriza.mobilesdk.EventsManager.MediaDownloadInfoRetrievalListener;
import com.renriza.mobilesdk.EventsManager.OnDeviceIdWithEventsRetrievalListener;
import com.renriza.mobilesdk.EventsManager.OnEventDeleteListener;
import com.renriza.mobilesdk.EventsManager.OnEventDurationRetrievalListener;
import com.renriza.mobilesdk.EventsManager.OnEventInfoRetrievalListener;
import com.renriza.mobilesdk.EventsManager.OnEventItemRetrievalListener;
import com.renriza.mobilesdk.EventsManager.OnEventUpdateListener;
import com.renriza.mobilesdk.EventsManager.OnEventsPostListener;
import com.renriza.mobilesdk.EventsManager.OnRetrieveEventsCount;
import com.renriza.mobilesdk.HttpRequestManager.RenrizaHttpRequestException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

class Events implements HttpResponseListener {

  private static final String DEVICE_ID = "deviceId";
  private static final String SRC_TYPE = "srcType";
  private static final String EVENT_TYPE = "eventType";
  /**
   * The single executor through which every request in this class is issued.
   */
  private final HttpRequestExecutorService executorService = new HttpRequestExecutorService(2);
  
  /**
   * Key for the event id stored in a CallbackInfo. onResponseReceived reads it back with the
   * literal "event", so the two must stay equal or update callbacks will report a wrong id.
   */
  private static final String CALLBACK_PROPERTY_KEY_EVENT_ID = "event";


  /**
   * Turns each top-level entry of the response object into a MediaDownloadInfo keyed by the entry
   * name. For example, {"a":{...},"b":{...}} gives a map with keys a and b. Every value must be a
   * JSON object, because Gson's getAsJsonObject throws IllegalStateException on anything else.
   */
  private Map<String, MediaDownloadInfo> parseMediaDownloadInfoMap(JsonObject jsonResponse) {
    if (jsonResponse == null) {
      return null;
    }

    Map<String, MediaDownloadInfo> mediaDownloadInfoMap = new HashMap<>();
    Set<Map.Entry<String, JsonElement>> entrySet = jsonResponse.entrySet();

    MediaDownloadInfo mediaDownloadInfo;
    for (Map.Entry<String, JsonElement> entry : entrySet) {
      mediaDownloadInfo =  GsonUtils.getGson().fromJson(entry.getValue().getAsJsonObject(), MediaDownloadInfo.class);
      // Entries that Gson maps to null are left out of the map.
      if (mediaDownloadInfo != null) {
        mediaDownloadInfoMap.put(entry.getKey(), mediaDownloadInfo);
      }
    }

    // An empty map becomes null, so a "{}" body and a null body look the same to the listener.
    return mediaDownloadInfoMap.isEmpty() ? null : mediaDownloadInfoMap;
  }

  /**
   * The event id is passed as the request's only path argument. The outcome arrives in the
   * EVENTS_DELETE_INFO branch of onResponseReceived, where only HTTP 200 counts as success.
   */
  void deleteEventInfo(String requestTag, String eventId, final OnEventDeleteListener onDeleteEventListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_DELETE_INFO;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onDeleteEventListener));

    try {
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{eventId}, null, null, this);
    } catch (RenrizaHttpRequestException e) {
      // Removing the registration keeps a stale entry from lingering under this tag. The listener
      // gets no failure callback on this path; the exception is only printed.
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * Sends the same request type as retrieveEventInfo, but with the extra parameter v=2. The reply
   * is parsed as an Event in the EVENTS_GET_INFO branch.
   */
  void loadEvent(String requestTag, String eventId, final OnEventInfoRetrievalListener onEventInfoRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_INFO;

    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onEventInfoRetrievalListener));

    try {
      JsonObject jsonParams = new JsonObject();
      jsonParams.addProperty("v", 2);
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{eventId}, jsonParams, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  @Override
  public void onResponseReceived(String httpRequestTag, RenrizaHttpResponse response) {
    // The callback is removed before the reply is handled, so each tag is served at most once. A
    // later reply with the same tag finds null and is ignored.
    CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(httpRequestTag);
    ArrayList<String> deviceIdList = null;

    // If the response, the registration, its type or its listener is missing, no listener method
    // is called at all.
    if (response != null && callbackInfo != null && callbackInfo.getCallbackType() != null && callbackInfo.getCallback() != null) {
      int responseCode = response.getResponseCode();
      ErrorResponse errorResponse;
      String eventId;
      switch (callbackInfo.getCallbackType()) {
        case EVENTS_GET_INFO:
          // Only 200 counts as success here and in every branch below; codes such as 201 or 204
          // take the failure path.
          if (responseCode == HttpURLConnection.HTTP_OK) {
            // Gson returns null for a null JsonElement, so a 200 reply with no JSON body reaches
            // the listener as a null Event.
            Event event = GsonUtils.getGson().fromJson(response.getJsonResponse(), Event.class);
            ((OnEventInfoRetrievalListener) callbackInfo.getCallback()).onEventInfoRetrievalSucceeded(event);
          } else {
            errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
            ((OnEventInfoRetrievalListener) callbackInfo.getCallback()).onEventInfoRetrievalFailed(responseCode, errorResponse);
          }
          break;
        case EVENTS_GET_LIST:
          if (responseCode == HttpURLConnection.HTTP_OK) {
            EventItems eventItems = GsonUtils.getGson().fromJson(response.getJsonResponse(), EventItems.class);
            ((OnEventItemRetrievalListener) callbackInfo.getCallback()).onEventItemRetrievalSucceeded(eventItems);
          } else {
            // The failure callback takes no arguments, so the status code appears only in this
            // console line.
            System.out.println("XXX - EVENTS_GET_LIST responseCode = " + responseCode);
            ((OnEventItemRetrievalListener) callbackInfo.getCallback()).onEventItemRetrievalFailed();
          }
          break;
        case EVENTS_GET_COUNT:
          if (responseCode == HttpURLConnection.HTTP_OK) {
            System.out.println("XXX - EVENTS_GET_COUNT response = " + response.getJsonResponse());
            eventId = callbackInfo.getProperty("event");
            RestApiResponseListener responseListener = callbackInfo.getCallback();
            // Unlike the other branches, this one checks the listener's type first. A listener of
            // another type is skipped instead of causing a ClassCastException.
            if (responseListener instanceof OnRetrieveEventsCount) {
              List<EventsDateInfo> eventInfoList = null;
              JsonObject jsonResponse = response.getJsonResponse();
              if (jsonResponse != null) {
                // If the body is null, the list stays null and the success callback receives null.
                eventInfoList = JsonParseUtil.eventsDateInfo(jsonResponse);
              }
              ((OnRetrieveEventsCount) responseListener).onRetrieveCountSucceeded(eventInfoList);
            }
          } else {
            RestApiResponseListener responseListener = callbackInfo.getCallback();
            if (responseListener instanceof OnRetrieveEventsCount) {
              errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
              ((OnRetrieveEventsCount) responseListener).onRetrieveCountFailed(responseCode, errorResponse);
            }

          }
          break;

        case EVENTS_GET_MEDIA_DOWNLOAD_INFO:
          if (responseCode == HttpURLConnection.HTTP_OK) {
            // This map may be null, either from an empty object or from a missing body.
            Map<String, MediaDownloadInfo> downloadInfoMap = parseMediaDownloadInfoMap(response.getJsonResponse());
            if (callbackInfo.getCallback() != null) {
              // The listener's success method may throw JSONException. It is caught and printed
              // here, and no failure callback follows.
              try {
                ((MediaDownloadInfoRetrievalListener) callbackInfo.getCallback()).onMediaDownloadInfoRetrievalSucceeded(downloadInfoMap);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          } else {
            errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
            if (callbackInfo.getCallback() != null) {
              ((MediaDownloadInfoRetrievalListener) callbackInfo.getCallback()).onMediaDownloadInfoRetrievalFailed(responseCode, errorResponse);
            }
          }
          break;

        case EVENTS_SET_FAVORITE:
          if (responseCode == HttpURLConnection.HTTP_OK) {
            // The id comes from the property set in setFavorite, not from the response body.
            eventId = callbackInfo.getProperty("event");
            ((OnEventUpdateListener) callbackInfo.getCallback()).onEventUpdateSucceeded(eventId);
          } else {
            ((OnEventUpdateListener) callbackInfo.getCallback()).onEventUpdateFailed();
          }
          break;

        case EVENTS_GET_MEDIA_DURATIONS:
          if (responseCode == HttpURLConnection.HTTP_OK) {
            // On a 200 reply this assumes a non-null JSON body. A missing "durations" key leaves
            // the list empty, while a non-array value throws ClassCastException.
            JsonArray durationsObj = (JsonArray) response.getJsonResponse().get("durations");
            ArrayList<Integer> durList = new ArrayList<Integer>();
            if (durationsObj != null) {
              int len = durationsObj.size();
              for (int i = 0; i < len; i++) {
                // A number such as 30.0 gives 30 and 12.5 its whole part, 12 (not rounded).
                durList.add(durationsObj.get(i).getAsInt());
              }

            }
            ((OnEventDurationRetrievalListener) callbackInfo.getCallback()).onEventDurationRetrievalSucceeded(durList);

          } else {
            ((OnEventDurationRetrievalListener) callbackInfo.getCallback()).onEventDurationRetrievalFailed();
          }
          break;
        case EVENTS_GET_DEVICE_IDS_WITH_EVENTS:
          if (responseCode == HttpURLConnection.HTTP_OK) {
            // On a 200 reply this assumes that "items" is present and is an array.
            JsonArray devIds = (JsonArray) response.getJsonResponse().get("items");
            // An empty array leaves deviceIdList null, so the listener gets null rather than an
            // empty list.
            if (devIds.size() > 0) {
              // The target is the raw ArrayList class, so Gson gives back Strings for JSON strings
              // and Doubles for JSON numbers.
              deviceIdList = GsonUtils.getGson().fromJson(devIds, ArrayList.class);
            }
            ((OnDeviceIdWithEventsRetrievalListener) callbackInfo.getCallback()).onDeviceIdWithEventsRetrievalSucceeded(deviceIdList);
          } else {
            ((OnDeviceIdWithEventsRetrievalListener) callbackInfo.getCallback()).onDeviceIdWithEventsRetrievalFailed();
          }
          break;
        case EVENTS_POST_INFO:
          // The cast happens before the status check, so a listener of the wrong type fails for
          // both outcomes.
          OnEventsPostListener onEventsPostListener = (OnEventsPostListener) callbackInfo.getCallback();
          if (responseCode == HttpURLConnection.HTTP_OK) {
            onEventsPostListener.onEventPostSucceeded();
          } else {
            onEventsPostListener.onEventPostFailed();
          }
          break;
        case EVENTS_PUT_INFO:
          if (responseCode == HttpURLConnection.HTTP_OK) {
            // The id comes from the property that updateEventInfo stored before sending.
            eventId = callbackInfo.getProperty("event");
            ((OnEventUpdateListener) callbackInfo.getCallback()).onEventUpdateSucceeded(eventId);
          } else {
            ((OnEventUpdateListener) callbackInfo.getCallback()).onEventUpdateFailed();
          }
          break;
        case EVENTS_DELETE_INFO:
          OnEventDeleteListener onEventDeleteListener = (OnEventDeleteListener) callbackInfo.getCallback();
          if (responseCode == HttpURLConnection.HTTP_OK) {
            onEventDeleteListener.onEventDeleteSucceeded();
          } else {
            onEventDeleteListener.onEventDeleteFailed();
          }
          break;
      }
    }
  }

  /**
   * Serializes the Event with the shared Gson and parses the text back into a JsonObject, which is
   * the form callApi takes for parameters. The empty path-argument array means no id is added to
   * the request.
   */
  void postEventInfo(String requestTag, Event eventInfo, final OnEventsPostListener onPostEventListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_POST_INFO;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onPostEventListener));

    try {
      String json = GsonUtils.getGson().toJson(eventInfo);
      JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{}, jsonObject, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * The srcType value is sent under the deviceId key; a null srcType sends no parameters. The
   * reply is handled in the EVENTS_GET_DEVICE_IDS_WITH_EVENTS branch.
   */
  void retrieveDeviceIdWithEvents(String requestTag, String srcType, final OnDeviceIdWithEventsRetrievalListener onDeviceIdWithEventsRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_DEVICE_IDS_WITH_EVENTS;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onDeviceIdWithEventsRetrievalListener));

    try {
      JsonObject jsonObject = null;
      if (srcType != null) {
        jsonObject = new JsonObject();
        jsonObject.add(DEVICE_ID, new JsonPrimitive(srcType));
      }
      executorService.callApi(requestTag, null, null, eventsApiDefinition, null, jsonObject, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * Builds the same request as retrieveDeviceIdWithEvents with the same API type, so the result
   * arrives through the same handler branch and listener interface.
   */
  void retrieveEventDefDetails(String requestTag, String srcType, final OnDeviceIdWithEventsRetrievalListener onDeviceIdWithEventsRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_DEVICE_IDS_WITH_EVENTS;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onDeviceIdWithEventsRetrievalListener));

    try {
      JsonObject jsonObject = null;
      if (srcType != null) {
        jsonObject = new JsonObject();
        jsonObject.add(DEVICE_ID, new JsonPrimitive(srcType));
      }
      executorService.callApi(requestTag, null, null, eventsApiDefinition, null, jsonObject, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * The reply's "durations" array is turned into whole seconds or units in the
   * EVENTS_GET_MEDIA_DURATIONS branch before the listener gets the list.
   */
  void retrieveEventDurations(String requestTag, String eventId, final OnEventDurationRetrievalListener onEventDurationRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_MEDIA_DURATIONS;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onEventDurationRetrievalListener));

    try {
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{eventId}, null, null, this);

    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * Same as loadEvent, but without the v parameter.
   */
  void retrieveEventInfo(String requestTag, String eventId, final OnEventInfoRetrievalListener onEventInfoRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_INFO;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onEventInfoRetrievalListener));

    try {
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{eventId}, null, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * Sends no path arguments and no parameters. The reply is parsed as EventItems in the
   * EVENTS_GET_LIST branch.
   */
  void retrieveEventList(String requestTag, final OnEventItemRetrievalListener onEventItemRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_LIST;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onEventItemRetrievalListener));

    try {
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{}, null, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * Both values are added even when they are null; Gson's addProperty stores a null String as
   * JsonNull.
   */
  void retrieveEventListBySrcTypeAndEventType(String requestTag, String srcType, String eventType, final OnEventItemRetrievalListener onEventItemRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_LIST;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onEventItemRetrievalListener));

    try {
      JsonObject jsonParams = new JsonObject();
      jsonParams.addProperty(SRC_TYPE, srcType);
      jsonParams.addProperty(EVENT_TYPE, eventType);
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{}, jsonParams, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * A null map sends no parameters; otherwise RestApiUtil converts the map to JSON. No event id
   * property is set on this registration.
   */
  void retrieveEventsCount(String requestTag, Map<String, Object> params, OnRetrieveEventsCount onRetrieveCount) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_COUNT;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onRetrieveCount));
    try {
      JsonObject jsonParams = null;
      if (params != null) {
        jsonParams = RestApiUtil.eventsQueryParameters(params);
      }
      executorService.callApi(requestTag, null, null, eventsApiDefinition, null, jsonParams, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * The reply body is converted by parseMediaDownloadInfoMap into a map keyed by entry name.
   */
  void retrieveMediaDownloadInfo(String requestTag, final MediaDownloadInfoRetrievalListener onMediaDownloadInfoListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_MEDIA_DOWNLOAD_INFO;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onMediaDownloadInfoListener));

    try {
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{}, null, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * Issues exactly the same request as retrieveEventList.
   */
  void retrieveEventListParam(String requestTag, final OnEventItemRetrievalListener onEventItemRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_LIST;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onEventItemRetrievalListener));

    try {
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{}, null, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * The caller's JSON parameters are passed through unchanged and may be null.
   */
  void retrieveEventListParams(String requestTag, JsonObject jsonParams, final OnEventItemRetrievalListener onEventItemRetrievalListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_GET_LIST;
    CallbackManager.getInstance().putCallback(requestTag, new CallbackInfo(eventsApiDefinition, onEventItemRetrievalListener));

    try {
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{}, jsonParams, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * The event id is stored on the CallbackInfo before registering, so the success callback can
   * report which event changed. The id is also the path argument, and "favorite" carries the new
   * flag.
   */
  void setFavorite(String requestTag, String eventId, boolean isFavorite, final OnEventUpdateListener onSetFavoriteListener) {
    RestApi.API eventsApiDefinition = RestApi.API.EVENTS_SET_FAVORITE;
    CallbackInfo callbackInfo = new CallbackInfo(eventsApiDefinition, onSetFavoriteListener);
    callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_EVENT_ID, eventId);
    CallbackManager.getInstance().putCallback(requestTag, callbackInfo);

    try {
      JsonObject jsonParams = new JsonObject();
      jsonParams.addProperty("favorite", isFavorite);
      executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{eventId}, jsonParams, null, this);
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }
  }

  /**
   * A null event or a null id calls onEventUpdateFailed at once, on the caller's thread, and sends
   * no request. A null listener in that case is simply skipped.
   */
  void updateEventInfo(String requestTag, Event eventInfo, final OnEventUpdateListener onEventUpdateListener) {
    try {
      if (eventInfo == null || eventInfo.getID() == null) {
        if (onEventUpdateListener != null) {
          onEventUpdateListener.onEventUpdateFailed();
        }
      } else {
        RestApi.API eventsApiDefinition = RestApi.API.EVENTS_PUT_INFO;
        CallbackInfo callbackInfo = new CallbackInfo(eventsApiDefinition, onEventUpdateListener);
        // Stored so that the EVENTS_PUT_INFO branch can pass this id to onEventUpdateSucceeded.
        callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_EVENT_ID, eventInfo.getID());
        CallbackManager.getInstance().putCallback(requestTag, callbackInfo);

        // The whole Event is serialized and sent as the parameter object, with its id also used as
        // the path argument.
        String json = GsonUtils.getGson().toJson(eventInfo);
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

        executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{eventInfo.getID()}, jsonObject, null, this);
      }
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }

  }

  /**
   * An empty id fails at once without a request, while a null id throws NullPointerException from
   * isEmpty. The jsonParams object is sent as given.
   */
  void updateEventInfo(String requestTag, String eventId, JsonObject jsonParams, final OnEventUpdateListener onEventUpdateListener) {
    try {
      if (eventId.isEmpty()) {
        if (onEventUpdateListener != null) {
          onEventUpdateListener.onEventUpdateFailed();
        }
      } else {
        RestApi.API eventsApiDefinition = RestApi.API.EVENTS_PUT_INFO;
        CallbackInfo callbackInfo = new CallbackInfo(eventsApiDefinition, onEventUpdateListener);
        callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_EVENT_ID, eventId);
        CallbackManager.getInstance().putCallback(requestTag, callbackInfo);

        executorService.callApi(requestTag, null, null, eventsApiDefinition, new String[]{eventId}, jsonParams, null, this);
      }
    } catch (RenrizaHttpRequestException e) {
      CallbackManager.getInstance().removeCallback(requestTag);
      e.printStackTrace();
    }

  }

}
