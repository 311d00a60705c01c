/*
 * Draws a horizontal bar with two option cells separated by a thin divider, taking texts from the
 * caller and images, colours and text style from a styleable style. Each cell carries a Boolean
 * tag that says whether it is the first option. The shared click handler passes that tag to the
 * registered listener.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class TwoOptionsView extends LinearLayout {

    /**
     * Resource ids read from the style; 0 means the attribute is not set.
     */
    private final int _firstOptionImage;
    private final int _secondOptionImage;
    private final int _textAppearance;
    /**
     * Exposes the selected-state image ids; this class itself never shows them.
     */
    public int getFirstOptionSelectedImage() {return _firstOptionSelectedImage;}
    public int getSecondOptionSelectedImage() {return _secondOptionSelectedImage;}
    private final int _firstOptionSelectedImage;
    private final int _secondOptionSelectedImage;
    private final int _option1Text;
    private final int _option2Text;

    public interface OptionClickListener {
        void onOptionClicked(boolean isFirstOption);
    }

    private OptionClickListener optionClickListener;

    public void setOptionClickListener(OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    public int getTextAppearance() {
        return _textAppearance;
    }

    public TwoOptionsView(Context context, int attrs, int option1Text, int option2Text) {
        super(context);

        // attrs is passed as defStyleAttr and no AttributeSet is given, so every value comes from
        // the style that theme attribute points to. The indexes 0 to 6 are positions in the
        // TwoOptionsViewStyleable array.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.TwoOptionsViewStyleable, attrs, 0);
        _firstOptionImage = a.getResourceId(1, 0);
        _secondOptionImage = a.getResourceId(2, 0);
        _textAppearance = a.getResourceId(0, 0);
        _firstOptionSelectedImage = a.getResourceId(3, 0);
        _secondOptionSelectedImage = a.getResourceId(4, 0);
        final int backgroundColor = a.getResourceId(6, 0);
        final int dividerColor = a.getResourceId(5, 0);

        // Recycled only after all seven values are read, because a TypedArray must not be used
        // after recycle.
        a.recycle();

        _option1Text = option1Text;
        _option2Text = option2Text;

        setOrientation(LinearLayout.HORIZONTAL);
        // Padding is 1dp at the top and 3dp at the bottom, converted to pixels.
        setPadding(0, UIHelper.getInstance().getDipInPixel(1), 0, UIHelper.getInstance().getDipInPixel(3));
        setBackgroundResource(backgroundColor);
        // Children are added as first cell, divider, second cell, so the first option is always on
        // the left.
        addView(CreateOptionView(true));

        final View divider = new View(getContext());
        divider.setBackgroundResource(dividerColor);

        // Sized with a 1dp value in pixels, matching the padding conversion above.
        LinearLayoutHelper.SetLayout(divider, UIHelper.getInstance().getDipInPixel(1), true, 0);
        addView(divider);
        addView(CreateOptionView(false));
    }


    private LinearLayout CreateOptionView(boolean isFirstOption) {
        final int padding = UIHelper.getInstance().getDipInPixel(15);
        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(padding, padding, padding, padding);
        // Both cells get the same 0.5f argument, so they are laid out identically.
        LinearLayoutHelper.SetLayout(linearLayout, true, false, 0.5f);

        TextView textView = new TextView(getContext());
        textView.setText(isFirstOption ? _option1Text : _option2Text);
        TextAppearanceHelper.SetTextAppearance(textView, _textAppearance);
        linearLayout.addView(textView);


        final int image = isFirstOption ? _firstOptionImage : _secondOptionImage;
        // The icon is added only when the style supplies an image for this option, and it sits
        // 10dp after the text.
        if (image != 0) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(image);
            linearLayout.addView(imageView);
            LinearLayoutHelper.SetLayout(imageView, false, false, 0);
            LinearLayoutHelper.SetMargin(imageView, UIHelper.getInstance().getDipInPixel(10), 0, 0, 0);
        }

        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionClickListener != null) {
                    // The tag set below is an autoboxed Boolean, so this cast matches it. It is
                    // assigned before the view is returned, so it is present before any click can
                    // occur.
                    optionClickListener.onOptionClicked( (Boolean) v.getTag());
                }
            }
        });

        linearLayout.setTag(isFirstOption);
        return linearLayout;
    }
}
