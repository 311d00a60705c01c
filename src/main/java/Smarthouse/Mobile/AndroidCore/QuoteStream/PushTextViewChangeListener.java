/*
 * Receives a feed's previous value, new value and optional quote time.
 */
package Smarthouse.Mobile.AndroidCore.QuoteStream;

import java.math.BigDecimal;

public interface PushTextViewChangeListener
{
	void OnChange(String feedID, BigDecimal oldValue, BigDecimal newValue, Long quoteTime);
}
