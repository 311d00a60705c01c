/*
 * An Android search panel, built entirely in code, for finding an underlying or a single product.
 * Each edit of the filtered text runs a local underlying search on a background task and fills the
 * result list, sorted by keyword priority. For callers other than ProductSearch, a 6- or
 * 12-character term with no local match, or the Enter key, starts a direct product lookup over the
 * shared Volley request queue; a valid answer is shown as a tappable text. Picks are reported
 * through the three listener interfaces. OnResume should be called when the screen resumes to load
 * the recently searched list and reset the text, and the Context must be an Activity because it is
 * cast to one.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Underlyings;

import Smarthouse.Mobile.AndroidCore.Communication.HttpRequest;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.UnderlyingSearchCaller;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.InputHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Adapter.UnderlyingAdapter;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.AsynchronousTask;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ProgressAndErrorView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.RequestErrorModel;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.DirectProductRequestManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.IRequestListener;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.RequestQueueManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import com.android.volley.toolbox.JsonRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * The UnderlyingSearchCaller passed in decides the hint, the intro text, whether the recently
 * searched section appears and whether product lookups happen, so each behaviour below depends on
 * the caller.
 */
public class UnderlyingOrProductSearchView extends LinearLayout
{
	/**
	 * Holds the latest underlying search task; it is replaced for every new term and an unfinished
	 * one is cancelled first, so results for older terms never reach the list.
	 */
	private AsyncTask<String, Long, ArrayList<Underlying>> _searchUnderlyingTask = null;

	/**
	 * Set by HandleProductResult and reported when the product text is tapped; cleared together
	 * with _lastSearchedIsin at the start of each product search.
	 */
	private Derivative _lastFoundDerivative = null;
	/**
	 * Set only when a Realtime product lookup finds nothing; the reload button then reports this
	 * text through OnNoResultFound.
	 */
	private String _lastSearchedIsin = null;

	private final UnderlyingSearchCaller _caller;

	/**
	 * Passed to SwitchSoftInputMode when search results are shown: true pans the window, false
	 * resizes it.
	 */
	private boolean _alwaysKeepActivitySize = false;

	// UI Elements
	private LinearLayout _layoutRecentlySearchedUnderlyings;
	private ListView _listViewRecentlySearchedUnderlyings;
	private ProgressAndErrorView _progressAndErrorView;
	/**
	 * Shows a found product. It, the search result list and the recently searched section are
	 * switched so that at most one of them is visible at a time.
	 */
	private TextView _textViewProductResult;
	private ListView _listViewSearchResultUnderlyings;
	private EditText _editViewUnderlyingSearch;

	// Data fields
	private ArrayList<Underlying> _recentlySearchedUnderlyings;
	private HttpRequest<Derivative, String> _lastHttpRequest;

	/**
	 * A single typed character starts a search only if it is one of these currency symbols; any
	 * other one-character text is treated like empty text.
	 */
	private final static String _CURRENCY_SYMBOLS_STRING = "€$¥£";

	// Events
	private OnUnderlyingReturned _OnUnderlyingReturned;
	/**
	 * All three listeners are optional: each call site checks for null, so an unset listener
	 * silently drops its event.
	 */
	private OnDerivativeReturned _OnDerivativeReturned;
	private OnNoResultFound _OnNoResultFound;

	/**
	 * A negated character class that matches anything other than letters, digits, the currency
	 * symbols, / . , - & ( ) + and space. It builds the input filters and is applied again in
	 * afterTextChanged, e.g. "DAX#1" becomes "DAX1".
	 */
	private String _inputRegex = "[^\\p{L}\\p{N}€$¥£/.,\\-&()\\+ ]"; //matches characters that are not allowed

	public interface OnUnderlyingReturned { void UnderlyingReturned(Underlying returnedUnderlying); }

	/**
	 * The message is an empty string when the derivative comes from tapping the product result
	 * text.
	 */
	public interface OnDerivativeReturned { void DerivativeReturned(Derivative returnedDerivative, String message); }

	/**
	 * Receives the search text for which the last product lookup found nothing.
	 */
	public interface OnNoResultFound { void NoResultFound(String lastSearchedIsin); }

