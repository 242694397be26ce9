/*
 * Stand-in for the Firebase Realtime Database client (firebase-database is not served here).
 * It reads a copy of the database on this machine: the system property firebase.database.url
 * names a folder or an http address, and the node at path P is the document P.json below it,
 * as in the Realtime Database's REST layout. It holds no data of its own.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
	
	private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
	
	/**
	 * Needs no FirebaseApp here; Firebase's getInstance throws when no default app is set up.
	 */
	public static FirebaseDatabase getInstance() {
		return INSTANCE;
	}
	
	public DatabaseReference getReference(String _path) {
		return new DatabaseReference(_path);
	}
}
