/*
 * Builds the history view model for a ViewModelProvider, creating HistoryRepository when asked for
 * it or a supertype and rejecting any other class.
 */
package com.veldetro.myq.features.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class HistoryViewModelFactory :
        ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HistoryRepository::class.java)) {
            return HistoryRepository() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
