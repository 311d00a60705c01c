/*
 * Stand-in for the missing streaming client (newer com.soldanor.client API), written from its
 * callers (QuoteStreamManager, QuoteStreamSubscription); not the vendor's code.
 */
package com.soldanor.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Items (blank-separated group) and fields (blank-separated schema) to subscribe in a mode, and
 * the listeners their updates go to.
 */
public class Subscription
{
	private final String _mode;
	private final List<SubscriptionListener> _listeners = new CopyOnWriteArrayList<SubscriptionListener>();
	private String _itemGroup;
	private String _fieldSchema;
	private String _dataAdapter;

	public Subscription(String mode)
	{
		_mode = mode;
	}

	public void setItemGroup(String itemGroup)
	{
		_itemGroup = itemGroup;
	}

	public void setFieldSchema(String fieldSchema)
	{
		_fieldSchema = fieldSchema;
	}

	public void setDataAdapter(String dataAdapter)
	{
		_dataAdapter = dataAdapter;
	}

	public void addListener(SubscriptionListener listener)
	{
		_listeners.add(listener);
	}

	public void removeListener(SubscriptionListener listener)
	{
		_listeners.remove(listener);
	}

	String getMode()
	{
		return _mode;
	}

	String getItemGroup()
	{
		return _itemGroup;
	}

	String getFieldSchema()
	{
		return _fieldSchema;
	}

	String getDataAdapter()
	{
		return _dataAdapter;
	}

	List<SubscriptionListener> getListeners()
	{
		return _listeners;
	}
}
