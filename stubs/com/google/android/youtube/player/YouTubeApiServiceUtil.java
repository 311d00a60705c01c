// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil (not served): reports whether the
// YouTube app, which hosts the player, is installed and enabled on the device.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class YouTubeApiServiceUtil
{
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(YOUTUBE_PACKAGE, 0);
            return info.enabled ? YouTubeInitializationResult.SUCCESS : YouTubeInitializationResult.SERVICE_DISABLED;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
