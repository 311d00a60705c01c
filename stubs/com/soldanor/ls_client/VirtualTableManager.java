/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * The items of LSClient.subscribeItems; the stand-in subscribes them as one table.
 */
class VirtualTableManager extends TableManager
{
	VirtualTableManager(ExtendedTableInfo info, HandyTableListener listener)
	{
		super(info, listener);
	}
}
