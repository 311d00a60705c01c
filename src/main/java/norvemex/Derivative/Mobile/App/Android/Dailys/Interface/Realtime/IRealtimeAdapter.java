package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;

/**
 * Interface Declaration for the Realtime Adapter Class
 */
public interface IRealtimeAdapter
{
    /**
     * Method, that updates the list style of the Adapter
     * @param listStyle New List Style to display
     * @param batch indicates a batch update
     */
    void UpdateListStyle(ListStyle listStyle, boolean batch);
    /**
     * Method that refreshes the actual view
     */
    void Refresh();

}
