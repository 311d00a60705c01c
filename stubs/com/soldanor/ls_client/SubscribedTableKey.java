/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * Handle of a subscribed table: the table number within its session.
 */
public class SubscribedTableKey
{
	private final Integer _value;

	SubscribedTableKey(int value)
	{
		_value = value;
	}

	public Integer getKeyValue()
	{
		return _value;
	}
}
