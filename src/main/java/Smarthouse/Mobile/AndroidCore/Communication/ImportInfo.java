/*
 * Per-identifier import state: last successful finish time and running flag.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

import java.util.Date;

public class ImportInfo {
	public Date Date;
	public boolean IsCurrentlyImporting;
}
