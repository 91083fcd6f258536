package com.renriza.mobilesdk;

/**
 * Event attributes with a JSON id and a sort rank. Ranks 1 to 12 order the known attributes.
 * UNKNOWN and NONE both use 999, so they sort last and tie with each other.
 */
public enum EventAttributes {

    DELIVERY("delivery", 1),
    GARAGE_ENTER("garageEnter", 2),
    GARAGE_EXIT("garageExit", 3),
    GARAGE_OPEN("garageOpen", 4),
    GARAGE_CLOSE("garageClose", 5),
    PERSON("person", 6),
    OBJECT("object", 7),
    PET("pet", 8),
    CAR("car", 9),
    BABY("baby", 10),
    FAVORITE("favorite", 11),
    HIGHLIGHT("highlight", 12),
    UNKNOWN("unknown", 999),
    NONE("none", 999);

    private final String id;
    private final int sort;

    EventAttributes(String id, int sort) {
        this.id = id;
        this.sort = sort;
    }

    /**
     * Getter for property 'id'.
     *
     * @return Value for property 'id'.
     */
    public String getId() {
        return id;
    }

    /**
     * Getter for property 'sort'.
     * <p>
     * sort order of this attribute
     *
     * @return Value for property 'sort'.
     */
    public int getSort() {
        return sort;
    }

}
