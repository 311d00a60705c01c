/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * A table attached to a session: hands the pushed rows to its listener.
 */
abstract class TableManager
{
	private final SimpleTableInfo _info;
	private final HandyTableListener _listener;
	private final String[] _items;

	TableManager(SimpleTableInfo info, HandyTableListener listener)
	{
		_info = info;
		_listener = listener;
		String items = info.getItems() == null ? "" : info.getItems().trim();
		_items = items.isEmpty() ? new String[0] : items.split("\\s+");
	}

	SimpleTableInfo getInfo()
	{
		return _info;
	}

	void update(int itemPos, String[] values)
	{
		String itemName = itemPos >= 1 && itemPos <= _items.length ? _items[itemPos - 1] : null;
		_listener.onUpdate(itemPos, itemName, new UpdateInfo(values));
	}

	/**
	 * Tells the listener that each item of the table is unsubscribed.
	 */
	void notifyUnsub()
	{
		for (int i = 0; i < _items.length; i++)
		{
			_listener.onUnsubscr(i + 1, _items[i]);
		}
	}
}
