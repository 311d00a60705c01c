/*
 * Holds one Volley request queue and one image loader for the whole process, each created on first
 * use behind a synchronized getter. addToRequestQueue goes through getRequestQueue, and the image
 * loader is built on that same queue, so requests and image fetches share it.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue and image loader, made from the application context on first use.
 */
public class RequestQueueManager
{
	private static RequestQueueManager _instance;

	private final Context _context;
	private RequestQueue _requestQueue;
	private ImageLoader _imageLoader;

	private RequestQueueManager(Context context)
	{
		// Only the application context is kept, so the singleton holds no activity; later
		// getInstance calls return the first instance and ignore their context argument.
		_context = context.getApplicationContext();
	}

	public static synchronized RequestQueueManager getInstance(Context context)
	{
		if (_instance == null)
		{
			_instance = new RequestQueueManager(context);
		}
		return _instance;
	}

	public synchronized RequestQueue getRequestQueue()
	{
		if (_requestQueue == null)
		{
			_requestQueue = Volley.newRequestQueue(_context);
		}
		return _requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request)
	{
		// This method is not synchronized, but getRequestQueue is, so concurrent first callers
		// still end up sharing one queue.
		getRequestQueue().add(request);
	}

	public synchronized ImageLoader getImageLoader()
	{
		if (_imageLoader == null)
		{
			_imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache()
			{
				// Bitmaps are kept in memory only, up to 20 of them.
				private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(20);

				@Override
				public Bitmap getBitmap(String url)
				{
					return _cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap)
				{
					_cache.put(url, bitmap);
				}
			});
		}
		return _imageLoader;
	}
}
