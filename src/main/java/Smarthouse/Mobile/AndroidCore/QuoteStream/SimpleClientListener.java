package Smarthouse.Mobile.AndroidCore.QuoteStream;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import com.soldanor.client.ClientListener;

/**
 * Logs the state of the streaming client's session and keeps QuoteStreamManager.Connected in step
 * with it.
 */
public class SimpleClientListener implements ClientListener
{
	@Override
	public void onConnected()
	{
		Logger.Log(this, "Quote stream connected");
		QuoteStreamManager.Connected = true;
	}

	@Override
	public void onDisconnected(boolean retrying)
	{
		Logger.Log(this, "Quote stream disconnected" + (retrying ? ", retrying" : ""));
		// Cleared even when retrying; it turns true again only through onConnected.
		QuoteStreamManager.Connected = false;
	}
}
