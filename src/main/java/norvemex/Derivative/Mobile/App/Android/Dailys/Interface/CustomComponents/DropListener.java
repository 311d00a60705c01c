package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.view.View;

/**
 * Drop listener interface
 */
public  interface DropListener
{
	/**
	 * Called when a drop needs to be performed
	 *
	 * @param source
	 *          the source view
	 * @param from
	 *          the position of the dragged item
	 * @param to
	 *          the position where the item needs to be dropped
	 */
	void onDrop(View source, int from, int to);
}
