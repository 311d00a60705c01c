/*
 * Builds the product-search URL and turns its JSON reply into Derivative objects, keeping them in
 * _searchResults for GetSearchResults to hand out. SetParameters must run first, because both
 * GetUrl and ImportFromJson branch on the stored search type. Types 1, 3 and 4 read numbered
 * entries "p1", "p2" and so on from the reply, each through ReadDerivate. Type 2 reads one product
 * from the top-level object and attaches a Snapshot filled by ReadWarnings, ReadDocuments and
 * ReadTables. The public static readers are also called from DirectProductImporter.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Communication.JsonImporter;
import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Snapshot;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SnapshotDocument;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SnapshotTable;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Warning;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DerivativeImporter extends JsonImporter<String, String> {

    /**
     * Base endpoint; GetUrl adds the query string to it.
     */
    private static final String _URL = "https://mobile.products.example/DE/Handler/MobileProductSearch.ashx";

    /**
     * Appended directly after the searchType number, so it must carry its own separator:
     * "&query=ABC" with type 2 gives "?searchType=2&query=ABC".
     */
    private String _parameters;
    /**
     * Chooses both the URL form and the parse branch: 1, 3 and 4 read a numbered list, 2 reads one
     * product with a snapshot, and any other value leaves the result list empty.
     */
    private int _searchType;
    /**
     * Upper bound on the "pN" keys read for a type 3 search.
     */
    private int _watchlistNumberOfProducts;
    /**
     * Replaced with a new list on each parse of a non-null reply, and null until the first one.
     */
    private ArrayList<Derivative> _searchResults;

    /**
     * Stores the settings read later by GetUrl and ImportFromJson, so it has to be called before a
     * request is built.
     */
    public void SetParameters(int searchType, String parameter,
                              int watchlistNumberOfProducts) {
        _parameters = parameter;
        _searchType = searchType;
        _watchlistNumberOfProducts = watchlistNumberOfProducts;
    }

    /**
     * The input argument is not used; the URL comes only from the stored fields.
     */
    @Override
    public String GetUrl(String input) {
        String url = _URL;
        if (_parameters != null && _parameters != "") {
            // Type 3 with parameters "&ids=X" gives "...ashx?searchType=3&ids=X&searchVersion=2".
            if (_searchType <= 3) {
                url = _URL + "?searchType=" + _searchType + _parameters;
            } else if (_searchType == 4) {
                url = _URL + "?searchType=1" + _parameters;
            }

        }

        url += "&searchVersion=2";
        Logger.Log(this, "GetUrl =" + url);
        return url;
    }

    /**
     * Always returns an empty string; the parsed products are left in _searchResults. A null reply
     * leaves that field as it was.
     */
    @Override
    protected String ImportFromJson(JSONObject object, String input) {
        if (object != null) {
            // A fresh list per reply, so products from an earlier search never mix with the new
            // ones.
            _searchResults = new ArrayList<Derivative>();
            Derivative derivative;
            String dti;
            String dtn;
            Snapshot snapshot;
            int maxProductNumber = 0;

            switch (_searchType) {
                case 1: //Standardsuche
                case 3: //Watchlist
                case 4:

                    // Caps how many numbered entries are read: 10 for a standard search, the
                    // caller's count for a watchlist, and 1 for type 4.
                    if (_searchType == 1) {
                        maxProductNumber = 10;
                    } else if (_searchType == 3) {
                        maxProductNumber = _watchlistNumberOfProducts;
                    } else if (_searchType == 4) {
                        maxProductNumber = 1;
                    }

                    // Keys are 1-based and gaps are skipped: with a cap of 10 and keys p1, p2 and
                    // p5 present, three products are added in that order, and p11 would be
                    // ignored.
                    for (int i = 1; i <= maxProductNumber; i++) {
                        if (object.has("p" + i)) {
                            JSONObject derivativeObject = object.optJSONObject("p" + i);
                            derivative = new Derivative();
                            ReadDerivate(derivativeObject, derivative);
                            // -1 when "fui" is missing or not numeric.
                            derivative.fui = derivativeObject.optInt("fui", -1);
                            _searchResults.add(derivative);
                        }

                    }

                    break;
                case 2: // direkte Suche

                    // The direct search reads type, pdi and tradeable flags from the top-level
                    // object and does not call ReadDerivate, so WKN, ISIN and prices stay unset.
                    derivative = new Derivative();
                    dti = object.optString("dti");
                    dtn = object.optString("dtn");
                    ReadPdiDerivate(object, derivative);
                    ReadIsTradeable(object, derivative);

                    // A non-numeric "dti" is ignored and the type ID keeps its default.
                    if (!StringHelper.StringIsNullOrEmpty(dti)) {
                        try {
                            derivative.SetDerivativeTypeID(Integer.parseInt(dti));
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (!StringHelper.StringIsNullOrEmpty(dtn)) {
                        derivative.SetDerivativeTypeName(dtn);
                    }

                    snapshot = new Snapshot();
                    // The snapshot is attached before it is filled; the readers below add to the
                    // same object.
                    derivative.SetSnapshot(snapshot);
                    snapshot.SetMessage(object.optString("msg"));
                    ReadWarnings(snapshot, object);
                    ReadDocuments(snapshot, object);
                    ReadTables(snapshot, object);
                    // The direct search always yields a list with exactly one product.
                    _searchResults.add(derivative);

                    break;
                default:
                    break;
            }
        }

        return "";

    }

    /**
     * Missing or unreadable "isTradeable" counts as false.
     */
    private static void ReadIsTradeable(JSONObject derivativeObject, Derivative derivative) {
        derivative.SetShowTradeButton(derivativeObject.optBoolean("isTradeable", false));
    }

    /**
     * Plain warnings are added first, then the "warningsWithHeader" entries; a header entry whose
     * header is empty is added as a plain warning instead.
     */
    private void ReadWarnings(Snapshot snapshot, JSONObject object) {
        // warnings without header
        JSONArray warnings = object.optJSONArray("warnings");
        if (warnings != null) {
            for (int i = 0; i < warnings.length(); i++) {
                String warning = warnings.optString(i);
                // Empty strings are skipped.
                if (!StringHelper.StringIsNullOrEmpty(warning)) {
                    snapshot.AddWarning(warning);
                }
            }
        }

        // warnings with header
        JSONArray warningsWithHeader = object.optJSONArray("warningsWithHeader");
        if (warningsWithHeader != null) {
            for (int i = 0; i < warningsWithHeader.length(); i++) {
                JSONObject warningObject = warningsWithHeader.optJSONObject(i);
                // Elements that are not objects are skipped.
                if (warningObject != null) {
                    String header = warningObject.optString("header");
                    String warning = warningObject.optString("warning");

                    if (StringHelper.StringIsNullOrEmpty(header)) {
                        if (!StringHelper.StringIsNullOrEmpty(warning)) {
                            snapshot.AddWarning(warning);
                        }
                    } else {
                        // When a header is present, the entry is kept even if its warning text is
                        // empty.
                        Warning warningModel = new Warning();
                        warningModel.setHeader(header);
                        warningModel.setWarning(warning);
                        snapshot.AddWarningWithHeader(warningModel);
                    }
                }
            }
        }
    }

    /**
     * Each object under "t" becomes a table named by its "n" value, with one row per string array
     * under "r".
     */
    public static void ReadTables(Snapshot snapshot, JSONObject object) {
        // Tabellen Schnappschuss
        ArrayList<JSONObject> tables = JSONImporterHelper.GetArrayListOfJSONObject(object, "t");
        if (tables != null) {
            for (JSONObject jsonObjectTable : tables) {

                SnapshotTable table = new SnapshotTable();
                table.SetName(jsonObjectTable.optString("n"));

                ArrayList<String[]> rows = JSONImporterHelper.GetArrayListOfStringArray(jsonObjectTable, "r");
                if (rows != null && rows.size() > 0) {
                    for (String[] row : rows) {
                        table.AddRow(row);
                    }
                }

                // Checks the table's own row list, so a table that got no rows is dropped instead
                // of being added empty.
                if (table.GetRows() != null && table.GetRows().size() > 0) {
                    snapshot.AddTable(table);
                }
            }
        }
    }

    /**
     * Each "docs" entry is a string array; its first two values make one document, extra values
     * are ignored, and entries with fewer than two values are dropped. For example, ["A","B","C"]
     * becomes a document from "A" and "B".
     */
    public static void ReadDocuments(Snapshot snapshot, JSONObject object) {
        // Documente
        ArrayList<String[]> docs = JSONImporterHelper.GetArrayListOfStringArray(object, "docs");
        if (docs != null) {
            for (String[] jsonObjectDoc : docs) {
                if (jsonObjectDoc.length > 1) {
                    snapshot.AddDocument(new SnapshotDocument(jsonObjectDoc[0],
                            jsonObjectDoc[1]));
                }
            }
        }
    }

    /**
     * Copies the fields of one product entry onto the given Derivative; a missing string key
     * becomes "" through optString, and the three prices go through the helper.
     */
    public static void ReadDerivate(JSONObject derivativeObject, Derivative derivative) {
        String dti;
        String dtn;
        derivative.SetWKN(derivativeObject.optString("wkn"));
        derivative.SetISIN(derivativeObject.optString("isin"));
        String message = derivativeObject.optString("msg");

        derivative.SetProductMessage(message);

        derivative.SetFirstStrike(derivativeObject.optString("fsa"));
        derivative.SetAsk(JSONImporterHelper.GetBigDeicmal(derivativeObject,"ask"));
        derivative.SetBid(JSONImporterHelper.GetBigDeicmal(derivativeObject,"bid"));
        derivative.SetPreviousDayBid(JSONImporterHelper.GetBigDeicmal(derivativeObject,"pdbid"));
        derivative.SetMaturityDate(derivativeObject.optString("md"));
        derivative.SetKnockOutAbsolute(derivativeObject.optString("fkoa"));
        derivative.SetLeverage(derivativeObject.optString("le"));
        derivative.SetRealtimeAdatper(derivativeObject.optString("da"));
        derivative.SetRealtimeIdentifier(derivativeObject.optString("pr"));
        ReadPdiDerivate(derivativeObject, derivative);
        ReadIsTradeable(derivativeObject, derivative);

        dti = derivativeObject.optString("dti");
        dtn = derivativeObject.optString("dtn");

        // A non-numeric "dti" is ignored, as in the direct search.
        if (!StringHelper.StringIsNullOrEmpty(dti)) {
            try {
                derivative.SetDerivativeTypeID(Integer.parseInt(dti));
            } catch (NumberFormatException e) {
            }
        }

        if (!StringHelper.StringIsNullOrEmpty(dtn)) {
            derivative.SetDerivativeTypeName(dtn);
        }

        // The "omd" list is set as returned by the helper.
        ArrayList<String> maturityDates = JSONImporterHelper.GetStringArrayList(derivativeObject, "omd");
        derivative.SetMaturityDates(maturityDates);
    }

    /**
     * The flag is true when "pdi" reads as the integer 1 (optInt also converts numeric strings),
     * and false when the key is missing, since optInt then returns 0.
     */
    public static void ReadPdiDerivate(JSONObject derivativeObject, Derivative derivative) {

        if(derivativeObject.optInt("pdi") == 1)
            derivative.SetIsPdiProduct(true);
        else if(derivativeObject.optString("pdi") == "1")
            derivative.SetIsPdiProduct(true);
        else
            derivative.SetIsPdiProduct(false);
    }

    /**
     * Holds the products from the most recent non-null reply, or null before any.
     */
    public ArrayList<Derivative> GetSearchResults() {
        return _searchResults;
    }

}
