package com.veldetro.myq.features.account

import myq.sdk.external.api.model.ApiError

/**
 *
 * Class to handle error of set name request.
 *
 */
internal class SaveErrorHandler(private val viewModel: HomeNameViewModel) : Function1<ApiError, Unit> {
    /**
     * The API error message goes to saveError for the screen to show.
     */
    override fun invoke(p1: ApiError) {
        viewModel.saveError.value = p1.message
    }
}
