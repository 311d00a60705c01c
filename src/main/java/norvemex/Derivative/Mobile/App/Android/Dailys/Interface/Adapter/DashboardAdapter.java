/*
 * Supplies a list widget with six fixed dashboard rows, each an ImageLeftView holding an icon and
 * a text label. getView builds a row once and keeps its label in a ViewHolder stored as the view's
 * tag, so recycled rows skip building it again. On every bind it reads the current theme and picks
 * the light or dark icon set. Three static switch lookups map each DashboardItem to its string or
 * drawable resource, and they also cover Certificate and Rating, which the row array does not
 * contain.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DashboardItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ImageLeftView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class DashboardAdapter extends BaseAdapter{
	// ***********************************************************
	// Attribute
	// ***********************************************************
	private static final DashboardItem[] _items = { DashboardItem.Settings, DashboardItem.Imprint, DashboardItem.Disclaimer, DashboardItem.Hotline, DashboardItem.Mail, DashboardItem.CDS};

	// ***********************************************************
	// Properties
	// ***********************************************************
    @Override
	public int getCount() {
		return _items.length;
	}

    @Override
	public Object getItem(int position) {
		return _items[position];
	}

    @Override
	public long getItemId(int position) {
		// The array never changes, so the position works as a stable id.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	ImageLeftView view = null;
    	
    	// A new row is built only when the list has no recycled view to hand over, and the label
    	// is created here once.
    	if ( convertView == null ) {
    		holder = new ViewHolder();
    		view = new ImageLeftView(parent.getContext());

    		holder.textView = new TextView(parent.getContext());
    		TextAppearanceHelper.SetTextAppearance(holder.textView, false, 16);
    		
    		view.AddContentView(holder.textView);
    		convertView = view;
    	}
    	else {
    		// Recycled views are cast straight back, because this adapter only ever produces
    		// ImageLeftView rows with a holder tag.
    		view = (ImageLeftView) convertView;
    		holder = (ViewHolder) convertView.getTag();
    	}

    	// The theme is read on every bind rather than once, so rows pick up the right icon set the
    	// next time the list redraws after a theme change.
    	boolean isDarkTheme = (ThemeManager.GetInstance().GetCurrentTheme() == ThemeEnum.Dark) ? true : false;
		DashboardItem dashBoardItem = (DashboardItem) getItem(position);
		view.UpdateImage( isDarkTheme ? GetDashboardItemImageDark(dashBoardItem) : GetDashboardItemImage(dashBoardItem));
		holder.textView.setText(GetDashboardItemText(dashBoardItem));

        // No divider in the dark theme or after the last item.
		if ( isDarkTheme || position == getCount()-1 )
			view.ToggleDivider(false);
		else
			view.ToggleDivider(true);

		
    	// The tag is stored on every call, including for new rows; without it the recycle branch
    	// would read a null holder and fail on its label.
    	convertView.setTag(holder);
		
		return convertView;
    }

    // ***********************************************************
    // Static Functions
    // ***********************************************************
    private static int GetDashboardItemText(DashboardItem dashBoardItem) {
    	// An item with no case in the switch keeps 0, which is not a valid resource id.
    	int resourceId = 0;
    	
    	switch(dashBoardItem) {
			case Settings: resourceId = R.string.settings; break;
			case Imprint: resourceId = R.string.imprint; break;
			case Disclaimer: resourceId = R.string.disclaimer; break;
			case Hotline: resourceId = R.string.hotline; break;
			case Mail: resourceId = R.string.mail; break;
			case Certificate: resourceId = R.string.certificate; break;
			case Rating: resourceId = R.string.rating; break;
			case CDS: resourceId = R.string.cds; break;
    	}
    	
    	return resourceId;
    }

    /**
     * Same mapping as the text lookup, but to the light-theme icons; an unmatched item returns 0.
     */
    private static int GetDashboardItemImage(DashboardItem dashBoardItem) {
    	int resourceId = 0;
    	
    	switch(dashBoardItem) {
			case Settings: resourceId = R.drawable.ic_settings_light; break;
			case Imprint: resourceId = R.drawable.ic_imprint_light; break;
			case Disclaimer: resourceId = R.drawable.ic_disclaimer_light; break;
			case Hotline: resourceId = R.drawable.ic_hotline_light; break;
			case Mail: resourceId = R.drawable.ic_mail_light; break;
			case Certificate: resourceId = R.drawable.ic_certificate_light; break;
			case Rating: resourceId = R.drawable.ic_rating_light; break;
			case CDS: resourceId = R.drawable.ic_cds_light; break;
    	}
    	
    	return resourceId;
    }
    
    /**
     * Dark-theme counterpart of the light icon lookup, with the same cases in the same order.
     */
    private static int GetDashboardItemImageDark(DashboardItem dashBoardItem) {
    	int resourceId = 0;
    	
    	switch(dashBoardItem) {
			case Settings: resourceId = R.drawable.ic_settings_dark; break;
			case Imprint: resourceId = R.drawable.ic_imprint_dark; break;
			case Disclaimer: resourceId = R.drawable.ic_disclaimer_dark; break;
			case Hotline: resourceId = R.drawable.ic_hotline_dark; break;
			case Mail: resourceId = R.drawable.ic_mail_dark; break;
			case Certificate: resourceId = R.drawable.ic_certificate_dark; break;
			case Rating: resourceId = R.drawable.ic_rating_dark; break;
			case CDS: resourceId = R.drawable.ic_cds_dark; break;
    	}
    	
    	return resourceId;
    }
    
    // ***********************************************************
    // Private Class
    // ***********************************************************
    private class ViewHolder {
		/**
		 * The only cached child, filled once when the row is built and reused for every later
		 * bind.
		 */
		public TextView textView;
	}
}
