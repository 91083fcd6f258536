/*
 * Reads documents from the Firestore "MyQStatus" collection and turns them into MyQStatus objects.
 * Local persistence is turned off. observeStatus makes a single get and passes each document to a
 * callback. fetchStatus suspends until the first document is ready, or throws.
 */
package com.veldetro.myq.features.firebase.firestore

import com.veldetro.myq.features.firebase.firestore.outage.MyQStatus
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * This repository pulls state information from FireStore.
 */
class MyQStatusRepository() {


    /**
     * The settings are applied to the shared Firestore instance when the repository is
     * constructed.
     */
    private val firestore = FirebaseFirestore.getInstance().apply {
        firestoreSettings = FirebaseFirestoreSettings
            .Builder()
            .setPersistenceEnabled(false)
            .build()
    }

    fun observeStatus(callback: (MyQStatus) -> Unit) {

        // This is a single read, not a live listener, so later changes to the documents are not
        // delivered.
        firestore
            .collection("MyQStatus")
            .get()
            .addOnCompleteListener {
                onStatusSnapshot(callback, it)
            }
    }

    private fun onStatusSnapshot(
        callback: (MyQStatus) -> Unit,
        task: Task<QuerySnapshot>
    ) {
        // A failed task is ignored, and the callback is not called.
        if (task.isSuccessful) {
            for (document in task.result) {
                val status = document.toObject(MyQStatus::class.java)
                callback.invoke(status)
            }
        }
    }

    suspend fun fetchStatus(): MyQStatus = suspendCoroutine { continuation ->
        firestore
            .collection("MyQStatus")
            .get()
            .addOnCompleteListener { task ->
                val status = if (task.isSuccessful) {
                    // Only the first document is used, and the rest are ignored.
                    task.result?.firstOrNull()?.toObject(MyQStatus::class.java)
                } else {
                    null
                }
                if (status != null) {
                    continuation.resume(status)
                } else {
                    // A failed task rethrows its own exception. A successful but empty result
                    // throws an IllegalStateException.
                    continuation.resumeWithException(
                        task.exception ?: IllegalStateException("No MyQStatus document")
                    )
                }
            }
    }

    companion object
}
