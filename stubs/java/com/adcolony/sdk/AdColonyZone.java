// Stand-in for AdColony's AdColonyZone: the zone a request was for (a parameter only here).
package com.adcolony.sdk;

public class AdColonyZone {

    final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }
}
