/*
 * Builds a product search screen: a three-step stepper (underlying, product direction, price or
 * leverage) in a scroll view, a results panel beneath it, and a single-product snapshot. The two
 * screens sit as children of a view animator. An underlying comes from the constructor, from
 * onResume, from the underlying search activity's result, or from the last stored search with a
 * DAX fallback. Each route ends in UpdateUnderlyingData, which fills the stepper, registers the
 * quote stream and fetches the underlying's filter. Finishing the stepper runs StartSearch, which
 * stores the criteria, builds query parameters and shows results; tapping a result opens the
 * snapshot, and back returns. _currentState decides what the back key, orientation and
 * GetCurrentProduct do, and the hosting activity must forward onResume, onKeyDown and
 * onActivityResult.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewAnimator;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.BackgroundTaskHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DecimalHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IProgressBarListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.RealtimeItemAdapterListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot.RealtimeItemSnapshotView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.HorizontalStepperView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.IStepperViewListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Stepper.Step;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.UnderlyingFilter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.UnderlyingFilterRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Serves as the progress-bar listener for the leverage/price step and as the async handler for
 * BackgroundTaskHelper tasks, which arrive through ExecuteTask and PostExecute.
 */
public class ProductSearchView extends LinearLayout implements IProgressBarListener, IAsyncHandler<Integer, Integer> {

	/**
	 * Starts on the search form; it switches to RealtimeItemSnapshot only inside ShowSingleProduct
	 * and back inside ShowProductSearchResult.
	 */
	private ActivityState _currentState = ActivityState.SearchForm;
	private ActivityState _previousState;
	
	private Logo _logo;
	/**
	 * Passed to the underlying search activity and matched again in onActivityResult to recognise
	 * its result.
	 */
	public static final int UNDERLYING_SEARCH_ACTIVITY_REQUEST_CODE = 1;
	/**
	 * Task id handed to BackgroundTaskHelper; CallTask uses it to register the current underlying
	 * for quote streaming.
	 */
	private static final int _UPDATE_QUOTESTREAM_UNDERLYING_TASK_ID = 2;

	/**
	 * The search scroll view is added to the animator first (child 0), so the snapshot view added
	 * next is child 1.
	 */
	private static final int _SNAPSHOT_VIEW_INDEX = 1;
	
	private ViewAnimator _viewAnimatorMain;
	private LinearLayout _layoutProductSearchResult;
	private final HorizontalStepperView<ProductSearchMaskModel> _stepperView;
	private final ScrollView _searchScrollView;
	private final ProgressBar _progressBar;
	private RealtimeItemSnapshotView _realtimeSnapshotView;
	private IUnderlyingFilterListener _underlyingFilterListener;
	
	/**
	 * Query parameters of the latest search in insertion order; null until StartSearch succeeds
	 * once, and reused whenever the results panel is shown again.
	 */
	private LinkedHashMap<String, String> _searchParameters;
	
	private String _lastSearchDerivativeType;
	private String _lastSearchLeverage;
	private String _lastSearchPrice;    
	private String _lastSearchCriteria;
	private long _lastSearchUnderlyingID;
	
	private Underlying _currentUnderlying;
	
	private ProductSearchResult _productSearchResult;
	/**
	 * Static, so the last seen trading-time flag is shared by every instance; it is null until the
	 * first ChangeTradingBehaviour call, which therefore always reports a change.
	 */
	private static Boolean _lastIsTradingTimeValue;
	
	private enum ActivityState {
		SearchForm,
		RealtimeItemSnapshot
	}
	
