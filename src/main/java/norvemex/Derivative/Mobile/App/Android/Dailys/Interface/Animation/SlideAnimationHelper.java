/*
 * Switches between a left and a right view with paired slide animations loaded from anim
 * resources: one view animates out while the other animates in. Listeners make the incoming view
 * visible when an animation starts and set the outgoing view to GONE when it ends. SetViews must
 * be called before either slide method.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class SlideAnimationHelper 
{
    private View _viewLeft;
    private View _viewRight;
    /**
     * Stays 0 until SetDuration is called.
     */
    int _duration;

	public SlideAnimationHelper() 
	{
	}
	
	public void SetViews(View viewLeft, View viewRight)
	{
		_viewLeft = viewLeft;
        _viewRight = viewRight;
	}
	
	public void SetDuration(int duration)
	{
		_duration = duration;
	}
	
    /**
     * Only the left view's outgoing animation has a listener; the right view's incoming animation
     * has none.
     */
    public void SlideLeftAnimation(Context context)
    {
        Animation animNull = AnimationUtils.loadAnimation(context, R.anim.slide_left_null);
        animNull.setDuration(_duration);
        animNull.setAnimationListener(SlideLeftAnimationListener);
        _viewLeft.startAnimation(animNull);
        
        Animation animFull = AnimationUtils.loadAnimation(context, R.anim.slide_left_full);
        animFull.setDuration(_duration);
        _viewRight.startAnimation(animFull);
    }

    public void SlideRightAnimation(Context context)
    {
        Animation animNull = AnimationUtils.loadAnimation(context, R.anim.slide_right_null);
        animNull.setDuration(300);
        animNull.setAnimationListener(SlideRightAnimationListener);
        _viewRight.startAnimation(animNull);
        
        Animation animFull = AnimationUtils.loadAnimation(context, R.anim.slide_right_full);
        animFull.setDuration(_duration);
        // The same listener is on both animations, so its start and end callbacks run once for
        // each of them.
        animFull.setAnimationListener(SlideRightAnimationListener);
        _viewLeft.startAnimation(animFull);
    }

    Animation.AnimationListener SlideRightAnimationListener = new Animation.AnimationListener() 
    {
        public void onAnimationStart(Animation animation) 
        {
            _viewLeft.setVisibility(View.VISIBLE);
        }

        public void onAnimationRepeat(Animation animation) { }

        public void onAnimationEnd(Animation animation) 
        {
            // GONE also removes the right view from layout, so it takes no space after the slide.
            _viewRight.setVisibility(View.GONE);                
        }
    };
    
    Animation.AnimationListener SlideLeftAnimationListener = new Animation.AnimationListener() 
    {
        public void onAnimationStart(Animation animation) 
        {
        	_viewRight.setVisibility(View.VISIBLE);            
        }

        public void onAnimationRepeat(Animation animation) { }

        public void onAnimationEnd(Animation animation) 
        {
            // Hides the left view once it has slid out, leaving only the right view laid out.
            _viewLeft.setVisibility(View.GONE);                
        }
    };
}
