// Stand-in for Google Play services (com.google.android.gms.location.places): the PlaceReport class the SDK checks for, to know Play services are present.
package com.google.android.gms.location.places;

public class PlaceReport {
    private PlaceReport() {
    }
}
