/*
 * Builds a scrolling settings screen in code and writes each choice to persistent storage through
 * DictionaryStorageHelper as soon as the user changes it. The constructor builds the sections from
 * top to bottom with a thin separator between them: chart resolution, default broker, newsletter
 * notifications, standby, theme, list style and push animation. Section labels and descriptions
 * are tagged with their string resource ids, so server-supplied texts can later find and replace
 * them. The broker dialog and the newsletter toggles need network requests, so their results
 * arrive in callbacks that update storage, the widgets and a shared progress dialog.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Dashboard;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.SubscriptionDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradingPartnerDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ListStyle;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SettingsText;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.TutorialActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ChartResolutionManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.SettingsTextRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.StandbyManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TradingPartnerRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controls user interface for settings
 */
public class SettingsView extends ScrollView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Shows the stored default broker; kept as a field because the dialog's click handler changes
     * its text after the constructor has returned.
     */
    private TextView _defaultBrokerText;
    /**
     * The two text appearance resource ids come from the settings style and are read once in the
     * constructor; the dip values are the base units for every padding in the screen.
     */
    private final int _dip15, _labelTextAppearance, _itemTextAppearance;
    private int _dip5;
    /**
     * Created on the first ShowProgress call and reused after that, so several toggle requests
     * share one dialog.
     */
    private AlertDialog _progressDialog;
    /**
     * Stays null until the settings-text request succeeds, and is set back to null when it fails.
     */
    private List<SettingsText> _settingTexts;
    /**
     * Set once the server texts have been applied from the success callback, so the constructor
     * does not apply them a second time.
     */
    private boolean _textUpdated = false;

    /**
     * Constructor
     *
     * @param context The context
     */
    public SettingsView(Context context) {
        // Sends the text request before any view exists; the labels it targets are only created
        // further down, which is why the texts are applied again at the end of the constructor.
        super(context);
        GetSettingsText();

        setVerticalScrollBarEnabled(false);

        // Get the attributes from style
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.SettingsStyleable, R.attr.settingsStyle, R.style.SettingsStyle_Light);
        // Index 0 of SettingsStyleable holds the section label appearance and index 1 the item
        // appearance; 0 is returned when the theme defines neither.
        _labelTextAppearance = typedArray.getResourceId(0, 0);
        _itemTextAppearance = typedArray.getResourceId(1, 0);
        typedArray.recycle();

        // Set the default padding value
        _dip15 = UIHelper.getInstance().getDipInPixel(15);
        _dip5 = UIHelper.getInstance().getDipInPixel(5);
        // The separator height is rounded down to whole pixels, for example 1.5 dip at a density
        // of 2.0 gives 3 px.
        int height = (int) UIHelper.getInstance().getDipInPixelInFloat(1.5f);

        // Set the padding to scrollview
        setPadding(0, _dip5, 0, _dip5);

        // Create the main layout
        LinearLayout layoutMain = new LinearLayout(this.getContext());
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        // The ScrollView gets a single vertical child, and every section is added to that child in
        // display order.
        addView(layoutMain);

        CreateChartSetting(layoutMain);

        layoutMain.addView(CreateSeparator(height));
        CreateDefaultBrokerSetting(layoutMain);

        layoutMain.addView(CreateSeparator(height));
        CreateNotificationSettings(layoutMain);

        layoutMain.addView(CreateSeparator(height));
        CreateBehaviourSetting(layoutMain);

        layoutMain.addView(CreateSeparator(height));
        CreateThemeSetting(layoutMain);

        layoutMain.addView(CreateSeparator(height));
        CreateListSetting(layoutMain);

        layoutMain.addView(CreateSeparator(height));
        CreatePushAnimationSetting(layoutMain);

        // If the texts arrived before this point but were never applied, they are applied now that
        // the tagged labels exist; otherwise the callback applies them on its own.
        if (_settingTexts != null && !_textUpdated) {
            UpdateLayoutFromSettingsTexts();
        }
    }

    /////////////////////
    // Layout builders
    /////////////////////

    private View CreateSeparator(int height) {
        // Makes a full-width line of the given pixel height with the border colour, used to divide
        // one section from the next.
        View view = new View(this.getContext());
        view.setBackgroundResource(R.color.BorderTop);
        LinearLayoutHelper.SetLayout(view, LinearLayout.LayoutParams.MATCH_PARENT, height, 0.0f);
        return view;
    }

    private void GetSettingsText() {
        // Sends only one request per view; when it succeeds the listener stores the list, patches
        // the labels and marks the texts as applied.
        if (_settingTexts == null) {
            SettingsTextRequestManager settingsTextRequestManager = new SettingsTextRequestManager();
            JsonRequest<JSONArray> request = settingsTextRequestManager.Create(new IRequestListener<String, List<SettingsText>>() {
                @Override
                public void OnSuccess(Tuple<String, List<SettingsText>> output) {
                    // A null output is treated the same as an empty list, and
                    // UpdateLayoutFromSettingsTexts does nothing for either.
                    _settingTexts = output == null ? null : output.getS();
                    UpdateLayoutFromSettingsTexts();
                    _textUpdated = true;
                }

                @Override
                public void OnFailed(String input, RequestErrorModel error) {
                    _settingTexts = null;
                }
            });
            RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
        }
    }

    private void UpdateLayoutFromSettingsTexts() {
        // Each server entry is matched by its id to a section, and that section's label and
        // description are found through the string resource id used as their tag. Unknown ids, or
        // tags whose views are not found, are skipped.
        if (_settingTexts != null && !_settingTexts.isEmpty()) {
            for (SettingsText text : _settingTexts) {
                TextView tvHeader = null;
                TextView tvDescription = null;
                // The chart section has no mapping here, and it also has no description view, so
                // server texts never change it.
                if (text.GetId().equals("Broker")) {
                    tvHeader = (TextView) this.findViewWithTag(R.string.default_broker_label);
                    tvDescription = (TextView) this.findViewWithTag(R.string.default_broker_description);
                } else if (text.GetId().equals("Dailys")) {
                    tvHeader = (TextView) this.findViewWithTag(R.string.active_notification_label);
                    tvDescription = (TextView) this.findViewWithTag(R.string.active_notification_description);
                } else if (text.GetId().equals("Behaviour")) {
                    tvHeader = (TextView) this.findViewWithTag(R.string.behaviour_settings_label);
                    tvDescription = (TextView) this.findViewWithTag(R.string.behaviour_settings_description);
                } else if (text.GetId().equals("Theme")) {
                    tvHeader = (TextView) this.findViewWithTag(R.string.theme_settings_label);
                    tvDescription = (TextView) this.findViewWithTag(R.string.theme_settings_description);
                } else if (text.GetId().equals("List")) {
                    tvHeader = (TextView) this.findViewWithTag(R.string.list_settings_label);
                    tvDescription = (TextView) this.findViewWithTag(R.string.list_settings_description);
                } else if (text.GetId().equals("Push")) {
                    tvHeader = (TextView) this.findViewWithTag(R.string.push_animation_label);
                    tvDescription = (TextView) this.findViewWithTag(R.string.push_animation_description);
                }

                // Header and description are set separately, so an entry can replace one of them
                // even when the other view is missing.
                if (tvHeader != null) {
                    tvHeader.setText(text.GetHeader());
                }
                if (tvDescription != null) {
                    tvDescription.setText(text.GetDescription());
                }
            }
        }
    }

    /**
     * The table has a stretchable first column, so the label column takes the free width and the
     * toggles stay aligned at the right edge.
     */
    private void CreateNotificationSettings(LinearLayout layoutMain) {
        //////////////////////////////////////////////////////
        // Start notification settings
        //////////////////////////////////////////////////////
        layoutMain.addView(CreateSectionLabel(R.string.active_notification_label));
        layoutMain.addView(CreateSectionDescription(R.string.active_notification_description));

        // Create table for 'notification setting' items
        TableLayout tNotification = new TableLayout(getContext());
        LinearLayoutHelper.SetLayout(tNotification, true, false, 0.0f);
        // Horizontal padding is 15 dip and bottom padding is twice 5 dip, which is 10 dip; the
        // other tables use the same values.
        tNotification.setPadding(_dip15, 0, _dip15, _dip5 * 2);
        tNotification.setColumnStretchable(0, true);

        // Add list of notifications (e.g. DAX daily, Stocks daily) that can be subscribed
        AddNotificationSettingRow(tNotification, DailyEnum.DaxDaily);
        AddNotificationSettingRow(tNotification, DailyEnum.AktienDaily);
        AddNotificationSettingRow(tNotification, DailyEnum.OelDaily);
        AddNotificationSettingRow(tNotification, DailyEnum.EdelmetallDaily);
        AddNotificationSettingRow(tNotification, DailyEnum.USDaily);
        AddNotificationSettingRow(tNotification, DailyEnum.FXDaily);

        layoutMain.addView(tNotification);
        //////////////////////////////////////////////////////
        // End notification settings
        //////////////////////////////////////////////////////
    }

    private void AddNotificationSettingRow(TableLayout table, DailyEnum notification) {
        // Each row holds a label and a toggle; the row is attached to the table before its
        // children are added.
        TableRow row = new TableRow(getContext());
        table.addView(row);

        TextView tv = CreateItemLabel(GetDailyLabel(notification));
        row.addView(tv);

        ToggleButton cbNotification = new ToggleButton(getContext());
        // The DailyEnum tag lets onClick learn which newsletter was toggled and lets
        // ResetDailyButtonState find this button again.
        cbNotification.setTag(notification);
        cbNotification.setChecked(DictionaryStorageHelper.GetNewsletterIsSubscribed(getContext(), notification));
        // Toggles use the click listener rather than a checked-change listener, so setting the
        // initial state above and resetting state in code never send a request.
        cbNotification.setOnClickListener(this);
        row.addView(cbNotification);
    }

    private void StartToggleNewsletterSubscription(final DailyEnum newsletterEnum, String registrationId, final boolean subscribe) {
        // Sends the subscribe or unsubscribe request for the newsletter named by the enum's string
        // form, then stores the final state and hides the progress dialog in both callbacks.
        SubscriptionDataManager.SubscribeNewsletter(getContext(), newsletterEnum.toString(), registrationId, subscribe, false, new IRequestListener<String, Boolean>() {
            @Override
            public void OnSuccess(Tuple<String, Boolean> output) {
                boolean subscription = subscribe;
                // A subscribe counts only when the server answers with true; an unsubscribe is
                // kept whatever the answer. For example, subscribe with a null or false answer
                // resets the toggle and stores false.
                if ((output != null && output.getS() != null && output.getS().booleanValue())
                        || !subscribe) {
                    // The server confirmed the subscription, or the user is unsubscribing:
                    // keep the requested state
                }
                else {
                    // Subscribing was not confirmed by the server -> store it as unsubscribed
                    subscription = false;

                    ResetDailyButtonState(newsletterEnum);
                }

                // Save the result subscription state to disk
                DictionaryStorageHelper.SaveNewsletterIsSubscribed(getContext(), newsletterEnum, subscription);
                HideProgress();
            }

            @Override
            public void OnFailed(String input, RequestErrorModel error) {
                // Reset state of this newsletter
                ResetDailyButtonState(newsletterEnum);

                // On failure nothing is written to storage, so the stored state keeps its earlier
                // value while the toggle is set to unchecked.
                HideProgress();
            }
        });
    }

    private void ResetDailyButtonState(DailyEnum newsletterType) {
        // Finds the toggle through its DailyEnum tag; a null result (no such button under this
        // view) is ignored.
        ToggleButton cbNotification = (ToggleButton) findViewWithTag(newsletterType);
        if (cbNotification != null) {
            cbNotification.setChecked(false);
        }
    }

    private int GetDailyLabel(DailyEnum de) {
        // Maps each newsletter to its label resource; any value without a case returns 0, and
        // CreateItemLabel then leaves the label empty.
        int toReturn = 0;
        switch (de) {
            case DaxDaily:
                toReturn = R.string.dax_daily;
                break;
            case EdelmetallDaily:
                toReturn = R.string.precious_metal_daily;
                break;
            case AktienDaily:
                toReturn = R.string.stocks_daily;
                break;
            case USDaily:
                toReturn = R.string.us_daily;
                break;
            case FXDaily:
                toReturn = R.string.fx_daily;
                break;
            case OelDaily:
                toReturn = R.string.oil_daily;
                break;
            case Test:
                toReturn = R.string.test_daily;
                break;
            default:
                break;
        }

        return toReturn;
    }

    private void CreateChartSetting(LinearLayout layoutMain) {
        // The chart section has a label but no description, unlike the other sections.
        layoutMain.addView(CreateSectionLabel(R.string.chart_settings_label));

        // Create table for 'chart setting' items
        TableLayout chartSetting = new TableLayout(getContext());
        LinearLayoutHelper.SetLayout(chartSetting, true, false, 0.0f);
        chartSetting.setPadding(_dip15, 0, _dip15, _dip5 * 2);
        chartSetting.setColumnStretchable(0, true);

        TableRow row = new TableRow(getContext());
        chartSetting.addView(row);

        row.addView(CreateItemLabel(R.string.highresolutionchart_label));

        ToggleButton highResolutionChartButton = new ToggleButton(getContext());
        // The toggle starts from the stored value, and every change is saved right away.
        highResolutionChartButton.setChecked(DictionaryStorageHelper.IsHighResolutionChart(getContext()));
        highResolutionChartButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DictionaryStorageHelper.SetIsHighResolutionChart(getContext(), isChecked);
                // The listeners get the value read back from storage instead of isChecked, so they
                // see exactly what was saved.
                ChartResolutionManager.CallListeners(DictionaryStorageHelper.IsHighResolutionChart(getContext()));
            }
        });
        row.addView(highResolutionChartButton);

        layoutMain.addView(chartSetting);
    }

    /**
     * The table variable name is reused from the chart section, but this table holds the standby
     * toggle.
     */
    private void CreateBehaviourSetting(LinearLayout layoutMain) {
        layoutMain.addView(CreateSectionLabel(R.string.behaviour_settings_label));
        layoutMain.addView(CreateSectionDescription(R.string.behaviour_settings_description));

        // Create table for 'behaviour setting' items
        TableLayout chartSetting = new TableLayout(getContext());
        LinearLayoutHelper.SetLayout(chartSetting, true, false, 0.0f);
        chartSetting.setPadding(_dip15, 0, _dip15, _dip5 * 2);
        chartSetting.setColumnStretchable(0, true);

        TableRow row = new TableRow(getContext());
        chartSetting.addView(row);

        row.addView(CreateItemLabel(R.string.deactive_standby));

        ToggleButton deactiveStandby = new ToggleButton(getContext());
        // A checked toggle means standby is deactivated.
        deactiveStandby.setChecked(DictionaryStorageHelper.IsStandbyDeactivated(getContext()));
        deactiveStandby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // StandbyManager gets the inverse of the toggle: checked (standby deactivated)
                // passes false and unchecked passes true. The stored flag keeps the toggle's own
                // value.
                StandbyManager.GetInstance().ToggleStandby(!isChecked);
                DictionaryStorageHelper.SetStandbyDeactivated(getContext(), isChecked);
            }
        });
        row.addView(deactiveStandby);

        layoutMain.addView(chartSetting);
    }

    private void CreateTutorialButton(LinearLayout layout) {
        layout.addView(CreateSectionLabel(R.string.product_search_label));

        Button tutorialButton = new Button(getContext());
        tutorialButton.setPadding(0, _dip5, 0, _dip5);
        tutorialButton.setText(R.string.open_tutorial);
        tutorialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TradersBoxEnumAndConstant.IsNewStart = false;
                Intent intent = new Intent(v.getContext(), TutorialActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        layout.addView(tutorialButton);
    }

    /**
     * Create UI elements for setting default broker
     *
     * @param mainLayout The main layout that holds all the elements
     */
    private void CreateDefaultBrokerSetting(LinearLayout mainLayout) {
        // The broker section shows the current broker as clickable text; tapping it opens the
        // selection dialog.
        mainLayout.addView(CreateSectionLabel(R.string.default_broker_label));
        mainLayout.addView(CreateSectionDescription(R.string.default_broker_description));

        // Created with resource id 0, so it starts empty until UpdateView fills in the stored
        // broker or the not-set text.
        _defaultBrokerText = CreateItemLabel(0);
        _defaultBrokerText.setPadding(_dip15, _dip5, _dip15, _dip5 * 2);

        _defaultBrokerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenDefaultBrokerSettingsDialog();
            }
        });

        mainLayout.addView(_defaultBrokerText);

        // Fills _defaultBrokerText now; this has to come after the field is assigned, because
        // UpdateBrokerText dereferences it.
        UpdateView();
    }

    private void CreateThemeSetting(LinearLayout mainLayout) {
        mainLayout.addView(CreateSectionLabel(R.string.theme_settings_label));
        mainLayout.addView(CreateSectionDescription(R.string.theme_settings_description));

        // checkLight is true when the current theme is Dark, so below the dark button is checked
        // when it is true and the light button when it is false.
        boolean checkLight = ThemeManager.GetInstance().GetCurrentTheme() == ThemeEnum.Dark;

        RadioGroup themeRadioGroup = new RadioGroup(getContext());
        themeRadioGroup.setPadding(_dip15, _dip5, _dip15, _dip5 * 2);
        LinearLayoutHelper.SetLayout(themeRadioGroup, true, false, 0.0f);

        themeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int selectedTheme;
                // The light button maps to ordinal 0 and any other id maps to 1, and
                // ThemeEnum.values() is indexed with that number.
                if (checkedId == R.id.lightThemeRadioButton) {
                    selectedTheme = 0;
                } else {
                    selectedTheme = 1;
                }

                // The theme is changed only when the selection differs from the current theme, so
                // re-checking the active option does nothing.
                if (selectedTheme != ThemeManager.GetInstance().GetCurrentTheme().ordinal()) {
                    ThemeManager.GetInstance().SetCurrentTheme(ThemeEnum.values()[selectedTheme]);
                }
            }
        });

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        // Add the light button
        RadioButton lightRadioButton = new RadioButton(getContext());
        // Buttons are checked before they are added to the group, and the group listener is
        // already registered at that point.
        lightRadioButton.setChecked(checkLight ? false : true);
        lightRadioButton.setLayoutParams(lp);
        lightRadioButton.setId(R.id.lightThemeRadioButton);
        lightRadioButton.setText(R.string.theme_light);
        themeRadioGroup.addView(lightRadioButton);

        // Add the dark button
        RadioButton darkRadioButton = new RadioButton(getContext());
        darkRadioButton.setLayoutParams(lp);
        darkRadioButton.setChecked(checkLight ? true : false);
        darkRadioButton.setId(R.id.darkThemeRadioButton);
        darkRadioButton.setText(R.string.theme_dark);
        themeRadioGroup.addView(darkRadioButton);

        mainLayout.addView(themeRadioGroup);
    }

    private void CreateListSetting(LinearLayout mainLayout) {
        mainLayout.addView(CreateSectionLabel(R.string.list_settings_label));
        mainLayout.addView(CreateSectionDescription(R.string.list_settings_description));

        // The stored style decides which of the three buttons starts checked; if it matches none
        // of them, no button is checked.
        ListStyle listStyle = DictionaryStorageHelper.GetListStyle(getContext());

        RadioGroup listStyleRadioGroup = new RadioGroup(getContext());
        listStyleRadioGroup.setPadding(_dip15, _dip5, _dip15, _dip5 * 2);
        LinearLayoutHelper.SetLayout(listStyleRadioGroup, true, false, 0.0f);

        listStyleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ListStyle newListStyle = null;
                // Ids other than the three list-style buttons leave newListStyle null, and nothing
                // is saved in that case.
                switch (checkedId){
                    case R.id.listStyleBigRadioButton:
                        newListStyle = ListStyle.Big;
                        break;
                    case R.id.listStyleMediumRadioButton:
                        newListStyle = ListStyle.Medium;
                        break;
                    case R.id.listStyleSmallRadioButton:
                        newListStyle = ListStyle.Small;
                        break;
                }

                if(newListStyle != null) {
                    DictionaryStorageHelper.SetListStyle(getContext(), newListStyle);
                    // Besides storing the style, this raises a shared flag that marks the list
                    // style as changed.
                    TradersBoxEnumAndConstant.IsListStyleChanged = true;
                }
            }
        });

        // All three buttons share one width of 140 dip, so their text and trailing drawables line
        // up.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                UIHelper.getInstance().getDipInPixel(140), RadioGroup.LayoutParams.WRAP_CONTENT);

        // Add the big style button
        RadioButton bigRadioButton = new RadioButton(getContext());
        // Each button shows its drawable on the right (end) side, after its text.
        bigRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.de_flag, 0);
        bigRadioButton.setChecked(listStyle == ListStyle.Big);
        bigRadioButton.setLayoutParams(lp);
        bigRadioButton.setId(R.id.listStyleBigRadioButton);
        bigRadioButton.setText(R.string.list_style_big);
        listStyleRadioGroup.addView(bigRadioButton);

        // Add the medium style button
        RadioButton mediumRadioButton = new RadioButton(getContext());
        mediumRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_style_flag_medium, 0);
        mediumRadioButton.setLayoutParams(lp);
        mediumRadioButton.setChecked(listStyle == ListStyle.Medium);
        mediumRadioButton.setId(R.id.listStyleMediumRadioButton);
        mediumRadioButton.setText(R.string.list_style_medium);
        listStyleRadioGroup.addView(mediumRadioButton);

        // Add the small style button
        RadioButton smallRadioButton = new RadioButton(getContext());
        smallRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_style_flag_small, 0);
        smallRadioButton.setLayoutParams(lp);
        smallRadioButton.setChecked(listStyle == ListStyle.Small);
        smallRadioButton.setId(R.id.listStyleSmallRadioButton);
        smallRadioButton.setText(R.string.list_style_small);
        listStyleRadioGroup.addView(smallRadioButton);

        mainLayout.addView(listStyleRadioGroup);
    }

    private void CreatePushAnimationSetting(LinearLayout layoutMain) {
        layoutMain.addView(CreateSectionLabel(R.string.push_animation_label));
        layoutMain.addView(CreateSectionDescription(R.string.push_animation_description));

        TableLayout pushAnimationSetting = new TableLayout(getContext());
        LinearLayoutHelper.SetLayout(pushAnimationSetting, true, false, 0.0f);
        pushAnimationSetting.setPadding(_dip15, 0, _dip15, _dip5 * 2);
        pushAnimationSetting.setColumnStretchable(0, true);

        TableRow row = new TableRow(getContext());
        pushAnimationSetting.addView(row);

        row.addView(CreateItemLabel(R.string.whole_line));

        // The toggle starts from the stored whole-line push setting.
        ToggleButton pushWholeLine = new ToggleButton(getContext());
        pushWholeLine.setChecked(DictionaryStorageHelper.GetPushWholeLineSetting(getContext()));
        pushWholeLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The shared flag is raised before the new value is saved, and every change is
                // saved at once.
                TradersBoxEnumAndConstant.IsPushAnimationChanged = true;
                DictionaryStorageHelper.SetPushWholeLineSetting(getContext(), isChecked);
            }
        });
        row.addView(pushWholeLine);

        layoutMain.addView(pushAnimationSetting);
    }

    /**
     * Create label for section
     *
     * @param textId The resource id of label text
     * @return The created label for section
     */
    private TextView CreateSectionLabel(int textId) {
        // The tag is the string resource id, so UpdateLayoutFromSettingsTexts can find this label
        // later and replace its text.
        TextView al = new TextView(getContext());
        al.setTag(textId);
        al.setPadding(_dip15, _dip5 * 2, _dip15, _dip5);
        // Top padding is twice 5 dip, so every section label sits 10 dip below the separator above
        // it.
        TextAppearanceHelper.SetTextAppearance(al, _labelTextAppearance);
        al.setText(textId);
        return al;
    }

    private TextView CreateSectionDescription(int textId) {
        TextView sd = new TextView(getContext());
        // Tagged with its resource id like section labels, so server texts can replace it.
        sd.setTag(textId);
        sd.setPadding(_dip15, _dip5, _dip15, _dip5);
        // Descriptions take their text appearance from ViewHelper.GetPushTimeTextAppearance, not
        // from the settings style.
        TextAppearanceHelper.SetTextAppearance(sd, ViewHelper.GetPushTimeTextAppearance(getContext()));
        sd.setText(textId);
        return sd;
    }

    /**
     * Create label for item
     *
     * @param textId The resource id of label text
     * @return The created label for item
     */
    private TextView CreateItemLabel(int textId) {
        TextView al = new TextView(getContext());
        al.setPadding(0, _dip5, 0, _dip5);
        TextAppearanceHelper.SetTextAppearance(al, _itemTextAppearance);
        // Id 0 means no text; otherwise the resource text goes through toSuperscript before it is
        // set.
        if (textId != 0)
            al.setText(TextAppearanceHelper.toSuperscript(getContext(), textId));
        return al;
    }

    /////////////////////
    // Actions
    /////////////////////

    /**
     * Open the dialog to choose default broker
     */
    private void OpenDefaultBrokerSettingsDialog() {
        // Builds a dialog with a "no default broker" option followed by the stored broker names.
        // If no brokers are stored yet, it first shows a progress bar while the list is downloaded
        // and saved, then rebuilds the options.
        final AlertDialog.Builder builder = DialogHelper.CreateDialogBuilder(getContext(), R.string.choose_default_broker);
        final Context currentContext = getContext();

        // Get the list of current broker names from database
        final ArrayList<String> brokers = TradingPartnerDataManager.GetTradingPartnerNames(currentContext);

        // The "no default broker" text is always at index 0, so the radio button id 0 always
        // stands for clearing the default.
        final ArrayList<String> selection = new ArrayList<>();
        selection.add(currentContext.getResources().getString(R.string.no_default_broker));
        selection.addAll(brokers);

        // Create a scroll view to put the radio group in
        final ScrollView scrollView = new ScrollView(currentContext);
        LinearLayoutHelper.SetLayout(scrollView, true, false, 0.0f);

        // Create a view switcher which allows to display either a progress bar or a radio group
        final ViewSwitcher contentViewSwitcher = new ViewSwitcher(currentContext);
        contentViewSwitcher.setForegroundGravity(Gravity.CENTER);
        FrameLayoutHelper.SetLayout(contentViewSwitcher, true, false);
        scrollView.addView(contentViewSwitcher);

        // Create the progress bar and add it in the view switcher for now
        ProgressBar bar = new ProgressBar(currentContext);
        bar.setIndeterminate(true);
        contentViewSwitcher.addView(bar);

        final RadioGroup radioGroup = new RadioGroup(currentContext);
        radioGroup.setPadding(_dip15, 0, _dip15, 0);
        FrameLayoutHelper.SetLayout(radioGroup, true, false);
        contentViewSwitcher.addView(radioGroup);

        // Set the scroll view for the builder
        builder.setView(scrollView).setCancelable(true);

        // The dialog is created before any request is sent, so the async callbacks can hand it to
        // CreateBrokerOptions to be dismissed when an option is picked.
        final AlertDialog dialog = builder.create();
        if (!brokers.isEmpty()) {
            // If there is already TP settings -> display right away
            contentViewSwitcher.setDisplayedChild(1);
        } else {
            // Create the updater for the trading partner
            TradingPartnerRequestManager updater = new TradingPartnerRequestManager();
            JsonRequest<JSONObject> request = updater.Create(new IRequestListener<Void, ArrayList<TradingPartner>>() {
                @Override
                public void OnSuccess(Tuple<Void, ArrayList<TradingPartner>> output) {
                    // Write the results to database
                    new UpdateTradingPartnerTask(currentContext, new IAsyncHandler<Void, Boolean>() {
                        @Override
                        public Boolean ExecuteTask(Void input) {
                            return null;
                        }

                        @Override
                        public void PostExecute(Boolean output) {
                            // When saving fails (empty list, or the context has been collected),
                            // the dialog still switches to the options and shows only the entry
                            // added before the download.
                            if (output) {
                                // If updating the database succeeded -> reload the broker names
                                selection.clear();
                                selection.add(currentContext.getResources().getString(R.string.no_default_broker));
                                selection.addAll(TradingPartnerDataManager.GetTradingPartnerNames(currentContext));

                                // Rebuilding clears and refills the same radio group that is
                                // already inside the dialog.
                                CreateBrokerOptions(selection, radioGroup, dialog);
                            }

                            contentViewSwitcher.setDisplayedChild(1);
                        }
                    }).execute(new ArrayList[]{output.getS()});
                }

                @Override
                public void OnFailed(Void input, RequestErrorModel error) {
                    // On a network failure only the "no default broker" option is left to choose.
                    contentViewSwitcher.setDisplayedChild(1);
                }
            });

            // Uses the application context for the queue, so the request does not hold the view's
            // context.
            RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
        }

        // Create option for default broker selection
        CreateBrokerOptions(selection, radioGroup, dialog);

        // Display the dialog with 75% of display height
        DialogHelper.ShowDialog(dialog, UIHelper.getInstance().getDisplayHeight() * 3 / 4);
    }

    private void CreateBrokerOptions(final ArrayList<String> brokers, final RadioGroup radioGroup, final AlertDialog dialog) {
        // Stays 0 when the stored broker is not in the list, so "no default broker" is
        // pre-selected in that case.
        int defaultBrokerIndex = 0;
        final String defaultBroker = DictionaryStorageHelper.GetDefaultBroker(getContext());

        // Clear the view before adding new buttons in
        radioGroup.removeAllViews();

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < brokers.size(); i++) {

            RadioButton button = new RadioButton(getContext());
            button.setLayoutParams(lp);

            // The extra 15 dip padding on every side is applied only on API 11 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                button.setPadding(_dip15, _dip15, _dip15, _dip15);

            button.setText(brokers.get(i));
            // Each button's id is its list index, so radioGroup.check and the click handler can go
            // from id to position and back.
            button.setId(i);

            if (brokers.get(i).equals(defaultBroker))
                defaultBrokerIndex = i;

            radioGroup.addView(button);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close the dialog
                    dialog.dismiss();

                    // Update settings
                    int index = v.getId();
                    // Index 0 stores an empty broker, and any other index stores that broker's
                    // name from the list in use when the button was made.
                    SetDefaultBroker(index == 0 ? "" : brokers.get(index));
                }
            });
        }

        // Set the default selection
        radioGroup.check(defaultBrokerIndex);
    }

    private void SetDefaultBroker(String selectedBroker) {
        // If this is the "None" selection
        if (StringHelper.StringIsNullOrEmpty(selectedBroker))
            DictionaryStorageHelper.SetBrokerDoNotAsk(getContext(), false);

        // The storage write comes before the label update, so the label always matches what was
        // stored.
        DictionaryStorageHelper.SetDefaultBroker(getContext(), selectedBroker);
        UpdateBrokerText(selectedBroker);
    }

    private void UpdateBrokerText(String newBroker) {
        // An empty or null name shows the not-set text instead of a blank label.
        if (!StringHelper.StringIsNullOrEmpty(newBroker)) {
            _defaultBrokerText.setText(newBroker);
        } else {
            _defaultBrokerText.setText(R.string.default_broker_not_set);
        }
    }

    /**
     * Update the display
     */
    public void UpdateView() {
        // Refreshes the broker label from storage; the constructor calls it while building the
        // screen.
        UpdateBrokerText(DictionaryStorageHelper.GetDefaultBroker(getContext()));
    }

    /////////////////////
    // Update tasks
    /////////////////////

    private static class UpdateTradingPartnerTask extends AsyncTask<ArrayList<TradingPartner>, String, Boolean> {

        /**
         * A weak reference lets the context be collected while the task is still running;
         * doInBackground checks for that before writing.
         */
        WeakReference<Context> _contextWeakReference;
        IAsyncHandler<Void, Boolean> _asyncHandler;

        public UpdateTradingPartnerTask(Context context, IAsyncHandler<Void, Boolean> asyncHandler) {
            _contextWeakReference = new WeakReference<>(context);
            _asyncHandler = asyncHandler;
        }

        @Override
        protected Boolean doInBackground(ArrayList<TradingPartner>... params) {
            // Returns false when the list is null or empty or the context is gone; otherwise it
            // saves the list and returns true.
            Boolean result = true;

            // If there is no trading partner to update
            if (params[0] == null || params[0].isEmpty()) {
                result = false;

            } else if (_contextWeakReference.get() == null) {

                result = false;

            } else {

                // The context is fetched a second time here, after the null check.
                TradingPartnerDataManager.SaveUpdateToDatabase(_contextWeakReference.get(), params[0]);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Notify the caller of the task result
            if (_asyncHandler != null)
                _asyncHandler.PostExecute(result);
        }
    }

    /////////////////////
    // Toggle newsletter subscription
    /////////////////////
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean subscribe) {
        final DailyEnum type = (DailyEnum) buttonView.getTag();
        final String registrationId;
        boolean hasToken = false;

        if (!SubscriptionDataManager.CheckPlayServices((Activity) this.getContext(), true)) {
            ResetDailyButtonState(type);
        } else {

            registrationId = DictionaryStorageHelper.GetGcmRegistrationId(this.getContext());

            hasToken = !StringHelper.StringIsNullOrEmpty(registrationId);
            if (!hasToken && subscribe) {
                // Need to request new token.

                // Set the broadcast listener to listen to Gcm Registration Id Complete event
                LocalBroadcastManager.getInstance(this.getContext())
                        .registerReceiver(new WakefulBroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Unregister this listener after it responses to the event
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                                String registrationId = DictionaryStorageHelper.GetGcmRegistrationId(SettingsView.this.getContext());

                                if (StringHelper.StringIsNullOrEmpty(registrationId)) {
                                    DialogHelper.ShowToast(getContext(), R.string.cannot_retrive_token, false);
                                } else {
                                    StartToggleNewsletterSubscription(type, registrationId, subscribe);
                                }
                            }
                        }, new IntentFilter(SubscriptionDataManager.REGISTRATION_COMPLETE));

                SubscriptionDataManager.RequestRegistrationId(this.getContext());
            } else {
                StartToggleNewsletterSubscription(type, registrationId, subscribe);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The clicked view must be one of the newsletter toggles, since its tag is cast to
        // DailyEnum and the view to ToggleButton.
        final DailyEnum type = (DailyEnum) v.getTag();
        boolean hasToken = false;

        // The view's context must be an Activity for this cast. Without Play Services the toggle
        // is unchecked and no progress is shown.
        if (!SubscriptionDataManager.CheckPlayServices((Activity) this.getContext(), true)) {
            ResetDailyButtonState(type);
        } else {
            // From here on, every path that sends a request ends in HideProgress, called either by
            // StartToggleNewsletterSubscription or by the receiver when no token is found.
            ShowProgress();

            // isChecked already holds the new state, because the click listener runs after the
            // toggle has flipped.
            final boolean subscribe = ((ToggleButton) v).isChecked();
            final String registrationId = DictionaryStorageHelper.GetGcmRegistrationId(this.getContext());
            hasToken = !StringHelper.StringIsNullOrEmpty(registrationId);
            // Subscribing without a stored token first asks for one; the subscription continues
            // when the registration-complete broadcast arrives.
            if (!hasToken && subscribe) {
                // Need to request new token.

                // Set the broadcast listener to listen to Gcm Registration Id Complete event
                LocalBroadcastManager.getInstance(this.getContext())
                        .registerReceiver(new WakefulBroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Unregister this listener after it responses to the event
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                                String rid = DictionaryStorageHelper.GetGcmRegistrationId(SettingsView.this.getContext());

                                // The token is read again from storage after the broadcast; if it
                                // is still empty the progress dialog is closed and a toast is
                                // shown.
                                if (StringHelper.StringIsNullOrEmpty(rid)) {
                                    HideProgress();
                                    DialogHelper.ShowToast(getContext(), R.string.cannot_retrive_token, false);
                                } else {
                                    StartToggleNewsletterSubscription(type, rid, subscribe);
                                }
                            }
                        }, new IntentFilter(SubscriptionDataManager.REGISTRATION_COMPLETE));

                // The receiver is registered before the request is made, so a fast completion
                // broadcast is not missed.
                SubscriptionDataManager.RequestRegistrationId(this.getContext());
            } else if (hasToken) {
                // Has token, nothing to worry
                StartToggleNewsletterSubscription(type, registrationId, subscribe);
            } else {
                // Has no token but the user is unsubscribing
                if (!subscribe) {
                    // Unsubscribe when there was no token -> just set it to false on disk
                    DictionaryStorageHelper.SaveNewsletterIsSubscribed(getContext(), type, false);

                    HideProgress();
                }
            }
        }
    }

    public void ShowProgress() {
        // The dialog is created lazily and then reused on every later call.
        if (_progressDialog == null) {
            // Initialize the "wait" progress bar
            _progressDialog = DialogHelper.CreateProgressDialog(getContext());
        }

        // Show it
        _progressDialog.show();

        // The window is sized after show() to a 100 by 100 dip square, for example 200 by 200 px
        // at a density of 2.0.
        int height = UIHelper.getInstance().getDipInPixel(100);
        int width = height;
        _progressDialog.getWindow().setLayout(width, height);
    }

    public void HideProgress() {
        // Safe to call when nothing is showing, which lets every request path call it without
        // checking first.
        if (_progressDialog != null && _progressDialog.isShowing())
            _progressDialog.dismiss();
    }
}
