/*
 * Builds JSON analytics events and posts them in the background to the stat server. Every event
 * starts from baseEvent, which adds the app key, device id, publisher, region, language and
 * current time. track adds page, type, action and ad fields; sendActiveEvent sends the base alone.
 * A successful post is ignored and a failed one is only logged.
 */
package app.ads;

import com.norladex.star.data.SelfAdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Posts self-ad events (show, click, install) and the first-run active event as JSON to the stat
 * server, AppConfig.buildStatUrl(serverDomain).
 */
public final class EventTracker {

    private static EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String page, String type, String action, SelfAdData ad) {
        try {
            JSONObject event = baseEvent("ad");
            // putOpt skips null values, so a missing page, type or ad field is left out rather
            // than sent as null.
            event.putOpt("page", page);
            event.putOpt("type", type);
            event.putOpt("action", action);
            if (ad != null) {
                event.putOpt("name", ad.name);
                event.putOpt("pkg", ad.pkgname);
                event.putOpt("res", ad.res);
                event.putOpt("task", ad.tasktype);
            }
            post(event);
        } catch (JSONException e) {
            AdLog.error("track error", e);
        }
    }

    public void sendActiveEvent() {
        try {
            post(baseEvent("active"));
        } catch (JSONException e) {
            AdLog.error("active event error", e);
        }
    }

    private JSONObject baseEvent(String event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", event);
        json.putOpt("key", AppConfig.appKey);
        // Reads the static app context, so AppInitializer.appContext has to be set before any
        // event is built.
        json.putOpt("did", DeviceInfo.getDeviceId(AppInitializer.appContext));
        json.putOpt("pubid", AppConfig.pubId);
        json.putOpt("geo", AppConfig.regionCode);
        json.putOpt("lang", AppConfig.languageCode);
        // Client clock, in milliseconds since the epoch.
        json.put("time", System.currentTimeMillis());
        return json;
    }

    private void post(final JSONObject event) {
        AdLog.debug("event " + event);
        // The URL is rebuilt from the current serverDomain on every post, so a domain change
        // applies to the next event.
        HttpHelper.postAsync(new HttpRequest(AppConfig.buildStatUrl(AppConfig.serverDomain)), event.toString(), new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
            }

            @Override
            public void onFailure(HttpRequest request, IOException e) {
                AdLog.error("event post failed", e);
            }
        });
    }
}
