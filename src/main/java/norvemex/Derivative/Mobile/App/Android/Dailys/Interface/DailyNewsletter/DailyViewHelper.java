package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyTableData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.ThemeEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.ThemeManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DailyViewHelper {
	
	public static void CreateTableView(LinearLayout parent, DailyTableData data,
			int resHeadline, DailyContentStyle style, List<Integer> flexibleColumns,
			List<Integer> rightAlignColumns) {

		// Null data adds nothing; data without tables is shown as an HTML block.
		if (data == null)
			return;

		if (data.getTables() == null) {
			parent.addView(CreateBlock(parent.getContext(), resHeadline, data.getHtml(), style));
			return;
		}

		LinearLayout layout = CreateLayoutAndHeadline(parent, style, resHeadline, data.getHeadline(),
				UIHelper.getInstance().getDipInPixel(15));
		
		for(int i = 0; i < data.getTables().size(); i++) {
			CreateTable(layout, data.getTables().get(i), style, flexibleColumns, rightAlignColumns);	
		}
	}
	
	/**
	 * add table to a given parent layout
	 * 
	 * @param parent
	 * @param tableData
	 * @param style
	 * @param flexibleColumns
	 * @param rightAlignedColumns
	 */
	private static void CreateTable(LinearLayout parent, List<List<String>> tableData, DailyContentStyle style,
			List<Integer> flexibleColumns, List<Integer> rightAlignedColumns){
		CreateTable(parent, tableData, style, flexibleColumns, rightAlignedColumns, Collections.<Integer>emptyList());
	}
	
	private static void CreateTable(LinearLayout parent, List<List<String>> tableData, DailyContentStyle style,
			List<Integer> flexibleColumns, List<Integer> rightAlignedColumns, List<Integer> boldColumns) {
		
		//create table layout
		TableLayout table = new TableLayout(parent.getContext());
		LinearLayoutHelper.SetLayout(table, true, false, 0f);
		parent.addView(table);
		
		final int minPadding = UIHelper.getInstance().getDipInPixel(10);
		final int maxPadding = UIHelper.getInstance().getDipInPixel(15);
		
		//get the biggest row
		int colCount = 0;
		for(int i = 0; i < tableData.size(); i++) {
			colCount = Math.max(tableData.get(i).size(), colCount);
		}
		
		//set the flexible columns, this makes the columns to fill the whole width
		for(int i = 0; i < flexibleColumns.size(); i++) {
			// Indexes past the widest row are skipped so the table marks no column that never
			// exists.
			if (flexibleColumns.get(i) < colCount) {
				table.setColumnShrinkable(flexibleColumns.get(i), true);
				table.setColumnStretchable(flexibleColumns.get(i), true);
			}
		}

		for(int i = 0; i < tableData.size(); i++) {
			//add row
			TableRow row = new TableRow(parent.getContext());
			row.setPadding(0, minPadding, 0, minPadding);
			table.addView(row);
			row.setBackgroundResource(style.GetRowBackground());
			
			for(int j = 0; j < tableData.get(i).size(); j++) {
				//add column
				TextView txt = new TextView(parent.getContext());
				if (rightAlignedColumns.contains(j))
					txt.setGravity(Gravity.RIGHT);
				// Row 0 is always styled as the header; bold columns only apply to content rows.
				if (i == 0)
					TextAppearanceHelper.SetTextAppearance(txt, style.GetTableHeaderTextAppearance());
				else
					TextAppearanceHelper.SetTextAppearance(txt, style.GetContentTextAppearance(), boldColumns.contains(j) ? Typeface.BOLD : -1);
				txt.setText(tableData.get(i).get(j).trim());
				
				//set padding to create a bit "space" between the columns
				txt.setPadding(j == 0 ? maxPadding : 0, 0, (j == colCount - 1 ? maxPadding : minPadding), 0);
				row.addView(txt);
			}
		}
	}

	/**
	 * Create table for volatility.
	 * The status and the index values are parsed from the headline, or from the first table
	 * if there is no headline; the last of the first two tables holds the data rows.
	 * 
	 * @param parent
	 * @param data
	 * @param style
	 */
	public static void CreateVolatilityTable(LinearLayout parent, DailyTableData data, DailyContentStyle style) {
		if (data == null)
			return;
		
		//handle volatility as normal block if there are no tables
		if (data.getTables() == null) {
			parent.addView(CreateBlock(parent.getContext(), R.string.volatility, data.getHtml(), style));
			return;
		}
		
		final int maxPadding = UIHelper.getInstance().getDipInPixel(15);
		final int minPadding = UIHelper.getInstance().getDipInPixel(10);

		LinearLayout layout = CreateLayoutAndHeadline(parent, style, R.string.volatility, "", maxPadding);
	
		//search the headline string, either external or from data.getTables().get(0)
		String headlineString = null;
		if (!StringHelper.StringIsNullOrEmpty(data.getHeadline()))
			headlineString = data.getHeadline();
		else if (data.getTables().size() > 1 && data.getTables().get(0).size() > 0 && data.getTables().get(0).get(0).size() > 0)
			headlineString = data.getTables().get(0).get(0).get(0);
		
		if (!StringHelper.StringIsNullOrEmpty(headlineString)) {
			//search case-insensitive, but keep the original text for display
			String headlineStringLower = headlineString.toLowerCase();
			
			int posStand = headlineStringLower.indexOf("stand");
			int posVdax = headlineStringLower.indexOf("vdax-new");
			boolean hasVDax = posVdax >= 0;
			// Starts after "vdax-new" (8 chars) plus one, so the "dax" inside "vdax-new" is
			// skipped; without a VDAX part the search starts at 0.
			int posDax = headlineStringLower.indexOf("dax", hasVDax ? posVdax + 9 : 0);
			boolean hasDax = posDax >= 0;
			
			// The status runs up to the VDAX or DAX part, or else to one character before the end,
			// so the last character of the headline is dropped.
			String stand = posStand >= 0 ? headlineString.substring(posStand, (hasVDax ? posVdax : (hasDax ? posDax : headlineString.length() - 1))).trim() : "";			
			String vdax = hasVDax ? headlineString.substring(posVdax, (hasDax ? posDax : headlineString.length() - 1)).trim() : "";
			String dax = hasDax ? headlineString.substring(posDax).trim() : "";
			
			if (!StringHelper.StringIsNullOrEmpty(stand)) {
				//remove the bottom padding of the headline so the status follows directly
				TextView headline = (TextView)layout.getChildAt(0);
				if (headline != null)
					headline.setPadding(maxPadding, maxPadding, maxPadding, 0);

				TextView txtStand = new TextView(parent.getContext());
				txtStand.setText(stand.trim().replace("(", "").replace(")", ""));
				txtStand.setPadding(maxPadding, 0, maxPadding, maxPadding);
				TextAppearanceHelper.SetTextAppearance(txtStand, style.GetTableHeaderTextAppearance());
				layout.addView(txtStand);
			}
			
			if (hasDax || hasVDax) {
				TableLayout volatility = new TableLayout(parent.getContext());
				LinearLayoutHelper.SetLayout(volatility, true, false, 0f);
				layout.addView(volatility);
				volatility.setColumnStretchable(0, true);
				volatility.setColumnShrinkable(0, true);
				
				CreateVolatilityRow(volatility, vdax, style, maxPadding);
				CreateVolatilityRow(volatility, dax, style, maxPadding);
			}
		}
		
		//get the biggest row
		int colCount = 0;
		// With two or more tables the second holds the data rows and the first only the headline;
		// with one table that table is the data.
		List<List<String>> tableData = data.getTables().get(data.getTables().size() > 1 ? 1 : 0);
		for(int i = 0; i < tableData.size(); i++) {
			colCount = Math.max(tableData.get(i).size(), colCount);
		}
		
		//if the table data is smaller then build the table in a normal way
		if (colCount < 5) {
			CreateTable(layout, tableData, style, Arrays.asList(0), Arrays.asList(1,2,3,4), Arrays.asList(0));
		}
		else {
			//create a multi column data table for volatility
			
			//create table layout
			TableLayout table = new TableLayout(parent.getContext());
			LinearLayoutHelper.SetLayout(table, true, false, 0f);
			layout.addView(table);
			
			// Column 0 stays unstretched; this matches the label rows that span from it.
			for(int i = 1; i < colCount; i++) {
				table.setColumnStretchable(i, true);
				table.setColumnShrinkable(i, true);
			}
			
			for(int i = 0; i < tableData.size(); i++) {
				// Each data row gets a separate row above it, with column 0 bold and spanning
				// colCount - 1 cells; the header row (i == 0) gets no such label.
				if (i > 0) {
					TableRow row = new TableRow(parent.getContext());
					row.setPadding(0, minPadding, 0, 0);
					table.addView(row);
					
					TextView txt = new TextView(parent.getContext());
					TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.span = colCount - 1;
					txt.setLayoutParams(params);
					
					TextAppearanceHelper.SetTextAppearance(txt, style.GetContentTextAppearance(), Typeface.BOLD);
					txt.setText(tableData.get(i).get(0));
					txt.setPadding(maxPadding, 0, minPadding, 0);
					row.addView(txt);
				}
				
				//add row
				TableRow row = new TableRow(parent.getContext());
				row.setPadding(0, 0, 0, minPadding);
				table.addView(row);
				row.setBackgroundResource(style.GetRowBackground());
				
				// Column 0 is shown in the label row, so the value row starts at column 1 and its
				// first cell gets the left edge padding.
				for(int j = 1; j < tableData.get(i).size(); j++) {
					//add column
					TextView txt = new TextView(parent.getContext());
					
					if (j > 1)
						txt.setGravity(Gravity.RIGHT);
					
					if (i == 0)
						TextAppearanceHelper.SetTextAppearance(txt, style.GetTableHeaderTextAppearance());
					else
						TextAppearanceHelper.SetTextAppearance(txt, style.GetContentTextAppearance());
					
					txt.setText(tableData.get(i).get(j).trim());
					
					//set padding to create a bit "space" between the columns
					txt.setPadding(j == 1 ? maxPadding : 0, 0, (j == colCount - 1 ? maxPadding : minPadding), 0);
					row.addView(txt);						
				}					
			}
		}
	}
	
	/**
	 * create a new layout which is added to the given parent,
	 * give the layout correct margin to add other elements to the final layout
	 * Return the created layout
	 * 
	 * @param parent
	 * @param style
	 * @param resHeadline
	 * @param headline
	 * @param padding
	 * @return
	 */
	private static LinearLayout CreateLayoutAndHeadline(LinearLayout parent, DailyContentStyle style, int resHeadline, String headline, int padding){
		LinearLayout layout = new LinearLayout(parent.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayoutHelper.SetLayout(layout, true, false, 0f);
		LinearLayoutHelper.SetMargin(layout, 0, 0, 0, padding);
		layout.setBackgroundResource(style.GetBlockBackground());
		parent.addView(layout);
		// One fifth of the padding at the bottom, e.g. 15dp gives 3dp.
		layout.setPadding(0, 0, 0, padding / 5);

		TextView txtHeadline = new TextView(parent.getContext());		
		txtHeadline.setPadding(padding, padding, padding, padding);
		// A positive resource id takes priority over the headline text.
		if (resHeadline > 0)  
			txtHeadline.setText(resHeadline);
		else
			txtHeadline.setText(headline);
		
		TextAppearanceHelper.SetTextAppearance(txtHeadline, style.GetHeadlineTextAppearance());
		layout.addView(txtHeadline);
		
		return layout;
	}
	
	public static View CreateBlock(Context ctx, String html, DailyContentStyle style, boolean stripHtml){
		return CreateBlock(ctx, 0, html, style, stripHtml);
	}
	
	public static View CreateBlock(Context ctx, int resHeadline, String html, DailyContentStyle style){
		return CreateBlock(ctx, resHeadline, html, style, false);
	}
	
	/**
	 * method to create a block view with headline and html content.
	 * If no headline resource is given, the first non-empty line of the content is used as headline.
	 * @param ctx
	 * @param resHeadline
	 * @param html
	 * @param style
	 * @param stripHtml
	 * @return
	 */	
	public static View CreateBlock(Context ctx, int resHeadline, String html, DailyContentStyle style, boolean stripHtml){
		int padding = UIHelper.getInstance().getDipInPixel(15);
		String headline = "";

		// Content is split on CRLF; the text up to the first break becomes the headline and is
		// removed from the content.
		int endHeadline = html.indexOf("\r\n");
		
		if (endHeadline >= 0) {
			headline = Html.fromHtml(html.substring(0, endHeadline)).toString().trim();
			// If the first line is empty once tags are stripped, the second line is used and cut
			// out, keeping the first. With no second CRLF, the rest of the content is used.
			if (StringHelper.StringIsNullOrEmpty(headline)) {
				int end = html.indexOf("\r\n", endHeadline + 2);
				if (end < 0)
					end = html.length();
				headline = Html.fromHtml(html.substring(endHeadline, end)).toString().trim();
				html = html.substring(0, endHeadline) + html.substring(Math.min(end + 2, html.length()));
			}
			else {
				html = html.substring(endHeadline + 2);
			}
		}

		//create parent layout for headline + content
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayoutHelper.SetLayout(layout, true, false, 0f);
		LinearLayoutHelper.SetMargin(layout, 0, 0, 0, padding);
		
		layout.setBackgroundResource(style.GetBlockBackground());
		layout.setPadding(padding, padding, padding, padding);
		
		TextView txt = new TextView(ctx);

		//add headline
		if (resHeadline > 0)  
			txt.setText(resHeadline);
		else
			txt.setText(headline);
		TextAppearanceHelper.SetTextAppearance(txt, style.GetHeadlineTextAppearance());
		layout.addView(txt);
		
		//finally add content item to layout
		layout.addView(CreateContentItem(ctx, stripHtml ? "<p>" + Html.fromHtml(html).toString() + "</p>" : html));
		
		return layout;
	}

	private static View CreateContentItem(Context ctx, String html) {

		StringBuilder htmlString = new StringBuilder();

		htmlString.append("<style type=\"text/css\">* { font-size: 15px; } td { padding: 1px; }");
		if (ThemeManager.GetInstance().GetCurrentTheme() == ThemeEnum.Dark)
			htmlString.append("* { color: #FFFFFF; }");

		htmlString.append("</style>");
		/* replace the % sign with an encoded representation
		 * and remove width, height and style attributes. */
		htmlString.append(html.replace("%", "%25")
				.replaceAll("width=\"[0-9]*\"", "")
				.replaceAll("height=\"[0-9]*\"", "")
				.replaceAll("style=\"[^\"]*\"", ""));
		
		final String errorString = ctx.getResources().getString(R.string.data_cannot_load);

		WebView webView = new WebView(ctx);
		webView.setWebViewClient(new WebViewClient() {

			private String _error;
			private int _errorCode;

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				_error = description;
				_errorCode = errorCode;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The error is stored in onReceivedError and acted on once the page has finished;
				// resetting it keeps the loaded error text from loading again.
				if (_error != null) {
					view.loadData(errorString, "text/html; charset=utf-8", "utf-8");
					_error = null;
				}
			}
		});

		webView.setBackgroundColor(Color.TRANSPARENT);
		// Network loads are blocked, so only the inline content is rendered.
		webView.getSettings().setBlockNetworkLoads(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadData(htmlString.toString().trim(), "text/html; charset=utf-8", "utf-8");
		return webView;
	}
	
	private static void CreateVolatilityRow(TableLayout table, String rowString, DailyContentStyle style, int padding) {
		if (StringHelper.StringIsNullOrEmpty(rowString))
			return;
		
		TableRow row = new TableRow(table.getContext());
		row.setPadding(0, 0, 0, padding);
		table.addView(row);
			
		// Tokens are split on single spaces and blank ones skipped, so col counts only shown
		// cells. The first cell loses its colons, and the first two cells use headline styling.
		String[] rowStringSplit = rowString.split(" ");
		for(int j = 0, col = 0; j < rowStringSplit.length; j++) {
			if (rowStringSplit[j].matches("^\\s*$"))
				continue;
			
			TextView txt = new TextView(table.getContext());
			if (col > 0)
				txt.setGravity(Gravity.RIGHT);
			
			if (col < 2)
				TextAppearanceHelper.SetTextAppearance(txt, style.GetHeadlineTextAppearance());
			else
				TextAppearanceHelper.SetTextAppearance(txt, style.GetContentTextAppearance());
			
			txt.setText(TextAppearanceHelper.toSuperscript(col == 0 ? rowStringSplit[j].trim().replace(":", "") : rowStringSplit[j].trim()));
			// The left padding depends on j, not col, so a row starting with a blank token gets no
			// left padding.
			txt.setPadding(j == 0 ? padding : 0, 0, padding, 0);
			row.addView(txt);
			
			col++;
		}
	}
}
