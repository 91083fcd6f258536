// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore), which
// no registry serves: one document of the in-process database of FirebaseFirestore. set() keeps
// the object's fields as a map (a Map is kept as it is), as the real SDK writes them.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DocumentReference internal constructor() {

    @get:Synchronized
    internal var data: Map<String, Any?>? = null
        private set

    fun set(value: Any): Task<Void> {
        val fields: Map<String, Any?> = GSON.fromJson(GSON.toJsonTree(value), object : TypeToken<LinkedHashMap<String, Any?>>() {}.type)
        synchronized(this) { data = fields }
        return Tasks.forResult(null)
    }

    internal companion object {
        val GSON = Gson()
    }
}
