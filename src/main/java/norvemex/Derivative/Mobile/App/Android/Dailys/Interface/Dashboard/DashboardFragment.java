/*
 * Builds the "More" tab entirely in code: a logo header sits above a ViewAnimator whose child 0 is
 * the menu list and whose child 1 is a container that holds one detail page at a time. A tap on a
 * list item is dispatched by its DashboardItem value to open a page in child 1, show a dialog or
 * launch another app, and most branches also record a tracking event. The hardware back key, the
 * logo's back button and a reclick of the dashboard icon (received through DashboardManager) all
 * go through HandleBackButtonTouched, which returns to child 0 only while child 1 is shown. The
 * settings view is kept in a field so onResume and onPause can refresh it or hide its progress,
 * and the static DataManager.ThemeRestart flag makes a new instance open directly on settings.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Dashboard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DashboardManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DashboardItem;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.MailHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.DashboardAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BaseFragment;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomWebViewLayout;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * The DashboardFragment is the fragment used in the tab 'More'.
 * It consists of a logo, and a list view showing the various
 * menu items of the more tab.
 * Depending on which item was clicked the option is executed.
 */
public class DashboardFragment extends BaseFragment implements AdapterView.OnItemClickListener, DashboardManager.IDashboardListener {

    /*
     * Private Attributes used in this class
     */
    private View _fragmentView;
    /**
     * Child order is fixed by the two addView calls in onCreate, and HandleBackButtonTouched
     * treats index 1 as "a detail page is shown".
     */
    private ViewAnimator _viewAnimator;
    private LinearLayout _layoutDashboard;
    /**
     * Null until ShowSettings first runs; it is reassigned on each later ShowSettings call and is
     * not reset when another page replaces it.
     */
    private SettingsView _settingsView;
    private Logo _logo;
    /**
     * ShowChild empties this container before each page is added, so it holds only the most
     * recently opened page.
     */
    private LinearLayout _layoutImprint;

    /*
     * Public Methods
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view is built, so every view created below exists only after the theme
        // has been applied to the activity.
        ThemeManager.GetInstance().ApplyThemeToActivity(getActivity());

        _logo = new Logo(getActivity());
        // The logo's back button shares the back-key path, so both return to the list in the same
        // way.
        _logo.setOnLogoButtonBackClickListener(onLogoButtonBackClickListener);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new DashboardAdapter());
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundResource(ViewHelper.GetListBackgroundResource(getActivity()));
        listView.setOnItemClickListener(this);

        _layoutDashboard = new LinearLayout(getActivity());
        _layoutDashboard.setOrientation(LinearLayout.VERTICAL);
        _layoutDashboard.setGravity(Gravity.TOP);
        LinearLayoutHelper.SetLayout(_layoutDashboard, true, true, 1);
        _layoutDashboard.addView(listView);

        _layoutImprint = new LinearLayout(getActivity());
        _layoutImprint.setOrientation(LinearLayout.VERTICAL);
        _layoutImprint.setGravity(Gravity.TOP);
        _layoutImprint.setVisibility(View.GONE);
        LinearLayoutHelper.SetLayout(_layoutImprint, true, true, 1);

        _viewAnimator = new ViewAnimator(getActivity());
        LinearLayoutHelper.SetLayout(_viewAnimator, true, true, 1);
        // Insertion order sets the indices: the list becomes child 0 and the detail container
        // child 1.
        _viewAnimator.addView(_layoutDashboard);
        _viewAnimator.addView(_layoutImprint);

        LinearLayout layoutMain = new LinearLayout(getActivity());
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setGravity(Gravity.TOP);
        layoutMain.setBackgroundResource(ViewHelper.GetListBackgroundResource(getActivity()));
        LinearLayoutHelper.SetLayout(layoutMain, true, true, 1);
        layoutMain.addView(_logo);
        layoutMain.addView(_viewAnimator);

        // Must come after _viewAnimator, _layoutImprint and _logo exist, because ShowSettings uses
        // all three; the flag is cleared so only this creation opens on settings and later ones
        // start on the list.
        if(DataManager.ThemeRestart){
            ShowSettings();
            DataManager.ThemeRestart = false;
        }
        // Registers this instance so OnDashboardIconReclicked is called back through the listener.
        DashboardManager.GetInstance().SetDashboardListener(this);
        // The root layout is stored here and handed back by GetFragmentView.
        SetFragmentView(layoutMain);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Locks the activity to portrait each time this fragment resumes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(_settingsView != null) {
            // Refreshes the settings page when the user comes back to this fragment.
            _settingsView.UpdateView();
        }
        TrackingManager.Track(getActivity(), "MoreTab");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        if(_settingsView != null) {
            _settingsView.HideProgress();
        }
    }

    /**
     * Listener which Listens onto the Logo Button Back Click
     */
    private Logo.OnLogoButtonBackClickListener onLogoButtonBackClickListener =
            new Logo.OnLogoButtonBackClickListener() {
                @Override
                public void onLogoButtonBackClick() {
                    HandleBackButtonTouched();
                }
            };

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Starts as true so that a back press which closes a page, and the search key, both report
        // the event as consumed.
        boolean handled = true;

