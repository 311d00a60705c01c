package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;

import android.graphics.Color;

import org.json.JSONObject;

public class SplashScreenBackgroundColorImporter extends JsonImporter<Integer, String>
{

    public String GetUrl(String s)
    {
        return "https://www.mobile-api.example/DE/Config/SplashScreenBackgroundColor.txt";
    }

    @Override
    protected Integer ImportFromJson(JSONObject json, String s)
    {

        // -1 marks a missing component, so it fails the 0..255 check below.
        int red = json.optInt("r", -1);
        int green = json.optInt("g", -1);
        int blue = json.optInt("b", -1);

        // null is the "no valid colour" result, as for an answer that cannot be read. -1 would
        // be opaque white, which Color.rgb gives for 255, 255, 255.
        Integer result = null;

        if(IsValidColorComponent(red) && IsValidColorComponent(green) && IsValidColorComponent(blue))
        {
            result = Color.rgb(red, green, blue);
        }

        return result;
    }

    private boolean IsValidColorComponent(int component)
    {
        return component >= 0 && component <= 255;
    }
}
