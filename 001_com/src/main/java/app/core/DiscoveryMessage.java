package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The datagram a receiving phone multicasts so that senders find it: its name, address, what it
 * does ("receive") and the protocol version, as one JSON object.
 */
public class DiscoveryMessage {
    public String name;
    public String address;
    public String action = "";
    public String version;

    public DiscoveryMessage() {
    }

    /** Reads a datagram; a malformed one gives an empty action, which no receiver answers. */
    public DiscoveryMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            name = json.optString("name", null);
            address = json.optString("address", null);
            action = json.optString("action", "");
            version = json.optString("version", null);
        } catch (JSONException e) {
            // not an announcement
        }
    }

    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("address", address);
            json.put("action", action);
            json.put("version", version);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
