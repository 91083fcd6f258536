/*
 * Builds a BetaFeedbackViewModel with its default ApiRegistry dependencies for ViewModelProvider
 * and rejects any class that check does not accept.
 */
package com.veldetro.myq.features.beta_feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BetaFeedbackViewModelFactory() : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BetaFeedbackViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return BetaFeedbackViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
