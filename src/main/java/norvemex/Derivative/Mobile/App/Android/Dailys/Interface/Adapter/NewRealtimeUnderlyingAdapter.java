/*
 * Shows a list of RealtimeItem rows as NewUnderlyingRealtimeItemView views. The list style and the
 * push-whole-line flag start from the stored settings and are passed to every row. UpdateListStyle
 * replaces them and redraws only when one of them differs. getView writes the row's position into
 * the item, then either builds a new row view or updates a recycled one with the item and the
 * current style.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.IRealtimeAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.NewUnderlyingRealtimeItemView;

import java.util.List;

public class NewRealtimeUnderlyingAdapter extends BaseAdapter implements IRealtimeAdapter
{
	// *******************************************************************
	// Properties
	// *******************************************************************
	private List<RealtimeItem> _items;
	// Used for setting the list style.
	private ListStyle _listStyle;
	/**
	 * Handed to each row view along with the list style; its first value comes from the stored
	 * setting.
	 */
	private boolean _isPushedWholeLine;

	// *******************************************************************
	// Constructor
	// *******************************************************************
	public NewRealtimeUnderlyingAdapter(List<RealtimeItem> items, Context context)
	{
		_items = items;
		_listStyle = DictionaryStorageHelper.GetListStyle(context);
		_isPushedWholeLine = DictionaryStorageHelper.GetPushWholeLineSetting(context);
	}

	// *******************************************************************
	// IRealtimeAdapter Implementation
	// *******************************************************************
	@Override
	public void UpdateListStyle(ListStyle listStyle, boolean isPushWholeLine) {
		// Redraws only when a value actually changes, so repeated calls with the same settings
		// cost nothing.
		if ( _listStyle != listStyle || _isPushedWholeLine != isPushWholeLine ) {
			_listStyle = listStyle;
			_isPushedWholeLine = isPushWholeLine;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public void Refresh() {
		this.notifyDataSetChanged();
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
		// Always null, so callers must go through the item list rather than getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private RealtimeItem GetRealtimeItem(int idx) {
		// Returns null for indexes at or past the end; negative indexes are not checked.
		return (_items != null && idx < _items.size()) ? _items.get(idx) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast assumes every recycled view is a row this adapter created, since only one view
		// type exists.
		NewUnderlyingRealtimeItemView view = (NewUnderlyingRealtimeItemView) convertView;

		RealtimeItem item = GetRealtimeItem(position);
		// Writes the position into the shared item object itself; this would fail on a null item,
		// which only happens if the list shrank without the list view being told.
		item.position = position;

		if ( view == null ) {
			view = new NewUnderlyingRealtimeItemView(parent.getContext(), 
				item,
				_listStyle, 
				_isPushedWholeLine);

			// Set layout params to fit the list view.
			view.SetLayoutParametersForAbsListView();
		}
		else {
			view.UpdateRealtimeItem(item,
				_listStyle,
				_isPushedWholeLine);
		}
		
		return view;
	} 
}