    /**
     * Reopens the stepper at its third step (index 2, price or leverage) and slides the mask back
     * down, so the user can edit the search that produced the visible results.
     */
    private OnClickListener ButtonCloseSearchResultOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			_stepperView.SetSelectedIndex(2);
			MoveSearchMask(false);
		}
	};

	@Override
	public void ToggleProgressBar(boolean toggle) {
		// GONE rather than INVISIBLE, so the hidden bar takes up no room above the stepper.
		_progressBar.setVisibility(toggle ? VISIBLE : GONE);
    }
    
    @Override
    public Integer ExecuteTask(Integer type) {
        // BackgroundTaskHelper passes the task id in; returning it unchanged hands the same id on
        // to PostExecute.
        CallTask(type);
        return type;
    }
    
    @Override
    public void PostExecute(Integer type) {
        UpdateFunctionAfterTask(type);
    }
   
	private ProductDetailOverview.IProductDetailOverviewListener onProductDetailOverviewListener = new ProductDetailOverview.IProductDetailOverviewListener() {
		
		@Override
		public void onDetailClick(View v, Derivative param) {
			// Always slides in from the right, because the snapshot is opened forward from the
			// result list.
			ShowSingleProduct(param, true);
		}

		@Override
		public void ReplaceQuotestream(Derivative oldProduct, Derivative newProduct) 
		{
			// Swaps the streamed product under the "MaturityProduct" key, passing the current
			// trading-time flag along with both products.
			QuoteStreamHelper.ReplaceQuotestreamAsync(
					"MaturityProduct", 
					oldProduct, newProduct, 
					DerivativeDataManager.IsTradingTime(getContext()));
		}
	};
    
    private Logo.OnLogoButtonBackClickListener onLogoButtonBackClickListener = new Logo.OnLogoButtonBackClickListener() {
		
		@Override
		public void onLogoButtonBackClick() {
			// Returns from the snapshot to the results; the back button is hidden while the search
			// form shows.
			OnBackEvent();
		}
	};
    
    private Logo.OnLogoButtonShareClickListener onLogoShareClickListener = new Logo.OnLogoButtonShareClickListener() {
		
		@Override
		public void onLogoButtonShareClick() {
			// Dialog Share sollte nur aktivierbar sein, wenn die Snapshot View angezeigt wird
				if (_viewAnimatorMain.getDisplayedChild() == _SNAPSHOT_VIEW_INDEX 
						&& _realtimeSnapshotView != null &&
						_realtimeSnapshotView.GetSnapshotView() != null &&
						_realtimeSnapshotView.GetSnapshotView().GetDerivative() != null) {
					DialogHelper.OpenShare(getContext(), _realtimeSnapshotView.GetSnapshotView().GetDerivative());
				}
		}
	};

    public ProductSearchView(Context context, Underlying underlying) {
        super(context);

        // A clone is kept, so later changes to the caller's object, such as the filter set by
        // StartUpdateUnderlyingFilter, stay apart from it.
        if (underlying != null)
            _currentUnderlying = underlying.clone();
        
        _logo = new Logo(context);
        _logo.setOnLogoButtonBackClickListener(onLogoButtonBackClickListener);
        _logo.setOnLogoButtonShareClickListener(onLogoShareClickListener);
        _logo.ShowAppName();

        _layoutProductSearchResult = new LinearLayout(context);
        _layoutProductSearchResult.setOrientation(VERTICAL);
        _layoutProductSearchResult.setGravity(Gravity.TOP);
        LinearLayoutHelper.SetLayout(_layoutProductSearchResult, true, false, 0.0F);
        
        _realtimeSnapshotView = new RealtimeItemSnapshotView(context);
        // Registered under the "ProductSnapshot" key so the snapshot view receives watchlist
        // changes.
        WatchlistDataManager.AddWatchlistChangeListener("ProductSnapshot", _realtimeSnapshotView);
        FrameLayoutHelper.SetLayout(_realtimeSnapshotView, true, true);
        
        if (underlying != null) {
        	ProductSearchMaskModel resultObject = new ProductSearchMaskModel();
        	resultObject.setUnderlying(underlying);
        }
        
        // Add Step Views
        ArrayList<Step<ProductSearchMaskModel>> stepArray = new ArrayList<Step<ProductSearchMaskModel>>();
        LeverageOrPriceStepContentView leoPriceStepper = new LeverageOrPriceStepContentView(context);
        leoPriceStepper.setProgressBarListener(this);
        // The leverage/price step is also told when the underlying's filter arrives, through
        // onUpdated in StartUpdateUnderlyingFilter.
        _underlyingFilterListener = leoPriceStepper;
        
        // Each step's index is the list size at insertion, so the steps are numbered 0, 1, 2 in
        // the order added; the other methods rely on index 1 being the direction step and index 2
        // the price/leverage step.
        stepArray.add(new Step<ProductSearchMaskModel>(stepArray.size(), R.string.product_choose_underlying_intro, new UnderlyingStepContentView(context)));
        stepArray.add(new Step<ProductSearchMaskModel>(stepArray.size(), R.string.product_producttype_intro, new DirectionStepContentView(context)));
        stepArray.add(new Step<ProductSearchMaskModel>(stepArray.size(), R.string.product_priceorleverage_intro, leoPriceStepper));

        // bekomme die Einstellungen von Styles.xml durch ein StyleAttribut
        final int padding10 = UIHelper.getInstance().getDipInPixel(10);
        // The stepper starts one fifth of the display height below the top; for a 1920 px tall
        // display that is a 384 px top margin. MoveSearchMask animates between this margin and 10
        // dp.
        final int paddingScreenPercent = UIHelper.getInstance().getDisplayHeight() / 5;
        
        _stepperView = new HorizontalStepperView<ProductSearchMaskModel>(context, stepArray);
        _stepperView.SetStepperViewListener(new IStepperViewListener<ProductSearchMaskModel>() {
        	
			@Override
			public void onFinished(ProductSearchMaskModel contentObject, boolean backOperation) {
				// backOperation true slides the mask up and searches with the finished model;
				// false slides it down and hides the results panel.
				MoveSearchMask(backOperation);
				
				if (backOperation)
					StartSearch(contentObject);
				else 
					_layoutProductSearchResult.setVisibility(GONE);
			}
			
			@Override
			public void onFirstItemEdit() {
				// Clears the stepper before the underlying search activity opens; the chosen
				// underlying returns through onActivityResult.
				_stepperView.SetContentObject(null);
				ViewHelper.StartUnderlyingSearchActivity((Activity) getContext(), UNDERLYING_SEARCH_ACTIVITY_REQUEST_CODE, UnderlyingSearchCaller.ProductSearch, true, "Product");
			}
		});
        
        final TypedArray stepperViewStyle = 
        		context.obtainStyledAttributes(null, R.styleable.StepperViewStyleable, R.attr.stepperViewStyle, R.style.StepperViewStyle_Light);
        // Reads the stepper background from attribute index 1 of the style; 0 is returned when
        // unset, and setBackgroundResource(0) leaves the stepper without a background.
        final int stepperBgResID = stepperViewStyle.getResourceId(1, 0);
        // TypedArray must be recycled once read; the resource id is copied out first.
        stepperViewStyle.recycle();
        
        final int padding30 = UIHelper.getInstance().getDipInPixel(30);
        final int padding20 = UIHelper.getInstance().getDipInPixel(20);
        
        RelativeLayoutHelper.SetLayout(_stepperView, true, false);
        RelativeLayoutHelper.SetMargin(_stepperView, padding10, paddingScreenPercent, padding10, padding10);
        _stepperView.setBackgroundResource(stepperBgResID);
        _stepperView.setPadding(padding30, padding20, padding30, padding20);
        
        _progressBar = new ProgressBar(context);
        _progressBar.setIndeterminate(true);
        RelativeLayoutHelper.SetLayout(_progressBar, false, false);
        RelativeLayoutHelper.SetMargin(_progressBar, 0, padding10, 0, 0);
        RelativeLayoutHelper.AddLayoutRule(_progressBar, RelativeLayout.CENTER_HORIZONTAL);
        
        RelativeLayout layoutMain = new RelativeLayout(context);
        LinearLayoutHelper.SetLayout(layoutMain, true, false, 0.0F);
        
        // The progress bar and the stepper share one RelativeLayout; the bar is centred
        // horizontally 10 dp from the top.
        layoutMain.addView(_progressBar);
        layoutMain.addView(_stepperView);

        LinearLayout layoutSearch = new LinearLayout(getContext());
        layoutSearch.setOrientation(LinearLayout.VERTICAL);
        layoutSearch.addView(layoutMain);
        FrameLayoutHelper.SetLayout(layoutSearch, true, false);
        // Results stay hidden until the first search shows them through ShowProductSearchResult.
        _layoutProductSearchResult.setVisibility(GONE);
        layoutSearch.addView(_layoutProductSearchResult);
        
        _searchScrollView = new ScrollView(getContext());
        _searchScrollView.setVerticalScrollBarEnabled(false);
        FrameLayoutHelper.SetLayout(_searchScrollView, true, false);
        _searchScrollView.addView(layoutSearch);
        
        _viewAnimatorMain = new ViewAnimator(context);
        RelativeLayoutHelper.SetLayout(_viewAnimatorMain, true, false);
        
        _viewAnimatorMain.addView(_searchScrollView);
        _viewAnimatorMain.addView(_realtimeSnapshotView);
        
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayoutHelper.SetLayout(this, true, false, 0.0F);

        this.addView(_logo);
        this.addView(_viewAnimatorMain);
        
        // Without a given underlying, one is loaded in the background; with one, the stepper stays
        // empty here and only the progress bar is hidden.
        if (underlying == null)
        	UpdateUI();
        else 
        	_progressBar.setVisibility(GONE);
    }
    
    /**
     * invert true moves the stepper's top margin from a fifth of the screen height up to 10 dp;
     * false moves it back down. With a 2000 px screen (margin 400) and 10 dp = 30 px, invert at
     * interpolatedTime 0.5 gives 400 + (int)((30 - 400) * 0.5) = 215.
     */
    private void MoveSearchMask(final boolean invert) {
    	
    	// Reset Scroll Position
    	if (!invert)
    		_searchScrollView.scrollTo(0, 0);
    	
    	final int paddingScreenPercent = ViewHelper.GetScreenHeight() / 5;
        final int padding10 = UIHelper.getInstance().getDipInPixel(10);
        
    	final Animation animation = new Animation(){
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// Layout params are fetched on every frame and written back with setLayoutParams,
				// which makes the new margin take effect.
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _stepperView.getLayoutParams();
				
				if (invert) {
					params.topMargin = paddingScreenPercent + (int) ((padding10 - paddingScreenPercent) * interpolatedTime);
				} else {
					params.topMargin = padding10 + (int) ((paddingScreenPercent - padding10) * interpolatedTime);
				}
				
				_stepperView.setLayoutParams(params);
			}
    	};
    	animation.setDuration(500L);
    	// The 500 ms animation is attached to the stepper view.
    	_stepperView.setAnimation(animation);
    }

    public void onResume(Underlying underlying) {

        // A new Underlying argument means the host opened this screen for that underlying; null
        // means a plain return to it.
        ChangeScreenOrientation();
        
        // During the day change of underlying data the held underlying is dropped; with it null,
        // UpdateUnderlyingData clears the stepper.
        if (UnderlyingDataManager.IsInUnderlyingChangingDayUpdate) {
			_currentUnderlying = null;
			UpdateUnderlyingData(false);
		}
        
        if (underlying != null) {
        	_currentUnderlying = null;
        	_currentUnderlying = underlying.clone();
        	_currentState = ActivityState.SearchForm;
            // Jumps straight to the search form without animation and restores the form's logo
            // (app name, no back button).
            _viewAnimatorMain.setDisplayedChild(0);
            _logo.HideButtonBack();
            _logo.ShowAppName();
        	// true makes UpdateUnderlyingData advance the stepper to the direction step.
        	UpdateUnderlyingData(true);
        }
        else {
            boolean tradingTimeChanged = ChangeTradingBehaviour();

			// The intraday chart is refreshed only when the trading-time switch did not already
			// update the snapshot's chart, the activity was newly started, and the snapshot is
			// showing.
			if (!tradingTimeChanged && TradersBoxEnumAndConstant.IsProductActivityNewStart &&
				_currentState == ActivityState.RealtimeItemSnapshot && _realtimeSnapshotView != null) {
				_realtimeSnapshotView.UpdateIntradayChart();
			}

			// The start flag is reset after every resume without a new underlying, so the refresh
			// happens once per start.
			TradersBoxEnumAndConstant.IsProductActivityNewStart = false;
        }
    }

    public boolean ChangeTradingBehaviour() {

        boolean isTradingTime = DerivativeDataManager.IsTradingTime(getContext());
        boolean isTraidingTimeChanged = false;

		// Also true on the first call, when no value is stored yet, so the result view and
		// snapshot chart get their initial trading-time mode.
		if (_lastIsTradingTimeValue == null || _lastIsTradingTimeValue != isTradingTime) {
            isTraidingTimeChanged = true;

			Logger.Log("PDI", "Product Search Trading Time Changed");
            _lastIsTradingTimeValue = isTradingTime;

            Logger.Log("PDI", "Product Search current state " + _currentState);

                // The result view exists only after the first search; the snapshot view is built
                // in the constructor.
                if (_productSearchResult != null)
                    _productSearchResult.ChangeTradingBehaviour(isTradingTime);
			if (_realtimeSnapshotView != null)
				_realtimeSnapshotView.UpdateChartTradingTimeChanged(isTradingTime);
        }

        return isTraidingTimeChanged;
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

        // Back is consumed only when OnBackEvent handles it (snapshot state); the search key is
        // always swallowed; any other key returns false so the host can handle it.
        switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				result = OnBackEvent();
				break;
			case KeyEvent.KEYCODE_SEARCH:
				result = true;
				break;
		}

        return result;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	switch (requestCode) {
		case UNDERLYING_SEARCH_ACTIVITY_REQUEST_CODE:
			
			// A cancelled search leaves the current underlying and stepper as they were.
			if (resultCode == Activity.RESULT_OK) {
		        Bundle customdataBundle = data.getExtras();

                Underlying newUnderlying = new Underlying();

                newUnderlying.SetID(customdataBundle.getLong("UnderlyingID"));
                newUnderlying.SetFullName(customdataBundle.getString("UnderlyingName"));

                // The realtime adapter, identifier and schema are copied only when the identifier
                // key is present.
                if (customdataBundle.containsKey("RealtimeIdentifier"))
                {
                    newUnderlying.SetRealtimeAdatper(customdataBundle.getString("RealtimeAdapter"));
                    newUnderlying.SetRealtimeIdentifier(customdataBundle.getString("RealtimeIdentifier"));
                    newUnderlying.SetRealtimeSchema(customdataBundle.getString("RealtimeSchema"));
                }

				if (customdataBundle.containsKey("Price"))
					newUnderlying.SetPrice(new BigDecimal(customdataBundle.getDouble("Price")));

				if (customdataBundle.containsKey("PriceDayClosed")) {
					newUnderlying.SetPriceDayClosed(new BigDecimal(customdataBundle.getDouble("PriceDayClosed")));
				}
				// Runs after price and close are set, since the change percentage is derived from
				// both; either may still be unset if its key was missing.
				newUnderlying.CalculateChangePercent();

				newUnderlying.SetFormat(customdataBundle.getString("Format"));

				newUnderlying.SetCurrency(customdataBundle.getString("Currency"));

				// A filter delivered with the result is stored on the underlying, and
				// StartUpdateUnderlyingFilter then makes no network request. Filter keys that are
				// missing keep the UnderlyingFilter's own values.
				boolean hasFilter = customdataBundle.getBoolean("HasFilter", false);
				if (hasFilter) {
					UnderlyingFilter filter = new UnderlyingFilter();
					if (customdataBundle.containsKey("MaxLeverage")) {
						filter.setMaxLeverage(customdataBundle.getDouble("MaxLeverage"));
					}
					if (customdataBundle.containsKey("MaxStrike")) {
						filter.setMaxStrike(customdataBundle.getDouble("MaxStrike"));
					}
					if (customdataBundle.containsKey("MinStrike")) {
						filter.setMinStrike(customdataBundle.getDouble("MinStrike"));
					}
					newUnderlying.setFilter(filter);
				}

				_currentUnderlying = newUnderlying;
				
				UpdateUnderlyingData(true);
			} 
			
			break;

		default:
			break;
		}
    }
    
    private boolean OnBackEvent(){
    	boolean result = false;
    	
    	switch (_currentState) {
		case RealtimeItemSnapshot:
				
        		// The results panel is refreshed with the stored search parameters and current
        		// underlying while the animator slides back to the search form.
        		ShowProductSearchResult(false);
			
			// Back is reported handled only in snapshot state; on the search form the host's
			// default back handling runs.
			result = true;
			break;

		default:
			break;
		}
    	
    	return result;
    }
    
    private void ShowSingleProduct(Derivative derivative, boolean fromRight) {
    	
				_logo.ShowShareButton();
		        _logo.ShowButtonBack();
        // Records the state left; orientation handling below then sees the snapshot state.
        _previousState = _currentState;
    	_currentState = ActivityState.RealtimeItemSnapshot;
    	
    	ChangeScreenOrientation();

    	// fromRight selects the slide-left animations (new view enters from the right); false uses
    	// the slide-right set.
    	_viewAnimatorMain.setInAnimation(_viewAnimatorMain.getContext(), fromRight ? R.anim.slide_left_full : R.anim.slide_right_full);
		_viewAnimatorMain.setOutAnimation(_viewAnimatorMain.getContext(), fromRight ? R.anim.slide_left_null : R.anim.slide_right_null);
    	_viewAnimatorMain.setDisplayedChild(_SNAPSHOT_VIEW_INDEX);
    	
    	if (derivative != null) {
    		
    		// The derivative is wrapped as a product-type realtime item because the snapshot view
    		// displays realtime items.
    		RealtimeItem item = new RealtimeItem();
    		item.Type = RealtimeItem.RealtimeType.Product;
    		item.SetDerivative(derivative);

			RealtimeItemAdapterListener realtimeItemListener = new RealtimeItemAdapterListener() {

				@Override
				public void OpenAddProduct() {
				}

				@Override
				public void OpenUnderlyingSelected(View header, RealtimeItem item) {
				}

				@Override
				public void OpenTradeProduct(Derivative derivative) {
					// Trading from the snapshot always opens the partner dialog in the buyer
					// direction.
					ShowTradingPartnerList(derivative, TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
				}

				@Override
				public void OnWatchlistEmptied() {
				}

				@Override
				public void OnRealtimeItemClicked() {
					// Tapping the snapshot item returns to the results, like back.
					ShowProductSearchResult(false);
				}

				@Override
				public void OpenProductSearch(Underlying underlying) {
				}

				@Override
				public void OpenNews(Underlying u) {
				}

				@Override
				public void OpenContainedUnderlyings(RealtimeItem item) {

				}
			};

    		_realtimeSnapshotView.Update(item, false, realtimeItemListener);
    	}
    }
    
    private void ShowProductSearchResult(boolean startSearch) {
    	
        _logo.ShowAppName();
        _logo.HideButtonBack();
        _previousState = _currentState;
    	_currentState = ActivityState.SearchForm;

    	ChangeScreenOrientation();
    	
    	// The result view is created once on first use and kept in the results layout; later calls
    	// reuse it and its listeners.
    	if (_productSearchResult == null) {
    		_productSearchResult = new ProductSearchResult(getContext());
    		_productSearchResult.SetProductDetailOverviewListener(onProductDetailOverviewListener);
            _productSearchResult.SetButtonShowSearchContentOnClickListener(ButtonCloseSearchResultOnClickListener);
        	_layoutProductSearchResult.addView(_productSearchResult);
    	}

		_layoutProductSearchResult.setVisibility(VISIBLE);
		//Move Screen to Right
		if (_viewAnimatorMain.getDisplayedChild() != 0) {
			_viewAnimatorMain.setInAnimation(_viewAnimatorMain.getContext(), R.anim.slide_right_full);
			_viewAnimatorMain.setOutAnimation(_viewAnimatorMain.getContext(), R.anim.slide_right_null);
			_viewAnimatorMain.setDisplayedChild(0);
		}

		// Requests results on every call, also when returning from the snapshot, using
		// _searchParameters from the latest StartSearch.
		_productSearchResult.StartUpdateSearchResult(_searchParameters, _currentUnderlying);
    }    

    private void ShowTradingPartnerList(Derivative derivative, TradersBoxEnumAndConstant.TradingPartnerType direction) {
		DialogHelper.OpenTrading(getContext(), derivative, direction);
    }
        
    private void UpdateUI() {
    	
    	// Stays visible until PostExecute hides it after the background lookup.
    	_progressBar.setVisibility(VISIBLE);

		IAsyncHandler<Void, Void> handler = new IAsyncHandler<Void, Void>() {
			@Override
			public Void ExecuteTask(Void input) {

				// Runs on the AsyncTask worker thread; the null check skips the lookup when no
				// context is present, leaving the underlying unchanged.
				if (getContext() != null) {
					_lastSearchUnderlyingID = DictionaryStorageHelper.GetLastSearchUnderlyingID(getContext());

					// An underlying that is already set is kept; otherwise the last searched one
					// (stored id > 0) is loaded, or the DAX underlying when none was stored.
					if (_currentUnderlying == null) {
						if (_lastSearchUnderlyingID > 0) {
							_currentUnderlying = UnderlyingDataManager.GetUnderlyingByID(getContext(), _lastSearchUnderlyingID);
						} else {
							_currentUnderlying = UnderlyingDataManager.GetDaxUnderlying(getContext());
						}
					}
				}
				return null;
			}

			@Override
			public void PostExecute(Void result) {

				// PostExecute runs on the UI thread, where the progress bar and stepper may be
				// changed.
				_progressBar.setVisibility(GONE);

				// false keeps the stepper on its current step instead of jumping to the direction
				// step.
				UpdateUnderlyingData(false);

			}
		};

		AsyncTask<Void, Void, Void> task = new GetCurrentUnderlyingTask(handler);
		task.execute();
    }
    
    private void UpdateUnderlyingData(boolean underlyingSelected) {
    	
    	if (_currentUnderlying == null) {
    		
        	_stepperView.SetContentObject(null);
    		
    	} else {
            // Quote stream registration for the underlying runs as background task 2, routed back
            // into CallTask.
            BackgroundTaskHelper.StartATask(_UPDATE_QUOTESTREAM_UNDERLYING_TASK_ID, this);

			StartUpdateUnderlyingFilter();

			// Default Parameter setzen, falls noch keine gespeichert wurden
			_lastSearchLeverage = "";
			_lastSearchDerivativeType = TradersBoxEnumAndConstant.SearchProductType.Long.toString();
			_lastSearchCriteria = TradersBoxEnumAndConstant.SearchParameterType.FirstStrike.toString();
			
			String lastSearchParameters = DictionaryStorageHelper.GetLastSearchParameters(getContext());
			if (!StringHelper.StringIsNullOrEmpty(lastSearchParameters)) {
				String[] paramValues = lastSearchParameters.split(";");
				// The stored value has four ";"-separated fields:
				// direction;criterion;leverage;underlyingID. For current ID 42,
				// "Short;Leverage;5;42" restores Short, Leverage and "5"; "Short;Leverage;5;7"
				// restores nothing.
				if (paramValues.length > 3) {
					if (String.valueOf(_currentUnderlying.GetID()).equals(paramValues[3])) {
						_lastSearchDerivativeType = paramValues[0];
						_lastSearchCriteria = paramValues[1];
						
						// An empty stored leverage keeps the default empty leverage.
						if (!StringHelper.StringIsNullOrEmpty(paramValues[2]))
							_lastSearchLeverage = paramValues[2];
					}
				}
			}
			
			// The underlying price is rounded by DecimalHelper and formatted with grouping and up
			// to four decimals in German notation; with no price the field is empty.
			_lastSearchPrice = _currentUnderlying.GetPrice() != null ? DecimalHelper.GetGermanStringWithFormat(DecimalHelper.RoundDecimalToFirstTwoSignificantDigits(_currentUnderlying.GetPrice().doubleValue()).doubleValue(), "#,##0.####") : "";
			
			ProductSearchMaskModel currentValues = new ProductSearchMaskModel();
	        currentValues.setUnderlying(_currentUnderlying);
	        currentValues.setDirection(_lastSearchDerivativeType);
	        currentValues.setValueType(_lastSearchCriteria);
	        currentValues.setLeverage(_lastSearchLeverage);
	        currentValues.setUnderlyingPrice(_lastSearchPrice);
	        
	    	_stepperView.SetContentObject(currentValues);
	    	
	    				// true after a fresh underlying selection, moving the user on to the
	    				// direction step.
	    				if (underlyingSelected)
			_stepperView.SetSelectedIndex(1);
    	}
    }
    
    private void StartUpdateUnderlyingFilter() { 
    	// Only fetched when the underlying has no filter yet; a filter from the search result or
    	// an earlier response is kept.
    	if (_currentUnderlying.getFilter() == null) {
    		JsonRequest<JSONObject> request = new UnderlyingFilterRequestManager().Create(_currentUnderlying.GetID(), new IRequestListener<Long, UnderlyingFilter>() {
				
				@Override
				public void OnSuccess(Tuple<Long, UnderlyingFilter> result) {
					// Responses are matched against the current underlying's id, so a late reply
					// for an underlying the user has since replaced is ignored.
					if (result != null && _currentUnderlying != null && result.getT() == _currentUnderlying.GetID()) {
						// A null filter is replaced by an empty one, so the underlying counts as
						// having a filter and is not requested again.
						_currentUnderlying.setFilter(result.getS() != null ? result.getS() : new UnderlyingFilter());
						
						if (_underlyingFilterListener != null)
							_underlyingFilterListener.onUpdated();
					}
				}
				
				@Override
				public void OnFailed(Long input, RequestErrorModel error) {
					// On failure an empty filter is stored as well, so the leverage/price step is
					// still notified and no retry follows.
					if (_currentUnderlying != null && input == _currentUnderlying.GetID()) {
						_currentUnderlying.setFilter(new UnderlyingFilter());

						if (_underlyingFilterListener != null)
							_underlyingFilterListener.onUpdated();
					}
				}
			});
    		// The request queue is obtained with the application context.
    		RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
    	}
	}
    
    private void StartSearch(ProductSearchMaskModel resultModel) {
    	
        /*
		Parameter
		fui: FUI-ID des Underlyings
		subtype: produkttyp auf den der Parameter zutrifft (long, short)
		fsa: Basispreis (Strike). Immer deutsches Zahlenformat (kein Tausender-Trennpunkt, Komma als Dezimal-Separator)
		leo: Hebel
        */
        
        // Wenn Parameter fehlen, mache kein Search
        if (resultModel == null || resultModel.getUnderlying() == null || resultModel.getUnderlying().GetID() == 0 ||
				(StringHelper.StringIsNullOrEmpty(resultModel.getUnderlyingPrice()) && StringHelper.StringIsNullOrEmpty(resultModel.getLeverage())))
        	return;
        
    	// Criteria are stored before the value is parsed, so they are kept even when parsing fails
    	// below.
    	UpdateLastSearchCriteria(resultModel);
    	
    	// ProduktTyp
    	String productType = resultModel.getDirection().toString();
    	
    	_searchParameters = new LinkedHashMap<String, String>();
    	_searchParameters.put("fui", resultModel.getUnderlying().GetID() + "");
    	// The direction is sent lower-case, e.g. "long" or "short".
    	_searchParameters.put("subtype", productType.toLowerCase());
    	
		double tmpParsedValue = 0;
		
    	String paramValue = null;
        String paramTrackingValue = null;
    	
    	boolean strike = resultModel.getValueType() == TradersBoxEnumAndConstant.SearchParameterType.FirstStrike;
    	
    	// The criterion decides which input is sent: the underlying price for a strike search, the
    	// leverage otherwise.
    	String text = strike ? resultModel.getUnderlyingPrice() : resultModel.getLeverage();
		
		try {
			// Bereite den gleichen Wert für URL & Tracking auf
			tmpParsedValue = DecimalHelper.ParseGermanNumberAsDouble(text);
			// URL
            paramValue = DecimalHelper.GetGermanStringWithoutGrouping(tmpParsedValue);
			// Tracking
            paramTrackingValue = DecimalHelper.GetBigDecimalAsGermanString(BigDecimal.valueOf(tmpParsedValue));
		} catch (Exception e) {
            Logger.Log(this, e);
		}

        // If parsing threw, paramTrackingValue is still null and neither the results panel nor
        // tracking is touched.
        if (paramTrackingValue != null)
        {
            if (strike){
                _searchParameters.put("fsa", paramValue);
            } else {
    	        _searchParameters.put("leo", paramValue); 
            }
    	
            ShowProductSearchResult(true);
    	
            // Tracking für Search
            String trackingCategory = "ProductSearch";
            // The action joins direction and criterion, e.g. "Long" plus "Leverage" gives
            // "LongLeverage".
            String trackingAction = resultModel.getDirection().toString() + (strike ? "Baseprice" : "Leverage");
            String trackinLabel = resultModel.getUnderlying().GetFullNameOriginal();
            
            // Versuche zu parsen für Tracking als int, fallback 0
            int trackingValue = 0;
        
            try {
                // Rounded to the nearest whole number for the event value: 1234.5 becomes 1235; it
                // stays 0 if this throws.
                trackingValue = (int)Math.round(tmpParsedValue);
            }
            catch (Exception e){
                Logger.Log(this, e);
            }
        
            Logger.Log(this, "Tracking Product Search " + trackingCategory + " - " + trackingAction + " - " + trackinLabel + " - " + trackingValue);
        
            TrackingManager.GetTracker(getContext()).trackEvent(trackingCategory, trackingAction, trackinLabel, trackingValue);
	    }
    }
    
    private void UpdateLastSearchCriteria(ProductSearchMaskModel resultModel) {
    	// The string built here is the one UpdateUnderlyingData splits on ";" and accepts only
    	// when its fourth field equals the current underlying's id.
    	StringBuilder value = new StringBuilder();
    	
    	// Trennzeichen: ";",  
    	// Aufbau: 1.Long/Short, 2.Leverage/Strike), 3.Leverage(Double), 4.Underlying ID
    	value.append(resultModel.getDirection().toString());
    	value.append(";");
    	value.append(resultModel.getValueType().toString());
    	value.append(";");
    	
    	// The leverage field is overwritten only by a leverage search, so a later strike search
    	// keeps the last leverage: after leverage "5", a strike search on 42 stores
    	// "Long;FirstStrike;5;42".
    	if (resultModel.getValueType() == TradersBoxEnumAndConstant.SearchParameterType.Leverage)
    		_lastSearchLeverage = resultModel.getLeverage();
    	
    	value.append(StringHelper.StringIsNullOrEmpty(_lastSearchLeverage) ? "" : _lastSearchLeverage);
    	value.append(";");
    	value.append(resultModel.getUnderlying().GetID());
    	
    	// The id is also stored on its own; UpdateUI reads it on the next start to reload this
    	// underlying.
    	DictionaryStorageHelper.AddLastSearchUnderlyingID(getContext(), resultModel.getUnderlying().GetID());
    	DictionaryStorageHelper.AddLastSearchParameters(getContext(), value.toString());
    }
    
	/**
	 * Static, so the task holds only the handler passed in; doInBackground calls ExecuteTask on a
	 * worker thread and onPostExecute calls PostExecute on the UI thread.
	 */
	private static class GetCurrentUnderlyingTask extends AsyncTask<Void, Void, Void> {    
        
        private IAsyncHandler<Void, Void> _asyncHandler;
        
        public GetCurrentUnderlyingTask(IAsyncHandler<Void, Void> asyncHandler) {
            
            this._asyncHandler = asyncHandler;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            
            _asyncHandler.ExecuteTask(null);
            return null;
        }
        
        protected void onPostExecute(Void result) {
            
            if (this._asyncHandler != null)
                this._asyncHandler.PostExecute(result);
        }
    }

	public void ProcessResponse() {
		
	}

	public void HandlerError() {
		
	}

	public void CallTask(int taskId) {
        switch (taskId) {
			case _UPDATE_QUOTESTREAM_UNDERLYING_TASK_ID:
				// Registers the current underlying for quote streaming under the "Underlying" key;
				// other task ids are ignored.
				QuoteStreamHelper.RegisterSingleUnderlying("Underlying", _currentUnderlying);
				break;

			default:
				break;
		}
	}

	protected void UpdateFunctionAfterTask(int taskId) {
	}
	
	public void ChangeScreenOrientation() {
		
		// The snapshot view chooses its own orientation; in every other case the screen is locked
		// to portrait, which needs the context to be an Activity.
		if (_currentState == ActivityState.RealtimeItemSnapshot
				&& _realtimeSnapshotView != null) {
			
			_realtimeSnapshotView.ChangeScreenOrientation();
		} else {
			((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public Derivative GetCurrentProduct(){
		
		// A product is returned only while the snapshot is the current state; on the search form
		// the result is null.
		if (_currentState == ActivityState.RealtimeItemSnapshot
				&& _realtimeSnapshotView != null) {
					
			return _realtimeSnapshotView.GetSnapshotView().GetDerivative();
		} else 
			return null;
	}
}
