{
 "p1": { "wkn": "NX0AA1", "isin": "DE000NX0AA11", "msg": "", "fsa": "17.500,00", "md": "Open End", "fkoa": "17.500,00", "le": "24,31",
         "ask": "7,51", "bid": "7,50", "pdbid": "6,18", "da": "QUOTES", "pr": "DE000NX0AA11", "pdi": 1, "isTradeable": true,
         "dti": "3", "dtn": "Turbo Long", "omd": [], "fui": 73369 },
 "p2": { "wkn": "NX0AB2", "isin": "DE000NX0AB28", "msg": "", "fsa": "19.200,00", "md": "Open End", "fkoa": "19.050,00", "le": "18,87",
         "ask": "9,68", "bid": "9,66", "pdbid": "10,98", "da": "QUOTES", "pr": "DE000NX0AB28", "pdi": 1, "isTradeable": true,
         "dti": "2", "dtn": "Mini Short", "omd": [], "fui": 73369 },
 "p3": { "wkn": "NX0AC3", "isin": "DE000NX0AC35", "msg": "Nur außerbörslich handelbar", "fsa": "18.000,00", "md": "18.06.2027", "fkoa": "", "le": "9,12",
         "ask": "5,42", "bid": "5,40", "pdbid": "5,03", "da": "QUOTES", "pr": "DE000NX0AC35", "pdi": "1", "isTradeable": false,
         "dti": "5", "dtn": "Call", "omd": ["19.03.2027", "18.06.2027", "17.12.2027", ""], "fui": 73369 }
}
