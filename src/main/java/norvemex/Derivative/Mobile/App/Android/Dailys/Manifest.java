/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="norvemex.Derivative.Mobile.App.Android.Dailys.permission.C2D_MESSAGE";
    }
}
