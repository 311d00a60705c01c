/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * Table description taken by LSClient's subscribeTable and subscribeItems overloads; the app
 * builds none.
 */
public class ExtendedTableInfo extends SimpleTableInfo
{
	ExtendedTableInfo(String items, String mode, String schema, boolean snapshot)
	{
		super(items, mode, schema, snapshot);
	}
}
