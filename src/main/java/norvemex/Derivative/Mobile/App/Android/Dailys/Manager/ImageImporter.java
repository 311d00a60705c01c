/*
 * Takes an image stream and either copies its bytes unchanged into app-private storage or, when
 * built without a context, decodes it into a Bitmap that GetBitmap returns. Import returns an
 * empty string on success and null on failure, so callers tell the outcomes apart by null.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Communication.IImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageImporter implements IImporter<String, String>
{
    private Bitmap _bitmap;
    private String _url;
    private Context _context;
    private String _fileName;
    private int _position;
    private String _folderName;

    public ImageImporter(String url, int position, String fileName, Context context, String folderName)
    {
        _position = position;
        _fileName = fileName;
        // Only spaces are percent-encoded, so "a b.png" becomes "a%20b.png"; other characters are
        // left as they are.
        _url = url.replace(" ", "%20");
        _context = context;
        _folderName = folderName;
    }

    /**
     * Context, file name and folder stay null, which sends Import down the Bitmap-decoding branch.
     */
    public ImageImporter(String url)
    {
        _url = url.replace(" ", "%20");
    }

    @Override
    public String GetUrl(String input)
    {
        Logger.Log(this, "GetURL = " + _url);
        return  _url;
    }

    @Override
    public String Import(InputStream stream, String input)
    {
        String result = null;

        if (_context != null)
        {
            try
            {
                //Save image
                FileOutputStream fo;
                File file;
                // A null or empty folder name writes into the files directory; otherwise getDir
                // opens, or creates, a private directory with that name.
                if (StringHelper.StringIsNullOrEmpty(_folderName))
                    file = new File(_context.getFilesDir(), _fileName);
                else
                    file = new File(_context.getDir(_folderName, Context.MODE_PRIVATE), _fileName);
                fo = new FileOutputStream(file);
                int bufferLength;

                //read from stream
                byte[] bytes = new byte[1024];

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((bufferLength = stream.read(bytes)) > 0)
                {
                    //write to file
                    fo.write(bytes, 0, bufferLength);
                }
                //close file stream
                fo.close();

                result = "";
            }
            catch (FileNotFoundException ignored) { }
            catch (IOException ignored) { }
        }
        else
        {
            //convert stream to Bitmap
            _bitmap = BitmapFactory.decodeStream(stream);
            // decodeStream gives null for data it cannot decode, and result then stays null.
            if (_bitmap != null)
                result = "";
        }

        return result;
    }

    public int GetPosition()
    {
        return _position;
    }

    public Bitmap GetBitmap()
    {
        return _bitmap;
    }
}
