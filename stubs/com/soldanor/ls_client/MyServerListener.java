/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

/**
 * Passes a session's events on to the ConnectionListener that is active for its phase, so events
 * of a session that was overtaken reach nobody.
 */
class MyServerListener
{
	private final LSClient _client;
	private final ConnectionListener _listener;
	private final int _phase;

	MyServerListener(LSClient client, ConnectionListener listener, int phase)
	{
		_client = client;
		_listener = listener;
		_phase = phase;
	}

	void onOpened()
	{
		ConnectionListener active = _client.getActiveListener(_phase);
		if (active != null)
		{
			active.onSessionOpened();
		}
	}

	/**
	 * The push stream broke: the session is closed through the client, which tells its tables and
	 * then onClosed.
	 */
	void onDropped()
	{
		if (_client.getActiveListener(_phase) != null)
		{
			_client.closeConnection();
		}
	}

	/**
	 * A null active listener means the connect failed; the listener it was opened with is told.
	 */
	void onClosed(ConnectionListener active)
	{
		(active != null ? active : _listener).onSessionEnded();
	}
}
