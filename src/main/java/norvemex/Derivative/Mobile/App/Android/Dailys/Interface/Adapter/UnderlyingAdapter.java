/*
 * Shows underlying search results as rows built in code, each with a flag image and the full name.
 * An empty result list is still reported as one row of a second view type: a centred message whose
 * text depends on whether the caller is product search. The name text appearance and row
 * background are read once from the theme's underlyingSearchStyle attribute and cached in a
 * StyleHolder. The list is held by reference and GetUnderlyings returns that same list.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;

public class UnderlyingAdapter extends BaseAdapter  
{
    /**
     * The ordinals of these two values are the view type numbers that getItemViewType returns and
     * getViewTypeCount counts.
     */
    private enum RowType
    {
        Underlying,
        Empty
    }
    
    private class StyleHolder
    {
        public int NameBackground;
        public int NameTextAppearance;
    }

    StyleHolder _styleHolder;
    /**
     * Resolves the styles on the first call only. Later calls return the cached holder even when
     * they pass another context. A resource id is 0 when the attribute is not set.
     */
    private StyleHolder GetStyleHolder(Context context)
    {
        if(_styleHolder != null) return _styleHolder;

        _styleHolder = new StyleHolder();

        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.UnderlyingSearchStyleable, R.attr.underlyingSearchStyle, R.style.AppTheme_LightTheme);
        _styleHolder.NameBackground = typedArray.getResourceId(1, 0);
        _styleHolder.NameTextAppearance = typedArray.getResourceId(2, 0);
        // Hands the TypedArray back to the framework; it must not be read after this.
        typedArray.recycle();
        
        return _styleHolder;
    }
    
    
    ArrayList<Underlying> _underlyings;
    UnderlyingSearchCaller _caller;

    public UnderlyingAdapter(ArrayList<Underlying> underlyings, UnderlyingSearchCaller caller)
    {
        _underlyings = underlyings;        
        _caller = caller;
    }

    public int getCount()
    {
        int count = _underlyings.size();
    	// Never 0: an empty list still yields one row so the message can be shown. Size 0 gives 1,
    	// size 3 gives 3.
    	return (count > 0) ? count : 1;
    }

    public Object getItem(int position)
    {
        return null;
    }
    
    public long getItemId(int position)
    {
        return 0;
    }
    
    public int getViewTypeCount()
    {
    	return RowType.values().length;
    }
    
    public int getItemViewType(int position)
    {
    	// Every position gets the same type, since an empty list has exactly the one message row.
    	return ((_underlyings.size() > 0) ? RowType.Underlying : RowType.Empty).ordinal();
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	int dip20 = UIHelper.getInstance().getDipInPixel(20);
    	int dip15 = UIHelper.getInstance().getDipInPixel(15);

    	View returnView;
    	
    	int rowType = getItemViewType(position);
    	// The message row is a new TextView on each call; convertView is not reused for it.
    	if(rowType == RowType.Empty.ordinal())
    	{
    		TextView text = new TextView(parent.getContext());
    		returnView = text;
    		
    		text.setGravity(Gravity.CENTER);
    		text.setPadding(dip20, dip15, dip20, dip15);
    		
    		TextAppearanceHelper.SetTextAppearance(returnView, GetStyleHolder(parent.getContext()).NameTextAppearance);
    		
    		if(_caller == UnderlyingSearchCaller.ProductSearch) text.setText(R.string.found_no_basiswert_product_search);
    		else text.setText(R.string.found_no_basiswert);
    	}
    	else
    	{
    		ViewHolder holder;
            
	        // The list only passes back a convertView of the same view type, so a recycled view
	        // here always carries a ViewHolder tag.
	        if (convertView == null) 
	        {
	        	holder = new ViewHolder();

	    		LinearLayout layout = new LinearLayout(parent.getContext());
	        	
	        	returnView = layout;
	        	
	        	layout.setOrientation(LinearLayout.HORIZONTAL);
	        	layout.setGravity(Gravity.CENTER_VERTICAL);
	        	
	        	{
	                holder.imageFlag = new ImageView(parent.getContext());
	                LinearLayoutHelper.SetLayout(holder.imageFlag, false, false, 0);
	                // The right margin is twice the left, which spaces the flag away from the
	                // name.
	                LinearLayoutHelper.SetMargin(holder.imageFlag, dip20, 0, dip20 * 2, 0); 
	                
	                layout.addView(holder.imageFlag);
	        	}
	        	
	        	{
	                holder.textName = new TextView(parent.getContext());
	                LinearLayoutHelper.SetLayout(holder.textName, true, false, 0);
	                
	                TextAppearanceHelper.SetTextAppearance(holder.textName, GetStyleHolder(parent.getContext()).NameTextAppearance);

	                
	                layout.addView(holder.textName);
	        	}
	        	
	        	// The row takes the full width of the list.
	        	returnView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
	            returnView.setTag(holder);
	        } 
	        else 
	        {
	        	returnView = convertView;
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        Underlying underlying = _underlyings.get(position);
	        
	        underlying.GenerateImageResourceID(parent.getContext());

	        holder.imageFlag.setImageResource(underlying.GetImageSmallResourceID());
	        
	        // The first row has no background and every other row gets the themed NameBackground.
	        // Both branches set it, because a recycled view may carry either state.
	        if(position == 0)
	        {
		        holder.textName.setBackgroundDrawable(null);
	        }
	        else
	        {
	        	holder.textName.setBackgroundResource(GetStyleHolder(parent.getContext()).NameBackground);
	        }
	        
	        // Padding is set after the background on each bind, since setting a background can
	        // replace the view's padding with the drawable's padding.
	        holder.textName.setPadding(0, dip15, dip20, dip15);
	        
	        holder.textName.setText(underlying.GetFullName());
    	}
        
        return returnView;
    }
    
    private class ViewHolder {
        ImageView imageFlag;
        TextView textName;
    }

	/**
	 * Returns the list this adapter reads, not a copy; changes to it show after the next redraw.
	 */
	public ArrayList<Underlying> GetUnderlyings() 
	{
		return _underlyings;
	}
	
}
