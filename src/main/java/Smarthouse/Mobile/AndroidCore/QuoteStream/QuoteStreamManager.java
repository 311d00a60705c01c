/*
 * Static hub for a streaming quote connection that drives one of two client libraries, chosen by
 * Android API level. Callers register groups of QuoteStreamSubscription under an ID.
 * AddSubscription, RemoveSubscriptions, SubscribeAll and UnsubscribeAll change those groups while
 * holding LockObject, and every subscribe connects first if needed. SendQuoteStreamUpdate hands an
 * instrument update to every registered QuoteStreamUpdateListener. QuoteStreamEnabled gates all
 * client use, and Connected stops repeated connects.
 */
package Smarthouse.Mobile.AndroidCore.QuoteStream;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.os.Build;

import com.soldanor.client.SoldanorClient;
import com.soldanor.client.Subscription;
import com.soldanor.ls_client.ConnectionInfo;
import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.SimpleTableInfo;
import com.soldanor.ls_client.SubscribedTableKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteStreamManager
{
	public static String QuoteStreamUrl;
	public static String QuoteStreamAdapterSet;

	/**
	 * API level from which ShouldUseNewLibrary picks the newer client; below it, LSClient is used.
	 */
	private static final int _NEW_VERSION_SDK = 19;
	private static ConnectionInfo _connectionInfo;

	/**
	 * Maps a caller's subscription ID to the subscriptions added under it; the methods here touch
	 * it only while holding LockObject.
	 */
	public static HashMap<String, List<QuoteStreamSubscription>> _subscriptionDictionary = new HashMap<String, List<QuoteStreamSubscription>>();
	public static boolean ChangingSubscription = false;
	public static Object LockObject = new Object();
	public static boolean Connected = false;
	public static boolean QuoteStreamEnabled = true;

	private static List<QuoteStreamUpdateListener> _listeners;

	private static LSClient _lsClientOld;

	/**
	 * Creates the LSClient and its connection settings once, on first use while enabled, with 750
	 * ms polling and a 6000 ms probe timeout. Returns null if streaming was disabled before the
	 * first call.
	 */
	private static LSClient GetLSClient()
	{
		if (QuoteStreamEnabled && _lsClientOld == null)
		{
			_lsClientOld = new LSClient();
			_connectionInfo = new ConnectionInfo();
			_connectionInfo.pushServerUrl = QuoteStreamManager.QuoteStreamUrl;
			_connectionInfo.adapter = QuoteStreamManager.QuoteStreamAdapterSet;
			_connectionInfo.pollingMillis = 750;
			_connectionInfo.probeTimeoutMillis = 6000;
		}

		return _lsClientOld;
	}

	private static SoldanorClient _lsClient;

	/**
	 * Creates the newer client once while enabled, with a listener, 750 ms polling and a 6000 ms
	 * stall timeout. On each call it then points the client at the current URL and adapter set.
	 */
	private static SoldanorClient GetClient()
	{
		if (QuoteStreamEnabled)
		{
			if (_lsClient == null)
			{
				_lsClient = new SoldanorClient(QuoteStreamManager.QuoteStreamUrl, QuoteStreamManager.QuoteStreamAdapterSet);
				_lsClient.addListener(new SimpleClientListener());
				_lsClient.connectionOptions.setPollingInterval(750);
				_lsClient.connectionOptions.setStalledTimeout(6000);
			}

			// The check compares string references; when they differ, the address and the adapter
			// set are both reassigned from the static fields.
			if (_lsClient.connectionDetails.getServerAddress() != QuoteStreamManager.QuoteStreamUrl)
			{
				_lsClient.connectionDetails.setServerAddress(QuoteStreamManager.QuoteStreamUrl);
				_lsClient.connectionDetails.setAdapterSet(QuoteStreamManager.QuoteStreamAdapterSet);
			}
		}

		return _lsClient;
	}

	public static void SendQuoteStreamUpdate(QuoteStreamSubscription subscription, QuoteStreamInstrument instrument)
	{
		// The list field is read once; the copy-on-write list lets listeners be added or removed
		// during this loop without changing what it walks.
		List<QuoteStreamUpdateListener> tmpListeners = _listeners;
		if (tmpListeners == null)
		{
			return;
		}
		for (QuoteStreamUpdateListener listener : tmpListeners) {
			listener.OnUpdate(subscription, instrument);
		}
	}

	public static void AddQuoteStreamUpdateListener(QuoteStreamUpdateListener listener)
	{
		if (_listeners == null)
		{
			// Views add listeners on the main thread while the stream thread walks the list.
			_listeners = new CopyOnWriteArrayList<QuoteStreamUpdateListener>();
		}
		_listeners.add(listener);
	}

	public static void RemoveQuoteStreamUpdateListener(QuoteStreamUpdateListener listener)
	{
		if (_listeners != null)
		{
			_listeners.remove(listener);
		}
	}

	public static void Unsubscribe(Subscription subscription)
	{
		// Does nothing when disabled, not connected, or given null; client errors are logged and
		// swallowed.
		if (QuoteStreamEnabled && Connected && subscription != null)
		{
			try
			{
				GetClient().unsubscribe(subscription);
			}
			catch(Exception ex)
			{
				Logger.Log("QuoteStreamManager", ex);
			}
		}
	}

	public static void UnsubscribeTableKey(SubscribedTableKey subscribedTableKey)
	{
		if (QuoteStreamEnabled && Connected && subscribedTableKey != null)
		{
			try
			{
				GetLSClient().unsubscribeTable(subscribedTableKey);
			}
			catch(Exception ex)
			{
				Logger.Log("QuoteStreamManager", ex);
			}
		}
	}

	public static void ConnectSoldanor()
	{
		if (QuoteStreamEnabled && !Connected)
		{
			try
			{
				if (ShouldUseNewLibrary())
				{
					GetClient().connect();
				}
				else
				{
					// GetLSClient() runs before its argument is read, so _connectionInfo is
					// already filled on the first call.
					GetLSClient().openConnection(_connectionInfo, new SimpleConnectionListener());
				}
				// Set only when the connect call returns without throwing; a failure is logged and
				// leaves Connected false, so the next Subscribe tries again.
				Connected = true;
			}
			catch (Exception ex)
			{
				Logger.Log("QuoteStreamManager", ex);
			}
		}
	}

	private static boolean ShouldUseNewLibrary()
	{
		return Build.VERSION.SDK_INT >= _NEW_VERSION_SDK;
	}

	public static void Disconnect()
	{
		if (QuoteStreamEnabled)
		{
			try
			{
				if (ShouldUseNewLibrary())
				{
					GetClient().disconnect();
				}
				else
				{
					GetLSClient().closeConnection();
				}
				// Left true if disconnect throws, so a later ConnectSoldanor call will not
				// try to reconnect.
				Connected = false;
			}
			catch (Throwable t)
			{
				Logger.Log("QuoteStreamManager", t);
			}
		}
	}

	public static void UnsubscribeAll()
	{
		synchronized (LockObject)
		{
			for (List<QuoteStreamSubscription> subscriptionList : _subscriptionDictionary.values())
			{
				UnsubscribeList(subscriptionList);
			}
		}
	}

	/**
	 * Unsubscribes through the active library and clears the stored handle, so a later Subscribe
	 * starts fresh. Handles made by the other library are left in place.
	 */
	private static void UnsubscribeList(List<QuoteStreamSubscription> subscriptionList)
	{
		for (QuoteStreamSubscription qSubscription : subscriptionList)
		{
			if (!ShouldUseNewLibrary())
			{
				if (qSubscription.GetSubscribedTableKey() != null)
				{
					UnsubscribeTableKey(qSubscription.GetSubscribedTableKey());
					qSubscription.SetSubscribedTableKey(null);
				}
			}
			else
			{
				if (qSubscription.GetSubscription() != null)
				{
					Unsubscribe(qSubscription.GetSubscription());
					qSubscription.SetSubscription(null);
				}
			}
		}
	}

	public static void SubscribeAll()
	{
		synchronized (LockObject)
		{
			for (List<QuoteStreamSubscription> subscriptions : _subscriptionDictionary.values())
			{
				for (QuoteStreamSubscription qSub : subscriptions)
				{
					Subscribe(qSub, 0);
				}
			}
		}
	}

	/**
	 * IDs may repeat: a second call with the same ID appends to that list and subscribes the new
	 * entry at once.
	 */
	public static void AddSubscription(String subscriptionID, QuoteStreamSubscription subscription)
	{
		synchronized (LockObject)
		{
			List<QuoteStreamSubscription> subscriptions = _subscriptionDictionary.get(subscriptionID);
			if (subscriptions == null)
			{
				subscriptions = new ArrayList<QuoteStreamSubscription>();
				_subscriptionDictionary.put(subscriptionID, subscriptions);
			}

			subscriptions.add(subscription);
			Subscribe(subscription, 0);
		}
	}

	public static void RemoveSubscriptions(String subscriptionID)
	{
		synchronized (LockObject)
		{
			List<QuoteStreamSubscription> subscriptions = _subscriptionDictionary.get(subscriptionID);
			if (subscriptions != null)
			{
				UnsubscribeList(subscriptions);
				_subscriptionDictionary.remove(subscriptionID);
			}
		}
	}

	/**
	 * Groups instruments into one subscription per data adapter and schema pair, keyed as
	 * adapter#schema. E.g. adapters A, A, B with schema S give two subscriptions: A#S with two
	 * instruments and B#S with one. The result follows HashMap order, not input order.
	 */
	public static List<QuoteStreamSubscription> CreateSubscriptionList(List<QuoteStreamInstrument> instruments)
	{
		HashMap<String, QuoteStreamSubscription> dict = new HashMap<String, QuoteStreamSubscription>();
		for (QuoteStreamInstrument instrument : instruments)
		{
			String dataAdapter = instrument.GetDataAdapter();
			String schema = instrument.GetSchema();
			String key = dataAdapter + "#" + schema;

			QuoteStreamSubscription qSub = dict.get(key);
			if (qSub == null)
			{
				Logger.Log("QuoteStreamManager", "Create new Subscription with new DataAdapter and Schema combination =" + key);
				qSub = new QuoteStreamSubscription(dataAdapter, schema);
				qSub.setInstruments(new ArrayList<QuoteStreamInstrument>());
				dict.put(key, qSub);
			}
			qSub.getInstruments().add(instrument);
		}

		return new ArrayList<QuoteStreamSubscription>(dict.values());
	}

	/**
	 * Connects first, then replaces any existing handle for this subscription with a new one on
	 * the active library. ChangingSubscription stays raised for the duration.
	 */
	private static void Subscribe(QuoteStreamSubscription qSubscription, int currentRetryCount)
	{
		ChangingSubscription = true;

		try
		{
			Logger.Log("QuoteStreamManager", "Subscribing with da=" + qSubscription.GetDataAdapterName() + " and schema=" + qSubscription.GetSchema());

			ConnectSoldanor();

			if (ShouldUseNewLibrary())
			{
				if (qSubscription.GetSubscription() != null)
				{
					Unsubscribe(qSubscription.GetSubscription());
					qSubscription.SetSubscription(null);
				}

				Subscription newSubscription = qSubscription.CreateSubscription();
				if (newSubscription != null)
				{
					// The object checked for null is the one subscribed, and its handle is stored
					// so it can be unsubscribed later.
					GetClient().subscribe(newSubscription);
					qSubscription.SetSubscription(newSubscription);
				}
			}
			else
			{
				if (qSubscription.GetSubscribedTableKey() != null)
				{
					UnsubscribeTableKey(qSubscription.GetSubscribedTableKey());
					qSubscription.SetSubscribedTableKey(null);
				}

				SimpleTableInfo tableInfo = qSubscription.CreateSubscriptionTable();
				if (tableInfo != null)
				{
					// The returned key is kept so UnsubscribeTableKey can remove this table later.
					SubscribedTableKey key = GetLSClient().subscribeTable(tableInfo, qSubscription, false);
					qSubscription.SetSubscribedTableKey(key);
				}
			}
		}
		catch (Exception ex)
		{
			// Only a message containing "Connection closed" triggers a retry. Connected is cleared
			// so ConnectSoldanor reconnects, and retries run with counts 1 to 5, which makes six
			// attempts in all. Other errors are logged; a "Connection closed" failure at count 5
			// ends with no log.
			if(ex.getMessage() != null && ex.getMessage().contains("Connection closed"))
			{
				Connected = false;
				if(currentRetryCount < 5)
				{
					Logger.Log("QuoteStreamManager", "retrying to connect");
					Subscribe(qSubscription, currentRetryCount + 1);
				}
			}
			else
			{
				Logger.Log("QuoteStreamManager", ex);
			}
		}
		ChangingSubscription = false;
	}
}
