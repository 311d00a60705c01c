/*
 * An overlay with two children selected by position: child 0 is a rounded box with an
 * indeterminate spinner and loading text, and child 1 is an error column with a message and an
 * optional reload button. ShowProgressBar, the ShowError variants and ShowNoInternetError each
 * make the view visible and show just one of the two children. Because they address the children
 * by index, the order in which the constructor adds them must stay the same. ShowNoInternetError
 * sets a flag that the reload button passes to OnButtonReloadClickListener, so the caller can tell
 * a lost connection from other errors.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class ProgressAndErrorView extends LinearLayout {
    private TextView _textViewError;
    private Button _buttonReload;
    /**
     * Set to true only by ShowNoInternetError and set back to false by either ShowError variant
     * that takes a reload option; ShowProgressBar leaves it unchanged.
     */
    private boolean _isNoInternet = false;
    OnButtonReloadClickListener _onButtonReloadClickListener;

    public interface OnButtonReloadClickListener {
        void onButtonReloadClick(boolean isNoInternet);
    }

    public void SetOnButtonReloadClickListener(OnButtonReloadClickListener listener) {
        _onButtonReloadClickListener = listener;
    }

    public ProgressAndErrorView(Context context) {
        super(context);

        ProgressBar progressBar = new ProgressBar(context);

        // Converted from dip to pixels through UIHelper. The 10 dip size serves as the spinner
        // margin and box padding, and multiplied by 5 and by 2 it sizes the reload button and its
        // top margin.
        int sizeMediumDip = UIHelper.getInstance().getDipInPixel(10);
        int sizeBigDip = UIHelper.getInstance().getDipInPixel(15);
        progressBar.setIndeterminate(true);
        LinearLayoutHelper.SetLayout(progressBar, false, false, 0.0f);
        LinearLayoutHelper.SetMargin(progressBar, sizeMediumDip, sizeMediumDip, sizeMediumDip, sizeMediumDip);

        TextView textViewLoading = new TextView(context);
        TextAppearanceHelper.SetTextAppearance(textViewLoading, false, R.color.White, 14.0f);
        textViewLoading.setText("Lade...");

        // Progress layout
        LinearLayout layoutProgressBackground = new LinearLayout(context);
        layoutProgressBackground.setGravity(Gravity.CENTER);
        layoutProgressBackground.setBackgroundResource(R.drawable.rounded_corners_rectangle);
        LinearLayoutHelper.SetLayout(layoutProgressBackground, false, false, 0.0f);
        // Only the right side is padded; the spinner's own margins space the other sides.
        layoutProgressBackground.setPadding(0, 0, sizeMediumDip, 0);
        layoutProgressBackground.addView(progressBar);
        layoutProgressBackground.addView(textViewLoading);

        // Error layout
        _textViewError = new TextView(context);
        // Transparent background for the error text
        _textViewError.setBackgroundColor(Color.TRANSPARENT);
        TextAppearanceHelper.SetTextAppearance(_textViewError, true, 20.0f);
        _textViewError.setGravity(Gravity.CENTER);
        LinearLayoutHelper.SetLayout(_textViewError, true, false, 0.0f);

        _buttonReload = new Button(context);
        // _isNoInternet is read when the click happens, so the listener gets whatever the most
        // recent Show method set.
        _buttonReload.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_onButtonReloadClickListener != null) {
                    _onButtonReloadClickListener.onButtonReloadClick(_isNoInternet);
                }

            }
        });
        LinearLayoutHelper.SetLayout(_buttonReload, true, 5 * sizeMediumDip, 0.0f);
        LinearLayoutHelper.SetMargin(_buttonReload, 0, 2 * sizeMediumDip, 0, 0);

        // Maximum Width is Width with sizeBigDip margin left and sizeBigDip margin right
        int errorLayoutWidth = UIHelper.getInstance().getDisplayWidth() - 2 * sizeBigDip;

        // errorLayoutWidth, computed above, is the display width minus 15 dip on each side; on a
        // 1080 px screen where 15 dip is 45 px, that gives 990 px.
        LinearLayout layoutError = new LinearLayout(context);
        layoutError.setOrientation(VERTICAL);
        LinearLayoutHelper.SetLayout(layoutError, errorLayoutWidth, false, 0.0f);
        LinearLayoutHelper.SetMargin(layoutError, sizeBigDip, 0, sizeBigDip, 0);
        // Starts hidden, so a new view shows only the progress box until an error method runs.
        layoutError.setVisibility(View.GONE);

        layoutError.addView(_textViewError);
        layoutError.addView(_buttonReload);

        // Add progress and error layout to main layout
        addView(layoutProgressBackground);
        // These become child 0 and child 1, the indices that every Show method uses.
        addView(layoutError);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void ShowProgressBar() {
        setVisibility(View.VISIBLE);
        // Raises this view above its siblings in the parent so the spinner covers the content
        // behind it.
        bringToFront();
        getChildAt(0).setVisibility(View.VISIBLE);
        getChildAt(1).setVisibility(View.GONE);
    }

    /**
     * false hides the whole view rather than just the spinner, and the state of the error column
     * is left as it was.
     */
    public void ToggleProgressBar(boolean show) {
        if (show) {
            ShowProgressBar();

        }
        else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The button text is set only when isLoadVisibility is true, and loadButtonText is ignored
     * otherwise. Clearing the flag makes reload clicks report false.
     */
    public void ShowError(String errorText, boolean isLoadVisibility, String loadButtonText) {
        setVisibility(View.VISIBLE);
        _isNoInternet = false;
        getChildAt(0).setVisibility(View.GONE);
        getChildAt(1).setVisibility(View.VISIBLE);
        _textViewError.setText(errorText);
        if (isLoadVisibility) {
            _buttonReload.setVisibility(View.VISIBLE);
            _buttonReload.setText(loadButtonText);
        }
        else {
            _buttonReload.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a message with no reload button; the resource id 0 is never read because the button
     * stays hidden.
     */
    public void ShowError(int errorTextId) {
        ShowError(errorTextId, false, 0);
    }

    /**
     * Works like the String overload but takes string resource ids for the message and the button.
     */
    public void ShowError(int errorTextId, boolean isLoadVisibility, int loadButtonTextId) {
        setVisibility(View.VISIBLE);
        _isNoInternet = false;
        getChildAt(0).setVisibility(View.GONE);
        getChildAt(1).setVisibility(View.VISIBLE);
        _textViewError.setText(errorTextId);
        if (isLoadVisibility) {
            _buttonReload.setVisibility(View.VISIBLE);
            _buttonReload.setText(loadButtonTextId);
        }
        else {
            _buttonReload.setVisibility(View.GONE);
        }
    }

    public void ShowNoInternetError() {
        setVisibility(View.VISIBLE);
        // The view's own background is changed only here, and the transparent color stays after
        // later Show calls.
        setBackgroundColor(Color.TRANSPARENT);
        _isNoInternet = true;
        getChildAt(0).setVisibility(View.GONE);
        getChildAt(1).setVisibility(View.VISIBLE);
        _textViewError.setText(R.string.no_internet);
        _buttonReload.setVisibility(View.VISIBLE);
        _buttonReload.setText(R.string.load_new);

    }

}
