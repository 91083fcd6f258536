/*
 * Abstract base that requires subclasses to supply an EventsMasterService.
 */
package com.renriza.mobilesdk;

abstract class Session_Private
{
    protected abstract EventsMasterService getEventsMasterService();

}
