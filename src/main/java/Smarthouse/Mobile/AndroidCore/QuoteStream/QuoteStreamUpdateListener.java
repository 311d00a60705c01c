/*
 * Callback for receiving an instrument that a quote stream subscription has updated.
 */
package Smarthouse.Mobile.AndroidCore.QuoteStream;

public interface QuoteStreamUpdateListener
{

    public void OnUpdate(QuoteStreamSubscription subscription, QuoteStreamInstrument i);
}
