/*
 * Shows a list of strings as centred text rows and highlights one chosen position with larger text
 * in the LogoBlue colour. The list and the highlighted index are both fixed when the adapter is
 * constructed. getView reuses recycled TextViews and restyles each one on every bind.
 * OnItemPickedListener is the callback shape callers use to report which value and index were
 * picked.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.List;

public class ItemPickerAdapter extends BaseAdapter
{
	// ***********************************************************
	// Properties
	// ***********************************************************
	private List<String> _values;
	/**
	 * Typed access to the same value that getItem returns as an Object.
	 */
	public String getValue(int index) { return _values.get(index); }
	/**
	 * -1 highlights no row, because positions start at 0.
	 */
	private int _selectedIndex = -1;

	// ***********************************************************
	// Constructor
	// ***********************************************************
    public ItemPickerAdapter(List<String> values, int selectedIndex)
    {
    	_values = values;
    	_selectedIndex = selectedIndex;
    }

	// ***********************************************************
	// BaseAdapter Implementation
	// ***********************************************************
    @Override
	public int getCount()
	{
		return _values.size();
	}

    @Override
	public Object getItem(int position)
	{
		return _values.get(position);
	}

    @Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView v = null;

    	if ( convertView == null ) {
    		// Generate the view.
    		v = new TextView(parent.getContext());
    		v.setGravity(Gravity.CENTER);
    		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    		// 15 dp is converted to pixels so the padding looks the same on screens of any
    		// density.
    		int padding = UIHelper.getInstance().getDipInPixel(15);
    		v.setPadding(padding, padding, padding, padding);
    	}
    	else {
    		v = (TextView) convertView;
    	}

    	// Populate textview with data.
    	v.setText(_values.get(position));

    	// Set the style.
    	if ( position != _selectedIndex ) {
    		// Style is applied on every bind, not only at creation, so a recycled view that last
    		// showed the highlighted row is set back to normal text and colour.
    		TextAppearanceHelper.SetTextAppearance(v, false, 16);
			v.setTextColor(ViewHelper.GetDefaultTextColor(parent.getContext()));
    	}
    	else {
    		// The highlighted row gets 25 size text in LogoBlue, compared with 16 for the other
    		// rows.
    		TextAppearanceHelper.SetTextAppearance(v, false, R.color.LogoBlue, 25);
    	}

    	return v;
    }

    // ***********************************************************
    // Listener
    // ***********************************************************
	public interface OnItemPickedListener {
		public void OnItemPicked(Object sender, String selectedValue, int selectedIndex);
	}

}
