/*
 * Wraps the app's default SharedPreferences with one long-lived editor. Getters read stored
 * values. Put and remove calls only stage changes on that shared editor; getters see them, and
 * they are stored, only after commit. Because the editor is shared, a commit writes whatever any
 * caller has staged.
 */
package com.soltavik.games.libraries.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Manages all the SharedPreferences
 * Get and Set
 */
public class Preference {

	private Context ctx;

	/** Preferences */
	private SharedPreferences sharedPrefs;
	/**
	 * Created once in the constructor and reused by every put, remove and commit.
	 */
	private SharedPreferences.Editor editorPrefs;

	/**
	 * Constructor for Preferences
	 * @param ctx
	 */
	public Preference(Context ctx) {

		this.ctx = ctx;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		editorPrefs = sharedPrefs.edit();

	}

	public SharedPreferences getShared(){
		return sharedPrefs;
	}

	public SharedPreferences.Editor getEditor(){
		return editorPrefs;
	}

	public String getString(String key, String defaultValue){
		return sharedPrefs.getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue){
		return sharedPrefs.getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue){
		return sharedPrefs.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue){
		return sharedPrefs.getLong(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue){
		return sharedPrefs.getFloat(key, defaultValue);
	}

	public void putString(String key, String value){
		editorPrefs.putString(key, value);
	}

	public void putBoolean(String key, boolean value){
		editorPrefs.putBoolean(key, value);
	}

	public void putInt(String key, int value){
		editorPrefs.putInt(key, value);
	}

	public void putLong(String key, long value){
		editorPrefs.putLong(key, value);
	}

	public void putFloat(String key, float value){
		editorPrefs.putFloat(key, value);
	}

	public void remove(String key){
		editorPrefs.remove(key);
	}

	public void commit(){
		// Writes synchronously on the calling thread; the success result is discarded.
		editorPrefs.commit();
	}

}
