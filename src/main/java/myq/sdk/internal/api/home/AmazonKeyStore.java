/*
 * Declares a contract to hold an AmazonKeyCommand, with calls to read, set, update and clear it.
 */
package myq.sdk.internal.api.home;

import myq.sdk.data.model.delivery.amazonkey.AmazonKeyCommand;

public interface AmazonKeyStore {
    void clearAmazonKey();

    AmazonKeyCommand getAmazonKey();

    void setAmazonKey(AmazonKeyCommand amazonKey);

    void updateAmazonKey(AmazonKeyCommand amazonKey);
}
