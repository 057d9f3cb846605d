/*
 * Holds the single push-notification configuration and decides when and what to push. parseConfig
 * fills the singleton from a JSON string and preloads image urls. shouldPush checks the hour
 * window, the silence thresholds and the stored push history, and records a push whenever it
 * returns true. randomMessage, randomDelay and randomImageUrl then pick the content and the delay
 * at random. Push history lives in PreferenceStore under last_push_index, last_push_time and
 * last_second_push_time.
 */
package app.ads;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushConfig {

    /**
     * The single instance is created eagerly, and the constructor is private, so getInstance is
     * the way to reach it.
     */
    private static PushConfig instance = new PushConfig();

    /**
     * These inner classes are non-static, so each PushMessage and ImageInfo holds a reference to
     * the PushConfig that created it.
     */
    public class PushMessage {
        public String title;
        public String desc;
    }

    public class ImageInfo {
        public String url;
        public String language;
        public String resolution;
        public String type;
    }

    public int id;

    public List<PushMessage> messages;
    public List<ImageInfo> images;

    public int rule;
    /**
     * localTime holds 'start-end' hours, silenceTime a comma list of hour thresholds and
     * delayRange a 'min-max' pair, as read by shouldPush and randomDelay.
     */
    public String localTime;
    public String silenceTime;
    public String delayRange;

    private PushConfig() {

    }

    public static PushConfig getInstance() {
        return instance;
    }

    public void parseConfig(String config) {
        String language = AppConfig.languageCode;
        PushConfig pushConfig = PushConfig.getInstance();
        try {
            // The scalar fields are written first, so a parse error part way through leaves them
            // updated while the lists keep their earlier values.
            JSONObject json = new JSONObject(config);
            pushConfig.id = json.optInt("id");
            pushConfig.rule = json.optInt("rule");
            pushConfig.localTime = json.optString("localtime");
            pushConfig.silenceTime = json.optString("silencetime");
            pushConfig.delayRange = json.optString("delay");

            JSONArray msgList = json.optJSONArray("info");
            JSONArray imgList = json.optJSONArray("img");

            // The lists are replaced only when the new array is non-empty. A missing or empty
            // array keeps the previous messages or images.
            if (msgList != null && msgList.length() > 0) {
                PushMessage message;
                List<PushMessage> messages = new ArrayList<PushMessage>();
                for (int i = 0; i < msgList.length(); i++) {
                    JSONObject msg = msgList.getJSONObject(i);
                    message = new PushMessage();
                    // Localized text is used only if both keys exist for the current language,
                    // such as title_fr and desc_fr. Otherwise both fields fall back to the plain
                    // keys.
                    if (msg.has("title_" + language) && msg.has("desc_" + language)) {
                        message.title = msg.optString("title_" + language);
                        message.desc = msg.optString("desc_" + language);
                    } else {
                        message.title = msg.optString("title");
                        message.desc = msg.optString("desc");
                    }
                    messages.add(message);
                }

                this.messages = messages;
            }

            if (imgList != null && imgList.length() > 0) {
                ImageInfo imageInfo;
                List<ImageInfo> images = new ArrayList<ImageInfo>();
                for (int i = 0; i < imgList.length(); i++) {
                    JSONObject msg = imgList.getJSONObject(i);
                    imageInfo = new ImageInfo();
                    imageInfo.url = msg.optString("imgurl");
                    imageInfo.language = msg.optString("language");
                    imageInfo.resolution = msg.optString("resolution");
                    imageInfo.type = msg.optString("type");

                    images.add(imageInfo);

                    // Images with an empty url stay in the list but are not preloaded.
                    if (!TextUtils.isEmpty(imageInfo.url)) {
                        ImageLoader.getInstance().preload(AppConfig.buildResourceUrl(AppConfig.serverDomain,
                                imageInfo.url));
                    }
                }

                this.images = images;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public PushMessage randomMessage() {
        // Each message is equally likely, and the result is null when none has been parsed.
        if (messages != null && messages.size() > 0) {
            int index = new Random().nextInt(messages.size());
            return messages.get(index);
        } else {
            return null;
        }
    }

    /**
     * A true result also stores "last_push_index" and "last_push_time", so call this only when a
     * push will follow. elapsedHours is hours since the last app start, e.g. 5400000 ms gives 1.5.
     */
    public boolean shouldPush() {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
        double lastStartTime = PreferenceStore.getInstance().getLastAppStartTime();
        double now = System.currentTimeMillis();
        double elapsedHours = (now - lastStartTime) / (1000 * 60 * 60);
        long lastPushTime = PreferenceStore.getInstance().getLong("last_push_time");
        AdLog.log("push hasPush lastStartTime=" + lastStartTime);
        AdLog.log("push hasPush currentTime=" + now);
        AdLog.log("push hasPush minTime=" + elapsedHours);
        AdLog.log("push hasPush localtime=" + localTime);
        AdLog.log("push hasPush silencetime=" + silenceTime);
        AdLog.log("push hasPush last_push_index=" + PreferenceStore.getInstance().getIntWithDefault("last_push_index", -1));

        // At most one push is allowed per three minutes. With last_push_time 120000 ms ago, now
        // minus 180000 is still below it, so the result is false.
        if (System.currentTimeMillis() - 3 * 60 * 1000 < lastPushTime) {
            AdLog.log("The interval between two times push is less than 3 minutes");
            return false;
        }

        if (lastStartTime == -1) {
            return false;
        } else {
            if (TextUtils.isEmpty(localTime)) {
                AdLog.log("the localtime of push is null");
                return false;
            }
            String[] hours = localTime.split("-");
            if (hours != null && hours.length == 2) {
                // Non-numeric hours throw NumberFormatException out of this method. The window
                // includes startHour and excludes endHour, so '9-21' allows 9:00 to 20:59, and a
                // window such as '22-6' never matches.
                int startHour = Integer.parseInt(hours[0]);
                int endHour = Integer.parseInt(hours[1]);
                if (currentHour >= startHour && currentHour < endHour) {
                    String[] thresholds = silenceTime.split(",");
                    if (thresholds != null && thresholds.length > 0) {
                        int last_push_index = PreferenceStore.getInstance().getIntWithDefault("last_push_index", -1);
                        // Each threshold but the last opens a band up to the next threshold,
                        // checked only when its index is above last_push_index. With silenceTime
                        // '2,6,24' and 3 h elapsed, band 0 (2 to 6) fires and stores index 0. At 7
                        // h, band 1 fires.
                        for (int i = 0; i < thresholds.length; i++) {
                            if (i == thresholds.length - 1) {
                                // The last threshold ignores last_push_index and can fire again.
                                // Once a last-band push is recorded after the latest start,
                                // elapsed time is measured from that push, so with 24 it fires
                                // again 24 hours after each such push.
                                long last_second_push_time = PreferenceStore.getInstance().getLong("last_second_push_time");
                                if (last_second_push_time > 0) {
                                    if (last_second_push_time > lastStartTime) {
                                        elapsedHours = (now - last_second_push_time) / (1000 * 60 * 60);
                                    }
                                }
                                int threshold = Integer.parseInt(thresholds[i]);
                                AdLog.log("push hasPush last_second_push_time=" + last_second_push_time);
                                AdLog.log("push hasPush minTime=" + elapsedHours);
                                AdLog.log("push hasPush data1=" + threshold);
                                if (elapsedHours >= threshold) {
                                    PreferenceStore.getInstance().putInt("last_push_index", i);
                                    PreferenceStore.getInstance().putLong("last_push_time", System.currentTimeMillis());
                                    PreferenceStore.getInstance().putLong("last_second_push_time", System.currentTimeMillis());

                                    return true;
                                }
                            } else {
                                if (i > last_push_index) {
                                    int threshold = Integer.parseInt(thresholds[i]);
                                    int nextThreshold = Integer.parseInt(thresholds[i + 1]);
                                    if (elapsedHours >= threshold && elapsedHours <= nextThreshold) {
                                        PreferenceStore.getInstance().putInt("last_push_index", i);
                                        PreferenceStore.getInstance().putLong("last_push_time", System.currentTimeMillis());
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    AdLog.log("current time out of the localtime");
                    return false;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    public int randomDelay() {
        if (!TextUtils.isEmpty(delayRange)) {
            String[] parts = delayRange.split("-");
            if (parts != null && parts.length == 2) {
                // '10-20' gives min 10 and gap 10, so the result is 10 to 19 and never max itself,
                // while '5-5' gives 5. A missing, malformed or reversed range gives 15 to 19, but
                // non-numeric parts throw instead.
                int min = Integer.parseInt(parts[0]);
                int max = Integer.parseInt(parts[1]);
                int gap = max - min;
                if (min >= 0 && gap >= 0) {
                    int offset = gap > 0 ? new Random().nextInt(gap) : 0;
                    return min + offset;
                } else {
                    return 15 + new Random().nextInt(5);
                }
            } else {
                return 15 + new Random().nextInt(5);
            }
        } else {
            return 15 + new Random().nextInt(5);
        }
    }

    /**
     * Prefers images whose language equals AppConfig.languageCode, then "en", and returns null if
     * neither matches. A returned url may be empty.
     */
    public String randomImageUrl() {
        if (images == null) {
            return null;
        }

        // Urls of the matching language are collected with duplicates kept, so an image listed
        // twice is twice as likely to be picked.
        List<String> list = new ArrayList<String>();
        for (ImageInfo info : images) {
            if (!TextUtils.isEmpty(AppConfig.languageCode)
                    && AppConfig.languageCode.equals(info.language)) {
                list.add(info.url);
            }
        }

        if (list.size() == 0) {
            for (ImageInfo info : images) {
                if ("en".equals(info.language)) {
                    list.add(info.url);
                }
            }
        }

        if (list.size() > 0) {
            int index = new Random().nextInt(list.size());
            return list.get(index);
        } else {
            return null;
        }
    }
}
