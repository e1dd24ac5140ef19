/*
 * Contract for handlers that parse a raw response string and keep an associated Runnable.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors;

import org.json.JSONException;

public interface ResponseProcessor {
    public void processResponse(String response) throws JSONException;
    public void setRunnable(Runnable runnable);
    public Runnable getRunnable();
}
