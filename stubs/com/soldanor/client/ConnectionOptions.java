/*
 * Stand-in for the missing streaming client (newer com.soldanor.client API), written from its
 * callers (QuoteStreamManager, QuoteStreamSubscription); not the vendor's code.
 */
package com.soldanor.client;

/**
 * Timing options, handed on to each session; the stand-in push server always streams, so they
 * change nothing there.
 */
public class ConnectionOptions
{
	private volatile long _pollingInterval;
	private volatile long _stalledTimeout;

	public void setPollingInterval(long pollingInterval)
	{
		_pollingInterval = pollingInterval;
	}

	public void setStalledTimeout(long stalledTimeout)
	{
		_stalledTimeout = stalledTimeout;
	}

	long getPollingInterval()
	{
		return _pollingInterval;
	}

	long getStalledTimeout()
	{
		return _stalledTimeout;
	}
}
