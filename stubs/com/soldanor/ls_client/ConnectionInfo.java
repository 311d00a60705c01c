/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * Where and how a session is opened. The stand-in push server always streams, so the polling and
 * probe settings are kept but not used.
 */
public class ConnectionInfo implements Cloneable
{
	public String pushServerUrl;
	public String adapter;
	public long pollingMillis;
	public long probeTimeoutMillis;
	public boolean enableStreamSense = false;
	public boolean isPolling = false;

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
