{
 "t": "DAX mit Rückenwind +++ Öl schwächer +++ Euro fester +++ Gold nahe Rekordhoch",
 "v": "https://video-export.example/daily/dax-video-14122026.mp4",
 "daxv": "14.12.2026",
 "tdax": "14.12.2026 07:30:00",
 "tshare": "14.12.2026 07:45:00",
 "toil": "14.12.2026 08:00:00",
 "tmetal": "14.12.2026 08:10:00",
 "tus": "13.12.2026 21:30:00",
 "tfx": "14.12.2026 07:50:00",
 "b": "U",
 "k": "18.234,56",
 "rk": "18.102,30"
}
