/*
 * Stand-in for the Firebase Realtime Database client: a reference to one node of the copy that
 * firebase.database.url names (see FirebaseDatabase).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
	
	private final String path;
	private final HashSet<ChildEventListener> listening = new HashSet<>();
	
	DatabaseReference(String _path) {
		path = _path;
	}
	
	/**
	 * Reads the node in the background, then calls onChildAdded on the main thread once for each
	 * child, in key order. When the setting is missing or the node can't be read, no event comes,
	 * as for a client that is offline. A removed listener hears nothing more.
	 */
	public ChildEventListener addChildEventListener(final ChildEventListener _listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		listening.add(_listener);
		new Thread(() -> {
			final TreeMap<String, Object> children = readChildren();
			if (children == null) {
				return;
			}
			// Each call reads the node once, so later changes never bring onChildChanged or
			// onChildRemoved, unlike Firebase, which keeps the listener live.
			main.post(() -> {
				String previous = null;
				for (Map.Entry<String, Object> child : children.entrySet()) {
					if (!listening.contains(_listener)) {
						return;
					}
					_listener.onChildAdded(new DataSnapshot(child.getValue()), previous);
					previous = child.getKey();
				}
			});
		}).start();
		return _listener;
	}
	
	public void removeEventListener(ChildEventListener _listener) {
		listening.remove(_listener);
	}
	
	private TreeMap<String, Object> readChildren() {
		String url = System.getProperty("firebase.database.url");
		if (url == null) {
			return null;
		}
		String location = url.replaceAll("/+$", "") + "/" + path + ".json";
		try (InputStream in = location.matches("https?://.*") ? new URL(location).openStream() : new FileInputStream(location)) {
			// TreeMap sorts keys as plain strings, so "10" comes before "9"; Firebase puts keys
			// that parse as 32-bit integers first, in numeric order.
			return new TreeMap<>(toMap(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
		} catch (IOException | JSONException e) {
			return null;
		}
	}
	
	private static HashMap<String, Object> toMap(JSONObject _object) throws JSONException {
		HashMap<String, Object> map = new HashMap<>();
		for (Iterator<String> keys = _object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, toValue(_object.get(key)));
		}
		return map;
	}
	
	private static Object toValue(Object _value) throws JSONException {
		if (_value instanceof JSONObject) {
			return toMap((JSONObject) _value);
		}
		if (_value instanceof JSONArray) {
			JSONArray array = (JSONArray) _value;
			ArrayList<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return _value == JSONObject.NULL ? null : _value;
	}
}
