/*
 * Scrollable list of underlying overview rows, one per non-chart content item of a newsletter
 * page. Quote data is fetched in the background and pushed into the rows by matching each row's
 * tag against the underlying ID. The instrument IDs collected in the constructor are reused on
 * every performance update, either to fetch again or to show a loading state. US dailys also get
 * hot-stock, appointment and quarterly-figure blocks after the rows.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyDataContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.QuoteStreamHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DailyDetailMiniDailysView extends ScrollView implements DailyDetailView.IUnderlyingUpdateListener {

    /**
     * Instrument IDs in row order; each one is also the tag of its row view.
     */
    private final ArrayList<String> _underlyingIds = new ArrayList<>();

    public DailyDetailMiniDailysView(Context context, DailyData data, DailyContentStyle style) {
        super(context);

        LinearLayoutHelper.SetLayout(this, true, false, 0f);
        setVerticalScrollBarEnabled(false);

        if(data != null) {
            LinearLayout contentContainer = new LinearLayout(getContext());
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            addView(contentContainer);
            int rowCount = 0;
            for(final DailyDataContent content : data.GetContents()) {
                // rowCount counts added rows, not loop steps: for a USDaily with five non-chart
                // items it reaches 4 at the fifth item, and since 4 == 5 - 1, that item is left
                // out.
                if (!content.IsDayChart() && !content.IsMinutesChart() &&
                        (data.GetDailyEnum() != DailyEnum.USDaily || rowCount != data.GetContents().size() - 1)) {
                    _underlyingIds.add(content.GetInstrumentId());
                    DailyDetailUnderlyingOverviewView underlyingView = new DailyDetailUnderlyingOverviewView(context, data, style, content);
                    underlyingView.setTag(content.GetInstrumentId());
                    contentContainer.addView(underlyingView);
                    rowCount++;
                }
            }

           // Fetches quote data once for all rows right after they are added, so the tag lookups
           // can find them.
           UpdateUnderlyingViews(_underlyingIds);

            if(data.GetDailyEnum() == DailyEnum.USDaily)
            {
                DailyViewHelper.CreateTableView(contentContainer, data.GetHotstocks(), 0, style, Arrays.asList(2), Collections.<Integer>emptyList());
                DailyViewHelper.CreateTableView(contentContainer, data.GetAppointments(), 0, style, Arrays.asList(0), Collections.<Integer>emptyList());
                contentContainer.addView(DailyViewHelper.CreateBlock(context, data.GetQuarterlyFigures(), style, false));
            }
        }
    }

    /**
     * Each call starts a new GetUnderlyingsTask for the given IDs; PostExecute runs on the UI
     * thread once the fetch returns.
     */
    public void UpdateUnderlyingViews(ArrayList<String> underlyingIds) {
        GetUnderlyingsTask task = new GetUnderlyingsTask(getContext(), new IAsyncHandler<List<String>, List<Underlying>>() {
            @Override
            public List<Underlying> ExecuteTask(List<String> input) {
                return null;
            }

            @Override
            public void PostExecute(List<Underlying> result) {
                // A null or empty result leaves the rows unchanged.
                if (result != null && !result.isEmpty()) {
                    QuoteStreamHelper.RegisterUnderlingsAsync("MiniDailys", result);

                    for (Underlying underlying : result) {
                        // IDs are turned into strings to match the tags set from GetInstrumentId;
                        // underlyings without a matching row are skipped.
                        DailyDetailUnderlyingOverviewView view = (DailyDetailUnderlyingOverviewView) findViewWithTag("" + underlying.GetID());

                        if (view != null) {
                            view.UpdateUnderlying(underlying, false);
                        }
                    }
                }
            }
        });
        task.execute(underlyingIds);
    }

    @Override
    public void onUnderlyingUpdated(Underlying underlying, boolean isUpdatingPerformance) {
        // Only performance updates matter here, and the passed underlying is not used. All rows
        // are fetched again when the data manager allows showing performance; otherwise each row
        // shows its loading state.
        if(isUpdatingPerformance) {
            if(_underlyingIds != null && !_underlyingIds.isEmpty()) {
                if(UnderlyingDataManager.IsDailySafeToDisplayPerformance()) {
                    UpdateUnderlyingViews(_underlyingIds);
                } else {
                    for(String id : _underlyingIds) {
                        DailyDetailUnderlyingOverviewView view = (DailyDetailUnderlyingOverviewView) findViewWithTag("" + id);

                        if(view != null) {
                            view.ShowLoadingPerformance();
                        }
                    }
                }
            }
        }
    }

    /**
     * Being static, the task holds no implicit reference to this view, and it holds the context
     * only weakly. If the context has been collected, doInBackground returns null and PostExecute
     * gets null.
     */
    private static class GetUnderlyingsTask extends AsyncTask<List<String>, Long, List<Underlying>> {

        WeakReference<Context> _context;
        IAsyncHandler<List<String>, List<Underlying>> _asyncHandler;

        public GetUnderlyingsTask(Context context, IAsyncHandler<List<String>, List<Underlying>> asyncHandler) {
            _context = new WeakReference<>(context);

            _asyncHandler = asyncHandler;
        }

        @Override
        protected List<Underlying> doInBackground(List<String>... params) {
            return _context.get() == null ? null : UnderlyingDataManager.GetUnderlingByIDs(_context.get(), "", params[0], true);
        }

        @Override
        public void onPostExecute(List<Underlying> result) {
            if(_asyncHandler != null) {
                _asyncHandler.PostExecute(result);
            }
        }
    }
}
