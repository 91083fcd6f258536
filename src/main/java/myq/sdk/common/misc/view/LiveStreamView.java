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
     * Refresh the view
     */
    void refresh();

    /**
     * Get the title of the view
     * @return String of the title
     */
    String getTitle();
}
