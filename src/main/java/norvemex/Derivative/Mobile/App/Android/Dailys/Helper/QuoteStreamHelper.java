/*
 * Turns underlyings and derivatives into quote stream instruments and registers their
 * subscriptions with QuoteStreamManager under a key the caller chooses, clearing what that key
 * held before. The Async variants do the manager work inside an AsyncTask's doInBackground, off
 * the calling thread. Their arguments are captured on the calling thread when the task starts.
 * Every registration path calls EnsureQuotestreamUrl before building subscriptions, so the
 * manager's static connection settings are filled in. Shared state lives only in
 * QuoteStreamManager, keyed by the strings passed in.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamInstrument;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamManager;
import Smarthouse.Mobile.AndroidCore.QuoteStream.QuoteStreamSubscription;

import android.os.AsyncTask;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DerivativeDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;

import java.util.ArrayList;
import java.util.List;

public class QuoteStreamHelper
{
	public static void RegisterSingleUnderlyingAsync(final String subscriptionKey, final Underlying underlyingToAdd)
	{
		AsyncTask<Underlying, Long, String> task = new AsyncTask<Underlying, Long, String>()
		{
			protected String doInBackground(Underlying... underlyingsToAdd)
			{
				if (underlyingsToAdd != null)
				{
					if (underlyingsToAdd.length != 0)
					{
						RegisterSingleUnderlying(subscriptionKey, underlyingsToAdd[0]);
					}
				}

				return "";
			}
		};

		task.execute(new Underlying[] { underlyingToAdd });
	}

	public static void RegisterSingleUnderlying(final String subscriptionKey, final Underlying underlyingToAdd)
	{
		// Clearing first means a null underlying, or one without a realtime identifier, leaves the
		// key with no subscriptions.
		QuoteStreamManager.RemoveSubscriptions(subscriptionKey);

		if (underlyingToAdd != null)
		{
			if (!StringHelper.StringIsNullOrEmpty(underlyingToAdd.GetRealtimeIdentifier()))
			{
				EnsureQuotestreamUrl();

				List<QuoteStreamInstrument> streamInstruments = new ArrayList<QuoteStreamInstrument>();

				QuoteStreamInstrument instrumentToAdd = new QuoteStreamInstrument(underlyingToAdd.GetRealtimeIdentifier());
				instrumentToAdd.SetDataAdapter(underlyingToAdd.GetRealtimeAdatper());
				instrumentToAdd.SetSchema(underlyingToAdd.GetRealtimeSchema());

				streamInstruments.add(instrumentToAdd);

				// Every subscription in the returned list is stored under the same key, so a later
				// RemoveSubscriptions with that key drops them all together.
				List<QuoteStreamSubscription> newSubscriptions = QuoteStreamManager
						.CreateSubscriptionList(streamInstruments);

				QuoteStreamManager.RemoveSubscriptions(subscriptionKey);

				for (QuoteStreamSubscription newSubscription : newSubscriptions)
				{
					QuoteStreamManager.AddSubscription(subscriptionKey, newSubscription);
				}
			}
		}
	}

	public static void RegisterProductListAsync(final String productListKey, List<Derivative> derivatives,
			final boolean isTradingTime)
	{
		AsyncTask<Derivative, Long, String> task = new AsyncTask<Derivative, Long, String>()
		{
			protected String doInBackground(Derivative... products)
			{
				// The key is cleared even when no product qualifies, so an empty or non-tradeable
				// list ends with no subscriptions.
				QuoteStreamManager.RemoveSubscriptions(productListKey);

				if (products != null)
				{
					QuoteStreamHelper.EnsureQuotestreamUrl();

					List<QuoteStreamInstrument> streamInstruments = new ArrayList<QuoteStreamInstrument>();

					for (Derivative product : products)
					{
						if (!StringHelper.StringIsNullOrEmpty(product.GetRealtimeIdentifier()))
						{
							// A product is kept only if it has a realtime identifier and
							// DerivativeDataManager.ProductTradeable accepts it for the given
							// trading-time flag.
							if (DerivativeDataManager.ProductTradeable(product, isTradingTime))
							{
								QuoteStreamInstrument productInstrument = product.CreateQuoteStreamInstrument();
								streamInstruments.add(productInstrument);
							}
						}
					}

					if (streamInstruments.size() > 0)
					{
						List<QuoteStreamSubscription> newSubscriptions = QuoteStreamManager
								.CreateSubscriptionList(streamInstruments);

						for (QuoteStreamSubscription newSubscription : newSubscriptions)
						{
							QuoteStreamManager.AddSubscription(productListKey, newSubscription);
						}
					}
				}

				return "";
			}
		};

		// The list is copied into an array on the calling thread, so it must not be null, and
		// changes made to it after this call do not reach the task.
		task.execute(derivatives.toArray(new Derivative[0]));
	}

	public static void ReplaceQuotestreamAsync(final String productListKey, final Derivative oldDerivative,
			final Derivative newDerivative, final boolean isTradingTime)
	{
		AsyncTask<String, Long, String> task = new AsyncTask<String, Long, String>()
		{
			protected String doInBackground(String... args)
			{
				if (args != null)
				{
					if (args.length > 0)
					{
						// Per-product keys are the list key followed by the ISIN; with key "L",
						// old ISIN "A" and new ISIN "B", this removes "LA" and the loop below adds
						// under "LB".
						QuoteStreamManager.RemoveSubscriptions(productListKey + args[0]);
					}
				}

				// If the new product lacks an identifier or is not tradeable, the old subscription
				// is still removed and nothing replaces it.
				if (!StringHelper.StringIsNullOrEmpty(newDerivative.GetRealtimeIdentifier()))
				{
					if (DerivativeDataManager.ProductTradeable(newDerivative, isTradingTime))
					{
						QuoteStreamHelper.EnsureQuotestreamUrl();

						ArrayList<QuoteStreamInstrument> streamInstruments = new ArrayList<QuoteStreamInstrument>();
						QuoteStreamInstrument productInstrument = newDerivative.CreateQuoteStreamInstrument();
						streamInstruments.add(productInstrument);

						List<QuoteStreamSubscription> newSubscriptions = QuoteStreamManager
								.CreateSubscriptionList(streamInstruments);

						for (QuoteStreamSubscription newSubscription : newSubscriptions)
						{
							QuoteStreamManager.AddSubscription(productListKey + newDerivative.GetISIN(),
									newSubscription);
						}
					}
				}
				return "";
			}
		};

		// The old ISIN is read now, on the calling thread, and handed to the task as its only
		// argument.
		task.execute(new String[] { oldDerivative.GetISIN() });
	}

	public static void EnsureQuotestreamUrl()
	{
		// The defaults are set only while the URL is null, so a URL assigned beforehand is kept
		// and the adapter set is left as it is.
		if (QuoteStreamManager.QuoteStreamUrl == null)
		{
			QuoteStreamManager.QuoteStreamUrl = "http://push.quotes.example";
			QuoteStreamManager.QuoteStreamAdapterSet = "SmarthouseFeed";
		}
	}

	public static void RegisterUnderlingsAsync(final String subscriptionKey, List<Underlying> underlyings)
	{
		AsyncTask<Underlying, Long, String> task = new AsyncTask<Underlying, Long, String>()
		{
			protected String doInBackground(Underlying... underlyings)
			{
				QuoteStreamManager.RemoveSubscriptions(subscriptionKey);

				if (underlyings != null)
				{
					EnsureQuotestreamUrl();

					List<QuoteStreamInstrument> streamInstruments = new ArrayList<QuoteStreamInstrument>();

					for (Underlying underlying : underlyings)
					{
						QuoteStreamInstrument instrument = underlying.CreateQuoteStreamInstrument();
						// An underlying that produces no instrument is left out rather than
						// failing the whole batch.
						if (instrument != null)
						{
							streamInstruments.add(instrument);
						}
					}

					if (streamInstruments.size() > 0)
					{
						List<QuoteStreamSubscription> newSubscriptions = QuoteStreamManager
								.CreateSubscriptionList(streamInstruments);

						for (QuoteStreamSubscription newSubscription : newSubscriptions)
						{
							QuoteStreamManager.AddSubscription(subscriptionKey, newSubscription);
						}
					}
				}

				return "";
			}
		};

		// As in RegisterProductListAsync, the list is snapshotted here and must not be null.
		task.execute(underlyings.toArray(new Underlying[0]));
	}
}
