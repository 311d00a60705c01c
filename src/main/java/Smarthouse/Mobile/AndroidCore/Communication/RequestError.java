/*
 * Reasons a request failed; None is set at the start of each run.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

public enum RequestError {
	None,
	NameResolutionFailure,
    WebException,
    NoConnection,
    Timeout,
    ParsingError,
    Other
}
