/*
 * Builds the first-run screen. It shows a disclaimer page loaded into a web view and, unless only
 * the new disclaimer is shown, three more pages for theme choice, watchlist setup and a closing
 * page, all held in a ViewAnimator between a logo bar and a page indicator. The indicator calls
 * back into OnIndexSet on navigation, and that method moves the animator, records disclaimer
 * acceptance, starts loading the underlying list and finally hands control to the
 * ConfigurationListener. Instruments picked in the embedded search view are collected as
 * upper-case ids and announced by a fading toast, then written as one comma-joined string when
 * page 3 is reached going forward. The loading flag and the progress view are shared by the load
 * methods, the retry button and the search box visibility.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PageIndicatorBase;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings.UnderlyingOrProductSearchView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.UnderlyingRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Root layout that owns every page and also receives the picks of the embedded search view; it
 * lives through the whole flow, so _ids accumulates across pages.
 */
public class DisclaimerView extends RelativeLayout implements PageIndicatorBase.IPagerIndicatorListener,
		UnderlyingOrProductSearchView.OnUnderlyingReturned, UnderlyingOrProductSearchView.OnDerivativeReturned {

	/**
	 * Tag set on the search view so ToggleDoneButton and ClearSearchText can find it with
	 * findViewWithTag instead of keeping a field for it.
	 */
	private static final String _SEARCH_VIEW_TAG = "_SEARCH_VIEW_TAG";

	/**
	 * Matches the four pages added to the animator in the constructor when new-disclaimer mode is
	 * off; in that mode the indicator is created with 1 instead.
	 */
	public static final int _NUMBER_OF_INTRO_SCREEN = 4;

	/**
	 * Drives navigation: its callbacks reach OnIndexSet, and its next and previous buttons are
	 * also clicked from code by the finish button and by onKeyBackPressed.
	 */
	private final IntroPageIndicatorView _introPageIndicatorView;
	/**
	 * Child 0 is the watchlist intro page and child 1 the search view; which one is displayed
	 * decides whether the finish button is active on page 2. It stays null in new-disclaimer mode
	 * because that page is never built.
	 */
	private ViewSwitcher _watchlistConfigurationViewSwitcher;
	/**
	 * Set in CreateDisclaimerView; the reload button of the disclaimer progress view reuses it to
	 * fetch the page again.
	 */
	private DisclaimerCustomWebView _webView;

	/**
	 * Forty dip converted to pixels once, used as the side padding of headlines and body text on
	 * the intro pages.
	 */
	private final int _dip40;
	/**
	 * Holds the pages in index order, so an index from the indicator is used directly as the child
	 * index.
	 */
	private ViewAnimator _viewAnimator;
	/**
	 * The tappable search box on the watchlist page; it is hidden while the underlying list is
	 * loading or has failed to load.
	 */
	private RelativeLayout _underlyingSearchView;

	/**
	 * Shown in the search box's place while underlyings load or after a failure; it stays null in
	 * new-disclaimer mode, which ShowUnderlyingLoadingProgress checks.
	 */
	private ProgressAndErrorView _loadUnderlyingProgressView;
	/**
	 * Overlay at the top for short confirmations; its tag holds the message TextView that
	 * ToggleToast rewrites.
	 */
	private final LinearLayout _toastMessageView;

	/**
	 * Set when a full load request is queued and cleared in both request callbacks, so calls to
	 * LoadFullUnderlying while a request is pending do nothing.
	 */
	private boolean _underlyingIsLoading;

	/** The list of ids */
	private ArrayList<String> _ids = new ArrayList<>();

	/** The boolean to decide whether load the old disclaimer or the new disclaimer */
	private boolean _showNewDisclaimer = false;

	/**
	 * Runs UnderlyingDataManager.HasUnderlyingData off the main thread and passes the result to
	 * the handler on the main thread. The context is held weakly, so the task does not keep it
	 * reachable.
	 */
	private static class CheckUnderlyingDataTask extends AsyncTask<Void, Void, Boolean> {
		WeakReference<Context> _contextWeakReference;
		/**
		 * Called once from onPostExecute; only its PostExecute method is used by this task.
		 */
		IAsyncHandler<Void, Boolean> _asyncHandler;

		public CheckUnderlyingDataTask(final Context context, final IAsyncHandler<Void, Boolean> asyncHandler) {
			this._contextWeakReference = new WeakReference<>(context);
			this._asyncHandler = asyncHandler;
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			// A collected context yields null instead of true or false; the handler in
			// StartLoadUnderlying ignores null, so nothing is loaded or shown in that case.
			return this._contextWeakReference.get() != null ? UnderlyingDataManager.HasUnderlyingData(this._contextWeakReference.get()) : null;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Without a handler the result is simply dropped.
			if (this._asyncHandler != null) {
				this._asyncHandler.PostExecute(result);
			}
		}

	}

	/**
	 * The Interface ConfigurationListener.
	 */
	public interface ConfigurationListener {

		/**
		 * On configuration done.
		 */
		void onConfigurationDone();

		/**
		 * On disclaimer rejected.
		 */
		void onDisclaimerRejected();
	}

	/** The on configuration done listener */
	private ConfigurationListener _configurationListener;

	/**
	 * Sets the on configuration done listener.
	 *
	 * @param listener
	 *            - the on configuration done listener
	 */
	public void SetOnConfigurationDone(final ConfigurationListener listener) {
		// Only one listener is kept; a later call replaces the earlier one, and null turns both
		// callbacks off.
		this._configurationListener = listener;
	}

	/**
	 * Instantiates a new DisclaimerView view.
	 *
	 * @param context
	 *            - the context
	 *
	 * @param showNewDisclaimer -
	 *            the boolean to decide whether load the old disclaimer or the new disclaimer
	 */
	public DisclaimerView(final Context context, final boolean showNewDisclaimer) {
		// The whole view tree is built here. The disclaimer page is always child 0, and the other
		// pages are added only in the old flow, so child indices match indicator indices 0 to 3.
		super(context);

		this._showNewDisclaimer = showNewDisclaimer;

		this._dip40 = UIHelper.getInstance().getDipInPixel(40);

		this._viewAnimator = new ViewAnimator(this.getContext());
		RelativeLayoutHelper.SetLayout(this._viewAnimator, true, true);
		this._viewAnimator.addView(this.CreateDisclaimerView());

		// In new-disclaimer mode the animator holds only the disclaimer, and the indicator below
		// is given a page count of 1 to match.
		if (!this._showNewDisclaimer) {
			this._viewAnimator.addView(new IntroSetThemeView(context, false));
			this._viewAnimator.addView(this.CreateWatchlistConfigurationView());
			this._viewAnimator.addView(this.CreateConfigurationDoneView());
		}

		this._introPageIndicatorView = new IntroPageIndicatorView(this.getContext(),
				!this._showNewDisclaimer ? _NUMBER_OF_INTRO_SCREEN : 1);
		// The id lets the animator's ABOVE rule at the end of the constructor refer to the
		// indicator.
		this._introPageIndicatorView.setId(R.id.introPageIndicatorView);
		RelativeLayoutHelper.SetLayout(this._introPageIndicatorView, true, false);
		this._introPageIndicatorView.SetPagerIndicatorListener(this);

		// Create Toast View
		this._toastMessageView = new LinearLayout(this.getContext());
		// Full width and 60 dip tall, pinned to the top edge and kept GONE until ToggleToast shows
		// it.
		RelativeLayoutHelper.SetLayout(this._toastMessageView, LayoutParams.MATCH_PARENT, UIHelper.getInstance().getDipInPixel(60));
		RelativeLayoutHelper.AddLayoutRule(this._toastMessageView, RelativeLayout.ALIGN_PARENT_TOP);
		this._toastMessageView.setVisibility(View.GONE);
		this._toastMessageView.setGravity(Gravity.CENTER);
		this._toastMessageView.setBackgroundResource(R.color.toast_background);
		final ImageView checkImage = new ImageView(this.getContext());
		checkImage.setImageResource(R.drawable.ic_check_green);
		this._toastMessageView.addView(checkImage);
		final TextView messageView = new TextView(this.getContext());
		messageView.setPadding(UIHelper.getInstance().getDipInPixel(20), 0, 0, 0);
		TextAppearanceHelper.SetTextAppearance(messageView, R.style.IntroTextAppearance_Option);
		this._toastMessageView.addView(messageView);
		// The message TextView is stored as the toast's tag so ToggleToast can reach it without
		// another field.
		this._toastMessageView.setTag(messageView);

		final View simpleLogoBar = ViewHelper.CreateSimpleLogoBar(context);
		simpleLogoBar.setId(R.id.simpleLogoBar);
		// Add order sets drawing order: the toast, added last, is drawn over the pages and the
		// indicator; ToggleToast also calls bringToFront.
		this.addView(simpleLogoBar);
		this.addView(this._viewAnimator);
		this.addView(this._introPageIndicatorView);
		this.addView(this._toastMessageView);
		// The animator is placed between the logo bar and the indicator; both ids are set above
		// because these rules refer to them.
		RelativeLayoutHelper.AddLayoutRule(this._viewAnimator, RelativeLayout.BELOW, simpleLogoBar.getId());
		RelativeLayoutHelper.AddLayoutRule(this._viewAnimator, RelativeLayout.ABOVE, this._introPageIndicatorView.getId());
		RelativeLayoutHelper.AddLayoutRule(this._introPageIndicatorView, RelativeLayout.ALIGN_PARENT_BOTTOM);

		this.setBackgroundResource(R.color.LogoBlue);
	}

	/**
	 * Creates the configuration done view.
	 *
	 * @return the view
	 */
	private View CreateConfigurationDoneView() {

		// Linear layout container
		final LinearLayout linearLayout = new LinearLayout(this.getContext());
		// Builds the last page: a headline, a gear image and a button, with weight-2 stretch views
		// between them and default stretch views at the top and bottom.
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Top stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext()));

		// Headline
		final TextView headlineTextView = new TextView(this.getContext());
		headlineTextView.setText(R.string.configuration_done_headline);
		headlineTextView.setPadding(this._dip40, 0, this._dip40, 0);
		TextAppearanceHelper.SetTextAppearance(headlineTextView, R.style.IntroTextAppearance_Title);
		linearLayout.addView(headlineTextView);

		// Stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext(), 2f));

		// Gear image
		final ImageView gearImageView = new ImageView(this.getContext());
		gearImageView.setImageResource(R.drawable.ic_intro_gear);
		linearLayout.addView(gearImageView);

		// Stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext(), 2f));

		// Button
		final int dip15 = UIHelper.getInstance().getDipInPixel(15);
		final Button button = new Button(this.getContext());
		LinearLayoutHelper.SetLayout(button, true, false, 0f);
		LinearLayoutHelper.SetMargin(button, dip15, 0, dip15, 0);
		button.setText(R.string.let_go);
		button.setBackgroundResource(R.drawable.rounded_box_light);
		TextAppearanceHelper.SetTextAppearance(button, R.style.IntroTextAppearance_Blue);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// With no listener set, the button does nothing.
				if (DisclaimerView.this._configurationListener != null) {
					DisclaimerView.this._configurationListener.onConfigurationDone();
				}
			}
		});
		linearLayout.addView(button);

		// Bottom stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext()));

		return linearLayout;
	}

	/**
	 * Creates the select watchlist view.
	 *
	 * @return the view
	 */
	private View CreateWatchlistConfigurationView() {
		// Wraps the watchlist page and the search view in a ViewSwitcher, so tapping the search
		// box swaps to the search inside page 2 without changing the indicator's index. The search
		// view reports picks to UnderlyingReturned and DerivativeReturned on this class.
		this._watchlistConfigurationViewSwitcher = new ViewSwitcher(this.getContext());
		FrameLayoutHelper.SetLayout(this._watchlistConfigurationViewSwitcher, true, true);
		this._watchlistConfigurationViewSwitcher.addView(this.CreateSetWatchlistView());

		final UnderlyingOrProductSearchView underlyingOrProductView = new UnderlyingOrProductSearchView(this.getContext(),
				UnderlyingSearchCaller.Introduction);
		underlyingOrProductView.SetAlwaysKeepActivitySize(true);
		underlyingOrProductView.SetOnUnderlyingReturned(this);
		underlyingOrProductView.SetOnDerivativeReturned(this);
		underlyingOrProductView.setTag(_SEARCH_VIEW_TAG);
		this._watchlistConfigurationViewSwitcher.addView(underlyingOrProductView);

		return this._watchlistConfigurationViewSwitcher;
	}

	/**
	 * Creates the select watchlist view.
	 *
	 * @return the view
	 */
	private View CreateSetWatchlistView() {
		// Builds the watchlist intro page. The progress view and the search box sit in the same
		// region near the bottom, and ShowUnderlyingLoadingProgress decides which of them is
		// visible.
		final int dip15 = UIHelper.getInstance().getDipInPixel(15);

		// Container
		final LinearLayout linearLayout = new LinearLayout(this.getContext());
		FrameLayoutHelper.SetLayout(linearLayout, true, true);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Top stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext()));

		// Headline
		final TextView headlineTextView = new TextView(this.getContext());
		headlineTextView.setText(R.string.set_watchlist_headline);
		headlineTextView.setPadding(this._dip40, 0, this._dip40, 0);
		TextAppearanceHelper.SetTextAppearance(headlineTextView, R.style.IntroTextAppearance_Title);
		linearLayout.addView(headlineTextView);

		// Stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext()));

		// Body
		final TextView bodyTextView = new TextView(this.getContext());
		bodyTextView.setPadding(this._dip40, 0, this._dip40, 0);
		bodyTextView.setText(R.string.set_watchlist_text);
		TextAppearanceHelper.SetTextAppearance(bodyTextView, R.style.IntroTextAppearance);
		linearLayout.addView(bodyTextView);

		// Stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext(), 2f));

		// Image
		final ImageView watchlistSearchImage = new ImageView(this.getContext());
		watchlistSearchImage.setImageResource(R.drawable.ic_watchlist_search);
		linearLayout.addView(watchlistSearchImage);

		// Stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext(), 2f));

		// Progress view
		this._loadUnderlyingProgressView = new ProgressAndErrorView(this.getContext());
		this._loadUnderlyingProgressView.setVisibility(View.GONE);
		LinearLayoutHelper.SetLayout(this._loadUnderlyingProgressView, true, false, 0f);
		LinearLayoutHelper.SetMargin(this._loadUnderlyingProgressView, 0, 0, 0, dip15);
		linearLayout.addView(this._loadUnderlyingProgressView);
		// Retry goes through StartLoadUnderlying rather than LoadFullUnderlying, so stored data is
		// checked again before a new request is sent.
		this._loadUnderlyingProgressView.SetOnButtonReloadClickListener(new ProgressAndErrorView.OnButtonReloadClickListener() {

			@Override
			public void onButtonReloadClick(final boolean isInternetOnly) {
				StartLoadUnderlying();
			}
		});

		// Search
		final ImageView searchImage = new ImageView(this.getContext());
		searchImage.setImageResource(R.drawable.ic_search_light_inactive);
		RelativeLayoutHelper.SetLayout(searchImage, false, false);
		RelativeLayoutHelper.AddLayoutRule(searchImage, RelativeLayout.CENTER_VERTICAL);
		RelativeLayoutHelper.AddLayoutRule(searchImage, RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayoutHelper.AddLayoutRule(searchImage, RelativeLayout.LEFT_OF, R.id.introUnderlyingInput);
		// The icon sits left of the centred hint text. Its right margin is a third of the 15-dip
		// pixel value using integer division; for example, 45 px gives 15 px.
		RelativeLayoutHelper.SetMargin(searchImage, dip15, 0, dip15 / 3, 0);
		final TextView searchTextView = new TextView(this.getContext());
		// This id is the target of the search icon's LEFT_OF rule.
		searchTextView.setId(R.id.introUnderlyingInput);
		searchTextView.setText(R.string.input_product_or_underlying);
		TextAppearanceHelper.SetTextAppearance(searchTextView, R.style.IntroTextAppearance_Gray);
		RelativeLayoutHelper.SetLayout(searchTextView, false, false);
		RelativeLayoutHelper.AddLayoutRule(searchTextView, RelativeLayout.CENTER_IN_PARENT);
		this._underlyingSearchView = new RelativeLayout(this.getContext());
		this._underlyingSearchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Switching the inner ViewSwitcher does not pass through OnIndexSet, so the finish
				// button is enabled here and the search view is resumed directly.
				DisclaimerView.this._watchlistConfigurationViewSwitcher.setDisplayedChild(1);
				DisclaimerView.this.ToggleDoneButton(true);
				((UnderlyingOrProductSearchView) DisclaimerView.this._watchlistConfigurationViewSwitcher.getChildAt(1)).OnResume(true);
			}
		});
		LinearLayoutHelper.SetLayout(this._underlyingSearchView, true, UIHelper.getInstance().getDipInPixel(55), 0f);
		LinearLayoutHelper.SetMargin(this._underlyingSearchView, dip15, 0, dip15, 0);
		this._underlyingSearchView.setBackgroundResource(R.drawable.rounded_box_light);
		this._underlyingSearchView.addView(searchImage);
		this._underlyingSearchView.addView(searchTextView);
		linearLayout.addView(this._underlyingSearchView);

		// Bottom stretch view
		linearLayout.addView(ViewHelper.CreateStretchView(this.getContext(), 2f));

		return linearLayout;
	}

	/**
	 * Turns the view found by the logo-right tag into a finish button or back into the app name.
	 * When active, a tap hides the search view's soft keyboard and then clicks the indicator's
	 * next button, so finishing the search is handled as a forward step. If no view carries the
	 * tag, nothing changes.
	 */
	private void ToggleDoneButton(final boolean isDone) {
		final TextView logoRightView = (TextView) this.findViewWithTag("SIMPLE_LOGO_RIGHT_VIEW_TAG");
		if (logoRightView != null) {
			if (isDone) {
				logoRightView.setBackgroundResource(R.drawable.button_finish);
				logoRightView.setText("");
				logoRightView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						final UnderlyingOrProductSearchView searchView = (UnderlyingOrProductSearchView) DisclaimerView.this
								.findViewWithTag(_SEARCH_VIEW_TAG);
						if (searchView != null) {
							searchView.HideSoftKeyboard();
						}
						// Goes through the indicator rather than the animator, so page index and
						// indicator state stay in step.
						DisclaimerView.this._introPageIndicatorView.GetButtonNext().performClick();
					}
				});
			} else {
				// Removing the listener stops taps from advancing pages once the search view is no
				// longer shown.
				logoRightView.setBackgroundDrawable(null);
				logoRightView.setText(R.string.app_name);
				logoRightView.setOnClickListener(null);
			}
		}
	}

	/**
	 * Sets the watchlist option.
	 */
	private void SetWatchlistOption() {

		// Persists the picked instruments. It marks the first use after the intro, then joins _ids
		// with commas in insertion order. For ids "A1" and "B2" the stored string is "A1,B2", and
		// an empty list stores an empty string.
		DictionaryStorageHelper.SetIsFirstUseAfterIntro(this.getContext(), true);

		// String ids
		final StringBuilder idString = new StringBuilder();
		for (int i = 0; i < this._ids.size(); i++) {
			if (i > 0) {
				idString.append(",");
			}
			idString.append(this._ids.get(i));
		}

		DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(this.getContext(), idString.toString());
	}

	/**
	 * Creates the disclaimer view.
	 *
	 * @return the view
	 */
	private View CreateDisclaimerView() {

		// progress view
		final ProgressAndErrorView progressView = new ProgressAndErrorView(this.getContext());
		// Builds the disclaimer page: a centred progress view beneath a web view that starts
		// invisible. The web view reports whether loading succeeded, and that value enables or
		// disables the indicator's next button, so moving forward waits on a successful load.
		progressView.SetOnButtonReloadClickListener(new ProgressAndErrorView.OnButtonReloadClickListener() {

			@Override
			public void onButtonReloadClick(final boolean isInternetOnly) {
				if (DisclaimerView.this._webView != null) {
					// Reload asks for the same dark-theme disclaimer URL as the first load.
					DisclaimerView.this._webView.LoadWebpage(DataManager.GetDisclaimerURL(ThemeEnum.Dark));
				}
			}

		});

		// web view
		this._webView = new DisclaimerCustomWebView(this.getContext(), progressView);
		this._webView.setVisibility(View.INVISIBLE);
		this._webView.SetOnDisclaimerLoadingStatusChanged(new DisclaimerCustomWebView.OnDisclaimerLoadingStatusChanged() {

			@Override
			public void disclaimerLoadingStatusChanged(final boolean succeeded) {
				// Guards against GetButtonNext returning null.
				if (DisclaimerView.this._introPageIndicatorView.GetButtonNext() != null) {
					DisclaimerView.this._introPageIndicatorView.GetButtonNext().setEnabled(succeeded);
				}
			}
		});
		// Colour 0 is fully transparent, so the blue background shows through the page.
		this._webView.setBackgroundColor(0);
		this._webView.setPadding(0, 0, 0, UIHelper.getInstance().getDipInPixel(5));

		final RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
		relativeLayout.setGravity(Gravity.CENTER);
		FrameLayoutHelper.SetLayout(relativeLayout, true, true);

		RelativeLayoutHelper.SetLayout(progressView, false, false);
		RelativeLayoutHelper.AddLayoutRule(progressView, RelativeLayout.CENTER_IN_PARENT);
		// The progress view is added before the web view, so the web view is drawn over it once it
		// becomes visible.
		relativeLayout.addView(progressView);

		RelativeLayoutHelper.SetLayout(this._webView, true, true);
		relativeLayout.addView(this._webView);

		// Loading starts during construction, before the view is attached.
		this._webView.LoadWebpage(DataManager.GetDisclaimerURL(ThemeEnum.Dark));

		return relativeLayout;
	}

	/**
	 * Reacts to each indicator step; index is the target page and isChanged tells whether the
	 * index moved. When it moved, the animator slides: going to a higher child, for example from 1
	 * to 2, uses slide_left_full in and slide_left_null out, and going lower uses the right-side
	 * pair. Otherwise both animations are cleared. Later steps record acceptance, load data or
	 * finish depending on page and isNext. The finish button state is always set last.
	 */
	@Override
	public void OnIndexSet(final int index, final boolean isNext, final boolean isChanged) {

		if (isChanged && this._viewAnimator.getDisplayedChild() != index) {

			final boolean isRight = this._viewAnimator.getDisplayedChild() < index;
			this._viewAnimator.setInAnimation(this.getContext(), isRight ? R.anim.slide_left_full : R.anim.slide_right_full);
			this._viewAnimator.setOutAnimation(this.getContext(), isRight ? R.anim.slide_left_null : R.anim.slide_right_null);
			this._viewAnimator.setDisplayedChild(index);
		} else {
			this._viewAnimator.setInAnimation(null);
			this._viewAnimator.setOutAnimation(null);

		}

		if (index == 0) {
			// we are at disclaimer
			if (!isChanged) {
				if (this._showNewDisclaimer) {
					if (isNext) {
						// Underlyings are loaded here only if the disclaimer had not been accepted
						// before; the new-disclaimer flag and onConfigurationDone follow either
						// way.
						if (!DictionaryStorageHelper.GetDisclaimerAccepted(this.getContext())) {
							DictionaryStorageHelper.SaveDisclaimerAccepted(this.getContext());
							StartLoadUnderlying();
						}
						// We have accepted the new disclaimer
						DictionaryStorageHelper.SetNewDisclaimerAccepted(this.getContext(), true);
						if (this._configurationListener != null) {
							this._configurationListener.onConfigurationDone();
						}
					} else {
						if (this._configurationListener != null) {
							this._configurationListener.onDisclaimerRejected();
						}
					}
				} else {
					if (this._configurationListener != null) {
						this._configurationListener.onDisclaimerRejected();
					}
				}
			} else {
				// Coming back to page 0 from another page withdraws acceptance and stores an empty
				// watchlist string.
				DictionaryStorageHelper.SetDisclaimerAccepted(this.getContext(), false);
				// Reset watchlist
				DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(this.getContext(), "");
			}
		} else if (index == 1 && isNext) {
			// We have accepted the new disclaimer
			DictionaryStorageHelper.SaveDisclaimerAccepted(this.getContext());
			// Reaching page 1 going forward records both acceptance flags and starts loading
			// underlyings while the theme page is shown. This branch does not check isChanged.
			DictionaryStorageHelper.SetNewDisclaimerAccepted(this.getContext(), true);
			StartLoadUnderlying();
		} else if (index == 3 && isNext) {
			// On page 3 going forward, arriving saves the picked ids; a further forward press that
			// leaves the index unchanged ends the flow through onConfigurationDone.
			if (isChanged) {
				this.SetWatchlistOption();
			} else {
				if (this._configurationListener != null) {
					this._configurationListener.onConfigurationDone();
				}
			}
		}
		if (index == 2) {
			// The finish button appears on page 2 only while the search view is the displayed
			// child; every other page restores the app name.
			this.ToggleDoneButton(this._watchlistConfigurationViewSwitcher.getDisplayedChild() == 1 ? true : false);
		} else {
			this.ToggleDoneButton(false);
		}
	}

	/**
	 * Adds the instrument to watchlist.
	 *
	 * @param strInstrumentId
	 *            - the string instrument id
	 * @param isDerivative
	 *            - the boolean to decide whether the instrument is derivative or not
	 */
	private void AddInstrumentToWatchlist(final String strInstrumentId, final boolean isDerivative) {
		// Upper-casing before the duplicate check means "abc1" and "ABC1" are stored once, as
		// "ABC1". The toast is shown even when the id was already present.
		final String id = strInstrumentId.toUpperCase();
		if (!this._ids.contains(id)) {
			this._ids.add(id);
		}

		this.ToggleToast(true, isDerivative ? R.string.product_added_to_watchlist_short : R.string.underlying_added_to_watchlist_short);
	}

	/**
	 * Toggle toast message.
	 *
	 * @param isShow
	 *            - the boolean to decide whether view the toast message or not
	 * @param resid
	 *            - the string resource id of the message
	 */
	private void ToggleToast(final boolean isShow, final int resid) {
		// A resid of 0 keeps the previous text, which is what the hide calls pass.
		if (resid > 0) {
			final TextView messageView = (TextView) this._toastMessageView.getTag();
			messageView.setText(resid);
		}

		// A fade still running is cancelled first, so a new message restarts the sequence from the
		// beginning.
		if (this._toastMessageView.getAnimation() != null && !this._toastMessageView.getAnimation().hasEnded()) {
			this._toastMessageView.getAnimation().cancel();
		}

		this._toastMessageView.setVisibility(isShow ? View.VISIBLE : View.GONE);

		if (isShow) {
			this._toastMessageView.bringToFront();

			// Timeline: fade in over 0 to 500 ms, then fade out from 500 to 2000 ms.
			// AnimationSet(false) lets each part keep its own interpolator. The end listener sets
			// GONE, because alpha animations do not change visibility.
			final Animation animFadeIn = new AlphaAnimation(0.0f, 1.0f);
			animFadeIn.setInterpolator(new DecelerateInterpolator());
			animFadeIn.setDuration(500);

			final Animation animFadeOut = new AlphaAnimation(1.0f, 0.0f);
			animFadeOut.setInterpolator(new AccelerateInterpolator());
			animFadeOut.setStartOffset(500);
			animFadeOut.setDuration(1500);

			final AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(animFadeIn);
			animation.addAnimation(animFadeOut);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(final Animation animation) {
					DisclaimerView.this._toastMessageView.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(final Animation animation) {
				}

				public void onAnimationStart(final Animation animation) {
				}
			});

			this._toastMessageView.startAnimation(animation);
		}
	}

	/**
	 * Start load underlying. Checks whether stored underlying data exists before loading the full underlying list.
	 */
	private void StartLoadUnderlying() {
		// Chooses between reusing stored data and requesting the full list. If data counts as
		// loaded, a background task checks whether any is present: true only hides the progress
		// view, false falls back to LoadFullUnderlying, and null does nothing. Otherwise the full
		// load starts at once. The application context is handed to the task instead of this
		// view's context.
		if (UnderlyingDataManager.IsUnderlyingDataLoaded(this.getContext())) {
			final AsyncTask<Void, Void, Boolean> checkUnderlyingDataTask = new CheckUnderlyingDataTask(this.getContext().getApplicationContext(),
					new IAsyncHandler<Void, Boolean>() {

						@Override
						public Boolean ExecuteTask(final Void t) {
							return null;
						}

						@Override
						public void PostExecute(final Boolean hasUnderlyingData) {
							if (hasUnderlyingData != null) {
								if (hasUnderlyingData.booleanValue()) {
									DisclaimerView.this.ShowUnderlyingLoadingProgress(false, false);
								} else {
									DisclaimerView.this.LoadFullUnderlying();
								}
							}
						}

					});
			checkUnderlyingDataTask.execute();
		} else {
			this.LoadFullUnderlying();
		}
	}

	/** Load the full underlying from the API. */
	private void LoadFullUnderlying() {
		// Does nothing while a request is pending. Before sending, a stored database version that
		// differs from DatabaseOpenHelper.CurrentVersion is overwritten with the current one. The
		// request goes onto the shared queue. Both callbacks clear the flag: success restores the
		// search box, and failure shows the error with retry.
		if (!this._underlyingIsLoading) {
			this._underlyingIsLoading = true;
			this.ShowUnderlyingLoadingProgress(true, false);

			final int databaseVersion = DictionaryStorageHelper.GetDatabaseVersion(this.getContext());
			if (databaseVersion != DatabaseOpenHelper.CurrentVersion()) {
				DictionaryStorageHelper.SetDatabaseVersion(this.getContext(), DatabaseOpenHelper.CurrentVersion());
			}

			final UnderlyingRequestManager underlyingRequest = new UnderlyingRequestManager(this.getContext().getApplicationContext(), null, true);

			final JsonRequest<JSONObject> request = underlyingRequest.Create(new IRequestListener<Void, Void>() {

				@Override
				public void OnSuccess(final Tuple<Void, Void> t) {
					DisclaimerView.this.ShowUnderlyingLoadingProgress(false, false);
					DisclaimerView.this._underlyingIsLoading = false;
				}

				@Override
				public void OnFailed(final Void ve, final RequestErrorModel error) {

					DisclaimerView.this.ShowUnderlyingLoadingProgress(false, true);
					DisclaimerView.this._underlyingIsLoading = false;
				}

			});
			RequestQueueManager.getInstance(this.getContext().getApplicationContext()).addToRequestQueue(request);
		}

	}

	/**
	 * Show underlying loading progress.
	 *
	 * @param isVisible
	 *            - the boolean to decide whether the progress is shown or not
	 * @param hasError
	 *            - the boolean to decide whether there is error or not
	 */
	private void ShowUnderlyingLoadingProgress(final boolean isVisible, final boolean hasError) {
		// Three uses: (true, false) shows the spinner and hides the search box; (false, false)
		// hides the spinner and shows the box; (false, true) shows the error with a reload button
		// and keeps the box hidden. The null checks cover new-disclaimer mode, where neither view
		// exists.
		if (this._loadUnderlyingProgressView != null) {
			if (hasError) {
				this._loadUnderlyingProgressView.ShowError(R.string.underlyinglist_cannot_load, true, R.string.reload);
			} else {
				this._loadUnderlyingProgressView.ToggleProgressBar(isVisible);
			}
		}

		if (this._underlyingSearchView != null) {
			this._underlyingSearchView.setVisibility(isVisible || hasError ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * On Back Pressed.
	 *
	 * @return true if back is processed, false otherwise.
	 */
	public boolean onKeyBackPressed() {
		// On page 0 the back press is left to the caller by returning false. Any other page steps
		// back by clicking the indicator's previous button, just as a tap would.
		if (this._introPageIndicatorView.GetSelectedIndex() == 0) {
			return false;
		}

		this._introPageIndicatorView.GetButtonPrevious().performClick();
		return true;
	}

	/**
	 * Underlyings the returned.
	 *
	 * @param underlying
	 *            - the underlying
	 */
	@Override
	public void UnderlyingReturned(final Underlying underlying) {
		// A null result just hides the toast. Otherwise the id is turned into a string by
		// concatenation and added as an underlying, and the search field is cleared for the next
		// pick.
		if (underlying == null) {
			this.ToggleToast(false, 0);
		} else {
			this.AddInstrumentToWatchlist("" + underlying.GetID(), false);
			this.ClearSearchText();
		}
	}

	/**
	 * Derivative returned.
	 *
	 * @param derivative
	 *            - the derivative
	 * @param searchText
	 *            - the search name
	 */
	@Override
	public void DerivativeReturned(final Derivative derivative, final String searchText) {
		// Derivatives are also written to the watchlist store right away. Only when that reports
		// success is the ISIN added to _ids and the search cleared; otherwise the toast is hidden.
		if (derivative == null) {
			this.ToggleToast(false, 0);
		} else {
			final boolean isAdded = WatchlistDataManager.AddToWatchlist(this.getContext(), derivative, false, false);
			if (!isAdded) {
				this.ToggleToast(false, 0);
			} else {
				this.AddInstrumentToWatchlist(derivative.GetISIN(), true);
				this.ClearSearchText();
			}
		}
	}

	/** Clear the search text in {@link UnderlyingOrProductSearchView} */
	private void ClearSearchText() {
		// Looks the search view up by tag each time; in new-disclaimer mode no view has the tag,
		// and nothing happens.
		final UnderlyingOrProductSearchView ulpSearchView = (UnderlyingOrProductSearchView) this.findViewWithTag(_SEARCH_VIEW_TAG);
		if (ulpSearchView != null) {
			ulpSearchView.ClearEditText();
		}
	}
}
