/*
 * Shows a list of RealtimeItem rows as UnderlyingRealtimeItemView views, with no style settings.
 * Each bind writes the position into the item and tells the row whether it is the last one. A new
 * view is built only when no recycled one is passed in.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.UnderlyingRealtimeItemView;

import java.util.List;

public class RealtimeUnderlyingAdapter extends BaseAdapter
{
	// *******************************************************************
	// Properties
	// *******************************************************************
	private List<RealtimeItem> _items;

	// *******************************************************************
	// Constructor
	// *******************************************************************
	public RealtimeUnderlyingAdapter(List<RealtimeItem> items)
	{
		_items = items;
	}

	// *******************************************************************
	// BaseAdapter Implementation
	// *******************************************************************
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (_items != null) ? _items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null; the item data is reached only through getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private RealtimeItem GetRealtimeItem(int idx) {
		// Gives null past the end of the list; negative indexes are not checked.
		return (_items != null && idx < _items.size()) ? _items.get(idx) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		UnderlyingRealtimeItemView view = (UnderlyingRealtimeItemView) convertView;

		RealtimeItem item = GetRealtimeItem(position);
		item.position = position;
		// Example: with 3 items, only position 2 is last; a null list never marks a row last.
		boolean isLast = (_items != null && position == _items.size()-1);

		if ( view == null ) {
			view = new UnderlyingRealtimeItemView(parent.getContext(), 
				item,
				isLast);

			view.SetLayoutParametersForAbsListView();
		}
		else {
			view.UpdateRealtimeItem(item, isLast);
		}
		
		return view;
	}
}
