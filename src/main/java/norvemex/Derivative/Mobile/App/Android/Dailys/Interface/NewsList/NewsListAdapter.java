/*
 * Builds the rows of a paged news list for an Android ListView. There is one row per loaded News
 * item and, while ShowReloadRow is true, one trailing row that shows a loading text. Rows are
 * built in code as nested LinearLayouts, styled from the NewsStyleable attributes, and reused
 * through convertView for each row type. When AutoLoad is on, drawing the trailing row calls back
 * into the owning NewsListView to fetch the next page, so scrolling to the end drives paging.
 * NewsListView fills the list in place and sets both flags.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.NewsList;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.News;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter
        extends
        BaseAdapter
{
    // Atrribute
    private final NewsListView _newsListView;
    /**
     * Starts as an empty ArrayList. NewsListView edits it in place through GetNewsList (clear,
     * addAll) and then calls notifyDataSetChanged.
     */
    private List<News> _newsList;

    /**
     * Set to false by NewsListView once a page comes back empty, which hides the trailing row until
     * the next load from page 0.
     */
    public boolean ShowReloadRow = true;
    /**
     * When true, every drawing of the trailing row asks NewsListView for the next page.
     * NewsListView sets it false after an empty page and back to true when loading restarts from
     * page 0.
     */
    public boolean AutoLoad = true;

    // Constructor
    public NewsListAdapter(NewsListView newsListView)
    {
        // Kept so the trailing row can call LoadMoreNews on the view that owns this adapter.
        _newsListView = newsListView;
        _newsList = new ArrayList<News>();
    }

    // Properties
    public void SetNewsList(List<News> newsList)
    {
        // Swaps the reference without notifying the ListView, so the rows only change after
        // notifyDataSetChanged.
        _newsList = newsList;
    }

    public List<News> GetNewsList()
    {
        return _newsList;
    }

    @Override
    public int getCount()
    {
        // News rows come first, then one extra row for reloading. For example, 20 news with
        // ShowReloadRow on gives 21, and gives 20 once an empty page has switched the row off. A
        // null list counts as zero news.
        int count = 0;

        if (GetNewsList() != null)
            count += GetNewsList().size();

        if (ShowReloadRow)
            count += 1;

        return count;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public int getViewTypeCount()
    {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions below the list size are news rows and any later position is the reload row.
        // With 20 news, position 20 is Reload; with a null list, every position is Reload.
        if (GetNewsList() != null && position < GetNewsList().size())
            return RowType.News.ordinal();

        return RowType.Reload.ordinal();
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(
            int position,
            View convertView,
            ViewGroup parent)
    {
        // Row text styles come from this attribute array: index 0 for the date, 1 for the headline
        // and 2 for the read-article line, with the reload row reusing index 1. It is obtained on
        // every call and released at the end.
        TypedArray typedArray = parent.getContext().obtainStyledAttributes(R.styleable.NewsStyleable);

        // With getViewTypeCount and getItemViewType in place, ListView only hands back a
        // convertView built for the same row type, so each branch can rely on the shape it built
        // earlier.
        if (getItemViewType(position) == RowType.News.ordinal())
        {
            // Fixed date column width of 60 dip, converted to pixels.
            int widthDate = UIHelper.getInstance().getDipInPixel(60);

            // The row is built only when there is nothing to reuse. The fixed ids 500 to 502 let
            // the binding step below find the three TextViews in a reused row.
            if (convertView == null)
            {
                int margin15dip = UIHelper.getInstance().getDipInPixel(15);

                // Create the LinearLayout for the date and time
                LinearLayout dateTimeLayout = new LinearLayout(parent.getContext());
                // 10 dip of right padding separates the date column from the teaser column.
                dateTimeLayout.setPadding(0, 0, UIHelper.getInstance().getDipInPixel(10), 0);
                dateTimeLayout.setOrientation(LinearLayout.VERTICAL);

                // Create the Date TextView
                TextView textViewDate = new TextView(parent.getContext());
                LinearLayoutHelper.SetLayout(textViewDate, widthDate, false, 0);
                textViewDate.setSingleLine();
                textViewDate.setId(500);
                TextAppearanceHelper.SetTextAppearance(textViewDate, typedArray.getResourceId(0, 0));
                dateTimeLayout.addView(textViewDate);

                // Create the LinearLayout for the teaser and more
                LinearLayout teaserLayout = new LinearLayout(parent.getContext());
                LinearLayoutHelper.SetLayout(teaserLayout, false, false, 1);
                teaserLayout.setOrientation(LinearLayout.VERTICAL);

                // Create the Teaser TextView
                TextView textViewHeadline = new TextView(parent.getContext());
                textViewHeadline.setId(501);
                LinearLayoutHelper.SetLayout(textViewHeadline, false, false, 0);
                TextAppearanceHelper.SetTextAppearance(textViewHeadline, typedArray.getResourceId(1, 0));
                teaserLayout.addView(textViewHeadline);

                // Create the More TextView
                TextView moreTextView = new TextView(parent.getContext());
                moreTextView.setText(R.string.read_article);
                moreTextView.setId(502);
                LinearLayoutHelper.SetLayout(moreTextView, false, false, 0);
                LinearLayoutHelper.SetMargin(moreTextView, 0, margin15dip, 0, 0);
                TextAppearanceHelper.SetTextAppearance(moreTextView, typedArray.getResourceId(2, 0));
                teaserLayout.addView(moreTextView);

                // Create the main LinearLayout
                LinearLayout mainLayout = new LinearLayout(parent.getContext());
                mainLayout.setPadding(margin15dip, margin15dip, margin15dip, margin15dip);
                mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                mainLayout.setGravity(Gravity.TOP);
                mainLayout.addView(dateTimeLayout);
                mainLayout.addView(teaserLayout);

                convertView = mainLayout;
            }

            // Get the single Views from the layout
            TextView textViewDate = (TextView) convertView.findViewById(500);
            // The id lookups work the same on a new or a reused row. The index used for the News
            // item is below the list size here, because getItemViewType chose this branch.
            TextView textViewHeadline = (TextView) convertView.findViewById(501);
            TextView moreTextView = (TextView) convertView.findViewById(502);

            // Get the News object
            News news = _newsList.get(position);

            // Set the text
            textViewDate.setText(news.GetDate());
            textViewHeadline.setText(news.GetHeadline());

            // Set the visibility
            if (news.GetHasNewsIcon())
            {
                // Only rows with an article show the read-article line.
                moreTextView.setVisibility(View.VISIBLE);
                // A non-clickable row lets ListView handle the tap, so onItemClick in NewsListView
                // can open the article.
                convertView.setClickable(false);
            }
            else
            {
                moreTextView.setVisibility(View.GONE);
                // A clickable row view takes the tap itself, so ListView's item click listener
                // does not fire for rows without an article.
                convertView.setClickable(true);
            }
        }
        else
        {
            if (convertView == null)
            {
                // The reload row is built once as a centred TextView with 15 dip of padding on
                // every side.
                int padding = UIHelper.getInstance().getDipInPixel(15);

                TextView textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                TextAppearanceHelper.SetTextAppearance(textView, typedArray.getResourceId(1, 0));
                textView.setPadding(padding, padding, padding, padding);

                convertView = textView;
            }

            // The convertView here is one built by the branch above for the Reload type, so it is
            // a TextView.
            TextView textView = (TextView) convertView;

            // With AutoLoad off, the row only shows a text. A tap on it still reaches
            // NewsListView.onItemClick, which calls LoadMoreNews.
            if (AutoLoad)
            {
                textView.setText(R.string.loading_new_news_auto);
                // LoadMoreNews does nothing while a request is running, so repeated redraws of
                // this row send only one request.
                _newsListView.LoadMoreNews();
            }
            else
                textView.setText(R.string.loading_new_news);
        }

        // Releases the attribute array on both branches before the row is returned.
        typedArray.recycle();
        return convertView;
    }


    // Enum
    public enum RowType
    {
        /**
         * The ordinals 0 and 1 are the view type ids reported to ListView, and getViewTypeCount
         * counts these constants.
         */
        News,
        Reload
    }
}
