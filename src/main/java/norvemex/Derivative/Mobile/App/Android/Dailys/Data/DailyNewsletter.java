package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

import Smarthouse.Mobile.AndroidCore.Common.DateHelper;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DictionaryStorageHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Holds one newsletter tile's display data (name, label, URL, images, tracking id) plus the
 * timestamps that decide its "New" flag and whether its local cache is current.
 */
public class DailyNewsletter
{
	private String _name;
	private String _trackID;
	private int _labelTextID;
	private String _labelText;
	private String _url;
	private int _imageID;
	private int _grayImageID;
	private DailyEnum _id;
	
    /// Last date, last daily was written.
	private GregorianCalendar _date = null;
	
    /// The last read time of this daily. Used to display the "New" flag
	private GregorianCalendar _lastReadTime = null;
	
    /// Date of last Web Update
	private GregorianCalendar _dateWebPageUpdate = null;
	
    /// Date of the last update of the local cache. Used to check if there is a cache level 
    /// update required.
	private GregorianCalendar _dateCacheUpdate = null;
	
	public void SetID(DailyEnum id)
	{
		_id = id;
	}
	
	public DailyEnum GetID()
	{
		return _id;
	}
	
	public void SetName(String name)
	{
		_name = name;
	}
	
	public String GetName()
	{
		return _name;
	}
	
	public void SetTrackID(String trackID)
	{
		_trackID = trackID;
	}
	
	public String GetTrackID()
	{
		return _trackID;
	}
	
	public void SetLabelText(String labelText)
	{
		_labelText = labelText;
	}
	
	public String GetLabelText()
	{
		return _labelText;
	}
	
	public void SetLabelTextID(int labelTextID)
	{
		_labelTextID = labelTextID;
	}
	
	public int GetLabelTextID()
	{
		return _labelTextID;
	}
	
	public void SetURL(String url)
	{
		_url = url;
	}
	
	public String GetURL()
	{
		return _url;
	}
	
	public void SetImageID(int imageID)
	{
		_imageID = imageID;
	}
	
	public int GetImageID()
	{
		return _imageID;
	}
	
	public void SetGrayImageID(int grayImageID)
	{
		_grayImageID = grayImageID;
	}
	
	public int GetGrayImageID()
	{
		return _grayImageID;
	}
	
	public DailyNewsletter(DailyEnum id, String name, int labelTextID, String url, int imageID, int grayImageID, String trackID)
	{
		SetID(id);
		SetName(name);
		SetLabelTextID(labelTextID);
		SetURL(url);
		SetImageID(imageID);
		SetGrayImageID(grayImageID);
		SetTrackID(trackID);
	}
	
	/**
	 * Same as the other constructor but takes the label as text; the label text id stays 0 here,
	 * and the other constructor leaves the label text null.
	 */
	public DailyNewsletter(DailyEnum id, String name, String labelText, String url, int imageID, int grayImageID, String trackID)
	{
		SetID(id);
		SetName(name);
		SetLabelText(labelText);
		SetURL(url);
		SetImageID(imageID);
		SetGrayImageID(grayImageID);
		SetTrackID(trackID);
	}
	
    // property Date
	public void SetDate(GregorianCalendar date)
    {
        _date = date;       
    }
	
	public GregorianCalendar GetDate()
	{
		return _date;
	}
	
	public void SetLastReadTime(GregorianCalendar date)
	{
		_lastReadTime = date;
	}
	
    // property Is new
	public boolean IsNew(Context context)
	{
		boolean isNew = false;
		
		if (_lastReadTime == null)
		{
            // try to get last update timestamp. Last update timestamp is used to decide, if
            // a daily was read after the last update, meaning, it was acknowledged
			_lastReadTime = DictionaryStorageHelper.GetLastDailyReadTime(context, GetID());
		}
		
		// The video has its own rule based on stored video timestamps, so the daily date and web
		// page update date are not consulted for it.
		if (GetID() == DailyEnum.DaxVideo)
		{
            // video was already acknowledged by user, if last read timestamp is after last update timestamp
			isNew = IsVideoNew(context);
		}
		else
		{
			// Without a daily date the result stays false, even if no read time exists.
			if (_date != null)
			{
				if (_lastReadTime == null)
				{
                    // the timestamp wasnt set, which means the container was never displayed - either
                    // no local cache present or the application was updated. Therefore its new
					isNew = true;
				}
				else
				{
                    // Operation only possible, if web page update date exists.
					if (GetDateWebPageUpdate() != null)
					{
                        // local timestamp have to be before webpage update timestamp, 
                        // so, there is actually a new webpage.
						isNew = _lastReadTime.before(GetDateWebPageUpdate());
					}
				}
			}
		}
		return isNew;
	}
	
