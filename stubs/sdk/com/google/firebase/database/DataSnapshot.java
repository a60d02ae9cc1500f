// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot: holds the node's value as Firebase gives it.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
