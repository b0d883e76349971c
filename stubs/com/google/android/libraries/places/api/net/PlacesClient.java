/* Stand-in for the Places SDK's PlacesClient (not served here): the handle Places.createClient
   returns once Places is initialized. The app sends no requests through it (its place search goes
   through the Autocomplete screen), so it has no members. */
package com.google.android.libraries.places.api.net;

public final class PlacesClient {
}
