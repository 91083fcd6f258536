/*
 * One option to choose from: key, display name and description are fixed at construction, while
 * value can change through setValue.
 */
package com.veldetro.myq.model;

public class SelectionOption {
    private final String key;
    private final String description;
    private final String displayName;
    private String value;

    /**
     * The parameter order is displayName before description, which differs from the field order.
     */
    public SelectionOption(String key, String displayName, String description, String value) {
        this.key = key;
        this.displayName = displayName;
        this.value = value;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