	/**
	 * Builds the hierarchy top to bottom: a block with the search box, result list and product
	 * text, then the intro text, the progress and error view and the recently searched section.
	 * The result list, product text and recently searched section all start as GONE.
	 */
	public UnderlyingOrProductSearchView(Context context, UnderlyingSearchCaller caller)
	{
		super(context);
		_caller = caller;

		//Custom attributes defined through styles.xml
		TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.UnderlyingSearchStyleable, R.attr.underlyingSearchStyle, R.style.AppTheme_LightTheme);
		int introTextAppearance = typedArray.getResourceId(3, 0);
		int headlineTextAppearance = typedArray.getResourceId(0, 0);
		int boxBackground = typedArray.getResourceId(4, 0);
		int searchIcon = typedArray.getResourceId(5, 0);
		int searchTextAppearance = typedArray.getResourceId(6, 0);
		int nameTextAppearance = typedArray.getResourceId(2, 0);
		// The TypedArray is returned to the pool here, so all values must be read before this
		// line.
		typedArray.recycle();

		UIHelper uiHelper = new UIHelper();
		// This cast throws ClassCastException when the view is created with a non-Activity
		// context.
		uiHelper.setWindowManager((Activity)context);

		// Spacing is given in dp and converted to pixels once, then reused for every margin and
		// padding below.
		final int SMALL_SPACER = uiHelper.getDipInPixel(10);
		final int BIG_SPACER = uiHelper.getDipInPixel(15);
		final int TEXT_RESULT_LINE_HEIGHT = uiHelper.getDipInPixel(55);
		final int PADDING = uiHelper.getDipInPixel(3);

		//Search Box with icon and edit text
		ImageView imageViewSearchIcon = new ImageView(getContext());
		imageViewSearchIcon.setImageResource(searchIcon);
		LinearLayoutHelper.SetLayout(imageViewSearchIcon, false, false, 0);
		LinearLayoutHelper.SetMargin(imageViewSearchIcon, SMALL_SPACER * 2, 0, BIG_SPACER, 0);

		_editViewUnderlyingSearch = new EditText(getContext());
		_editViewUnderlyingSearch.setBackgroundColor(Color.TRANSPARENT);
		TextAppearanceHelper.SetTextAppearance(_editViewUnderlyingSearch, searchTextAppearance);
		LinearLayoutHelper.SetLayout(_editViewUnderlyingSearch, true, false, 0);
		_editViewUnderlyingSearch.setHint(GetSearchHint());
		// The filters block disallowed characters while typing, using the same regex that
		// afterTextChanged strips again.
		_editViewUnderlyingSearch.setFilters(InputHelper.CreateInputFiltersForRegex(_inputRegex));
		_editViewUnderlyingSearch.addTextChangedListener(EditTextUnderlyingSearchTextWatcher);
		_editViewUnderlyingSearch.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		_editViewUnderlyingSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_editViewUnderlyingSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean didPressEnter = false;

				// Enter is handled only while the result list is visible, i.e. after at least two
				// characters or one currency symbol; returning false otherwise leaves the key to
				// the default handling.
				if (InputHelper.DidPressEnter(actionId, event) && _listViewSearchResultUnderlyings.getVisibility() == VISIBLE)
				{
					UnderlyingAdapter underlyingAdapter = (UnderlyingAdapter) _listViewSearchResultUnderlyings.getAdapter();

					// The first entry is the best keyword match, because the background task
					// sorted the list by priority before it was shown.
					if (underlyingAdapter != null && underlyingAdapter.GetUnderlyings() != null && !underlyingAdapter.GetUnderlyings().isEmpty())
						ReturnUnderlying(underlyingAdapter.GetUnderlyings().get(0));

					// Runs even when an underlying was just returned, so one Enter press can
					// report an underlying and also start a product lookup with the raw box text.
					if (_caller != UnderlyingSearchCaller.ProductSearch)
						StartProductSearch();

					didPressEnter = true;
				}

