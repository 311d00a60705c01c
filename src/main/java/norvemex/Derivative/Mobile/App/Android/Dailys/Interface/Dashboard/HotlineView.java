/*
 * Builds a vertical list of five tappable hotline rows, four for Germany and one for Austria, all
 * within the constructor. Each row shows a flag, a displayed number and a country label, and keeps
 * the raw number to dial as its view tag. A tap reads that tag back and passes it to
 * CallHotlineNumber, which shows the number in the phone's dialer. Rows appear in the order they
 * are created, and only the row created with isLastItem set has no divider.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.Dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.LinearLayoutHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.TextAppearanceHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.ViewHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.ImageLeftView;
import norvemex.Derivative.Mobile.App.Android.Dailys.R;

/**
 * A site which displays all hotline phone numbers for the two countries Germany and Austria
 */
@SuppressLint ("ViewConstructor")
public class HotlineView extends LinearLayout {
    
    /*
     * Constructors
     */
    
    public HotlineView(Context context) {
        super(context);

        // Set Arrangement
        setOrientation(LinearLayout.VERTICAL);
        LinearLayoutHelper.SetLayout(this, true, true, 1);

        // Germany
        CreateHotlineView(R.string.hotline_germany, R.drawable.de_flag, R.string.hotline_germany_number, "+49690000001", false);
        CreateHotlineView(R.string.hotline_germany, R.drawable.de_flag, R.string.hotline_germany_number_2, "+49690000002", false);
        CreateHotlineView(R.string.hotline_germany, R.drawable.de_flag, R.string.hotline_germany_number_3, "+49690000003", false);
        CreateHotlineView(R.string.hotline_germany, R.drawable.de_flag, R.string.hotline_germany_number_4, "+49690000004", false);
        // Austria
        CreateHotlineView(R.string.hotline_austria, R.drawable.at_flag, R.string.hotline_austria_number, "08000000000", true);
    }

    
    // ChoiceOfCountry and hotlineNumber are string resource ids shown as the label and the main
    // text, imageViewFlag is a drawable id, hotlineURL is the raw string dialed, and isLastItem
    // hides this row's divider.
    private void CreateHotlineView(int ChoiceOfCountry, int imageViewFlag, int hotlineNumber, String hotlineURL, boolean isLastItem) {
        ImageLeftView imageLeftView = new ImageLeftView(getContext());

        // The number is stored on the view itself, and the click handler reads it from the clicked
        // view instead of capturing the parameter.
        imageLeftView.setTag(hotlineURL);
        imageLeftView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String linkURI = (String) view.getTag();

                // A null or empty tag is ignored, so no dialer is opened for a row without a
                // number.
                if (!StringHelper.StringIsNullOrEmpty(linkURI)) {
                    CallHotlineNumber(linkURI);
                }
            }
        });

        imageLeftView.UpdateImage(imageViewFlag);

        TextView textView = new TextView(getContext());
        // The displayed text comes from a resource, so it can be formatted differently from the
        // string that is actually dialed.
        textView.setText(hotlineNumber);
        TextAppearanceHelper.SetTextAppearance(textView,
                ViewHelper.GetInstrumentNameTextAppearance(getContext()));
        imageLeftView.AddContentView(textView);

        textView = new TextView(getContext());
        textView.setText(ChoiceOfCountry);
        TextAppearanceHelper.SetTextAppearance(textView,
                ViewHelper.GetPushTimeTextAppearance(getContext()));
        imageLeftView.AddContentView(textView);

        // The divider is shown for all but the last item
        imageLeftView.ToggleDivider(!isLastItem);

        // Rows are appended in call order, which is why the last item created is the one without a
        // divider.
        addView(imageLeftView);
    }

    
    /**
     * This method opens the parameter number in the android default dial view
     *
     * @param PhoneNumber the number to dial
     */
    private void CallHotlineNumber(String PhoneNumber) {
        
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in and places no
        // call on its own.
        Intent intentCall = new Intent(Intent.ACTION_VIEW);
        // The raw number gets a "tel:" prefix, so a tag such as "+49..." becomes "tel:+49...".
        intentCall.setData(Uri.parse("tel:" + PhoneNumber));
        getContext().startActivity(intentCall);
    }

}
