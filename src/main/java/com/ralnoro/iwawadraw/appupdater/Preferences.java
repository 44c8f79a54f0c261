/*
 * Wraps one private SharedPreferences file and a single Editor that every put and remove call
 * shares. The getters read the stored values, so an edit is only visible to them after commit has
 * written it.
 */
package com.ralnoro.iwawadraw.appupdater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The updater's own preferences. put and remove without a trailing true only edit; with it,
 * they write at once together with any edit still pending. commit() writes the pending edits.
 */
public class Preferences {

    private static final String NAME = "app_updater";

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A single editor serves the whole object, so edits from separate calls build up until the
        // next commit.
        mEditor = mPreferences.edit();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * The value is only staged here. It stays unwritten until a committing overload runs or
     * commit() is called.
     */
    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
    }

    public void putLong(String key, long value, boolean commit) {
        putLong(key, value);
        if (commit) {
            commit();
        }
    }

    /**
     * putInt and putString have no committing overload, so a later commit writes their values.
     */
    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    /**
     * With commit true, this also writes every edit staged before it, e.g. an earlier putInt.
     */
    public void putBoolean(String key, boolean value, boolean commit) {
        mEditor.putBoolean(key, value);
        if (commit) {
            commit();
        }
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value);
    }

    public void remove(String key) {
        mEditor.remove(key);
    }

    public void remove(String key, boolean commit) {
        remove(key);
        if (commit) {
            commit();
        }
    }

    public boolean commit() {
        // Editor.commit writes synchronously on the calling thread and returns false if the write
        // fails.
        return mEditor.commit();
    }
}
