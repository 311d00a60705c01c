package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List view whose scrolling can be switched off while items are expanded.
 */
public class ItemExpandableListView extends ListView
{
	private boolean _isScrollEnabled = true;

	public ItemExpandableListView(Context context)
	{
		super(context);
		setVerticalFadingEdgeEnabled(false);
		// A colour hint of 0 avoids a solid-colour overlay while scrolling over a custom
		// background.
		setCacheColorHint(0);
		setDivider(null);
	}

	public void SetIsScrollEnable(boolean isScrollEnable)
	{ 
		_isScrollEnabled = isScrollEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean result = super.onInterceptTouchEvent(event);
		// Disable scrolling by not allowing any events to be intercepted to scroll.
		// The Event is still going to be handled by this view, so it is up to
		// the user to take care to freeze the scroll positions when the items
		// are expanded.
		if (!_isScrollEnabled)
		{
			// Touch events still reach the children, so only the list's own scrolling takes over
			// less.
			result = false;
		}
		return result;
	}

}
