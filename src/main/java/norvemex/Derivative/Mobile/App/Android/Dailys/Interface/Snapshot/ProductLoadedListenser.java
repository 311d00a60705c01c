/*
 * Callback through which a listener receives a loaded Derivative.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Snapshot;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;

interface ProductLoadedListenser 
{
	void OnLoaded(Derivative derivative);
}
