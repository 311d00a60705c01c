/*
 * Runs the same product search as DerivativeImporter, but through the JsonBaseRequestManager
 * background-function hook, and returns the parsed list instead of storing it. The constructor
 * fixes the search type, query suffix and watchlist size for the manager's lifetime. GetUrl builds
 * the request URL. The function from GetBackgroundFuction receives a Tuple of input and parsed
 * JSON and passes the JSON to ImportFromJson. That method uses the static readers in this class to
 * build the list: numbered "pN" entries for types 1, 3 and 4, or one product with a snapshot for
 * type 2.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Derivative;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Snapshot;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SnapshotDocument;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.SnapshotTable;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.Warning;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.JSONImporterHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Helper.StringHelper;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.Tuple;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Void input type means the request takes nothing at call time; everything comes from the
 * constructor.
 */
public class DerivativeRequestManager extends JsonBaseRequestManager<Void,List<Derivative>> {

    private static final String _URL = "https://mobile.products.example/DE/Handler/MobileProductSearch.ashx";
    /**
     * Appended right after the searchType number, so it carries its own "&", as in "&query=ABC".
     */
    private String _parameters;
    /**
     * Chooses both the URL form and the parse branch; values other than 1 to 4 give an empty list.
     */
    private int _searchType;
    /**
     * Only used as the upper bound of "pN" keys for a type 3 search.
     */
    private int _watchlistNumberOfProducts;

    public DerivativeRequestManager(int searchType, String parameter,
                                    int watchlistNumberOfProducts) {
        _parameters = parameter;
        _searchType = searchType;
        _watchlistNumberOfProducts = watchlistNumberOfProducts;
    }

    /**
     * Type 2 with parameters "&query=X" gives "...ashx?searchType=2&query=X&searchVersion=2".
     */
    @Override
    public String GetUrl(Void input) {
        String url = _URL;
        if (_parameters != null && _parameters != "") {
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
     * The returned function's getS value is the parsed reply; the Void part of the tuple is
     * ignored.
     */
    @Override
    protected IBackgroundFunction<Void, List<Derivative>, JSONObject> GetBackgroundFuction() {
        return new IBackgroundFunction<Void, List<Derivative>, JSONObject>() {
            @Override
            public List<Derivative> HandleResult(Tuple<Void, JSONObject> input) {
                return ImportFromJson(input.getS());
            }
        };
    }

    /**
     * Returns null for a null reply, an empty list for an unknown search type, and otherwise a new
     * list per call.
     */
    protected List<Derivative> ImportFromJson(JSONObject object) {
        List<Derivative> searchResults;
        if (object == null) {
            searchResults = null;
        } else {
            searchResults = new ArrayList<Derivative>();
            Derivative derivative;
            String dti;
            String dtn;
            Snapshot snapshot;
            int maxProductNumber = 0;

            switch (_searchType) {
                case 1: //Standardsuche
                case 3: //Watchlist
                case 4:

                    // Caps the numbered entries read: 10 for a standard search, the constructor's
                    // count for a watchlist, 1 for type 4.
                    if (_searchType == 1) {
                        maxProductNumber = 10;
                    } else if (_searchType == 3) {
                        maxProductNumber = _watchlistNumberOfProducts;
                    } else if (_searchType == 4) {
                        maxProductNumber = 1;
                    }

                    // Keys run from p1 to the cap and gaps are skipped: with p1, p3 and p4 present
                    // and a cap of 3, two products come back, p4 being past the cap.
                    for (int i = 1; i <= maxProductNumber; i++) {
                        if (object.has("p" + i)) {
                            JSONObject derivativeObject = object.optJSONObject("p" + i);
                            derivative = new Derivative();
                            ReadDerivate(derivativeObject, derivative);
                            // -1 when "fui" is missing or not numeric.
                            derivative.fui = derivativeObject.optInt("fui", -1);
                            searchResults.add(derivative);
                        }

                    }

                    break;
                case 2: // direkte Suche

                    // The direct search reads type, pdi and tradeable flags from the top-level
                    // object itself, without ReadDerivate, so WKN, ISIN and prices stay unset.
                    derivative = new Derivative();
                    dti = object.optString("dti");
                    dtn = object.optString("dtn");
                    ReadPdiDerivate(object, derivative);
                    ReadIsTradeable(object, derivative);

                    // A non-numeric "dti" is ignored and the default type ID stays.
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
                    // Attached first and then filled in place by the readers below.
                    derivative.SetSnapshot(snapshot);
                    snapshot.SetMessage(object.optString("msg"));
                    ReadWarnings(snapshot, object);
                    ReadDocuments(snapshot, object);
                    ReadTables(snapshot, object);
                    // Type 2 always yields exactly one product.
                    searchResults.add(derivative);

                    break;
                default:
                    break;
            }
        }

        return searchResults;

    }

    /**
     * Missing or unreadable "isTradeable" means false.
     */
    private static void ReadIsTradeable(JSONObject derivativeObject, Derivative derivative) {
        derivative.SetShowTradeButton(derivativeObject.optBoolean("isTradeable", false));
    }

    /**
     * Plain "warnings" strings are added before "warningsWithHeader" entries; a header entry with
     * an empty header becomes a plain warning, and one with a header is kept even with empty text.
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
                // Non-object elements are skipped.
                if (warningObject != null) {
                    String header = warningObject.optString("header");
                    String warning = warningObject.optString("warning");

                    if (StringHelper.StringIsNullOrEmpty(header)) {
                        if (!StringHelper.StringIsNullOrEmpty(warning)) {
                            snapshot.AddWarning(warning);
                        }
                    } else {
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
     * Each object under "t" becomes a table named by "n" with one row per string array under "r".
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

                // A table that ended up with no rows is not added to the snapshot.
                if (table.GetRows() != null && table.GetRows().size() > 0) {
                    snapshot.AddTable(table);
                }
            }
        }
    }

    /**
     * Each "docs" entry gives one document from its first two values; entries shorter than two are
     * dropped and extra values are ignored, so ["A","B","C"] becomes a document from "A" and "B".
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
     * Fills one product from a "pN" entry; missing string keys become "" via optString, and prices
     * come from the BigDecimal helper.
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

        // A non-numeric "dti" is left out.
        if (!StringHelper.StringIsNullOrEmpty(dti)) {
            try {
                derivative.SetDerivativeTypeID(Integer.parseInt(dti));
            } catch (NumberFormatException e) {
            }
        }

        if (!StringHelper.StringIsNullOrEmpty(dtn)) {
            derivative.SetDerivativeTypeName(dtn);
        }

        ArrayList<String> maturityDates = JSONImporterHelper.GetStringArrayList(derivativeObject, "omd");
        derivative.SetMaturityDates(maturityDates);
    }

    /**
     * True when "pdi" reads as integer 1 (optInt converts numeric strings too); a missing key
     * gives 0, so the flag is false.
     */
    public static void ReadPdiDerivate(JSONObject derivativeObject, Derivative derivative) {

        if(derivativeObject.optInt("pdi") == 1)
            derivative.SetIsPdiProduct(true);
        else if(derivativeObject.optString("pdi") == "1")
            derivative.SetIsPdiProduct(true);
        else
            derivative.SetIsPdiProduct(false);
    }
}
