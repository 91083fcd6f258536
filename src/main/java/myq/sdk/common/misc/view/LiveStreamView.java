package myq.sdk.common.misc.view;

import myq.sdk.data.model.live_stream.LiveStreamSession;

/**
 * A Live Stream Interface for retrieving the live stream properties
 */
public interface LiveStreamView {

    /**
     * Get the stream of the view
     * @return LiveStreamSession object belonging to the view
     */
    LiveStreamSession getStream();

    /**
     * Stops the view's stream and releases what it holds (the device manager calls this when it
     * clears its views).
     */
    void release();

    /**
     * Get the title of the view
     * @return String of the title
     */
    String getTitle();
}
