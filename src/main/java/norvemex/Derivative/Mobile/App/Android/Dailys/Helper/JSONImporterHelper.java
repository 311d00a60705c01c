/*
 * Reads typed values out of org.json objects by field name, returning null instead of throwing
 * when a field is missing or holds nothing usable. Dates go through DateHelper in the UTC zone and
 * decimals through DecimalHelper. StringHelper treats empty strings as absent. The list readers
 * return null for a missing or empty array. A non-empty array whose elements are all skipped still
 * yields an empty list, so callers must handle both null and empty.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import Smarthouse.Mobile.AndroidCore.Common.DateHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONImporterHelper
{
	public static GregorianCalendar GetDateAndTime(JSONObject json, String fieldName)
	{
		GregorianCalendar result = null;

		// optString yields an empty string for a missing field, so an absent date comes back as
		// null.
		String dateString = json.optString(fieldName);

		if (!StringHelper.StringIsNullOrEmpty(dateString))
		{
			result = DateHelper.ParseGermanDateAndTime(dateString, "UTC");
		}

		return result;
	}

	public static GregorianCalendar GetDate(JSONObject json, String fieldName)
	{
		GregorianCalendar result = null;

		String dateString = json.optString(fieldName);

		if (!StringHelper.StringIsNullOrEmpty(dateString))
		{
			result = DateHelper.ParseGermanDate(dateString, "UTC");
		}

		return result;
	}

	public static ArrayList<String[]> GetArrayListOfStringArray(JSONObject json, String fieldName)
	{
		ArrayList<String[]> result = null;

		JSONArray varArray = json.optJSONArray(fieldName);

		if (varArray != null)
		{
			if (varArray.length() > 0)
			{
				result = new ArrayList<String[]>();

				for (int i = 0; i < varArray.length(); ++i)
				{
					JSONArray innerArray = varArray.optJSONArray(i);

					// Elements that are not arrays, and empty inner arrays, are skipped; for [[],
					// ["a","b"], 7] the result holds only {"a","b"}.
					if (innerArray != null)
					{
						if (innerArray.length() > 0)
						{
							String[] resultArray2 = new String[innerArray.length()];

							for (int j = 0; j < innerArray.length(); ++j)
							{
								resultArray2[j] = innerArray.optString(j);
							}

							result.add(resultArray2);
						}
					}
				}
			}
		}

		return result;
	}

	public static ArrayList<String> GetStringArrayList(JSONObject json, String fieldName)
	{
		ArrayList<String> result = null;

		JSONArray varArray = json.optJSONArray(fieldName);

		if (varArray != null)
		{
			if (varArray.length() > 0)
			{
				result = new ArrayList<String>();

				for (int i = 0; i < varArray.length(); ++i)
				{
					// Empty strings are dropped, so ["x", ""] gives a one-element list.
					if (!StringHelper.StringIsNullOrEmpty(varArray.optString(i)))
					{
						result.add(varArray.optString(i));
					}
				}
			}
		}

		return result;
	}

	public static ArrayList<JSONObject> GetArrayListOfJSONObject(JSONObject json, String fieldName)
	{
		ArrayList<JSONObject> result = null;

		JSONArray varArray = json.optJSONArray(fieldName);

		if (varArray != null)
		{
			if (varArray.length() > 0)
			{
				result = new ArrayList<JSONObject>();

				for (int i = 0; i < varArray.length(); ++i)
				{
					// optJSONObject returns null for an element that is not an object, so the list
					// can hold nulls at those positions.
					result.add(varArray.optJSONObject(i));
				}
			}
		}

		return result;
	}

	public static BigDecimal GetBigDeicmal(JSONObject json, String fieldName)
	{
		BigDecimal result = null;
		String decimalString = json.optString(fieldName);
		if (!StringHelper.StringIsNullOrEmpty(decimalString))
		{
			try
			{
				result = DecimalHelper.ParseGermanNumberAsBigDecimal(decimalString);
			} catch (ParseException e)
			{
				// A value DecimalHelper cannot parse is only logged, and the method returns null
				// just as for a missing field.
				e.printStackTrace();
			}
		}
		return result;
	}
}
