// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (com.google.firebase:firebase-firestore),
// which no registry serves.
package com.google.firebase.firestore

class FirebaseFirestoreSettings private constructor(val isPersistenceEnabled: Boolean) {

    class Builder {
        private var persistenceEnabled = true

        fun setPersistenceEnabled(enabled: Boolean): Builder = apply { persistenceEnabled = enabled }

        fun build(): FirebaseFirestoreSettings = FirebaseFirestoreSettings(persistenceEnabled)
    }
}
