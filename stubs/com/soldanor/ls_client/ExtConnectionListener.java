/*
 * Stand-in for the missing part of the streaming client (legacy com.soldanor.ls_client API),
 * written from its callers (LSClient, MessageParallelizer, the QuoteStream classes); not the
 * vendor's code.
 */
package com.soldanor.ls_client;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener of a StreamSense probe session: tells whether streaming came up and holds the probe's
 * events back until the probe is installed (flushAndStart), or drops them (abort).
 */
class ExtConnectionListener implements ConnectionListener
{
	/**
	 * How long the probe may take to start streaming before the client falls back to polling.
	 */
	private static final long _STREAM_WAIT_MILLIS = 6000;

	private final ConnectionListener _target;
	private final List<Runnable> _held = new ArrayList<Runnable>();
	private boolean _answered = false;
	private boolean _streaming = false;
	private boolean _started = false;
	private boolean _aborted = false;

	ExtConnectionListener(ConnectionListener target)
	{
		_target = target;
	}

	public void onSessionOpened()
	{
		answer(true);
		forward(_target::onSessionOpened);
	}

	public void onSessionEnded()
	{
		answer(false);
		forward(_target::onSessionEnded);
	}

	/**
	 * Returns true when the probe did not start streaming in time.
	 */
	synchronized boolean waitStreamingTimeoutAnswer()
	{
		long end = System.currentTimeMillis() + _STREAM_WAIT_MILLIS;
		try
		{
			for (long left = _STREAM_WAIT_MILLIS; !_answered && left > 0; left = end - System.currentTimeMillis())
			{
				wait(left);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return !_streaming;
	}

	synchronized void abort()
	{
		_aborted = true;
		_held.clear();
	}

	void flushAndStart()
	{
		List<Runnable> held;
		synchronized (this)
		{
			_started = true;
			held = new ArrayList<Runnable>(_held);
			_held.clear();
		}
		for (Runnable event : held)
		{
			event.run();
		}
	}

	private synchronized void answer(boolean streaming)
	{
		if (!_answered)
		{
			_answered = true;
			_streaming = streaming;
			notifyAll();
		}
	}

	private void forward(Runnable event)
	{
		synchronized (this)
		{
			if (_aborted)
			{
				return;
			}
			if (!_started)
			{
				_held.add(event);
				return;
			}
		}
		event.run();
	}
}
