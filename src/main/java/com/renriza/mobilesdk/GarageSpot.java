package com.renriza.mobilesdk;

/**
 * GarageSpot class for defining garage open/close command
 */

public class GarageSpot {
    /**
     * All fields are final and there are no setters, so a spot cannot change after construction.
     */
    private final String spotId;
    private final String action;
    private final float offset;

    /**
     *
     * @param spotId  any name that is unique in the context of a Garage device. Ex. "left" or "right", or "1" or "2", etc.
     * @param action It could be "open" or "close"
     * @param offset  used to determine the position of the door when the spot is not active. Lower numbers are for spots that are mostly closed, while higher numbers mean spots that are mostly open.
     */
    GarageSpot (String spotId, String action, float offset) {

        // The constructor is package-private, so only this package creates spots; values are
        // stored as given, without checks.
        this.spotId = spotId;
        this.action = action;
        this.offset = offset;
    }

    /**
     * The action of a garage request can be open or close
     */
    public String getAction () {
        return this.action;
    }


    /**
     * The offset of a GarageSpot.
     * <br>Lower numbers are for spots that are mostly closed, while higher numbers mean spots that are mostly open.
     */
    public float getOffset () {
        return this.offset;
    }

    /**
     * The spot id is the identifier of a physical spot that an accessory controls (i.e. like a garage) <br>
     * It can be any name that is unique within a garage device. <br>
     * Example ids - "left", "right", "1", "2", "front", "back", etc. <br>
     * @return The spot id for the command.
     */
    public String getSpotId () {
        return this.spotId;
    }
}
