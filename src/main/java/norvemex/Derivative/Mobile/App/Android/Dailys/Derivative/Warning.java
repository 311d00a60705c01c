/*
 * Holds a warning as a header and a text body, both plain strings that stay null until set.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

public class Warning {
    private String _header;
    private String _warning;

    public String getHeader(){
        return _header;
    }

    public void setHeader(String header){
        _header = header;
    }

    public String getWarning(){
        return _warning;
    }

    public void setWarning(String warning){
        _warning = warning;
    }
}
