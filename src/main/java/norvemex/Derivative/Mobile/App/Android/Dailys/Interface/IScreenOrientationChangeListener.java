/*
 * Callback for objects notified of an orientation change, receiving the landscape chart view and
 * the new configuration.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface;

import android.content.res.Configuration;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.LandscapeChartView;

public interface IScreenOrientationChangeListener {
	void SetScreenOrientation(LandscapeChartView screenView,
			Configuration newConfig);

}
