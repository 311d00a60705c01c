/*
 * Moves the WebView cache database and the WebView cache directory into the app's private "backup"
 * directory and back again. BackupCache and RestoreCache use the same two path pairs with the
 * direction swapped, and both go through MoveFile, which renames rather than copies, so after a
 * backup the originals are gone until restored.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import android.content.Context;

import java.io.File;

public class WebCacheManager {

    public static void BackupCache(Context context) {
        String webCacheDb = context.getDatabasePath("webviewCache.db")
                .getAbsolutePath();
        // getDir creates the private "backup" directory if it does not yet exist, so the target's
        // parent is present before the rename.
        String backUpCacheDb = context.getDir("backup", Context.MODE_PRIVATE)
                .getAbsolutePath()
                + "/webviewCache.db";
        MoveFile(webCacheDb, backUpCacheDb);

        String webCache = context.getCacheDir() + "/webviewCache";
        String backUpCache = context
                .getDir("backup", Context.MODE_PRIVATE).getAbsolutePath()
                + "/webviewCache";
        MoveFile(webCache, backUpCache);
    }

    public static void RestoreCache(Context context) {
        String webCacheDb = context.getDatabasePath("webviewCache.db")
                .getAbsolutePath();
        String backUpCacheDb = context.getDir("backup", Context.MODE_PRIVATE)
                .getAbsolutePath()
                + "/webviewCache.db";
        MoveFile(backUpCacheDb, webCacheDb);

        String webCache = context.getCacheDir() + "/webviewCache";
        String backUpCache = context
                .getDir("backup", Context.MODE_PRIVATE).getAbsolutePath()
                + "/webviewCache";
        MoveFile(backUpCache, webCache);
    }

    /**
     * A missing source is logged and skipped, so running backup or restore twice in a row does no
     * harm. An existing target is deleted before the rename; a failed rename is not logged and
     * leaves the source in place.
     */
    private static void MoveFile(String fromPath, String toPath) {
        Logger.Log("WebCacheManager", "Moving file from " + fromPath + " to "
                + toPath);

        File fromFile = new File(fromPath);
        if (!fromFile.exists()) {
            Logger.Log("WebCacheManager", "File does not exist!");
            return;
        }

        File toFile = new File(toPath);
        if (toFile.exists()) {
            toFile.delete();
        }

        if (fromFile.renameTo(toFile)) {
            Logger.Log("WebCacheManager", "MOVED FILE");
        }
    }
}
