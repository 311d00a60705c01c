/*
 * Shows trading partners in a two-column grid, with a progress and error view centred over it
 * while data is loading or missing. Loading is a chain of AsynchronousTask runs keyed by integer
 * ids: check whether a list is stored locally, then either load it from the database or fetch it
 * over the network. A fetched list is shown and then written back through another task. The fields
 * _tradingPartners, _isRequesting and _listInDatabase are shared between the doInBackground work,
 * the onPostExecute steps and the request callbacks. Save, reset and reload each show the progress
 * view and start a task whose follow-up updates the grid.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradingPartnerDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.TradingPartnerAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.AsynchronousTask;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TradingPartnerRequestManager;

import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class TradingPartnerList extends RelativeLayout {

    /**
     * Task ids read by both switches in StartATask; _SAVE_BROKER_UPDATE_TASK_ID has a
     * doInBackground branch but no onPostExecute branch, so it changes nothing on screen.
     */
    protected static final int _CHECK_LIST_EXISTS_TASK_ID = 1;
    protected static final int _LOAD_BROKER_LIST_TASK_ID = 2;
    private static final int _SAVE_BROKER_LIST_CHANGES_TASK_ID = 3;
    private static final int _RESET_BROKER_LIST_TASK_ID = 4;
    private static final int _SAVE_BROKER_UPDATE_TASK_ID = 5;

    /**
     * True from the moment StartTradingPartnerRequest runs until its success or failure callback.
     * The check and load follow-ups test it so that a second request is not queued while one is
     * pending.
     */
    private boolean _isRequesting;
    /**
     * Written by the doInBackground branch of the existence check and read only by that task's
     * onPostExecute branch.
     */
    private boolean _listInDatabase;
    private TradersBoxEnumAndConstant.TradingPartnerType _listType;

    private Derivative _derivative;
    private TradingPartnerAdapter _tradingPartnerAdapter;
    private GridView _listViewTradingPartner;
    private ProgressAndErrorView _progressAndErrorView;

    /**
     * Null until the first database load or network result; grid positions index straight into it,
     * because the adapter is built from this same list.
     */
    private ArrayList<TradingPartner> _tradingPartners;
    public void SetDerivative(Derivative derivative) {
        _derivative = derivative;
    }

    public Derivative GetDerivative() {
        return _derivative;
    }

    public interface OnItemClickedListener {
        void OnItemClicked(TradingPartner tradingPartner);
    }

    private OnItemClickedListener onItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public TradingPartnerList(Context context, TradersBoxEnumAndConstant.TradingPartnerType listType) {
        super(context);
        int margin = UIHelper.getInstance().getDipInPixel(10);

        _progressAndErrorView = new ProgressAndErrorView(context);
        RelativeLayoutHelper.SetLayout(_progressAndErrorView, false, false);
        RelativeLayoutHelper.AddLayoutRule(_progressAndErrorView, RelativeLayout.CENTER_IN_PARENT);

        _listViewTradingPartner = new GridView(context);
        _listViewTradingPartner.setNumColumns(2);

        //Should not be visible until load completed
        _listViewTradingPartner.setVisibility(View.INVISIBLE);
        _listViewTradingPartner.setCacheColorHint(Color.TRANSPARENT);
        _listViewTradingPartner.setVerticalScrollBarEnabled(false);

        _listViewTradingPartner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before any list exists, or when no listener is set, are
                // ignored.
                if (_tradingPartners != null && onItemClickedListener != null) {
                    onItemClickedListener.OnItemClicked(_tradingPartners.get(position));
                }
            }
        });
        _listViewTradingPartner.setVerticalSpacing(margin);
        _listViewTradingPartner.setHorizontalSpacing(margin);
        RelativeLayoutHelper.SetLayout(_listViewTradingPartner, true, true);
        RelativeLayoutHelper.SetMargin(_listViewTradingPartner, margin, margin, margin, margin);

        addView(_progressAndErrorView);
        addView(_listViewTradingPartner);

        // Construction immediately starts the existence check, so the progress view is what
        // appears first.
        StartUpdateTradingPartnerList(listType);
    }

    public TradersBoxEnumAndConstant.TradingPartnerType GetTradingPartnerType() {
        return _listType;
    }

    public void StartUpdateTradingPartnerList(TradersBoxEnumAndConstant.TradingPartnerType listType) {
        //Show Progress Bar
        _listViewTradingPartner.setVisibility(View.INVISIBLE);
        _progressAndErrorView.ShowProgressBar();
        _progressAndErrorView.setVisibility(View.VISIBLE);

        // Stored before the task starts because UpdateTradingPartnerList later builds the adapter
        // with this type.
        _listType = listType;
        StartATask(_CHECK_LIST_EXISTS_TASK_ID);
    }

    public void ChangeItemMode(TradersBoxEnumAndConstant.ListMode mode) {
        // Needs an adapter, which exists only after UpdateTradingPartnerList has shown a non-empty
        // list.
        _tradingPartnerAdapter.SetMode(mode);
    }


    public TradersBoxEnumAndConstant.ListMode GetListMode() {
        // Returns View as a constant; the adapter's current mode is not consulted.
        return TradersBoxEnumAndConstant.ListMode.View;
    }

    public void ReloadTradingParterList() {
        // Unlike StartUpdateTradingPartnerList, this leaves the grid visible and goes straight to
        // the database load, skipping the existence check.
        _progressAndErrorView.ShowProgressBar();
        _progressAndErrorView.setVisibility(View.VISIBLE);
        StartATask(_LOAD_BROKER_LIST_TASK_ID);
    }

    public void Reset() {
        //Show Progress Bar
        _progressAndErrorView.ShowProgressBar();
        _progressAndErrorView.setVisibility(View.VISIBLE);

        // Its follow-up starts the load task, so the grid is rebuilt from the database once the
        // reset finishes.
        StartATask(_RESET_BROKER_LIST_TASK_ID);
    }

    public void SaveTradingPartnerListUpdate() {
        //Show Progress Bar
        _progressAndErrorView.ShowProgressBar();
        _progressAndErrorView.setVisibility(View.VISIBLE);

        // Writes the current _tradingPartners; the follow-up hides the progress view and returns
        // the adapter to View mode.
        StartATask(_SAVE_BROKER_LIST_CHANGES_TASK_ID);
    }

    private void SaveChangesToDatabase() {
        TradingPartnerDataManager.UpdateTradingPartnerList(getContext(), _tradingPartners);
    }


    private void UpdateTradingPartnerList() {
        // A new adapter is built on every call. For a null or empty list the error text is shown
        // instead, and the grid keeps whatever visibility it had before.
        if (_tradingPartners != null && _tradingPartners.size() > 0) {
            _tradingPartnerAdapter = new TradingPartnerAdapter(getContext(), _tradingPartners, _listType);
            _listViewTradingPartner.setAdapter(_tradingPartnerAdapter);
            _listViewTradingPartner.setVisibility(View.VISIBLE);
            _progressAndErrorView.setVisibility(View.GONE);
        } else {
            _progressAndErrorView.ShowError("Kein Handel in Handelnsliste", false, "");
            _progressAndErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void StartTradingPartnerRequest() {
        // Set before the request is queued so that a check or load finishing in the meantime does
        // not start another one.
        _isRequesting = true;
        TradingPartnerRequestManager requestManager = new TradingPartnerRequestManager();
        JsonRequest<JSONObject> objectRequest = requestManager.Create(new IRequestListener<Void, ArrayList<TradingPartner>>() {

            @Override
            public void OnSuccess(Tuple<Void, ArrayList<TradingPartner>> output) {
                _isRequesting = false;
                if (_tradingPartners != null) {
                    // The old list is emptied and dropped, and the fetched list replaces it. It is
                    // shown first and only then saved to the database.
                    _tradingPartners.clear();
                    _tradingPartners = null;
                }
                _tradingPartners = output.getS();
                UpdateTradingPartnerList();
                StartATask(_SAVE_BROKER_UPDATE_TASK_ID);
            }

            @Override
            public void OnFailed(Void input, RequestErrorModel error) {
                _isRequesting = false;
                // An error is shown only when there is no list at all; if a stored list is already
                // displayed, a failed refresh leaves it in place without a message.
                if (_tradingPartners == null) {
                    _progressAndErrorView.ShowNoInternetError();
                }
            }
        });

        RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(objectRequest);
    }

    private void LoadTradingPartnerList() {
        // Only replaces the field; the grid is rebuilt in this task's onPostExecute branch.
        _tradingPartners = TradingPartnerDataManager.LoadTradingPartnerList(getContext());

    }

    /**
     * Each call creates a new AsynchronousTask, and the id given to execute comes back to both
     * callbacks. Example: StartUpdateTradingPartnerList runs id 1; its background step sets
     * _listInDatabase; if true, the follow-up starts id 2, which loads the list and then shows it,
     * possibly also starting a network refresh.
     */
    private void StartATask(int taskID) {
        AsynchronousTask task = new AsynchronousTask();
        task.SetDoInBackgroundFunction(new AsynchronousTask.DoInBackgroundFunction() {
            @Override
            public void doInBackground(int taskID) {
                switch (taskID) {
                    case _CHECK_LIST_EXISTS_TASK_ID: {
                        _listInDatabase = TradingPartnerDataManager.HasBrokerInDatabase(getContext());
                        break;
                    }
                    case _LOAD_BROKER_LIST_TASK_ID: {
                        LoadTradingPartnerList();
                        break;
                    }
                    case _SAVE_BROKER_LIST_CHANGES_TASK_ID: {
                        SaveChangesToDatabase();
                        break;
                    }
                    case _RESET_BROKER_LIST_TASK_ID: {
                        TradingPartnerDataManager.ResetTradingPartnerList(getContext());
                        break;
                    }
                    case _SAVE_BROKER_UPDATE_TASK_ID: {
                        // Persists the list that a network request has just delivered.
                        TradingPartnerDataManager.SaveUpdateToDatabase(getContext(), _tradingPartners);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        task.SetOnPostExecuteFunction(new AsynchronousTask.OnPostExecuteFunction() {
            @Override
            public void onPostExecute(int taskID) {
                switch (taskID) {
                    case _CHECK_LIST_EXISTS_TASK_ID:
                        // A stored list is loaded from the database; otherwise it is fetched,
                        // unless a request is already pending.
                        if (_listInDatabase) {
                            //Load from Database
                            StartATask(_LOAD_BROKER_LIST_TASK_ID);
                        } else {
                            //Check if request is not running yet
                            if (!_isRequesting) {
                                StartTradingPartnerRequest();
                            }
                        }
                        break;
                    case _LOAD_BROKER_LIST_TASK_ID:
                        //Check if update
                        if (TradingPartnerDataManager.ShouldUpdateTradingPartner(getContext()) && !_isRequesting) {
                            StartTradingPartnerRequest();
                        }
                        UpdateTradingPartnerList();
                        break;
                    case _SAVE_BROKER_LIST_CHANGES_TASK_ID:
                        //Hide ProgressBar
                        _progressAndErrorView.setVisibility(View.INVISIBLE);
                        ChangeItemMode(TradersBoxEnumAndConstant.ListMode.View);
                        break;
                    case _RESET_BROKER_LIST_TASK_ID:
                        //Load list again
                        StartATask(_LOAD_BROKER_LIST_TASK_ID);
                        break;
                    default:
                        break;
                }
            }
        });

        task.execute(taskID);
    }
}
