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

        // -1 is the "no valid colour" result. Color.rgb always sets alpha to 0xFF, so a real
        // colour can never equal -1, because that would be opaque white with alpha 0xFF too.
        // Callers cannot tell them apart.
        Integer result = -1;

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
