package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.MailHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Logo;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.TrackingManager;

/**
 * Lets the user pick an underlying or a product and hands the choice back to the starting activity
 * through setResult.
 */
public class UnderlyingSearchActivity extends Activity
{
	/**
	 * Wir müssen uns das letzte Derivative merken, damit öffentlich darauf Zugriff ist.
	 */
	public static Derivative LastDerivative;

	// Ein bool, der angibt ob der Benutzer normal aus der Anwendung gegangen ist,
	// also auf den Zurück-Button gedrückt hat oder etwas ausgewählt hat.
	boolean _isClosingNormally;
	
	private Logo _logo;
	private UnderlyingOrProductSearchView _underlyingOrProductSearchView;

	/**
	 * Wird vom Android-Framework aufgerufen wenn die Activity gestartet wird. Hier werden die UI-Elemente
	 * instanziiert und die Listener der Suche gesetzt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Setze das Theme der Applikation.
		ThemeManager.GetInstance().ApplyThemeToActivity(this);

		// Gibt an auf welche Art Underlyings gesucht wird.
		Intent intent = getIntent();
		// "CallerId" holds an ordinal of UnderlyingSearchCaller. A missing extra falls back to 0,
		// the first constant. A value outside the enum range throws
		// ArrayIndexOutOfBoundsException.
		UnderlyingSearchCaller caller = UnderlyingSearchCaller.values()[intent.getIntExtra("CallerId", 0)];

		_logo = new Logo(this);
		_logo.ShowButtonBack();
		_logo.setOnLogoButtonBackClickListener(ButtonCancelOnClickListener);

		// Erstelle die UI-Komponenten der Underlying-Suchseite
		_underlyingOrProductSearchView = new UnderlyingOrProductSearchView(this, caller);

		// Setze den Listener bei dem Rückgabe eines Underlyings.
		_underlyingOrProductSearchView.SetOnUnderlyingReturned(new UnderlyingOrProductSearchView.OnUnderlyingReturned()
		{
			@Override
			public void UnderlyingReturned(Underlying underlying)
			{
				// Delegates to the outer activity, which packs the result and finishes.
				UnderlyingSearchActivity.this.ReturnUnderlying(underlying);
			}
		});

		// Setze den Listener bei dem Rückgabe eines Produkts.
		_underlyingOrProductSearchView.SetOnDerivativeReturned(new UnderlyingOrProductSearchView.OnDerivativeReturned()
		{
			@Override
			public void DerivativeReturned(Derivative derivative, String searchKey)
			{
				// The search key is dropped here; only the derivative is passed on.
				UnderlyingSearchActivity.this.ReturnDerivative(derivative);
			}
		});

		// Setze den Listener der nach keinem Ergebnis auslöst.
		_underlyingOrProductSearchView.SetOnNoResultFound(new UnderlyingOrProductSearchView.OnNoResultFound()
		{
			@Override
			public void NoResultFound(String searchKey)
			{
				UnderlyingSearchActivity.this.HandleNoResultFound(searchKey);
			}
		});

		// Die äußeren Layouts erzeugen.
		LinearLayout layoutContent = new LinearLayout(this);
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		layoutContent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LinearLayoutHelper.SetLayout(layoutContent, true, true, 1.0f);
		layoutContent.addView(_logo); // Logo erstellen und einsetzen.
		layoutContent.addView(_underlyingOrProductSearchView); // UnderlyingOrProductSearchView erzeugen und einsetzen.
		
		// Setze das Layout als den Inhalt der Activity
		setContentView(layoutContent);
	}

	/**
	 * Wird vom Android-Framework aufgerufen wenn die Activity fortgesetzt wird.
	 */
	@Override
	public void onResume()
	{
		super.onResume();		
		// Reset on every resume, so a flag set before an earlier pause cannot stop tracking from
		// being stopped when the user later leaves in another way.
		_isClosingNormally = false;
		
		// Read from the start intent, so the same value applies on every resume.
		boolean hideKeyboard = getIntent().getBooleanExtra("HideKeyboard", false);
		_underlyingOrProductSearchView.OnResume(hideKeyboard);
	}

	/**
	 * Behandelt das Ereignis wenn die App in die Pause gesetzt wird.
	 */
	@Override
	public void onPause()
	{
		// Die Tastatur ausblenden.
		_underlyingOrProductSearchView.HideSoftKeyboard();		
		
		// The keyboard is hidden before the framework pause runs.
		super.onPause();

		// Wenn der Benutzer die Anwendung normal verlässt, wird das Tracking nicht gestoppt.
		if (!_isClosingNormally)
		{
			// Only a leave not caused by back, a selection or cancel stops tracking, for example
			// switching to another app.
			TrackingManager.Stop();
		}
	}

