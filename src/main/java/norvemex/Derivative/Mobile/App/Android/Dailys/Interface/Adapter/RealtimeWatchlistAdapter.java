/*
 * Drives the watchlist screen: one row per RealtimeItem, followed by one extra footer row that
 * holds the empty-list notice, an add button and the disclaimer. getItemViewType sorts positions
 * into RowType ordinals, and getView builds or updates a WatchlistRealtimeItemView for item rows
 * or a LinearLayout for the footer. The remove, drop, add and delete paths change the item list in
 * place and set RealtimeGroupDataManager.IsOverviewChanged. The mode set by SetMode decides when
 * the add button shows and is passed to every item row.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.DropListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RemoveListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.IRealtimeAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.RealtimeItemAdapterListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.WatchlistRealtimeItemView;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;
import java.util.List;

public class RealtimeWatchlistAdapter extends BaseAdapter
                                      implements RemoveListener, DropListener, IRealtimeAdapter
{
	// *******************************************************************
	// Properties
	// *******************************************************************
	private List<RealtimeItem> _items;
	/**
	 * Receives the add-button click and the emptied-list callback. The add-button click uses it
	 * without a null check, but the emptied callback checks for null first.
	 */
	private RealtimeItemAdapterListener _realtimeItemAdapterListener;
	/**
	 * Not set by the constructor, so it stays null until SetMode is called, and rows receive it as
	 * it is.
	 */
	private TradersBoxEnumAndConstant.ListMode _mode;
	// Used for setting the list style.
	private ListStyle _listStyle;
	private boolean _isPushedWholeLine;

	// *******************************************************************
	// Constructor
	// *******************************************************************
	public RealtimeWatchlistAdapter(List<RealtimeItem> items, 
		RealtimeItemAdapterListener realtimeItemAdapterListener,
		Context context)
	{
		_items = items;
		_realtimeItemAdapterListener = realtimeItemAdapterListener;
		_listStyle = DictionaryStorageHelper.GetListStyle(context);
		_isPushedWholeLine = DictionaryStorageHelper.GetPushWholeLineSetting(context);
	}

	// *******************************************************************
	// IRealtimeAdapter Implementation
	// *******************************************************************
	@Override
	public void UpdateListStyle(ListStyle listStyle, boolean isPushWholeLine) {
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
		// Example: with 3 items the count is 4, where positions 0 to 2 are items and position 3 is
		// the footer; a null list still gives 1, for the footer alone.
		int totalCount = 0;

		if ( _items != null)
			totalCount += _items.size();

		// Add one more item for dummy textview "Disclaimer"
		totalCount += 1;

		return totalCount;
	}

	@Override
	public int getViewTypeCount() {
	    // Must match the number of RowType values, because their ordinals serve as the view types.
	    return RowType.values().length;
	}
	 
	@Override
	public int getItemViewType(int position) {
		// -1 is Android's ignore view type, so an item row with no derivative, underlying or
		// group, is not recycled and gets an empty placeholder view.
		int item = -1;
		RealtimeItem obj = GetRealtimeItem(position);
		if ( obj != null ) {
			// Product
			if ( obj.GetDerivative() != null ) {
				item = RowType.Product.ordinal();
			}
			else if ( obj.GetUnderlying() != null ) {
				item = RowType.Underlying.ordinal();
			}
			else if ( obj.GetRealtimeGroup() != null ) {
				// Groups share the underlying view type, so they are recycled into the same kind
				// of row.
				item = RowType.Underlying.ordinal();
			}
		}
		else if ( position == (getCount() - 1) ) {
			// Only the position just past the items reaches here, because every lower position has
			// an item.
			item = RowType.Disclamer.ordinal();
		}

		return item;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private RealtimeItem GetRealtimeItem(int idx) {
		return (_items != null && idx < _items.size()) ? _items.get(idx) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// If it is underlying/Product.
		int type = this.getItemViewType(position);
		// Both item types use the same view class, but as different view types they are recycled
		// only among their own type.
		if ( type == RowType.Underlying.ordinal() || type == RowType.Product.ordinal() )
		{
			WatchlistRealtimeItemView view = (WatchlistRealtimeItemView) convertView;

			RealtimeItem item = GetRealtimeItem(position);
			item.position = position;
			// Example: with 3 items, only position 2 is last, so the footer at 3 never counts as
			// last.
			boolean isLast = (_items != null && position == _items.size()-1);

			if ( view == null ) {
				view = new WatchlistRealtimeItemView(parent.getContext(), 
					item,
					_mode,
					_listStyle, 
					_isPushedWholeLine);

				// Assign delete click listener.
				view.setOnButtonDeleteClickListener(onButtonDeleteClickListener);

				view.SetLayoutParametersForAbsListView();
				convertView = view;
			}
			else {
				view.UpdateRealtimeItem(item, _mode,
					_listStyle,
					_isPushedWholeLine);
			}
		}
		else if ( type == RowType.Disclamer.ordinal() ) { // Disclaimer row.
			LinearLayout layout = (LinearLayout) convertView;

			// Check whether to show the empty watchlist information.
			boolean isEmpty = _items == null || _items.isEmpty();
			// The add button shows in Edit mode, and also whenever the list is empty, so an empty
			// watchlist always offers a way to add.
			boolean isAddButtonSwitchOn = (_mode == TradersBoxEnumAndConstant.ListMode.Edit) || isEmpty;

			if ( layout == null ) {
				// Initialize layout.
				layout = new LinearLayout(parent.getContext());
				layout.setOrientation(LinearLayout.VERTICAL);
				int padding = UIHelper.getInstance().getDipInPixel(15);
				
				// Add empty watchlist information.
				LinearLayout emptyInformationLayout = new LinearLayout(parent.getContext());
				emptyInformationLayout.setOrientation(LinearLayout.VERTICAL);
				emptyInformationLayout.setPadding(padding, padding, padding, padding);

				TextView tv1 = new TextView(parent.getContext());
				tv1.setText(R.string.watchlist_empty_header);
				// Each text gets its size here: 25 for the empty-list header, 14 for the body.
				TextAppearanceHelper.SetTextAppearance(tv1, false, 25);
				tv1.setPadding(0, 0, 0, padding);
				emptyInformationLayout.addView(tv1);

				tv1 = new TextView(parent.getContext());
				tv1.setText(R.string.watchlist_empty_text);
				TextAppearanceHelper.SetTextAppearance(tv1, false, 14.0f);
				emptyInformationLayout.addView(tv1);

				// Toggle visibility.
				emptyInformationLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
				layout.addView(emptyInformationLayout);

				// Add button.
				Button button = new Button(parent.getContext());
				button.setVisibility(isAddButtonSwitchOn ? View.VISIBLE : View.GONE);
				button.setText(R.string.add_underlying_or_product);
				TextAppearanceHelper.SetTextAppearance(button, false, 16.0f);
				// LinearLayoutHelper sizes and spaces the button inside the vertical footer
				// layout.
				LinearLayoutHelper.SetLayout(button, true, false, 0);
				LinearLayoutHelper.SetMargin(button, 0, 0, 0, padding);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks the listener to open the add-product flow; the adapter itself does
						// not change the list here.
						_realtimeItemAdapterListener.OpenAddProduct();
					}
				});
				layout.addView(button);

				// Add "Disclaimer".
				tv1 = new TextView(parent.getContext());
				tv1.setText(R.string.disclaimer);
				TextAppearanceHelper.SetTextAppearance(tv1, true, 14.0f);
				tv1.setPadding(0, 0, 0, padding);
				// At creation, the disclaimer heading and its text show only when the list has
				// items.
				tv1.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
				layout.addView(tv1);

				// Add the realtime disclaimer text.
				tv1 = new TextView(parent.getContext());
				tv1.setText(R.string.realtime_disclaimer);
				TextAppearanceHelper.SetTextAppearance(tv1, false, 14.0f);
				tv1.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
				layout.addView(tv1);

				// Set background according to theme (Hackish).
	    		TypedArray a = parent.getContext().obtainStyledAttributes(R.styleable.RealtimeStyleable);
	    		// Reads the resource id at index 2 of RealtimeStyleable from the current theme,
	    		// falling back to 0, and recycle then releases the TypedArray.
	    		layout.setBackgroundResource(a.getResourceId(2, 0));
	    		layout.setPadding(padding, padding, padding, padding);
	    		// Recycle.
	    		a.recycle();

				convertView = layout;
			}
			else {
				// Change visibility accordingly.
				layout.getChildAt(0).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
				layout.getChildAt(1).setVisibility(isAddButtonSwitchOn ? View.VISIBLE : View.GONE);
				// On reuse, the disclaimer heading and text show whenever the add button is
				// hidden.
				layout.getChildAt(2).setVisibility(!isAddButtonSwitchOn ? View.VISIBLE : View.GONE);
				layout.getChildAt(3).setVisibility(!isAddButtonSwitchOn ? View.VISIBLE : View.GONE);
			}
		}

		// Gives an empty placeholder for ignored-type rows, which return no view of their own.
		return (convertView == null) ? new View(parent.getContext()) : convertView;
	} 

	// *******************************************************************
	// Public
	// *******************************************************************
	public void SetMode(TradersBoxEnumAndConstant.ListMode mode) {
		// Redraws so every item row and the footer pick up the new mode.
		_mode = mode;
		this.notifyDataSetChanged();
	}
	
	// *******************************************************************
	// RemoveListener / DropListener Implementation
	// *******************************************************************
	@Override
	public void onRemove(View view, int which) {
		// Out-of-range positions such as the footer are ignored, and the list must not be null
		// here.
		if ( which >= 0 && which < _items.size() ) {
			_items.remove(which);
			RealtimeGroupDataManager.IsOverviewChanged = true;
		}
	}

	@Override
	public void onDrop(View view, int from, int to) {
		// Both ends must be item rows, so a drag to or from the footer changes nothing.
		RealtimeItem temp = GetRealtimeItem(from);
		RealtimeItem toItem = GetRealtimeItem(to);
		if ( toItem != null && temp != null ) {
			// Example: [A,B,C] with from=0 and to=2 becomes [B,C] after the remove, then [B,C,A]
			// after the add, so A lands at index 2.
			_items.remove(from);
			_items.add(to, temp);
			
			RealtimeGroupDataManager.IsOverviewChanged = true;
		}
	}


	// *******************************************************************
	// Public
	// *******************************************************************
	/**
	 * Add the item into List.
	 */
	public void AddItem(final RealtimeItem item) {
		RealtimeGroupDataManager.IsOverviewChanged = true;
		// Creates the list first, so AddItem works even when the adapter was built with null.
		EnsureItem();
		_items.add(item);
		this.notifyDataSetChanged();
	}

	private void EnsureItem() 
	{
		if ( _items == null ) {
			_items = new ArrayList<RealtimeItem>();
		}
	}

	/**
	 * Items with an underlying are removed by its numeric ID as text, and any other item by the
	 * derivative ISIN; an item with neither would fail here.
	 */
	private void DeleteWatchlistItem(final Context context, final RealtimeItem deletedItem) {
		// Remove ID from the stored watchlist.
		WatchlistDataManager.RemoveInstrumentIdFromWatchlist(context, (deletedItem.GetUnderlying() != null) ? (deletedItem.GetUnderlying().GetID()+"") : (deletedItem.GetDerivative().GetISIN()), false);
		
		// If delete Product.
		if ( deletedItem.GetDerivative() != null ) {
			// Update all other listeners.
			WatchlistDataManager.CallWatchlistChangeListeners(deletedItem.GetDerivative().GetISIN(), false);
		}
	}

	// *******************************************************************
	// Listener
	// *******************************************************************
	public interface OnButtonDeleteClickListener {
		public void onButtonDeleteClick(View view, RealtimeItem item);
	}

	/**
	 * A single instance shared by all item rows, which removes the stored entry, then removes the
	 * item from the list, then redraws.
	 */
	private OnButtonDeleteClickListener onButtonDeleteClickListener = new OnButtonDeleteClickListener() {

		@Override
		public void onButtonDeleteClick(View view, RealtimeItem item) {
			// Remove from the stored watchlist.
			DeleteWatchlistItem(view.getContext(), item);
			// Remove from list.
			_items.remove(item);
			RealtimeGroupDataManager.IsOverviewChanged = true;
			// Notify Adapter to refresh the list (otherwise will not refresh).
			notifyDataSetChanged();
			// If watchlist is empty.
			if ( _items.isEmpty() ) {
				// Callback into Listeners.
				if ( _realtimeItemAdapterListener != null ) {
					// Fires only after the removal leaves the list empty, which lets the listener
					// react to the empty watchlist.
					_realtimeItemAdapterListener.OnWatchlistEmptied();
				}
			}
		}
	};

	// *******************************************************************
	// Enumeration
	// *******************************************************************
	public enum RowType {
		/**
		 * The order matters: ordinals 0 to 2 are the view types that getViewTypeCount counts.
		 */
		Underlying,
		Product,
		Disclamer
	};
}
