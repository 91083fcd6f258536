/*
 * Turns a JSON element into an AccountList through a private default Gson, so adapters registered
 * on the calling Gson do not apply inside the list.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.veldetro.network.framework.model.accountservice.AccountList
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AccountDeserializer : com.google.gson.JsonDeserializer<AccountList> {

    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: com.google.gson.JsonDeserializationContext): AccountList {
        return gson.fromJson(json, AccountList::class.java)
    }
}
