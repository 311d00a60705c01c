/*
 * Describes one streamed instrument by feed ID, data adapter and schema, and holds its latest
 * field values as strings. GetDecimal parses those strings in US number format into a price. The
 * price is either the field at the given index or, in mid mode, the average of the first two
 * fields. GetQuoteTime parses a UTC timestamp, choosing its position in the list by the list's
 * size.
 */
package Smarthouse.Mobile.AndroidCore.QuoteStream;

import Smarthouse.Mobile.AndroidCore.Common.DateHelper;
import Smarthouse.Mobile.AndroidCore.Common.DecimalHelper;
import Smarthouse.Mobile.AndroidCore.Common.StringHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class QuoteStreamInstrument
{
	private boolean _isMid = false;
	private String _dataAdapter;
	private String _schema;
	private String _feedID;
	private List<String> _dataList;

	public QuoteStreamInstrument()
	{
	}

	public QuoteStreamInstrument(String feedID)
	{
		SetFeedID(feedID);
	}

	public void SetMid(boolean isMid)
	{
		_isMid = isMid;
	}

	public boolean IsMid()
	{
		return _isMid;
	}

	public void SetDataAdapter(String dataAdapter)
	{
		_dataAdapter = dataAdapter;
	}

	public String GetDataAdapter()
	{
		return _dataAdapter;
	}

	public void SetSchema(String schema)
	{
		_schema = schema;
	}

	public String GetSchema()
	{
		return _schema;
	}

	public void SetFeedID(String feedID)
	{
		_feedID = feedID;
	}

	public String GetFeedID()
	{
		return _feedID;
	}

	/**
	 * Valid only when feed ID, data adapter and schema are all non-empty.
	 */
	public boolean IsValid()
	{
		return (!StringHelper.IsNullOrEmpty(GetFeedID()) && !StringHelper.IsNullOrEmpty(GetDataAdapter()) && !StringHelper.IsNullOrEmpty(GetSchema()));
	}

	public void SetDataList(List<String> list)
	{
		_dataList = list;
	}

	public List<String> GetDataList()
	{
		return _dataList;
	}

	public BigDecimal GetDecimal(int dataListIndex)
	{
		// In mid mode with at least two entries, entries 0 and 1 are used as ask and bid, whatever
		// dataListIndex is. A null entry or a parse failure falls through to the indexed read
		// below.
		if (IsMid() && GetDataList() != null && GetDataList().size() >= 2)
		{
			String askValue = GetDataList().get(0);
			String bidValue = GetDataList().get(1);
			if (askValue != null && bidValue != null)
			{
				try
				{
					BigDecimal ask = DecimalHelper.ParseDecimalAsBigDecimal(askValue, Locale.US);
					BigDecimal bid = DecimalHelper.ParseDecimalAsBigDecimal(bidValue, Locale.US);

					// Both zero gives null, one zero gives the other value, and otherwise the
					// mean: ask 1.2345 and bid 1.2343 give 1.2344. Halving always ends in an exact
					// decimal, so divide needs no scale.
					boolean zeroZero = (bid.compareTo(BigDecimal.ZERO) == 0 && ask.compareTo(BigDecimal.ZERO) == 0);
					boolean zeroValued = (bid.compareTo(BigDecimal.ZERO) == 0 || ask.compareTo(BigDecimal.ZERO) == 0);
					if (zeroZero)
					{
						return null;
					}
					else
					{
						if (!zeroValued)
						{
							return ask.add(bid).divide(BigDecimal.valueOf(2));
						}
						else
						{
							return (ask.compareTo(BigDecimal.ZERO) != 0 ? ask : bid);
						}
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}

		BigDecimal returnValue = null;

		// An index past the end, a null entry or an unparsable string gives null.
		if (GetDataList() != null && dataListIndex < GetDataList().size())
		{
			String value = GetDataList().get(dataListIndex);
			if (value != null)
			{
				try
				{
					returnValue = DecimalHelper.ParseDecimalAsBigDecimal(value, Locale.US);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}

		return returnValue;
	}

	public Long GetQuoteTime()
	{
		String quoteTimeString = null;
		// The timestamp is the last entry: index 2 for a three-entry list and index 1 for a
		// two-entry list. Any other size gives null.
		if (GetDataList() != null && GetDataList().size() == 3) // ask and bid
		{
			quoteTimeString = GetDataList().get(2);
		}
		else if (GetDataList() != null && GetDataList().size() == 2) // single value
		{
			quoteTimeString = GetDataList().get(1);
		}

		Long quoteTimeValue = null;
		if (quoteTimeString != null)
		{
			quoteTimeValue = DateHelper.ParseDateAndTime(quoteTimeString, "UTC");
		}

		return quoteTimeValue;
	}
}
