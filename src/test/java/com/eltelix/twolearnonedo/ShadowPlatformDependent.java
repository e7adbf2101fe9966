package com.eltelix.twolearnonedo;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 learns the Android version by loading Build.VERSION through the JVM's system class loader. In a
 * test JVM that loader holds the plain framework jar, whose Build cannot start outside Robolectric's sandbox,
 * so RxJava reads the version as it would on a device: from the Build class the app sees.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        // Read inside Robolectric's sandbox, so RxJava gets the SDK level this test runs under
        // instead of failing to load Build.
        return Build.VERSION.SDK_INT;
    }
}
