/*
 * Describes a named group in a realtime list: an optional lead underlying plus the IDs of the
 * underlyings it contains. It is built either from a JSON object or directly from an underlying
 * and an ID array. Its member items are loaded through UnderlyingDataManager on the first request
 * and cached afterwards. Groups compare equal by key alone.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import android.app.Activity;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealtimeGroup
{
    private String _name;
    private int _key;
    private Underlying _underlying;
    private String[] _underlyingIDs; // IDs of the underlyings contained in this group
    private ArrayList<RealtimeItem> _underlyings;

    public RealtimeGroup(Activity activity, JSONObject jobject, int key)
    {
        _key = key;

        if (jobject != null)
        {
            // optLong returns 0 when "i" is absent, so the lookup then runs with ID 0.
            _underlying = UnderlyingDataManager.GetUnderlyingByID(activity, jobject.optLong("i"));
            _name = jobject.optString("n");

            // optString yields an empty string for a missing "n", in which case the underlying's
            // full name is used if one was found.
            if (StringHelper.StringIsNullOrEmpty(_name) && _underlying != null)
            {
                _name = _underlying.GetFullNameOriginal();
            }

            JSONArray list = jobject.optJSONArray("list");
            // A missing or empty "list" leaves _underlyingIDs null, so HasChildUnderlying returns
            // false.
            if (list != null && list.length() > 0)
            {
                _underlyingIDs = new String[list.length()];

                for (int i = 0; i < list.length(); i++)
                    _underlyingIDs[i] = list.optString(i);
            }
        }
    }

    /**
     * Requires a non-null underlying, since its full name becomes the group name.
     */
    public RealtimeGroup(Underlying underlying, String[] underlyingIDs)
    {
        this._underlying = underlying;
        _name = this._underlying.GetFullNameOriginal();
        this._underlyingIDs = underlyingIDs;
    }

    public void SetKey(int key)
    {
        _key = key;
    }

    public int GetKey()
    {
        return _key;
    }

    public void SetName(String name)
    {
        _name = name;
    }

    public String GetName()
    {
        return _name;
    }

    public void SetUnderyling(Underlying underlying)
    {
        _underlying = underlying;
    }

    public Underlying GetUnderlying()
    {
        return _underlying;
    }

    public Boolean HasUnderlying()
    {
        return _underlying != null;
    }

    public Boolean HasChildUnderlying()
    {
        // "-1" in the first slot marks a group without child underlyings, e.g. ["-1"] gives false
        // while ["42"] gives true.
        return _underlyingIDs != null && _underlyingIDs.length > 0 && !_underlyingIDs[0].equals("-1");
    }

    public String[] GetUnderlyingIDs()
    {
        return _underlyingIDs;
    }

    @Override
    public String toString()
    {
        return _name;
    }

    public boolean equals(Object other)
    {
        // Only the exact class and the key decide equality; name, underlying and IDs are ignored.
        return (other != null && other.getClass().equals(getClass()) && ((RealtimeGroup) other).GetKey() == GetKey());
    }

    /**
     * Loads the items once and returns the cached list afterwards, so the activity matters only on
     * the first call.
     */
    public ArrayList<RealtimeItem> GetUnderlyings(Activity activity)
    {
        if (_underlyings == null)
        {
            _underlyings = UnderlyingDataManager.GetRealtimeItemListSortedByUnderlyingIDs(activity, _underlyingIDs);
        }

        return _underlyings;
    }
}
