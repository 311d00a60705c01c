/*
 * Wraps a private SharedPreferences file as a typed key-value store. Setters stage changes in one
 * shared editor, which is created on the first write. Save commits that editor and drops it; with
 * autosave on, each setter commits at once. Getters read the stored file directly, so values that
 * are staged but not yet saved are not visible to them.
 */
package Smarthouse.Mobile.AndroidCore.Persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class DictionaryStorage
{
	private SharedPreferences _dictionary;
	private boolean _autosave = false;

	private SharedPreferences.Editor _editor = null;

	public DictionaryStorage(Activity activity, String name)
	{
		_dictionary = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void SetAutosave(boolean autosave)
	{
		_autosave = autosave;
	}

	public boolean IsAutosave()
	{
		return _autosave;
	}

	private SharedPreferences.Editor GetEditor()
	{
		if (_editor == null)
		{
			_editor = _dictionary.edit();
		}
		return _editor;
	}

	public boolean ContainsKey(String key)
	{
		return _dictionary.contains(key);
	}

	public String GetString(String key)
	{
		return _dictionary.getString(key, null);
	}

	public void SetString(String key, String newvalue)
	{
		GetEditor().putString(key, newvalue);

		Autosave();
	}

	public int GetInt(String key)
	{
		// A missing key returns Integer.MIN_VALUE, so that value cannot be told apart from a
		// stored one.
		return _dictionary.getInt(key, Integer.MIN_VALUE);
	}

	public void SetInt(String key, int value)
	{
		GetEditor().putInt(key, value);

		Autosave();
	}

	public float GetFloat(String key)
	{
		// Float and boolean reads throw an Error for a missing key instead of returning a default.
		if (!ContainsKey(key))
		{
			throw new Error("Float "+key+" does not exist in Dictionary");
		}
		return _dictionary.getFloat(key, -2.1474836E09F);
	}

	public void SetFloat(String key, float value)
	{
		GetEditor().putFloat(key, value);

		Autosave();
	}

	public boolean GetBoolean(String key)
	{
		if (!ContainsKey(key))
		{
			throw new Error("Boolean "+key+" does not exist in Dictionary");
		}
		return _dictionary.getBoolean(key, false);
	}

	public void SetBoolean(String key, boolean value)
	{
		GetEditor().putBoolean(key, value);

		Autosave();
	}

	public void Autosave()
	{
		if (this.IsAutosave())
		{
			this.Save();
		}
	}

	public boolean Save()
	{
		if(_editor != null)
		{
			// The editor is cleared even when commit fails, so the next setter starts a fresh one.
			boolean success = _editor.commit();
			_editor = null;
			return success;
		}

		return true;
	}
}
