/*
 * Stand-in for the missing streaming client (newer com.soldanor.client API), written from its
 * callers (QuoteStreamManager, QuoteStreamSubscription); not the vendor's code.
 */
package com.soldanor.client;

/**
 * Told when the client's session is up, and when it is gone (retrying: it will be opened again by
 * itself).
 */
public interface ClientListener
{
	void onConnected();

	void onDisconnected(boolean retrying);
}
