package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DialogHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.io.File;

/**
 * Static helpers for downloading a PDF through the system DownloadManager and opening it with any
 * installed viewer.
 */
public class DocumentDownloadManager
{
    private static final String _TAG = "DocumentDownloadManager";
    /**
     * Id of the download whose completion should open the file; -1 means no download is pending.
     */
    public static long _lastDownloadFile = -1;

    /***
     * checks if downloadedId was a document(pdf), downloaded by this app, then open it with a common or other app
     * @param context
     * @param downloadedId
     */
    public static void OpenLastDownloadFile(Context context, long downloadedId)
    {
        // Ignores completions of downloads this class did not start, and anything once the id was
        // reset to -1.
        if (_lastDownloadFile != -1 && downloadedId == _lastDownloadFile)
        {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Starts as failed so a missing row in the cursor counts as a failed download.
            int status = DownloadManager.STATUS_FAILED;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadedId);
            Cursor c = dm.query(query);

            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            // The cursor is closed before the file is opened, on both the success and the failure
            // path.
            c.close();

            if (status != DownloadManager.STATUS_SUCCESSFUL)
                DialogHelper.ShowToast(context, R.string.download_failed,true);
            else
            {
                // Uses the stored id, which equals downloadedId here because of the check above.
                Uri mostRecentDownload = dm.getUriForDownloadedFile(_lastDownloadFile);
                String mimeType = dm.getMimeTypeForDownloadedFile(_lastDownloadFile);

                //Start activity to view download document
                OpenFile(context, mostRecentDownload, mimeType);
            }
            //set lastDownloadFile to -1 to invalidate it
            SetLastDownloadFile(-1);
        }
    }

    /***
     * sets the document identifier
     * @param id
     */
    public static void SetLastDownloadFile(long id)
    {
        // Not synchronized; the last caller wins, so only one pending download is tracked at a
        // time.
        _lastDownloadFile = id;
    }


    /***
     * open file like a document (pdf) with any installed app
     * @param context
     * @param fileUri
     * @param mineType (e.g. application/pdf)
     */
    public static void OpenFile(Context context, Uri fileUri, String mineType)
    {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(fileUri, mineType);
        // Overwrites any flags set earlier, so the read grant must be added afterwards with
        // addFlags.
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the viewer app read the content or FileProvider URI without holding storage
        // permission itself.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            // Throws ActivityNotFoundException when no app handles the MIME type, which leads to
            // the toast below.
            context.startActivity(target);
        }
        catch (Exception ex)
        {
            Logger.Log(_TAG, ex);
            DialogHelper.ShowToast(context, R.string.no_pdf_app, true);
        }
    }


    /***
     * checks if the pdf file was downloaded before
     * @param context
     * @param fileName
     * @return true if file was found, false otherwise
     */
    private static boolean OpenPdf(Context context, String fileName)
    {
        boolean result = false;
        // Looks in the same app-specific documents folder that DownloadPdf uses as its download
        // target, so an earlier download is found by file name.
        File downloadedFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);
        if(downloadedFile.exists())
        {
            result = true;
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(context, "norvemex.Derivative.Mobile.App.Android.Dailys.fileprovider", downloadedFile);

            //Start activity to view download document
            OpenFile(context, uri,"application/pdf");
        }
        // True only when the file existed; OpenFile failing to start a viewer does not change it.
        return result;
    }


    /***
     * Download a pdf document of known file extension from Url to given file name
     * @param context
     * @param url
     * @param documentName - download notification description
     */
    public static void DownloadPdf(Context context, String url, String documentName)
    {
        // Null or empty links only show a toast; no request is made.
        if (StringHelper.StringIsNullOrEmpty(url))
        {
            DialogHelper.ShowToast(context, R.string.invalid_document_link ,true);
        }
        else
        {
            // Catches parse or enqueue failures, for example a URL that DownloadManager.Request
            // rejects as not http or https.
            try
            {
                //Determine the file name
                String nameOfFile = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));

                //Check if document (pdf) is already downloaded and opens it
                if (!OpenPdf(context, nameOfFile))
                {
                    //Create Download Request
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.replace(" ", "%20")));
                    // Only the notification text is set here; the file name alone decides whether
                    // a cached copy is reused.
                    request.setDescription(documentName); //download notification description
                    request.setTitle(nameOfFile); //download notification title

                    //Set Target Directory in the app's external files
                    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOCUMENTS, nameOfFile);

                    // Keeps the notification after the download completes so the user can tap it.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    //Start download
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    //Set SetLastDownloadFile when download will start and queued
                    SetLastDownloadFile(dm.enqueue(request));

                    // The download runs on its own; opening it happens later in
                    // OpenLastDownloadFile when the completion id arrives.
                    DialogHelper.ShowToast(context, R.string.download_started, false);
                }
            }
            catch (Exception ex)
            {
                Logger.Log(_TAG, ex);
                DialogHelper.ShowToast(context, R.string.data_cannot_load, true);
            }

        }
    }
}
