// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore),
// which no registry serves: a collection of the in-process database of FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor() {

    private val documents = LinkedHashMap<String, DocumentReference>()

    @Synchronized
    fun document(documentPath: String): DocumentReference =
        documents.getOrPut(documentPath) { DocumentReference() }

    /** Every document of the collection that holds fields, in the order they were first written. */
    @Synchronized
    fun get(): Task<QuerySnapshot> =
        Tasks.forResult(QuerySnapshot(documents.values.mapNotNull { it.data }.map { QueryDocumentSnapshot(it) }))
}
