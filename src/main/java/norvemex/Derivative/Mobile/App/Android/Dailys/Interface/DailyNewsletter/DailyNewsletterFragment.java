/*
 * Shows a tab of daily market newsletters in three screens held by one ViewAnimator: an overview
 * of buttons at child 0, the detail of one daily at child 1, and a single-product snapshot at
 * child 2. onCreate builds all three and registers this fragment as the static listener for
 * unhandled underlying updates. onResume either requests fresh dailies and the video id, or
 * refreshes performance and opens a daily asked for by a notification. The back key and the logo
 * buttons move between the children, and each move re-checks orientation so that only the snapshot
 * child may leave portrait. A separate video flow keeps the latest video id in storage and plays
 * it in the YouTube player, or else through an app or web intent.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.Communication.Request;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewAnimator;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DailyNewsletter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.IUnderlyingUpdateUnhandledListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IShareContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BaseFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IRequestHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProportionalImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.IScreenOrientationChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.RealtimeItemAdapterListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.LandscapeChartView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.RealtimeItemSnapshotView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DailyVideoRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.DailyVideoItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.NewsletterRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.WebCacheManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * Acts as the listener for its own detail view, newsletter buttons, orientation changes, unhandled
 * underlying updates and request results, so all of these callbacks lead back into the view
 * switching below.
 */
