/*
 * Stand-in for the Firebase Realtime Database client: one child as read from the local copy
 * (see FirebaseDatabase).
 */
package com.google.firebase.database;

public class DataSnapshot {
	
	private final String key;
	private final Object value;
	
	DataSnapshot(String _key, Object _value) {
		key = _key;
		value = _value;
	}
	
	public String getKey() {
		return key;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(GenericTypeIndicator<T> _type) {
		return (T) value;
	}
}
