/*
 * Contract for objects that make one API call through callApi.
 */
package com.renriza.mobilesdk;

interface RequestManager {

  void callApi();
}
