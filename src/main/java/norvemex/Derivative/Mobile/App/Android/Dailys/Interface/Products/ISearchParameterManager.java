package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import java.util.LinkedHashMap;

/**
 * Gives the parameters of the last product search, so a detail view can repeat its leverage or
 * price criterion.
 */
public interface ISearchParameterManager
{
	/**
	 * A LinkedHashMap, so the parameters iterate in the order they were put in.
	 */
	LinkedHashMap<String, String> GetSearchParameters();
}
