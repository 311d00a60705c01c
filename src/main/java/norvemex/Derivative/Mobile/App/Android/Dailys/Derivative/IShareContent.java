package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import android.content.Context;

/**
 * this is for android system shareing functionality, allows multiple types sharing there content
 */

public interface IShareContent
{
    String GetContent(Context context);

    String GetTitle(Context context);
}
