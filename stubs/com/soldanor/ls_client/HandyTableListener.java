/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * Receives a subscribed table's updates, item positions counted from 1.
 */
public interface HandyTableListener
{
	void onUpdate(int itemPos, String itemName, UpdateInfo update);

	void onUnsubscr(int itemPos, String itemName);
}
