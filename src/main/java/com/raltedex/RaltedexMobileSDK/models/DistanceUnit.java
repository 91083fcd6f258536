package com.raltedex.RaltedexMobileSDK.models;

/**
 * LocatorSearchRequest sends these as "mile", "meter" and "KM" respectively.
 */
public enum DistanceUnit {
    /** Use miles as the the distance units. */
    Miles,
    /** Use meters as the the distance units. */
    Meters,
    /** Use kilometers as the the distance units. */
    Kilometers
}
