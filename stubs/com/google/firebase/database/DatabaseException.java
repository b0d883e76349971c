/* Stand-in for Firebase Realtime Database's DatabaseException (not served here): thrown for bad
   paths and keys, and for values that cannot be mapped to or from a class. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
