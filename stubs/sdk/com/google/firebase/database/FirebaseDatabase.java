// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase: references read nodes over Firebase's REST form from the URL in the system property firebase.database.url.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // Any path is accepted here, unlike Firebase, which throws DatabaseException for a path
        // containing ".", "#", "$", "[" or "]".
        return new DatabaseReference(path);
    }
}
