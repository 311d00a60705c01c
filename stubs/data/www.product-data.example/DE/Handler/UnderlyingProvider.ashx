{
 "v": "sample-1",
 "r": {
  "tab_overview": [ { "i": 0, "n": "Übersicht", "list": ["73369", "102", "300", "400"] } ],
  "tab_indices": [
   { "i": 73369, "n": "DAX", "list": ["200", "201", "202"] },
   { "i": 102, "n": "Dow Jones", "list": ["203"] }
  ],
  "tab_commodities": [ { "i": 0, "n": "Rohstoffe", "list": ["300", "301"] } ],
  "tab_currencies": [ { "i": 0, "n": "Devisen", "list": ["400", "401"] } ]
 },
 "u": [
  { "i": 73369, "n": "DAX", "da": "QUOTES", "pr": "DAX", "f": "last", "upp": "18.234,56", "updc": "18.102,30", "dt": 1, "img": "deu", "srt": 1, "r": ".GDAXI", "v": "998032", "oi": "", "c": "EUR", "ml": "50,00", "maxs": "22.000,00", "mins": "14.000,00", "dp": 2, "kw": "dax 30 40 deutschland" },
  { "i": 102, "n": "Dow Jones", "da": "QUOTES", "pr": "DJI", "f": "last", "upp": "39.112,40", "updc": "39.250,10", "dt": 1, "img": "usa", "srt": 2, "r": ".DJI", "v": "969420", "oi": "", "c": "USD", "dp": 2, "kw": "dow jones industrial" },
  { "i": 200, "n": "Siemens", "da": "QUOTES", "pr": "SIE", "f": "last", "upp": "176,42", "updc": "175,10", "dt": 1, "img": "deu", "srt": 10, "r": "SIEGn.DE", "v": "723610", "oi": "", "c": "EUR", "dp": 2, "kw": "" },
  { "i": 201, "n": "Allianz", "da": "QUOTES", "pr": "ALV", "f": "last", "upp": "262,15", "updc": "263,00", "dt": 1, "img": "deu", "srt": 11, "r": "ALVG.DE", "v": "840400", "oi": "", "c": "EUR", "dp": 2, "kw": "" },
  { "i": 202, "n": "SAP", "da": "QUOTES", "pr": "SAP", "f": "last", "upp": "172,80", "updc": "171,94", "dt": 1, "img": "deu", "srt": 12, "r": "SAPG.DE", "v": "716460", "oi": "", "c": "EUR", "dp": 2, "kw": "" },
  { "i": 203, "n": "Apple", "da": "QUOTES", "pr": "AAPL", "f": "last", "upp": "189,95", "updc": "188,32", "dt": 1, "img": "usa", "srt": 13, "r": "AAPL.O", "v": "865985", "oi": "", "c": "USD", "dp": 2, "kw": "" },
  { "i": 300, "n": "Gold", "da": "QUOTES", "pr": "GOLD", "f": "mid", "upp": "2.331,20", "updc": "2.318,75", "dt": 1, "img": "", "srt": 20, "r": "XAU=", "v": "", "oi": "XAUUSD", "c": "USD", "dp": 2, "kw": "gold feinunze" },
  { "i": 301, "n": "Brent Öl", "da": "QUOTES", "pr": "BRENT", "f": "mid", "upp": "82,14", "updc": "83,02", "dt": 1, "img": "", "srt": 21, "r": "LCOc1", "v": "", "oi": "", "c": "USD", "dp": 2, "kw": "oil brent öl" },
  { "i": 400, "n": "EUR/USD", "da": "QUOTES", "pr": "EURUSD", "f": "mid", "upp": "1,0842", "updc": "1,0815", "dt": 1, "img": "eur", "srt": 30, "r": "EUR=", "v": "", "oi": "EURUSD", "c": "USD", "dp": 4, "kw": "euro dollar" },
  { "i": 401, "n": "EUR/CHF", "da": "QUOTES", "pr": "EURCHF", "f": "mid", "upp": "0,9612", "updc": "0,9634", "dt": 3, "img": "eur", "srt": 31, "r": "EURCHF=", "v": "", "oi": "EURCHF", "c": "CHF", "dp": 4, "kw": "euro franken" }
 ],
 "pdie": "08:00",
 "pdis": "22:00",
 "hol": ["24.12.2026", "25.12.2026", "31.12.2026", "01.01.2027"],
 "noi": ["401"]
}