    /// Checks, if the daily date should be recognized as "New" based on the current time.
	private boolean IsNew(GregorianCalendar date)
	{
		boolean isNew = false;
		
        // normalized (utc) now
		GregorianCalendar now = DateHelper.GetCurrentTime("UTC");
		
        // normalized (utc) timestamp, when the daily container was created
		GregorianCalendar dateDaily = GetDate();
		
        // now and the daily are compared based on minutes
		long nowInMinutes = now.getTimeInMillis() / 1000 / 60;
		// Integer division truncates to whole minutes, so sub-minute differences are ignored.
		long dailyInMinutes = dateDaily.getTimeInMillis() / 1000 / 60;
		
        // this difference is used to decide whether a daily is still new
		long differenceInMinutes = nowInMinutes - dailyInMinutes;
		
        // new is, whenever daily update is shorter than 27.5 hours before now
		long totalMinuteThreshold = 1650;
		
        // compensate weekend
		if (dateDaily.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
		{
			totalMinuteThreshold += (48 * 60);
		}
		
		// A Saturday daily gets one extra day, 1650 + 1440 = 3090 minutes.
		if (dateDaily.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			totalMinuteThreshold += (24 * 60);
		}
		
		isNew = (differenceInMinutes <= totalMinuteThreshold);
		
		return isNew;
	}
	
    // property DateWebPageUpdate
	public void SetDateWebPageUpdate(GregorianCalendar dateWebPageUpdate)
    {
        // This represents when the last time cds page got an update
        // For normalization, we need to convert it in german time zone, so there is no offset
        TimeZone cetTimeZone = TimeZone.getTimeZone("CET");
        // Subtracts the CET offset at the current moment, not at the given date, so a winter date
        // set during summer shifts by two hours, not one. The passed calendar is changed in place,
        // so the caller's object is shifted too.
        dateWebPageUpdate.add(Calendar.MILLISECOND, -cetTimeZone.getOffset(new GregorianCalendar(cetTimeZone).getTimeInMillis()));
        
        _dateWebPageUpdate = dateWebPageUpdate;      
    }
	
	public GregorianCalendar GetDateWebPageUpdate()
	{
		return _dateWebPageUpdate;
	}
	
    // property DateCacheUpdate
	public void SetDateCacheUpdate(GregorianCalendar dateCacheUpdate)
	{
		_dateCacheUpdate = dateCacheUpdate;
	}
	
	public GregorianCalendar GetDateCacheUpdate()
	{
		return _dateCacheUpdate;
	}
	
    // property IsCacheUpToDate
	public boolean IsCacheUpToDate()
	{
		boolean isUpToDate = false;
		
		if (_dateCacheUpdate != null)
		{
			if (_dateWebPageUpdate != null)
			{
				Logger.Log(this, "DateWebPageUpdate =" + DateHelper.ConvertToGermanStringWithDateAndTime(_dateWebPageUpdate));
				Logger.Log(this, "DateCacheUpdate   =" + DateHelper.ConvertToGermanStringWithDateAndTime(_dateCacheUpdate));
				
                // cache is up to date, when web page timestamp (update) is before cache timestamp (update).
				long timeCacheInMillis = _dateCacheUpdate.getTimeInMillis();
				long timeWebInMillis = _dateWebPageUpdate.getTimeInMillis();
				
				long diff = timeCacheInMillis - timeWebInMillis;
				if ( diff > 0)
				{
					isUpToDate = true;
				}
				Logger.Log(this, "isUpToDate=" + isUpToDate + " with diff in seconds = " + (diff / 1000) );
			}
		}		
		return isUpToDate;
	}
	
    // methods to "read" the stored video timestamps
	public long GetVideoUpdateDate(Context context)
	{
        // Saving happens with SetVideoUpdateDate
		return DictionaryStorageHelper.GetLongValue(context, "VideoUpdateDate");
	}
	
	public long GetVideoLastRequestDate(Context context)
	{
        // Saving happens with SetVideoLastRequestDate
		return DictionaryStorageHelper.GetLongValue(context, "LastRequestDate");
	}
	
	
    // methods to "write" the stored video timestamps
	public void SetVideoUpdateDate(Context context, GregorianCalendar videoLastUpdate)
	{
		DictionaryStorageHelper.SetLongValue(context, "VideoUpdateDate", videoLastUpdate.getTimeInMillis());
	}
	
	public void SetVideoLastRequestDate(Context context, GregorianCalendar lastRequestDate)
	{
		DictionaryStorageHelper.SetLongValue(context, "LastRequestDate", lastRequestDate.getTimeInMillis());
	}
	
    // method to see, if the video is marked as new. New means, there is an update of this video
    // the user didnt see yet (timestamps).
	public boolean IsVideoNew(Context context)
	{
		boolean isNew = true;
		
        // without a last read time the video counts as new
		if (_lastReadTime != null)
		{
			long lastVideoUpdate = GetVideoUpdateDate(context);
			if (lastVideoUpdate == 0)
			{
                // when we have no video last update stored, we wont show it as new
				isNew = false;
			}
			else
			{
				Logger.Log(this, "IsVideoNew " + _lastReadTime.getTimeInMillis() + " " + lastVideoUpdate);
                // a video is new, when the last update is after the last read time
				isNew = !(_lastReadTime.getTimeInMillis() >= lastVideoUpdate);
			}
		}
		
		return isNew;
	}
	
}
