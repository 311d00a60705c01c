/*
 * Animates a view's right margin inside a RelativeLayout by changing its layout params on each
 * frame and asking the parent to lay out again.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ChangeMarginRightAnimation extends Animation 
{
    private View mView;
    private RelativeLayout.LayoutParams mLayoutParams;
    private int _fromMarginRight;
    private int _toMarginRight;
 

    public ChangeMarginRightAnimation(int fromMarginRight, int toMarginRight, long duration, View view) 
    {
    	setDuration(duration);
        mView = view;
        // The cast requires RelativeLayout params. This one object is changed in place on every
        // frame.
        mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();        
    
        _fromMarginRight = fromMarginRight; 
        _toMarginRight = toMarginRight; 
    }
    

    protected void applyTransformation(float interpolatedTime, Transformation t) 
    {
        super.applyTransformation(interpolatedTime, t);
        
        // Linear step: from 0 to 100 at interpolatedTime 0.25 gives 0 + (int)(100 * 0.25) = 25.
        // The cast truncates toward zero.
        int newMarginRight = (_fromMarginRight + (int)((_toMarginRight - _fromMarginRight) * interpolatedTime));
        
        mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, newMarginRight, mLayoutParams.bottomMargin);
        
        // A changed margin does not move the view until its parent lays out again.
        mView.getParent().requestLayout(); 
    }
}
