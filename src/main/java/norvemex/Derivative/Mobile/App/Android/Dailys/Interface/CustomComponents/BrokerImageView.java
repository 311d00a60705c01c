/*
 * Shows a trading partner's logo in a two-child switcher: child 0 shows text and child 1 shows the
 * image. UpdateBrokerImage keeps its state on the TradingPartner itself: a file name taken from
 * the image link, a download state and an in-progress flag. From that state it either shows a
 * loading text and starts one download, decodes the saved file, or falls back to a bundled
 * drawable matched by name and then to the partner's name.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.TradingPartner;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ImageRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BrokerImageView extends ViewSwitcher 
{
	private ImageView _imageView;
	private TextView _textView;
	
	private BrokerImageViewListener brokerImageViewListener;
	
	public void setBrokerImageViewListener(BrokerImageViewListener brokerImageViewListener) 
	{
		this.brokerImageViewListener = brokerImageViewListener;
	}

	/**
	 * Values of the image state that UpdateBrokerImage and the download callbacks store on each
	 * TradingPartner.
	 */
	public static final int _IMAGE_NOT_DOWNLOADED = 0;
	public static final int _IMAGE_DOWNLOAD_SUCCESS = 1;
	public static final int _IMAGE_DOWNLOAD_FAILED = 2;
	
	public BrokerImageView(Context context)
	{
		super(context);
		init();
	}

	public BrokerImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	protected void init()
	{
		inflate(getContext(), R.layout.brokerimageview, this);
		
		_textView = (TextView) findViewById(R.id.textViewFallback);
		
		_imageView = (ImageView) findViewById(R.id.imageBroker);
	}
	
	public void UpdateBrokerImage(final TradingPartner tradingPartner)
	{
		// A null file name marks a partner not yet handled, so the name is derived once here. If a
		// file of that name already exists in the app's files directory, the download is skipped
		// by marking it successful. Without a link, the state goes straight to failed.
		if (tradingPartner.GetImageFileName() == null)
		{
			tradingPartner.SetImageFileName(GetFileName(tradingPartner.GetImageLink()));;
			
			if (!StringHelper.StringIsNullOrEmpty(tradingPartner.GetImageFileName()))
			{
				File file = new File(getContext().getFilesDir(), tradingPartner.GetImageFileName());
				
				if (file.exists())
				{
					tradingPartner.SetImageFileState(_IMAGE_DOWNLOAD_SUCCESS);
				}
			}
			else
			{
				tradingPartner.SetImageFileState(_IMAGE_DOWNLOAD_FAILED);
			}
		}
		
		switch (tradingPartner.GetImageFileState())
		{
			case _IMAGE_NOT_DOWNLOADED:
				
				_textView.setText(R.string.image_loading);
				setDisplayedChild(0);
				
				// The flag stops repeated calls from starting a second download for the same
				// partner while one is running.
				if (!tradingPartner.GetIsImageDownloading())
				{
					tradingPartner.SetIsImageDownloading(true);
				
					ImageRequestManager imageRequestManager = new ImageRequestManager(tradingPartner.GetImageLink(), 0, tradingPartner.GetImageFileName(), getContext(), null);
					
					imageRequestManager.Get(new IRequestListener<Void, Boolean>() {
						
						// Both callbacks only update the partner and notify the listener; the
						// shown child changes on the next UpdateBrokerImage call.
						@Override
						public void OnSuccess(Tuple<Void, Boolean> request) 
						{
							tradingPartner.SetIsImageDownloading(false);
							
							tradingPartner.SetImageFileState(_IMAGE_DOWNLOAD_SUCCESS);
							
							if (brokerImageViewListener != null)
							{
								brokerImageViewListener.OnImageDownloadFinished();
							}
						}
						
						@Override
						public void OnFailed(Void input, RequestErrorModel error) 
						{
							tradingPartner.SetIsImageDownloading(false);
							
							tradingPartner.SetImageFileState(_IMAGE_DOWNLOAD_FAILED);
							
							if (brokerImageViewListener != null)
							{
								brokerImageViewListener.OnImageDownloadFinished();
							}
						}
					});
				}
				
				break;
				
			case _IMAGE_DOWNLOAD_SUCCESS:
				
				try
				{
					FileInputStream fi = getContext().openFileInput(tradingPartner.GetImageFileName());
					Bitmap bitmap;
					
					try
					{
						bitmap = BitmapFactory.decodeStream(fi);
					}
					finally
					{
						try
						{
							fi.close();
						}
						catch (IOException ioException)
						{
						}
					}
					
					_imageView.setImageBitmap(bitmap);
					setDisplayedChild(1);
				}
				catch (FileNotFoundException fileNotFoundException)
				{
					tradingPartner.SetImageFileState(_IMAGE_DOWNLOAD_FAILED);
					_textView.setText(tradingPartner.GetName());
					setDisplayedChild(0);
				}
				
				break;
				
			case _IMAGE_DOWNLOAD_FAILED:
				
				// Turns the name into a drawable name. For example, "Foo-Bank A.G." becomes
				// foo_bank a_g_ after the replacements, then foo_banka_g_ once spaces are removed,
				// giving broker_foo_banka_g_.
				String imageName = "broker_" + tradingPartner.GetName().toLowerCase()
						.replace('-', '_').replace('.', '_').replace(" ", "").replace("ä", "ae");
				
				final int id = getContext().getResources().getIdentifier(imageName, "drawable",
						getContext().getPackageName());

				// getIdentifier returns 0 when no such drawable exists, so only a match shows an
				// image and is stored on the partner.
				if (id > 0)
				{
					_imageView.setImageResource(id);
					setDisplayedChild(1);
					tradingPartner.SetImageResource(id);
				}
				else
				{
					_textView.setText(tradingPartner.GetName());
					setDisplayedChild(0);
				}
				
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Takes the text after the last slash and turns spaces into underscores, so img/my logo.png
	 * gives my_logo.png; null or empty input gives null.
	 */
	private String GetFileName(final String imagePath)
	{
		String fileName = null;
		
		if (!StringHelper.StringIsNullOrEmpty(imagePath))
		{
			String[] segments = imagePath.split("/");
			fileName = segments[segments.length - 1].replace(" ", "_");
		}
		
		return fileName;
	}
	
	public interface BrokerImageViewListener 
	{
		public void OnImageDownloadFinished();
	}
}
