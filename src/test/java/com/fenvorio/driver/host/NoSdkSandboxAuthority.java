/*
 * A Robolectric shadow named by class name, since the class is not in the public SDK; it answers
 * that no intent is a sandbox-activity intent.
 */
package com.fenvorio.driver.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host setup: ActivityThread.performLaunchActivity (SDK 35) calls this with a context that is null under Robolectric. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
