/*
 * Fetches an image through the shared Volley ImageLoader, saves it in app-private storage and
 * reports the outcome to an optional IRequestListener. Get starts the asynchronous load.
 * onResponse writes the bitmap to the file named at construction, re-encoded by file extension,
 * and then calls OnSuccess with true. Write errors and load errors both end in OnFailed. When the
 * listener is null, results are dropped.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageRequestManager
{
    private String _url;
    private Context _context;
    private String _fileName;
    private int _position;
    private String _folderName;

    public ImageRequestManager(String url, int position, String fileName, Context context, String folderName)
    {
        _position = position;
        _fileName = fileName;
        _url = url.replace(" ", "%20");
        // The application context is kept instead of the given one, so the pending load does not
        // hold an Activity.
        _context = context.getApplicationContext();
        _folderName = folderName;
    }

    public String GetUrl()
    {
        Logger.Log(this, "GetURL = " + _url);
        return  _url;
    }

    public void Get(final IRequestListener<Void, Boolean> requestListener)
    {
        RequestQueueManager.getInstance(_context).getImageLoader().get(GetUrl(), new ImageLoader.ImageListener()
        {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                try
                {
                    // ImageLoader can call onResponse first with a null bitmap while the request
                    // is still pending; that immediate call is ignored and the later one is awaited.
                    if (response.getBitmap() == null)
                    {
                        // A null bitmap on a callback that is not immediate means the load ended
                        // without an image, so it counts as a failure.
                        if (!isImmediate && requestListener != null)
                            requestListener.OnFailed(null, null);
                        return;
                    }

                    //Save image
                    FileOutputStream fo;
                    File file;

                    if (StringHelper.StringIsNullOrEmpty(_folderName))
                        file = new File(_context.getFilesDir(), _fileName);
                    else
                        file = new File(_context.getDir(_folderName, Context.MODE_PRIVATE), _fileName);
                    fo = new FileOutputStream(file);
                    // PNG is the default. Only names ending in .jpg or .jpeg, compared in lower
                    // case, are stored as JPEG, so "Logo.JPG" becomes JPEG while "logo.webp" is
                    // written as PNG.
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

                    if (_fileName.toLowerCase().endsWith(".jpg") || _fileName.toLowerCase().endsWith(".jpeg"))
                        compressFormat = Bitmap.CompressFormat.JPEG;

                    // 100 is the top JPEG quality; PNG is lossless and ignores it.
                    response.getBitmap().compress(compressFormat, 100, fo);
                    fo.flush();

                    //close file stream
                    fo.close();
                    if (requestListener != null)
                        requestListener.OnSuccess(new Tuple<>(null, true));
                    // This return keeps the success path from falling through to the failure call
                    // below.
                    return;
                }
                catch (FileNotFoundException ignored) { }
                catch (IOException ignored) { }
                catch (Exception ignored) { }

                // Reached only after a caught exception, so the listener gets no error model.
                if (requestListener != null)
                    requestListener.OnFailed(null, null);
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (requestListener != null)
                {
                    RequestErrorModel errorModel = null;
                    // Only HTTP-level failures carry a network response; in every other case the
                    // listener receives a null error model.
                    if (error != null && error.networkResponse != null)
                        errorModel = new RequestErrorModel(error.networkResponse.statusCode, error.networkResponse.data,
                                error.networkResponse.headers);
                    requestListener.OnFailed(null, errorModel);
                }
            }
        });
    }
}
