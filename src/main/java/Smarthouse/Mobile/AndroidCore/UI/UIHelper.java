/*
 * Lazily created shared helper that reads display metrics through the window manager of an
 * activity it holds weakly, and derives pixel sizes from them. setWindowManager must be called
 * with a live activity first; until a window manager has been found, every metric comes from a
 * default-constructed DisplayMetrics object.
 */
package Smarthouse.Mobile.AndroidCore.UI;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class UIHelper {
    private static UIHelper _instance;

    public static UIHelper getInstance(){
        if (_instance == null)
            _instance = new UIHelper();
        return _instance;
    }

    /**
     * The weak reference does not keep the activity alive.
     */
    private WeakReference<Activity> _activity;
    private WindowManager _windowManager;

    public void setWindowManager(Activity activity){
        _activity = new WeakReference<Activity>(activity);
        ensureWindowManager();
    }

    private WindowManager getWindowManager(){
        ensureWindowManager();
        return _windowManager;
    }

    private void ensureWindowManager()
    {
        // Once found, the window manager is kept and reused even after the activity reference is
        // cleared.
        if (_windowManager == null && _activity != null && _activity.get() != null) {
            _windowManager = _activity.get().getWindowManager();
        }
    }

    /**
     * A new DisplayMetrics object is filled on every call, so metrics follow the current default
     * display.
     */
    public DisplayMetrics getDisplayMetrics(){
        DisplayMetrics dm;

        if (getWindowManager() == null) {
            dm = new DisplayMetrics();
        }
        else{
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    public int getDisplayWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public float getDisplayScaleFactor() {
        return getDisplayMetrics().density;
    }

    public int getDipInPixel(int dip){
        // The result is truncated: 3 dip at density 1.5 gives 4.5, returned as 4.
        return (int) (dip * getDisplayScaleFactor());
    }

    public float getDipInPixelInFloat(float dip){
        return (dip * getDisplayScaleFactor());
    }

    public int GetWidthPercentage(float percentage) {
        // For a 1080-pixel width and 25 percent this gives 270, with any fraction truncated.
        return (int) ((getDisplayWidth() * percentage / 100));
    }

    public int GetHeightPercentage(float percentage) {
        return (int) ((getDisplayHeight() * percentage / 100));
    }
}
