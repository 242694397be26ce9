/*
 * Stand-in for the Firebase Realtime Database client: an error that cancels a listener. This
 * stand-in reports none, as an offline client sends no events.
 */
package com.google.firebase.database;

public class DatabaseError {
	
	private final int code;
	private final String message;
	
	DatabaseError(int _code, String _message) {
		code = _code;
		message = _message;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
