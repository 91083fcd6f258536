/*
 * Turns a JSON element into a single AccountItem through a private default Gson, so the supplied
 * context and the calling Gson's adapters take no part in the mapping.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.veldetro.network.framework.model.accountservice.AccountList.AccountItem
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AccountDetailDeserializer : com.google.gson.JsonDeserializer<AccountItem> {

    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: com.google.gson.JsonDeserializationContext): AccountItem {
        return gson.fromJson(json, AccountItem::class.java)
    }

}
