/*
 * Sources a Request tries, in order; later sources run only on failure.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

public enum LoadingStrategy {
	FromNetworkOnly,
	FromFileStorageOnly,
	FromNetworkThenFileStorage,
	FromFileStorageThenNetwork
}
