{
  "isShow": true,
  "isFailedShow": false,
  "isFilter": true,
  "count_limit": 2,
  "ads": [
    {"link_url": "http://ads.example/game.apk", "img_url": "http://ads.example/game.png", "type": "apk",
     "pkg_name": "com.example.game", "probability": 3, "reward": 50, "reward_tip": "Install the game: 50 coins"},
    {"link_url": "http://ads.example/page.html", "img_url": "http://ads.example/page.png", "type": "link",
     "pkg_name": "com.example.page", "probability": 1}
  ]
}
