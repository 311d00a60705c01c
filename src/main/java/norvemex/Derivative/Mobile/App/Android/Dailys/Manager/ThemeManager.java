package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Common.StringHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;
import norvemex.Derivative.Mobile.App.Android.Dailys.SplashScreenActivity;

/**
 * Theme Manager class
 * 
 *
 */
public class ThemeManager {

	private ThemeEnum _currentTheme;
	private Activity _activity;
	
	private static ThemeManager _instance;
	
		/// The id under which current theme is stored in dictionary.
    private static final String _CURRENT_THEME_KEY = "CurrentTheme";
    
	/**
	 * Loads the stored theme before applying it, so that ApplyThemeToActivity uses the configured
	 * value.
	 */
	public void SetMainActivity(Activity activity){
		_activity = activity;
		
		// get theme from store
		_currentTheme = GetConfiguredTheme(_activity);
		
		// apply app theme
		ApplyThemeToActivity(_activity);
		
		// refresh view helper
		ViewHelper.InitThemeValues(_activity);
	}
	
	public static ThemeManager GetInstance(){
		if (_instance == null){
			_instance = new ThemeManager();
		}
		
		return _instance;
	}
	
	public ThemeEnum GetCurrentTheme(){
		return _currentTheme;
	}
	
	/**
	 * Sets the desired theme and restart activity to apply theme.
	 * @param value Desired theme.
	 */
	public void SetCurrentTheme(ThemeEnum value){
		// The new theme is stored and takes effect only after the activity restarts, which needs
		// SetMainActivity to have been called.
		_currentTheme = value;
		
		// save theme
		SetConfiguredTheme(_activity, _currentTheme);
		
		// restart app to apply theme
		RestartActivity();
	}
	
	/// <summary>
    /// Applies desired theme to given activity.
    /// </summary>
    public void ApplyThemeToActivity(Activity activity)
    {
    		ThemeEnum theme = GetCurrentTheme();
        // Before SetMainActivity runs, the theme falls back to the stored or manifest value.
        if (theme == null)
        {
            // get default theme if theme is not yet initialized
            theme = GetConfiguredTheme(activity);
        }
    	
        // set style id and necessary colors
        switch (theme) {
            case Light:
            		activity.setTheme(R.style.AppTheme_LightTheme);
            		break;
                
            case Dark:
            		activity.setTheme(R.style.AppTheme_DarkTheme);
            		break;
                
            
        }
        
        // test for required refresh of values in view helper
        int defaultTextColor = ViewHelper.GetDefaultTextColor(activity);
        
        // The text colour of the applied theme is compared with the cached colour; if they differ,
        // the theme changed and the cached values are refreshed.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.textColor});
        int themeTextColor = a.getColor(0, 0);

        if (defaultTextColor != themeTextColor)
        {
            // theme has changed - refresh view helper values
            ViewHelper.InitThemeValues(activity);
        }
    }
	
	/**
	 * Gets name of currently applied theme for url.
	 * @return Name of theme.
	 */
	public String GetCurrentThemeUrlName(){
		if (GetCurrentTheme() == ThemeEnum.Dark){
			return "black";
		}
		
		return "white";
	}
	
	private void RestartActivity(){
		
		// The restart goes through the splash screen with a "ThemeRestart" flag and then finishes
		// the current activity.
		Intent mStartActivity = new Intent(_activity, SplashScreenActivity.class);
	    mStartActivity.putExtra("ThemeRestart", true);
	    _activity.startActivity(mStartActivity);
	    _activity.finish();
	    _activity.overridePendingTransition ( android.R.anim.fade_in, 
				android.R.anim.fade_out );
	}
	
	/**
	 * Gets currently configured theme from persistance layer. Theme has to be applied to make 
	 * it visible.
	 * @param activity Activity where the theme is applied to.
	 * @return Configured theme
	 */
	public static ThemeEnum GetConfiguredTheme(Activity activity){
		ThemeEnum result = null;
		
		// return theme from store
		String storedTheme = DictionaryStorageHelper.GetStringValue(activity, _CURRENT_THEME_KEY);
		if (!StringHelper.IsNullOrEmpty(storedTheme)){
			// valueOf throws for a stored name that matches no enum constant.
			result = ThemeEnum.valueOf(storedTheme);
		} else {
			// use default theme
			if (GetDefaultThemeId(activity) == R.style.AppTheme_DarkTheme){
				result = ThemeEnum.Dark;
			} else {
				result = ThemeEnum.Light;
			}
		}
			
		return result;
	}
	
	/**
	 * Sets current theme to persistance layer. Theme is only applied to view when application
	 * is restarted.
	 * @param activity Activity where the theme is applied to.
	 * @param theme Theme to apply.
	 */
	public static void SetConfiguredTheme(Activity activity, ThemeEnum theme){
		
		DictionaryStorageHelper.SetStringValue(activity, _CURRENT_THEME_KEY, theme.toString());
	}

	/**
	 * Returns 0 when the package cannot be found or no theme is set.
	 */
	private static int GetDefaultThemeId(Context context)
	{
		int themeId = 0;
		
		try {
			ApplicationInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
			
			themeId = ai.theme;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
	    return themeId;
	}
}
