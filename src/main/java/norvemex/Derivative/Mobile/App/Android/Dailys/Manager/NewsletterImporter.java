/*
 * Reads the trader box JSON object and writes its parts into static DataManager state instead of
 * returning them. The parts are the ticker, the video link and date, six section update times, a
 * bias code and two quote values. ImportFromJson reads every key through GetString, which yields
 * null for a missing key. The helpers then turn null into a skipped update, a -1 bias or a zero
 * quote. GetUrl ignores its argument and returns one fixed endpoint.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Common.DecimalHelper;
import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DailyNewsletter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Importer class to get the newsletter data from json
 * 
 */
public class NewsletterImporter extends JsonImporter<String, String>{

    @Override
    public String GetUrl(String url)
    {
    	String urlString = "https://www.mobile-data.example/DE/Handler/MobileTradersBoxData.ashx";  
    	Logger.Log(this, "url="+urlString);
    	return urlString;
    }
	
	@Override
	protected String ImportFromJson(JSONObject obj, String url) {
		
		String ticker = GetString(obj, "t");
		
		// An absent or empty ticker is stored as an empty string. Otherwise the ticker is
		// right-padded with spaces to at least 100 characters: a 37-character ticker gets 63
		// spaces, and a 120-character one is kept as it is.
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
		// The URL is set even when "v" is missing, and then it becomes null.
		DataManager.GetDailyDaxVideo().SetURL(videoPath);
		DataManager.GetDailyDaxVideo().SetDate(this.GetDate(obj, "daxv"));

		UpdateDateAndTime(DataManager.GetDailyDax(), obj, "tdax");
		UpdateDateAndTime(DataManager.GetDailyShare(), obj, "tshare");
		UpdateDateAndTime(DataManager.GetDailyOil(), obj, "toil");
		UpdateDateAndTime(DataManager.GetDailyMetal(), obj, "tmetal");
		UpdateDateAndTime(DataManager.GetDailyUs(), obj, "tus");
		UpdateDateAndTime(DataManager.GetDailyFx(), obj, "tfx");

		String bias = GetString(obj, "b");
		// The bias letter maps to an index: U gives 0, S gives 1, D gives 2, and anything else,
		// including a missing key, gives -1.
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
		// optString gives an empty string, not null, when "rk" is absent.
		DataManager.SetDaxReferenceQuote(obj.optString("rk"));

		// The return value carries nothing, so callers read the results from DataManager.
		return "";
	}
	
	/**
	 * Any exception while parsing yields BigDecimal.ZERO, so a bad "k" value shows as a zero quote
	 * instead of aborting the import.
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
	 * Stores the full parsed timestamp as the web page update time. It then builds a UTC calendar
	 * at 00:00:00 on the year, month and day read from that timestamp. When the key is absent or
	 * does not parse, neither value changes and the previous ones stay.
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
	 * Returns null both for a missing key and for a JSONException, which is logged.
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
