/*
 * Hosts the product search screen in a fragment and keeps its trading behaviour current over time.
 * onCreate builds a ProductSearchView, passing any underlying set beforehand through the static
 * SetRealtimeSearchUnderlying, and starts a self-rescheduling handler message. Each message tells
 * the view to change its trading behaviour and schedules the next one after an interval from
 * DerivativeDataManager, until onDestroy removes the pending message. Key events and activity
 * results are forwarded to the view, and in landscape the current product is handed to the chart
 * view.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BaseFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.IScreenOrientationChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.LandscapeChartView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;

public class ProductSearchFragment extends BaseFragment implements IScreenOrientationChangeListener {

    public static final String Tag = "Product";

    private static final int _TRADING_TIME_HANLDER_MSG_ID = 200;

    private ProductSearchView _productSearchView;
    private View _fragmentView;
    /**
     * Static, so it is shared by all instances and can be set before the fragment exists. onResume
     * clears it after passing it on.
     */
    private static Underlying _realtimeSearchUnderlying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.GetInstance().ApplyThemeToActivity(getActivity());
        _productSearchView = new ProductSearchView(getActivity(), _realtimeSearchUnderlying);
        _productSearchView.setBackgroundResource(ViewHelper.GetBackgroundResource(getActivity()));
        FrameLayoutHelper.SetLayout(_productSearchView, true, true);
        SendNextCheckingTradingStatusMsg();
        SetFragmentView(_productSearchView);
    }

    private void SendNextCheckingTradingStatusMsg() {
        // The delay comes from DerivativeDataManager for this activity, so each check is timed
        // separately.
        _tradingTimeHandler.sendEmptyMessageDelayed(_TRADING_TIME_HANLDER_MSG_ID, DerivativeDataManager.GetNextTradingTimeChangedInterval(getActivity()));
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment, so messages are handled on that thread.
     */
    private final Handler _tradingTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.Log("PDI", "Received Trading Time Changed Msg");
            if (_productSearchView != null) {
                _productSearchView.ChangeTradingBehaviour();
            }
            // Rescheduling on every message keeps the check running until onDestroy removes the
            // pending message.
            SendNextCheckingTradingStatusMsg();
        }

    };

    @Override
    public void onResume() {
        Logger.Log(this, "Product Search Activity on Resume");
        super.onResume();
        if (_productSearchView != null) {
            _productSearchView.onResume(_realtimeSearchUnderlying);
            // Clearing after handing it over stops later resumes from applying the same underlying
            // again.
            _realtimeSearchUnderlying = null;
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TrackingManager.Track(getActivity(), "ProductsTab");
    }

    @Override
    public void onDestroy() {
        if (_tradingTimeHandler != null) {
            // Removing the pending message stops the chain, since each handled message would
            // otherwise schedule the next.
            _tradingTimeHandler.removeMessages(_TRADING_TIME_HANLDER_MSG_ID);
        }
        super.onDestroy();
    }

    @Override
    protected View GetFragmentView() {
        return _fragmentView;
    }

    @Override
    protected void SetFragmentView(View view) {
        _fragmentView = view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key as not consumed when there is no view to handle it.
        return _productSearchView != null ? _productSearchView.onKeyDown(keyCode, event) : false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (_productSearchView != null) {
            _productSearchView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public static void SetRealtimeSearchUnderlying(Underlying underlying) {
        if (underlying != null) {
            _realtimeSearchUnderlying = null;
            // Keeps a clone, so later changes to the caller's object do not reach the search. A
            // null argument keeps the underlying already stored.
            _realtimeSearchUnderlying = underlying.clone();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void SetScreenOrientation(LandscapeChartView landscapeChartView, Configuration newConfig) {
        // Only landscape is handled; other orientations leave the chart view untouched.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                landscapeChartView.SetInstrument(_productSearchView.GetCurrentProduct(), null, null);
                break;
            }
        }
    }

}
