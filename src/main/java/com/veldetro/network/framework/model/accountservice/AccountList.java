/*
 * Gson-mapped account listing holding a count and a list of entries. Each entry carries an id, a
 * name and an untyped permission list. Both classes are Serializable, so instances can go through
 * Java serialization.
 */
package com.veldetro.network.framework.model.accountservice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AccountList implements Serializable {

    @SerializedName("Count")
    private int count;
    @SerializedName("Items")
    private List<AccountItem> items = new ArrayList<>();

    public static final class AccountItem implements Serializable {

        @SerializedName("Id")
        private String itemId;
        @SerializedName("Name")
        private String itemName;
        @SerializedName("Permissions")
        private List<Object> permissions;
    }
}
