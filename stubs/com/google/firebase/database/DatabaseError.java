/* Stand-in for Firebase Realtime Database's DatabaseError (not served here): handed to
   onCancelled when a database denies access (see FirebaseDatabase.denyAccessForTests). */
package com.google.firebase.database;

public class DatabaseError {
    static final int PERMISSION_DENIED = -3;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message + " (" + code + ")");
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
