/*
 * Reads the latest daily video's JSON object into a DailyVideoItem that holds its video ID and
 * publish time. The background function passes the answer's JSON object and request parameter to
 * ImportFromJson, which returns null when the object or its video ID is missing.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.DailyVideoItem;

import org.json.JSONObject;

public class DailyVideoRequestManager extends JsonBaseRequestManager<String, DailyVideoItem>
{
	protected DailyVideoItem ImportFromJson(JSONObject json, String url)
	{
		// A null object gives null, and so does an empty or missing "videoId", because optString
		// returns an empty string for a missing key.
		if (json == null)
		{
			return null;
		}
		
		// Lese alle Parameter aus dem Json
		String publishedAt = json.optString("publishedAt");
		String videoId = json.optString("videoId");
		
		// Ohne Video-Id gibt es kein Ergebnis
		if (StringHelper.StringIsNullOrEmpty(videoId))
		{
			return null;
		}
		
		DailyVideoItem dailyVideoItem = new DailyVideoItem();
		dailyVideoItem.VideoId = videoId;
		
		// Versuche das Veröffentlichungsdatum auseinander zu nehmen
		dailyVideoItem.PublishedAt = DateHelper.FromGermanDateTimeString(publishedAt);
		
		// Sollte das nicht funktionieren einfach das Aktuelle datum setzen
		if (dailyVideoItem.PublishedAt == null)
			dailyVideoItem.PublishedAt = DateHelper.GetCurrentTime("UTC");
		
		return dailyVideoItem;
	}

	@Override
	public String GetUrl(String params)
	{
		// The parameter is ignored, so the address is fixed.
		return "https://video-export.example/daily/getlatestdaxvideo";
	}

	@Override
	protected IBackgroundFunction<String, DailyVideoItem, JSONObject> GetBackgroundFuction()
	{
		return new IBackgroundFunction<String, DailyVideoItem, JSONObject>()
		{
			public DailyVideoItem HandleResult(Tuple<String, JSONObject> requestAnswer)
			{
				// The second tuple element is the JSON object. The first is the request parameter,
				// passed as url, which ImportFromJson does not read.
				return (requestAnswer == null)
						? null
						: ImportFromJson(requestAnswer.getS(), requestAnswer.getT());
			}
		};
	}
}
