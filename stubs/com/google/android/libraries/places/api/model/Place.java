/* Stand-in for the Places SDK's Place (not served here): a place the user chose on the stand-in
   AutocompleteActivity. Its address is filled when the IntentBuilder asked for it; otherwise it
   stays null, as with the real SDK. */
package com.google.android.libraries.places.api.model;

public final class Place {
    public enum Field {
        ADDRESS, LAT_LNG
    }

    private final String address;

    public Place(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
