/*
 * Applies text size, color and typeface to Android text views, using custom fonts loaded from the
 * app's assets. The five Typeface fields are process-wide caches that GetFonts fills lazily, one
 * per style, so each font file is read from assets once and then reused. Setters that read
 * _typeFaceNormal, _typeFaceBold or _bnpTypeFaceNormal directly call EnsureFonts first, so the
 * field they use is loaded. The cast and setter to apply are chosen by comparing the view's
 * runtime class, and a view that matches no check keeps its properties.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Helper class for setting text appearance, type face etc. of android UI
 * controls
 * 
 */

public class TextAppearanceHelper
{

	private static Typeface _bnpTypeFaceNormal;
	private static Typeface _typeFaceNormal;
	private static Typeface _typeFaceBold;
	private static Typeface _typeFaceItalic;
	private static Typeface _typeFaceBoldItalic;

	/**
	 * Sentinel meaning that no color resource was given; SetTextAppearance with a style resource
	 * also uses it to mean that no typeface style is forced.
	 */
	private static final int _NO_COLOR_RESOURCE = -1;

	private static void EnsureFonts(Context context, boolean isBold)
	{
		// Only bold or regular is loaded here; 0 is Typeface.NORMAL, which falls to the default
		// branch of GetFonts.
		int style = 0;
		if (isBold)
		{
			style = Typeface.BOLD;
		}

		GetFonts(context, style);
	}

	private static Typeface GetFonts(Context context, int style)
	{
		// Specifies a font type by assets path
		// '/assets/fonts/Roboto-Regular.ttf'.
		Typeface returnValue = null;
		switch (style)
		{
		case Typeface.BOLD:
			if (_typeFaceBold == null)
			{
				_typeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
			}
			returnValue = _typeFaceBold;
			break;
		case Typeface.ITALIC:
			if (_typeFaceItalic == null)
			{
				_typeFaceItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
			}
			returnValue = _typeFaceItalic;
			break;
		case Typeface.BOLD_ITALIC:
			if (_typeFaceBoldItalic == null)
			{
				_typeFaceBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
			}
			returnValue = _typeFaceBoldItalic;
			break;
		// Any style other than bold, italic or bold-italic, NORMAL included, gets the regular
		// font.
		default:
			if (_typeFaceNormal == null)
			{
				_typeFaceNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
			}
			// The regular branch also loads _bnpTypeFaceNormal, which is how EnsureFonts with
			// false fills that field for SetBnpTypeFace.
			if (_bnpTypeFaceNormal == null)
			{
				_bnpTypeFaceNormal = Typeface.createFromAsset(context.getAssets(), "fonts/BNPPSans.ttf");
			}
			returnValue = _typeFaceNormal;
			break;
		}

		return returnValue;
	}

	public static void SetTextAppearance(View view, int style)
	{
		SetTextAppearance(view, style, _NO_COLOR_RESOURCE);
	}

	/**
	 * Sets the text appeatance to any view. Designed for TextView and extending
	 * views
	 */
	public static void SetTextAppearance(View view, int style, int forceTypeFace)
	{
		if (view.getClass().equals(TextView.class) || TextView.class.isAssignableFrom(view.getClass()))
		{
			((TextView) view).setTextAppearance(view.getContext(), style);
			int typeFaceStyle = 0;
			if (forceTypeFace != _NO_COLOR_RESOURCE)
			{
				typeFaceStyle = forceTypeFace;
			} else
			{
				// With no forced style, the style of the current typeface is kept, and the style
				// resource applied above may just have set it. A bold typeface gives style 1 and
				// so the cached bold asset font, while no typeface gives 0 and the regular one.
				if (((TextView) view).getTypeface() != null)
				{
					typeFaceStyle = ((TextView) view).getTypeface().getStyle();
				}
			}
			((TextView) view).setTypeface(GetFonts(view.getContext(), typeFaceStyle));
		}
	}

	public static void SetTextAppearance(View view, boolean isBold, float sp)
	{
		SetTextAppearance(view, isBold, _NO_COLOR_RESOURCE, sp);
	}

