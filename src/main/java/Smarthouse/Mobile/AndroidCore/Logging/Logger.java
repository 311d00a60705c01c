/*
 * Static on/off switch and helpers that send info-level messages to the Android log, tagged with a
 * category or the sender's simple class name.
 */
package Smarthouse.Mobile.AndroidCore.Logging;

import android.util.Log;

public class Logger
{
	private static boolean _enabled = true;

	public static void SetEnabled(boolean enabled)
	{
		_enabled = enabled;
	}

	public static boolean IsEnabled()
	{
		return _enabled;
	}

	public static void Log(String category, String message)
	{
		if (IsEnabled())
		{
			Log.i(category, message);
		}
	}

	public static void Log(Object sender, String message)
	{
		if (sender != null)
		{
			Log(sender.getClass().getSimpleName(), message);
		}
		else
		{
			Log("Unknown sender", message);
		}
	}

	public static void Log(Object sender, Throwable ex)
	{
		// A null exception is ignored; otherwise its text is logged and its stack trace printed.
		if (ex != null)
		{
			Log(sender, ex.toString());
			ex.printStackTrace();
		}
	}
}
