/*
 * A scrolling view that loads the products for one daily entry and lists them grouped by
 * derivative type. The constructor builds a frame that holds a progress/error view and an empty,
 * vertical product list. RequestProductData fetches the products for the entry's instruments over
 * HTTP. On success, CreateProductList sorts them and, for each type group, adds a headline, one
 * overview per product and a link to the product search. The _productIsRequested flag makes
 * further calls do nothing once a response has arrived, until the reload button clears it. Link
 * clicks go to the IDailyDetailProductListener with the underlying id kept in the link's tag.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.Communication.HttpRequest;
import Smarthouse.Mobile.AndroidCore.Communication.Request;
import Smarthouse.Mobile.AndroidCore.Communication.RequestListener;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DerivativeType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.IWatchlistChangeListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.ProductDetailOverview;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DerivativeImporter;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DailyDetailProductView extends ScrollView {
    private final LinearLayout _layoutProductView;
    /**
     * Handed to every ProductDetailOverview built in CreateProductList, so it must be set before
     * the data arrives to reach them; it may still be null.
     */
    private ProductDetailOverview.IProductDetailOverviewListener _productDetailOverviewListener;
    /**
     * May stay null; link clicks are then ignored.
     */
    private IDailyDetailProductListener _dailyDetailProductListener;
    /**
     * Text appearance for the type headlines, taken once from the content style.
     */
    int _headlineStyle;
    private ProgressAndErrorView _progressAndErrorView;
    /**
     * Set only when a response (success or failure) has arrived; while a request is in flight it
     * is still false, so another call starts a second request.
     */
    private boolean _productIsRequested = false;

    public DailyDetailProductView(Context context, final DailyData dailyData, DailyContentStyle contentStyle) {
        super(context);
        LinearLayoutHelper.SetLayout(this, true, false, 0.0F);
        setVerticalScrollBarEnabled(false);

        _headlineStyle = contentStyle.GetHeadlineTextAppearance();
        final FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayoutHelper.SetLayout(frameLayout, true, false);
        frameLayout.setForegroundGravity(Gravity.CENTER);

        addView(frameLayout);

        _progressAndErrorView = new ProgressAndErrorView(getContext());
        _progressAndErrorView.setGravity(Gravity.CENTER);
        FrameLayoutHelper.SetLayout(_progressAndErrorView, true, false);
        // Pushes the progress/error view 40 dip down from the top of the frame.
        FrameLayoutHelper.SetMargin(_progressAndErrorView, 0, UIHelper.getInstance().getDipInPixel(40), 0, 0);
        _progressAndErrorView.SetOnButtonReloadClickListener(new ProgressAndErrorView.OnButtonReloadClickListener() {
            @Override
            public void onButtonReloadClick(boolean buttonReloadVisibility) {
                // Clearing the flag first is needed, otherwise the guard in RequestProductData
                // would swallow the retry.
                _productIsRequested = false;
                RequestProductData(dailyData);
            }
        });
        frameLayout.addView(_progressAndErrorView);


        _layoutProductView = new LinearLayout(getContext());
        _layoutProductView.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(_layoutProductView);
    }

    public void SetDailyDetailProductListener(IDailyDetailProductListener dailyDetailProductListener) {
        _dailyDetailProductListener = dailyDetailProductListener;
    }

    public void SetProductDetailOverviewListener(ProductDetailOverview.IProductDetailOverviewListener productDetailOverviewListener) {
        _productDetailOverviewListener = productDetailOverviewListener;
    }

    public void RequestProductData(DailyData dailyData) {
        if (!_productIsRequested) {
            // The list stays hidden while loading or showing an error; only a successful,
            // non-empty result makes it visible again.
            _layoutProductView.setVisibility(GONE);
            // A null or empty instrument list shows the no-product message without sending any
            // request.
            if (dailyData.GetInstruments() == null || dailyData.GetInstruments().isEmpty()) {
                _progressAndErrorView.ShowError(R.string.no_product);
            } else {
                _progressAndErrorView.ToggleProgressBar(true);
                // Builds the query fragment from the instrument ids; for ids "A" and "B" the
                // result is "&instrumentIds=A,B," including the trailing comma.
                String instruments = "&instrumentIds=";
                for (String underlying : dailyData.GetInstruments()) {
                    instruments += underlying + ",";
                }

                DerivativeImporter importer = new DerivativeImporter();
                importer.SetParameters(3, instruments, dailyData.GetInstruments().size());
                HttpRequest<String, String> request = importer.CreateHttpRequest("", 0);
                request.AddRequestListener(new RequestListener<String, String>() {


                    @Override
                    protected void OnSuccess(Request<String, String> request) {
                        // Set in both callbacks so that only the reload button, not a repeated
                        // call, can trigger a new request.
                        _productIsRequested = true;
                        // The parsed result is read from the importer attached to the finished
                        // request.
                        ArrayList<Derivative> derivatives = ((DerivativeImporter) request.GetImporter()).GetSearchResults();
                        if (derivatives == null || derivatives.isEmpty()) {
                            _progressAndErrorView.ShowError(R.string.no_product);
                            _layoutProductView.setVisibility(GONE);
                        } else {
                            // Registered under the same "DailyProducts" key that the watchlist
                            // listeners use in CreateProductList.
                            QuoteStreamHelper.RegisterProductListAsync("DailyProducts", derivatives, DerivativeDataManager.IsTradingTime(getContext()));
                            CreateProductList(derivatives);
                            // Hides the progress indicator now that the list has been built.
                            _progressAndErrorView.ToggleProgressBar(false);
                            _layoutProductView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    protected void OnFailure(Request<String, String> request) {
                        _productIsRequested = true;
                        // This variant shows a reload button, whose click runs the listener set in
                        // the constructor.
                        _progressAndErrorView.ShowError(R.string.product_cannot_load, true, R.string.reload);
                        _layoutProductView.setVisibility(GONE);
                    }
                });
                // Execution does not block here; the list is built later in OnSuccess.
                request.Execute();
            }
        }
    }

    /**
     * Expects a non-empty list, because the last element is read after the loop; it sorts the
     * caller's list in place.
     */
    private void CreateProductList(ArrayList<Derivative> derivatives) {
        final LinearLayout layoutProductList = _layoutProductView;
        ArrayList<IWatchlistChangeListener> listeners = new ArrayList<>();
        Collections.sort(derivatives, new Comparator<Derivative>() {
            public int compare(Derivative derivative1, Derivative derivative2) {
                // Types are ordered by descending enum order, and ties by ascending type name; for
                // example, two products of the same type named "B" and "A" come out as "A", "B",
                // and any type declared later in the enum comes before them.
                int ret = derivative2.GetDerivativeType().compareTo(derivative1.GetDerivativeType()); // sort descending
                if (ret == 0)
                    ret = derivative1.GetDerivativeTypeName().compareTo(derivative2.GetDerivativeTypeName());
                return ret;
            }
        });

        // Starting at null makes the first product open a group, and the search link call for that
        // null type adds nothing.
        DerivativeType.Type oldDerivativeType = null;
        int padding = UIHelper.getInstance().getDipInPixel(15);

        for (Derivative derivative : derivatives) {
            // Only a positive fui gets an Underlying attached with that id.
            if (derivative.fui > 0) {
                Underlying underlying = new Underlying();
                underlying.SetID(derivative.fui);
                derivative.SetUnderlying(underlying);
            }

            // Because the sort keeps each type in one contiguous run, a change of type here marks
            // the start of a new group.
            if (derivative.GetDerivativeType() != oldDerivativeType) {
                // link to the product search for the previous type
                AddToProductSearchText(layoutProductList, padding, oldDerivativeType, derivative);

                // headline "Current products"
                TextView textView = new TextView(getContext());
                // Maps the type to its headline resource, with unlisted types falling back to the
                // generic text.
                textView.setText(GetHeadlineText(derivative.GetDerivativeType()));
                TextAppearanceHelper.SetTextAppearance(textView, _headlineStyle);
                textView.setPadding(padding, padding, padding, padding);
                layoutProductList.addView(textView);
                oldDerivativeType = derivative.GetDerivativeType();
            }

            // product detail overview
            ProductDetailOverview productDetailOverview = new ProductDetailOverview(getContext(), derivative);
            productDetailOverview.setProductDetailOverviewListener(_productDetailOverviewListener);
            layoutProductList.addView(productDetailOverview);
            // Each overview is collected so that all of them can be registered for watchlist
            // changes at once after the loop.
            listeners.add(productDetailOverview);
        }

        // link to the product search for the last type
        Derivative lastDerivative = derivatives.get(derivatives.size() - 1);
        // Adds the closing link for the final group, which the loop never reaches because no later
        // type change follows it.
        AddToProductSearchText(layoutProductList, padding, oldDerivativeType, lastDerivative);

        // register the overviews for watchlist changes
        WatchlistDataManager.AddWatchlistChangeListener("DailyProducts", listeners);
    }

    /**
     * Adds nothing when type is null, which is the case before the first group.
     */
    private void AddToProductSearchText(LinearLayout layoutProductList, int padding, DerivativeType.Type type, Derivative derivative) {
        if (type != null) {
            final TextView button = new TextView(getContext());
            button.setText(GetToProductSearchText(type));
            button.setPadding(padding, padding, padding, padding);
            TextAppearanceHelper.SetTextAppearance(button, ViewHelper.GetInstrumentNameTextAppearance(getContext()));
            layoutProductList.addView(button);


            // link button clicked
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read back from the tag at click time; a null tag or a missing
                    // listener makes the click do nothing.
                    Long underlyingId = (Long) v.getTag();
                    if (underlyingId != null && _dailyDetailProductListener != null) {
                        _dailyDetailProductListener.OnProductSearchClicked(underlyingId);
                    }
                }
            });

            // The tag is set after the click listener, which is fine because it is only read when
            // a click happens.
            button.setTag(derivative.fui);
        }

    }

    /**
     * Returns a string resource id; MiniFuture, Option, TurboOption and UnlimitedTurbo have their
     * own texts, and every other type gets the generic current-products text.
     */
    private static int GetHeadlineText(DerivativeType.Type type) {
        int resourceId;
        switch (type) {
            case MiniFuture:
                resourceId = R.string.current_minifutures;
                break;
            case Option:
                resourceId = R.string.current_options;
                break;
            case TurboOption:
                resourceId = R.string.current_turbos;
                break;
            case UnlimitedTurbo:
                resourceId = R.string.current_unlimitedturbos;
                break;
            default:
                resourceId = R.string.current_products;
        }
        return resourceId;
    }

    /**
     * Same mapping as GetHeadlineText but to the search-link texts, again with a generic fallback
     * for other types.
     */
    private static int GetToProductSearchText(DerivativeType.Type type) {
        int resourceId;
        switch (type) {
            case MiniFuture:
                resourceId = R.string.to_minifutures_search;
                break;
            case Option:
                resourceId = R.string.to_options_search;
                break;
            case TurboOption:
                resourceId = R.string.to_turbos_search;
                break;
            case UnlimitedTurbo:
                resourceId = R.string.to_unlimitedturbos_search;
                break;
            default:
                resourceId = R.string.to_products_search;
        }
        return resourceId;
    }

    /**
     * Receives the underlying id stored on a clicked product-search link.
     */
    public interface IDailyDetailProductListener {
        void OnProductSearchClicked(long underlyingFi);
    }
}
