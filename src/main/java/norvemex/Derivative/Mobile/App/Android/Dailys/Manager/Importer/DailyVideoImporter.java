/*
 * Reads one JSON object describing the latest video into a DailyVideoItem, and returns null unless
 * videoId is non-empty; GetUrl gives the fixed address the object comes from.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;

import org.json.JSONObject;

public class DailyVideoImporter  extends JsonImporter<DailyVideoItem, String> {

    public String GetUrl(String something) {
        return "https://video-export.example/daily/getlatestdaxvideo";
    }

    @Override
    protected DailyVideoItem ImportFromJson(JSONObject json, String s) {

        DailyVideoItem video = null;

        if (json != null) {
            String publishedAt = json.optString("publishedAt");
            String videoId = json.optString("videoId");

            if (!StringHelper.StringIsNullOrEmpty(videoId)) {
                video = new DailyVideoItem();
                video.VideoId = videoId;
                // If the German-format text cannot be turned into a date, PublishedAt falls back
                // to the current UTC time at import.
                video.PublishedAt = DateHelper.FromGermanDateTimeString(publishedAt);

                if (video.PublishedAt == null) {
                    video.PublishedAt = DateHelper.GetCurrentTime("UTC");
                }
            }
        }
        return video;
    }
}
