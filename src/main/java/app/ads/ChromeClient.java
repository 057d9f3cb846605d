/*
 * Handles JavaScript prompts from the web activity's pages. Prompts that use the bridge protocol
 * go by reflection to static Java methods; all other prompts get the default WebChromeClient
 * handling.
 */
package app.ads;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norladex.star.self.WebActivity;
import com.norladex.star.utils.jsbridge.JSBridge;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Answers the pages' prompt("<Protocol>://<Module>/<method>?<json>") by calling the registered
 * module's static method(WebActivity, JSONObject) and returning what it gives as the prompt value.
 */
public class ChromeClient extends WebChromeClient {
    private final WebActivity activity;

    public ChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        String prefix = JSBridge.getConfig().getProtocol() + "://";
        // A null message, or one without the protocol prefix, goes to the default handling.
        if (message == null || !message.startsWith(prefix)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        String answer = "";
        try {
            String call = message.substring(prefix.length());
            int q = call.indexOf('?');
            // Module/load?{"a":1} gives path ["Module","load"] and the JSON {"a":1}. Without a '?'
            // the method gets an empty JSONObject.
            String json = q < 0 ? "" : call.substring(q + 1);
            String[] path = (q < 0 ? call : call.substring(0, q)).split("/");
            // An unknown module, a path without a method part, a method without the (WebActivity,
            // JSONObject) signature or invalid JSON each throw. All of them end in the catch, and
            // the page gets an empty answer.
            Class<?> module = JSBridge.getConfig().getModule(path[0]);
            Method method = module.getMethod(path[1], WebActivity.class, JSONObject.class);
            // The null target means the method must be static; a null return leaves the answer
            // empty.
            Object value = method.invoke(null, activity, json.length() == 0 ? new JSONObject() : new JSONObject(json));
            if (value != null) {
                answer = value.toString();
            }
        } catch (Exception e) {
            AdLog.error("bridge call failed: " + message, e);
        }
        // Always answered, or the page would wait on its prompt.
        result.confirm(answer);
        return true;
    }
}
