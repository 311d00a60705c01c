package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import java.util.Map;

/**
 * This class holds information about request's error and from server if there any error
 */
public class RequestErrorModel {

    private int _statusCode;

    private byte[] _data;

    private Map<String, String> _headers;

    /**
     * The arrays and the map are stored as given, and the getters return these same objects.
     */
    public RequestErrorModel(int statusCode, byte[] data, Map<String, String> headers) {
        _statusCode = statusCode;
        _data = data;
        _headers = headers;
    }

    public int get_statusCode() {
        return _statusCode;
    }

    public byte[] get_data() {
        return _data;
    }

    public Map<String, String> get_headers() {
        return _headers;
    }
}
