/*
 * Fetches a URL over HTTP and turns the response into a T through the request's importer,
 * optionally keeping each response in an on-disk cache directory. The base Request calls TryImport
 * for network loads and TryImportFromFile for cache loads. TryImport goes through GetWebData,
 * which either imports the live stream or, for any strategy other than FromNetworkOnly, first
 * trims the cache, saves the stream to a file named after the encoded URL, and imports from that
 * file. Cache files are evicted oldest-first once their total size reaches the configurable limit.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.Persistence.FileStorage;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HttpRequest<T, S> extends Request<T, S> {
	
	/**
	 * 10 × 1024 × 1024 bytes, compared against the summed length of the files in the cache
	 * directory.
	 */
	private int _maxCacheSizeInBytes = 10485760; // 10 MB
	
	@Override
	protected T TryImportFromFile(String url) {
		T output = null;
        String filename = GetFilePath(url);
        
        // GetFilePath yields null only if UTF-8 encoding fails; then nothing is read and null is
        // returned.
        if (filename != null)
        {
        	FileInputStream stream = FileStorage.Load(filename);
	        	
	        // A null stream from FileStorage.Load leaves the output null, which the caller treats
	        // as a cache miss.
	        if(stream != null){
	        	try {
	        		output = GetImporter().Import(stream,  this.GetInput());
	        	} finally {
	        		// The stream is closed even when Import throws; a failure to close is only
	        		// logged.
	        		try { stream.close(); } catch (IOException e) { Logger.Log(this, e); }
	        	}
	        }
        }
        
        return output;
	}

	public HttpRequest(IImporter<T, S> importer, S input, int retryCount) {
		super(importer, input, retryCount);
	}
	
	@Override
	protected T TryImport(String url){
		T output;
		try{
			// The result is stored on the request so the retry loop in Request can see it;
			// argument errors from GetWebData are recorded as WebException, other escaping
			// exceptions as ParsingError, and in both cases the stored output is left unchanged.
			SetOutput(GetWebData(url, GetInput()));
		} catch (IllegalArgumentException ex) {
			_requestError = RequestError.WebException;
			Logger.Log(this, ex);
		} catch (Exception ex) {
			_requestError = RequestError.ParsingError;
			Logger.Log(this, ex);
        }
		
		output = GetOutput();
		return output;
	}
	
	private T GetWebData(String url, S input) {
        return GetWebData(url, input, false);
    }

    private T GetWebData(String url, S input, boolean allowOnlyHttps)
    {
        T output;

        // These checks sit outside the try below, so they propagate to TryImport instead of being
        // swallowed here.
        if (url == null || url.length() < 1) throw new IllegalArgumentException("url");
        if (allowOnlyHttps && !url.startsWith("https://")) throw new IllegalArgumentException("The specified URL is not a secure HTTPS connection" + url);
        try
        {
            URL feedUrl = new URL(url);
            URLConnection connection = feedUrl.openConnection();
            if(GetUserAgent() != null) connection.setRequestProperty("User-Agent", GetUserAgent());
            // The ten-second limit applies to establishing the connection.
            connection.setConnectTimeout(10000);//set timeout to 10 seconds
    		
        	InputStream inputStream = connection.getInputStream();
        	try {
			
        	if(GetLoadingStrategy() != LoadingStrategy.FromNetworkOnly){
        		// Trimming runs before the save, so the new file is not counted and the directory
        		// can exceed the limit by the size of this response.
        		this.CleanUpFileDiskCache();
        		String filePath = GetFilePath(url);
        	    Logger.Log(this, "Saving Request to Cache");
        	    
        	    FileStorage.Save(inputStream, filePath);
                // Importing from the saved file means the returned object comes from the same
                // bytes that later cache loads will read.
                output = TryImportFromFile(url);
        	} else {
        		// In this case we do not need to use a FileCache Save(inputstream, url), but can skip this step and directly process the inputstream.
                output = GetImporter().Import(inputStream, input);
        	}
        	} finally {
        		try { inputStream.close(); } catch (IOException e) { Logger.Log(this, e); }
        	}
        	
        } catch (Exception ex) {
			// Any failure in connecting, saving or importing becomes a null output here rather
			// than an exception.
			Logger.Log(this, ex);
			
			output = null;
        }
        return output;
    }
    
	public void SetUserAgent(String userAgent){
		_userAgent = userAgent;
	}
	
	
	public String GetUserAgent(){
		return _userAgent;
	}
    
	public int GetMaxCacheSizeInBytes(){
		return _maxCacheSizeInBytes;
	}
	public void SetMaxCacheSizeInBytes(int maxCacheSizeInBytes){
		_maxCacheSizeInBytes = maxCacheSizeInBytes;
	}

    private String _userAgent;
    
    
    private String GetFilePath(String url){
        String filePath = null;
    	try {
            String diskCacheDir = FileStorage.GetLibraryPath("HttpRequestCache");
            String fileName = URLEncoder.encode(url, "utf-8");
            filePath = diskCacheDir + fileName; 
    	}
    	catch (UnsupportedEncodingException e)
        {
    		// utf-8 encoding supported, so this should not happen
        }
    	
    	return filePath;
    }
    
    /**
     * Deletes the least recently modified files until the total size is at or below the limit.
     * Example: limit 10 MB and files of 4, 4 and 3 MB, oldest first, total 11 MB; the oldest 4 MB
     * file is deleted, leaving 7 MB.
     */
    private void CleanUpFileDiskCache(){
		Logger.Log(this, "CleanUpFileDiskCache");

        String diskCacheDir = FileStorage.GetLibraryPath("HttpRequestCache");
        
        File cacheDir = new File(diskCacheDir);
        if(cacheDir.exists() && cacheDir.isDirectory()){
	        File[] fileArray = cacheDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					// only consider files as candidates (no folders)
					if(file.isFile()) return true;
					else return false;
				}
	        });
	        
	        List<File> files = new ArrayList<File>(Arrays.asList(fileArray));
	
	        long maxCacheSizeInBytes = GetMaxCacheSizeInBytes();
	        long currentCacheSize    = CalculateTotalFileSize(files);
	                   
	        // Trimming starts once the total reaches the limit and stops as soon as it is no more
	        // than the limit.
	        if (currentCacheSize >= maxCacheSizeInBytes)
	        {
	            // Sort files by LastModified
	            Collections.sort(files, new Comparator<File>() {
					@Override 
					public int compare(File file1, File file2) {
						long date1 = file1.lastModified();
						long date2 = file2.lastModified();
						
						// Ascending order puts the oldest file at index 0.
						return (date1 > date2) ? 1 : ((date1 < date2) ? -1 : 0);
					}
			    });
	
	            // Delete older records
	            while (CalculateTotalFileSize(files) > maxCacheSizeInBytes && files.size() != 0)
	            {
	            	File oldestFile = files.get(0);
	            	long lastModified = oldestFile.lastModified();
	            	String path = oldestFile.getAbsolutePath();
	            	
	            	boolean deleteSuccess = oldestFile.delete();
	                if (!deleteSuccess) Logger.Log(this, "CleanUpFileDiskCache couldn't delete file lastModified=" + lastModified + " and path=" + path);
	                
	                // A file leaves the list even when its delete fails, so the loop always ends,
	                // but that file's bytes stay on disk.
	                files.remove(0);
	            }
	        }
        } else {
        	Logger.Log(this, "CleanUpFileDiskCache: CacheDir doesnot exist or is not a directory = " + cacheDir.getAbsolutePath());
        }
    }
    
    /**
     * Recomputed on every pass of the eviction loop over the files still in the list.
     */
    private long CalculateTotalFileSize(List<File> files){
    	long totalFileSize = 0;
    	
    	for(File file : files){
    		totalFileSize += file.length();
    	}
    	
    	return totalFileSize;
    }	
}
