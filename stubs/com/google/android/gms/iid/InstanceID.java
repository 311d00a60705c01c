// Stand-in for Google Play services' InstanceID (not served). The token for a sender and scope is made once on
// the device (a random UUID) and kept in the app's SharedPreferences; nothing is sent over the network.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences _prefs;

    private InstanceID(Context context)
    {
        _prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = _prefs.getString(key, null);
        if (token == null)
        {
            token = UUID.randomUUID().toString();
            if (!_prefs.edit().putString(key, token).commit())
                throw new IOException("Could not store the instance ID token");
        }
        return token;
    }
}
