package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ImageRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ViewSwitcher mit einem TextView mit Standardtext und einem Image Layout.
 * Zeigt einen anderen Text an, solange das benötigte Bild noch nicht geladen wurde.
 * Nachdem das Bild lokal gespeichert wurde, wird dieses anstatt des Textviews angezeigt.
 * Ist das Nachladen des Bildes fehlgeschlagen, wird ein Fehlertext anstatt des Bildes angezeigt.
 */
public class UrlImageView extends ViewSwitcher {

    /**
     * Child 0 of the switcher, used for the loading and error texts.
     */
    private TextView _textView;

    /**
     * Child 1 of the switcher, shown once a bitmap has been decoded.
     */
    private ProportionalImageView _imageView;

    private boolean _imageIsLoading;

    public UrlImageView(Context context) {
        super(context);
        init();
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Inflates the layout into this switcher; the two ids below must exist in it.
        this.inflate(getContext(), R.layout.urlimageview, this);

        _textView = (TextView) findViewById(R.id.textViewFallback);
        _imageView = (ProportionalImageView) findViewById(R.id.urlImageView);
    }

    /**
     * Laden des Bildes von einer Url.
     *
     * @param imagePath
     *      Absoluter URL zu der Bildquelle.
     * @param folderName
     *      Name des Ordners, in welchem das Bild gespeichert werden soll.
     */
    public void UpdateImage(String imagePath, final String folderName)
    {
        // Null when the path is null or empty; the local cache lookup is then skipped.
        final String fileName = GetFileName(imagePath);

        if(!StringHelper.StringIsNullOrEmpty(fileName)) {
            File folder = GetDirectory(folderName);
            File file = new File(folder, fileName);

            // A file already on disk is shown at once and no request is made.
            if (file.exists()) {
                ShowImage(file);
                return;
            } else {
                if (!StringHelper.StringIsNullOrEmpty(folderName)) {
                    folder.delete();
                }
            }
        }

        // Shown while the request runs.
        _textView.setText(R.string.image_loading);
        setDisplayedChild(0);

        // At most one request per view is started while the flag is set.
        if(!GetIsImageDownloading()) {
            SetIsImageDownloading(true);
            // The image is saved under the same file name and folder that the cache lookup uses,
            // so later calls find it.
            ImageRequestManager requestManager = new ImageRequestManager(imagePath, 0, fileName, getContext(), folderName);
            requestManager.Get(new IRequestListener<Void, Boolean>() {
                @Override
                public void OnSuccess(Tuple<Void, Boolean> result) {
                    SetIsImageDownloading(false);
                    ShowImage(fileName, folderName);
                }

                @Override
                public void OnFailed(Void input, RequestErrorModel errorModel) {
                    SetIsImageDownloading(false);
                    ShowError();
                }
            });
        }
    }

    /**
     * Laden eines Bildes von dem lokalen Speicher.
     */
    private void ShowImage(String fileName, String folderName) {
        // Resolves the same path as the cache lookup in UpdateImage.
        File file = new File(GetDirectory(folderName), fileName);
        ShowImage(file);
    }

    /**
     * Zeigen eines Bildes von einer Datei.
     * @param file
     *      Bildquelle.
     */
    private void ShowImage(File file)
    {
        try {
            // Only a missing file leads to the error text; the decoded bitmap is used as returned.
            FileInputStream in1 = new FileInputStream(file);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in1);
            } finally {
                try {
                    in1.close();
                } catch (IOException ioException) {
                }
            }
            _imageView.setImageBitmap(bitmap);
            _imageView.setVisibility(VISIBLE);
            setDisplayedChild(1);
        } catch (FileNotFoundException fileNotFoundException) {
            ShowError();
        }
    }

    /**
     * Anzeigen einer Fehlermeldung in der TextView.
     */
    private void ShowError() {
        // Hides the image so only the error text is visible.
        _imageView.setVisibility(INVISIBLE);
        _textView.setText(R.string.image_cannot_load);
        setDisplayedChild(0);
    }

    private void SetIsImageDownloading(boolean downloading) {
        _imageIsLoading = downloading;
    }

    private boolean GetIsImageDownloading() {
        return _imageIsLoading;
    }

    /**
     * Lesen des Bildnamens eines Urls
     *
     * @return
     *      Bildname als String.
     */
    private String GetFileName(String imagePath) {
        String fileName = null;
        if(!StringHelper.StringIsNullOrEmpty(imagePath)) {
            // The last path segment becomes the file name, e.g. "a/b/my chart.png" gives
            // "my_chart.png".
            String[] urlSegments = imagePath.split("/");
            String file = urlSegments[urlSegments.length - 1];
            fileName = file.replace(" ", "_");
        }
        return fileName;
    }

    /**
     * Laden bzw. erstellen des Ordners in welchem das Bild gesucht bzw. gespeichert werden soll.
     *
     * @return
     *      Verweis auf den Ordner als File-Objekt.
     */
    private File GetDirectory(String folderName)
    {
        File folder;
        if(!StringHelper.StringIsNullOrEmpty(folderName)) {
            // A named private app directory per folder name; without a name the general files
            // directory is used.
            folder = getContext().getDir(folderName, getContext().MODE_PRIVATE);
        } else {
            folder = getContext().getFilesDir();
        }
        return folder;
    }
}
