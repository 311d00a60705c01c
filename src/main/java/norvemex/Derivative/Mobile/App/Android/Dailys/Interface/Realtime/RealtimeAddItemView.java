/*
 * Builds the fixed list row that invites the user to add an underlying or product. A horizontal
 * LinearLayout, vertically centered inside this RelativeLayout, holds an add-sign image followed
 * by a white 16-point text label from the string resources. The constructor fills that layout
 * through CreateAddUnderlyingToListItem, adds it, and then gives this view LinearLayout parameters
 * of full width and a fixed 60dp height. That means the row expects to sit inside a LinearLayout
 * parent. The view has no click handling of its own.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class RealtimeAddItemView extends RelativeLayout
{
	public RealtimeAddItemView(Context context)
	{
		super(context);
		
		int dpi60 = UIHelper.getInstance().getDipInPixel(60);
		
		LinearLayout layoutAddItem = new LinearLayout(context);
		layoutAddItem.setOrientation(LinearLayout.HORIZONTAL);
		layoutAddItem.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayoutHelper.SetLayout(layoutAddItem, true, true);
		CreateAddUnderlyingToListItem(layoutAddItem);
		addView(layoutAddItem);
		
		LinearLayoutHelper.SetLayout(this, true, dpi60, 0f);
	}
	
	private void CreateAddUnderlyingToListItem(LinearLayout parent)
	{
		ImageView imageViewAdd = new ImageView(getContext());
		LinearLayoutHelper.SetLayout(imageViewAdd, false, false, 0f);
		// The sign has 15dp of space on its left and 10dp between it and the label.
		LinearLayoutHelper.SetMargin(imageViewAdd, UIHelper.getInstance().getDipInPixel(15), 0, UIHelper.getInstance().getDipInPixel(10), 0);
		imageViewAdd.setImageResource(R.drawable.realtime_add_underlying_sign);
		TextView textViewAdd = new TextView(getContext());
		textViewAdd.setText(R.string.add_underlying_or_product);
		TextAppearanceHelper.SetTextAppearance(textViewAdd, false, R.color.White, 16f);
		LinearLayoutHelper.SetLayout(textViewAdd, false, false, 0f);
		parent.addView(imageViewAdd);
		parent.addView(textViewAdd);
	}
}
