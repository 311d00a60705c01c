package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class Rotate3dAnimationHelper  
{
    private View _layoutParent;
    private View _viewToHide;
    private View _viewToShow;

	public Rotate3dAnimationHelper(View layoutParent, View viewToHide, View viewToShow) 
	{
		_layoutParent = layoutParent;
        _viewToHide = viewToHide;
        _viewToShow = viewToShow;
	}
	
    /**
     * Starts the first half of a flip. The position sign picks which view is shown once the parent
     * reaches 90 degrees.
     */
    public void ApplyRotation(int position, float start, float end) 
    {
        // Find the center of the parent layout
        final float centerX = _layoutParent.getWidth() / 2.0f;
        final float centerY = _layoutParent.getHeight() / 2.0f;
        
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // The listener starts the second half only after this half has ended.
        rotation.setAnimationListener(new DisplayNextView(position));
        
        _layoutParent.startAnimation(rotation);
    }
    
    /**
     * This class listens for the end of the first half of the animation.
     * It then posts a new action that effectively swaps the views when the container
     * is rotated 90 degrees and thus invisible.
     */
	private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(int position) {
        	mPosition = position;
        }

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		    // Posted to run after the current animation callback returns, not from inside it.
		    _layoutParent.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

    /**
     * This class is responsible for swapping the views and start the second
     * half of the animation.
     */
    private final class SwapViews implements Runnable 
    {
        private final int mPosition;
    	
        public SwapViews(int position) 
        {
            mPosition = position;
        }
        
        public void run() 
        {
            final float centerX = _layoutParent.getWidth() / 2.0f;
            final float centerY = _layoutParent.getHeight() / 2.0f;
    	    Rotate3dAnimation rotation;
    	    
            // A position of 0 or more shows _viewToShow; a negative position shows _viewToHide
            // again. Both branches then turn from 90 back to 0 degrees.
            if (mPosition > -1) 
            {
            	_viewToHide.setVisibility(View.GONE);
            	_viewToShow.setVisibility(View.VISIBLE);
        	    rotation = new Rotate3dAnimation( 90, 0, centerX, centerY, 310.0f, false);
            } 
            else 
            {
            	_viewToShow.setVisibility(View.GONE);
            	_viewToHide.setVisibility(View.VISIBLE);
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            }

    	    rotation.setDuration(500);
    	    rotation.setFillAfter(true);
    	    rotation.setInterpolator(new DecelerateInterpolator());
           
    	    _layoutParent.startAnimation(rotation);
        }
    }
}
