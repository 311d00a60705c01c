/*
 * Null-or-empty check; whitespace-only text counts as non-empty.
 */
package Smarthouse.Mobile.AndroidCore.Common;

public class StringHelper {
	public static boolean IsNullOrEmpty(String value){
		if(value == null || value.length() == 0) return true;
		return false;
	}
}
