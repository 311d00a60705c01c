/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * A table subscribed as a whole. The stand-in server does not limit the update frequency, so
 * freqLim changes nothing.
 */
class FullTableManager extends TableManager
{
	FullTableManager(SimpleTableInfo info, HandyTableListener listener, boolean freqLim)
	{
		super(info, listener);
	}
}
