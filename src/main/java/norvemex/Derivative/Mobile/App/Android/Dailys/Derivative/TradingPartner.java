/*
 * Holds one trading partner's record as plain mutable state: an ID and a name, a link type taken
 * from TradersBoxEnumAndConstant, buy and sell links for an app and for external use, a store
 * link, flags for active, deleting and image downloading, two sort positions, and image data as a
 * resource number, a link, a file name and an int state. Each getter returns its field as last
 * set, and each setter stores its argument without any check. Nothing ties related fields
 * together, so callers must keep them consistent. Until set, references are null, numbers are 0
 * and flags are false.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;

public class TradingPartner
{
    private long _id;
    private String _name;
    /**
     * Null until SetBrokersLinkType is called, and GetBrokersLinkType hands it back unchanged, so
     * a caller that switches on it must handle null first or the switch throws.
     */
    private TradersBoxEnumAndConstant.BrokersLinkType _brokersLinkType;
    private String _appLinkBuy;
    private String _appLinkSell;
    private String _appStoreLink;
    private String _externalLinkBuy;
    private String _externalLinkSell;
    private boolean _isActive;
    private boolean _isDeleting;
    private boolean _isImageDownloading;
    /**
     * Set independently of _originalSortingOrder below; no method here copies one into the other,
     * so keeping the two in step is up to callers.
     */
    private int _sortingOrder;
    /**
     * Held apart from _imageLink and _imageFileName; nothing in this class derives one from
     * another.
     */
    private int _imageResource;
    private int _originalSortingOrder;
    private String _imageLink;
    private String _imageFileName;
    /**
     * A bare int with no range check, so its meaning comes only from the values callers pass to
     * SetImageFileState.
     */
    private int _imageFileState;

    public long GetID()
    {
        return _id;
    }

    public void SetID(long id)
    {
        _id = id;
    }

    public String GetName()
    {
        return _name;
    }

    public void SetName(String name)
    {
        _name = name;
    }

    public TradersBoxEnumAndConstant.BrokersLinkType GetBrokersLinkType()
    {
        return _brokersLinkType;
    }

    public void SetBrokersLinkType(TradersBoxEnumAndConstant.BrokersLinkType brokersLinkType)
    {
        _brokersLinkType = brokersLinkType;
    }

    public String GetAppLinkBuy()
    {
        return _appLinkBuy;
    }

    public void SetAppLinkBuy(String appLinkBuy)
    {
        _appLinkBuy = appLinkBuy;
    }

    public String GetAppLinkSell()
    {
        return _appLinkSell;
    }

    public void SetAppLinkSell(String appLinkSell)
    {
        _appLinkSell = appLinkSell;
    }

    public String GetAppStoreLink()
    {
        return _appStoreLink;
    }

    public void SetAppStoreLink(String appStoreLink)
    {
        _appStoreLink = appStoreLink;
    }

    public String GetExternalLinkBuy()
    {
        return _externalLinkBuy;
    }

    public void SetExternalLinkBuy(String externalLinkBuy)
    {
        _externalLinkBuy = externalLinkBuy;
    }

    public String GetExternalLinkSell()
    {
        return _externalLinkSell;
    }

    public void SetExternalLinkSell(String externalLinkSell)
    {
        _externalLinkSell = externalLinkSell;
    }

    public boolean IsActive()
    {
        return _isActive;
    }

    public void SetActive(boolean active)
    {
        _isActive = active;
    }

    public int GetSortingOrder()
    {
        return _sortingOrder;
    }

    public void SetSortingOrder(int sortingOrder)
    {
        _sortingOrder = sortingOrder;
    }

    public int GetOriginalSortingOrder()
    {
        return _originalSortingOrder;
    }

    public void SetOriginalSortingOrder(int originalSortingOrder)
    {
        _originalSortingOrder = originalSortingOrder;
    }

    public int GetImageResource()
    {
        return _imageResource;
    }

    public void SetImageResource(int imageResource)
    {
        _imageResource = imageResource;
    }

    public String GetImageLink()
    {
        return _imageLink;
    }

    public void SetImageLink(String imageLink)
    {
        _imageLink = imageLink;
    }

    public String GetImageFileName()
    {
        return _imageFileName;
    }

    public void SetImageFileName(String imageFileName)
    {
        _imageFileName = imageFileName;
    }

    /**
     * Uses Get/Set naming for this flag, unlike the IsActive/SetActive pair above.
     */
    public boolean GetIsDeleting()
    {
        return _isDeleting;
    }

    public void SetIsDeleting(boolean isDeleting)
    {
        _isDeleting = isDeleting;
    }

    public boolean GetIsImageDownloading()
    {
        return _isImageDownloading;
    }

    public void SetIsImageDownloading(boolean isImageDownloading)
    {
        _isImageDownloading = isImageDownloading;
    }

    public int GetImageFileState()
    {
        return _imageFileState;
    }

    public void SetImageFileState(int imageFileState)
    {
        _imageFileState = imageFileState;
    }
}
