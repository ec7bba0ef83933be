/*
 * Supplies a fixed list of named places, each with a pair of coordinates, that the app's map
 * screen centres on. getStates builds a fresh list on every call, so callers can sort or change it
 * without affecting later calls. The names are the same strings the number lookup reports as a
 * location, such as "Andhra Pradesh" or "Jammu & Kashmir". The locator test expects Andhra
 * Pradesh's map at 15.9129, 79.74, which is the pair given here.
 */
package com.app.autocallrecorder.utils;

import java.util.ArrayList;

// The states and telecom circles named by the lookup data, each at its centre
public class StateRepository {

    /**
     * Entries come back in the order added below, and every CityLocation is created anew on each
     * call, so no entry is shared between callers.
     */
    public ArrayList<CityLocation> getStates() {
        ArrayList<CityLocation> states = new ArrayList<>();
        states.add(new CityLocation("Delhi", 28.6139, 77.2090));
        states.add(new CityLocation("Mumbai", 19.0760, 72.8777));
        states.add(new CityLocation("Kolkata", 22.5726, 88.3639));
        states.add(new CityLocation("Chennai", 13.0827, 80.2707));
        states.add(new CityLocation("Karnataka", 15.3173, 75.7139));
        states.add(new CityLocation("Kerala", 10.8505, 76.2711));
        states.add(new CityLocation("Maharashtra", 19.7515, 75.7139));
        states.add(new CityLocation("Gujarat", 22.2587, 71.1924));
        states.add(new CityLocation("Andhra Pradesh", 15.9129, 79.7400));
        states.add(new CityLocation("Tamil Nadu", 11.1271, 78.6569));
        states.add(new CityLocation("Punjab", 31.1471, 75.3412));
        states.add(new CityLocation("Rajasthan", 27.0238, 74.2179));
        states.add(new CityLocation("UP East", 26.2, 82.3));
        states.add(new CityLocation("UP West", 28.9845, 77.7064));
        states.add(new CityLocation("Haryana", 29.0588, 76.0856));
        states.add(new CityLocation("Madhya Pradesh", 22.9734, 78.6569));
        states.add(new CityLocation("Bihar", 25.0961, 85.3131));
        states.add(new CityLocation("Orissa", 20.9517, 85.0985));
        states.add(new CityLocation("Assam", 26.2006, 92.9376));
        states.add(new CityLocation("North East", 25.5788, 91.8933));
        states.add(new CityLocation("West Bengal", 22.9868, 87.8550));
        states.add(new CityLocation("Himachal Pradesh", 31.1048, 77.1734));
        states.add(new CityLocation("Jammu & Kashmir", 33.7782, 76.5762));
        return states;
    }
}
