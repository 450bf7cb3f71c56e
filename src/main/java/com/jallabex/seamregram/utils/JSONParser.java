/*
 * Wraps org.json lookups so a missing key, wrong type or out-of-range index yields a default
 * instead of a JSONException: null from the lower-case getters, -1 from getJsonIntegerAt and an
 * empty string from the GetStringValue variants. Callers such as InstagramManager test results for
 * null rather than catching. Only some methods guard a null object: getJsonObject(JSONObject,
 * String), GetJSONObject and the GetStringValue variants dereference it and throw
 * NullPointerException.
 */
package com.jallabex.seamregram.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	public static JSONObject getJsonObject(String jsonString) {
		JSONObject pvJSON = null;
		try {
			pvJSON = new JSONObject(jsonString);
		} catch (JSONException e) {}
		return pvJSON;
	}

	public static JSONArray getJsonObjectArray(JSONObject jsonObject, String key) {
		if(jsonObject == null) return null;
		JSONArray pvJsonArray = null;
		try {
			pvJsonArray = jsonObject.getJSONArray( key);
		} catch (JSONException e) {}
		return pvJsonArray;
	}

	public static JSONObject getJsonObjectAt(JSONArray jsonArray, int index) {
		if(jsonArray == null) return null;
		JSONObject pvJSONObject = null;
		try {
			// An out-of-range index gives null, but an element that is not an object fails the
			// cast with ClassCastException, which this catch does not cover.
			pvJSONObject = (JSONObject)jsonArray.get( index );
		} catch (JSONException e) {}
		return pvJSONObject;
	}

	public static int getJsonIntegerAt(JSONArray jsonArray, int index) {
		if(jsonArray == null) return -1;
		int pvResult = -1;
		try {
			// The cast accepts only a boxed Integer, so a number stored as Long or Double throws
			// ClassCastException.
			pvResult = (Integer)jsonArray.get( index );
		} catch (JSONException e) {}
		return pvResult;
	}

	public static String getJsonStringAt(JSONArray jsonArray, int index) {
		if(jsonArray == null) return null;
		String pvResult = null;
		try {
			pvResult = (String)jsonArray.get( index );
		} catch (JSONException e) {}
		return pvResult;
	}

	public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
		JSONObject pvResult = null;
		try {
			pvResult = jsonObject.getJSONObject(key);
		} catch (JSONException e) {}
		return pvResult;
	}

	public static String getJsonStringValue(JSONObject jsonObject, String key) {
		if(jsonObject == null) return null;
		String pvResult = null;
		try {
			// getString converts numbers and booleans to text, so a stored 5 returns "5"; a
			// missing key returns null.
			pvResult = jsonObject.getString( key );
		} catch (JSONException e) {}
		return pvResult;
	}

	public static String getJsonStringValue(JSONObject jsonObject, String key1, String key2) {
		if(jsonObject == null) return null;
		String pvResult = null;
		try {
			// Follows key1 into a nested object; if key1 is missing or is not an object, the
			// JSONException leaves null.
			pvResult = jsonObject.getJSONObject(key1).getString( key2 );
		} catch (JSONException e) {}
		return pvResult;
	}

    public static String getJsonStringValue(JSONObject jsonObject, String key1, String key2, String key3) {
        if(jsonObject == null) return null;
        String pvResult = null;
        try {
            pvResult = jsonObject.getJSONObject(key1).getJSONObject(key2).getString( key3 );
        } catch (JSONException e) {}
        return pvResult;
    }

    public static void putJsonArray(JSONObject jsonObject, String key, JSONArray jsonArray) {
        if(jsonObject == null) return;
        try {
            // org.json removes the key when the value put is null.
            jsonObject.put(key, jsonArray);
        } catch ( JSONException e) {}
    }

    public static void putJsonObject(JSONObject jsonObject, String key, JSONObject item) {
        if(jsonObject == null) return;
        try {
            jsonObject.put(key, item);
        } catch ( JSONException e) {}
    }

    public static void putJsonStringValue(JSONObject jsonObject, String key, String item) {
        if(jsonObject == null) return;
        try {
            jsonObject.put(key, item);
        } catch ( JSONException e) {}
    }

	public static JSONObject GetJSONObject( JSONObject JSon_Object, String key) {
		JSONObject pvResult = null;
		try {
			pvResult = JSon_Object.getJSONObject(key);
		} catch ( JSONException e) {}
		return pvResult;
	}

	public static String GetStringValue( JSONObject JSon_Object, String key) {
		// Unlike getJsonStringValue, a missing value gives an empty string.
		String pvResult = "";
		try {
			pvResult = JSon_Object.getString(key);
		} catch ( JSONException e) {}
		return pvResult;
	}

	public static String GetStringValue( JSONObject JSon_Object, String key1, String key2) {
		String pvResult = "";
		try {
			pvResult = JSon_Object.getJSONObject(key1).getString(key2);
		} catch ( JSONException e) {}
		return pvResult;
	}

	public static String GetStringValue( JSONObject JSon_Object, String key1, String key2, String key3) {
		String pvResult = "";
		try {
			pvResult = JSon_Object.getJSONObject(key1).getJSONObject(key2).getString(key3);
		} catch ( JSONException e) {}
		return pvResult;
	}
}
