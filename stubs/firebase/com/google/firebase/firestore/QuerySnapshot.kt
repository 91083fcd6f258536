// Stand-in for Cloud Firestore's QuerySnapshot (com.google.firebase:firebase-firestore), which no
// registry serves: the documents a query found.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {

    override fun iterator(): Iterator<QueryDocumentSnapshot> = documents.iterator()
}
