package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

/**
 * Told when the filter of the current underlying has been loaded, or replaced by an empty one
 * after a failed request.
 */
public interface IUnderlyingFilterListener
{
	/**
	 * Called on success and on failure alike, so it carries no result.
	 */
	void onUpdated();
}
