/*
 * Builds an intro page for choosing a light or dark theme: a headline and text separated by
 * stretch views, then two side-by-side options, each a preview image above a round checkbox, and
 * optionally a done button. Checking a box saves that theme through ThemeManager at once.
 * onCheckedChanged keeps the two boxes opposite, so they act as a radio pair, and tapping an image
 * checks its box. The done button only notifies the ThemeSelectedListener. The context must be an
 * Activity, because both reading and saving the theme cast it.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProportionalImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class IntroSetThemeView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	public interface ThemeSelectedListener
	{
		void onThemeSelected();
	}
	
	private ThemeSelectedListener _themeSelectedListener;
	public void SetThemeSelectedListener( ThemeSelectedListener themeSelectedListener )
	{
		_themeSelectedListener = themeSelectedListener;
	}
	
	public IntroSetThemeView( Context context, boolean addDoneButton )
	{
		super( context );
	
		int leftRightMargin = UIHelper.getInstance().getDipInPixel( 40 ); 
		int topBottomMargin = UIHelper.getInstance().getDipInPixel( 15 );
		
		setOrientation( VERTICAL );
		setPadding( leftRightMargin, 0, leftRightMargin, 0 );
		addView( ViewHelper.CreateStretchView( context ) );
		
		{
			TextView headline = new TextView( getContext() );
			headline.setText( R.string.choose_theme_headline );
			headline.setPadding( 0, 0, 0, topBottomMargin );
			TextAppearanceHelper.SetTextAppearance( headline, R.style.IntroTextAppearance_Title );
			addView( headline );
		}
		
		addView( ViewHelper.CreateStretchView( context ) );
		
		{
			TextView text = new TextView( getContext() );
			text.setText( R.string.choose_theme_text );
			text.setPadding( 0, 0, 0, 0 );
			TextAppearanceHelper.SetTextAppearance( text, R.style.IntroTextAppearance );
			addView( text );
		}
		
		addView( ViewHelper.CreateStretchView( context, 2 ) );
		
		ThemeEnum currentTheme = ThemeManager.GetConfiguredTheme( (Activity) getContext() );
		
		{
			LinearLayout layoutThemeOptions = new LinearLayout( getContext() );
			LinearLayoutHelper.SetLayout( layoutThemeOptions, true, false, 0 );
			layoutThemeOptions.addView( CreateThemeLayout( true, currentTheme ) );
			layoutThemeOptions.addView( ViewHelper.CreateStretchView( context ) );
			layoutThemeOptions.addView( CreateThemeLayout( false, currentTheme ) );
			addView( layoutThemeOptions );
		}
		
		if ( addDoneButton )
		{
			addView( ViewHelper.CreateStretchView( context ) );
			
			Button buttonStartApp = new Button( getContext() );
			LinearLayoutHelper.SetLayout( buttonStartApp, true, false, 0 );
			LinearLayoutHelper.SetMargin( buttonStartApp, topBottomMargin, 0, topBottomMargin, 0 );
			buttonStartApp.setText( R.string.let_go );		
			buttonStartApp.setBackgroundResource( R.drawable.rounded_box_light );
			TextAppearanceHelper.SetTextAppearance( buttonStartApp, R.style.IntroTextAppearance_Blue );
			buttonStartApp.setOnClickListener( this );
			addView( buttonStartApp );
			
			addView( ViewHelper.CreateStretchView( context ) );
		}
		else
		{
			addView( ViewHelper.CreateStretchView( context, 2 ) );
		}
	}
	
	private View CreateThemeLayout( boolean isLight, ThemeEnum currentTheme )
	{
		LinearLayout linearLayout = new LinearLayout( getContext() );
		linearLayout.setOrientation( LinearLayout.VERTICAL );
		linearLayout.setGravity( Gravity.CENTER_HORIZONTAL );
		
		// The two images share the width left after three 40 dp gaps: this view's left and right
		// padding plus the space for the stretch view between them. If 40 dp is 120 px on a 1080
		// px display, each image is (1080 - 360) / 2 = 360 px.
		int imageWidth = (UIHelper.getInstance().getDisplayWidth() - UIHelper.getInstance().getDipInPixel( 40 ) * 3) / 2;   
		{
			ProportionalImageView imageView = new ProportionalImageView( getContext() );
			imageView.setImageResource( isLight ? R.drawable.light_theme_option : R.drawable.dark_theme_option );
			LinearLayoutHelper.SetLayout( imageView, imageWidth, false, 0 );
			linearLayout.addView( imageView );
			// The image tag is the Integer ordinal, while the checkbox tag is the ThemeEnum
			// itself; the two don't compare equal, so a tag search for the enum finds only the
			// checkbox.
			imageView.setTag( isLight ? ThemeEnum.Light.ordinal() : ThemeEnum.Dark.ordinal() );
			imageView.setOnClickListener( new OnClickListener()
			{	
				@Override
				public void onClick( View view )
				{
					int themeInt = (Integer) view.getTag();
					ThemeEnum selectedTheme =  themeInt == ThemeEnum.Light.ordinal() ? ThemeEnum.Light : ThemeEnum.Dark;				
					// findViewWithTag searches this whole view, so it finds the box under either
					// option; checking it goes through onCheckedChanged, which saves the theme.
					CheckBox checkBox = (CheckBox) findViewWithTag( selectedTheme );
					if ( checkBox != null )
						checkBox.setChecked( true );
				}
			} );
		}
			
		{
			CheckBox checkBox = new CheckBox( getContext() );
			checkBox.setButtonDrawable( R.drawable.round_check_box );
			LinearLayoutHelper.SetLayout( checkBox, false, false, 0 );
			LinearLayoutHelper.SetMargin( checkBox, 0, UIHelper.getInstance().getDipInPixel( 15 ), 0, 0 );
			// Reads as (currentTheme == Light) == isLight: with Dark configured, the dark option
			// gets false == false, which is true, and the light option gets false. The state is
			// set before the listener is attached, so this initial check saves nothing.
			checkBox.setChecked( currentTheme == ThemeEnum.Light == isLight );
			checkBox.setOnCheckedChangeListener( this );
			checkBox.setTag( isLight ? ThemeEnum.Light : ThemeEnum.Dark  );
			linearLayout.addView( checkBox );
		}
		
		return linearLayout;
	}

	@Override
	public void onCheckedChanged( CompoundButton compoundButton, boolean checked )
	{
		ThemeEnum theme = (ThemeEnum) compoundButton.getTag();
		// Only a check saves a theme; after an uncheck, the opposite box is checked below, and
		// that saves its theme.
		if ( checked )
			ThemeManager.SetConfiguredTheme( (Activity) getContext(), theme );
		
		// XOR with 1 flips the lowest bit of the ordinal, so ordinals 0 and 1 map to each other.
		ThemeEnum oppositeTheme = ThemeEnum.values()[theme.ordinal() ^ 1];	
		CheckBox oppositeCheckBox = (CheckBox) findViewWithTag( oppositeTheme );		
		// Changing the opposite box calls this method again for that box. Checking light unchecks
		// dark, and that call stops because light is already checked; unchecking light checks
		// dark, which saves dark and stops the same way.
		if ( oppositeCheckBox != null && oppositeCheckBox.isChecked() == checked )
			oppositeCheckBox.setChecked( !checked );
	}

	@Override
	public void onClick( View view )
	{
		if ( _themeSelectedListener != null )
			_themeSelectedListener.onThemeSelected();	
	}
}
