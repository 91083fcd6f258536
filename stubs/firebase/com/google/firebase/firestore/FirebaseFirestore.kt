// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry serves.
// No Firestore server can be reached: the database is held in this process, collections of
// documents whose fields are kept as maps; queries read what was written here.
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {

    private val collections = LinkedHashMap<String, CollectionReference>()

    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    @Synchronized
    fun collection(collectionPath: String): CollectionReference =
        collections.getOrPut(collectionPath) { CollectionReference() }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}
