/*
 * Lifecycle of a Request; Pending blocks further Execute calls.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

public enum RequestStatus {
	Initialized,
	Pending,
	Finished,
	Failed
}
