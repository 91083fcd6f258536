/*
 * Plain holder for the parameters of one event request, with package-private fields read directly
 * by other classes; QueueItem, for example, copies action and method from it. The no-argument
 * constructor leaves the strings null and the numbers zero.
 */
package com.renriza.mobilesdk;

class EventRequestObject {
    String beforeEvent = null;
    long currDttm = 0L;
    long date = 0L;
    long endDttm = 0L;
    String eventId = null;
    String action = null;
    String eventType = null;
    FilterContext filterContext = null;
    int limit = 0;
    String method = null;
    String ownerAlias = null;
    String parentId = null;
    long reqCurrTime = 0L;
    long reqEndTime = 0L;
    long reqStartTime = 0L;
    String requestId = null;
    String sinceEvent = null;
    String srcId = null;
    String srcType = null;
    long startDttm = 0L;
    /**
     * The full constructor does not touch v, date, eventType or srcType, so v stays "2" and the
     * other three keep their defaults unless they are assigned afterwards.
     */
    String v = "2";

    EventRequestObject() {
    }

    /**
     * Many parameters share a type (six longs and a run of Strings), so swapped arguments still
     * compile; match each position to its field carefully.
     */
    EventRequestObject(String requestId, String srcId, String parentId, long startDttm, long currDttm, long endDttm, String sinceEvent, String beforeEvent, String ownerAlias, int limit, FilterContext filterContext, String action, String method, String eventId, long reqStartTime, long reqCurrTime, long reqEndTime) {
        this.requestId = requestId;
        this.srcId = srcId;
        this.startDttm = startDttm;
        this.currDttm = currDttm;
        this.endDttm = endDttm;
        this.reqStartTime = reqStartTime;
        this.reqCurrTime = reqCurrTime;
        this.reqEndTime = reqEndTime;
        this.sinceEvent = sinceEvent;
        this.beforeEvent = beforeEvent;
        this.filterContext = filterContext;
        this.ownerAlias = ownerAlias;
        this.limit = limit;
        this.action = action;
        this.method = method;
        this.eventId = eventId;
        this.parentId = parentId;
    }
}
