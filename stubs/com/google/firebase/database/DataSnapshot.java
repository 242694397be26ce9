/*
 * Stand-in for the Firebase Realtime Database client: one child as read from the local copy
 * (see FirebaseDatabase).
 */
package com.google.firebase.database;

public class DataSnapshot {
	
	private final Object value;
	
	DataSnapshot(Object _value) {
		value = _value;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(GenericTypeIndicator<T> _type) {
		// Returns the stored value as is and ignores the indicator; Firebase converts the value to
		// the named type.
		return (T) value;
	}
}
