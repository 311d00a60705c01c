/*
 * Shows an up, flat or down arrow for a tendency value. The BigDecimal overload picks the image by
 * sign and sizes the view, giving the flat image half the width. The int overload only swaps the
 * image.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;

public class TendencyImage extends ImageView {

	/**
	 * Width in pixels for the up and down images; the first two constructors set it to 11dip.
	 */
	int _width = 0; //=11 dip
	BigDecimal _tendency;
	
	public TendencyImage(Context context) {
		super(context);

		_width = UIHelper.getInstance().getDipInPixel(11);
	}

    public TendencyImage(Context context, BigDecimal tendency) {
		super(context);
		
		_width = UIHelper.getInstance().getDipInPixel(11);

		SetTendency(tendency);
	}
     
	public TendencyImage(Context context, BigDecimal tendency, int width) {
		super(context);
		
		_width = width;

		SetTendency(tendency);
	}	

	public void SetTendency(BigDecimal tendency) {
		_tendency = tendency;

		// A null tendency leaves both the image and the layout unchanged.
		if (_tendency != null) {
			// compareTo ignores scale, so a value such as 0.00 also counts as zero.
			if (_tendency.compareTo(new BigDecimal(0)) > 0) {
				setLayoutParams(new LinearLayout.LayoutParams(_width, LinearLayout.LayoutParams.WRAP_CONTENT));
				setImageResource(R.drawable.tendency_up);
			}
			else
			if (_tendency.compareTo(new BigDecimal(0)) == 0) {
				// Integer division, so a width of 23 pixels gives 11 pixels for the flat image.
				setLayoutParams(new LinearLayout.LayoutParams(_width / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
				setImageResource(R.drawable.tendency_stay);
			}
			else {
				setLayoutParams(new LinearLayout.LayoutParams(_width, LinearLayout.LayoutParams.WRAP_CONTENT));
				setImageResource(R.drawable.tendency_down);
			}
		}
	}

	/*
	 * 0 = Up / 1 = stay / 2 = down
	 *
	 * @Params state
	 * */
	public void SetTendency(int state) {

		// Values other than 0, 1 or 2 change nothing, and this overload never adjusts the layout
		// width.
		if (state == 0) {
			setImageResource(R.drawable.tendency_up);
		} else if (state == 1) {
			setImageResource(R.drawable.tendency_stay);
		} else if (state == 2) {
			setImageResource(R.drawable.tendency_down);
		}
	}
}
