/*
 * Mutable holder for the maximum leverage and strike range of one underlying, filled by
 * UnderlyingFilterImporter; each value stays null when it was not set.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

public class UnderlyingFilter {

    private Double _maxLeverage;

    private Double _minStrike;

    private Double _maxStrike;


    public UnderlyingFilter()
    {

    }


    public void setMaxLeverage(Double maxLeverage)
    {
        _maxLeverage = maxLeverage;
    }


    public void setMinStrike(Double minStrike)
    {
        _minStrike = minStrike;
    }


    public void setMaxStrike(Double maxStrike)
    {
        _maxStrike = maxStrike;
    }


    public Double getMaxLeverage()
    {
        return _maxLeverage;
    }


    public Double getMinStrike()
    {
        return _minStrike;
    }


    public Double getMaxStrike()
    {
        return _maxStrike;
    }

}
