/*
 * Stand-in for the Google Cloud Messaging client of the same name (a messaging service that no
 * registry serves): register hands out a registration id of this device for the sender, and
 * getMessageType reads the type a push broadcast carries (a plain message when it names none).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws java.io.IOException {
        // Derived offline from the package and sender ids, so it is the same on every call; the
        // real register asks the GCM server.
        String key = context.getPackageName() + ":" + String.join(",", senderIds);
        return "APA91" + UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", "");
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
