/*
 * Fetches the same trader box JSON as a background request and writes the results into static
 * DataManager state. The anonymous IBackgroundFunction from GetBackgroundFuction is the entry
 * point. It receives a tuple whose getS() holds the JSONObject and hands it to ImportFromJson.
 * ImportFromJson reads each key through GetString and sets the ticker, the video link and date,
 * six section dates, the bias and two quotes. A null tuple returns null. A handled response
 * returns an empty string, so the result value only signals that the import ran.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Common.DecimalHelper;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DailyNewsletter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Manager to get the newsletter data from json
 * 
 */
public class NewsletterRequestManager extends JsonBaseRequestManager<String, String>{

    @Override
    public String GetUrl(String url)
    {
    	String urlString = "https://www.mobile-data.example/DE/Handler/MobileTradersBoxData.ashx";  
    	Logger.Log(this, "url="+urlString);
    	return urlString;
    }
    
    @Override
	protected IBackgroundFunction<String, String, JSONObject> GetBackgroundFuction() {

		return new IBackgroundFunction<String, String, JSONObject>() {
			
			@Override
			public String HandleResult(Tuple<String, JSONObject> requestResult) {
				// A null tuple stops the import, so DataManager keeps its earlier values.
				if (requestResult == null){
					return null;
				}
				
				return ImportFromJson(requestResult.getS());
			}
		};
	}
	
	protected String ImportFromJson(JSONObject obj) {
		
		String ticker = GetString(obj, "t");
		
		// A ticker with text is padded with trailing spaces up to 100 characters; a 95-character
		// ticker gains 5 spaces. A missing or empty ticker clears the stored ticker to "".
		if (ticker != null && ticker.length() > 0){
			
			// padRight ticker string
			int spaceLength = 100;
			while (ticker.length() < spaceLength){
				ticker += " ";
			}

			DataManager.SetTicker(ticker);
			
		} else {
			DataManager.SetTicker("");
		}
		
		String videoPath = GetString(obj, "v");
		DataManager.GetDailyDaxVideo().SetURL(videoPath);
		// GetDate parses "daxv" as a German date in UTC and yields null when the key is absent or
		// parsing returns null.
		DataManager.GetDailyDaxVideo().SetDate(this.GetDate(obj, "daxv"));

		// Each section changes only when its own key parses, so one bad timestamp leaves the other
		// five sections unaffected.
		UpdateDateAndTime(DataManager.GetDailyDax(), obj, "tdax");
		UpdateDateAndTime(DataManager.GetDailyShare(), obj, "tshare");
		UpdateDateAndTime(DataManager.GetDailyOil(), obj, "toil");
		UpdateDateAndTime(DataManager.GetDailyMetal(), obj, "tmetal");
		UpdateDateAndTime(DataManager.GetDailyUs(), obj, "tus");
		UpdateDateAndTime(DataManager.GetDailyFx(), obj, "tfx");

		String bias = GetString(obj, "b");
		// The bias codes map as U to 0, S to 1 and D to 2; an unknown or missing code gives -1.
		if ("U".equals(bias)){
			DataManager.SetDaxBias(0);
		} else if ("S".equals(bias)){
			DataManager.SetDaxBias(1);
		} else if ("D".equals(bias)){
			DataManager.SetDaxBias(2);
		} else {
			DataManager.SetDaxBias(-1);
		}
		
		DataManager.SetDaxQuote(GetBigDecimal(obj, "k"));
		// Unlike the other reads, "rk" goes through optString, so a missing value is stored as ""
		// and not as null.
		DataManager.SetDaxReferenceQuote(obj.optString("rk"));

		return "";
	}
	
	/**
	 * A parse exception of any kind becomes BigDecimal.ZERO.
	 */
	private BigDecimal GetBigDecimal(JSONObject json, String name){
		String stringValue = GetString(json, name);
		
		try{
			return DecimalHelper.ParseGermanNumberAsBigDecimal(stringValue);
		} catch (Exception ex){
			return BigDecimal.ZERO;
		}
	}
	
	/**
	 * The update time keeps the full parsed calendar. The date is rebuilt on a UTC calendar from
	 * the parsed year, month and day at midnight.
	 */
	private void UpdateDateAndTime(DailyNewsletter dailyObject, JSONObject json, String key){
		
		GregorianCalendar websiteUpdateDateTime = GetDateAndTime(json, key);
		if (websiteUpdateDateTime != null){
			
			dailyObject.SetDateWebPageUpdate(websiteUpdateDateTime);
			
			// normalize date to utc day start
			GregorianCalendar dateTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

			dateTime.set(websiteUpdateDateTime.get(Calendar.YEAR), websiteUpdateDateTime.get(Calendar.MONTH), 
					websiteUpdateDateTime.get(Calendar.DATE), 0, 0, 0);

			dailyObject.SetDate(dateTime);
		}
	}
	
	/**
	 * Returns null when the key is absent or getString throws; the exception is logged.
	 */
	private String GetString(JSONObject json, String name){
		if (json.has(name)){
			try{
				return json.getString(name);
			} catch (JSONException ex){
				Logger.Log(this, ex);
			}
		}
		
		return null;
	}

	private GregorianCalendar GetDateAndTime(JSONObject json, String name){
		
		String dateString = GetString(json, name);
		
		if (dateString != null){
			
			GregorianCalendar date = DateHelper.FromGermanDateTimeString(dateString);
			if (date != null){
				return date;
			}
		}
		
		return null;
	}
	
	private GregorianCalendar GetDate(JSONObject json, String name){
		
		String dateString = GetString(json, name);
		
		if (dateString != null){
			GregorianCalendar date = DateHelper.ParseGermanDate(dateString, "UTC");
			if (date != null){
				return date;
			}
		}
		
		return null;
	}
}
