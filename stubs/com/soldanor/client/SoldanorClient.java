/*
 * Stand-in for the missing streaming client (newer com.soldanor.client API), written from its
 * callers (QuoteStreamManager, QuoteStreamSubscription); not the vendor's code. It runs on the
 * legacy LSClient of com.soldanor.ls_client.
 */
package com.soldanor.client;

import com.soldanor.ls_client.ConnectionInfo;
import com.soldanor.ls_client.ConnectionListener;
import com.soldanor.ls_client.HandyTableListener;
import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.SimpleTableInfo;
import com.soldanor.ls_client.SubscribedTableKey;
import com.soldanor.ls_client.UpdateInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client of one push session. connect, disconnect, subscribe and unsubscribe return at once: the
 * work is queued on one worker thread, which opens the session, subscribes every subscription
 * when it is up, and after a dropped session opens it again and subscribes them again. Updates
 * reach the subscription listeners on the session's stream thread.
 */
public class SoldanorClient
{
	private static final Logger _logger = Logger.getLogger("com.soldanor.client");
	private static final long _RETRY_MILLIS = 2000;

	public final ConnectionDetails connectionDetails;
	public final ConnectionOptions connectionOptions = new ConnectionOptions();

	private final List<ClientListener> _listeners = new CopyOnWriteArrayList<ClientListener>();
	private final LSClient _client = new LSClient();
	private final ScheduledExecutorService _worker = Executors.newSingleThreadScheduledExecutor(runnable ->
	{
		Thread thread = new Thread(runnable, "SoldanorClient worker");
		thread.setDaemon(true);
		return thread;
	});

	// The fields below are used on the worker thread only. A subscription's key is null until it
	// is subscribed in the current session.
	private final Map<Subscription, SubscribedTableKey> _subscriptions = new LinkedHashMap<Subscription, SubscribedTableKey>();
	private boolean _wanted = false;
	private boolean _connected = false;
	/**
	 * Number of the current session; events of earlier sessions are ignored.
	 */
	private int _session = 0;

	public SoldanorClient(String serverAddress, String adapterSet)
	{
		connectionDetails = new ConnectionDetails(serverAddress, adapterSet);
	}

	public void addListener(ClientListener listener)
	{
		_listeners.add(listener);
	}

	public void connect()
	{
		_worker.execute(() ->
		{
			if (!_wanted)
			{
				_wanted = true;
				open();
			}
		});
	}

	public void disconnect()
	{
		_worker.execute(() ->
		{
			if (_wanted)
			{
				_wanted = false;
				_session++;
				_client.closeConnection();
				sessionGone();
				// The caller subscribes again after it connects again (QuoteStreamManager.SubscribeAll).
				_subscriptions.clear();
				for (ClientListener listener : _listeners)
				{
					listener.onDisconnected(false);
				}
			}
		});
	}

	/**
	 * Kept until unsubscribed or disconnected; subscribed now if the session is up, else when it
	 * comes up, and again after a dropped session.
	 */
	public void subscribe(Subscription subscription)
	{
		_worker.execute(() ->
		{
			_subscriptions.put(subscription, null);
			if (_connected)
			{
				activate(subscription);
			}
		});
	}

	public void unsubscribe(Subscription subscription)
	{
		_worker.execute(() ->
		{
			SubscribedTableKey key = _subscriptions.remove(subscription);
			if (key != null)
			{
				try
				{
					_client.unsubscribeTable(key);
				}
				catch (Exception e)
				{
					_logger.log(Level.FINE, "Unsubscribe failed", e);
				}
			}
		});
	}

	/**
	 * Opens a new session; its listener hears whether it came up, also when the connect fails.
	 */
	private void open()
	{
		int session = ++_session;
		sessionGone();
		ConnectionInfo info = new ConnectionInfo();
		info.pushServerUrl = connectionDetails.getServerAddress();
		info.adapter = connectionDetails.getAdapterSet();
		info.pollingMillis = connectionOptions.getPollingInterval();
		info.probeTimeoutMillis = connectionOptions.getStalledTimeout();
		try
		{
			_client.openConnection(info, new SessionListener(session));
		}
		catch (Exception e)
		{
			_logger.log(Level.FINE, "Connect failed", e);
		}
	}

	private void sessionGone()
	{
		_connected = false;
		for (Map.Entry<Subscription, SubscribedTableKey> entry : _subscriptions.entrySet())
		{
			entry.setValue(null);
		}
	}

	private void activate(Subscription subscription)
	{
		SimpleTableInfo table = new SimpleTableInfo(subscription.getItemGroup(), subscription.getMode(), subscription.getFieldSchema(), true);
		if (subscription.getDataAdapter() != null)
		{
			table.setDataAdapter(subscription.getDataAdapter());
		}
		try
		{
			_subscriptions.put(subscription, _client.subscribeTable(table, new TableListener(subscription), false));
		}
		catch (Exception e)
		{
			// A closed session is reported to its listener, which subscribes again in the next one.
			_logger.log(Level.WARNING, "Subscribe failed", e);
		}
	}

	private class SessionListener implements ConnectionListener
	{
		private final int _id;

		SessionListener(int id)
		{
			_id = id;
		}

		public void onSessionOpened()
		{
			_worker.execute(() ->
			{
				if (_id == _session && _wanted)
				{
					_connected = true;
					for (ClientListener listener : _listeners)
					{
						listener.onConnected();
					}
					for (Subscription subscription : new ArrayList<Subscription>(_subscriptions.keySet()))
					{
						activate(subscription);
					}
				}
			});
		}

		public void onSessionEnded()
		{
			_worker.execute(() ->
			{
				if (_id == _session && _wanted)
				{
					sessionGone();
					for (ClientListener listener : _listeners)
					{
						listener.onDisconnected(true);
					}
					_worker.schedule(() ->
					{
						if (_id == _session && _wanted)
						{
							open();
						}
					}, _RETRY_MILLIS, TimeUnit.MILLISECONDS);
				}
			});
		}
	}

	/**
	 * Turns a table's rows into ItemUpdates for the subscription's listeners.
	 */
	private static class TableListener implements HandyTableListener
	{
		private final Subscription _subscription;

		TableListener(Subscription subscription)
		{
			_subscription = subscription;
		}

		public void onUpdate(int itemPos, String itemName, UpdateInfo update)
		{
			Map<Integer, String> fields = new TreeMap<Integer, String>();
			for (int i = 1; i <= update.getNumFields(); i++)
			{
				fields.put(i, update.getNewValue(i));
			}
			ItemUpdate itemUpdate = new ItemUpdate(itemName, itemPos, fields);
			for (SubscriptionListener listener : _subscription.getListeners())
			{
				listener.onItemUpdate(itemUpdate);
			}
		}

		public void onUnsubscr(int itemPos, String itemName)
		{
		}
	}
}
