/*
 * Application subclass that adds no behavior of its own.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

import android.app.Application;

public class DailyApplication extends Application
{
}