        switch (keycode) {
            // No break at the end of this case: if no page was open, HandleBackButtonTouched
            // returns false and control falls into default, where handled becomes false so the
            // back press gets its normal handling.
            case KeyEvent.KEYCODE_BACK: {
                if(_settingsView != null) {
                    _settingsView.HideProgress();
                }
                if (HandleBackButtonTouched()) {
                    break;
                }
            }

            // Every key except search ends here with handled set to false; for search the flag
            // stays true.
            default:
                // The search key is always consumed
                if (keycode != KeyEvent.KEYCODE_SEARCH) {
                    handled = false;
                }
        }
        return handled;
    }

    /*
     * Private Methods
     */

    /**
     * Returns to the dashboard view if a child view is displayed
     *
     * @return true if a child view was hidden
     */
    private boolean HandleBackButtonTouched() {

        boolean handled = true;

        // Is a child view (imprint, hotline, settings, ...) displayed or not
        if (_viewAnimator.getDisplayedChild() == 1) {
            HideImprintOrHotline();

        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Displays the Settings View
     */
    private void ShowSettings() {

        // ShowChild must run before the view is added, because it removes all views from the
        // container; in the reverse order the new settings page would be removed at once.
        ShowChild();

        _settingsView = new SettingsView(getActivity());
        _layoutImprint.addView(_settingsView);
    }

    /**
     * Displays the Rating Dialog
     */
    private void ShowRatingDialog()
    {

        DialogHelper.ShowRatingDialog(getActivity());
    }

    /**
     * Displays the SendEmail Dialog
     */
    private void ShowSendEmailDialog(){

        // Opens the mail helper with a fixed subject line and a fixed greeting as the body.
        MailHelper.ShowSendMail(getActivity(), "Frage zur Trader's Box Android App", "Sehr geehrte Damen und Herren,\u00a0\n");
    }

    /**
     * Displays the Imprint page
     */
    private void ShowImprint() {

        ShowChild();

        // The imprint address is built from the current theme's URL name, so it changes with the
        // active theme.
        CustomWebViewLayout imprintView = new CustomWebViewLayout(getActivity(), DataManager.GetImprintURL(ThemeManager.GetInstance().GetCurrentThemeUrlName()));
        _layoutImprint.addView(imprintView);
    }

    /**
     * Displays the disclaimer page
     */
    protected void ShowDisclaimer() {

        ShowChild();

        // Unlike the imprint and CDS pages, this address is built from GetCurrentTheme rather than
        // GetCurrentThemeUrlName.
        CustomWebViewLayout disclaimerView = new CustomWebViewLayout(getActivity(), DataManager.GetDisclaimerURL(ThemeManager.GetInstance().GetCurrentTheme()));
        _layoutImprint.addView(disclaimerView);
    }

    /**
     * Displays the CDS page
     */
    protected void ShowCDS() {

        ShowChild();

        CustomWebViewLayout cdsView = new CustomWebViewLayout(getActivity(), DataManager.GetCdsURL(ThemeManager.GetInstance().GetCurrentThemeUrlName()));
        _layoutImprint.addView(cdsView);
    }


    /**
     * Shows the according Child
     */
    private void ShowChild() {

        // Slide-left animations are used when going forward to a detail page; HideImprintOrHotline
        // sets slide-right animations for the way back.
        _viewAnimator.setInAnimation(_viewAnimator.getContext(), R.anim.slide_left_full);
        _viewAnimator.setOutAnimation(_viewAnimator.getContext(), R.anim.slide_left_null);
        _viewAnimator.setDisplayedChild(1);

        _logo.ShowButtonBack();
        // Clearing happens after the switch to child 1, and each caller adds its own page after
        // this returns, so the container ends up holding that one page.
        _layoutImprint.removeAllViews();
    }

    /**
     * Shows the Hotline View
     */
    private void ShowHotline() {

        ShowChild();

        HotlineView hotlineView = new HotlineView(getActivity());
        _layoutImprint.addView(hotlineView);
    }

    /**
     * Hides imprint or settings, -> return back to dashboard view
     */
    private void HideImprintOrHotline() {

        _viewAnimator.setInAnimation(_viewAnimator.getContext(), R.anim.slide_right_full);
        _viewAnimator.setOutAnimation(_viewAnimator.getContext(), R.anim.slide_right_null);
        // Only switches back to the list; the page in the container stays there until the next
        // ShowChild clears it.
        _viewAnimator.setDisplayedChild(0);

        _logo.HideButtonBack();
    }

    /*
     * On item listeners. Handles the menu item clicks.
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, final View parentView, int position, long id) {

        // Each adapter item is cast to DashboardItem, and the switch below picks the action for
        // that value.
        DashboardItem item = (DashboardItem) adapter.getItemAtPosition(position);

        switch (item) {

            case Imprint: {
                ShowImprint();
                TrackingManager.Track(getActivity(), "MoreTab", "Imprint");
                break;
            }
            case Disclaimer: {
                ShowDisclaimer();
                TrackingManager.Track(getActivity(), "MoreTab", "Disclaimer");
                break;
            }
            case Hotline: {
                ShowHotline();
                TrackingManager.Track(getActivity(), "MoreTab", "Hotline");
                break;
            }
            case Mail: {
                ShowSendEmailDialog();
                TrackingManager.Track(getActivity(), "MoreTab", "E-Mail");
                break;
            }
            // Opens a fixed web address through an ACTION_VIEW intent, leaving it to another app;
            // this branch records no tracking event.
            case Certificate:
                Uri uri = Uri.parse("https://www.product-search.example/DE/index.aspx?pageID=3&referer=tradersbox");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case Rating: {
                ShowRatingDialog();
                TrackingManager.Track(getActivity(), "MoreTab", "Rating");
                break;
            }
            case CDS:
               ShowCDS();
               TrackingManager.Track(getActivity(), "MoreTab", "CDS");
               break;
            case Settings:
                ShowSettings();
                TrackingManager.Track(getActivity(), "MoreTab", "Settings");
                break;

            // Any other item value does nothing.
            default:
                break;
        }
    }

    /*
     * IDashboardListener
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnDashboardIconReclicked() {
        // Behaves like the back key: if a page is open it returns to the list, otherwise nothing
        // happens; the boolean result is not used.
        HandleBackButtonTouched();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View GetFragmentView() {
        return _fragmentView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void SetFragmentView(View view) {
        _fragmentView = view;
    }
}
