/*
 * Replaces Geocoder's forward lookup in Robolectric tests with a lookup in a static map that tests
 * fill through add. A name that was never added finds nothing, and entries stay shared by every
 * instance.
 */
package com.fendaria.aviationadvocate;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Test-only Geocoder: finds the places a test names, as a device's geocoding service would. */
@Implements(Geocoder.class)
public class ShadowPlaces {

    /**
     * Keyed by the exact string later passed to getFromLocationName; adding the same name again
     * replaces the earlier address.
     */
    static final Map<String, Address> PLACES = new HashMap<>();

    public static void add(String name, double lat, double lon, String locality, String line) {
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setLocality(locality);
        address.setAddressLine(0, line);
        PLACES.put(name, address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        // maxResults is not consulted: the list holds one address, or none for an unknown name.
        if (PLACES.containsKey(name)) found.add(PLACES.get(name));
        return found;
    }
}
