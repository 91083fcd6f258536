package com.veldetro.myq.features.account

//todo make this a data class?
/**
 *
 * Class to handle success of set name request.
 *
 */
internal class SaveSuccessHandler(private val viewModel: HomeNameViewModel) : Function1<Unit, Unit> {
    /**
     * The Unit result carries no data, so this only signals saveSuccess.
     */
    override fun invoke(p1: Unit) {
        viewModel.saveSuccess.call()
    }
}
