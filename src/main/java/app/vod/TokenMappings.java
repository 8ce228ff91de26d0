package app.vod;
