/*
 * Base for importers whose response is a JSON array. Import reads the whole stream as UTF-8 text,
 * parses it into a JSONArray and passes it, with the caller's argument, to the subclass's
 * ImportFromJson.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer;

import Smarthouse.Mobile.AndroidCore.Communication.IImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;

// JsonArrayImporter - Helper class for IImporter implementations for Json arrays
public abstract class JsonArrayImporter<T, S> implements IImporter<T, S> {

    @Override
    public T Import(InputStream stream, S s) {
        T value;

        try {

            StringBuilder builder = new StringBuilder();

            int byteCount;
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 1024);

            // Read the value completely from stream
            while ((byteCount = reader.read(buffer)) != -1) {
                // The count returned is characters, not bytes; a short final read appends only the
                // part of the buffer that was filled.
                builder.append(buffer, 0, byteCount);
            }

            String jsonString = builder.toString();
            JSONArray array = new JSONArray(jsonString);
            value = ImportFromJson(array, s);
        } catch (Exception e) {
            // Any failure becomes a null result after logging, whether the text is unreadable, the
            // top level is an object instead of an array, or ImportFromJson throws.
            Logger.Log(this, e);
            value = null;
        }

        return value;
    }

    // Import is done using a JSONArray
    abstract protected T ImportFromJson(JSONArray json, S s);

}
