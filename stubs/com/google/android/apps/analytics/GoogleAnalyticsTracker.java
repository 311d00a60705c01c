// Stand-in for the Google Analytics tracker (com.google.android.apps.analytics.GoogleAnalyticsTracker, not
// served). Sends nothing: each session, page view and event is written to the log (android.util.Log).
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker
{
    private static final String TAG = "GoogleAnalyticsTracker";
    private static GoogleAnalyticsTracker _instance;

    private boolean _anonymizeIp;
    private String _accountId;

    public static synchronized GoogleAnalyticsTracker getInstance()
    {
        if (_instance == null)
            _instance = new GoogleAnalyticsTracker();
        return _instance;
    }

    public void setAnonymizeIp(boolean anonymizeIp)
    {
        _anonymizeIp = anonymizeIp;
    }

    /**
     * The context is not used, and the dispatch period is only logged; the library's tracker sends
     * its stored hits every dispatchPeriodSec seconds.
     */
    public void startNewSession(String accountId, int dispatchPeriodSec, Context context)
    {
        _accountId = accountId;
        Log.i(TAG, "start session " + accountId + " (dispatch every " + dispatchPeriodSec + " s, anonymize IP "
                + _anonymizeIp + ")");
    }

    public void trackPageView(String page)
    {
        Log.i(TAG, _accountId + " page view " + page);
    }

    public void trackEvent(String category, String action, String label, int value)
    {
        Log.i(TAG, _accountId + " event " + category + " / " + action + " / " + label + " / " + value);
    }

    public void stopSession()
    {
        Log.i(TAG, "stop session " + _accountId);
        _accountId = null;
    }
}
