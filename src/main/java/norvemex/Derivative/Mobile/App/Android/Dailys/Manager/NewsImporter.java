/*
 * Builds the news feed URL for a page and turns the JSON reply into News items, as a JsonImporter.
 * ImportFromJson reads the array under key "n". ImportNews is public and static and takes the
 * array key as a parameter.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Common.StringHelper;
import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.News;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.NewsRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsImporter extends JsonImporter<List<News>, NewsRequest>
{
    @Override
    public String GetUrl(NewsRequest input)
    {
        String url = "https://mobile.dailys.example/DE/Handler/";
        url += "NewsProvider.ashx?page=";
        url += input.GetPage();

        // The version is added only when non-empty, and the identifier only for a positive
        // underlying ID, so page 2 with no version and ID 0 ends in "?page=2".
        if (!StringHelper.IsNullOrEmpty(input.GetVersion()))
            url += "&version=" + input.GetVersion();

        if (input.GetUnderlyingID() > 0)
        {
            url += "&identifier="; // Bei Nachrichten zu Basiswerten wird identifier verwendet
            url += input.GetUnderlyingID();
        }

        return url;
    }

    @Override
    protected List<News> ImportFromJson(JSONObject json, NewsRequest input)
    {
        return ImportNews(json, "n");
    }

    public static List<News> ImportNews(JSONObject json, String jsonArrayIndicator)
    {
        List<News> newsList = new ArrayList<>();
        // optJSONArray gives null for a missing or non-array key, which yields an empty list
        // rather than an exception.
        JSONArray arrayNews = json.optJSONArray(jsonArrayIndicator);

        if (arrayNews != null)
        {
            for (int i = 0; i < arrayNews.length(); i++)
            {
                JSONObject objectNews = arrayNews.optJSONObject(i);
                if (objectNews == null)
                    continue;

                long id = objectNews.optLong("i");
                String date = objectNews.optString("d");
                String headline = objectNews.optString("h");
                // optLong gives 0 and optString gives "" for absent keys, so entries without a
                // positive id, a date or a headline are dropped.
                if (id <= 0 || StringHelper.IsNullOrEmpty(date) || StringHelper.IsNullOrEmpty(headline))
                    continue;

                News news = new News();
                news.SetID(id);
                news.SetDate(date);
                news.SetHeadline(headline);
                // Only the exact integer 1 sets a flag; absent keys read as 0, so false.
                news.SetIsHighlighted(objectNews.optInt("hi") == 1);
                news.SetHasNewsIcon(objectNews.optInt("ni") == 1);
                newsList.add(news);
            }
        }
        return newsList;
    }

}
