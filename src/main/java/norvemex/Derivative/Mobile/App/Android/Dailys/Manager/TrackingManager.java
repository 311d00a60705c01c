/*
 * Wraps one shared GoogleAnalyticsTracker in static state. GetTracker creates it lazily and starts
 * a session with IP anonymizing. Track turns a sequence of names into a page path and records it.
 * Stop ends the session and drops the tracker, so the next call starts a new session.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Manager class for Google Analytics
 * 
 *
 */
public class TrackingManager {

	private static boolean _trackingEnabled = true;
	private static GoogleAnalyticsTracker _tracker;
	
	public static GoogleAnalyticsTracker GetTracker(Context context){
		
        if (_tracker == null) {
        	
            // get tracking instance
            String id = "UA-XXXXXXX-X";
            // The dispatch period goes to startNewSession, which dispatches queued hits
            // periodically.
            int dispatchPeriod = 10;
            _tracker = GoogleAnalyticsTracker.getInstance();
            _tracker.setAnonymizeIp(true);
            _tracker.startNewSession(id, dispatchPeriod, context);
        }
        
        return _tracker;
    }
    
	/**
	 * main track method to log an event to google analytics
	 * @param context
	 * @param pages sequence of hierarchical categories
	 */
    public static void Track(Context context, String... pages){
    	
    	if (_trackingEnabled){
    		
    		StringBuilder builder = new StringBuilder();
    		// Each name is prefixed with "/": ("news", "dax") becomes "/news/dax", and no names
    		// gives "".
    		for (String page: pages){
    			builder.append("/");
    			builder.append(page);
    		}
    		
    		String trackURL = builder.toString();
    		
    		GoogleAnalyticsTracker tracker = GetTracker(context);
        
    		tracker.trackPageView(trackURL);
    	}
    }
    
    public static void Stop(){

    	if (_tracker != null){
    		_tracker.stopSession();
    		// Nulling the tracker makes the next GetTracker start a fresh session.
    		_tracker = null;
    		
    	}
    }
}
