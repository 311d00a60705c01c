/*
 * Holds the product-search inputs that the stepper steps share and read back: direction, which
 * value type was chosen, the picked price and leverage, and the underlying. The String overloads
 * of setDirection and setValueType parse enum constant names with valueOf, while the other setters
 * store values as given.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Products;

import android.text.Spanned;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant.SearchParameterType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant.SearchProductType;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;

public class ProductSearchMaskModel {

    private SearchProductType _direction;
    private SearchParameterType _valueType;
    /**
     * Price and leverage are kept as the exact strings picked in the dialogs, so the pickers can
     * find them again by string equality.
     */
    private String _underlyingPrice;
    private String _leverage;

    private long _underlyingId;
    private String _underlyingNameOriginal;
    private Spanned _underlyingName;// Kann Html enthalten
    private Underlying _underlying;

    public SearchProductType getDirection() {
        return _direction;
    }

    public void setDirection(String direction) {
        // Enum valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        this._direction = SearchProductType.valueOf(direction);
    }

    public String getUnderlyingPrice() {
        return _underlyingPrice;
    }

    public void setUnderlyingPrice(String underlyingPrice) {
        this._underlyingPrice = underlyingPrice;
    }

    public String getLeverage() {
        return _leverage;
    }

    public void setLeverage(String leverage) {
        this._leverage = leverage;
    }

    public void setValueType(String valueType) {
        // Same parsing rule as the String setDirection: the text must be an exact
        // SearchParameterType constant name.
        this._valueType = SearchParameterType.valueOf(valueType);
    }

    public SearchParameterType getValueType() {
        return _valueType;
    }

    public void setDirection(SearchProductType _direction) {
        this._direction = _direction;
    }

    public void setValueType(SearchParameterType _valueType) {
        this._valueType = _valueType;
    }

    public Underlying getUnderlying() {
        return _underlying;
    }

    public void setUnderlying(Underlying _underlying) {
        this._underlying = _underlying;
    }
}
