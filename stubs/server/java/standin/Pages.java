// Stand-in for the channel's mobile web site (the articles tab, R26) and for the ad SDK's HDK plugin
// page (R28). The site pages define the castTimeHelper object the app's buttons call and report
// their state through Android.webPageUpdated; video links call Android.showWebToast. The plugin
// page defines the functions the SDK calls and answers through hdk://<URL-encoded JSON> messages.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class Pages {

    private Pages() {
    }

    /** The page at siteMobile + rest, or null when there is none. */
    static String site(StandInServer server, String rest) {
        JsonNode data = server.data();
        String home = server.base() + "/mobileapp/";
        ObjectNode state = JsonNodeFactory.instance.objectNode();
        state.put("url", rest);
        state.put("isArticle", false);
        state.put("isPromoted", false);
        state.put("isTwitter", false);
        state.put("isFiltered", false);
        ObjectNode videos = JsonNodeFactory.instance.objectNode();
        ObjectNode live = videos.putObject("live");
        live.put("IsLive", "true");
        live.put("LiveUrl", server.base() + "/live/link?");
        live.put("ServerType", "hls");
        live.put("ch", "1");
        live.put("isSocket", "true");
        StringBuilder content = new StringBuilder();
        String title;
        String subTitle = "";
        if (rest.isEmpty()) {
            title = "Home";
            content.append("<button onclick=\"openVideo('live')\">Watch live</button>");
            for (JsonNode article : data.path("articles")) {
                if (article.has("category")) {
                    content.append(item(home, article));
                }
            }
        } else if (rest.startsWith("article/") || rest.startsWith("video/")) {
            String id = rest.substring(rest.indexOf('/') + 1);
            JsonNode article = rest.startsWith("video/") ? null : server.find("articles", "id", id);
            JsonNode episode = server.find("episodes", "VideoId", rest.startsWith("video/") ? id : article == null ? "" : article.path("VideoId").asText());
            if (article == null && episode == null) {
                return null;
            }
            title = article != null ? article.path("title").asText() : episode.path("Title").asText();
            subTitle = article != null ? article.path("subTitle").asText() : episode.path("SubTitle").asText();
            content.append("<h3>").append(esc(subTitle)).append("</h3><p>").append(esc(article != null ? article.path("body").asText() : "")).append("</p>");
            if (article != null && article.path("schedule").asBoolean()) {
                for (JsonNode slot : server.mostViewed()) {
                    content.append("<div class=\"item\">").append(slot.path("StartTime").asText().substring(0, 5)).append(' ')
                            .append(esc(slot.path("ProgramName").asText())).append("</div>");
                }
            }
            if (episode != null) {
                ObjectNode video = videos.putObject("vod");
                video.put("IsLive", "false");
                video.put("Title", episode.path("Title").asText());
                video.put("SubTitle", episode.path("SubTitle").asText());
                video.put("SeasonId", episode.path("SeasonId").asText());
                video.put("VideoId", episode.path("VideoId").asText());
                content.append("<button onclick=\"openVideo('vod')\">Watch ").append(esc(episode.path("Title").asText())).append("</button>");
            }
            state.put("isArticle", true);
            ObjectNode articleData = state.putObject("articleData");
            articleData.put("shareUrl", home + rest);
            articleData.put("title", title);
            articleData.put("subTitle", subTitle);
        } else {
            JsonNode menuItem = null;
            for (JsonNode item : data.path("static").path("/android/menu.json").path("Items")) {
                if (item.path("LinkHref").asText().equals(rest)) {
                    menuItem = item;
                }
            }
            ArrayNode found = JsonNodeFactory.instance.arrayNode();
            for (JsonNode article : data.path("articles")) {
                if (article.path("category").asText().equals(rest)) {
                    found.add(article);
                }
            }
            if (menuItem == null && found.size() == 0) {
                return null;
            }
            title = menuItem != null ? menuItem.path("LinkText").asText() : rest;
            state.put("isPromoted", menuItem != null && menuItem.path("Nofollow").asBoolean());
            for (JsonNode article : found) {
                content.append(item(home, article));
            }
            if (found.size() == 0) {
                content.append("<p>No articles yet.</p>");
            }
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}"
                + ".item{display:block;padding:8px 0;border-bottom:1px solid #ddd;color:#000;text-decoration:none}"
                + ".sub{color:#666}</style></head>\n<body><h1>" + esc(title) + "</h1>" + content + "\n<script>\n"
                + "var HOME = " + js(server, home) + ";\n"
                + "var state = " + js(server, state) + ";\n"
                + "var videos = " + js(server, videos) + ";\n"
                + "var castTimeHelper = {\n"
                + "  size: 100,\n"
                + "  changeFontSize: function (bigger) {\n"
                + "    this.size = Math.max(70, Math.min(200, this.size + (bigger ? 15 : -15)));\n"
                + "    document.body.style.fontSize = this.size + '%';\n"
                + "  },\n"
                + "  toggleServiceFilter: function () {\n"
                + "    state.isFiltered = !state.isFiltered;\n"
                + "    var items = document.querySelectorAll('.item[data-service=\"false\"]');\n"
                + "    for (var i = 0; i < items.length; i++) items[i].style.display = state.isFiltered ? 'none' : '';\n"
                + "    report();\n"
                + "  },\n"
                + "  navigateBack: function () {\n"
                + "    if (history.length > 1) history.back(); else this.navigateToHomePage();\n"
                + "  },\n"
                + "  navigateToHomePage: function () {\n"
                + "    location.href = HOME;\n"
                + "  }\n"
                + "};\n"
                + "function openVideo(key) { if (window.Android) Android.showWebToast(JSON.stringify(videos[key])); }\n"
                + "function report() { if (window.Android) Android.webPageUpdated(JSON.stringify(state)); }\n"
                + "window.addEventListener('load', report);\n"
                + "</script></body></html>\n";
    }

    private static String item(String home, JsonNode article) {
        return "<a class=\"item\" data-service=\"" + article.path("service").asBoolean() + "\" href=\"" + esc(home + "article/" + article.path("id").asText())
                + "\"><b>" + esc(article.path("title").asText()) + "</b><div class=\"sub\">" + esc(article.path("subTitle").asText()) + "</div></a>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String js(StandInServer server, Object value) {
        return server.toJson(value).replace("</", "<\\/");
    }

    /**
     * The HDK plugin page. init() answers onInitComplete (success, timeouts); with enablePreRoll,
     * and on startAdBreak, it runs one linear ad: onPauseRequest, onAdShow (bannerURL = the served
     * ad video), onLinearAdStart, then, when the ad time reaches its end, on stopAdBreak or after
     * 4 s, onLinearAdStop, onAdHide, onResumeRequest. adError answers onSessionEnd.
     */
    static String hdkPlugin(String base) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>HDK plugin</title></head>\n"
                + "<body style=\"margin:0;background:transparent\">\n<script>\n"
                + "var AD_URL = '" + base + "/media/ad.mp4';\n"
                + "var queue = [], sending = false, params = {}, inAd = false, adTimer = null;\n"
                + "function report(name, p) {\n"
                + "  var list = [];\n"
                + "  for (var k in (p || {})) list.push({name: k, value: String(p[k])});\n"
                + "  queue.push('hdk://' + encodeURIComponent(JSON.stringify({type: 'event', name: name, params: list})));\n"
                + "  if (!sending) next();\n"
                + "}\n"
                + "function next() {\n"
                + "  if (!queue.length) { sending = false; return; }\n"
                + "  sending = true;\n"
                + "  location.href = queue.shift();\n"
                + "  setTimeout(next, 100);\n"
                + "}\n"
                + "function showAd() {\n"
                + "  if (inAd) return;\n"
                + "  inAd = true;\n"
                + "  report('onPauseRequest');\n"
                + "  report('onAdShow', {bannerURL: AD_URL, adType: 'linear'});\n"
                + "  report('onLinearAdStart');\n"
                + "  adTimer = setTimeout(endAd, 4000);\n"
                + "}\n"
                + "function endAd() {\n"
                + "  if (!inAd) return;\n"
                + "  inAd = false;\n"
                + "  clearTimeout(adTimer);\n"
                + "  report('onLinearAdStop');\n"
                + "  report('onAdHide', {adType: 'linear'});\n"
                + "  report('onResumeRequest');\n"
                + "}\n"
                + "function init(json) {\n"
                + "  params = JSON.parse(json);\n"
                + "  report('onInitComplete', {success: true, adEventTimeout: 5, adProgressTimeout: 7, adErrorCallbackTimeout: 5});\n"
                + "  if (params.enablePreRoll) showAd();\n"
                + "}\n"
                + "function reset(json) { params = JSON.parse(json); if (params.enablePreRoll) showAd(); }\n"
                + "function reportLocation(json) {}\n"
                + "function startAdBreak(sec) { showAd(); }\n"
                + "function stopAdBreak() { endAd(); }\n"
                + "function updateVideoAdTime(cur, total) { if (inAd && total > 0 && cur >= total - 0.25) endAd(); }\n"
                + "function updateVideoState(state) {}\n"
                + "function updateVideoTime(sec) {}\n"
                + "function adError(msg) { inAd = false; clearTimeout(adTimer); report('onSessionEnd'); }\n"
                + "</script></body></html>\n";
    }
}
