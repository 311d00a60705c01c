/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message being sent, numbered in sending order.
 */
class MessageManager
{
	private static final AtomicInteger _lastProg = new AtomicInteger();

	private final int _prog;

	MessageManager(MessageInfo message, SendMessageListener listener)
	{
		_prog = _lastProg.incrementAndGet();
	}

	int getProg()
	{
		return _prog;
	}
}
