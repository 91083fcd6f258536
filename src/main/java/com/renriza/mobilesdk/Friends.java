/*
 * Each request is handled in two steps. First, a CallbackInfo is registered with CallbackManager
 * under the request key, and HttpRequestManager.callApi is called with this object as the response
 * listener. Then onResponseReceived removes that callback by key, switches on its API type and
 * casts the stored listener to the matching FriendsManager interface. A successful list replaces
 * FriendsManager's cached friends. A successful delete passes the user ID, carried from request to
 * response as a callback property, to FriendsManager. If callApi throws, the listener is told of
 * failure with status 0 and a null ErrorResponse.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * REST calls that retrieve the friends list and delete friends.
 */

class Friends implements HttpResponseListener {
  /**
   * passBlame goes out as the JSON payload's "force" property; userId is both the path argument
   * and a stored callback property for use when the response arrives.
   */
  void deleteFriend(String requestKey, String userId, boolean passBlame,
                    FriendsManager.FriendDeleteListener friendDeleteListener) {
    try {
      CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.FRIENDS_DELETE_FRIEND, friendDeleteListener);
      callbackInfo.setProperty("userId", userId);
      // The callback is registered before callApi because onResponseReceived finds it only by
      // requestKey.
      CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

      JsonObject payload = new JsonObject();
      payload.addProperty("force", passBlame);

      HttpRequestManager.callApi(requestKey,
        RestApi.API.FRIENDS_DELETE_FRIEND,
        new String[]{userId},
        payload,
        this);
    } catch (HttpRequestManager.RenrizaHttpRequestException exception) {
      if (friendDeleteListener != null) {
        friendDeleteListener.onFriendDeleteFailed(0, null);
      }
    }
  }

  @Override
  public void onResponseReceived(String requestKey, RenrizaHttpResponse httpResponse) {
    // Removing the callback rather than reading it means each key is handled at most once; if no
    // callback is found or the response is null, nothing is notified.
    CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestKey);

    if (httpResponse != null && callbackInfo != null) {
      RestApi.API callbackType = callbackInfo.getCallbackType();

      if (callbackType != null) {
        int responseCode = httpResponse.getResponseCode();
        RestApiResponseListener responseListener = callbackInfo.getCallback();
        ErrorResponse errorResponse = null;

        switch (callbackType) {
          case FRIENDS_LIST: {
            LogUtils.println("------ FRIENDS_LIST: responseCode=" + responseCode);

            JsonObject jsonResponse = httpResponse.getJsonResponse();

            if (responseCode == HttpURLConnection.HTTP_OK) {
              // An OK response without "items" still reports success and leaves the cached friends
              // unchanged.
              if (jsonResponse != null && jsonResponse.get("items") != null) {
                Type usersType = new TypeToken<List<RenrizaUser>>() {
                }.getType();
                List<RenrizaUser> itemsList = GsonUtils.getGson().fromJson(
                      jsonResponse.get("items"), usersType);

                if (itemsList != null) {
                  // The returned list replaces the cache, so friends removed on the server go;
                  // each returned user is passed to FriendsManager.updateFriend one at a time.
                  FriendsManager.getInstance().clear();
                  for (RenrizaUser user : itemsList) {
                    FriendsManager.getInstance().updateFriend(user);
                  }
                }
              }

              // notify user for success
              if (responseListener != null) {
                ((FriendsManager.FriendListListener)responseListener).onFriendListRetrievalSucceeded();
              }

              break;
            }

            // Preset to failure
            if (jsonResponse != null) {
              // On any non-OK status the body, if it is JSON, is parsed as ErrorResponse;
              // otherwise the listener receives null.
              errorResponse = GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
            }

            // notify user for fail
            if (responseListener != null) {
              ((FriendsManager.FriendListListener)responseListener).onFriendListRetrievalFailed(responseCode, errorResponse);
            }

            break;
          }

          case FRIENDS_DELETE_FRIEND: {
            if (responseCode == HttpURLConnection.HTTP_OK) {
              // This is the value stored by deleteFriend under the same key.
              String userId = (String)callbackInfo.getProperty("userId");

              FriendsManager.getInstance().onFriendDeleted(userId);

              // notify user for success
              if (responseListener != null) {
                ((FriendsManager.FriendDeleteListener)responseListener).onFriendDeleteSucceeded();
              }

              break;
            }

            // notify user for fail
            if (responseListener != null) {
              ((FriendsManager.FriendDeleteListener)responseListener).onFriendDeleteFailed(responseCode, null);
            }
            break;
          }
        }
      }
    }
  }

  /**
   * The list call takes no path arguments and no payload.
   */
  void retrieveFriendsList(String requestKey, FriendsManager.FriendListListener friendListListener) {
    try {
      CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.FRIENDS_LIST, friendListListener);
      CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

      HttpRequestManager.callApi(requestKey,
        RestApi.API.FRIENDS_LIST,
        null,
        null,
        this);
    } catch (HttpRequestManager.RenrizaHttpRequestException exception) {
      if (friendListListener != null) {
        friendListListener.onFriendListRetrievalFailed(0, null);
      }
    }
  }
}
