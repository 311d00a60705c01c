/*
 * Builds the item list of one realtime tab from a JSON array of groups. Several groups become one
 * Group item each, keyed by array position, while a single group is flattened into its underlyings
 * through UnderlyingDataManager. The tab key also decides whether the tab is the share view.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import android.app.Activity;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealtimeTab
{
    private String _key;
    private String _name;
    private boolean _isShareView;

    private ArrayList<RealtimeItem> _items;

    public RealtimeTab(Activity activity, String key, JSONArray json)
    {
        // SetKey dereferences the key, so a null key throws.
        SetKey(key);

        // With null JSON _items stays null, which HasUnderlyings reports as no underlyings.
        if (json != null)
        {
            ArrayList<RealtimeItem> data = new ArrayList<RealtimeItem>();

            if (json.length() > 1)
            {
                for (int i = 0; i < json.length(); i++)
                {
                    RealtimeItem item = new RealtimeItem();
                    item.Type = RealtimeItem.RealtimeType.Group;
                    // The array index becomes the group key, which RealtimeGroup.equals compares.
                    item.SetRealtimeGroup(new RealtimeGroup(activity, json.optJSONObject(i), i));
                    data.add(item);
                }
            }
            else if (json.length() == 1) // a single group is listed by its underlyings directly
            {
                // If the single entry is not an object or lacks a non-empty "list", the tab ends
                // up with an empty list rather than null.
                JSONObject invalidJson = json.optJSONObject(0);

                if (invalidJson != null)
                {
                    JSONArray list = invalidJson.optJSONArray("list");

                    if (list != null && list.length() > 0)
                    {
                        String[] identifier = new String[list.length()];

                        for (int i = 0; i < list.length(); i++)
                        {
                            identifier[i] = list.optString(i);
                        }

                        // Replaces the empty list prepared above with the loaded items.
                        data = UnderlyingDataManager.GetRealtimeItemListSortedByUnderlyingIDs(activity, identifier);
                    }
                }
            }

            _items = data;
        }
    }

    public void SetKey(String key)
    {
        _key = key;
        // Exact, case-sensitive comparison; only the key "tab_share" marks a share view.
        _isShareView = _key.equals("tab_share");
    }

    public String GetKey()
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

    public ArrayList<RealtimeItem> GetUnderlyings()
    {
        return _items;
    }

    public boolean HasUnderlyings()
    {
        return _items != null && _items.size() > 0;
    }

    public boolean IsShareView()
    {
        return _isShareView;
    }

    /**
     * Returns the first group item whose name equals groupName, or null when none matches or there
     * are no items; groupName must be non-null because equals is called on it.
     */
    public RealtimeItem GetCurrentGroup(String groupName)
    {
        if (_items != null)
        {
            for (RealtimeItem item : _items)
            {
                if (item.GetRealtimeGroup() != null && groupName.equals(item.GetRealtimeGroup().GetName()))
                    return item;
            }
        }

        return null;
    }
}
