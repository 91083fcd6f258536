/*
 * Contract for an inbox message source; MyQUtils.getItemProvider picks the implementation by
 * feature flag.
 */
package myq.sdk.common.misc;

import java.util.ArrayList;

public interface ItemProvider {

    ArrayList<InboxMessage> getItems();

    int getCount();

    void setFilter(String filterText);

    void applyFilter(String filterText);
}
