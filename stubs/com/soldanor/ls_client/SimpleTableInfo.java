/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * A table to subscribe: items and fields as blank-separated lists, the mode, and whether the
 * items' current values are sent at once (snapshot).
 */
public class SimpleTableInfo
{
	private final String _items;
	private final String _mode;
	private final String _schema;
	private final boolean _snapshot;
	private String _dataAdapter;

	public SimpleTableInfo(String items, String mode, String schema, boolean snapshot)
	{
		_items = items;
		_mode = mode;
		_schema = schema;
		_snapshot = snapshot;
	}

	public void setDataAdapter(String dataAdapter)
	{
		_dataAdapter = dataAdapter;
	}

	String getItems()
	{
		return _items;
	}

	String getMode()
	{
		return _mode;
	}

	String getSchema()
	{
		return _schema;
	}

	boolean getSnapshot()
	{
		return _snapshot;
	}

	String getDataAdapter()
	{
		return _dataAdapter;
	}
}
