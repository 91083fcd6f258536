// Stand-in for Cloud Firestore's QueryDocumentSnapshot (com.google.firebase:firebase-firestore),
// which no registry serves: one document of a query's result. toObject fills an instance of the
// class from the document's fields by field name.
package com.google.firebase.firestore

class QueryDocumentSnapshot internal constructor(private val data: Map<String, Any?>) {

    fun <T : Any> toObject(valueType: Class<T>): T =
        DocumentReference.GSON.fromJson(DocumentReference.GSON.toJsonTree(data), valueType)
}
