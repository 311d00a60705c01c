/*
 * Shows a trading-partner picker for one derivative and, for a chosen partner, offers to make it
 * the default broker before opening its trading link. onCreate reads the partner type, WKN and
 * ISIN from the launching intent, then builds a ViewSwitcher whose child 0 is the partner list and
 * child 1 is the single-partner prompt. Tapping a list item either opens the link at once, when
 * the stored do-not-ask flag is set, or shows the prompt with that partner stored in the broker
 * image's tag. The shared click listener reads that tag, saves the user's choices and opens the
 * link; Back returns from the prompt to the list before closing.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.TradingPartner;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.FrameLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.BrokerImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products.TradingPartnerList;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class TradingPartnerActivity extends CustomActivity implements TradingPartnerList.OnItemClickedListener {
	
	/**
	 * Marks the default-broker box; the click listener compares a view's tag string with it to
	 * tell that box from the untagged not-now text.
	 */
	private static final String _SET_DEFAULT_BROKER_TAG="_SET_DEFAULT_BROKER_TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeManager.GetInstance().ApplyThemeToActivity(this);

		Intent intent = getIntent();

		// Enum valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException when the TradingPartnerType extra is missing.
		this._tradingPartnerType = TradersBoxEnumAndConstant.TradingPartnerType.valueOf(intent
				.getStringExtra("TradingPartnerType"));

		this._derivative = null;
		// The derivative gets only WKN and ISIN from the intent; getStringExtra yields null for an
		// absent extra.
		this._derivative = new Derivative();
		this._derivative.SetWKN(intent.getStringExtra("WKN"));
		this._derivative.SetISIN(intent.getStringExtra("ISIN"));

		LinearLayout rootLayout = new LinearLayout(this);
		LinearLayoutHelper.SetLayout(rootLayout, true, true, 0);
		rootLayout.setBackgroundResource(R.color.LogoBlue);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		rootLayout.addView(ViewHelper.CreateSimpleLogoBar(this));

		this._viewSwitcher = new ViewSwitcher(this);
		LinearLayoutHelper.SetLayout(_viewSwitcher, true, true, 0);

		// Order matters: child 0 is the list and child 1 the prompt, which ShowList,
		// ShowSingleItem and onKeyDown rely on.
		this._viewSwitcher.addView(this.CreateList());
		this._viewSwitcher.addView(this.CreateSingleItem());

		rootLayout.addView(this._viewSwitcher);

		setContentView(rootLayout);
	}

	/**
	 * Builds child 0: a title above a TradingPartnerList whose item clicks come back to
	 * OnItemClicked.
	 */
	private View CreateList() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayoutHelper.SetLayout(linearLayout, true, true);

		int paddingLeft = UIHelper.getInstance().getDipInPixel(40);
		int paddingTop = UIHelper.getInstance().getDipInPixel(20);

		TextView itemText = new TextView(this);
		itemText.setText(R.string.trading_partner_title);
		TextAppearanceHelper.SetTextAppearance(itemText, R.style.IntroTextAppearance_Title);

		LinearLayoutHelper.SetLayout(itemText, false, false, 0);
		LinearLayoutHelper.SetMargin(itemText, paddingLeft, paddingTop, paddingLeft, paddingTop);
		linearLayout.addView(itemText);

		TradingPartnerList tradingPartnerList = new TradingPartnerList(this,
				TradersBoxEnumAndConstant.TradingPartnerType.Buyer);
		tradingPartnerList.setOnItemClickedListener(this);
		LinearLayoutHelper.SetLayout(tradingPartnerList, true, false, 0);

		linearLayout.addView(tradingPartnerList);

		return linearLayout;
	}

	/**
	 * Builds child 1: titles, a tappable rounded box with the broker image and the set-as-default
	 * text, a not-now option, a spacer and the do-not-ask checkbox.
	 */
	private View CreateSingleItem() {

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayoutHelper.SetLayout(linearLayout, true, true);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		int paddingLeft = UIHelper.getInstance().getDipInPixel(40);

		int marginTop = UIHelper.getInstance().getDipInPixel(20);
		int marginTopTitle = UIHelper.getInstance().getDipInPixel(30);
		int padding = UIHelper.getInstance().getDipInPixel(15);

		TextView itemText = new TextView(this);
		itemText.setText(R.string.trading_partner_standard_title);
		TextAppearanceHelper.SetTextAppearance(itemText, R.style.IntroTextAppearance_Title);
		LinearLayoutHelper.SetLayout(itemText, false, false, 0);
		LinearLayoutHelper.SetMargin(itemText, paddingLeft, marginTopTitle, paddingLeft, 0);
		linearLayout.addView(itemText);

		TextView itemText2 = new TextView(this);
		itemText2.setText(R.string.trading_partner_standard_subtitle);
		TextAppearanceHelper.SetTextAppearance(itemText2, R.style.IntroTextAppearance);
		LinearLayoutHelper.SetLayout(itemText2, false, false, 0);
		LinearLayoutHelper.SetMargin(itemText2, paddingLeft, marginTop, paddingLeft, 0);
		linearLayout.addView(itemText2);

		LinearLayout itemLinearLayout = new LinearLayout(this);
		itemLinearLayout.setOrientation(LinearLayout.VERTICAL);
		itemLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		itemLinearLayout.setBackgroundResource(R.drawable.rounded_box_light);

		itemLinearLayout.setPadding(padding, marginTop, padding, marginTop);

		LinearLayoutHelper.SetLayout(itemLinearLayout, false, false, 0);
		LinearLayoutHelper.SetMargin(itemLinearLayout, 0, marginTopTitle, 0, 0);

		// The box and the not-now text share one listener; only this box carries the tag, which is
		// how the listener decides to store a default broker.
		itemLinearLayout.setOnClickListener(this.onTradingClickListener);
		itemLinearLayout.setTag(_SET_DEFAULT_BROKER_TAG);

		linearLayout.addView(itemLinearLayout);

		// Example: with a 1080-pixel screen, padding 45 and marginTop 60, the width is 540 - 45 -
		// 60 = 435 pixels; the height below is twice marginTopTitle.
		int imageWidth = ViewHelper.GetScreenWidth() / 2 - padding - marginTop;

		this._brokerImage = new BrokerImageView(this);

		LinearLayoutHelper.SetLayout(this._brokerImage, imageWidth, marginTopTitle * 2, 0);

		itemLinearLayout.addView(this._brokerImage);

		TextView clickItemText = new TextView(this);
		LinearLayoutHelper.SetLayout(clickItemText, false, false, 0);
		clickItemText.setText(R.string.set_as_default_broker);
		clickItemText.setPadding(0, padding, 0, 0);
		TextAppearanceHelper.SetTextAppearance(clickItemText, R.style.IntroTextAppearance_Blue);
		itemLinearLayout.addView(clickItemText);

		TextView itemText4 = new TextView(this);
		itemText4.setGravity(Gravity.CENTER);
		itemText4.setText(R.string.not_now);
		TextAppearanceHelper.SetTextAppearance(itemText4, R.style.IntroTextAppearance_Option);
		LinearLayoutHelper.SetLayout(itemText4, true, false, 0);
		itemText4.setPadding(0, marginTop, 0, marginTop);
		// Without a tag this path opens the link but stores no default broker.
		itemText4.setOnClickListener(this.onTradingClickListener);

		linearLayout.addView(itemText4);

		View spaceView = new View(this);

		LinearLayoutHelper.SetLayout(spaceView, false, false, 1);

		linearLayout.addView(spaceView);

		this._checkBox = new CheckBox(this);
		this._checkBox.setText(R.string.donot_ask_again);
		TextAppearanceHelper.SetTextAppearance(this._checkBox,
				R.style.IntroTextAppearance_Option);

		LinearLayoutHelper.SetLayout(this._checkBox, false, false, 0);
		LinearLayoutHelper.SetMargin(this._checkBox, 0, 0, 0, marginTop);
		// The extra left padding is applied only from Honeycomb (API 11) on.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this._checkBox.setPadding(marginTop, 0, 0, 0);
		linearLayout.addView(this._checkBox);

		return linearLayout;
	}

	/**
	 * Does nothing until ShowSingleItem has put a partner in the broker image's tag.
	 */
	private View.OnClickListener onTradingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			TradingPartner tradingPartner = (TradingPartner) _brokerImage.getTag();

			if (tradingPartner == null)
				return;

			boolean setAsDefaultBroker=false;
			
			if (v.getTag()!=null)
			{
				// A view with no tag, such as the not-now text, leaves the flag false.
				setAsDefaultBroker=_SET_DEFAULT_BROKER_TAG.equals(v.getTag().toString());
			}
			
			if (setAsDefaultBroker)
				DictionaryStorageHelper.SetDefaultBroker(v.getContext(),
					tradingPartner.GetName());

			boolean doNotAsk = _checkBox.isChecked();

			// Only ever writes true, so an unchecked box never clears a do-not-ask choice stored
			// earlier.
			if (doNotAsk)
				DictionaryStorageHelper.SetBrokerDoNotAsk(v.getContext(), true);

			if (setAsDefaultBroker)
				_isClosingNormally = true;
			// The last argument tells OpenTradingLink whether this partner was just made the
			// default.
			DialogHelper.OpenTradingLink(v.getContext(), tradingPartner, _derivative,
					_tradingPartnerType, setAsDefaultBroker);

			// Later item taps will skip the prompt, so the view goes back to the list.
			if (doNotAsk)
				ShowList();
		}
	};

	private void ShowSingleItem(TradingPartner tradingPartner) {
		_brokerImage.UpdateBrokerImage(tradingPartner);

		// The click listener reads this tag and returns early while it is null.
		_brokerImage.setTag(tradingPartner);

		_viewSwitcher.setInAnimation(this, R.anim.slide_left_full);
		_viewSwitcher.setOutAnimation(this, R.anim.slide_left_null);

		_viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * Switches back to child 0; the broker image keeps its tag from the last prompt.
	 */
	private void ShowList() {
		_viewSwitcher.setInAnimation(this, R.anim.slide_right_full);
		_viewSwitcher.setOutAnimation(this, R.anim.slide_right_null);
		_viewSwitcher.setDisplayedChild(0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// On the prompt, Back returns to the list and consumes the event; otherwise the
			// activity finishes and the key still goes to the superclass.
			if (_viewSwitcher != null && _viewSwitcher.getDisplayedChild() == 1) {
				ShowList();
				return true;
			}

			_isClosingNormally = true;
			TradingPartnerActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnItemClicked(TradingPartner tradingPartner) {
		if (tradingPartner == null)
			return;

		// With do-not-ask stored, the prompt is skipped and the link opens without making this
		// partner the default.
		if (DictionaryStorageHelper.GetBrokerDoNotAsk(this)) {
			DialogHelper
					.OpenTradingLink(this, tradingPartner, _derivative, _tradingPartnerType, false);
		}
		else
			ShowSingleItem(tradingPartner);
	}

	/**
	 * Shows the prompted partner and holds it as its tag, which stays null until ShowSingleItem
	 * runs.
	 */
	private BrokerImageView _brokerImage;
	private CheckBox _checkBox;
	/**
	 * Built in onCreate from intent extras and passed unchanged to each OpenTradingLink call.
	 */
	private Derivative _derivative;

	private TradersBoxEnumAndConstant.TradingPartnerType _tradingPartnerType;
	/**
	 * onKeyDown checks it for null before reading the displayed child.
	 */
	private ViewSwitcher _viewSwitcher;
}
