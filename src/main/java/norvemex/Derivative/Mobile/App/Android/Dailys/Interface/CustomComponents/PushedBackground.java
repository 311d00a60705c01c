package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * A Custom ImageView, which shows a background drawable Animation displaying a green/red flash.
 */
public class PushedBackground extends ImageView {

    // Remember last animation start to avoid overlapping animations
    private long _lastAnimationStart = 0;
    private final int _increasedAnimation;
    private final int _decreasedAnimation;

    /**
     * Constructor
     * 
     * @param context
     *            context
     * @param controlWidth
     *            width of control
     * @param controlHeight
     *            height of control
     */
    public PushedBackground(Context context, int controlWidth, int controlHeight) {
        // The defaults use the light resources: a rounded box with green and red animation lists.
        this(context, controlWidth, controlHeight, R.drawable.rounded_box_light, R.drawable.animation_list_green_light, R.drawable.animation_list_red_light);
    }

    public PushedBackground(Context context, int controlWidth, int controlHeight, int defaultImage, int increasedAnimation, int decreasedAnimation) {
        super(context);
        _increasedAnimation = increasedAnimation;
        _decreasedAnimation = decreasedAnimation;
        // The drawing cache is turned on for this view.
        setDrawingCacheEnabled(true);

        setBackgroundResource(defaultImage);
        LinearLayoutHelper.SetLayout(this, controlWidth, controlHeight, 0.0f);
    }

    /**
     * Starts the animation and makes the background of the control flash green or red
     * 
     * @param increasedPrice
     *            true if the price increased, false otherwise
     */
    public void ChangeBackgroundColor(boolean increasedPrice) {
        // Don't change the background color within the animation interval of 500ms
        if (System.currentTimeMillis() >= _lastAnimationStart + 500) {
            if (getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) getBackground();
                if (animation.isRunning()) {
                    animation.stop();
                }
            }
            if (increasedPrice) {
                setBackgroundResource(_increasedAnimation);
            }
            else {
                setBackgroundResource(_decreasedAnimation);
            }
            // The cast assumes both animation resources are AnimationDrawable. The resources
            // passed to the constructor must be animation lists.
            AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();
            frameAnimation.start();
            _lastAnimationStart = System.currentTimeMillis();
        }
    }
}
