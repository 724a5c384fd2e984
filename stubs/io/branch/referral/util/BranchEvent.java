/*
 * Stand-in for the Branch SDK (attribution), not the real library: only what the app calls; events
 * are logged, no server. See README.md.
 */
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchEvent {

    private final String eventName;
    private final JSONObject data = new JSONObject();

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this(event.name());
    }

    public BranchEvent(String eventName) {
        this.eventName = eventName;
    }

    public BranchEvent setTransactionID(String transactionID) {
        return put("transaction_id", transactionID);
    }

    public BranchEvent setDescription(String description) {
        return put("description", description);
    }

    public BranchEvent addCustomDataProperty(String name, String value) {
        return put(name, value);
    }

    private BranchEvent put(String name, String value) {
        try {
            data.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns true even when no Branch instance exists, unlike the real SDK, which then returns
     * false.
     */
    public boolean logEvent(Context context) {
        Log.i("BranchStandIn", "event " + eventName + " " + data);
        return true;
    }
}
