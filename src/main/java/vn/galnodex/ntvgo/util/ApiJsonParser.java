/*
 * Turns JSON from the server into the app's model objects, and in a few places writes what it
 * parses into the shared application state. The read helpers check that a field is present and not
 * JSON null through hasValue. They fall back to false, 0 or null and log any JSONException, so
 * callers get defaults rather than exceptions. The list parsers build on these helpers and on the
 * single-item parsers (parseNews, parseComment, parseHomeCategory), and those taking a JSONArray
 * return null only when that array is null. parseAppConfig, parseHomes and parseUser also store
 * results in MyApplication's app state, and news image URLs are rewritten to a size derived from
 * the screen width.
 */
package vn.galnodex.ntvgo.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ChoiceItem;
import vn.galnodex.ntvgo.model.Comment;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemChannel;
import vn.galnodex.ntvgo.model.ItemHome;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.model.ItemSchedule;
import vn.galnodex.ntvgo.model.ItemWeather;
import vn.galnodex.ntvgo.model.Option;
import vn.galnodex.ntvgo.model.UpdateConfig;

public class ApiJsonParser {

    /**
     * Returns true only when the object and tag are non-null, the key is present and its value
     * isn't JSON null; every read helper below checks this first, so a missing or null field
     * yields its default without throwing.
     */
    private static boolean hasValue(JSONObject jsonObject, String tag) {
        if (jsonObject == null) {
            return false;
        } else if (tag == null) {
            return false;
        } else if (!jsonObject.has(tag)) {
            return false;
        } else if (jsonObject.isNull(tag)) {
            return false;
        }
        return true;
    }

