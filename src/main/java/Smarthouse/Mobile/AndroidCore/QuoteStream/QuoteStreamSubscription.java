/*
 * Holds a list of quote instruments and a field schema, turns the instruments' feed IDs into one
 * space-separated item list, and subscribes to it in MERGE mode through either the Subscription
 * API or the table-mode API. Updates from both APIs take the same path: they are dropped while
 * QuoteStreamManager.ChangingSubscription is set, and otherwise, under
 * QuoteStreamManager.LockObject, the item position is mapped back to an instrument. That
 * instrument then gets a fresh data list of field values and the mid flag, and is passed to
 * QuoteStreamManager.SendQuoteStreamUpdate. The instruments must be set before either create
 * method or any update runs.
 */
package Smarthouse.Mobile.AndroidCore.QuoteStream;

import Smarthouse.Mobile.AndroidCore.Common.StringHelper;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import com.soldanor.client.ItemUpdate;
import com.soldanor.client.Subscription;
import com.soldanor.client.SubscriptionListener;
import com.soldanor.ls_client.HandyTableListener;
import com.soldanor.ls_client.SimpleTableInfo;
import com.soldanor.ls_client.SubscrException;
import com.soldanor.ls_client.SubscribedTableKey;
import com.soldanor.ls_client.UpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens for updates through both the Soldanor client Subscription API and the older
 * table-mode API. Instruments are matched to updates by 1-based item position.
 */
public class QuoteStreamSubscription implements SubscriptionListener, HandyTableListener
{
	private List<QuoteStreamInstrument> _instruments;
	public void setInstruments(List<QuoteStreamInstrument> instruments){
		_instruments = instruments;
		// Clearing the cached item list makes GetSubscribedElements rebuild it from the new
		// instruments on its next call.
		_subscribedElements = null;
	}
	public List<QuoteStreamInstrument> getInstruments()
	{
		return _instruments;
	}
	private boolean _isMid = false;
    private String _subscribedElements = null;
    /**
     * Builds the item list once and caches it until setInstruments runs again; for feed IDs "A"
     * and "B" it returns "A B". It returns null while no instruments are set.
     */
    private String GetSubscribedElements(){
        if (_subscribedElements == null && _instruments != null)
        {
            StringBuilder buffer = new StringBuilder ();
            for (QuoteStreamInstrument instrument : _instruments)
            {
                // The separator is added for every instrument after the first, whether or not that
                // instrument has a feed ID.
                if (buffer.length() > 0)
                {
                    buffer.append(" ");
                }

                if (! StringHelper.IsNullOrEmpty(instrument.GetFeedID()))
                {
                    buffer.append(instrument.GetFeedID());
                }
            }

            _subscribedElements =buffer.toString();
        }
        return _subscribedElements;
    }

    /**
     * The server numbers only the feed IDs it was sent, from 1, so an item position counts only
     * the instruments that have a feed ID.
     */
    private QuoteStreamInstrument GetInstrumentAtItemPos(int itemPos)
    {
        // Counts only instruments with a feed ID and returns null when no instrument reaches
        // itemPos.
        int position = 0;
        for (QuoteStreamInstrument instrument : _instruments)
        {
            if (!StringHelper.IsNullOrEmpty(instrument.GetFeedID()) && ++position == itemPos)
            {
                return instrument;
            }
        }
        return null;
    }

    private String _dataAdapterName;
    public void SetDataAdapterName(String value) { _dataAdapterName = value; }
    public String GetDataAdapterName()  { return _dataAdapterName; }

    private String _schema ;
    public void SetSchema(String value) { _schema = value; }
    public String GetSchema()  { return _schema; }

	private Subscription _subscription;
	/**
	 * The listener is detached only when the subscription is cleared with null; passing a new
	 * subscription does not detach the old one.
	 */
	public void SetSubscription(Subscription value){
		if (value == null && _subscription != null)
		{
			_subscription.removeListener(this);
		}
		_subscription = value;
	}
	public Subscription GetSubscription(){
		return _subscription;
	}
    public Subscription CreateSubscription (){

        // Returns null without creating anything when no instrument has a feed ID, so callers must
        // handle a null subscription.
        if (StringHelper.IsNullOrEmpty(GetSubscribedElements()))
        {
            return null;
        }

        Logger.Log(this, "Set Subscription on DataAdapter" + GetDataAdapterName() + " and on Schema=" + GetSchema() + " for elements (" + GetSubscribedElements() + ")");
        // Replaces any stored subscription with a new MERGE-mode one and registers this object as
        // its listener; the data adapter is set only when a name was given.
        _subscription = new Subscription("MERGE");
        _subscription.setItemGroup(GetSubscribedElements());
        _subscription.setFieldSchema( GetSchema());
        _subscription.addListener(this);
        if (GetDataAdapterName() != null)
        {
            _subscription.setDataAdapter(GetDataAdapterName());
        }

        return _subscription;
    }


