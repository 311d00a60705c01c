/*
 * Shows the general news tab: a logo bar above a pull-to-refresh NewsListView, built once in
 * onCreate and stored for the base fragment through SetFragmentView. A web reload runs only when
 * ImportScheduler allows an import for the "NewsTab" key, and both the pull gesture and every
 * onResume ask it. When no import is due, onResume fills a list that shows at most one row from
 * the app-start list kept in DataManager. Each resume also locks the screen to portrait and
 * records a tracking event.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList;

import Smarthouse.Mobile.AndroidCore.Communication.ImportScheduler;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BaseFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;

public class NewsListFragment extends BaseFragment
{
    /**
     * Created in onCreate; onResume and the refresh listener use it, so they depend on onCreate
     * having run.
     */
    private NewsListView _newsListView;
    private View _fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Apply the actual Theme to the Activity
        ThemeManager.GetInstance().ApplyThemeToActivity(getActivity());

        // Create Logo
        final Logo logo = new Logo(getActivity());

        // Create the SwipeRefreshLayout
        final SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        LinearLayoutHelper.SetLayout(swipeRefreshLayout, true, true, 0);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A null underlying asks for the general list, which resets to page 0 and clears
                // the rows.
                if (ImportScheduler.ShouldStartImport("NewsTab", 180))
                    _newsListView.LoadFromWeb(null, "NewsTab");
                // The spinner is hidden at once, not when the request returns, and also when the
                // scheduler turns the import down.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Create NewsListView
        _newsListView = new NewsListView(getActivity());
        LinearLayoutHelper.SetLayout(_newsListView, true, true, 0);

        // Add Views
        swipeRefreshLayout.addView(_newsListView);

        // Create the main layout
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setBackgroundResource(ViewHelper.GetListBackgroundResource(getActivity()));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // Add to main layout
        mainLayout.addView(logo);
        mainLayout.addView(swipeRefreshLayout);

        // The root layout is only stored here; GetFragmentView returns it later.
        SetFragmentView(mainLayout);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set the orientation for the Activity
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A due import wins. Otherwise, a count of 0 or 1 rows, as when only the reload row is
        // present, lets the app-start list fill the view, and paging then goes on from page 1.
        if (ImportScheduler.ShouldStartImport("NewsTab", 180))
            _newsListView.LoadFromWeb(null, "NewsTab");
        else if (DataManager.IsNewsListAtAppStartLoaded() && _newsListView.getCount() <= 1)
            _newsListView.LoadFromAppStart(DataManager.GetNewsListAtAppStart());

        // Tracking
        TrackingManager.Track(getActivity(), "NewsTab");
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event)
    {
        // Back is left unhandled by returning false, while search is reported as handled, which
        // swallows that key.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                break;

            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }

        return false;
    }


    @Override
    protected View GetFragmentView()
    {
        // Returns the layout stored by SetFragmentView, which is null until onCreate has run.
        return _fragmentView;
    }

    @Override
    protected void SetFragmentView(View fragmentView)
    {
        _fragmentView = fragmentView;
    }
}
