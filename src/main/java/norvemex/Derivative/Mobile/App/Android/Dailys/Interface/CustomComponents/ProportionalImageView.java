package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView sized after its image's proportions: the width is given and the height follows, or,
 * when built with scaleWidthFromHeight, the height is given and the width follows. The following
 * side stays within what the parent allows.
 */
public class ProportionalImageView extends ImageView
{
	private final boolean _scaleWidthFromHeight;

	public ProportionalImageView(Context context)
	{
		this(context, false);
	}

	public ProportionalImageView(Context context, boolean scaleWidthFromHeight)
	{
		super(context);
		_scaleWidthFromHeight = scaleWidthFromHeight;
	}

	public ProportionalImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_scaleWidthFromHeight = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable drawable = getDrawable();
		// The side that is given; the other side follows from the image's proportions.
		int givenSpec = _scaleWidthFromHeight ? heightMeasureSpec : widthMeasureSpec;

		// Without an image, or with no size to start from, the ImageView measures itself.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(givenSpec) == MeasureSpec.UNSPECIFIED)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		if (_scaleWidthFromHeight)
		{
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Integer division truncates: a height of 150 and a 300×200 image give a width of 225.
			int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
			// resolveSize keeps the derived side within an AT_MOST limit and uses the size of an
			// EXACTLY spec.
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
		}
		else
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A width of 1080 and a 1600×900 image give 607, because 607.5 is truncated.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}
	}
}
