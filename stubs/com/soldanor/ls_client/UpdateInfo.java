/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * One item's update: the current value of every field of the schema (MERGE), null where none has
 * been published yet.
 */
public class UpdateInfo
{
	private final String[] _values;

	UpdateInfo(String[] values)
	{
		_values = values;
	}

	public int getNumFields()
	{
		return _values.length;
	}

	/**
	 * Field positions are counted from 1.
	 */
	public String getNewValue(int fieldPos)
	{
		return _values[fieldPos - 1];
	}
}
