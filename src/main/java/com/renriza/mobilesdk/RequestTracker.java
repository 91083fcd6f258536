/*
 * Stores request ids, each with optional Bundle properties, under random UUID keys in one HashMap.
 * saveRequest returns the key, and getRequestId, getRequestProperties and removeRequest later use
 * it. This class adds no locking around the map.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.UUID;

class RequestTracker {

  /**
   * Pairs a request id with its properties; the static helpers reach the private accessors.
   */
  private class Request {
    String mRequestId;
    Bundle mRequestProperties;

    Request(String requestId) {
      this(requestId, null);
    }

    Request(String requestId, Bundle properties) {
      mRequestId = requestId;
      mRequestProperties = properties;
    }

    static String readRequestId(Request request) {
      return request.getRequestId();
    }

    static Bundle readRequestProperties(Request request) {
      return request.getRequestProperties();
    }

    static void writeRequestProperties(Request request, Bundle properties) {
      request.setRequestProperties(properties);
    }

    private String getRequestId() {
      return mRequestId;
    }

    private Bundle getRequestProperties() {
      return mRequestProperties;
    }

    private void setRequestProperties(Bundle properties) {
      mRequestProperties = properties;
    }
  }

  private HashMap<String, Request> mRequestIdMap = new HashMap<>();

  static String generateKey() {
    UUID keyUUID = UUID.randomUUID();
    return keyUUID.toString();
  }

  String getRequestId(String requestKey) {
    try {
      // An unknown key, or one mapped to null, returns null; any exception is printed and also
      // gives null.
      if (mRequestIdMap.containsKey(requestKey)) {
        Request installedRequest = mRequestIdMap.get(requestKey);
        if (installedRequest != null) {
          return Request.readRequestId(installedRequest);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  Bundle getRequestProperties(String requestKey) {
    try {
      if (mRequestIdMap.containsKey(requestKey)) {
        Request installedRequest = mRequestIdMap.get(requestKey);
        if (installedRequest != null) {
          return Request.readRequestProperties(installedRequest);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  void removeRequest(String requestKey) {
    // Removing an unknown key does nothing.
    mRequestIdMap.remove(requestKey);
  }

  String saveRequest(String requestId, Bundle requestProperties) {
    // Each call makes a fresh random key, so saving the same id twice creates two entries that
    // must be removed separately.
    String requestKey = UUID.randomUUID().toString();
    Request requestAndProperties = new Request(requestId);
    Request.writeRequestProperties(requestAndProperties, requestProperties);
    mRequestIdMap.put(requestKey, requestAndProperties);
    return requestKey;
  }

  String saveRequestId(String requestId) {
    // Entries saved this way return null from getRequestProperties, as an unknown key does.
    return saveRequest(requestId, null);
  }
}
