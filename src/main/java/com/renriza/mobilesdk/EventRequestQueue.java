/*
 * Orders pending event requests and hands out at most one per add call, and only while fewer than
 * two items are being processed. Each item gets an increasing queueId from a synchronized
 * generator, and compareTo is inverted so the newest item heads the priority queue. addToFront
 * uses the highest possible id to jump ahead of everything else. The waiting queue is static: it
 * is shared by every instance and replaced whenever a new instance is constructed.
 */
package com.renriza.mobilesdk;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class EventRequestQueue {
    public static final String TAG = "EventRequestQueue";
    /**
     * Static and exposed live through getQueueItemsWaiting; the constructor assigns a fresh queue,
     * which drops the items that queue held from view.
     */
    private static PriorityBlockingQueue<QueueItem> queueItemsWaiting;
    private Context context;
    private int counter = 0;
    /**
     * Per instance and starting at 1, so each new EventRequestQueue restarts its ids as well.
     */
    SafeSequenceGenerator gnTor = new SafeSequenceGenerator();

    public static class SafeSequenceGenerator implements SequenceGenerator {
        private long value = 1L;

        @Override // com.renriza.mobilesdk.EventRequestQueue.SequenceGenerator
        public synchronized long getNext() {
            long current;
            current = this.value;
            this.value = 1 + current;

            return current;
        }
    }

    public interface SequenceGenerator {
        long getNext();
    }

    public class QueueItem implements Comparable<QueueItem> {
        private String _action;
        private String _method;
        private String _name;
        private EventRequestObject _requestObject;
        private String _requestID;
        private JsonObject _specJson;
        private String _srcId;
        public long _queueId;

        /**
         * requestObject must be non-null. Action and method are copied out of it here, so a later
         * change to requestObject.action does not change getAction; only setAction does.
         */
        public QueueItem(String requestID, String name, String srcId, JsonObject specJson, long queueId, EventRequestObject requestObject) {
            LogUtils.println(EventRequestQueue.TAG, "NEW QUEUEITEM - requestID = " + requestID + ", queueId = " + queueId);
            this._requestID = requestID;
            this._name = name;
            this._specJson = specJson;
            this._srcId = srcId;
            this._queueId = queueId;
            this._action = requestObject.action;
            this._method = requestObject.method;
            this._requestObject = requestObject;
        }

        /**
         * Inverted order: the larger queueId compares as smaller, and PriorityBlockingQueue yields
         * its least element first. For ids 3 and 7, item 7 compared with 3 gives -1, so item 7 is
         * polled first.
         */
        @Override
        public int compareTo(QueueItem queueItem) {
            long otherQueueId;
            otherQueueId = queueItem._queueId;
            long ownQueueId = this._queueId;
            return otherQueueId > ownQueueId ? 1 : -1;
        }

        public String getAction() {
            return this._action;
        }

        public String get_method() {
            return this._method;
        }

        public String get_name() {
            return this._name;
        }

        public long get_queueId() {
            return this._queueId;
        }

        public String get_requestID() {
            return this._requestID;
        }

        public EventRequestObject get_requestObject() {
            return this._requestObject;
        }

        public JsonObject get_specJson() {
            return this._specJson;
        }

        public String get_srcId() {
            return this._srcId;
        }

        public void method() {
        }

        public void reject() {
        }

        public void resolve() {
        }

        public void setAction(String action) {
            this._action = action;
        }
    }

    public EventRequestQueue() {
        LogUtils.println(TAG, "EventRequestQueue Construction");
        queueItemsWaiting = new PriorityBlockingQueue();
    }

    public static PriorityBlockingQueue<QueueItem> getQueueItemsWaiting() {
        return queueItemsWaiting;
    }

    private void printQueue() {
        LogUtils.println(TAG, "queueRequests() - *****  PRINT QUEUE  *****");
        LogUtils.println(TAG, "queueItemsWaiting.size() = " + queueItemsWaiting.size());
        Iterator<QueueItem> it = queueItemsWaiting.iterator();
        while (it.hasNext()) {
            LogUtils.println(TAG, "queueRequests() - " + it.next().toString());
        }
    }

    public QueueItem add(String requestID, String name, String srcId, JsonObject specJson, ArrayList<QueueItem> processingQueue, EventRequestObject requestObject) {
        LogUtils.println(TAG, "queueRequests() add() ");
        long queueId = this.gnTor.getNext();
        LogUtils.println(TAG, "queueRequests() - queueId = " + queueId);
        QueueItem newItem = new QueueItem(requestID, name, srcId, specJson, queueId, requestObject);
        queueItemsWaiting.add(newItem);

        printQueue();
        LogUtils.println(TAG, "queueRequests() - checkProcessQueue() ");
        // This method only reads processingQueue's size and never adds to it. Once two or more
        // items are processing, the new item stays waiting and null is returned; for example, with
        // two processing, id 5 remains queued and the caller gets null.
        if (queueItemsWaiting.size() <= 0 || processingQueue.size() >= 2) {
            if (queueItemsWaiting.size() > 0 && processingQueue.size() == 2) {
                LogUtils.println(TAG, "queueRequests() - queueItemsWaiting = " + queueItemsWaiting.size() + ", processingQueue = " + processingQueue.size());
                LogUtils.println(TAG, "queueRequests() - Did not process requests");
            }
            LogUtils.println(TAG, "queueRequests() - Completed add queueItemsWaiting");
            return null;
        }
        LogUtils.println(TAG, "queueRequests() - queueItemsWaiting = " + queueItemsWaiting.size() + ", processingQueue = " + processingQueue.size());
        // The new id is the largest generated so far, so this returns a waiting front item if any,
        // else the item just added unless another add ran in between.
        return queueItemsWaiting.poll();
    }

    /**
     * Uses the fixed queueId Long.MAX_VALUE, above any id the generator hands out, so compareTo
     * places it ahead of normally added items.
     */
    public QueueItem addToFront(String requestID, String name, String srcId, JsonObject specJson, ArrayList<QueueItem> processingQueue, EventRequestObject requestObject) {
        LogUtils.println(TAG, "queueRequests() add() ");
        LogUtils.println(TAG, "queueRequests() - queueId = " + Long.MAX_VALUE);
        QueueItem newItem = new QueueItem(requestID, name, srcId, specJson, Long.MAX_VALUE, requestObject);
        queueItemsWaiting.add(newItem);

        printQueue();
        LogUtils.println(TAG, "queueRequests() - checkProcessQueue() ");
        // Same two-item gate as add; when it passes, poll returns an item with id Long.MAX_VALUE
        // from the front of the queue.
        if (queueItemsWaiting.size() <= 0 || processingQueue.size() >= 2) {
            if (queueItemsWaiting.size() > 0 && processingQueue.size() == 2) {
                LogUtils.println(TAG, "queueRequests() - queueItemsWaiting = " + queueItemsWaiting.size() + ", processingQueue = " + processingQueue.size());
                LogUtils.println(TAG, "queueRequests() - Did not process requests");
            }
            LogUtils.println(TAG, "queueRequests() - Completed add queueItemsWaiting");
            return null;
        }
        LogUtils.println(TAG, "queueRequests() - queueItemsWaiting = " + queueItemsWaiting.size() + ", processingQueue = " + processingQueue.size());
        return queueItemsWaiting.poll();
    }

    /**
     * Empties only the shared waiting queue; items already returned to callers are not affected.
     */
    public void clear() {
        LogUtils.println(TAG, "clear()");
        queueItemsWaiting.clear();
        new PriorityQueue();
        new ArrayList();
    }
}
