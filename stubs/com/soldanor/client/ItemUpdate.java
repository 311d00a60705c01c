/*
 * Stand-in for the missing streaming client (newer com.soldanor.client API), written from its
 * callers (QuoteStreamManager, QuoteStreamSubscription); not the vendor's code.
 */
package com.soldanor.client;

import java.util.Map;

/**
 * One item's update: every field's current value (MERGE), keyed by field position from 1 in
 * ascending order, null where none has been published yet.
 */
public class ItemUpdate
{
	private final String _itemName;
	private final int _itemPos;
	private final Map<Integer, String> _fields;

	ItemUpdate(String itemName, int itemPos, Map<Integer, String> fields)
	{
		_itemName = itemName;
		_itemPos = itemPos;
		_fields = fields;
	}

	public String getItemName()
	{
		return _itemName;
	}

	/**
	 * Position of the item in the subscription's item group, from 1.
	 */
	public int getItemPos()
	{
		return _itemPos;
	}

	public Map<Integer, String> getFieldsByPosition()
	{
		return _fields;
	}
}
