/*
 * Builds the bottom button bar for an intro pager: a row with a previous button pinned left, the
 * base class's page indicator centred, and a next button pinned right, each side button inset 25
 * dp from its edge. The buttons are handed to the base class through SetButtonNext and
 * SetButtonPrevious. The overridden SelectedIndexChanged relabels them as the selected page
 * changes: accept and decline on the first page, next and back on the others.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PageIndicatorBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class IntroPageIndicatorView extends PageIndicatorBase
{	
	public IntroPageIndicatorView( Context context, int numberOfPage )
	{
		super( context, numberOfPage );

		Button buttonNext = new Button( context );
		// The next button starts disabled, and nothing in this class enables it.
		buttonNext.setEnabled( false );
		buttonNext.setText( R.string.accept );
		buttonNext.setBackgroundDrawable( null );
		TextAppearanceHelper.SetTextAppearance( buttonNext, R.style.IntroTextAppearance_Option );
		RelativeLayoutHelper.SetLayout( buttonNext, false, false );
		RelativeLayoutHelper.AddLayoutRule( buttonNext, RelativeLayout.ALIGN_PARENT_RIGHT );
		RelativeLayoutHelper.SetMargin( buttonNext, 0, 0, UIHelper.getInstance().getDipInPixel( 25 ), 0 );
		SetButtonNext( buttonNext );
		
		Button buttonPrevious = new Button( context );
		buttonPrevious.setText( R.string.decline );
		buttonPrevious.setBackgroundDrawable( null );
		TextAppearanceHelper.SetTextAppearance( buttonPrevious, R.style.IntroTextAppearance_Option );
		RelativeLayoutHelper.SetLayout( buttonPrevious, false, false );
		RelativeLayoutHelper.AddLayoutRule( buttonPrevious, RelativeLayout.ALIGN_PARENT_LEFT );
		RelativeLayoutHelper.SetMargin( buttonPrevious, UIHelper.getInstance().getDipInPixel( 25 ), 0, 0, 0 );
		SetButtonPrevious( buttonPrevious );		
		
		LinearLayout _layoutIndicator = CreateLayoutIndicator( false );
		RelativeLayoutHelper.SetLayout( _layoutIndicator, false, false );
		RelativeLayoutHelper.AddLayoutRule( _layoutIndicator, RelativeLayout.CENTER_IN_PARENT );
		
		RelativeLayout layoutButton = new RelativeLayout( context );
		FrameLayoutHelper.SetLayout( layoutButton, true, false );
		layoutButton.setBackgroundResource( R.drawable.disclaimer_buttonlayout_background );
		layoutButton.setGravity( Gravity.CENTER_VERTICAL );
		// The buttons and indicator are placed by the layout rules set above, not by the order in
		// which they are added.
		layoutButton.addView( buttonPrevious );
		layoutButton.addView( _layoutIndicator );
		layoutButton.addView( buttonNext );
		addView( layoutButton );
	}
	
	@Override
	protected void SelectedIndexChanged()
	{
		// With a single page, index 0 takes this branch, so next shows accept and stays visible
		// even though it is also the last page.
		if ( GetSelectedIndex() == 0 )
		{
			GetButtonNext().setText( R.string.accept );
			GetButtonNext().setVisibility( View.VISIBLE );
			GetButtonPrevious().setText( R.string.decline );
		}
		else
		{
			// With 3 pages, index 1 keeps next visible and index 2, the last page, hides it.
			GetButtonNext().setText( R.string.next );
			// Next is hidden on the last page. The page-0 branch makes it visible again when going
			// back to page 0.
			GetButtonNext().setVisibility( GetSelectedIndex() != (GetNumberOfPage() - 1) ? View.VISIBLE: View.INVISIBLE );
			GetButtonPrevious().setText( R.string.back );
		}
	}
}
