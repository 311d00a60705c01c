package Smarthouse.Mobile.AndroidCore.QuoteStream;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import com.soldanor.ls_client.ConnectionListener;

/**
 * Logs the state of the legacy client's session and keeps QuoteStreamManager.Connected in step
 * with it.
 */
public class SimpleConnectionListener implements ConnectionListener
{
	@Override
	public void onSessionOpened()
	{
		Logger.Log(this, "Quote stream session opened");
		QuoteStreamManager.Connected = true;
	}

	@Override
	public void onSessionEnded()
	{
		Logger.Log(this, "Quote stream session ended");
		// The network listener in TradersBoxEnumAndConstant reads this flag to decide whether to
		// reconnect after a network loss.
		QuoteStreamManager.Connected = false;
	}
}
