/* Stand-in for the Places SDK's AutocompleteActivityMode (not served here): how the autocomplete
   screen is shown; the stand-in AutocompleteActivity shows OVERLAY as a floating window. */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
