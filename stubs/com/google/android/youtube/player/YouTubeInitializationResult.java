// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served): whether the YouTube
// app's player can be used. No answer is recoverable by the user here; the app then plays the video itself.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
    SUCCESS,
    NETWORK_ERROR,
    SERVICE_MISSING,
    SERVICE_DISABLED;

    /**
     * The real API treats SERVICE_MISSING and SERVICE_DISABLED as recoverable.
     */
    public boolean isUserRecoverableError()
    {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player unavailable: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
