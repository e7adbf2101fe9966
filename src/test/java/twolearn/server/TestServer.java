package twolearn.server;

/**
 * The one backend stand-in of a test JVM, started on a free loopback port; the app reads its address from
 * the setting twolearn.host, set here. Robolectric's sandboxes share this class (see AppTestRunner).
 */
public final class TestServer {

    private static StubServer server;
    private static String seed;

    private TestServer() {
    }

    /**
     * Starts once per JVM on a port the OS picks, then publishes its address in twolearn.host.
     */
    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the server stand-in does not start", e);
            }
            System.setProperty("twolearn.host", server.host());
            // Kept as text so each reset parses fresh copies that share nothing with the live
            // data.
            seed = server.data().toString();
        }
        return server;
    }

    /** Puts these collections of the server's data back as they were when it started. */
    public static void reset(String... keys) {
        StubServer s = get();
        com.google.gson.JsonObject start = StubServer.GSON.fromJson(seed, com.google.gson.JsonObject.class);
        synchronized (s) {
            for (String key : keys) {
                s.data().add(key, start.get(key));
            }
        }
    }
}