				return didPressEnter;
			}
		});

		LinearLayout layoutUnderlyingSearch = new LinearLayout(getContext());
		layoutUnderlyingSearch.setOrientation(LinearLayout.HORIZONTAL);
		layoutUnderlyingSearch.setGravity(Gravity.CENTER_VERTICAL);
		// The search row gets a fixed height of 55 dp instead of wrapping its content.
		LinearLayoutHelper.SetLayout(layoutUnderlyingSearch, true, TEXT_RESULT_LINE_HEIGHT, 0);
		LinearLayoutHelper.SetMargin(layoutUnderlyingSearch, SMALL_SPACER, SMALL_SPACER, SMALL_SPACER, 0);
		layoutUnderlyingSearch.setBackgroundResource(boxBackground);
		layoutUnderlyingSearch.addView(imageViewSearchIcon);
		layoutUnderlyingSearch.addView(_editViewUnderlyingSearch);

		//Search result list
		_listViewSearchResultUnderlyings = new ListView(getContext());
		_listViewSearchResultUnderlyings.setVisibility(GONE);
		// Weight 1 lets the result list take the space left in the block; the product text below
		// uses the same weight.
		LinearLayoutHelper.SetLayout(_listViewSearchResultUnderlyings, true, false, 1.0f);
		LinearLayoutHelper.SetMargin(_listViewSearchResultUnderlyings, SMALL_SPACER, BIG_SPACER, SMALL_SPACER, BIG_SPACER);
		_listViewSearchResultUnderlyings.setBackgroundResource(boxBackground);
		_listViewSearchResultUnderlyings.setPadding(PADDING, PADDING, PADDING, PADDING);
		_listViewSearchResultUnderlyings.setOnItemClickListener(UnderlyingListOnItemClickListener);
		_listViewSearchResultUnderlyings.setCacheColorHint(Color.TRANSPARENT);
		_listViewSearchResultUnderlyings.setDivider(null);

		_textViewProductResult = new TextView(getContext());
		_textViewProductResult.setVisibility(GONE);
		_textViewProductResult.setSingleLine(false);

		LinearLayoutHelper.SetLayout(_textViewProductResult, true, false, 1.0f);
		LinearLayoutHelper.SetMargin(_textViewProductResult, SMALL_SPACER, BIG_SPACER, SMALL_SPACER, BIG_SPACER);
		_textViewProductResult.setBackgroundResource(boxBackground);
		_textViewProductResult.setPadding(BIG_SPACER, BIG_SPACER, BIG_SPACER, BIG_SPACER);
		TextAppearanceHelper.SetTextAppearance(_textViewProductResult, nameTextAppearance);

		// A tap reports the product from the last successful lookup with an empty message; without
		// a found product or a listener it does nothing.
		_textViewProductResult.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_lastFoundDerivative != null && _OnDerivativeReturned != null)
				{
					Logger.Log(this, "DerivativeReturned");
					_OnDerivativeReturned.DerivativeReturned(_lastFoundDerivative, "");
				}
			}
		});

		LinearLayout layoutUnderlying = new LinearLayout(getContext());
		layoutUnderlying.setOrientation(LinearLayout.VERTICAL);
		layoutUnderlying.setGravity(Gravity.TOP);
		LinearLayoutHelper.SetLayout(layoutUnderlying, true, false, 0);

		layoutUnderlying.addView(layoutUnderlyingSearch);
		layoutUnderlying.addView(_listViewSearchResultUnderlyings);
		layoutUnderlying.addView(_textViewProductResult);

		//----------------------------------------------------------

		_progressAndErrorView = new ProgressAndErrorView(getContext());
		// With forNoInternet true the recently searched list is loaded again; otherwise, for the
		// Realtime caller with a remembered search text, the no-result case is reported through
		// OnNoResultFound.
		_progressAndErrorView.SetOnButtonReloadClickListener(new ProgressAndErrorView.OnButtonReloadClickListener()
		{
			@Override
			public void onButtonReloadClick(boolean forNoInternet)
			{
				if (forNoInternet)
				{
					StartUnderlyingRequest();
				}
				else
				{
					if (!StringHelper.StringIsNullOrEmpty(_lastSearchedIsin))
						if (_caller == UnderlyingSearchCaller.Realtime)
							HandleNoResultFound(_lastSearchedIsin);
				}
			}
		});
		LinearLayoutHelper.SetLayout(_progressAndErrorView, false, false, 0);
		LinearLayoutHelper.SetMargin(_progressAndErrorView, 0, SMALL_SPACER, 0, 0);


		//Intro Text
		TextView textViewUnderlyingIntro = new TextView(getContext());
		textViewUnderlyingIntro.setText(GetInstructionText());
		TextAppearanceHelper.SetTextAppearance(textViewUnderlyingIntro, introTextAppearance);
		LinearLayoutHelper.SetLayout(textViewUnderlyingIntro, true, false, 0);
		LinearLayoutHelper.SetMargin(textViewUnderlyingIntro, SMALL_SPACER * 2, BIG_SPACER, SMALL_SPACER * 2, 0);

		//Recently searched section
		_layoutRecentlySearchedUnderlyings = new LinearLayout(getContext());
		_layoutRecentlySearchedUnderlyings.setVisibility(GONE);
		_layoutRecentlySearchedUnderlyings.setOrientation(LinearLayout.VERTICAL);
		_layoutRecentlySearchedUnderlyings.setGravity(Gravity.TOP | Gravity.LEFT);
		LinearLayoutHelper.SetLayout(_layoutRecentlySearchedUnderlyings, true, false, 0);
		LinearLayoutHelper.SetMargin(_layoutRecentlySearchedUnderlyings, 0, BIG_SPACER, 0, BIG_SPACER);

		//Recently searched header
		TextView recentlySearchedText = new TextView(getContext());
		recentlySearchedText.setText(R.string.recently_searched);
		TextAppearanceHelper.SetTextAppearance(recentlySearchedText, headlineTextAppearance);
		LinearLayoutHelper.SetLayout(recentlySearchedText, false, false, 0);
		LinearLayoutHelper.SetMargin(recentlySearchedText, SMALL_SPACER * 2, 0, SMALL_SPACER * 2, 0);
		_layoutRecentlySearchedUnderlyings.addView(recentlySearchedText);

		//Recently searched list
		_listViewRecentlySearchedUnderlyings = new ListView(getContext());
		_listViewRecentlySearchedUnderlyings.setBackgroundResource(boxBackground);
		_listViewRecentlySearchedUnderlyings.setPadding(PADDING, PADDING, PADDING, PADDING);
		_listViewRecentlySearchedUnderlyings.setCacheColorHint(Color.TRANSPARENT);
		_listViewRecentlySearchedUnderlyings.setDivider(null);
		_listViewRecentlySearchedUnderlyings.setOnItemClickListener(FavoriteUnderlyingOnClickListener);
		LinearLayoutHelper.SetLayout(_listViewRecentlySearchedUnderlyings, true, true, 0);
		LinearLayoutHelper.SetMargin(_listViewRecentlySearchedUnderlyings, SMALL_SPACER, BIG_SPACER, SMALL_SPACER, 0);
		_layoutRecentlySearchedUnderlyings.addView(_listViewRecentlySearchedUnderlyings);

		//Compose the layout of this view
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		// Weight 1 makes the whole panel fill its parent's remaining space.
		LinearLayoutHelper.SetLayout(this, true, true, 1.0f);
		addView(layoutUnderlying);
		addView(textViewUnderlyingIntro);
		addView(_progressAndErrorView);
		addView(_layoutRecentlySearchedUnderlyings);
		setBackgroundResource(ViewHelper.GetListBackgroundResource(getContext()));
	}

	/**
	 * Only affects the keyboard mode when search results are filled; the recently searched list
	 * always uses pan mode.
	 */
	public void SetAlwaysKeepActivitySize(boolean alwaysKeepActivitySize)
	{
		_alwaysKeepActivitySize = alwaysKeepActivitySize;
	}

	public void SetOnUnderlyingReturned(OnUnderlyingReturned onUnderlyingReturned)
	{
		_OnUnderlyingReturned = onUnderlyingReturned;
	}

	public void SetOnDerivativeReturned(OnDerivativeReturned onDerivativeReturned)
	{
		_OnDerivativeReturned = onDerivativeReturned;
	}

	public void SetOnNoResultFound(OnNoResultFound onNoResultFound)
	{
		_OnNoResultFound = onNoResultFound;
	}

	/**
	 * The value may be null when a recently searched position cannot be read; it is passed on
	 * unchanged.
	 */
	private void ReturnUnderlying(Underlying underLying)
	{
		if (_OnUnderlyingReturned != null)
			_OnUnderlyingReturned.UnderlyingReturned(underLying);
	}

	/**
	 * Cancels a running search before starting a new one; cancel(true) makes AsyncTask skip
	 * onPostExecute, so the cancelled handler never fills the list.
	 */
	private void UpdateResultUnderlyingList(final String searchTerm)
	{
		if (_searchUnderlyingTask != null && (_searchUnderlyingTask.getStatus() != AsyncTask.Status.FINISHED))
			_searchUnderlyingTask.cancel(true);
		_searchUnderlyingTask = null;

		// SearchUnderlyingTask calls only PostExecute on this handler; the search itself runs in
		// the task's doInBackground.
		_searchUnderlyingTask = new SearchUnderlyingTask(getContext(), _caller, new IAsyncHandler<String, ArrayList<Underlying>>()
		{
			@Override
			public ArrayList<Underlying> ExecuteTask(String params)
			{
				return null;
			}

			@Override
			public void PostExecute(ArrayList<Underlying> result)
			{
				if (_caller == UnderlyingSearchCaller.ProductSearch)
				{
					FillResultList(result);
				}
				else
				{
					// 6 and 12 are the lengths of a WKN and an ISIN. For example, "ABCDEF" with no
					// local match starts a product lookup, while the 5-character "ABCDE" with no
					// match just shows an empty list.
					if ((result == null || result.isEmpty()) && (searchTerm.length() == 6 || searchTerm.length() == 12))
					{
						//not a valid underlying, try as derivative
						StartProductSearch();
					}
					else
					{
						FillResultList(result);
					}
				}
			}
		});

		_searchUnderlyingTask.execute(searchTerm);
	}

	/**
	 * Ranks a name against the term without regard to case, by the same rule as the ranking method
	 * inside SearchUnderlyingTask.
	 */
	private int GetKeywordPriority(Underlying underlying, String searchTerm)
	{
		searchTerm = searchTerm.toLowerCase();
		String underlyingName = underlying.GetFullNameOriginal().toLowerCase();

		if (underlyingName.startsWith(searchTerm))
			return 0;
		else
		{
			if (underlyingName.contains(searchTerm))
				return 1;
			else
				return 2;
		}
	}

	/**
	 * A static nested class with a WeakReference, so a pending search keeps neither this view nor
	 * its Activity alive; if the context has been collected, the result is null.
	 */
	private static class SearchUnderlyingTask extends AsyncTask<String, Long, ArrayList<Underlying>>
	{
		private WeakReference<Context> _context;
		private final IAsyncHandler<String, ArrayList<Underlying>> _asyncHandler;
		private final UnderlyingSearchCaller _caller;

		public SearchUnderlyingTask(Context context, UnderlyingSearchCaller caller, IAsyncHandler<String, ArrayList<Underlying>> asyncHandler)
		{
			_context = new WeakReference<>(context);
			_caller = caller;
			_asyncHandler = asyncHandler;
		}

		@Override
		protected ArrayList<Underlying> doInBackground(String... params)
		{
			ArrayList<Underlying> result = null;

			if (_context.get() == null)
				result = null;
			else
			{
				// The third argument is true for every caller except ProductSearch, the same flag
				// that is given to GetHighRankingUnderlyings.
				result = UnderlyingDataManager.GetSearchingUnderlyings(_context.get(), params[0], _caller != UnderlyingSearchCaller.ProductSearch);

				if (result != null && !result.isEmpty())
				{

					final String searchTerm = params[0];

					//sort by keyword priority first, then alphabetically ignoring the registered sign
					Collections.sort(result, new Comparator<Underlying>()
					{
						@Override
						public int compare(Underlying item1, Underlying item2)
						{
							int item1Priority = GetKeywordPriority(item1, searchTerm);
							int item2Priority = GetKeywordPriority(item2, searchTerm);

							if (item1Priority == item2Priority)
							{
								return item1.GetFullNameOriginal().replace("®", "").compareToIgnoreCase(item2.GetFullNameOriginal().replace("®", ""));
							}
							else
								return item1Priority > item2Priority ? 1 : -1;
						}
					});
				}
			}

			return result;
		}

		/**
		 * Runs on the UI thread and is skipped for a cancelled task, so only the newest search
		 * reaches the handler.
		 */
		@Override
		public void onPostExecute(ArrayList<Underlying> result)
		{
			if (_asyncHandler != null)
				_asyncHandler.PostExecute(result);
		}

		/**
		 * Case-insensitive rank: 0 when the name starts with the term, 1 when it contains it
		 * elsewhere, 2 otherwise. For the term "da", "DAX" gives 0, "MDAX" gives 1 and "Euro
		 * Stoxx" gives 2.
		 */
		private int GetKeywordPriority(Underlying underlying, String searchTerm)
		{
			searchTerm = searchTerm.toLowerCase();
			String underlyingName = underlying.GetFullNameOriginal().toLowerCase();

			if (underlyingName.startsWith(searchTerm))
				return 0;
			else
			{
				if (underlyingName.contains(searchTerm))
					return 1;
				else
					return 2;
			}
		}
	}

	/**
	 * A null result becomes an empty adapter, so the list is cleared instead of keeping old rows;
	 * for the Realtime caller the keyboard is hidden afterwards.
	 */
	private void FillResultList(ArrayList<Underlying> listToFill)
	{
		UnderlyingAdapter underlyingAdapter;
		if (listToFill != null)
			underlyingAdapter = new UnderlyingAdapter(listToFill, _caller);
		else
			underlyingAdapter = new UnderlyingAdapter(new ArrayList<Underlying>(), _caller);

		_listViewSearchResultUnderlyings.setAdapter(underlyingAdapter);

		SwitchSoftInputMode(_alwaysKeepActivitySize, _caller == UnderlyingSearchCaller.Realtime);
	}

	/**
	 * Always uses pan mode here, whatever _alwaysKeepActivitySize is set to.
	 */
	private void FillRecentlySearchedList()
	{
		UnderlyingAdapter underlyingAdapter;
		if (_recentlySearchedUnderlyings != null)
			underlyingAdapter = new UnderlyingAdapter(_recentlySearchedUnderlyings, _caller);
		else
			underlyingAdapter = new UnderlyingAdapter(new ArrayList<Underlying>(), _caller);

		_listViewRecentlySearchedUnderlyings.setAdapter(underlyingAdapter);

		SwitchSoftInputMode(true, _caller == UnderlyingSearchCaller.Realtime);
	}

	/**
	 * Every change, including setText("") from OnResume and ClearEditText, reruns
	 * UpdateSearchUnderlyingList with the filtered text.
	 */
	private TextWatcher EditTextUnderlyingSearchTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			String newString = _editViewUnderlyingSearch.getText().toString().replaceAll(_inputRegex, "");
			UpdateSearchUnderlyingList(newString);
		}
	};

	/**
	 * Two or more characters start a search. A single currency symbol also starts one, and any
	 * other shorter text hides the results and, except for the Realtime caller, shows the recently
	 * searched section. For example, "€" searches, while "A" or "" shows the recent list.
	 */
	private void UpdateSearchUnderlyingList(String s)
	{
		if (s.length() >= 2)
		{
			_listViewSearchResultUnderlyings.setVisibility(VISIBLE);
			_textViewProductResult.setVisibility(GONE);
			_progressAndErrorView.setVisibility(GONE);
			_layoutRecentlySearchedUnderlyings.setVisibility(GONE);
			UpdateResultUnderlyingList(s);
		}
		else
		{
			if (s.length() == 1)
			{
				// indexOf is given the whole one-character string and returns -1 when it is not
				// one of the symbols.
				int currencyIndex = _CURRENCY_SYMBOLS_STRING.indexOf(s);
				if (currencyIndex > -1)
				{
					_listViewSearchResultUnderlyings.setVisibility(VISIBLE);
					_textViewProductResult.setVisibility(GONE);
					_layoutRecentlySearchedUnderlyings.setVisibility(GONE);
					// Unlike the branch for two or more characters, this one leaves the progress
					// and error view as it is.
					UpdateResultUnderlyingList("" + _CURRENCY_SYMBOLS_STRING.charAt(currencyIndex));
					return;
				}
			}

			_listViewSearchResultUnderlyings.setVisibility(GONE);
			_textViewProductResult.setVisibility(GONE);

			// The Realtime caller never shows the recently searched section.
			if (_caller == UnderlyingSearchCaller.Realtime)
			{
				_layoutRecentlySearchedUnderlyings.setVisibility(GONE);
			}
			else
			{
				_layoutRecentlySearchedUnderlyings.setVisibility(VISIBLE);

				// The recent list is only refilled once GetRecentlySearchedUnderlyings has
				// produced a non-empty list.
				if ((_recentlySearchedUnderlyings != null) && (_recentlySearchedUnderlyings.size() > 0))
					FillRecentlySearchedList();
			}
		}
	}

	private AdapterView.OnItemClickListener FavoriteUnderlyingOnClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Underlying underlying = GetRecentlySearchUnderlying(position);

			ReturnUnderlying(underlying);
		}
	};

	/**
	 * Returns null when the list is not loaded yet or the position is out of range, because every
	 * exception is swallowed.
	 */
	private Underlying GetRecentlySearchUnderlying(int position)
	{
		Underlying underlying = null;
		try
		{
			underlying = _recentlySearchedUnderlyings.get(position);
		}
		catch (Exception e)
		{

		}

		return underlying;
	}

	/**
	 * The clicked row's underlying is read from the adapter of the list that was clicked, by the
	 * same position.
	 */
	private AdapterView.OnItemClickListener UnderlyingListOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			UnderlyingAdapter underlyingAdapter = (UnderlyingAdapter) parent.getAdapter();

			if (underlyingAdapter != null && underlyingAdapter.GetUnderlyings() != null && !underlyingAdapter.GetUnderlyings().isEmpty())
				ReturnUnderlying(underlyingAdapter.GetUnderlyings().get(position));
		}
	};

	/**
	 * Runs only for more than 2 characters of raw box text. It clears the previous product state,
	 * queues one request and shows the progress bar in place of the result list.
	 */
	private void StartProductSearch()
	{
		String searchText = _editViewUnderlyingSearch.getText().toString();

		if (searchText.length() > 2)
		{
			_lastFoundDerivative = null;
			_lastSearchedIsin = null;

			DirectProductRequestManager requestManager = new DirectProductRequestManager(getContext());

			final String searchKey = searchText;
			JsonRequest<JSONObject> request = requestManager.Create(searchText, new IRequestListener<String, Derivative>()
			{
				@Override
				public void OnSuccess(Tuple<String, Derivative> result)
				{
					// The response is used only if its key equals this request's search text
					// and that text is still in the search box, so replies to older requests are
					// ignored; the same check applies to failures.
					if (result != null && searchKey.equals(result.getT()) && searchKey.equals(_editViewUnderlyingSearch.getText().toString()))
					{
						Derivative foundDerivative = result.getS();

						if (foundDerivative != null && foundDerivative.IsValid())
						{
							_progressAndErrorView.setVisibility(GONE);
							Logger.Log(this, "OnSuccess name=" + foundDerivative.GetDerivativeTypeName());
							HandleProductResult(foundDerivative);
						}
						else
						{
							// For the Realtime caller the error offers a report button and the
							// text is remembered for the reload listener; other callers get a
							// plain error without a button.
							if (_caller == UnderlyingSearchCaller.Realtime)
							{
								_lastSearchedIsin = searchKey;
								_progressAndErrorView.ShowError(R.string.product_directsearch_no_product_found_with_report, true, R.string.report);
							}
							else
								_progressAndErrorView.ShowError(R.string.product_directsearch_no_product_found, false, 0);
						}
					}
				}

				@Override
				public void OnFailed(String inputToken, RequestErrorModel requestErrorModel)
				{
					// Every failure is shown as the no-internet error without a button, but only
					// if it belongs to this request and the box text is unchanged.
					if (searchKey.equals(inputToken) && searchKey.equals(_editViewUnderlyingSearch.getText().toString()))
						_progressAndErrorView.ShowError(R.string.no_internet, false, 0);
				}
			});

			// The queue is taken from the application context, so a queued request does not hold
			// the Activity.
			RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);

			_listViewSearchResultUnderlyings.setVisibility(GONE);
			_progressAndErrorView.setVisibility(VISIBLE);
			_progressAndErrorView.ShowProgressBar();
		}
	}

	/**
	 * Fills the product_found format string with the derivative's full name and swaps the result
	 * list for the tappable product text.
	 */
	private void HandleProductResult(Derivative derivative)
	{
		_lastFoundDerivative = derivative;
		String productFound = this.getContext().getResources().getString(R.string.product_found);

		_textViewProductResult.setText(String.format(productFound, derivative.GetFullName()));
		_textViewProductResult.setVisibility(VISIBLE);
		_listViewSearchResultUnderlyings.setVisibility(GONE);
	}

	private void HandleNoResultFound(String lastSearchedIsin)
	{
		if (_OnNoResultFound != null)
			_OnNoResultFound.NoResultFound(lastSearchedIsin);
	}

	private void ReturnDerivative(Derivative derivative, String message)
	{
		if (_OnDerivativeReturned != null)
			_OnDerivativeReturned.DerivativeReturned(derivative, message);
	}

	/**
	 * Hides all result areas first. The Realtime caller loads nothing and only toggles the
	 * progress bar off; other callers load the recent list in the background while the progress
	 * bar is shown.
	 */
	private void StartUnderlyingRequest()
	{
		_layoutRecentlySearchedUnderlyings.setVisibility(GONE);
		_listViewSearchResultUnderlyings.setVisibility(GONE);
		_textViewProductResult.setVisibility(GONE);

		if (_caller == UnderlyingSearchCaller.Realtime)
		{
			_progressAndErrorView.ToggleProgressBar(false);
		}
		else
		{
			_progressAndErrorView.ShowProgressBar();
			_progressAndErrorView.setVisibility(VISIBLE);

			AsynchronousTask task = new AsynchronousTask();
			task.SetDoInBackgroundFunction(new AsynchronousTask.DoInBackgroundFunction()
			{
				@Override
				public void doInBackground(int param)
				{
					GetRecentlySearchedUnderlyings();
				}
			});
			task.SetOnPostExecuteFunction(new AsynchronousTask.OnPostExecuteFunction()
			{
				@Override
				public void onPostExecute(int param)
				{
					// After loading, the current text is run through UpdateSearchUnderlyingList
					// again so that the visible area matches it; an empty list shows an error with
					// a load_new button.
					if ((_recentlySearchedUnderlyings != null) && (_recentlySearchedUnderlyings.size() > 0))
					{
						UpdateSearchUnderlyingList(_editViewUnderlyingSearch.getText().toString());
						_progressAndErrorView.setVisibility(GONE);
					}
					else
					{
						_progressAndErrorView.ShowError(R.string.underlyinglist_cannot_load, true, R.string.load_new);
					}
				}
			});
			task.execute(0);
		}
	}

	/**
	 * The list is the DAX underlying if found, then recent searches, then high-ranking underlyings
	 * up to 6 in all. For example, DAX plus 3 recent entries gives 4, so 2 more are asked for with
	 * those 4 IDs excluded. At 6 or more entries nothing is added.
	 */
	private void GetRecentlySearchedUnderlyings()
	{
		// This runs on a background thread: the list is built locally and replaces the field that
		// the UI thread reads only once it is complete.
		ArrayList<Underlying> recentlySearchedUnderlyings = new ArrayList<>();

		Underlying daxUnderlying = UnderlyingDataManager.GetDaxUnderlying(getContext());
		if (daxUnderlying != null)
			recentlySearchedUnderlyings.add(daxUnderlying);

		ArrayList<Underlying> lastUnderlyings = UnderlyingDataManager.GetRecentlySearchedUnderlyings(getContext());
		if (lastUnderlyings != null)
			recentlySearchedUnderlyings.addAll(lastUnderlyings);

		int listSize = recentlySearchedUnderlyings.size();
		if (listSize < 6)
		{
			String[] excludedIds = new String[listSize];
			for (int i = 0; i < listSize; i++)
			{
				excludedIds[i] = "" + recentlySearchedUnderlyings.get(i).GetID();
			}

			ArrayList<Underlying> highRankingUnderlyings = UnderlyingDataManager.GetHighRankingUnderlyings(getContext(), excludedIds, 6 - listSize, _caller != UnderlyingSearchCaller.ProductSearch);

			if (highRankingUnderlyings != null)
				recentlySearchedUnderlyings.addAll(highRankingUnderlyings);
		}

		_recentlySearchedUnderlyings = recentlySearchedUnderlyings;
	}

	/**
	 * hideKeyboard picks the hidden state or always-visible, keepActivitySize picks pan or resize,
	 * and the two flags are combined into one mode for the Activity's window.
	 */
	private void SwitchSoftInputMode(boolean keepActivitySize, boolean hideKeyboard)
	{
		int state = (hideKeyboard) ? WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		int adjust = (keepActivitySize) ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

		((Activity) this.getContext()).getWindow().setSoftInputMode(state | adjust);
	}

	/**
	 * ProductSearch gets the name hint and every other caller the WKN/ISIN/name hint; the default
	 * branch means -1 is never returned.
	 */
	private int GetSearchHint()
	{
		int resourceID = -1;

		switch (_caller)
		{
			case ProductSearch:
				resourceID = R.string.name_text;
				break;

			default:
				resourceID = R.string.wkn_isin_name;
		}

		return resourceID;
	}

	/**
	 * The Introduction and Realtime callers get their own intro text; all other callers share the
	 * product underlying intro.
	 */
	private int GetInstructionText()
	{
		int resourceID = -1;

		switch (_caller)
		{
			case Introduction:
				resourceID = R.string.product_underlying__or_product_intro;
				break;

			case Realtime:
				resourceID = R.string.realtime_underlying_intro;
				break;

			default:
				resourceID = R.string.product_underlying_intro;
				break;
		}

		return resourceID;
	}

	/**
	 * The load is started before the text is cleared; clearing runs the watcher with empty text,
	 * which shows the section again until the load's post-execute refreshes it. The keyboard is
	 * requested only when the edit text is not hidden.
	 */
	public void OnResume(boolean isHiddenEditText)
	{
		StartUnderlyingRequest();

		_editViewUnderlyingSearch.setText("");

		SwitchSoftInputMode(true, isHiddenEditText);

		if (!isHiddenEditText)
		{
			_editViewUnderlyingSearch.requestFocus();

			InputMethodManager imgr = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imgr.showSoftInput(_editViewUnderlyingSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Uses the edit text's window token, so it only works while the view is attached to a window.
	 */
	public void HideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_editViewUnderlyingSearch.getWindowToken(), 0);
	}

	/**
	 * Clearing runs the text watcher, which returns the panel to the empty-text state described in
	 * UpdateSearchUnderlyingList.
	 */
	public void ClearEditText()
	{
		_editViewUnderlyingSearch.setText("");
	}
}
