package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.view.View;

/**
 * Interface for the removal of certain elements from a list.
 */
public interface RemoveListener {
    /**
     * Invoked when the underlying data from an adapter has been changed by removing a certain
     * view from the UI at the given position and thus a specific element by the given position
     * from the adapters data set.
     * @param v
     *            the view that has been removed
     * @param position
     *            the position of the removed element
     */
    void onRemove(View v, int position);
}
