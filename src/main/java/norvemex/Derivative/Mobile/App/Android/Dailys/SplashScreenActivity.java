/*
 * Decides at launch whether the stored underlying data must be reloaded and whether the disclaimer
 * or the intro theme picker must be shown, then hands over to the next activity. onCreate builds a
 * two-child ViewSwitcher, with the splash and progress bar at index 0 and the disclaimer or theme
 * picker at index 1, then calls StartAppOrUpdateUnderlying. With stored data present, the chain is
 * CheckDisclaimer, LoadRealtimeWatchlist, UpdateQuoteStreamOverview and CloseOrDisplayIntroTheme.
 * Otherwise a network request reloads every underlying and ends in HandleLoadUnderlyingsFinished.
 * The steps share static flags in TradersBoxEnumAndConstant, UnderlyingDataManager and
 * RealtimeGroupDataManager, and every successful route ends in StartMainActivity.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.RealtimeGroupDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingUpdateManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.WatchlistDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DatabaseOpenHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.AsynchronousTask;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer.DisclaimerView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Disclaimer.IntroSetThemeView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList.NewsReaderActivity;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.UnderlyingRequestManager;

import com.android.volley.toolbox.JsonRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SplashScreenActivity extends FragmentActivity
{
	private final static String _TAG = "SplashScreenActivity";

	/**
	 * Dialog id passed to showDialog when the disclaimer is rejected; onCreateDialog builds the
	 * dialog only for this id.
	 */
	private static final int _DIALOG_DISCLAIMER_DECLINE = 100;

	private static final String _QUOTESTREAM_OVERVIEW_COMPONENT = "SplashScreen";

	/**
	 * Set only when the disclaimer view is built, so it stays null when both disclaimers were
	 * already accepted; onKeyDown checks for that null.
	 */
	private DisclaimerView _disclaimer;
	ViewSwitcher _viewSwitcher;
	/**
	 * -1 means the launching intent carried no DailyEnumValue; StartMainActivity forwards the
	 * value only when it differs from -1.
	 */
	private int _dailyEnumValue = -1;
	ProgressBar _progressBar;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		UIHelper.getInstance().setWindowManager(this);

		ThemeManager.GetInstance().ApplyThemeToActivity(this);

		// -----------------------------------------
		// Recuperation des données passées à l'appli
		// -----------------------------------------
		_dailyEnumValue = getIntent().getIntExtra("DailyEnumValue", -1);

		// désactive le Loggeur
		Logger.SetEnabled(false);

		UnderlyingUpdateManager.SetCurrentContext(getApplicationContext());
		TradersBoxEnumAndConstant.StartNetworkConnectivityListener(this);

		// annule toute mise à jour des sous-jacents en cours
		UnderlyingDataManager.IsInUnderlyingChangingDayUpdate = false;
		UnderlyingDataManager.IsUnderlyingRequestInProgress = false;

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent because it is added to the ViewSwitcher below as child 0.
		LinearLayout layoutSplashScreen = (LinearLayout) inflater.inflate(R.layout.splash_screen, null);

		_progressBar = (ProgressBar) layoutSplashScreen.findViewById(R.id.progressBarSplashScreen);

		// Becomes child 1 of the switcher and holds the disclaimer, the theme picker, or nothing
		// when both disclaimers are accepted and a theme is already chosen.
		LinearLayout layoutDisclaimer = new LinearLayout(this);
		LinearLayoutHelper.SetLayout(layoutDisclaimer, true, true, 0);

		boolean newDisclaimerAccepted = DictionaryStorageHelper.GetNewDisclaimerAccepted(this);
		boolean disclaimerAccepted = DictionaryStorageHelper.GetDisclaimerAccepted(this);

		if (disclaimerAccepted && newDisclaimerAccepted)
		{
			boolean introThemeSelected = DictionaryStorageHelper.GetIntroThemeSelected(this);
			if (!introThemeSelected)
			{
				layoutDisclaimer.setOrientation(LinearLayout.VERTICAL);

				layoutDisclaimer.addView(ViewHelper.CreateSimpleLogoBar(this));

				IntroSetThemeView introSetThemeView = new IntroSetThemeView(this, true);
				LinearLayoutHelper.SetLayout(introSetThemeView, true, true, 0);
				introSetThemeView.SetThemeSelectedListener(new IntroSetThemeView.ThemeSelectedListener()
				{
					public void onThemeSelected()
					{
						ConfigurationDone();
					}
				});

				layoutDisclaimer.addView(introSetThemeView);

				layoutDisclaimer.setBackgroundResource(R.color.LogoBlue);
			}
		}
		else
		{
			// Both stored flags give the mode: old accepted and new not accepted gives true;
			// neither accepted gives false.
			boolean isPendingCheck = !newDisclaimerAccepted && disclaimerAccepted;

			_disclaimer = new DisclaimerView(this, isPendingCheck);
			LinearLayoutHelper.SetLayout(_disclaimer, true, true, 0);
			_disclaimer.SetOnConfigurationDone(new DisclaimerView.ConfigurationListener()
			{
				@Override
				public void onConfigurationDone()
				{
					ConfigurationDone();
				}

				@Override
				public void onDisclaimerRejected()
				{
					// showDialog with this id is answered by onCreateDialog below.
					showDialog(_DIALOG_DISCLAIMER_DECLINE);
				}
			});

			layoutDisclaimer.addView(_disclaimer);
		}

		_viewSwitcher = new ViewSwitcher(this);
		LinearLayoutHelper.SetLayout(_viewSwitcher, true, true, 1);
		// The first child added is the one the ViewSwitcher shows at first, so the splash stays
		// visible while loading runs.
		_viewSwitcher.addView(layoutSplashScreen);
		_viewSwitcher.addView(layoutDisclaimer);

		this.setContentView(_viewSwitcher);

		// Loading starts right away, while child 0 is on screen.
		StartAppOrUpdateUnderlying();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		TradersBoxEnumAndConstant.WantToCloseApp = false;

		long currentTime = DateHelper.GetCurrentTime("UTC").getTimeInMillis();
		// 5 * 60 * 1000 = 300000 ms, so a notice stamped 301000 ms ago is cleared, and so is one
		// with no timestamp.
		if (TradersBoxEnumAndConstant.EmergencyDisclaimerLastUpdate == null || currentTime - TradersBoxEnumAndConstant.EmergencyDisclaimerLastUpdate > 5 * 60 * 1000)
		{
			// supprime la notice d'urgence si elle a plus de 5 minutes
			TradersBoxEnumAndConstant.EmergencyDisclaimer = null;
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();

		if (!DictionaryStorageHelper.GetDisclaimerAccepted(this))
		{
			// efface les overviews sauvegardées s'il n'y a pas de disclaimer accepté
			DictionaryStorageHelper.SaveRealtimeUnderlyingOverviews(this, "");
		}
	}

	private void StartAppOrUpdateUnderlying()
	{
		// Both start flags are set before either loading route so later screens see them whichever
		// route runs.
		TradersBoxEnumAndConstant.IsNewStart = true;
		TradersBoxEnumAndConstant.IsStartedFromSplashScreen = true;

		// The stored flag is checked first, then a background task checks the data itself; a false
		// result falls back to a full reload.
		if (UnderlyingDataManager.IsUnderlyingDataLoaded(this))
		{
			_progressBar.setVisibility(View.VISIBLE);

			CheckUnderlyingDataTask checkUnderlyingDataTask = new CheckUnderlyingDataTask(getApplicationContext(), new IAsyncHandler<Void, Boolean>()
			{
				@Override
				public Boolean ExecuteTask(Void input)
				{
					return null;
				}

				@Override
				public void PostExecute(Boolean hasUnderlyingData)
				{
					// A null result comes only from a released context; nothing then happens and
					// the splash stays visible.
					if (hasUnderlyingData != null)
					{
						if (hasUnderlyingData)
						{
							_progressBar.setVisibility(View.INVISIBLE);

							// si le disclaimer doit être validé, l'application ne doit pas se lancer
							if (!CheckDisclaimer())
							{
								LoadRealtimeWatchlist();
							}
						}
						else
						{
							LoadFullUnderlying();
						}
					}
				}
			});

			checkUnderlyingDataTask.execute();
		}
		else
		{
			_progressBar.setVisibility(View.VISIBLE);
			LoadFullUnderlying();
		}
	}

	private void LoadFullUnderlying()
	{
		int databaseVersion = DictionaryStorageHelper.GetDatabaseVersion(this);
		// Only the stored version number is brought up to date; the full request below runs either
		// way.
		if (databaseVersion != DatabaseOpenHelper.CurrentVersion())
		{
			DictionaryStorageHelper.SetDatabaseVersion(this, DatabaseOpenHelper.CurrentVersion());
		}

		UnderlyingRequestManager underlyingRequestManager = new UnderlyingRequestManager(getApplicationContext(), null, true);
		// Success and failure both go to HandleLoadUnderlyingsFinished, so a failed request still
		// leads on to the disclaimer, the theme picker or the main activity.
		JsonRequest<JSONObject> jsObjRequest = underlyingRequestManager.Create(new IRequestListener<Void, Void>()
		{
			@Override
			public void OnSuccess(Tuple<Void, Void> output)
			{
				HandleLoadUnderlyingsFinished();
			}

			@Override
			public void OnFailed(Void input, RequestErrorModel error)
			{
				HandleLoadUnderlyingsFinished();
			}
		});

		RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
	}

	/**
	 * Returns true and shows child 1 when either flag is missing; the caller then stops the chain,
	 * and the user carries on through the disclaimer's ConfigurationDone callback.
	 */
	private boolean CheckDisclaimer()
	{
		boolean newDisclaimerAccepted = DictionaryStorageHelper.GetNewDisclaimerAccepted(this);
		boolean disclaimerAccepted = DictionaryStorageHelper.GetDisclaimerAccepted(this);
		if (!disclaimerAccepted || !newDisclaimerAccepted)
		{
			_viewSwitcher.setDisplayedChild(1);

			return true;
		}

		return false;
	}

	/**
	 * Last step of the stored-data route: leaves after a 300 ms delay, or shows the theme picker
	 * at index 1.
	 */
	private void CloseOrDisplayIntroTheme()
	{
		boolean introThemeSelected = DictionaryStorageHelper.GetIntroThemeSelected(this);
		if (introThemeSelected)
		{
			CloseSplashScreen(300);
		}
		else
		{
			_viewSwitcher.setDisplayedChild(1);
		}
	}

	private void StartMainActivity()
	{
		// Extras are chosen in order: DailyEnumValue first, then ThemeRestart, then a deep link.
		// For example, a link with pageID=216 and newsid=5 opens NewsReaderActivity, while
		// pageID=215 falls through to MainActivity.
		Intent intent = new Intent(Intent.ACTION_VIEW);

		boolean displayNewsID = false;
		Uri data = getIntent().getData();
		boolean themeRestart = getIntent().getBooleanExtra("ThemeRestart", false);

		if (_dailyEnumValue != -1)
		{
			intent.putExtra("DailyEnumValue", _dailyEnumValue);
		}
		else if (themeRestart)
		{
			intent.putExtra("ThemeRestart", true);
		}
		else if (data != null && data.isHierarchical())
		{
			String pageIDString = data.getQueryParameter("pageID");
			String newsIDString = data.getQueryParameter("newsid");
			if (pageIDString != null && pageIDString.equals("216") && newsIDString != null)
			{
				displayNewsID = true;
				intent.putExtra("NewsID", newsIDString);
				intent.putExtra("StartFromSplashScreen", true);
				intent.setClassName(this, NewsReaderActivity.class.getName());
			}
		}

		if (!displayNewsID)
		{
			intent.setClassName(this, MainActivity.class.getName());
		}

		startActivity(intent);
		// Finishing keeps the splash out of the back stack.
		finish();
	}

	private void CloseSplashScreen(int timeToWait)
	{
		// The Handler is created without a looper argument, so it uses the calling thread's looper
		// and StartMainActivity runs there after the delay.
		StartMainActivityHandler startMainActivityHandler = new StartMainActivityHandler(new IAsyncHandler<Void, Void>()
		{
			@Override
			public Void ExecuteTask(Void input)
			{
				StartMainActivity();

				return null;
			}

			@Override
			public void PostExecute(Void output)
			{
				// Not used
			}
		});

		startMainActivityHandler.sendEmptyMessageDelayed(0, timeToWait);
	}

	private void LoadRealtimeWatchlist()
	{
		// When the watchlist already exists or another load is running, no second load starts; the
		// overview step below skips its update while a load is still running.
		if (RealtimeGroupDataManager.GetRealtimeWatchlist() != null || RealtimeGroupDataManager.IsWatchlistBeingLoaded)
		{
			UpdateQuoteStreamOverview();
		}
		else
		{
			// Set before the task starts so a second call during loading takes the first branch.
			RealtimeGroupDataManager.IsWatchlistBeingLoaded = true;

			_progressBar.setVisibility(View.VISIBLE);

			LoadRealtimeWatchlistTask loadRealtimeWatchlistTask = new LoadRealtimeWatchlistTask(getApplicationContext(), new IAsyncHandler<String, String>()
			{
				@Override
				public String ExecuteTask(String input)
				{
					return null;
				}

				@Override
				public void PostExecute(String output)
				{
					// Output is "" after any attempt, even one whose load threw, and null only
					// when the context was released; in the null case the flag and the progress
					// bar are left as they are.
					if (output != null)
					{
						RealtimeGroupDataManager.IsWatchlistBeingLoaded = false;
						WatchlistDataManager.SetShouldReloadWatchlist(false);

						UpdateQuoteStreamOverview();
					}
				}
			});

			loadRealtimeWatchlistTask.execute("");
		}
	}

	/**
	 * Static and holding its context through a WeakReference, so the running task keeps no strong
	 * reference to that context.
	 */
	private static class LoadRealtimeWatchlistTask extends AsyncTask<String, String, String>
	{
		WeakReference<Context> _contextWeakReference;
		IAsyncHandler<String, String> _asyncHandler;

		public LoadRealtimeWatchlistTask(Context context, IAsyncHandler<String, String> asyncHandler)
		{
			_contextWeakReference = new WeakReference<>(context);
			_asyncHandler = asyncHandler;
		}

		@Override
		protected String doInBackground(String... params)
		{
			String output = null;
			if (_contextWeakReference.get() == null)
			{
				return output;
			}

			// Exceptions are logged and swallowed so onPostExecute still reports "" and the
			// startup chain goes on.
			try
			{
				RealtimeGroupDataManager.LoadRealtimeWatchlist(_contextWeakReference.get());
			}
			catch (Exception ex)
			{
				Logger.Log(_TAG, ex);
			}

			output = "";
			return output;
		}

		@Override
		protected void onPostExecute(String messageToShow)
		{
			if (_asyncHandler != null)
			{
				_asyncHandler.PostExecute(messageToShow);
			}
		}
	}

	/**
	 * Updates the overview off the UI path, then hides the progress bar and either closes the
	 * splash or shows the theme picker.
	 */
	private void UpdateQuoteStreamOverview()
	{
		AsynchronousTask asynchTask = new AsynchronousTask();
		final SplashScreenActivity activity = this;
		asynchTask.SetDoInBackgroundFunction(new AsynchronousTask.DoInBackgroundFunction()
		{
			public void doInBackground(int currentAsyncTaskID)
			{
				try
				{
					// Checked again here because this step is also reached while another watchlist
					// load is still running.
					if (!RealtimeGroupDataManager.IsWatchlistBeingLoaded)
					{
						RealtimeGroupDataManager.UpdateQuoteStreamOverview(activity, _QUOTESTREAM_OVERVIEW_COMPONENT, false);
					}
				}
				catch (Exception ex)
				{
					Logger.Log(_TAG, ex);
				}
			}
		});

		asynchTask.SetOnPostExecuteFunction(new AsynchronousTask.OnPostExecuteFunction()
		{
			public void onPostExecute(int currentAsyncTaskID)
			{
				// GONE removes the bar from the layout, unlike the INVISIBLE used when data is
				// found.
				_progressBar.setVisibility(View.GONE);

				CloseOrDisplayIntroTheme();
			}
		});

		asynchTask.execute(0);
	}

	private static class CheckUnderlyingDataTask extends AsyncTask<Void, Void, Boolean>
	{
		WeakReference<Context> _contextWeakReference;
		IAsyncHandler<Void, Boolean> _asyncHandler;

		public CheckUnderlyingDataTask(Context context, IAsyncHandler<Void, Boolean> asyncHandler)
		{
			_contextWeakReference = new WeakReference<>(context);
			_asyncHandler = asyncHandler;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Stays null only when the context was released; any exception instead gives false,
			// which makes the caller reload every underlying.
			Boolean output = null;
			if (_contextWeakReference.get() == null)
			{
				return output;
			}

			try
			{
				output = UnderlyingDataManager.HasUnderlyingData(_contextWeakReference.get());
			}
			catch (Exception ex)
			{
				Logger.Log(_TAG, ex);
				output = false;
			}

			return output;
		}

		@Override
		protected void onPostExecute(Boolean hasUnderlyingData)
		{
			if (_asyncHandler != null)
			{
				_asyncHandler.PostExecute(hasUnderlyingData);
			}
		}
	}

	/**
	 * Each message, whatever its what value, calls ExecuteTask(null) on the handler's thread.
	 */
	private static class StartMainActivityHandler extends Handler
	{
		IAsyncHandler<Void, Void> _asyncHandler;

		public StartMainActivityHandler(IAsyncHandler<Void, Void> asyncHandler)
		{
			_asyncHandler = asyncHandler;
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (_asyncHandler != null)
			{
				_asyncHandler.ExecuteTask(null);
			}
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		// Any id other than the decline dialog returns null.
		Dialog dialog = null;
		switch (id)
		{
		case _DIALOG_DISCLAIMER_DECLINE:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.disclaimer_decline_text)
					.setPositiveButton(R.string.close_app, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							// Closing from this dialog finishes the splash, which leaves the app
							// screen.
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;
		}
		}

		return dialog;
	}

	/**
	 * Both disclaimer flags are checked here, so a user who has accepted the first one but not the
	 * new one is shown the disclaimer, even when a theme is already chosen.
	 */
	private void HandleLoadUnderlyingsFinished()
	{
		boolean disclaimerAccepted = DictionaryStorageHelper.GetDisclaimerAccepted(SplashScreenActivity.this);
		boolean newDisclaimerAccepted = DictionaryStorageHelper.GetNewDisclaimerAccepted(SplashScreenActivity.this);
		if (disclaimerAccepted && newDisclaimerAccepted)
		{
			boolean introThemeSelected = DictionaryStorageHelper.GetIntroThemeSelected(SplashScreenActivity.this);
			if (introThemeSelected)
			{
				// Shorter delay than the 300 ms used after the overview update.
				CloseSplashScreen(100);
			}
			else
			{
				_viewSwitcher.setDisplayedChild(1);
			}
		}
		else
		{
			_viewSwitcher.setDisplayedChild(1);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key defaults to handled, so Back does nothing while the splash or theme picker
		// is shown. Only with the disclaimer visible is it passed to the disclaimer, and to the
		// default behaviour if the disclaimer does not consume it. Other keys return false.
		boolean eventHandled = true;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (_viewSwitcher.getDisplayedChild() == 1 && _disclaimer != null)
			{
				boolean onKeyBackPressed = _disclaimer.onKeyBackPressed();

				if (!onKeyBackPressed)
				{
					eventHandled = super.onKeyDown(keyCode, event);
				}
			}
			break;
		default:
			eventHandled = false;
			break;
		}

		return eventHandled;
	}

	private void ConfigurationDone()
	{
		// Reached from the theme picker and from the disclaimer alike, so the theme is marked as
		// chosen in both cases. The main activity then starts with no delay and without loading
		// the watchlist.
		DictionaryStorageHelper.SetIntroThemeSelected(this);
		TradersBoxEnumAndConstant.IsNewStart = true;
		TradersBoxEnumAndConstant.IsStartedFromSplashScreen = true;

		StartMainActivity();
	}
}
