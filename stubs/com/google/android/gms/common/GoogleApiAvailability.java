// Stand-in for Google Play services' GoogleApiAvailability. The GCM and Instance ID stand-ins in this folder
// are the device's Play services here, so the check answers as a device that has them (SUCCESS). Other codes
// are not resolvable by the user; their dialog only names the code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability _instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return _instance;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode)
    {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
