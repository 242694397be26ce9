/*
 * Stand-in for the Firebase Realtime Database client: an error that cancels a listener. This
 * stand-in reports none, as an offline client sends no events.
 */
package com.google.firebase.database;

/**
 * Has no members here; Firebase's DatabaseError carries a code and a message.
 */
public class DatabaseError {
}
