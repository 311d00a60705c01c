package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/***
 * View which has two elements: an image on the left and the content view on the right.
 *
 */
public class ImageLeftView extends LinearLayout
{
	public ImageLeftView(Context context)
	{
		this(context, null);
	}

	public ImageLeftView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The layout must provide imageLeft, layoutContentRight and divider. The methods below do
		// nothing if any of these is missing.
		inflate(context, R.layout.image_left_item, this);
	}

	/**
	 * Update image of left view
	 * @param imageResourceId Resource id of the new image.
	 */
	public void UpdateImage(int imageResourceId)
	{
		ImageView imageView = (ImageView)findViewById(R.id.imageLeft);
		if (imageView != null)
			imageView.setImageResource(imageResourceId);
	}

	/**
	 * Add content to right view.
	 * @param view View which should be added to the right view (right of the image)
	 */
	public void AddContentView(View view)
	{
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.layoutContentRight);

		if (contentLayout != null)
			contentLayout.addView(view);
	}

	/**
	 * Toggle if the underline divider should be shown.
	 * @param bShowDivider true: show divider, false: hide divider
	 */
	public void ToggleDivider(boolean bShowDivider)
	{
		View divider = this.findViewById(R.id.divider);
		if (divider != null)
			divider.setVisibility(bShowDivider ? View.VISIBLE : View.INVISIBLE);
	}
}
