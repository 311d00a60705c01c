[
 { "id": "Broker", "h": "Standard-Broker", "d": "Wählen Sie den Handelspartner, über den Sie Produkte handeln." },
 { "id": "Dailys", "h": "Dailys", "d": "Benachrichtigungen, sobald ein neues Daily erscheint." },
 { "id": "Behaviour", "h": "Verhalten", "d": "Legen Sie fest, womit die App startet." },
 { "id": "Theme", "h": "Darstellung", "d": "Helles oder dunkles Farbschema." },
 { "id": "List", "h": "Kursliste", "d": "Anzeige der Veränderung in Prozent oder absolut." },
 { "id": "Push", "h": "Push-Kurse", "d": "Kurse in Echtzeit aktualisieren." },
 { "h": "ohne id, wird übersprungen", "d": "" }
]