	public static void SetTextAppearance(View view, boolean isBold, int colorResource, float sp)
	{
		EnsureFonts(view.getContext(), isBold);

		boolean setColor = false;
		int color = -1;

		if (colorResource != _NO_COLOR_RESOURCE)
		{
			setColor = true;
			// Resolved once up front; getColor throws if the id is not a valid resource.
			color = view.getContext().getResources().getColor(colorResource);
		}

		// TExtView, EditVIew or Button?
		if (view.getClass().equals(TextView.class) || TextView.class.isAssignableFrom(view.getClass()))
		{
			if (setColor)
			{
				((TextView) view).setTextColor(color);
			}
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			if (isBold)
			{
				((TextView) view).setTypeface(_typeFaceBold);
			} else
			{
				((TextView) view).setTypeface(_typeFaceNormal);
			}
		} else if (view.getClass().equals(Button.class) || view.getClass().getSuperclass().equals(Button.class))
		{
			if (setColor)
			{
				((Button) view).setTextColor(color);
			}
			((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			if (isBold)
			{
				((Button) view).setTypeface(_typeFaceBold);
			} else
			{
				((Button) view).setTypeface(_typeFaceNormal);
			}
		} else if (view.getClass().equals(ToggleButton.class))
		{
			if (setColor)
			{
				((ToggleButton) view).setTextColor(color);
			}
			((ToggleButton) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			if (isBold)
			{
				((ToggleButton) view).setTypeface(_typeFaceBold);
			} else
			{
				((ToggleButton) view).setTypeface(_typeFaceNormal);
			}
		} else if (view.getClass().equals(EditText.class))
		{
			if (setColor)
			{
				((EditText) view).setTextColor(color);
			}
			((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			if (isBold)
			{
				((EditText) view).setTypeface(_typeFaceBold);
			} else
			{
				((EditText) view).setTypeface(_typeFaceNormal);
			}
		}
	}

	/**
	 * The size is set in density-independent pixels.
	 */
	public static void SetTextViewAppearanceDPScale(View view, boolean isBold, int colorResource, float dp)
	{
		EnsureFonts(view.getContext(), isBold);

		// Unlike SetTextAppearance, a color resource is always required here; the -1 sentinel
		// fails in getColor.
		int color = view.getContext().getResources().getColor(colorResource);

		// Only TextView itself or a direct subclass such as Button matches, so a class deeper
		// down, such as ToggleButton, is left unchanged. The size is in DIP, so it does not follow
		// the user's font-scale setting the way SP does.
		if (view.getClass().equals(TextView.class) || view.getClass().getSuperclass().equals(TextView.class))
		{
			((TextView) view).setTextColor(color);
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
			if (isBold)
			{
				((TextView) view).setTypeface(_typeFaceBold);
			} else
			{
				((TextView) view).setTypeface(_typeFaceNormal);
			}
		}
	}

	public static void SetColor(View view, int colorResource)
	{
		// Resolved before the class checks, so an invalid id fails even for a view that no check
		// matches; each check compares the exact class or its direct superclass.
		final int color = view.getContext().getResources().getColor(colorResource);

		// TExtView, EditVIew or Button?
		if (view.getClass().equals(TextView.class) || view.getClass().getSuperclass().equals(TextView.class))
		{
			((TextView) view).setTextColor(color);
		} else if (view.getClass().equals(Button.class) || view.getClass().getSuperclass().equals(Button.class))
		{
			((Button) view).setTextColor(color);
		} else if (view.getClass().equals(ToggleButton.class))
		{
			((ToggleButton) view).setTextColor(color);
		} else if (view.getClass().equals(EditText.class))
		{
			((EditText) view).setTextColor(color);
		}
	}

	public static Rect GetTextBounds(TextView textView, String string)
	{
		Rect bounds = new Rect();
		Paint textPaint = textView.getPaint();
		// Bounds come from the view's current paint, so they reflect its text size and typeface at
		// call time; they are measured from the baseline origin, so top is usually negative.
		textPaint.getTextBounds(string, 0, string.length(), bounds);

		return bounds;
	}

	public static void SetTypeFace(TextView textView)
	{
		SetTypeFace(textView, false);
	}

	public static void SetTypeFace(TextView textView, boolean isBold)
	{
		EnsureFonts(textView.getContext(), isBold);
		textView.setTypeface(isBold ? _typeFaceBold : _typeFaceNormal);
	}

	/**
	 * Formats the registered sign and the SM of ENHANCEDSM as superscript.
	 */
	public static Spanned toSuperscript(String text)
	{
		if (text == null)
		{
			text = "";
		}

		// Superscript text is wrapped in <small> inside <sup>.
		text = text.replace("®", "<sup><small>®</small></sup>");
		// Each ® is wrapped the same way, so "Brand®" becomes "Brand<sup><small>®</small></sup>",
		// and only the exact uppercase run ENHANCEDSM has its SM raised. Html.fromHtml also
		// interprets any other tags or entities already in the text, so "&amp;" shows as "&".
		text = text.replace("ENHANCEDSM", "ENHANCED<sup><small>SM</small></sup>");

		return Html.fromHtml(text);
	}

	public static void SetBnpTypeFace(TextView textView)
	{
		EnsureFonts(textView.getContext(), false);
		// EnsureFonts with false takes the regular path of GetFonts, the only path that loads
		// _bnpTypeFaceNormal.
		textView.setTypeface(_bnpTypeFaceNormal);
	}

	public static Spanned toSuperscript(Context context, int stringID)
	{
		// The resource is resolved through the context first, and the same replacements then apply
		// to the resolved string.
		return toSuperscript(context.getString(stringID));
	}
}
