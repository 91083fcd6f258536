/*
 * Lists the collector event kinds; toString returns the text each constant carries, and
 * CollectorRequest writes that text as its EventType value.
 */
package com.raltedex.RaltedexMobileSDK.models;

public enum EventType {

    Unspecified("Unspecified"),
    LaunchApplication("LaunchApplication"),
    EnterBeaconZone("EnterBeaconZone"),
    ExitBeaconZone("ExitBeaconZone"),
    OpenLandingPage("OpenLandingPage"),
    UpdateLocation("UpdateLocation");

    private final String text;

    private EventType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
