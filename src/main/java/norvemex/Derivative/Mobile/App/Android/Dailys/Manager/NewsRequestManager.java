/*
 * Requests the news feed as a Volley-based manager. JsonBaseRequestManager sends the GET to the
 * URL built here, and the background function parses the array under "n" into News objects for the
 * listener. The URL and parsing rules are the same as in NewsImporter, so a change to the feed
 * format has to be made in both.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Common.StringHelper;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.News;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.NewsRequest;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRequestManager extends JsonBaseRequestManager<NewsRequest, List<News>>
{
    @Override
    public String GetUrl(NewsRequest input)
    {
        // For example, page 3, version "v1" and underlying ID 42 give
        // "NewsProvider.ashx?page=3&version=v1&identifier=42" after the base path.
        String url = "https://mobile.dailys.example/DE/Handler/";
        url += "NewsProvider.ashx?page=";
        url += input.GetPage();

        if (!StringHelper.IsNullOrEmpty(input.GetVersion()))
            url += "&version=" + input.GetVersion();

        // Nachrichten zu einem spezifischen Basiswert verwenden den Parameter "identifier"
        if (input.GetUnderlyingID() > 0)
        {
            url += "&identifier="; // Bei Nachrichten zu Basiswerten wird identifier verwendet
            url += input.GetUnderlyingID();
        }
        return url;
    }

    private List<News> ImportNews(JSONObject json, String jsonArrayIndicator)
    {
        List<News> newsList = new ArrayList<>();
        // A missing "n" key, or one that is not an array, makes optJSONArray return null, and the
        // method then returns an empty list.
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
                // Entries are skipped when id is not positive (optLong gives 0 if absent) or when
                // the date or headline is empty.
                if (id <= 0 || StringHelper.IsNullOrEmpty(date) || StringHelper.IsNullOrEmpty(headline))
                    continue;

                News news = new News();
                news.SetID(id);
                news.SetDate(date);
                news.SetHeadline(headline);
                // The highlight and icon flags are true only for the value 1.
                news.SetIsHighlighted(objectNews.optInt("hi") == 1);
                news.SetHasNewsIcon(objectNews.optInt("ni") == 1);
                newsList.add(news);
            }
        }
        return newsList;
    }

    @Override
    protected IBackgroundFunction<NewsRequest, List<News>, JSONObject> GetBackgroundFuction()
    {
        return new IBackgroundFunction<NewsRequest, List<News>, JSONObject>()
        {
            @Override
            public List<News> HandleResult(Tuple<NewsRequest, JSONObject> input)
            {
                // getS is the JSON object side of the tuple; the request input is not needed for
                // parsing.
                return ImportNews(input.getS(), "n");
            }
        };
    }
}