    /**
     * Gives false for a missing or null field and also when the value can't be read as a boolean;
     * the JSONException is printed and swallowed.
     */
    public static boolean readBoolean(JSONObject item, String tag) {
        if (!hasValue(item, tag)) {
            return false;
        }
        try {
            return item.getBoolean(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a WIDTHxHEIGHT string at a 16:9 ratio from the screen width using integer division: a
     * width of 1080 gives 9*1080/16 = 607, so "1080x607". Without screen metrics it falls back to
     * "500x281".
     */
    public static String getScreenImageSize() {
        ScreenMetrics metrics = MyApplication.getInstance().getConfig();
        String imageSize = metrics != null ? (metrics.getWidth() + "x" + (9 * (metrics.getWidth()) / 16)) : "500x281";
        return imageSize;
    }

    /**
     * Gives 0 both for a missing field and for an unreadable one, so callers can't tell a real 0
     * from an absent id.
     */
    public static int readInt(JSONObject item, String tag) {
        if (!hasValue(item, tag)) {
            return 0;
        }
        try {
            return item.getInt(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null for blank input or invalid JSON, so callers must null-check rather than catch.
     */
    public static JSONArray parseArray(String jsonString) {
        if (MyApplication.getInstance().isBlank(jsonString)) {
            return null;
        }
        try {
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the field is absent, null or not an array; the list parsers below treat
     * that null as no list and return null themselves.
     */
    public static JSONArray readArray(JSONObject item, String tag) {
        if (!hasValue(item, tag)) {
            return null;
        }
        try {
            return item.getJSONArray(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike parseArray, the text is trimmed before parsing, so surrounding whitespace doesn't
     * break it.
     */
    public static JSONObject parseObject(String jsonString) {
        if (MyApplication.getInstance().isBlank(jsonString)) {
            return null;
        }
        try {
            return new JSONObject(jsonString.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for an absent, null or non-object field; parseComment, parseNews and the root-level
     * parsers rely on this to skip optional nested objects.
     */
    public static JSONObject readObject(JSONObject item, String tag) {
        if (!hasValue(item, tag)) {
            return null;
        }
        try {
            return item.getJSONObject(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null for an absent or JSON-null field, which is not the same as an empty string; the model
     * constructors receive these nulls as they are.
     */
    public static String readString(JSONObject item, String tag) {
        if (!hasValue(item, tag)) {
            return null;
        }
        try {
            return item.getString(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the app configuration and replaces the header-player list and AppConfig held in the
     * app state; a null root changes nothing.
     */
    public static void parseAppConfig(JSONObject root) {
        if (root == null) {
            return;
        }
        String appId = readString(root, "app_id");
        String appName = readString(root, "app_name");
        String logo = readString(root, "logo");
        String background = readString(root, "background");
        String bgHeader = readString(root, "bg_header");
        String bgLaunch = readString(root, "bg_launch");
        String videoView = readString(root, "video_view");
        String info = readString(root, "info");
        String linkShare = readString(root, "link_share");
        String secretKey = readString(root, "secret_key");
        String apiUrl = readString(root, "api_url");

        //Header Player
        ArrayList<ChoiceItem> list = new ArrayList<>();
        JSONArray jsonArray = readArray(root, "header_player");
        // Each entry is parsed in its own try, so one malformed entry is skipped while the rest
        // are kept; with no "header_player" array the state still receives an empty list.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String key = readString(item, "key");
                    String value = readString(item, "value");
                    ChoiceItem choiceItem = new ChoiceItem(key, value);
                    list.add(choiceItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        MyApplication.getInstance().getAppState().setHeaderPlayer(list);

        AppConfig config = new AppConfig(appId, appName, logo, background, bgHeader, bgLaunch, videoView, info, linkShare);
        MyApplication.getInstance().getAppState().setAppConfig(config);

        MyApplication.getInstance().setSecretKey(appId);
        MyApplication.getInstance().setLanguage(secretKey);
        MyApplication.getInstance().setDeviceId(apiUrl);
    }

    /**
     * The try wraps the whole loop, so a non-object entry stops parsing and the entries read so
     * far are returned; every item is built with its last constructor argument fixed to true.
     */
    public static ArrayList<ItemAuction> parseAuctions(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<ItemAuction> list = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                int groupId = readInt(item, "group_id");
                int channelId = readInt(item, "channel_id");
                String name = readString(item, "name");
                String image = readString(item, "image");
                ItemAuction obj = new ItemAuction(groupId, channelId, name, image, true);
                list.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A bad entry stops the loop with a partial list, as in parseAuctions; the optional
     * live-stream fields are applied through setters after construction.
     */
    public static ArrayList<ItemChannel> parseChannels(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<ItemChannel> list = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                int id = readInt(item, "id");
                String image = readString(item, "image");
                String name = readString(item, "name");
                String type = readString(item, "type");
                String url = readString(item, "url");

                //Live Stream
                String link = readString(item, "link");
                String youtubeUrl = readString(item, "youtube_url");
                String thumb = readString(item, "thumb");

                ItemChannel obj = new ItemChannel(id, name, image, type, url);
                // The "link" value is stored both as the link and as the stream URL.
                obj.setLink(link);
                obj.setStreamUrl(link);
                obj.setYoutubeUrl(youtubeUrl);
                obj.setThumb(thumb);
                list.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Empty comment objects, for which parseComment returns null, are left out; a bad entry stops
     * the loop and keeps what was already parsed.
     */
    public static ArrayList<Comment> parseComments(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<Comment> commentList = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                Comment comment = parseComment(item);
                if (comment != null) {
                    commentList.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentList;
    }

    /**
     * Returns null for a null or empty object. When "user" is missing, the comment still gets a
     * ConfigInfo from the no-argument constructor with no id, name or avatar set, so the author
     * passed on is never null.
     */
    public static Comment parseComment(JSONObject item) {
        if (item == null || item.length() == 0) {
            return null;
        }
        int id = readInt(item, "id");
        String message = readString(item, "message");
        String createdAt = readString(item, "created_at");
        JSONObject author = readObject(item, "user");
        int authorId = 0;
        ConfigInfo userApp = new ConfigInfo();
        if (author != null) {
            authorId = readInt(author, "id");
            String fullname = readString(author, "fullname");
            String avatar = readString(author, "avatar");
            userApp.setId(authorId);
            userApp.setFullname(fullname);
            userApp.setAvatar(avatar);
        }
        String timeAgo = readString(item, "timeago");
        String subData = readString(item, "subdata");

        Comment mainComment = new Comment(id, message, createdAt, userApp, timeAgo, subData);
        return mainComment;
    }

    /**
     * Banners with a blank image are skipped. The id is read as a string here, unlike the int ids
     * used elsewhere.
     */
    public static ArrayList<Option> parseBanners(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<Option> bannerList = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                String id = readString(item, "id");
                String name = readString(item, "name");
                String image = readString(item, "image");
                String imageThumb = readString(item, "image_thumb");
                if (MyApplication.getInstance().isBlank(image)) {
                    continue;
                }
                Option obj = new Option(id, name, image, imageThumb);
                bannerList.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bannerList;
    }

    /**
     * Maps one category object; child categories are attached by parseHomeCategories, not here.
     */
    public static ItemHomeCategory parseHomeCategory(JSONObject item) {
        if (item == null) {
            return null;
        }
        int id = readInt(item, "id");
        int style = readInt(item, "style");
        String info = readString(item, "info");
        String type = readString(item, "type");
        String name = readString(item, "name");
        String image = readString(item, "image");
        // Rewrites "100x100" in the image URL to "500x281", e.g. ".../100x100/a.jpg" becomes
        // ".../500x281/a.jpg"; URLs without that text pass through unchanged.
        String newImage = image != null ? image.replace("100x100", "500x281") : image;
        String url = readString(item, "url");
        String alias = readString(item, "alias");
        String channel = readString(item, "channel");
        String webview = readString(item, "webview");
        String banner = readString(item, "banner");
        boolean isLive = readBoolean(item, "is_live");
        int childId = readInt(item, "category_id");
        ItemHomeCategory category = new ItemHomeCategory(id, style, info, name, newImage, type, url, alias, channel, webview, banner, isLive, childId);
        return category;
    }

    /**
     * Children come from each item's "childs" array and are parsed one level deep only, so a
     * "childs" array inside a child is ignored. A category with no such array gets an empty child
     * list, never null, and a bad entry ends parsing with a partial list.
     */
    public static ArrayList<ItemHomeCategory> parseHomeCategories(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<ItemHomeCategory> homeCategories = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                ItemHomeCategory category = parseHomeCategory(item);
                JSONArray childArr = readArray(item, "childs");
                ArrayList<ItemHomeCategory> childs = new ArrayList<>();
                if (childArr != null) {
                    for (int j = 0; j < childArr.length(); j++) {
                        JSONObject childItem = childArr.getJSONObject(j);
                        ItemHomeCategory child = parseHomeCategory(childItem);
                        childs.add(child);
                    }
                }
                category.setChilds(childs);
                homeCategories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeCategories;
    }

    /**
     * Reads the "data" array of home sections and returns null when the root or that array is
     * missing.
     */
    public static ArrayList<ItemHome> parseHomes(JSONObject root) {
        if (root == null) {
            return null;
        }
        JSONArray arr = readArray(root, "data");
        if (arr == null) {
            return null;
        }
        ArrayList<ItemHome> homeList = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                String title = readString(item, "title");
                String type = readString(item, "type");

                //Check live channel
                ArrayList<ItemAuction> auctionList = null;
                ArrayList<ItemNews> newsList = null;
                // A "horizontal_live" section is parsed as auctions and leaves newsList null;
                // every other type is parsed as news and leaves auctionList null, so consumers
                // must pick the list by type.
                if (type != null && type.equals("horizontal_live")) {
                    auctionList = parseAuctions(readArray(item, "items"));
                    // This only ever sets the live flag to true; a later response without live
                    // items doesn't clear it here.
                    if (auctionList != null && auctionList.size() > 0) {
                        MyApplication.getInstance().getAppState().setHasLive(true);
                    }
                } else {
                    newsList = parseNewsList(readArray(item, "items"));
                }

                ItemHome home = new ItemHome(title, type, newsList, auctionList);
                homeList.add(home);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeList;
    }

    /**
     * Adds detail fields to an existing channel and returns that same object, or null if either
     * argument is null.
     */
    public static ItemChannel fillChannel(JSONObject item, ItemChannel obj) {
        if (item == null || obj == null) {
            return null;
        }
        String livestreamType = readString(item, "livestream_type");
        String image = readString(item, "image");
        String youtubeUrl = readString(item, "youtube_url");
        JSONArray jsonArray = readArray(item, "items");
        ArrayList<ChoiceItem> list;
        // With no "items" array the channel's current items are left untouched; with one, they are
        // replaced by the new list, which may be empty.
        if (jsonArray != null) {
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject childItem = jsonArray.getJSONObject(i);
                    String src = readString(childItem, "src");
                    String title = readString(childItem, "title");
                    // Entries lacking a src or a title are dropped, and the first entry kept sets
                    // the channel link; e.g. items [{src:"",title:"HD"},{src:"a",title:"SD"}] set
                    // the link to "a".
                    if (MyApplication.getInstance().isBlank(src) || MyApplication.getInstance().isBlank(title)) {
                        continue;
                    }
                    if (list.isEmpty()) {
                        obj.setLink(src);
                    }

                    ChoiceItem choiceItem = new ChoiceItem(title, src);
                    list.add(choiceItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            obj.setItems(list);
        }
        obj.setLivestreamType(livestreamType);
        // Thumb and YouTube URL are overwritten even when the fields are absent, so they can
        // become null.
        obj.setThumb(image);
        obj.setYoutubeUrl(youtubeUrl);
        return obj;
    }

    /**
     * The image size is worked out once and shared by every item; a bad entry ends the loop with a
     * partial list.
     */
    public static ArrayList<ItemNews> parseNewsList(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<ItemNews> newsList = new ArrayList<>();
        String imageSize = getScreenImageSize();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                ItemNews news = parseNews(item, imageSize);
                if (news != null) {
                    newsList.add(news);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsList;
    }

    /**
     * A null imageSize makes it compute the screen-based size itself, so it can also be called
     * directly on single items.
     */
    public static ItemNews parseNews(JSONObject item, String imageSize) {
        if (item == null) {
            return null;
        }
        if (imageSize == null) {
            imageSize = getScreenImageSize();
        }

        String id = readString(item, "id");
        String title = readString(item, "title");
        String image = readString(item, "image");
        // Both "100x100" and "320x320" in the image URL become the screen size; on a
        // 720-pixel-wide screen, ".../320x320/b.jpg" becomes ".../720x405/b.jpg".
        String newImage = image != null ? image.replace("100x100", imageSize).replace("320x320", imageSize) : image;
        String description = readString(item, "sapo");
        String publishDate = readString(item, "publishDate");
        String views = readString(item, "views");
        String comment = readString(item, "comment");
        String iconType = readString(item, "icon_type");
        String file = readString(item, "file");
        String type = readString(item, "type");
        String url = readString(item, "url");
        String youtubeUrl = readString(item, "youtube_url");
        String timeAgo = readString(item, "timeago");
        String fullText = readString(item, "fulltext");

        // Without a "category" object, or with one that has no name, the name is "" rather than
        // null and the category id stays 0.
        JSONObject categoryObj = readObject(item, "category");
        String category = "";
        int childId = 0;
        if (categoryObj != null) {
            category = readString(categoryObj, "name");
            if (category == null) category = "";
            childId = readInt(categoryObj, "id");
        }
        String relates = readString(item, "relates");
        String webView = readString(item, "webview");

        String contentType = readString(item, "content_type");
        String galleryUrl = readString(item, "gallery");
        String cardType = readString(item, "card_type");
        int channelId = readInt(item, "channel_id");
        boolean isLive = readBoolean(item, "is_live");
        ItemNews news = new ItemNews(id, newImage, title, description,
                fullText, views, comment, file, type, url, youtubeUrl,
                timeAgo, category, relates, publishDate, contentType,
                webView, iconType, galleryUrl, cardType, channelId);
        news.setLive(isLive);
        news.setCategoryId(childId);
        news.setUpdateAt(readString(item, "update_at"));
        return news;
    }

    /**
     * The constructor takes program first, then sync, frame and code, which differs from the order
     * the fields are read, so match its order when adding fields. A bad entry stops the loop with
     * a partial list.
     */
    public static ArrayList<ItemSchedule> parseSchedules(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        ArrayList<ItemSchedule> list = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                String itemId = readString(item, "item_id");
                int sync = readInt(item, "sync");
                String code = readString(item, "code");
                String frame = readString(item, "frame");
                String program = readString(item, "program");
                String description = readString(item, "description");
                boolean live = readBoolean(item, "live");
                boolean playback = readBoolean(item, "playback");
                String apiUrl = readString(item, "api_url");
                String liveUrl = readString(item, "live_url");

                ItemSchedule schedule = new ItemSchedule(program, sync, frame, code, description, itemId, live, playback, apiUrl, liveUrl);
                list.add(schedule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Slides come from the "dataSlide" array and get the same parsing and image resizing as other
     * news.
     */
    public static ArrayList<ItemNews> parseSlideNews(JSONObject root) {
        if (root == null) {
            return null;
        }
        JSONArray arr = readArray(root, "dataSlide");
        if (arr == null) {
            return null;
        }
        return parseNewsList(arr);
    }

    /**
     * A user is accepted only with a non-blank email and access token; otherwise null is returned
     * and the stored user isn't touched.
     */
    public static ConfigInfo parseUser(JSONObject data) {
        if (data == null) {
            return null;
        }
        int id = readInt(data, "id");
        String email = readString(data, "email");
        String avatar = readString(data, "avatar");
        String phone = readString(data, "phone");
        String fullname = readString(data, "fullname");
        String gender = readString(data, "gender");
        String address = readString(data, "address");
        String birthday = readString(data, "birthday");
        String fbId = readString(data, "fb_id");
        String accessToken = readString(data, "access_token");
        String fbToken = readString(data, "fb_token");
        String role = readString(data, "role");
        String maxStream = readString(data, "max_stream_quality");
        boolean isLive = readBoolean(data, "is_live");

        if (MyApplication.getInstance().isBlank(email) || MyApplication.getInstance().isBlank(accessToken)) {
            return null;
        }
        ConfigInfo object = new ConfigInfo(id, email, avatar, phone, fullname, gender, address, birthday, fbId, accessToken, fbToken, role, maxStream, isLive);
        // A valid user becomes the current user in the app state as a side effect of parsing.
        MyApplication.getInstance().getAppState().setUser(object);
        return object;
    }

    /**
     * Null when "config" is missing or empty, so callers can treat null as no update information;
     * a missing version reads as 0.
     */
    public static UpdateConfig parseUpdateConfig (JSONObject root) {
        if (root == null) {
            return null;
        }
        JSONObject configJson = readObject(root, "config");
        if (configJson == null || configJson.length() == 0) {
            return null;
        }
        int version = readInt(configJson, "version");
        String title = readString(configJson, "title");
        String message = readString(configJson, "message");
        String url = readString(configJson, "url");

        UpdateConfig updateConfig = new UpdateConfig(version, title, message, url);
        return updateConfig;
    }

    /**
     * Reads the nested "weather" object and returns null without it; the temperatures stay strings
     * as sent.
     */
    public static ItemWeather parseWeather(JSONObject root) {
        if (root == null) {
            return null;
        }
        JSONObject item = readObject(root, "weather");
        if (item == null) {
            return null;
        }

        String city = readString(item, "city");
        String high = readString(item, "high");
        String low = readString(item, "low");
        String current = readString(item, "current");
        String text = readString(item, "text");
        String icon = readString(item, "icon");

        ItemWeather weather = new ItemWeather(city, high, low, current, text, icon);
        return weather;
    }

}
