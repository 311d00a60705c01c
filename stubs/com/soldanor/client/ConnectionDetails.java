/*
 * Stand-in for the missing streaming client (newer com.soldanor.client API), written from its
 * callers (QuoteStreamManager, QuoteStreamSubscription); not the vendor's code.
 */
package com.soldanor.client;

/**
 * Where the client connects; read each time a session is opened.
 */
public class ConnectionDetails
{
	private volatile String _serverAddress;
	private volatile String _adapterSet;

	ConnectionDetails(String serverAddress, String adapterSet)
	{
		_serverAddress = serverAddress;
		_adapterSet = adapterSet;
	}

	public String getServerAddress()
	{
		return _serverAddress;
	}

	public void setServerAddress(String serverAddress)
	{
		_serverAddress = serverAddress;
	}

	String getAdapterSet()
	{
		return _adapterSet;
	}

	public void setAdapterSet(String adapterSet)
	{
		_adapterSet = adapterSet;
	}
}
