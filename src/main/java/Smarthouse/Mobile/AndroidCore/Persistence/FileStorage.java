package Smarthouse.Mobile.AndroidCore.Persistence;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's private files directory.
 */
public class FileStorage
{
	private static Context _context;

	public static void SetContext(Context context)
	{
		// The application context is kept, so the static field holds no activity. This must run
		// before GetLibraryPath, which otherwise throws NullPointerException.
		_context = context.getApplicationContext();
	}

	/**
	 * Path of the folder (created when missing), ending with a separator.
	 */
	public static String GetLibraryPath(String folderName)
	{
		File folder = new File(_context.getFilesDir(), folderName);
		// The result is ignored; it is also false when the folder already exists.
		folder.mkdirs();
		return folder.getAbsolutePath() + File.separator;
	}

	/**
	 * The file's stream, or null when it is missing or cannot be read.
	 */
	public static FileInputStream Load(String filePath)
	{
		try
		{
			return new FileInputStream(filePath);
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	/**
	 * Writes the whole stream to the file, replacing what was there.
	 */
	public static void Save(InputStream input, String filePath) throws IOException
	{
		OutputStream output = new FileOutputStream(filePath);
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, count);
			}
		}
		finally
		{
			// Closed even when reading fails. The input stream is the caller's to close.
			output.close();
		}
	}
}
