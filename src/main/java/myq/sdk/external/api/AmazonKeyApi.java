/*
 * Keeps an AmazonKeyCommand and offers operations to get, store, update and clear it.
 */
package myq.sdk.external.api;

import myq.sdk.data.model.delivery.amazonkey.AmazonKeyCommand;

public interface AmazonKeyApi {
    AmazonKeyCommand getKey();

    void clearKey();

    void storeKey(AmazonKeyCommand key);

    void updateKey(AmazonKeyCommand amazonKeyCommand);
}
