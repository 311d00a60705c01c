/*
 * A tappable tile for one newsletter: its label image sits centred over a background drawable,
 * with a "new" badge pinned to the right edge. A tap stamps the current UTC time as the
 * newsletter's last-read time, both on the object and in stored data, then calls the listener,
 * refreshes the badge and sends a tracking event. Update finds the badge again by its tag and
 * shows it only while the newsletter reports itself new. The constructor leaves the badge hidden
 * and never calls Update, so the badge stays hidden until someone calls Update.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DailyNewsletter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.GregorianCalendar;

public class DailyNewsletterButton extends RelativeLayout
{
	// Members
	private DailyNewsletter _daily;
	/**
	 * May be null; the click handler checks it before calling.
	 */
	private INewsletterButtonListener _listener;
	
	// Const
	private static final int _NEW_IMAGE_TAG = 1;
	
	// Interface
	public interface INewsletterButtonListener
	{
		/**
		 * Called after the last-read time is saved but before the badge is refreshed and the
		 * tracking event is sent.
		 */
		public void OnButtonClicked(DailyNewsletter daily);
	}

	public DailyNewsletterButton(Context context, DailyNewsletter daily, INewsletterButtonListener listener)
	{
		super(context);
		
		_daily = daily;
		_listener = listener;
		
		// Image
		ImageView imageViewName = new ImageView(getContext());
		// Fixed size of 290 by 60 dp, converted to pixels for the current screen density.
		RelativeLayoutHelper.SetLayout(imageViewName, UIHelper.getInstance().getDipInPixel(290), UIHelper.getInstance().getDipInPixel(60));
		RelativeLayoutHelper.AddLayoutRule(imageViewName, RelativeLayout.CENTER_IN_PARENT);
		imageViewName.setImageResource(_daily.GetLabelTextID());
		addView(imageViewName);
				
		// "New" flag view
		TextView newImage = new TextView(getContext());
		RelativeLayoutHelper.SetLayout(newImage, UIHelper.getInstance().getDipInPixel(30), UIHelper.getInstance().getDipInPixel(30));
		// A 10 dp right margin keeps the badge clear of the tile's right edge.
		RelativeLayoutHelper.SetMargin(newImage, 0, 0, UIHelper.getInstance().getDipInPixel(10), 0);
		RelativeLayoutHelper.AddLayoutRule(newImage, RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayoutHelper.AddLayoutRule(newImage, RelativeLayout.CENTER_VERTICAL);
		newImage.setBackgroundResource(R.drawable.daily_new_background);
		newImage.setText(R.string.new_text);
		TextAppearanceHelper.SetTextAppearance(newImage, false, R.color.White, 12.0f);
		newImage.setGravity(Gravity.CENTER);
		// Starts hidden; only Update can make it visible.
		newImage.setVisibility(View.GONE);
		// The badge is kept in no field, so Update needs this tag to find it again.
		newImage.setTag(_NEW_IMAGE_TAG);
		addView(newImage);
		
        // Background
		setBackgroundResource(_daily.GetImageID());
		
		// Listeners
		OnClickListener onClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Set daily time
				GregorianCalendar now = DateHelper.GetCurrentTime("UTC");
				// The time is set on the object and in storage before the listener and Update run,
				// so both see the new value.
				_daily.SetLastReadTime(now);
				DictionaryStorageHelper.SetLastDailyReadTime(getContext(), _daily.GetID(), now);
				
				// Call listener
				if(_listener != null)
				{
					_listener.OnButtonClicked(_daily);
				}
				
				// Update UI
				Update();
				
				TrackingManager.Track(getContext(), "DailysTab", "Daily", _daily.GetTrackID());
			}
		};
		
		setOnClickListener(onClickListener);
	}

	public void Update()
	{
		// If no view carries the tag, nothing changes.
		View newImage = findViewWithTag(_NEW_IMAGE_TAG);
		if(newImage != null)
		{
			newImage.setVisibility(_daily.IsNew(getContext()) ? View.VISIBLE : View.GONE);
		}
	}
}