public class DailyNewsletterFragment extends BaseFragment implements
        DailyDetailView.IDailyDetailViewListener, IScreenOrientationChangeListener,
        DailyNewsletterButton.INewsletterButtonListener, IUnderlyingUpdateUnhandledListener, IRequestHandler {
    /**
     * Child indices of _viewSwitcher. They must match the addView order in onCreate: scroll view
     * first, then detail, then snapshot. OnBack, the share button and ChangeScreenOrientation all
     * compare against them.
     */
    private static final int _DAILY_DETAIL_VIEW_INDEX = 1;
    private static final int _SNAPSHOT_VIEW_INDEX = 2;
    private static final int _YOUTUBE_ERROR_DIALOG_ID = 2000;

    /**
     * Lets only one video request run at a time. It is set before the request is queued, and
     * cleared in the success callback, the failure callback and onDestroy.
     */
    private boolean _daxVideoRequestInProgress;
    private View _fragmentView;
    private Logo _logo;
    private ViewAnimator _viewSwitcher;
    private DailyNewsletterButton _buttonDailyDaxVideo;
    private DailyNewsletterButton _buttonDailyDax;
    private DailyNewsletterButton _buttonDailyStocks;
    private DailyNewsletterButton _buttonDailyOil;
    private DailyNewsletterButton _buttonDailyMetal;
    private DailyNewsletterButton _buttonDailyUS;
    private DailyNewsletterButton _buttonDailyFX;
    private DailyDetailView _layoutDailyNewsletter;
    private RealtimeItemSnapshotView _realtimeSnapshotView;
    /**
     * Id of the video to play. It is read from storage in EnsureDaxVideo, set to null while a
     * newer id is fetched, and replaced when a request succeeds.
     */
    private String _latestDaxVideo;
    /**
     * Created once, on first use in EnsureDaxVideo, and then reused. Whether it is showing tells
     * the success callback that the user is waiting, and only then does that callback start
     * playback.
     */
    private AlertDialog _progressDialog;

    @Override
    public void onDestroy() {
        // Clears the static listener so UnderlyingDataManager no longer calls back into a
        // destroyed fragment. Clearing the flag lets a new instance request the video again.
        _daxVideoRequestInProgress = false;
        UnderlyingDataManager.DailyUnderlyingUpdateUnhandledListener = null;
        super.onDestroy();

        // Runs after super.onDestroy(), pairing with the RestoreCache call in onCreate.
        WebCacheManager.BackupCache(getActivity());
        Logger.Log(this, "onDestroy: BACKED UP");
    }

    @Override
    protected View GetFragmentView() {
        return _fragmentView;
    }

    @Override
    protected void SetFragmentView(View callingView) {
        _fragmentView = callingView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Chooses between a full reload of the dailies and a light refresh of the data already
        // shown.
        boolean startNewRequest = DataManager.ShouldStartDailyNewsletterRequest();
        if (startNewRequest) {
            // Return to the overview while new dailys are requested
            HideDailyDetail();

            // On an underlying day change, the detail view's old data is reset before the new
            // dailies arrive.
            if (UnderlyingDataManager.IsInUnderlyingChangingDayUpdate) {
                if (_layoutDailyNewsletter != null) {
                    _layoutDailyNewsletter.ResetData();
                }
            }

            // Start request
            NewsletterRequestManager newsRequestManager = new NewsletterRequestManager();
            // On success the results reach this fragment through ProcessResponse, which refreshes
            // the buttons, opens a daily asked for by a notification and saves the data.
            JsonRequest<JSONObject> jsonRequest = newsRequestManager.Create(new IRequestListener<String, String>() {
                @Override
                public void OnSuccess(Tuple<String, String> data) {
                    // ProcessResponse does not use its argument, so null is passed.
                    ProcessResponse(null);
                }

                @Override
                public void OnFailed(String message, RequestErrorModel errorResult) {
                }
            });
            // Queued with the application context, so the queue is not tied to this fragment's
            // activity.
            RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(jsonRequest);
            // Passes false, so the video id is refreshed in the background with no progress dialog
            // and no autoplay.
            EnsureDaxVideo(false);
        } else {
            // Update Daily Batch
            if (!UnderlyingDataManager.IsDailySafeToDisplayPerformance()) {
                // Uses false here. The unhandled-update callback at the end of the class passes
                // true to the same method.
                if (_layoutDailyNewsletter != null) {
                    _layoutDailyNewsletter.RefreshUnderlyingPerformance(false);
                }
            }
            // Start view if notification was opened
            OpenDailyDetailNotification();
        }

        // Runs after both branches so the requested orientation matches whichever child is now
        // displayed.
        ChangeScreenOrientation();

        // Track
        TrackingManager.Track(getActivity(), "DailysTab");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before any view is built, so the styled attributes read below come
        // from this theme.
        ThemeManager.GetInstance().ApplyThemeToActivity(getActivity());

        // Static hook that OnNewUnderlyingUpdateUnhandled is reached through. It is cleared again
        // in onDestroy.
        UnderlyingDataManager.DailyUnderlyingUpdateUnhandledListener = this;
        WebCacheManager.RestoreCache(getActivity());
        Logger.Log(this, "onCreate: RESTORE CACHE");

        DataManager.SetActivity(getActivity());
        DataManager.ResetDailyRequest();
        // 10 dp converted to pixels, used as the margin for the headlines and buttons.
        int _CONST_PADDING = UIHelper.getInstance().getDipInPixel(10);

        _logo = new Logo(getActivity());
        _logo.setOnLogoButtonBackClickListener(new Logo.OnLogoButtonBackClickListener() {
            @Override
            public void onLogoButtonBackClick() {
                OnBack();
            }
        });

        _logo.setOnLogoButtonShareClickListener(new Logo.OnLogoButtonShareClickListener() {
            @Override
            public void onLogoButtonShareClick() {
                // What share does depends on the displayed child. Nothing happens on the overview,
                // and on the snapshot only once a derivative is loaded.
                if (_layoutDailyNewsletter != null && _viewSwitcher.getDisplayedChild() == _DAILY_DETAIL_VIEW_INDEX) {
                    _layoutDailyNewsletter.ShareDailyDetail();
                } else if (_viewSwitcher.getDisplayedChild() == _SNAPSHOT_VIEW_INDEX) {
                    if (_realtimeSnapshotView != null && _realtimeSnapshotView.GetSnapshotView() != null &&
                            _realtimeSnapshotView.GetSnapshotView().GetDerivative() != null) {
                        // Open Share content for open Derivative
                        OpenShareContent(_realtimeSnapshotView.GetSnapshotView().GetDerivative());
                    }
                }
            }
        });

        // The overview layout
        LinearLayout layoutNewsletter = new LinearLayout(getActivity());
        layoutNewsletter.setOrientation(LinearLayout.VERTICAL);
        layoutNewsletter.setGravity(Gravity.CENTER_HORIZONTAL);

        ProportionalImageView dailyNewsletterHeadline;

        int headlineHeight = UIHelper.getInstance().getDipInPixel(48);

        // Reads two drawable ids from the theme's dailyOverviewStyle attribute, falling back to
        // the light style. Index 0 is used for the first headline and index 1 for the video
        // headline. A missing entry yields 0, and the TypedArray must be recycled after use.
        TypedArray dailyOverviewStyle = getActivity().obtainStyledAttributes(null,
                R.styleable.DailyOverviewStyleable, R.attr.dailyOverviewStyle, R.style.DailyOverviewStyle_Light);
        int headlineBearBull = dailyOverviewStyle.getResourceId(0, 0);
        int headlineYouTube = dailyOverviewStyle.getResourceId(1, 0);
        dailyOverviewStyle.recycle();

        // Newsletter headline and buttons
        dailyNewsletterHeadline = new ProportionalImageView(getActivity(), true);
        LinearLayoutHelper.SetLayout(dailyNewsletterHeadline, false, headlineHeight, 0);
        LinearLayoutHelper.SetMargin(dailyNewsletterHeadline, 0, _CONST_PADDING, 0, _CONST_PADDING);
        dailyNewsletterHeadline.setImageResource(headlineBearBull);
        layoutNewsletter.addView(dailyNewsletterHeadline);

        // Each button is bound to one DailyNewsletter from DataManager and reports clicks to
        // OnButtonClicked through this fragment. OpenDailyDetailNotification also triggers them
        // with performClick.
        _buttonDailyDax = new DailyNewsletterButton(getActivity(), DataManager.GetDailyDax(), this);
        LinearLayoutHelper.SetLayout(_buttonDailyDax, true, false, 0);
        LinearLayoutHelper.SetMargin(_buttonDailyDax, _CONST_PADDING, 0, _CONST_PADDING, _CONST_PADDING);
        layoutNewsletter.addView(_buttonDailyDax);

        _buttonDailyStocks = new DailyNewsletterButton(getActivity(), DataManager.GetDailyShare(), this);
        LinearLayoutHelper.SetLayout(_buttonDailyStocks, true, false, 0);
        LinearLayoutHelper.SetMargin(_buttonDailyStocks, _CONST_PADDING, 0, _CONST_PADDING, _CONST_PADDING);
        layoutNewsletter.addView(_buttonDailyStocks);

        _buttonDailyOil = new DailyNewsletterButton(getActivity(), DataManager.GetDailyOil(), this);
        LinearLayoutHelper.SetLayout(_buttonDailyOil, true, false, 0);
        LinearLayoutHelper.SetMargin(_buttonDailyOil, _CONST_PADDING, 0, _CONST_PADDING, _CONST_PADDING);
        layoutNewsletter.addView(_buttonDailyOil);

        _buttonDailyMetal = new DailyNewsletterButton(getActivity(), DataManager.GetDailyMetal(), this);
        LinearLayoutHelper.SetLayout(_buttonDailyMetal, true, false, 0);
        LinearLayoutHelper.SetMargin(_buttonDailyMetal, _CONST_PADDING, 0, _CONST_PADDING, _CONST_PADDING);
        layoutNewsletter.addView(_buttonDailyMetal);

        _buttonDailyUS = new DailyNewsletterButton(getActivity(), DataManager.GetDailyUs(), this);
        LinearLayoutHelper.SetLayout(_buttonDailyUS, true, false, 0);
        LinearLayoutHelper.SetMargin(_buttonDailyUS, _CONST_PADDING, 0, _CONST_PADDING, _CONST_PADDING);
        layoutNewsletter.addView(_buttonDailyUS);

        _buttonDailyFX = new DailyNewsletterButton(getActivity(), DataManager.GetDailyFx(), this);
        LinearLayoutHelper.SetLayout(_buttonDailyFX, true, false, 0);
        LinearLayoutHelper.SetMargin(_buttonDailyFX, _CONST_PADDING, 0, _CONST_PADDING, _CONST_PADDING);
        layoutNewsletter.addView(_buttonDailyFX);

        // Daily Video
        dailyNewsletterHeadline = new ProportionalImageView(getActivity(), true);
        LinearLayoutHelper.SetLayout(dailyNewsletterHeadline, false, headlineHeight, 0);
        LinearLayoutHelper.SetMargin(dailyNewsletterHeadline, 0, 0, 0, _CONST_PADDING);
        dailyNewsletterHeadline.setImageResource(headlineYouTube);
        layoutNewsletter.addView(dailyNewsletterHeadline);

        _buttonDailyDaxVideo = new DailyNewsletterButton(getActivity(), DataManager.GetDailyDaxVideo(), this);
        LinearLayoutHelper.SetLayout(_buttonDailyDaxVideo, true, false, 0);
        LinearLayoutHelper.SetMargin(_buttonDailyDaxVideo, _CONST_PADDING, 0, _CONST_PADDING, _CONST_PADDING);
        layoutNewsletter.addView(_buttonDailyDaxVideo);

        // Scroll view
        ScrollView newsletterScrollView = new ScrollView(getActivity());
        newsletterScrollView.setVerticalScrollBarEnabled(false);
        newsletterScrollView.addView(layoutNewsletter);

        // Daily detail view
        _layoutDailyNewsletter = new DailyDetailView(getActivity());
        _layoutDailyNewsletter.SetDailyDetailViewListener(this);
        FrameLayoutHelper.SetLayout(_layoutDailyNewsletter, true, true);

        // Snapshot view
        _realtimeSnapshotView = new RealtimeItemSnapshotView(getActivity());
        // The snapshot view is registered for watchlist changes under the key "DailySnapshot".
        WatchlistDataManager.AddWatchlistChangeListener("DailySnapshot", _realtimeSnapshotView);
        FrameLayoutHelper.SetLayout(_realtimeSnapshotView, true, true);

        // The viewSwitcher
        _viewSwitcher = new ViewAnimator(getActivity());
        // A weight of 1 makes the switcher fill the space below the logo in the vertical main
        // layout.
        LinearLayoutHelper.SetLayout(_viewSwitcher, true, true, 1);
        _viewSwitcher.addView(newsletterScrollView);
        _viewSwitcher.addView(_layoutDailyNewsletter);
        _viewSwitcher.addView(_realtimeSnapshotView);

        // The main layout
        LinearLayout layoutMain = new LinearLayout(getActivity());
        layoutMain.setBackgroundResource(ViewHelper.GetBackgroundResource(getActivity()));
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        LinearLayoutHelper.SetLayout(layoutMain, true, true, 1);
        layoutMain.addView(_logo);
        layoutMain.addView(_viewSwitcher);

        // Fills the buttons from data already held by DataManager, before onResume starts any
        // request.
        UpdateDaily();

        // Stored so the base class can fetch it through GetFragmentView.
        SetFragmentView(layoutMain);
    }

    private void OpenShareContent(IShareContent content) {
        DialogHelper.OpenShare(getActivity(), content);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed and does nothing. Back is handled by OnBack, and any other
        // key returns false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return OnBack();
        }

        return false;
    }

    // ***********************************************************************************************
    // * Daily Overviewer
    // ***********************************************************************************************
    private void UpdateDaily() {
        // Refreshes all seven buttons. It is called after creation and after each successful daily
        // request.
        _buttonDailyDaxVideo.Update();
        _buttonDailyDax.Update();
        _buttonDailyStocks.Update();
        _buttonDailyOil.Update();
        _buttonDailyMetal.Update();
        _buttonDailyUS.Update();
        _buttonDailyFX.Update();
    }

    /**
     * Handles onBackButton() pressed
     *
     * @return true when action was processed
     */
    private boolean OnBack() {
        // Steps back one level: snapshot to detail, sliding in from the left, and detail to
        // overview. On the overview it returns false, so the caller can handle back in its own
        // way.
        boolean _isHandled = true;
        int currentChild = _viewSwitcher.getDisplayedChild();
        switch (currentChild) {
            case _SNAPSHOT_VIEW_INDEX:
                ShowDailyDetail(false);
                break;

            case _DAILY_DETAIL_VIEW_INDEX:
                HideDailyDetail();
                break;

            default:
                _isHandled = false;
                break;
        }
        return _isHandled;
    }

    /**
     * Handle response from server for daily data
     */
    @Override
    public void ProcessResponse(Request<String, String> request) {
        // Runs through the success listener set up in onResume. Buttons are refreshed first so
        // that a daily opened by a notification shows the new data.
        UpdateDaily();
        OpenDailyDetailNotification();

        // Persist Daily Requests
        DataManager.SaveDataToLocalStorage();
    }

    @Override
    public void HandlerError() {
        // Not necessary
    }

    // ***********************************************************************************************
    // * Snapshot View
    // ***********************************************************************************************
    /**
     * Set view into single product view
     *
     * @param derivative
     */
    public void ShowSingleProduct(Derivative derivative) {
        // The view switches before the null check, so a null derivative still shows the snapshot
        // child, just without calling Update.
        _logo.ShowShareButton();
        _logo.ShowButtonBack();
        _viewSwitcher.setInAnimation(getActivity(), R.anim.slide_left_full);
        _viewSwitcher.setOutAnimation(getActivity(), R.anim.slide_left_null);
        _viewSwitcher.setDisplayedChild(_SNAPSHOT_VIEW_INDEX);

        if (derivative != null) {
            RealtimeItem realtimeItem = new RealtimeItem();
            realtimeItem.Type = RealtimeItem.RealtimeType.Product;
            realtimeItem.SetDerivative(derivative);

            // Only two callbacks act here. Clicking the item returns to the daily detail, and
            // trading opens the partner dialog.
            RealtimeItemAdapterListener adapterListener = new RealtimeItemAdapterListener() {
                @Override
                public void OnRealtimeItemClicked() {
                    ShowDailyDetail(false);
                }

                @Override
                public void OpenProductSearch(Underlying underlying) {
                    //Not necessary
                }

                @Override
                public void OpenAddProduct() {
                    //Not necessary
                }

                @Override
                public void OnWatchlistEmptied() {
                    //Not necessary
                }

                @Override
                public void OpenContainedUnderlyings(RealtimeItem realtimeItem) {
                    //Not necessary
                }

                @Override
                public void OpenUnderlyingSelected(View view, RealtimeItem underlying) {
                    //Not necessary
                }

                @Override
                public void OpenNews(Underlying underlying) {
                    //Not necessary
                }

                @Override
                public void OpenTradeProduct(Derivative derivative) {
                    // Always opens the trading dialog with the Buyer partner type.
                    ShowTradingPartnerList(derivative, TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
                }
            };

            // Fills the snapshot with a Product-type RealtimeItem wrapping the derivative.
            _realtimeSnapshotView.Update(realtimeItem, false, adapterListener);
        }
    }

    private void ShowTradingPartnerList(final Derivative derivative, final TradersBoxEnumAndConstant.TradingPartnerType type) {
        DialogHelper.OpenTrading(getActivity(), derivative, type);
    }

    // ***********************************************************************************************
    // * Daily Detail View
    // ***********************************************************************************************
    /**
     * Show Daily Detail
     *
     * @param slideLeft true to slide in from the right, false to slide in from the left
     */
    private void ShowDailyDetail(boolean slideLeft) {
        _logo.ShowButtonBack();
        _logo.ShowShareButton();
        // OnButtonClicked passes true, so the detail slides in with the left animations. Returning
        // from the snapshot passes false and uses the right animations.
        _viewSwitcher.setInAnimation(getActivity(), slideLeft ? R.anim.slide_left_full : R.anim.slide_right_full);
        _viewSwitcher.setOutAnimation(getActivity(), slideLeft ? R.anim.slide_left_null : R.anim.slide_right_null);
        _viewSwitcher.setDisplayedChild(_DAILY_DETAIL_VIEW_INDEX);

        // Detail is not the snapshot child, so this locks the activity to portrait.
        ChangeScreenOrientation();
    }

    /**
     * Hide Daily Detail
     */
    private void HideDailyDetail() {
        // Returns to the overview at child 0 with the right-slide animations and shows the app
        // name in the logo bar.
        _logo.HideButtonBack();
        _logo.ShowAppName();
        _viewSwitcher.setInAnimation(getActivity(), R.anim.slide_right_full);
        _viewSwitcher.setOutAnimation(getActivity(), R.anim.slide_right_null);
        _viewSwitcher.setDisplayedChild(0);

        ChangeScreenOrientation();
    }

    // ***********************************************************************************************
    // * DailyDetailCard Listener
    // ***********************************************************************************************

    @Override
    public void onProductClicked(Derivative derivative) {
        // A product tapped in the daily detail opens the snapshot view for that derivative.
        ShowSingleProduct(derivative);
    }

    // ***********************************************************************************************
    // * Screen Orientation
    // ***********************************************************************************************
    @Override
    public void SetScreenOrientation(LandscapeChartView stopLossView,
                                     Configuration newConfig) {
        // In landscape the chart view receives the derivative shown in the snapshot, if one is
        // loaded. Portrait needs no action.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (_realtimeSnapshotView != null && _realtimeSnapshotView.GetSnapshotView() != null &&
                        _realtimeSnapshotView.GetSnapshotView().GetDerivative() != null) {
                    stopLossView.SetInstrument(_realtimeSnapshotView.GetSnapshotView().GetDerivative(), null, null);
                }
                break;
            }

            case Configuration.ORIENTATION_PORTRAIT: {
                break;
            }
        }
    }

    public void ChangeScreenOrientation() {
        // Only the snapshot child hands orientation to its own view. Every other child forces the
        // activity into portrait.
        if (_viewSwitcher.getDisplayedChild() == _SNAPSHOT_VIEW_INDEX && _realtimeSnapshotView != null) {
            _realtimeSnapshotView.ChangeScreenOrientation();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void OnButtonClicked(DailyNewsletter daily) {
        // Video button. EnsureDaxVideo either returns early and keeps the stored id, which then
        // plays at once below, or it clears the id and queues a request. In the second case the
        // response arrives later, and the success callback starts playback while the progress
        // dialog is showing.
        if (daily.GetID() == DailyEnum.DaxVideo) {
            TradersBoxEnumAndConstant.IsNewStart = false;

            EnsureDaxVideo(true);

            // This is non-empty only when EnsureDaxVideo kept a stored id. After a new request has
            // been queued the field is null at this point.
            if (!StringHelper.StringIsNullOrEmpty(_latestDaxVideo)) {
                StartYouTubeVideo(_latestDaxVideo);
            }
        } else {
            // Any other daily switches to the detail view and then loads that daily into it.
            ShowDailyDetail(true);
            _layoutDailyNewsletter.UpdateDailyDetail(daily);
        }
    }

    /**
     * Let's the app open a certain daily tab, based on the notification data
     */
    private void OpenDailyDetailNotification() {
        // -1 means no pending notification. The value is reset to -1 after handling, so a
        // notification opens its daily only once, whether the lookup succeeds or not.
        if (DataManager.DailyEnumValue != -1) {

            // Maps the web id from the notification to a daily. Example: a value that resolves to
            // OelDaily triggers the oil button, which calls OnButtonClicked and shows the oil
            // detail. The video daily has no case here, so it does nothing.
            DailyNewsletter dail = DataManager.GetDailyByWebId(DataManager.DailyEnumValue);
            if (dail != null) {
                switch (dail.GetID()) {
                    case DaxDaily: {
                        _buttonDailyDax.performClick();
                        break;
                    }
                    case AktienDaily: {
                        _buttonDailyStocks.performClick();
                        break;
                    }
                    case EdelmetallDaily: {
                        _buttonDailyMetal.performClick();
                        break;
                    }
                    case FXDaily: {
                        _buttonDailyFX.performClick();
                        break;
                    }
                    case OelDaily: {
                        _buttonDailyOil.performClick();
                        break;
                    }
                    case USDaily: {
                        _buttonDailyUS.performClick();
                        break;
                    }
                }
            }
            DataManager.DailyEnumValue = -1;
        }
    }

    public void EnsureDaxVideo(boolean startVideo) {
        // Ensure the daily dax video
        // First try to restore a video id
        _latestDaxVideo = DictionaryStorageHelper.GetLastDaxVideoId(getContext());

        // Check whether the stored video id is still current
        if (!StringHelper.StringIsNullOrEmpty(_latestDaxVideo)) {
            Logger.Log(this, "Has video " + _latestDaxVideo);

            // All four values are UTC milliseconds. todayUnix is the start of the current UTC day,
            // which the two stored dates are compared against.
            long nowUnix = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
            long todayUnix = DateHelper.GetToday("UTC").getTimeInMillis();
            long updateDate = DataManager.GetDailyDaxVideo().GetVideoUpdateDate(getContext());
            long requestDate = DataManager.GetDailyDaxVideo().GetVideoLastRequestDate(getContext());

            // Keep the stored video if it was updated today and should be played,
            // or if a request was already made today and it is not yet 6:00 UTC.

            if ((updateDate >= todayUnix && startVideo) ||
                    (requestDate >= todayUnix && nowUnix < todayUnix + 21600000)) {
                return;
            }
            // Set null to start a download for fetching a newer video
            _latestDaxVideo = null;
        }

        // Created lazily and shared by every later call and by the request callbacks.
        if (_progressDialog == null) {
            _progressDialog = DialogHelper.CreateProgressDialog(getContext(), true, R.string.loading_video);
        }

        // The dialog is shown only when the user asked to play. A background check leaves it
        // hidden, so the callback will not autoplay.
        if (startVideo) {
            if (!_progressDialog.isShowing()) {
                _progressDialog.show();
            }
        }

        // If a request is already running, no second one is queued. A dialog shown just above is
        // still handled by the callbacks of the running request.
        if (!_daxVideoRequestInProgress) {
            _daxVideoRequestInProgress = true;
            DailyVideoRequestManager newsRequestManager = new DailyVideoRequestManager();
            JsonRequest<JSONObject> jsonRequest = newsRequestManager.Create(new IRequestListener<String, DailyVideoItem>() {
                @Override
                public void OnSuccess(Tuple<String, DailyVideoItem> result) {
                    // An empty result is treated like a failure. The dialog is dismissed and the
                    // error toast appears only if the user was waiting on it.
                    if (result == null || result.getS() == null) {
                        if (_progressDialog != null) {
                            boolean isVisible = _progressDialog.isShowing();

                            _progressDialog.dismiss();

                            if (isVisible) {
                                DialogHelper.ShowToast(getContext(), R.string.video_cannot_load, true);
                            }
                        }
                        _daxVideoRequestInProgress = false;
                        return;
                    }

                    // Case 1 - Request Ended with success
                    _latestDaxVideo = result.getS().VideoId;
                    _daxVideoRequestInProgress = false;

                    // The fragment may be detached when the response arrives. In that case nothing
                    // is saved and nothing plays.
                    if (getContext() != null) {
                        String lastVideoId = DictionaryStorageHelper.GetLastDaxVideoId(getContext());
                        GregorianCalendar calendar = DateHelper.GetCurrentTime("UTC");

                        // Save request date
                        DataManager.GetDailyDaxVideo().SetVideoLastRequestDate(getContext(), calendar);

                        Logger.Log(this, "IsVideoNew " + _latestDaxVideo + " " + lastVideoId);

                        if (!_latestDaxVideo.equals(lastVideoId)) {
                            DataManager.GetDailyDaxVideo().SetVideoUpdateDate(getContext(), calendar);
                            DictionaryStorageHelper.SaveLastDaxVideoId(getContext(), _latestDaxVideo);

                            // Refreshes the video button after a new id has been stored.
                            _buttonDailyDaxVideo.Update();
                        }

                        // Immediate start video
                        if (_progressDialog != null) {
                            // Plays only if the dialog is still showing, meaning the user asked to
                            // play and has not dismissed the dialog.
                            if (_progressDialog.isShowing()) {
                                _progressDialog.dismiss();

                                StartYouTubeVideo(_latestDaxVideo);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void OnFailed(String message, RequestErrorModel errorResult) {
                    // Case 2 - Request Ended with error
                    if (_progressDialog != null) {
                        boolean isVisible = _progressDialog.isShowing();

                        _progressDialog.dismiss();

                        if (isVisible) {
                            DialogHelper.ShowToast(getContext(), R.string.video_cannot_load, true);
                        }
                    }
                    _daxVideoRequestInProgress = false;
                }
            });
            RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(jsonRequest);
        }
    }

    private void StartYouTubeVideo(String videoId) {
        // Checks the YouTube service before using the standalone player.
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());

        if (result == YouTubeInitializationResult.SUCCESS) {
            try {
                // Starts at 0 ms with autoplay on and lightbox mode off. Any exception here falls
                // back to the external intents.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                        getActivity(), "YOUR_YOUTUBE_API_KEY", videoId, 0, true, false);
                startActivity(intent);
            } catch (Exception ex) {
                StartYouTubeVideoExternal(videoId);
            }
        } else if (result.isUserRecoverableError()) {
            // For recoverable errors the library's dialog is shown, with the result's ordinal used
            // as the request code.
            Dialog dialog = result.getErrorDialog(getActivity(), result.ordinal());
            dialog.show();
        } else if (result == YouTubeInitializationResult.NETWORK_ERROR) {
            // A network error shows a toast and starts no intent.
            DialogHelper.ShowToast(getContext(), R.string.no_internet, true);
        } else {
            StartYouTubeVideoExternal(videoId);
        }
    }

    private void StartYouTubeVideoExternal(String videoId) {
        // Tries the YouTube app scheme first. If starting it throws, for example because no
        // activity handles the intent, the same video opens by its web URL.
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));

        Intent videoWebIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        try {
            startActivity(intent);
        } catch (Exception ex) {
            startActivity(videoWebIntent);
        }
    }

    @Override
    public void OnNewUnderlyingUpdateUnhandled() {
        // Reached through the static listener set in onCreate. It refreshes the detail view's
        // underlying performance with true.
        if (_layoutDailyNewsletter != null) {
            _layoutDailyNewsletter.RefreshUnderlyingPerformance(true);
        }
    }
}
