/*
 * Builds the list of trading partners from the "tp" array of the fixed endpoint's JSON. Each array
 * item becomes one TradingPartner with name, buy and sell links, image link, optional app links
 * and store link. Every partner starts out active, and its sorting order is its position in the
 * array.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Importer class for trading partners
 *
 */
public class TradingPartnerImporter extends JsonImporter<ArrayList<TradingPartner>, String>{

    private static final String _URL = "https://www.mobile-data.example/DE/Handler/TradingPartner.ashx";
    
    @Override
    public String GetUrl(String input) {
        return TradingPartnerImporter._URL;
    }

    @Override
    protected ArrayList<TradingPartner> ImportFromJson(JSONObject json, String parameter) {
    	
    	// A null JSON object returns null rather than an empty list.
    	ArrayList<TradingPartner> partners = null;
    	
        if (json != null) {
            ArrayList<JSONObject> partnerArray = JSONImporterHelper.GetArrayListOfJSONObject(json, "tp");

            // initialize the list used for storing the new partners
            partners = new ArrayList<TradingPartner>();
            
            int order = 0;
            
            for (JSONObject item : partnerArray) {
                // The order starts at 1: the third item gets 3 for both the current and the
                // original sorting order.
                order++;
                TradingPartner partner = new TradingPartner();
                partner.SetName(item.optString("n"));
                partner.SetExternalLinkBuy(item.optString("lb"));
                partner.SetExternalLinkSell(item.optString("ls"));
                partner.SetImageLink(item.optString("i"));
                
                // A nested "alb" object is stored as its JSON text. When it is absent or not an
                // object, SetAppLinkBuy is not called.
                JSONObject jsonObject = item.optJSONObject("alb");
                if (jsonObject != null) {
                	// save the jsonObject as string
                    partner.SetAppLinkBuy(jsonObject.toString());
                }
                
                // "als" is handled like "alb", for the sell side.
                jsonObject = item.optJSONObject("als");
                if (jsonObject != null) {
                	// save the jsonObject as string
                    partner.SetAppLinkSell(jsonObject.toString());
                }
                
                partner.SetAppStoreLink(item.optString("alstore"));
                
                // default values
                partner.SetActive(true);
                // Current and original orders start equal, so the received order can be restored
                // after the user reorders.
                partner.SetSortingOrder(order);
                partner.SetOriginalSortingOrder(order);
                
                partners.add(partner);
            }
        }

        return partners;
    }
}
