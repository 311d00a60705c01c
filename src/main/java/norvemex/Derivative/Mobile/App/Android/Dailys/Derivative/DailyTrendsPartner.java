/*
 * Holds a partner's salutation, first name, last name and title, set separately and read back as a
 * combined name plus the title.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public class DailyTrendsPartner {

    private String _firstName;
    private String _lastName;
    private String _title;
    private String _salutation;

    public void SetFirstName(String vorname) {
        _firstName = vorname;
    }

    public void SetLastName(String name) {
        _lastName = name;
    }

    public void SetTitle(String titel) {
        _title = titel;
    }

    public void SetSalutation(String anrede) {
        _salutation = anrede;
    }

    /**
     * Joins salutation, first name and last name with single spaces. Any part that was never set
     * appears as the text "null", because string concatenation renders a null reference that way.
     */
    public String GetFullName() { return _salutation + " " + _firstName + " " + _lastName; }

    public String GetTitle() {
        return _title;
    }
}