	public void onItemLostUpdates (String itemName, int itemPos, int lostUpdates ){
		
	}
	public void onClearSnapshot (String itemName, int itemPos ){

	}
	public void onSubscription (){

	}
	public void onListenEnd (Subscription subscription ){

	}
	public void onListenStart (Subscription subscription ){

	}
	public void onCommandSecondLevelItemLostUpdates (int lostUpdates, String key ){

	}
	public void onEndOfSnapshot (String itemName, int itemPos ){

	}
	public void onSubscriptionError (int code, String message ){

	}
	public void onUnsubscription (){

	}
	public void onCommandSecondLevelSubscriptionError (int code, String message, String key ){

	}
	public void onRealMaxFrequency (String frequency ){

	}
	/**
	 * Subscription-API update path: dropped while a subscription change is under way, otherwise
	 * handled under the shared lock so instrument data is not rewritten concurrently.
	 */
	public void onItemUpdate (ItemUpdate item ){
		Logger.Log(this, "onUpdate itemPos=" + item.getItemPos() + " itemName=" + item.getItemName());
		if (QuoteStreamManager.ChangingSubscription)
		{
			return;
		}
		synchronized (QuoteStreamManager.LockObject)
		{
			// Item positions are 1-based, so a position can equal the list size.
			if (this.getInstruments() != null && item.getItemPos() <= this.getInstruments().size())
			{

				QuoteStreamInstrument instrument = GetInstrumentAtItemPos(item.getItemPos());
				instrument.SetMid(_isMid);
				// Each update gets a new list, so a list handed out by an earlier update is not
				// changed by this one.
				instrument.SetDataList( new ArrayList<String> ());

				for(Map.Entry<Integer, String> entry : item.getFieldsByPosition().entrySet()){
					// Field positions are 1-based; field 1 goes to list index 0, field 2 to index
					// 1.
					instrument.GetDataList().add(entry.getKey() - 1, entry.getValue());
				}

				QuoteStreamManager.SendQuoteStreamUpdate(this, instrument);
			}
		}
	}

	/**
	 * A schema of "mid" sets the mid flag and asks for "ask bid" instead. "quotetime" is appended
	 * when the schema lacks it, so "mid" becomes "ask bid  quotetime" and "bid" becomes "bid
	 * quotetime".
	 */
	public QuoteStreamSubscription(String dataAdapterName, String schema)
	{
		SetDataAdapterName(dataAdapterName);
		SetSchema(schema);
		if (GetSchema().equalsIgnoreCase("mid"))
		{
			_isMid = true;
			SetSchema("ask bid");
		}

		if (!GetSchema().contains("quotetime"))
		{
			SetSchema( GetSchema() +  "  quotetime");
		}
	}

	// for table mode
    private SubscribedTableKey _subscribedTableKey;
	public void SetSubscribedTableKey(SubscribedTableKey value){
		_subscribedTableKey = value;
	}

	public SubscribedTableKey GetSubscribedTableKey(){
		return _subscribedTableKey;
	}

	/**
	 * Table-mode counterpart of CreateSubscription: it builds the same kind of item list without
	 * the cache and returns null when no instrument has a feed ID. With feed IDs "A" and "B" it
	 * logs 2 elements and creates a MERGE table over "A B" that is not a command table.
	 */
	public SimpleTableInfo CreateSubscriptionTable () throws SubscrException
	{
		String feedIds = "";

		int nbElements = 0;
        for (QuoteStreamInstrument instrument : _instruments)
        {
        	if (feedIds.length() > 0)
            {
            	feedIds +=" ";
            }
            if (instrument.GetFeedID() != null && !instrument.GetFeedID().isEmpty())
			{
				feedIds +=instrument.GetFeedID();

				nbElements++;
			}
		}
		SimpleTableInfo tableInfo = null;
		if (nbElements > 0)
		{
			// trace
			Logger.Log(this,"Set Subscription on DataAdapter" + GetDataAdapterName() + " and on Schema=" + GetSchema() + " for "+nbElements +" elements (" + feedIds + ")");
			tableInfo = new SimpleTableInfo(feedIds,"MERGE",GetSchema(),false);
			if (GetDataAdapterName() != null)
			{
				tableInfo.setDataAdapter(GetDataAdapterName());
			}
		}
		return tableInfo;
	}

    @Override
    public void onUnsubscr(int i, String s) {

    }

	public void onSnapshotEnd(int itemPos, String info) {
	
	}

    @Override
    public void onUpdate(int itemPos, String itemName, UpdateInfo update) {
		if (QuoteStreamManager.ChangingSubscription)
		{
			return;
		}

		synchronized (QuoteStreamManager.LockObject)
		{
			if (this.getInstruments() != null && itemPos <= this.getInstruments().size())
			{

				QuoteStreamInstrument instrument = GetInstrumentAtItemPos(itemPos);
				instrument.SetMid(_isMid);
				instrument.SetDataList(new ArrayList<String>(update.getNumFields()));

				// Fields are read as 1 through getNumFields, so the new list holds them in schema
				// order from index 0.
				for (int i = 1; i <= update.getNumFields(); i++)
				{
					String value = update.getNewValue(i);
					instrument.GetDataList().add(value);
				}

				QuoteStreamManager.SendQuoteStreamUpdate(this, instrument);
			}
		}
	}

	public void onUnsubscrAll() {

	}
	public void onRawUpdatesLost(int nbLost, String itemName, int itemPos) {

	}
}
