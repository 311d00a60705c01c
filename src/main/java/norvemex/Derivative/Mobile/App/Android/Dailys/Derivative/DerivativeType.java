/*
 * Maps the free-text type names of derivatives to a small category enum and picks the label
 * resource shown beside each category's leverage figure.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import norvemex.Derivative.Mobile.App.Android.Dailys.R;

public class DerivativeType
{
    public enum Type
    {
        UnlimitedTurbo,
        MiniFuture,
        TurboOption,
        Option,
        Factor,

        None
    }

    /**
     * Trims the name and compares case-insensitively, so " mini short " yields MiniFuture; long
     * and short variants share one category, and null or unknown names give None.
     */
    public static Type GetDerivativeType(String type)
    {
        if (type != null)
        {
            String derivativeType = type.trim();
            if (IsEquals(derivativeType, "Unlimited Long", "Unlimited Short"))
                return  Type.UnlimitedTurbo;
            else if (IsEquals(derivativeType, "Mini Long", "Mini Short"))
                return Type.MiniFuture;
            else if (IsEquals(derivativeType, "Turbo Long", "Turbo Short"))
                return Type.TurboOption;
            else if (IsEquals(derivativeType, "Call", "Put"))
                return Type.Option;
            else if (IsEquals(derivativeType, "Faktor Long", "Faktor Short"))
                return Type.Factor;
        }

        return Type.None;
    }

    private static boolean IsEquals(String type, String option1, String option2)
    {
        return type.equalsIgnoreCase(option1) || type.equalsIgnoreCase(option2);
    }

    /**
     * Factor and Option get their own labels; every other category, None included, falls back to
     * the generic leverage label.
     */
    public static int GetLeverageLabelResource(Type type)
    {
        int resourceID;
        switch (type)
        {
            case Factor:
                resourceID = R.string.factor;
                break;
            case Option:
                resourceID = R.string.omega;
                break;
            case None:
            default:
                resourceID = R.string.leverage;
                break;
        }

        return resourceID;
    }
}
