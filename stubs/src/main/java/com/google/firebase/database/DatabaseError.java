// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database).
// The in-memory database never cancels a read, so nothing here makes one.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
