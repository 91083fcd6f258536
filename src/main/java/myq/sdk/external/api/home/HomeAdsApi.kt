package myq.sdk.external.api.home

import myq.sdk.data.model.delivery.amazonkey.AmazonKeyCommand
import myq.sdk.external.api.AmazonKeyApi
import myq.sdk.internal.api.home.AmazonKeyPromoInteractor
import myq.sdk.internal.api.home.AmazonKeyStore

/**
 * Implementation of `AmazonKeyApi` backed by `AmazonKeyStore`.
 *
 * It serves as a bridge between the public API contract (`AmazonKeyApi`)
 * and the underlying storage logic (`AmazonKeyStore`).
 */
class HomeAdsApi(
    private val adsInteractor: AmazonKeyStore = AmazonKeyPromoInteractor()
) : AmazonKeyApi {

    /**
     * Nothing is kept here. Each call goes straight to adsInteractor, so the results on a missing,
     * repeated or replaced key come from the store.
     */
    override fun clearKey() {
        adsInteractor.clearAmazonKey()
    }

    override fun storeKey(promo: AmazonKeyCommand) {
        adsInteractor.setAmazonKey(promo)
    }

    override fun getKey(): AmazonKeyCommand? {
        return adsInteractor.getAmazonKey()
    }

    override fun updateKey(promo: AmazonKeyCommand) {
        adsInteractor.updateAmazonKey(promo)
    }
}
