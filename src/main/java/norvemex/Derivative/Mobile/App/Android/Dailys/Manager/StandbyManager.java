/*
 * Keeps a single shared instance that turns the keep-screen-on window flag on or off for the
 * registered activity. It holds that activity only weakly.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Standby Manager class
 * 
 *
 */
public class StandbyManager {
	
	private WeakReference<Activity> _activity;
	
	private static StandbyManager _instance;
	
	public static StandbyManager GetInstance(){
		if (_instance == null){
			_instance = new StandbyManager();
		}
		
		return _instance;
	}
	
	public void SetMainActivity(Activity activity){
		
		// A weak reference lets the activity be collected once finished; ToggleStandby then does
		// nothing.
		_activity = new WeakReference<Activity>(activity);
	}
	
	/**
	 * SetMainActivity must run first, because _activity is dereferenced directly. Passing true
	 * clears FLAG_KEEP_SCREEN_ON so the screen may sleep, and false sets the flag.
	 */
	public void ToggleStandby(boolean status){
		
		if (_activity.get() != null){
			if (status){
				_activity.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				_activity.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
