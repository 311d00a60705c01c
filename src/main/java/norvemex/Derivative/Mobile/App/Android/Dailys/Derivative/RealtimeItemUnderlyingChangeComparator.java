/*
 * Orders realtime items by the percentage change of their underlyings, ascending or descending,
 * ranking missing values first when ascending and last when descending.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import java.util.Comparator;

public class RealtimeItemUnderlyingChangeComparator implements Comparator<RealtimeItem>
{
    private boolean _descending;

    public RealtimeItemUnderlyingChangeComparator(boolean descending)
    {
        _descending = descending;
    }

    @Override
    public int compare(RealtimeItem object1, RealtimeItem object2)
    {
        // Only an initial value; every branch below overwrites it.
        int result = -1;

        Underlying underlying1 = object1.GetUnderlying();
        Underlying underlying2 = object2.GetUnderlying();

        // A missing underlying ranks first when ascending, and two missing underlyings are
        // equal.
        if (underlying1 == null)
        {
            result = underlying2 == null ? 0 : (!_descending ? -1 : 1);
        }
        else if (underlying2 == null)
        {
            result = !_descending ? 1 : -1;
        }
        else
        {
            // An underlying without a change percent is ranked like a missing underlying: first
            // when ascending, last when descending.
            if (underlying1.GetChangePercent() == null && underlying2.GetChangePercent() != null)
            {
                result = !_descending ? -1 : 1;
            }
            else if (underlying1.GetChangePercent() == null && underlying2.GetChangePercent() == null)
            {
                result = 0;
            }
            else if (underlying1.GetChangePercent() != null && underlying2.GetChangePercent() == null)
            {
                result = !_descending ? 1 : -1;
            }
            else
            {
                // Descending swaps the operands instead of negating; BigDecimal.compareTo ignores
                // scale, so 2.0 and 2.00 tie. Ascending example: -1.5 against 2.0 gives a negative
                // result, placing the first item before the second.
                result = _descending ? underlying2.GetChangePercent().compareTo(underlying1.GetChangePercent()) : underlying1.GetChangePercent().compareTo(underlying2.GetChangePercent());
            }
        }

        return result;
    }
}
