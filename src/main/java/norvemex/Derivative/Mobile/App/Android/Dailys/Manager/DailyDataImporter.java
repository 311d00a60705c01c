package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyDataContent;
import norvemex.Derivative.Mobile.App.Android.Dailys.Derivative.DailyTableData;
import norvemex.Derivative.Mobile.App.Android.Dailys.Manager.Importer.JsonArrayImporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Importiert Dailydaten aus einem Json-Array.
 */
public class DailyDataImporter extends JsonArrayImporter<List<DailyData>, String>
{
	/**
	 * Liefert Url aus der die Daten geholt werden.
	 * @return Liefert die Url für die Importroutine die Daten von einem Webdienst holt.
	 */
	@Override
	public String GetUrl(String param)
	{
		// The parameter is not used; every call gets the same url.
		return "https://dailydata.example/DE/Handler/MobileDailyData.ashx?v=2";
	}
	
	/**
	 * Importiere Dailydata aus einem JsonArray.
	 * @return Liefert ein Liste von Dailydaten.
	 */
	@Override
	protected List<DailyData> ImportFromJson(JSONArray jsonArray, String param)
	{
		// A null array yields null, while an empty array yields an empty list.
		if (jsonArray == null)
		{
			return null;
		}
		
		ArrayList<DailyData> dailyDataList = new ArrayList<DailyData>();
		
		for (int i = 0; i < jsonArray.length(); i++)
		{
			// Every element becomes one entry, and the source order is kept.
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			DailyData dailyData = CreateDailyData(jsonObject);
			dailyDataList.add(dailyData);
		}
		
		return dailyDataList;
	}
	
	/**
	 * Erzeugt das DailyData-Objekt nachdem es aus dem Json importiert wurde.
	 * @param jsonObject JsonObject welches gelesen wurde.
	 * @return Liefert das DailyData-Objekt zurück.
	 */
	private DailyData CreateDailyData(JSONObject jsonObject)
	{
		DailyData dailyData = new DailyData();
		
		// Einfache Werte
		dailyData.SetId(jsonObject.optString("t")); // ID
		dailyData.SetVDaxNew(jsonObject.optString("vd")); // VDAX-NEW
		dailyData.SetAnnouncement(jsonObject.optString("a")); // Meldungen
		dailyData.SetAdditionalBannerImagePath(jsonObject.optString("abip")); // Bild in Additional Banner
		dailyData.SetBrokerjetBannerImagePath(jsonObject.optString("bbip")); // Bild in Brokerjet Banner
		dailyData.SetEconomicData(CreateDailyTableData(jsonObject.optJSONObject("ed"))); // Wirtschaftdaten
		dailyData.SetCompanyData(CreateDailyTableData(jsonObject.optJSONObject("cod"))); // Unternehmensdaten
		dailyData.SetVola(CreateDailyTableData(jsonObject.optJSONObject("vola"))); // Vola Daten
		dailyData.SetOverview(jsonObject.optString("o")); // Overview
		dailyData.SetHotstocks(CreateDailyTableData(jsonObject.optJSONObject("hs"))); // Hot stocks
		dailyData.SetAppointments(CreateDailyTableData(jsonObject.optJSONObject("app"))); // Termine
		dailyData.SetQuarterlyFigures(jsonObject.optString("qf")); // Quarterly Figures
		dailyData.SetChangeDate(jsonObject.optString("cd")); // ChangeDate
		
		// Content
		dailyData.SetContents(new ArrayList<DailyDataContent>());
		// The contents and instruments lists are always set. They stay empty when their key is
		// missing.
		JSONArray contentsJsonArray = jsonObject.optJSONArray("content");
		if (contentsJsonArray != null)
		{
			for (int i = 0; i < contentsJsonArray.length(); i ++)
			{
				dailyData.GetContents().add(CreateDailyDataContent(contentsJsonArray.optJSONObject(i)));
			}
		}
		
		// Instrumente
		dailyData.SetInstruments(new ArrayList<String>());
		JSONArray instrumentsJsonArray = jsonObject.optJSONArray("instruments");
		if (instrumentsJsonArray != null)
		{
			for (int i = 0; i < instrumentsJsonArray.length(); i ++)
			{
				dailyData.GetInstruments().add(instrumentsJsonArray.optString(i));
			}
		}
		
		return dailyData;
	}
	
	/**
	 * Erzeugt das DailyDataContent-Objekt nachdem es aus dem Json importiert wurde.
	 * @param jsonObject JsonObject welches gelesen wurde.
	 * @return Liefert Das DailyDataContent-Objekt zurück.
	 */
	private DailyDataContent CreateDailyDataContent(JSONObject jsonObject)
	{
		DailyDataContent dailyDataContnet = new DailyDataContent();
		
		// Set Normale Text-Werte
		dailyDataContnet.SetAssistance(jsonObject.optString("assi"));
		dailyDataContnet.SetChartPath(jsonObject.optString("cp"));
		dailyDataContnet.SetPreview(jsonObject.optString("pre"));
		dailyDataContnet.SetResistance(jsonObject.optString("res"));
		dailyDataContnet.SetReview(jsonObject.optString("rev"));
		dailyDataContnet.SetInstrumentId(jsonObject.optString("iid"));
		dailyDataContnet.SetUnderlyingWkn(jsonObject.optString("wkn"));
		dailyDataContnet.SetUnderlyingIsin(jsonObject.optString("isin"));
		dailyDataContnet.SetIsDayChart(jsonObject.optBoolean("idc"));
		dailyDataContnet.SetIsMinutesChart(jsonObject.optBoolean("imc"));
		dailyDataContnet.SetTendency(jsonObject.optString("ten"));
		
		return dailyDataContnet;
	}
	
	private DailyTableData CreateDailyTableData(JSONObject jsonObject)
	{
		if (jsonObject == null)
		{
			return null;
		}
		
		DailyTableData dailyTableData = new DailyTableData();
		dailyTableData.setHeadline(jsonObject.optString("h"));
		dailyTableData.setHtml(jsonObject.optString("html"));
		
		JSONArray topArrayObject = jsonObject.optJSONArray("t");
		// Tables are left unset when "t" is missing or empty.
		if (topArrayObject != null && topArrayObject.length() != 0)
		{
			ArrayList<List<List<String>>> tables = new ArrayList<List<List<String>>>();
			for (int i = 0; i < topArrayObject.length(); i ++)
			{
				JSONArray tableArray = topArrayObject.optJSONArray(i);
				// Empty or non-array tables are skipped, so result indices may not match the
				// source indices.
				if (tableArray != null && tableArray.length() != 0)
				{
					ArrayList<List<String>> table = new ArrayList<List<String>>();
					for (int j = 0; j < tableArray.length(); j ++)
					{
						JSONArray rowArray = tableArray.optJSONArray(j);
						// Empty rows are skipped. A table whose rows are all empty is still added,
						// as an empty list.
						if (rowArray != null && rowArray.length() != 0)
						{
							ArrayList<String> row = new ArrayList<String>();
							for (int k = 0; k < rowArray.length(); k ++)
							{
								// Cells are read with optString, so numbers become their text form
								// and missing cells become "".
								row.add(rowArray.optString(k));
							}
							table.add(row);
						}
					}
					tables.add(table);
				}
			}
			dailyTableData.setTables(tables);
		}
		
		return dailyTableData;
	}
}
