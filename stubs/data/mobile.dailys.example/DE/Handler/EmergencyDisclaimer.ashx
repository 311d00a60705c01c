Hinweis: Am 24.12. und 31.12. ist der Handel eingeschränkt. Kurse können verzögert sein.
