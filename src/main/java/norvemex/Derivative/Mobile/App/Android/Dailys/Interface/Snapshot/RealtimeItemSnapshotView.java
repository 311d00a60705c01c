/*
 * Shows one quote item as a vertical stack: a header row for the item on top and, below it, a
 * scrollable snapshot panel with a trade button floating at its bottom-right corner. Update throws
 * away all child views and rebuilds them for a new item. It picks a derivative or an underlying
 * header depending on whether the item carries a derivative, and hands loading to a new
 * SnapshotView. The trade button's visibility is recomputed whenever the item is built, the panel
 * reports a loaded product, or trading time changes. The other public methods forward to the
 * current header and panel and do nothing before the first Update.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IWatchlistChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.RealtimeItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.DerivativeRealtimeItemView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.IRealtimeItemView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.RealtimeItemAdapterListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Realtime.UnderlyingRealtimeItemView;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class RealtimeItemSnapshotView extends LinearLayout implements IWatchlistChangeListener {

	private ImageView tradingButton;
	/**
	 * Header view built by the last Update; the trade button click and trading-time updates read
	 * the current item back from it.
	 */
	private IRealtimeItemView realtimeItemView;
	/**
	 * Panel built by the last Update; it is null until then, which is why every forwarding method
	 * checks it first.
	 */
	private SnapshotView snapshotView;

	public RealtimeItemSnapshotView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LinearLayoutHelper.SetLayout(this, true, true, 0);
	}

	public void Update(RealtimeItem realtimeItem, boolean isFromWatchlist,
					   final RealtimeItemAdapterListener realtimeItemAdapterListener) {
		// Clears the header and panel from any earlier call, so a second Update replaces the
		// content rather than stacking it.
		this.removeAllViews();

		View realtimeView;
		// realtimeItem must not be null here; a null derivative selects the underlying header
		// instead of the derivative one.
		if (realtimeItem.GetDerivative() != null) {
			realtimeView = new DerivativeRealtimeItemView(getContext(), realtimeItem);
		} else {
			realtimeView = new UnderlyingRealtimeItemView(getContext(), realtimeItem, true);
		}
		realtimeItemView = (IRealtimeItemView) realtimeView;
		LinearLayoutHelper.SetLayout(realtimeView, true, false, 0);

		// Search results is the default list type; the flag only switches it to the watchlist.
		TradersBoxEnumAndConstant.ProductListType type = TradersBoxEnumAndConstant.ProductListType.SearchResult;
		if (isFromWatchlist) {
			type = TradersBoxEnumAndConstant.ProductListType.Watchlist;
		}
		// The outgoing panel drops its high-resolution chart listener before it is replaced, so
		// only the newest panel stays registered.
		if (snapshotView != null) snapshotView.RemoveHighResolutionChartListener();
		snapshotView = new SnapshotView(getContext(), type);
		snapshotView.SetRealtimeItemAdapterListener(realtimeItemAdapterListener);

		LinearLayoutHelper.SetLayout(snapshotView, true, true, 0);
		// When the panel finishes loading, the button is checked again against the loaded
		// derivative, which can differ from the one known at build time.
		snapshotView.SetProductLoadedListenser(new ProductLoadedListenser() {
			@Override
			public void OnLoaded(Derivative derivative) {
				UpdateTradingButton(derivative);
			}
		});
		snapshotView.StartLoadRealtimeItem(realtimeItem);

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setFillViewport(true);
		scrollView.setVerticalScrollBarEnabled(false);
		RelativeLayoutHelper.SetLayout(scrollView, true, true);
		scrollView.addView(snapshotView);

		// 5 dp converted to pixels, used as the button's right and bottom margin.
		int tradingButtonMargin = UIHelper.getInstance().getDipInPixel(5);

		tradingButton = new ImageView(getContext());
		tradingButton.setImageResource(R.drawable.trading_button);
		RelativeLayoutHelper.SetLayout(tradingButton, false, false);
		RelativeLayoutHelper.AddLayoutRule(tradingButton, RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayoutHelper.AddLayoutRule(tradingButton, RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayoutHelper.SetMargin(tradingButton, 0, 0, tradingButtonMargin, tradingButtonMargin);
		// A click opens trading for the derivative of the header's current item; with no listener,
		// item or derivative it does nothing.
		tradingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (realtimeItemAdapterListener != null && realtimeItemView != null
						&& realtimeItemView.GetRealtimeItem() != null
						&& realtimeItemView.GetRealtimeItem().GetDerivative() != null) {
					realtimeItemAdapterListener.OpenTradeProduct(realtimeItemView.GetRealtimeItem().GetDerivative());
				}
			}
		});

		// Sets the initial visibility before any load result arrives.
		UpdateTradingButton(realtimeItem != null ? realtimeItem.GetDerivative() : null);

		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		LinearLayoutHelper.SetLayout(relativeLayout, true, true, 0);
		// The scroll view is added first so the button, added after it, draws above it.
		relativeLayout.addView(scrollView);
		relativeLayout.addView(tradingButton);

		this.addView(realtimeView);
		this.addView(relativeLayout);
	}

	private void UpdateTradingButton(Derivative realtimeItemDerivative) {
		if (tradingButton != null) {
			// The button shows only when a derivative exists, the data manager reports it
			// tradeable, and the derivative's own show-trade-button flag is set. Otherwise it is
			// INVISIBLE and still keeps its space in the layout. Before the first Update
			// tradingButton is null and nothing happens.
			boolean hasDerivatives = realtimeItemDerivative != null
					&& DerivativeDataManager.ProductTradeable(getContext(), realtimeItemDerivative);
			boolean showTradeButton = hasDerivatives && realtimeItemDerivative.GetShowTradeButton();
			tradingButton.setVisibility(showTradeButton ? VISIBLE : INVISIBLE);
		}
	}

	public void UpdateIntradayChart() {
		if (snapshotView != null) snapshotView.UpdateIntradayChart();
	}

	/**
	 * Updates the header's tradable state and the panel first, then checks the trade button again
	 * against the header's current item.
	 */
	public void UpdateChartTradingTimeChanged(boolean isTradingTime) {
		if (realtimeItemView != null) realtimeItemView.UpdateProductTradable(isTradingTime);
		if (snapshotView != null) snapshotView.UpdateTradingTimeChanged(isTradingTime);
		if (realtimeItemView != null && realtimeItemView.GetRealtimeItem() != null) UpdateTradingButton(realtimeItemView.GetRealtimeItem().GetDerivative());
	}

	public SnapshotView GetSnapshotView() {
		return snapshotView;
	}

	public void ChangeScreenOrientation() {
		if (snapshotView != null) snapshotView.ChangeScreenOrientation();
	}

	@Override
	public void OnWatchlistProductChanged(String isin, boolean isAdded) {
		if (snapshotView != null) snapshotView.ProductAddOrRemove(isin, isAdded);
	}
}
