package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PageIndicatorBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * View for the indicator on the view pager activity
 */
public class ViewPagerIndicatorView extends PageIndicatorBase
{
    /**
     * Default Constructor for the ViewPagerIndicatorView
     *
     * @param configuration Current Context
     * @param numberOfPages Number of pages
     */
    public ViewPagerIndicatorView(Context configuration, int numberOfPages)
    {
        super(configuration, numberOfPages);
        
        // Create the main outer layout
        LinearLayout layoutOuter = new LinearLayout(getContext());
        FrameLayoutHelper.SetLayout(layoutOuter, true, false);
        
        int padding = UIHelper.getInstance().getDipInPixel(30);
        
        // Set the orientation to vertical for the layout
        layoutOuter.setOrientation(LinearLayout.VERTICAL);
        // The 30dp padding is applied to the left and right only.
        layoutOuter.setPadding(padding, 0, padding, 0);
        layoutOuter.setGravity(Gravity.CENTER);
        
        // Create the Next button
        Button buttonNext = new Button(configuration);
        buttonNext.setText(R.string.next);
        LinearLayoutHelper.SetLayout(buttonNext, true, false, 0);
        layoutOuter.addView(buttonNext);
        
        // Set the reference to the button
        SetButtonNext(buttonNext);
        
        // Create the Indicator Layout
        LinearLayout layoutIndicator = CreateLayoutIndicator(true);
        LinearLayoutHelper.SetLayout(layoutIndicator, false, false, 0);
        // Half the outer padding, e.g. 30dp becomes 15dp, is used above and below the indicator.
        LinearLayoutHelper.SetMargin(layoutIndicator, 0, padding / 2, 0, padding / 2);
        
        // Add the indicator layout to the outer layout
        layoutOuter.addView(layoutIndicator);
        
        // Add the outer layout to the main view
        addView(layoutOuter);
    }
    
    @Override
    protected void SelectedIndexChanged()
    {
        // Change the text of the next button, if it was already set
        if (GetButtonNext() != null)
        {
            // Only the last page shows the close text, e.g. with 3 pages that is index 2. Every
            // other page shows next.
            if (GetSelectedIndex() == GetNumberOfPage() - 1)
            {
                GetButtonNext().setText(R.string.close_activity);
            }
            else
            {
                GetButtonNext().setText(R.string.next);
            }
        }
    }
}
