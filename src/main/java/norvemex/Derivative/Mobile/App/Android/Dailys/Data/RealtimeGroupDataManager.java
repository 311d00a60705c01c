/*
 * Holds the realtime watchlist, the realtime tabs and the index names in static fields, and keeps
 * the quote stream subscription for the watchlist. LoadRealtimeWatchlist rebuilds the list from
 * stored comma-separated ids. Numeric ids become underlyings, each grouped with children from the
 * loaded tab at position 1 or, if tabs are not loaded, from the stored index tab JSON. All other
 * ids are looked up as product ISINs. The result is then sorted back into stored order.
 * AddUnderlyingToWatchlistItem appends one item and persists all ids.
 * UpdateQuoteStreamOverviewList replaces the "RealtimeList" subscriptions with instruments for
 * underlyings and for products that ProductTradeable accepts.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamSubscription;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeGroup;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeTab;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeGroupDataManager {

    /**
     * Null until LoadRealtimeWatchlist or AddUnderlyingToWatchlistItem sets it;
     * GetRealtimeWatchlist hands out this same list object.
     */
    private static ArrayList<RealtimeItem> _realtimeUnderlyingOverview = null;
    private static ArrayList<RealtimeTab> _realtimeTabs = null;
    private static ArrayList<String> _indexNames = null;

    /**
     * AddUnderlyingToWatchlistItem resets IsOverviewChanged to false after saving.
     */
    public static boolean IsOverviewChanged = false;
    public static boolean IsWatchlistBeingLoaded = false;

    /**
     * Component that last rebuilt the watchlist subscription. It is compared by reference in
     * UpdateQuoteStreamOverviewList, so only the same String instance counts as the same
     * component.
     */
    private static String _lastRealtimeOverviewStartComponent = null;

    public static ArrayList<RealtimeItem> GetRealtimeWatchlist() {
        return _realtimeUnderlyingOverview;
    }

    public static ArrayList<String> GetIndexNames() {
        return _indexNames;
    }

    /**
     * Appends the item, then saves the ids of the whole list in order, skipping duplicates. An
     * underlying contributes its numeric id; an item without one contributes its derivative's
     * ISIN. For example, underlying 42, product DE000X and underlying 42 again are saved as
     * "42,DE000X".
     */
    public static void AddUnderlyingToWatchlistItem(Activity activity, RealtimeItem newItem) {
        if (_realtimeUnderlyingOverview == null) {
            _realtimeUnderlyingOverview = new ArrayList<RealtimeItem>();
        }

        _realtimeUnderlyingOverview.add(newItem);

        //Save
        ArrayList<String> ids = new ArrayList<String>();
        for (RealtimeItem item : _realtimeUnderlyingOverview) {
            // The numeric id is stored as a decimal string, so LoadRealtimeWatchlist can tell it
            // apart from an ISIN by parsing it as a long.
            if (item.GetUnderlying() != null && !ids.contains("" + item.GetUnderlying().GetID())) {
                ids.add("" + item.GetUnderlying().GetID());
            } else if (item.GetDerivative() != null && !ids.contains(item.GetDerivative().GetISIN())) {
                ids.add(item.GetDerivative().GetISIN());
            }
        }

        DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(activity, TextUtils.join(",", ids));
        IsOverviewChanged = false;
    }


    /**
     * With a null context, nothing is loaded and the current list stays as it was.
     */
    public static void LoadRealtimeWatchlist(Context context) {


        if (context != null) {
            //Get Id's saved (a comma separated string)
            String[] ids = DictionaryStorageHelper.GetRealtimeUnderlyingOverviewIDs(context);

            //Get Index Tab
            RealtimeTab tabIndex = null;
            Hashtable<Long, String[]> tabIndexHashTable = null;
            // Tab position 1 is used as the index tab, the same position LoadIndexTab reads from
            // TABS. The stored JSON is parsed only when the tabs are not loaded or have fewer than
            // two entries.
            if (GetRealtimeTabs() != null && GetRealtimeTabs().size() > 1) {
                tabIndex = GetRealtimeTabs().get(1);
                if (!tabIndex.HasUnderlyings()) {
                    Logger.Log("RealtimeGroupDataManager", "   RealtimeTab does not have any underlying");
                }
            } else {
                // Load index list
                tabIndexHashTable = LoadIndexTab(context);
                if (tabIndexHashTable == null) {
                    Logger.Log("RealtimeGroupDataManager", "   RealtimeTabs has not a index tab");
                }
            }

            long starttime = System.currentTimeMillis();
            List<String> underlyingIds = new ArrayList<String>();
            List<String> productIsins = new ArrayList<String>();
            final Hashtable<String,Integer> itemPositions = new Hashtable<String,Integer>();

            // Records each id's position in stored order. Ids that parse as a long are
            // underlyings; all others are ISINs, keyed in upper case. For example, "42,de000x"
            // maps 42 to 0 and DE000X to 1.
            int i = 0;
            for(String id : ids){
                try{
                    Long.parseLong(id);
                    underlyingIds.add(id);
                    itemPositions.put(id, i);
                }catch(NumberFormatException e){
                    productIsins.add(id);
                    // The key is upper case, so a product item keeps its stored place only if its
                    // GetId returns that same form.
                    itemPositions.put(id.toUpperCase(), i);
                }

                i++;
            }

            // Get Underlyings
            ArrayList<RealtimeItem> realtimeUnderlyingOverview = new ArrayList<>();
            // Underlyings are added first and products second; the sort below restores the stored
            // interleaving.
            realtimeUnderlyingOverview.addAll(GetUnderlyings(context, tabIndex, tabIndexHashTable, underlyingIds));

            // Get Products/Stocks
            Logger.Log("realtimefragment LoadRealtimeWatchlist", "Get products " + productIsins);
            realtimeUnderlyingOverview.addAll(GetProducts(context, productIsins));

            if (realtimeUnderlyingOverview.size() > 0) {
                // Items whose id has no recorded position sort last with Integer.MAX_VALUE.
                // Collections.sort is stable, so such items keep their relative order, with
                // underlyings before products.
                Collections.sort(realtimeUnderlyingOverview, new Comparator<RealtimeItem>() {

                    @Override
                    public int compare(RealtimeItem o1, RealtimeItem o2) {

                        String id1 = o1.GetId();
                        String id2 = o2.GetId();

                        int index1 = itemPositions.containsKey(id1) ? itemPositions.get(id1) : Integer.MAX_VALUE;
                        int index2 = itemPositions.containsKey(id2) ? itemPositions.get(id2) : Integer.MAX_VALUE;

                        // Compares explicitly rather than subtracting, which would overflow when
                        // Integer.MAX_VALUE meets a small index.
                        if(index1 == index2)
                            return 0;
                        else if(index1 > index2)
                            return 1;
                        else
                            return -1;
                    }});
            }

            // The shared list is replaced in a single assignment only after it is fully built and
            // sorted.
            _realtimeUnderlyingOverview = realtimeUnderlyingOverview;

            Logger.Log("RealtimeGroupDataManager", "Finish loading watchlist from database after " + (System.currentTimeMillis() - starttime));
        }
    }

    /**
     * Looks up the underlyings, skipping null entries. Each one's group is copied from the first
     * index-tab item with the same id, or built from the parsed index hashtable. An underlying
     * with neither source gets no group.
     */
    private static List<RealtimeItem> GetUnderlyings(Context activity, RealtimeTab tabIndex, Hashtable<Long, String[]> tabIndexHashTable, List<String> underlyingIds) {

        ArrayList<RealtimeItem> realtimeItems = new ArrayList<RealtimeItem>();

        if (underlyingIds.size() != 0) {

            List<Underlying> underlyings = UnderlyingDataManager.GetUnderlingByIDs(activity, null, underlyingIds, true);

            if (underlyings != null && underlyings.size() != 0) {
                for (Underlying underlying : underlyings) {
                    if (underlying != null) {
                        RealtimeItem item = new RealtimeItem();

                        item.SetUnderlying(underlying);

                        if (tabIndex != null && tabIndex.HasUnderlyings()) {
                            for (RealtimeItem realtimeItem : tabIndex.GetUnderlyings()) {
                                if (realtimeItem.GetUnderlying() != null && realtimeItem.GetUnderlying().GetID() == underlying.GetID()) {
                                    item.SetRealtimeGroup(realtimeItem.GetRealtimeGroup());

                                    break;
                                }
                            }
                        } else if (tabIndexHashTable != null) {
                            String[] underlyingIDs = tabIndexHashTable.get(underlying.GetID());

                            if (underlyingIDs != null) {
                                item.SetRealtimeGroup(new RealtimeGroup(underlying, underlyingIDs));
                            }
                        }

                        realtimeItems.add(item);
                    }
                }
            }
        }

        return realtimeItems;
    }

    /**
     * Looks up products by ISIN and marks one as PDI when its lower-cased ISIN appears in the
     * stored watchlist PDI list. For example, ISIN DE000X matches a stored "de000x".
     */
    private static List<RealtimeItem> GetProducts(Context activity, List<String> productISINs) {

        ArrayList<RealtimeItem> realtimeItems = new ArrayList<RealtimeItem>();
        if (productISINs.size() != 0) {

            List<Derivative> derivatives = WatchlistDataManager.GetDerivativeByISINs(activity, productISINs);

            if (derivatives != null && derivatives.size() != 0) {
                // Read once per call and shared by all derivatives in the loop.
                ArrayList<String> watchlistPdiProducts = DictionaryStorageHelper.GetWatchlistPdiProducts(activity);
                for (Derivative derivative : derivatives) {

                    if (derivative != null) {
                        Logger.Log("realtimefragment LoadRealtimeWatchlist", "product found " + derivative.GetISIN());
                        if (watchlistPdiProducts != null && watchlistPdiProducts.contains(derivative.GetISIN().toLowerCase())) {
                            derivative.SetIsPdiProduct(true);
                        }

                        RealtimeItem item = new RealtimeItem();

                        item.SetDerivative(derivative);
                        realtimeItems.add(item);
                    }

                }
            }
        }

        return realtimeItems;
    }


    /**
     * Rebuilds the group from the stored index tab JSON on each call, without using the loaded
     * tabs. Items without an underlying, or with no entry in the table, are left unchanged.
     */
    public static void LoadRealtimeGroup(Activity activity, RealtimeItem item) {
        if (item.GetUnderlying() != null) {
            //1. Load
            Hashtable<Long, String[]> tabIndexHashTable = LoadIndexTab(activity);

            if (tabIndexHashTable != null) {
                String[] underlyingIDs = tabIndexHashTable.get(item.GetUnderlying().GetID());

                if (underlyingIDs != null) {
                    item.SetRealtimeGroup(new RealtimeGroup(item.GetUnderlying(), underlyingIDs));
                }
            }
        }
    }


    /**
     * True until LoadRealtimeTabs has run once; nothing in this class clears the tabs again.
     */
    public static boolean ShouldStartRealtimeTabsRequest() {
        return _realtimeTabs == null;
    }

    /**
     * Builds one tab per TABS entry. The share tab is filled from the JSON stored under
     * tab_indices but keeps its own tab value. Index names come only from tab_indices items whose
     * group has child underlyings.
     */
    public static void LoadRealtimeTabs(Activity activity) {
        ArrayList<RealtimeTab> realtimeTabs = new ArrayList<RealtimeTab>();
        ArrayList<String> indexNames = new ArrayList<String>();

        for (String tabValue : TradersBoxEnumAndConstant.TABS) {
            String managerTabValue= tabValue;
            if(managerTabValue == "tab_share") {
                managerTabValue = "tab_indices";
            }

            JSONArray tabJSONArray = DictionaryStorageHelper.GetRealtimeTabJSONArray(activity, managerTabValue);

            RealtimeTab tab = new RealtimeTab(activity, tabValue, tabJSONArray);

            if (tabValue == "tab_indices" && tab.HasUnderlyings()) {
                for (RealtimeItem item : tab.GetUnderlyings()) {
                    if (item.GetRealtimeGroup().HasChildUnderlying()) {
                        indexNames.add(item.GetRealtimeGroup().GetName());
                    }
                }
            }

            realtimeTabs.add(tab);
        }

        // Tabs and index names are published together at the end, after all tabs are built.
        _realtimeTabs = realtimeTabs;
        _indexNames = indexNames;
    }

    /**
     * Parses the stored index tab as objects with an id "i" and a child id array "list". For
     * example, [{"i":5,"list":[7,8]}] gives 5 mapped to ["7","8"]. Non-object entries and empty
     * lists are skipped, a missing "i" becomes 0, and a repeated id keeps the later list. The
     * result is null when no JSON is stored.
     */
    public static Hashtable<Long, String[]> LoadIndexTab(Context activity) {
        JSONArray tabJSONArray = DictionaryStorageHelper.GetRealtimeTabJSONArray(activity, TradersBoxEnumAndConstant.TABS[1]);

        Hashtable<Long, String[]> result = null;
        if (tabJSONArray != null) {
            result = new Hashtable<>();

            for(int i=0; i < tabJSONArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = tabJSONArray.getJSONObject(i);
                } catch (JSONException e) {
                }

                if (jsonObject != null) {
                    long underlyingID = jsonObject.optLong("i");

                    JSONArray list = jsonObject.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        String[] underlyingIDs = new String[list.length()];

                        for (int j = 0; j < list.length(); j++) {
                            underlyingIDs[j] = (list.optString(j));
                        }

                        result.put(underlyingID, underlyingIDs);
                    }
                }
            }
        }

        return result;
    }

    public static ArrayList<RealtimeTab> GetRealtimeTabs() {
        return _realtimeTabs;
    }


    /**
     * Subscribes the current shared watchlist; does nothing while that list is null.
     */
    public static void UpdateQuoteStreamOverview(Activity activity, String component, boolean forceQuery){
        UpdateQuoteStreamOverviewList(activity, GetRealtimeWatchlist(), component, forceQuery);
    }

    /**
     * Rebuilds only if no component has started a subscription yet, forceQuery is set, or the
     * caller is the same component instance as last time. Existing "RealtimeList" subscriptions
     * are removed before assets are collected, so an empty asset list leaves the watchlist
     * unsubscribed.
     */
    public static void UpdateQuoteStreamOverviewList(Activity activity, ArrayList<RealtimeItem> realtimeItemList, String component, boolean forceQuery){
        if (realtimeItemList != null) {
            if (_lastRealtimeOverviewStartComponent == null || forceQuery == true || _lastRealtimeOverviewStartComponent == component) {
                Logger.Log("RealtimeGroupDataManager", "UpdateQuoteStreamOverviewList by component " + component);
                _lastRealtimeOverviewStartComponent = component;
                QuoteStreamHelper.EnsureQuotestreamUrl();
                QuoteStreamManager.RemoveSubscriptions("RealtimeList");

                // Determine asset list to subscribe (derivative and underlying)
                List<QuoteStreamInstrument> assets = new ArrayList<>();
                // Computed once per rebuild and applied to every product, so all PDI products
                // share the same decision.
                boolean tradingTime = DerivativeDataManager.IsTradingTime(activity);
                for (RealtimeItem item : realtimeItemList) {
                    if (item.GetUnderlying() != null) {
                        Underlying underlying = item.GetUnderlying();
                        QuoteStreamInstrument instrument = underlying.CreateQuoteStreamInstrument();
                        if (instrument != null) {
                            assets.add(instrument);
                        }
                    } else if (item.GetDerivative() != null) {
                        Derivative derivative = item.GetDerivative();

                        // Only subscribe products that are currently tradeable
                        boolean tradeable = DerivativeDataManager.ProductTradeable(derivative, tradingTime);
                        if(tradeable){
                            QuoteStreamInstrument instrumentDerivative = derivative.CreateQuoteStreamInstrument();
                            if (instrumentDerivative != null) {
                                assets.add(instrumentDerivative);
                            }
                        }
                    }
                }

                if(assets.size() > 0){
                    // Build quotestream subscription from asset list
                    List<QuoteStreamSubscription> subscriptionList = QuoteStreamManager.CreateSubscriptionList(assets);

                    // Add subscription list to quotestream and send subscribe request
                    for (QuoteStreamSubscription subscription : subscriptionList){
                        QuoteStreamManager.AddSubscription("RealtimeList", subscription);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the watchlist has an underlying with the same id, or a product with the same
     * ISIN. When the item carries both, both checks run. A null watchlist gives false.
     */
    public static boolean DoesRealtimeItemListContainsUnderlying(RealtimeItem realtimeItem) {        
        boolean itemExists = false;
        Underlying underlying = realtimeItem.GetUnderlying();
        Derivative derivative = realtimeItem.GetDerivative();
        if (_realtimeUnderlyingOverview != null && underlying != null) {
            for (RealtimeItem item : _realtimeUnderlyingOverview) {
                if (item.GetUnderlying() != null && item.GetUnderlying().GetID() == underlying.GetID()) {
                    itemExists = true;
                    break;
                }
            }
        }
        if (_realtimeUnderlyingOverview != null && derivative != null) {
                for (RealtimeItem item : _realtimeUnderlyingOverview) {
                    if (item.GetDerivative() != null && TextUtils.equals(item.GetDerivative().GetISIN(), derivative.GetISIN())) {
                        itemExists = true;
                        break;
                    }
                }
            }
        return itemExists;
        }

}
