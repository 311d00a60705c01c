{ "tp": [
 { "n": "Beispiel Direktbank", "lb": "https://www.product-portal.example/trade/buy?isin=##ISIN##", "ls": "https://www.product-portal.example/trade/sell?isin=##ISIN##",
   "i": "https://www.product-portal.example/logos/direktbank.png", "alb": {}, "als": {}, "alstore": "" },
 { "n": "Muster Broker", "lb": "https://www.product-portal.example/broker/order?wkn=##WKN##", "ls": "",
   "i": "https://www.product-portal.example/logos/musterbroker.png",
   "alb": { "package_name": "com.example.broker", "class_name": "com.example.broker.OrderActivity", "action": "android.intent.action.VIEW", "data": "broker://order/##ISIN##", "type": "", "ap": { "side": "buy" } },
   "als": { "package_name": "com.example.broker", "class_name": "com.example.broker.OrderActivity", "action": "android.intent.action.VIEW", "data": "broker://order/##ISIN##", "type": "", "ap": { "side": "sell" } },
   "alstore": "https://play.google.com/store/apps/details?id=com.example.broker" }
] }
