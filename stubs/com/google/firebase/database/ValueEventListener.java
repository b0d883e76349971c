/* Stand-in for Firebase Realtime Database's ValueEventListener (not served here): told the whole
   value at a location (or query) once at once and again on each change, on the main thread. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
