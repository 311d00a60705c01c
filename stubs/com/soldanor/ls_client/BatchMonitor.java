/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * Watches a batch of queued requests. The stand-in sends every request as a POST of its own, so
 * a batch never holds anything.
 */
class BatchMonitor
{
	private BatchListener _listener;

	void setListener(BatchListener listener)
	{
		_listener = listener;
	}

	boolean isEmpty()
	{
		return true;
	}
}