	/**
	 * Behandelt die Ereignisse der Hardwaretaste des Benutzers für das Navigieren auf der Android-Plattform.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The leave is marked as normal before the framework handles back. The key is still
			// passed on, so the default back behaviour closes the activity.
			_isClosingNormally = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Über diese Methode wird das ausgewählte Underlying an die aufrufende Activity zurückgegeben.
	 */
	private void ReturnUnderlying(Underlying returnUnderlying)
	{
		// A null underlying is ignored: no result is set and the activity stays open.
		if (returnUnderlying != null)
		{
			// The extras go into the activity's own start intent, which is returned as the result.
			// The caller's original extras therefore come back with it.
			Intent intent = getIntent();

			// Convert the underlying to a bundle
			Bundle extras = new Bundle();
			extras.putLong("UnderlyingID", returnUnderlying.GetID());
			extras.putString("UnderlyingName", returnUnderlying.GetFullNameOriginal());
			
			// The three realtime fields are sent only together, and only when an identifier
			// exists. The receiver must treat missing keys as no realtime data.
			if (!StringHelper.StringIsNullOrEmpty(returnUnderlying.GetRealtimeIdentifier()))
			{
				extras.putString("RealtimeAdapter", returnUnderlying.GetRealtimeAdatper());
				extras.putString("RealtimeIdentifier", returnUnderlying.GetRealtimeIdentifier());
				extras.putString("RealtimeSchema", returnUnderlying.GetRealtimeSchema());
			}
			
			// DisplayType travels as an ordinal, so sender and receiver depend on the same enum
			// order.
			extras.putInt("DisplayType", returnUnderlying.GetDisplayType().ordinal());

			// Optional values are left out rather than sent with a default. A missing key means
			// the value is absent.
			if (returnUnderlying.GetPrice() != null)
				extras.putDouble("Price", returnUnderlying.GetPrice().doubleValue());

			if (returnUnderlying.GetPriceDayClosed() != null)
				extras.putDouble("PriceDayClosed", returnUnderlying.GetPriceDayClosed().doubleValue());
			
			if (!StringHelper.StringIsNullOrEmpty(returnUnderlying.GetImage()))
				extras.putString("Image", returnUnderlying.GetImage());

			// These strings are put even when they are null.
			extras.putString("Format", returnUnderlying.GetFormat());
			extras.putString("OlsenIdentifier", returnUnderlying.GetOlsenIdentifier());
			extras.putString("Ric", returnUnderlying.GetRic());
			extras.putString("Valor", returnUnderlying.GetValor());
			
			extras.putString("Currency", returnUnderlying.GetCurrency());

			// HasFilter is true whenever a filter exists, even if all of its bounds are null and
			// no bound key is written.
			if (returnUnderlying.getFilter() != null)
			{
				extras.putBoolean("HasFilter", true);

				if (returnUnderlying.getFilter().getMaxLeverage() != null)
				{
					extras.putDouble("MaxLeverage", returnUnderlying.getFilter().getMaxLeverage());
				}

				if (returnUnderlying.getFilter().getMaxStrike() != null)
				{
					extras.putDouble("MaxStrike", returnUnderlying.getFilter().getMaxStrike());
				}

				if (returnUnderlying.getFilter().getMinStrike() != null)
				{
					extras.putDouble("MinStrike", returnUnderlying.getFilter().getMinStrike());
				}
			}

			intent.putExtras(extras);

			// Setze das normale Ereignis des Verlassens.
			_isClosingNormally = true;

			// Setze das Ergebnis für die aufrufende Activity
			this.setResult(RESULT_OK, intent);
			
			// Beende die Activity
			this.finish();
		}
	}
	
	/**
	 * Wird nach einem leeren Ergebnis aufgerufen.
	 */
	private void HandleNoResultFound(String searchKey)
	{
		// First offers a mail about the missing product, then logs and tracks the search key with
		// category RealtimeProductSearch, action NoResult and value 0.
		MailHelper.ShowProductNotFoundEmail(UnderlyingSearchActivity.this, searchKey);
		
		String category = "RealtimeProductSearch";
		String action = "NoResult";
		Logger.Log(UnderlyingSearchActivity.this, "Tracking Realtime Product Search No Result Found " + category + " - " + action + " - " + searchKey);
		TrackingManager.GetTracker(UnderlyingSearchActivity.this).trackEvent(category, action, searchKey, 0);
	}
	
	/**
	 * Event handler wenn ein Produkt ausgewählt wurde.
	 */
	private void ReturnDerivative(Derivative derivative)
	{
		// Static so the caller can read the product after this activity finishes. It stays set
		// until the next product is chosen. The result itself carries no extras, only RESULT_OK.
		LastDerivative = derivative;
		
		// Setze das normale Ereignis des Verlassens.
		_isClosingNormally = true;

		// Setze das Ergebnis für die aufrufende Activity
		this.setResult(RESULT_OK);
		
		// Beende die Activity
		this.finish();
	}
	
	/* Event listeners */
	private Logo.OnLogoButtonBackClickListener ButtonCancelOnClickListener = new Logo.OnLogoButtonBackClickListener()
	{
		// Cancel also counts as a normal leave, so tracking keeps running.
		@Override
		public void onLogoButtonBackClick()
		{
			// Setzte das normale Ereignis des Verlassens.
			_isClosingNormally = true;
			
			// Setze das Ergebnis auf abgebrochen
			UnderlyingSearchActivity.this.setResult(RESULT_CANCELED);
			
			// Beendet die Activity
			UnderlyingSearchActivity.this.finish();
		}
	};
}
