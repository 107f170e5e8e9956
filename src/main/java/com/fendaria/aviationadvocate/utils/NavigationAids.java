package com.fendaria.aviationadvocate.utils;

/**
 * The kinds of navigation aid a waypoint can be. The constant's name is what the waypoints table
 * stores.
 */
public enum NavigationAids {
    AD("Aerodrome"),
    VOR("VHF Omnidirectional Range"),
    NDB("Non-Directional Beacon"),
    DME("Distance Measuring Equipment"),
    VRP("Visual Reporting Point"),
    CW("Custom Waypoint");

    private final String mDescription;

    NavigationAids(String description) {
        mDescription = description;
    }

    public String getId() {
        return name();
    }

    /**
     * For example, AD gives "AD: Aerodrome".
     */
    public String getNameEx() {
        return name() + ": " + mDescription;
    }
}
