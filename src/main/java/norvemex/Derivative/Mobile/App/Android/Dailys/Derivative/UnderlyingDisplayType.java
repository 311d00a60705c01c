/*
 * Lists the ways an underlying can be offered in searches, and ParseInt maps stored integers onto
 * them.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public enum UnderlyingDisplayType
{
    None, All, ForProductSearchOnly, ForRealtimeSearchOnly;

    /**
     * Maps 1, 2 and 3 to All, ForProductSearchOnly and ForRealtimeSearchOnly; 0 and any other
     * value fall back to None.
     */
    public static UnderlyingDisplayType ParseInt(int displayTypeInt){
        UnderlyingDisplayType returnValue = UnderlyingDisplayType.None;

        if (displayTypeInt == 1)
        {
            returnValue = UnderlyingDisplayType.All;
        }
        else if (displayTypeInt == 2)
        {
            returnValue = UnderlyingDisplayType.ForProductSearchOnly;
        }
        else if (displayTypeInt == 3)
        {
            returnValue = UnderlyingDisplayType.ForRealtimeSearchOnly;
        }

        return returnValue;
    }
}
