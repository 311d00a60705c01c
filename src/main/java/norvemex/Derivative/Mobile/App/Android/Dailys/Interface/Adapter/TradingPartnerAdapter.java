/*
 * Feeds a list view with TradingPartner rows, each drawn by one BrokerImageView inflated from the
 * trading_partner_item layout. The list given to the constructor is kept by reference, so the
 * RemoveListener and DropListener callbacks edit the caller's list in place. When a row's broker
 * image download finishes, the adapter asks the list to redraw so the image shows.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BrokerImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.DropListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RemoveListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;

public class TradingPartnerAdapter extends BaseAdapter implements RemoveListener, DropListener
{
    private LayoutInflater mInflater;
    private ArrayList<TradingPartner> _items;
    private TradersBoxEnumAndConstant.ListMode _mode = TradersBoxEnumAndConstant.ListMode.View;

    public TradingPartnerAdapter(Context context, ArrayList<TradingPartner> items, TradersBoxEnumAndConstant.TradingPartnerType tradingPartnerType)
    {
        mInflater = LayoutInflater.from(context); 
        _items = items;
    }
    
    /**
     * Stores the mode and calls notifyDataSetChanged so the attached list rebuilds its visible
     * rows.
     */
    public void SetMode(TradersBoxEnumAndConstant.ListMode mode)
    {
    	_mode = mode;
    	notifyDataSetChanged();
    }

    public int getCount()
    {
        return _items.size();
    }

    public Object getItem(int position)
    {
        return _items.get(position);
    }
    
    public long getItemId(int position)
    {
        // The row id is the partner's own ID, so an id stays with its item when onDrop moves it.
        return _items.get(position).GetID();
    }
    
    /**
     * Recycled rows are found through the ViewHolder kept in the view's tag. Only a freshly
     * inflated row gets a download listener, and that listener stays with the view as it is
     * recycled across positions.
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	ViewHolder holder;

        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.trading_partner_item, null);
            
            
            holder = new ViewHolder();
            holder.brokerImage = (BrokerImageView)convertView.findViewById(R.id.brokerImageView);
            holder.brokerImage.setBrokerImageViewListener(new BrokerImageView.BrokerImageViewListener() {
                public void OnImageDownloadFinished()
                {
                    // Redraws the whole list, so whichever row now holds this view is rebound with
                    // the finished image.
                    notifyDataSetChanged();
                }
            });
            
            convertView.setTag(holder);
           
           
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Runs for new and recycled rows alike, so a reused view is rebound to the partner now at
        // this position.
        holder.brokerImage.UpdateBrokerImage(_items.get(position));

        
        return convertView;
    }
    
    private class ViewHolder {
        BrokerImageView brokerImage;
    }

	public void onRemove(View v, int which) 
	{
		// Out-of-range indices such as -1 are ignored and leave the list unchanged.
		if (which >= 0 && which < _items.size()) 
			_items.remove(which);
	}

	public void onDrop(View v, int from, int to) {
		// The target index counts positions after the removal. Example: [A,B,C] with from 0 and to
		// 2 becomes [B,C] and then [B,C,A].
		TradingPartner temp = _items.get(from);
		
		_items.remove(from);
		_items.add(to, temp);
	}
	
}
