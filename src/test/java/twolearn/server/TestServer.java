package twolearn.server;

/**
 * The one backend stand-in of a test JVM, started on a free loopback port; the app reads its address from
 * the setting twolearn.host, set here. Robolectric's sandboxes share this class (see AppTestRunner).
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the server stand-in does not start", e);
            }
            System.setProperty("twolearn.host", server.host());
        }
        return server;
    }
}
