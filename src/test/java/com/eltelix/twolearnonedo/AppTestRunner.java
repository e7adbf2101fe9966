package com.eltelix.twolearnonedo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import twolearn.server.TestServer;

/**
 * Robolectric runner that starts the backend stand-in before any class of the app is loaded (unless
 * twolearn.host is given), and keeps the server's classes outside the sandbox so that every test sees the
 * same server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        if (System.getProperty("twolearn.host") == null) {
            TestServer.get();
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // These packages load outside the sandbox, so TestServer.get() is one object for every
        // test, and gson's classes are the same on both sides, letting tests read the server's
        // JsonObjects.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("twolearn.server")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
