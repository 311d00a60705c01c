/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * Told when a session opened with LSClient.openConnection starts streaming and when it is over
 * (closed, dropped, or its connect failed).
 */
public interface ConnectionListener
{
	void onSessionOpened();

	void onSessionEnded();
}
