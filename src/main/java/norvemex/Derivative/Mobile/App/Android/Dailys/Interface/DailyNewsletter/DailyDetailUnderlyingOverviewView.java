/*
 * Builds a padded vertical card that sums up one underlying in a daily newsletter, as a table of
 * label and value rows: identifier rows (or the VDax value and DAX reference quote for the DAX
 * daily), a tendency row with arrow and coloured text, and resistance and assistance rows. The
 * constructor reads its content from the passed mini-daily content when given, otherwise from the
 * daily's overview content; in mini mode it also puts review text above the table and a clickable
 * chart image below it. UpdateUnderlying later inserts a price table at the top whose price view
 * takes live quotes, writes them into the Underlying and refreshes a tagged performance cell that
 * ShowLoadingPerformance looks up by tag. Every row is built by the CreateTableRow overloads,
 * which all end in the two-view version.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.DailyNewsletter;

import Smarthouse.Mobile.AndroidCore.QuoteStream.PushTextViewChangeListener;
import Smarthouse.Mobile.AndroidCore.UI.UIHelper;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Data.DataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.TradersBoxEnumAndConstant;
import norvemex.Derivative.Mobile.App.Android.Dailys.Data.UnderlyingDataManager;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyDataContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyEnum;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Underlying;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DateHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.DecimalHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.CustomPushTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.PerformanceTextView;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.UrlImageView;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

public class DailyDetailUnderlyingOverviewView extends LinearLayout {
	/**
	 * Pixel size of 15 dip, used for the card padding, the bottom margin, the top padding of every
	 * row and the review paddings.
	 */
	protected int _dip15 = UIHelper.getInstance().getDipInPixel(15);

	/**
	 * Change date of the daily; it is shown in the time cell of the price table only for the main
	 * underlying.
	 */
	String _dailyTime;
	private final DailyContentStyle _style;
	/**
	 * Tag put on each performance view so ShowLoadingPerformance can find it; findViewWithTag
	 * returns only the first match in child order.
	 */
	private static final String _underlyingPerformanceTag = "UnderlyingPerformanceTag";

	public DailyDetailUnderlyingOverviewView(
			Context context,
			DailyData dailyData,
			DailyContentStyle style,
			DailyDataContent miniDailyContent) {
		super(context);

		DailyDataContent overviewContent;
		// A non-null miniDailyContent switches on mini mode: it replaces the overview content and
		// adds the review block and the chart image.
		boolean isMiniDailyContent = miniDailyContent != null;

		if (isMiniDailyContent) {
			overviewContent = miniDailyContent;
		}
		else {
			overviewContent = dailyData.GetOverviewContent();
		}

		// Stored before any table is built because CreateUnderlyingView reads it when
		// UpdateUnderlying is called later.
		_dailyTime = dailyData.GetChangeDate();
		_style = style;

		// setup controls
		LinearLayoutHelper.SetLayout(this, true, false, 0);
		LinearLayoutHelper.SetMargin(this, 0, 0, 0, _dip15);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(style.GetUnderlyingOverviewBackground());
		setPadding(_dip15, _dip15, _dip15, _dip15);

		// The review is added before the table so it appears above it in this vertical layout.
		if (isMiniDailyContent) {
			AddMiniDailyReview(dailyData, overviewContent);
		}

		// create table layout and controls
		TableLayout tableLayout = new TableLayout(getContext());
		{
			// Column 0 (labels) stretches to take the spare width, and column 1 (values) may
			// shrink, so a long value is narrowed instead of pushing the row past the screen edge.
			tableLayout.setColumnStretchable(0, true);
			tableLayout.setColumnShrinkable(1, true);
			LinearLayoutHelper.SetLayout(tableLayout, true, false, 0);
			addView(tableLayout);

			// The DAX daily shows the VDax value and the DAX reference quote formatted by
			// DecimalHelper; other dailies add a WKN row and an ISIN row only for values that are
			// non-empty, so either row can be missing.
			if (dailyData.GetDailyEnum() == DailyEnum.DaxDaily) {
				// add additional information
				tableLayout.addView(CreateTableRow(R.string.vdax_new, dailyData.GetVDaxNew()));
				tableLayout.addView(CreateTableRow(R.string.dax_close, DecimalHelper.GetBigDecimalAsGermanString(DataManager.GetDaxReferenceQuote())));
			} else {
				if (!StringHelper.StringIsNullOrEmpty(overviewContent.GetUnderlyingWkn())) {
					tableLayout.addView(CreateTableRow(R.string.wkn, overviewContent.GetUnderlyingWkn()));
				}

				if (!StringHelper.StringIsNullOrEmpty(overviewContent.GetUnderlyingIsin())) {
					tableLayout.addView(CreateTableRow(R.string.isin, overviewContent.GetUnderlyingIsin()));
				}
			}

			// tendency
			{
				LinearLayout layoutTendency = new LinearLayout(getContext());
				layoutTendency.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				ImageView tendencyArrow = new ImageView(getContext());
				layoutTendency.addView(tendencyArrow);

				TextView textView = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(textView, style.GetContentTextAppearance());
				layoutTendency.addView(textView);

				// The tendency text is a string resource id; zero or less leaves the arrow and
				// text empty, but the row and its label are still added.
				if (overviewContent.GetTendencyText() > 0) {
					textView.setText(overviewContent.GetTendencyText());

					// A tendency of "side" in any letter case uses the style's side image and the
					// default text colour; any other value uses the content's own image and colour
					// resource. A null tendency would throw here, so one is needed whenever the
					// text id is positive.
					if (overviewContent.GetTendency().equalsIgnoreCase("side")) {
						tendencyArrow.setImageResource(style.GetSideIndicatorImage());
						textView.setTextColor(ViewHelper.GetDefaultTextColor(getContext()));
					} else {
						tendencyArrow.setImageResource(overviewContent.GetTendencyImage());
						textView.setTextColor(getContext().getResources().getColor(overviewContent.GetTendencyColor()));
					}
				}

				TableRow tableRow = CreateTableRow(R.string.tendency_normal, layoutTendency);
				tableRow.setGravity(Gravity.CENTER_VERTICAL);
				tableLayout.addView(tableRow);
			}

			// resistance
			{
				// The label cell is a two-line stack of the resistance label and an intraday
				// sub-label in the smaller push-time appearance.
				LinearLayout layoutResistance = new LinearLayout(getContext());
				layoutResistance.setOrientation(LinearLayout.VERTICAL);

				TextView resistanceLabel = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(resistanceLabel, style.GetContentTextAppearance());
				resistanceLabel.setText(R.string.resistance);
				layoutResistance.addView(resistanceLabel);

				TextView resistanceSubLabel = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(resistanceSubLabel, ViewHelper.GetPushTimeTextAppearance(getContext()));
				resistanceSubLabel.setText(R.string.intraday_normal);
				layoutResistance.addView(resistanceSubLabel);

				tableLayout.addView(CreateTableRow(layoutResistance, overviewContent.GetResistance()));
			}

			// assistance
			{
				// Built the same way as the resistance block, with the assistance label over the
				// same intraday sub-label.
				LinearLayout layoutAssistance = new LinearLayout(getContext());
				layoutAssistance.setOrientation(LinearLayout.VERTICAL);

				TextView assistanceLabel = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(assistanceLabel, style.GetContentTextAppearance());
				assistanceLabel.setText(R.string.assistance);
				layoutAssistance.addView(assistanceLabel);

				TextView assistanceSubLabel = new TextView(getContext());
				TextAppearanceHelper.SetTextAppearance(assistanceSubLabel, ViewHelper.GetPushTimeTextAppearance(getContext()));
				assistanceSubLabel.setText(R.string.intraday_normal);
				layoutAssistance.addView(assistanceSubLabel);

				tableLayout.addView(CreateTableRow(layoutAssistance, overviewContent.GetAssistance()));
			}

		}

		// The chart is added after the table so it sits at the bottom of the card.
		if (isMiniDailyContent) {
			CreateDailyMiniChart(this, dailyData, miniDailyContent);
		}
	}

	/**
	 * The US daily gets two sections, review and chart-technical preview, each with a 14sp
	 * headline padded 15 dip on top; every other daily gets only the review text with the same top
	 * padding.
	 */
	private void AddMiniDailyReview(DailyData dailyData, DailyDataContent overviewContent) {
		if (dailyData.GetDailyEnum() == DailyEnum.USDaily) {
			TextView reviewHeadline = new TextView(getContext());
			reviewHeadline.setText(R.string.review);
			reviewHeadline.setPadding(0, _dip15, 0, 0);
			TextAppearanceHelper.SetTextAppearance(reviewHeadline, true, 14.0F);
			addView(reviewHeadline);

			TextView reviewText = new TextView(getContext());
			TextAppearanceHelper.SetTextAppearance(reviewText, _style.GetContentTextAppearance());
			reviewText.setText(overviewContent.GetReview());
			addView(reviewText);

			TextView previewHeadline = new TextView(getContext());
			previewHeadline.setText(R.string.chart_technic_preview);
			previewHeadline.setPadding(0, _dip15, 0, 0);
			TextAppearanceHelper.SetTextAppearance(previewHeadline, true, 14.0F);
			addView(previewHeadline);

			TextView previewText = new TextView(getContext());
			TextAppearanceHelper.SetTextAppearance(previewText, _style.GetContentTextAppearance());
			previewText.setText(overviewContent.GetPreview());
			addView(previewText);
		} else {
			TextView miniDailyReview = new TextView(getContext());
			TextAppearanceHelper.SetTextAppearance(miniDailyReview, _style.GetContentTextAppearance());
			miniDailyReview.setText(overviewContent.GetReview());
			miniDailyReview.setPadding(0, _dip15, 0, 0);
			addView(miniDailyReview);
		}
	}

	/**
	 * Each call adds a new price table at index 0 and removes none, so calling it twice shows two
	 * price tables.
	 */
	public void UpdateUnderlying(final Underlying underlying, boolean isMainUnderlying) {
		CreateUnderlyingView(this, underlying, isMainUnderlying);
	}

	/**
	 * Builds two rows, the name with the live price and then the time with the daily performance,
	 * and links them with a listener so each price push updates the Underlying and the performance
	 * cell.
	 */
	private void CreateUnderlyingView(LinearLayout layout, final Underlying underlying, boolean isMainUnderlying) {
		TableLayout tableLayout = new TableLayout(getContext());
		tableLayout.setColumnStretchable(0, true);
		LinearLayoutHelper.SetLayout(tableLayout, true, false, 0);
		layout.addView(tableLayout, 0);

		// price
		TextView underlyingNameText = new TextView(getContext());

		Spanned underlyingName;

		// For the DAX the INDICATION_PREFIX is put in front of the original full name and passed
		// through toSuperscript; other underlyings use their ready-made Spanned full name.
		if (underlying.IsDax()) {
			underlyingName = TextAppearanceHelper.toSuperscript(TradersBoxEnumAndConstant.INDICATION_PREFIX + underlying.GetFullNameOriginal());
		}
		else {
			underlyingName = underlying.GetFullName();
		}

		underlyingNameText.setText(underlyingName);
		TextAppearanceHelper.SetTextAppearance(underlyingNameText, ViewHelper.GetInstrumentNameTextAppearance(getContext()));

		final CustomPushTextView underlyingPrice = ViewHelper.CreateCustomPushTextView(getContext());

		// When the underlying has no format string, the price falls back to a thousands separator
		// with two decimal places.
		if (!StringHelper.StringIsNullOrEmpty(underlying.GetFormat())) {
			underlyingPrice.SetDecimalFormat(underlying.GetFormat());
		}
		else {
			underlyingPrice.SetDecimalFormat(TradersBoxEnumAndConstant.DecimalFormatThousandSeperatorTwoDecimalPlaces);
		}

		underlyingPrice.setGravity(Gravity.RIGHT);
		underlyingPrice.SetSuffix(underlying.GetCurrencyText());

		// The instrument ties this view to the quote stream for pushes, and SetValue shows the
		// stored price until the first push arrives.
		underlyingPrice.SetInstrument(underlying.CreateQuoteStreamInstrument());

		underlyingPrice.SetValue(underlying.GetPrice());
		TextAppearanceHelper.SetTextAppearance(underlyingPrice, ViewHelper.GetPriceTextAppearance(getContext()));
		tableLayout.addView(CreateTableRow(underlyingNameText, underlyingPrice));

		// daily percent
		{
			// create view
			TextView dailyTime = new TextView(getContext());
			if(isMainUnderlying) {
				dailyTime.setText(_dailyTime);
			}
			TextAppearanceHelper.SetTextAppearance(dailyTime, ViewHelper.GetPushTimeTextAppearance(getContext()));

			final PerformanceTextView underlyingPerformance = new PerformanceTextView(getContext());
			underlyingPerformance.setGravity(Gravity.RIGHT);
			underlyingPerformance.setTag(_underlyingPerformanceTag);

			// The change percent is shown only while UnderlyingDataManager reports it as safe;
			// otherwise loading text stays until a later push finds the check passing.
			if (UnderlyingDataManager.IsDailySafeToDisplayPerformance()) {
				underlyingPerformance.SetValue(underlying.GetChangePercent(), true);
			}
			else {
				underlyingPerformance.SetLoadingText();
			}

			tableLayout.addView(CreateTableRow(dailyTime, underlyingPerformance));

			// Pushes whose feed id differs from the underlying's realtime identifier are ignored.
			// A match stores the new price and quote time, and recomputes and shows the change
			// percent only while display is safe; on a push SetValue gets false, while the first
			// display passed true.
			underlyingPrice.AddChangeListener(new PushTextViewChangeListener() {
				@Override
				public void OnChange(String feedID, BigDecimal previous, BigDecimal current, Long quoteTime) {
					if (feedID.equals(underlying.GetRealtimeIdentifier())) {
						underlying.SetPrice(current);

						if (UnderlyingDataManager.IsDailySafeToDisplayPerformance()) {
							underlying.CalculateChangePercent();
							underlyingPerformance.SetValue(underlying.GetChangePercent(), false);
						}

						GregorianCalendar quoteTimeCalendar = DateHelper.GetQuoteTimeDate(feedID, quoteTime);
						underlying.SetPriceTime(quoteTimeCalendar);
					}
				}
			});
		}
	}

	/**
	 * Turns a string resource label and a plain text value into a row, with both cells in the
	 * content appearance and the value right-aligned.
	 */
	private TableRow CreateTableRow(int labelText, String valueText) {
		// set style
		TextView label = new TextView(getContext());
		TextAppearanceHelper.SetTextAppearance(label, _style.GetContentTextAppearance());
		label.setText(labelText);

		// set style
		TextView value = new TextView(getContext());
		TextAppearanceHelper.SetTextAppearance(value, _style.GetContentTextAppearance());
		value.setText(valueText);
		value.setGravity(Gravity.RIGHT);

		return CreateTableRow(label, value);
	}

	/**
	 * Turns a string resource label and any prepared view (such as the tendency layout) into a
	 * row.
	 */
	private TableRow CreateTableRow(int labelText, View column2) {
		// set style
		TextView label = new TextView(getContext());
		TextAppearanceHelper.SetTextAppearance(label, _style.GetContentTextAppearance());
		label.setText(labelText);

		return CreateTableRow(label, column2);
	}

	/**
	 * Turns a prepared label view (such as the resistance stack) and a text value into a row, with
	 * the value right-aligned.
	 */
	private TableRow CreateTableRow(View column1, String valueText) {
		// set style
		TextView value = new TextView(getContext());
		TextAppearanceHelper.SetTextAppearance(value, _style.GetContentTextAppearance());
		value.setText(valueText);
		value.setGravity(Gravity.RIGHT);

		return CreateTableRow(column1, value);
	}

	/**
	 * Every overload ends here: each row gets 15 dip top padding, and the first cell's padding is
	 * replaced by 5 dip on the right only, which drops any padding the caller gave it.
	 */
	private TableRow CreateTableRow(View colume1, View colume2) {
		TableRow row = new TableRow(this.getContext());

		row.setPadding(0, _dip15, 0, 0);

		colume1.setPadding(0, 0, UIHelper.getInstance().getDipInPixel(5), 0);

		row.addView(colume1);
		row.addView(colume2);

		return row;
	}

	private void CreateDailyMiniChart(ViewGroup container, DailyData dailyData, DailyDataContent miniDailyContent) {
		// An empty chart path adds no image. Otherwise the URL is a fixed host prefix plus the
		// path, and the image key joins the daily enum and instrument id with an underscore.
		if (!StringHelper.StringIsNullOrEmpty(miniDailyContent.GetChartPath())) {
			final String chartUrl = "https://www.charts.example" + miniDailyContent.GetChartPath();

			UrlImageView urlImageView = new UrlImageView(getContext());
			LinearLayoutHelper.SetLayout(urlImageView, true, false, 0);
			LinearLayoutHelper.SetMargin(urlImageView, 0, UIHelper.getInstance().getDipInPixel(15), 0, 0);
			container.addView(urlImageView);
			urlImageView.UpdateImage(chartUrl, dailyData.GetDailyEnum() + "_" + miniDailyContent.GetInstrumentId());
			// The URL is kept as the view's tag so the click handler reads it from the clicked
			// view and not from the local variable.
			urlImageView.setTag(chartUrl);

			urlImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A click opens DailyChartActivity with the URL in the "ChartUrl" extra, and
					// only if the tag text is non-empty.
					String chartUrl = view.getTag().toString();

					if (!StringHelper.StringIsNullOrEmpty(chartUrl)) {
						Intent intent = new Intent(getContext(), DailyChartActivity.class);
						intent.putExtra("ChartUrl", chartUrl);
						getContext().startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Does nothing until UpdateUnderlying has added a performance view.
	 */
	public void ShowLoadingPerformance() {
		PerformanceTextView performance = (PerformanceTextView)findViewWithTag(_underlyingPerformanceTag);

		if (performance != null) {
			performance.SetLoadingText();
		}
	}
}
