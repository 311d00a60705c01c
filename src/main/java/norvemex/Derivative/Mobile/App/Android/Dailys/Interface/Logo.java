/*
 * Builds a themed header bar that stacks a thin colour strip, a content row and a red disclaimer
 * line. The content row has two swappable areas: a left switcher that shows either a logo or a
 * back control, and a right animator that shows one of four panels (app name, edit/search,
 * reset/add/finished, share). Callers pick the panel through the Show and Hide methods, and taps
 * are passed on to whichever optional listeners have been registered. The disclaimer text is read
 * from a static cache shared across instances and is fetched over the network only while that
 * cache is null.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.RelativeLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.EmergencyDisclaimerRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.StringRequest;

public class Logo extends LinearLayout
{
    /**
     * Fixed view id given to the finished button so it can be looked up by id.
     */
    private static final int _BUTTON_EDIT_FINISHED_ID = 100;
    public interface OnLogoButtonBackClickListener {
        public void onLogoButtonBackClick();
    }
    private OnLogoButtonBackClickListener onLogoButtonBackClickListener = null;
    /**
     * Each listener field starts as null, and passing null here clears it. While a field is null,
     * taps on that control do nothing.
     */
    public void setOnLogoButtonBackClickListener(OnLogoButtonBackClickListener listener) {
        onLogoButtonBackClickListener = listener;
    }

    public interface OnLogoButtonEditListClickListener {
        public void onLogoButtonEditListClick();
    }
    private OnLogoButtonEditListClickListener onLogoButtonEditListClickListener = null;
    public void setOnLogoButtonEditListClickListener(OnLogoButtonEditListClickListener listener) {
        onLogoButtonEditListClickListener = listener;
    }

    public interface OnLogoButtonEditFinishedClickListener {
        public void onLogoButtonEditFinishedClick();
    }
    private OnLogoButtonEditFinishedClickListener onLogoButtonEditFinishedClickListener = null;
    public void setOnLogoButtonEditFinishedClickListener(OnLogoButtonEditFinishedClickListener listener) {
        onLogoButtonEditFinishedClickListener = listener;
    }

    public interface OnLogoButtonAddClickListener {
        public void onLogoButtonAddClick();
    }
    private OnLogoButtonAddClickListener onLogoButtonAddClickListener = null;
    public void setOnLogoButtonAddClickListener(OnLogoButtonAddClickListener listener) {
        onLogoButtonAddClickListener = listener;
    }

    public interface OnLogoSearchClickListener {
        public void onLogoSearchClick();
    }
    private OnLogoSearchClickListener onLogoSearchClickListener = null;
    public void setOnLogoSearchClickListener(OnLogoSearchClickListener listener) {
        onLogoSearchClickListener = listener;
    }

    public interface OnLogoButtonResetClickListener {
        public void onLogoButtonResetClick();
    }
    private OnLogoButtonResetClickListener onLogoButtonResetClickListener= null;
    public void setOnLogoButtonResetClickListener(OnLogoButtonResetClickListener listener) {
        onLogoButtonResetClickListener = listener;
    }

    public interface OnLogoButtonShareClickListener {
        public void onLogoButtonShareClick();
    }
    private OnLogoButtonShareClickListener onLogoButtonShareClickListener= null;
    public void setOnLogoButtonShareClickListener(OnLogoButtonShareClickListener listener) {
        onLogoButtonShareClickListener = listener;
    }

    /**
     * Attached to the whole back row, so a tap on either the arrow image or the label triggers it.
     */
    private OnClickListener onButtonBackClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (onLogoButtonBackClickListener != null) {
                onLogoButtonBackClickListener.onLogoButtonBackClick();
            }
        }
    };

    /**
     * Resets the right area to the edit-list panel before notifying the listener. The listener
     * therefore sees that state and can switch to another panel afterwards.
     */
    private OnClickListener onButtonEditFinishedClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            ShowButtonEditList();

            if (onLogoButtonEditFinishedClickListener != null) {
                onLogoButtonEditFinishedClickListener.onLogoButtonEditFinishedClick();
            }
        }
    };

    private OnClickListener onButtonEditClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (onLogoButtonEditListClickListener != null) {
                onLogoButtonEditListClickListener.onLogoButtonEditListClick();
            }
        }
    };

    private OnClickListener onButtonAddClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (onLogoButtonAddClickListener != null) {
                onLogoButtonAddClickListener.onLogoButtonAddClick();
            }
        }
    };

    private OnClickListener onSearchClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (onLogoSearchClickListener != null) {
                onLogoSearchClickListener.onLogoSearchClick();
            }
        }
    };

    /**
     * Like the finished handler, this returns to the edit-list panel first and then notifies the
     * listener.
     */
    private OnClickListener onButtonResetClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            ShowButtonEditList();

            if (onLogoButtonResetClickListener != null) {
                onLogoButtonResetClickListener.onLogoButtonResetClick();
            }
        }
    };

    private OnClickListener onButtonShareClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (onLogoButtonShareClickListener != null) {
                onLogoButtonShareClickListener.onLogoButtonShareClick();
            }
        }
    };

    /**
     * Child 0 holds the logo row and child 1 holds the back row. ShowButtonBack and HideButtonBack
     * rely on this order.
     */
    private ViewSwitcher _viewContentLeft;

    private ImageView _buttonEdit;

    private ImageView _buttonSearch;

    private ImageView _buttonEditFinished;

    private ImageView _buttonAdd;

    private ImageView _buttonReset;

    /**
     * Children by index: 0 app name, 1 edit/search row, 2 reset/add/finished row, 3 share. Every
     * Show method that selects a panel depends on the addView order below.
     */
    private ViewAnimator _viewContentRight;

    private TextView _emergencyDisclaimer;

    public Logo(Context context)
    {
        super(context);

        ThemeEnum theme = ThemeManager.GetInstance().GetCurrentTheme();

        UIHelper uiHelper = new UIHelper();
        // The context is cast to Activity, so constructing this view from a non-Activity context
        // throws ClassCastException.
        uiHelper.setWindowManager((Activity) context);

        int _height = uiHelper.getDipInPixel(60);
        int _heightColor = uiHelper.getDipInPixel(4);

        int _sizeLeft = uiHelper.getDipInPixel(15);
        int _sizeBorder = uiHelper.getDipInPixel(5);

        // Holds four times the pixel value of 10dp. For example, if 10dp converts to 20px, each
        // button row is 80px tall, while the content row is the pixel value of 60dp.
        int _sizeButton = uiHelper.getDipInPixel(10) * 4;
        int _sizeImage = uiHelper.getDipInPixel(26);

        // Only the Light theme picks the light drawable variants. Every other theme value falls
        // through to the default set.
        boolean isLight = false;
        if (theme == ThemeEnum.Light){
            isLight = true;
        }

        // LOGO
        LinearLayout layoutLogoBNP = new LinearLayout(context);
        layoutLogoBNP.setOrientation(LinearLayout.HORIZONTAL);
        layoutLogoBNP.setGravity(Gravity.CENTER_VERTICAL);

        // FrameLayout parameters are used because the parent is a ViewSwitcher, which is a
        // FrameLayout subclass.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                _sizeButton);
        layoutLogoBNP.setLayoutParams(params);

        ImageView imgBNP = new ImageView(context);
        imgBNP.setImageResource(isLight ? R.drawable.bnp_logo_light : R.drawable.bnp_logo_dark);
        imgBNP.setScaleType(ImageView.ScaleType.FIT_START);
        LinearLayoutHelper.SetLayout(imgBNP, false, _sizeImage, 0.0f);
        layoutLogoBNP.addView(imgBNP);

        // BACK
        LinearLayout layoutBack = new LinearLayout(context);
        layoutBack.setOrientation(LinearLayout.HORIZONTAL);
        layoutBack.setGravity(Gravity.CENTER_VERTICAL);
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                _sizeButton);
        layoutBack.setLayoutParams(params);
        layoutBack.setOnClickListener(onButtonBackClickListener);

        ImageView imgBack = new ImageView(context);
        imgBack.setImageResource(isLight ? R.drawable.button_back_light : R.drawable.button_back);
        layoutBack.addView(imgBack);

        TextView txtBack = new TextView(context);
        txtBack.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Left padding of twice the 15dp margin keeps the label clear of the back arrow.
        txtBack.setPadding(_sizeLeft * 2, 0, 0, 0);
        txtBack.setText(R.string.back);
        TextAppearanceHelper.SetTextAppearance(txtBack, false, R.color.White, 16.0f);

        layoutBack.addView(txtBack);

        // A new ViewSwitcher starts on child 0, so the logo is shown until ShowButtonBack is
        // called.
        _viewContentLeft = new ViewSwitcher(context);
        RelativeLayoutHelper.SetLayout(_viewContentLeft, false, false);
        RelativeLayoutHelper.SetMargin(_viewContentLeft, _sizeLeft, 0, 0, 0);
        RelativeLayoutHelper.AddLayoutRule(_viewContentLeft, RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayoutHelper.AddLayoutRule(_viewContentLeft, RelativeLayout.CENTER_VERTICAL);

        _viewContentLeft.addView(layoutLogoBNP);
        _viewContentLeft.addView(layoutBack);

        // APP NAME

        TextView txtAppName = new TextView(context);
        txtAppName.setText(R.string.app_name);
        txtAppName.setTextAppearance(getContext(), isLight ? R.style.AppNameTextAppearance_Light : R.style.AppNameTextAppearance);
        TextAppearanceHelper.SetBnpTypeFace(txtAppName);
        txtAppName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Gives the app name the same height as the button rows, so the row height stays the same
        // when the right-side panel changes.
        LinearLayoutHelper.SetLayout(txtAppName, true, _sizeButton, 0.0f);

        // RIGHT

        // BUTTON EDIT
        _buttonEdit = new ImageView(context);
        _buttonEdit.setImageResource(isLight ? R.drawable.button_edit_list_light : R.drawable.button_edit_list);
        _buttonEdit.setOnClickListener(onButtonEditClickListener);

        LinearLayout layoutRightEdit = new LinearLayout(context);
        layoutRightEdit.setOrientation(LinearLayout.HORIZONTAL);
        layoutRightEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                _sizeButton);
        layoutRightEdit.setLayoutParams(params);
        layoutRightEdit.addView(_buttonEdit);

        _buttonSearch = new ImageView(context);
        _buttonSearch.setImageResource(isLight ? R.drawable.button_search_light : R.drawable.button_search);
        _buttonSearch.setOnClickListener(onSearchClickListener);
        LinearLayoutHelper.SetLayout(_buttonSearch, false, false, 0.0f);

        // The 5dp left margin separates the search icon from the edit icon when both are visible.
        LinearLayoutHelper.SetMargin(_buttonSearch, _sizeBorder, 0, 0, 0);
        layoutRightEdit.addView(_buttonSearch);

        // FINISHED
        _buttonEditFinished = new ImageView(context);
        _buttonEditFinished.setImageResource(isLight ? R.drawable.button_finish_light : R.drawable.button_finish);
        _buttonEditFinished.setId(_BUTTON_EDIT_FINISHED_ID);
        _buttonEditFinished.setOnClickListener(onButtonEditFinishedClickListener);
        LinearLayoutHelper.SetLayout(_buttonEditFinished, false, false, 0.0f);

        LinearLayoutHelper.SetMargin(_buttonEditFinished, _sizeBorder, 0, 0, 0);

        // ADD
        _buttonAdd = new ImageView(context);
        _buttonAdd.setImageResource(isLight ? R.drawable.button_add_light : R.drawable.button_add);
        LinearLayoutHelper.SetLayout(_buttonAdd, false, false, 0.0f);

        _buttonAdd.setOnClickListener(onButtonAddClickListener);

        _buttonReset = new ImageView(context);
        _buttonReset.setImageResource(isLight ? R.drawable.button_cancel_light : R.drawable.button_cancel);
        // Reset stays hidden until ShowButtonResetAndDone makes it visible. ShowButtonEditFinished
        // hides it again.
        _buttonReset.setVisibility(View.GONE);
        LinearLayoutHelper.SetLayout(_buttonReset, false, false, 0.0f);

        _buttonReset.setOnClickListener(onButtonResetClickListener);
        _buttonReset.setVisibility(View.GONE);

        // Buttons are laid out left to right as reset, add, finished, and the whole group is
        // right-aligned.
        LinearLayout layoutAddCancelFinished = new LinearLayout(context);
        layoutAddCancelFinished.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        layoutAddCancelFinished.addView(_buttonReset);
        layoutAddCancelFinished.addView(_buttonAdd);
        layoutAddCancelFinished.addView(_buttonEditFinished);

        // SHARE
        LinearLayout layoutShare = new LinearLayout(context);
        layoutShare.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ImageView imageViewShare = new ImageView(context);
        imageViewShare.setImageResource(isLight ? R.drawable.button_share_light : R.drawable.button_share);
        imageViewShare.setOnClickListener(onButtonShareClickListener);
        layoutShare.addView(imageViewShare);

        _viewContentRight = new ViewAnimator(context);
        _viewContentRight.setForegroundGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        RelativeLayoutHelper.SetLayout(_viewContentRight, false, false);
        RelativeLayoutHelper.SetMargin(_viewContentRight, 0, 0, _sizeLeft, 0);
        RelativeLayoutHelper.AddLayoutRule(_viewContentRight, RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayoutHelper.AddLayoutRule(_viewContentRight, RelativeLayout.CENTER_VERTICAL);

        // The app name is added first, so it becomes child 0 and is the panel shown until another
        // Show method runs.
        _viewContentRight.addView(txtAppName);
        _viewContentRight.addView(layoutRightEdit);
        _viewContentRight.addView(layoutAddCancelFinished);
        _viewContentRight.addView(layoutShare);

        // CONTENT
        RelativeLayout layoutContent = new RelativeLayout(context);
        // Only the Light theme gets a white background. Any other theme gets black.
        layoutContent.setBackgroundResource(theme == ThemeEnum.Light ? R.color.White : R.color.Black);
        LinearLayoutHelper.SetLayout(layoutContent, true, _height, 0.0f);
        layoutContent.addView(_viewContentLeft);
        layoutContent.addView(_viewContentRight);

        //COLOR BAR
        LinearLayout layoutColor = new LinearLayout(context);
        layoutColor.setBackgroundResource(R.drawable.logo_color_bg);
        LinearLayoutHelper.SetLayout(layoutColor, true, _heightColor, 0.0f);

        // The disclaimer starts hidden. SetEmergencyDisclaimer then shows it at once from the
        // cache or starts a request that shows it later.
        _emergencyDisclaimer = new TextView(context);
        LinearLayoutHelper.SetLayout(_emergencyDisclaimer, true, false, 0.0f);
        TextAppearanceHelper.SetTextAppearance(_emergencyDisclaimer, false, R.color.Red, 10.0f);
        _emergencyDisclaimer.setPadding(_sizeBorder, _sizeBorder, _sizeBorder, _sizeBorder);
        _emergencyDisclaimer.setVisibility(View.GONE);
        SetEmergencyDisclaimer();

        // Children stack top to bottom: colour strip, content row, disclaimer.
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayoutHelper.SetLayout(this, true, false, 0.0f);

        this.addView(layoutColor);
        this.addView(layoutContent);
        this.addView(_emergencyDisclaimer);
    }

    /**
     * There are three cases. A null cache means the disclaimer has not been fetched yet, so a
     * request is started. An empty string means there is no disclaimer, so the view is hidden. Any
     * other text is displayed. Only this instance's view is updated; other existing headers read
     * the cache only when they are constructed.
     */
    private void SetEmergencyDisclaimer(){
        if (TradersBoxEnumAndConstant.EmergencyDisclaimer == null) {
            RequestEmergencyDisclaimer();
        }
        else{
            if (!TradersBoxEnumAndConstant.EmergencyDisclaimer.equals("")) {
                _emergencyDisclaimer.setVisibility(View.VISIBLE);
                _emergencyDisclaimer.setText(TradersBoxEnumAndConstant.EmergencyDisclaimer);
            }
            else {
                _emergencyDisclaimer.setVisibility(View.GONE);
            }
        }
    }

    private void RequestEmergencyDisclaimer(){

        Logger.Log("RequestEmergencyDisclaimer", "RequestEmergencyDisclaimer");
        // The listener below runs when the response arrives, after the constructor has already
        // returned. It writes the shared static cache and then refreshes this header's view.
        StringRequest stringRequest = new EmergencyDisclaimerRequestManager().Create(new IRequestListener<Void, String>() {
            @Override
            public void OnSuccess(Tuple<Void, String> data) {
                // The second element of the tuple carries the response body as a string.
                String emDis = data.getS();
                // An HTML response is an error page rather than a disclaimer text
                if (!StringHelper.StringIsNullOrEmpty(emDis) && emDis.contains("html")) {

                    // Both checks are case-sensitive. For example, a body containing
                    // "<html>…Maintenance…" becomes the localized emergency_disclaimer string,
                    // while any other HTML body becomes "" and the line is hidden.
                    if (emDis.contains("Maintenance")) {
                        emDis = getContext().getString(R.string.emergency_disclaimer);
                    }
                    else{
                        emDis = "";
                    }
                }

                // A null body is stored as an empty string rather than null. This keeps the cache
                // non-null, so later headers hide the line instead of requesting again.
                if (emDis == null) {
                    emDis = "";
                }

                // Trimming means a whitespace-only body, such as "  ", is stored as "" and the
                // line stays hidden. The timestamp is the current UTC time in milliseconds.
                TradersBoxEnumAndConstant.EmergencyDisclaimer = emDis.trim();
                TradersBoxEnumAndConstant.EmergencyDisclaimerLastUpdate = DateHelper.GetCurrentTime("UTC").getTimeInMillis();

                // The cache is now non-null, so this call shows or hides the view and does not
                // start another request.
                SetEmergencyDisclaimer();
            }

            @Override
            public void OnFailed(Void aVoid, RequestErrorModel requestErrorModel) {
                // A 503 status is treated as maintenance and shows the localized disclaimer. Any
                // other failure, or a null error model, resets the cache to null without touching
                // the view. The next header built will then request the disclaimer again.
                if( requestErrorModel != null && requestErrorModel.get_statusCode() == 503){
                    TradersBoxEnumAndConstant.EmergencyDisclaimer = getContext().getString(R.string.emergency_disclaimer);
                    TradersBoxEnumAndConstant.EmergencyDisclaimerLastUpdate = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
                    SetEmergencyDisclaimer();
                }
                else{
                    // No EmergencyDisclaimer or error
                    TradersBoxEnumAndConstant.EmergencyDisclaimer = null;
                }
            }
        });

        // The request is queued through the app-wide queue obtained from the context and runs
        // asynchronously.
        RequestQueueManager.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Switches the left area to child 1, the back row.
     */
    public void ShowButtonBack() {
        _viewContentLeft.setDisplayedChild(1);
    }

    /**
     * Switches the left area back to child 0, the logo.
     */
    public void HideButtonBack() {
        _viewContentLeft.setDisplayedChild(0);
    }

    /**
     * Shows panel 1 with only the edit icon visible. Both the finished and reset tap handlers call
     * this before notifying their listeners.
     */
    public void ShowButtonEditList(){
        _buttonSearch.setVisibility(View.GONE);
        _buttonEdit.setVisibility(View.VISIBLE);
        _viewContentRight.setDisplayedChild(1);
    }

    /**
     * Shows panel 0 (the app name) without changing the visibility of any button.
     */
    public void ShowAppName(){
        _viewContentRight.setDisplayedChild(0);
    }

    /**
     * Shows panel 2 with finished visible and reset hidden. The add button appears only when
     * showAdd is true; for example, false leaves finished as the only visible button.
     */
    public void ShowButtonEditFinished(boolean showAdd) {
        if(showAdd) {
            _buttonAdd.setVisibility(View.VISIBLE);
        }
        else{
            _buttonAdd.setVisibility(View.GONE);
        }
        _buttonEditFinished.setVisibility(View.VISIBLE);
        _buttonReset.setVisibility(View.GONE);
        _viewContentRight.setDisplayedChild(2);
    }

    /**
     * Shows panel 2 with reset and finished visible and add hidden.
     */
    public void ShowButtonResetAndDone(){
        _buttonEditFinished.setVisibility(View.VISIBLE);
        _buttonReset.setVisibility(View.VISIBLE);
        _buttonAdd.setVisibility(View.GONE);
        _viewContentRight.setDisplayedChild(2);
    }

    /**
     * Shows panel 1 with search visible and the edit icon hidden, which is the reverse of
     * ShowButtonEditList.
     */
    public void ShowSearchButton(){
        _buttonSearch.setVisibility(View.VISIBLE);
        _buttonEdit.setVisibility(View.GONE);
        _viewContentRight.setDisplayedChild(1);
    }

    /**
     * Shows panel 1 with both icons visible, search placed to the right of edit.
     */
    public void ShowButtonEditAndSearch() {
        _buttonSearch.setVisibility(View.VISIBLE);
        _buttonEdit.setVisibility(View.VISIBLE);
        _viewContentRight.setDisplayedChild(1);
    }

    /**
     * Shows panel 3, which contains only the share icon.
     */
    public void ShowShareButton(){
        _viewContentRight.setDisplayedChild(3);
    }
}
