/*
 * Contract for a realtime list row that exposes its item and receives product-tradability updates.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;

public interface IRealtimeItemView
{
	RealtimeItem GetRealtimeItem();
	
	void UpdateProductTradable(boolean haveTradingTime);
}
