/*
 * Callbacks a host implements for realtime list events: an emptied watchlist, an item click, and
 * requests to open trading, an underlying, product search, news, contained underlyings or
 * add-product.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import android.view.View;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;

public interface RealtimeItemAdapterListener
{
	void OnWatchlistEmptied();
	void OpenTradeProduct(Derivative product);
	void OpenUnderlyingSelected(View view, RealtimeItem item);
	void OpenProductSearch(Underlying underlying);
	void OpenContainedUnderlyings(RealtimeItem item);
	void OnRealtimeItemClicked();
	void OpenNews(Underlying underlying);
	void OpenAddProduct();
}
