/*
 * Stand-in for the missing streaming client (newer com.soldanor.client API), written from its
 * callers (QuoteStreamManager, QuoteStreamSubscription); not the vendor's code.
 */
package com.soldanor.client;

public interface SubscriptionListener
{
	void onItemUpdate(ItemUpdate update);
}
