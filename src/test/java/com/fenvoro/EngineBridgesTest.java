/*
 * Runs the engine's Java fetch bridges against a loopback HttpServer and a Robolectric shadow.
 * Each URLFetcher test sets up a fetcher through its NativeCallback setters. It then runs
 * StartNativeCallback on one engine thread with a time bound and checks the returned body, the
 * status and error text, and the request the server logged in seen. RelayFetcher's nativeInit is
 * replaced by EngineRelayFetcher, which logs its arguments, and its private onComplete is driven
 * by reflection. The icon tests pass IconLink arrays through a page's listener chain and into
 * IconLink.findBestMatchedIcon.
 */
package com.fenvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.IconLink;
import com.fenvoro.lemonade.NavigationHistoryInfo;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.lemonade.RelayFetcher;
import com.fenvoro.lemonade.URLFetcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.RelayResultCallback;

/** The engine's Java bridges: URLFetcher's HTTP fetch, RelayFetcher's relayed POST, page icon links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineBridgesTest.EngineRelayFetcher.class})
public class EngineBridgesTest {
    /** Records what RelayFetcher asks of the engine. */
    @Implements(RelayFetcher.class)
    public static class EngineRelayFetcher {
        /**
         * Static because Robolectric creates shadow instances itself, so the test can reach the
         * log only through the class; it outlives each test, so engineAnswersRelayedJsonPost
         * clears it before use.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected long nativeInit(String url, String method, String contentType, String arg4, String data) {
            // One line per call, with the arguments in order and joined by spaces, so a null
            // argument shows as the text null, as in the relay test's expected line.
            calls.add(url + " " + method + " " + contentType + " " + arg4 + " " + data);
            return 1L;
        }
    }

    private HttpServer server;
    private ExecutorService serverThreads;
    // One thread serves every start call, so a blocking StartNativeCallback runs off the test
    // thread and can be abandoned by the get timeout; stopServer's shutdownNow interrupts a call
    // still running.
    private final ExecutorService engineThread = Executors.newSingleThreadExecutor();
    // Appended to by server pool threads and read by the test thread, hence the synchronized list;
    // it holds one entry per request received.
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws IOException {
        serverThreads = Executors.newCachedThreadPool();
        // Port 0 asks the system for a free port, which url() reads back; backlog 0 lets the
        // system choose its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the /slow handler's sleep go on without holding up other requests.
        server.setExecutor(serverThreads);
        server.createContext("/", exchange -> {
            // The request is logged before any sleep or reply, so a request whose fetch times out
            // is still recorded.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " Host=" + exchange.getRequestHeaders().getFirst("Host")
                    + " X-Engine=" + exchange.getRequestHeaders().getFirst("X-Engine")
                    + " Content-Type=" + exchange.getRequestHeaders().getFirst("Content-Type") + " body=" + body);
            String path = exchange.getRequestURI().getPath();
            // /slow sleeps three seconds, ten times engineTimeoutEndsSlowFetch's 300 ms timeout;
            // when stopServer interrupts the sleep, the handler returns without replying.
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Only /missing gets a 404. Every other path, the proxied page included, gets café
            // encoded in ISO-8859-1 with a matching charset, so the fetcher must decode by the
            // declared charset: read as UTF-8, the byte for é is invalid and would not give back
            // café.
            if (path.equals("/missing")) reply(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            else reply(exchange, 200, "text/plain; charset=ISO-8859-1", "café".getBytes(StandardCharsets.ISO_8859_1));
        });
        server.start();
    }

    // Sends a fixed-length reply: sendResponseHeaders gets the exact byte count, and closing the
    // body stream in try-with-resources completes the exchange. X-Answer goes on every reply so
    // the first test can find it among the response headers.
    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("X-Answer", "42");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Stops the server at once, then interrupts handler threads, such as a /slow sleep, and any
    // StartNativeCallback still running on the engine thread.
    @After
    public void stopServer() {
        server.stop(0);
        serverThreads.shutdownNow();
        engineThread.shutdownNow();
    }

    // Builds a loopback URL on the port the server actually bound.
    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** StartNativeCallback on an engine thread, bounded: a lost wake-up would hang it. */
    private String start(URLFetcher fetcher) throws Exception {
        // The Future bounds the wait to 15 seconds; past that, get throws TimeoutException and the
        // test fails instead of blocking.
        Future<String> body = engineThread.submit(fetcher::StartNativeCallback);
        return body.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void engineFetchSendsRequestAndReadsAnswer() throws Exception {
        AppStart.launch("web-ui-host=webui.test");
        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback(url("/echo?q=1"));
        // Five seconds leaves ample room for a local reply, so isTimeoutNativeCallback must stay
        // false.
        fetcher.setTimeoutNativeCallback(5000);
        fetcher.addExtraHttpHeadersNativeCallback("X-Engine", "puffin");
        // Overrides the Host header: the server log shows Host=api.test although the connection
        // goes to 127.0.0.1.
        fetcher.setHostnameNativeCallback("api.test");
        // Post data turns the request into a POST with a form-urlencoded UTF-8 content type, as
        // the expected log line shows.
        fetcher.setPostDataNativeCallback("a=1&b=2");

        assertEquals("café", start(fetcher));
        // Exactly one request reached the server, with the query string, the extra header and the
        // body unchanged.
        assertEquals(Collections.singletonList("POST /echo?q=1 Host=api.test X-Engine=puffin"
                + " Content-Type=application/x-www-form-urlencoded; charset=utf-8 body=a=1&b=2"), seen);
        assertEquals(200, fetcher.getResponseCodeNativeCallback());
        // On a 200 the error message is empty, not null.
        assertEquals("", fetcher.getErrorMessageNativeCallback());
        assertFalse(fetcher.isTimeoutNativeCallback());
        boolean answer = false;
        // HttpServer's Headers store names with only the first letter in capitals, so X-Answer
        // arrives as X-answer; hence equalsIgnoreCase.
        for (URLFetcher.HttpHeader header : fetcher.getResponseHeadersNativeCallback())
            answer |= header.key.equalsIgnoreCase("X-Answer") && header.value.equals("42");
        assertTrue(answer);
    }

    @Test
    public void errorStatusKeepsBodyAndFailuresReportCodeZero() throws Exception {
        // A 404 is not a fetch failure: the body is still returned, and the error text is the
        // status's reason phrase.
        URLFetcher notFound = URLFetcher.getInstanceNativeCallback(url("/missing"));
        assertEquals("no such page", start(notFound));
        assertEquals(404, notFound.getResponseCodeNativeCallback());
        assertEquals("Not Found", notFound.getErrorMessageNativeCallback());

        // Stopping the server frees its port, so a new connection there is refused. That yields a
        // fetch that fails before any status, reported as code 0 with a nonempty message and no
        // timeout.
        int closedPort = server.getAddress().getPort();
        server.stop(0);
        URLFetcher refused = URLFetcher.getInstanceNativeCallback("http://127.0.0.1:" + closedPort + "/");
        // A failed fetch returns an empty body, not null.
        assertEquals("", start(refused));
        assertEquals(0, refused.getResponseCodeNativeCallback());
        assertFalse(refused.getErrorMessageNativeCallback().isEmpty());
        assertFalse(refused.isTimeoutNativeCallback());
    }

    @Test
    public void httpsFetchWithoutItsCertificateFileFailsAsAFetch() throws Exception {
        // No app_certificate/cacert.pem here: the names are still taken and the fetch reports its failure.
        AppStart.launch("web-ui-host=webui.test");
        // The loopback server speaks plain HTTP, so a TLS handshake with it cannot succeed either
        // way; the failure must still come back through the usual code and message.
        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback("https://127.0.0.1:" + server.getAddress().getPort() + "/");
        fetcher.setHostnameNativeCallback("api.test");
        fetcher.addHostnamesNativeCallback(new String[] {"cdn.test"});
        assertEquals("", start(fetcher));
        assertEquals(0, fetcher.getResponseCodeNativeCallback());
        assertFalse(fetcher.getErrorMessageNativeCallback().isEmpty());
    }

    @Test
    public void engineTimeoutEndsSlowFetch() throws Exception {
        // 300 ms against a 3000 ms sleep: the fetch has to end with isTimeout true and code 0,
        // well inside the 2-second bound checked below, so it was the engine timeout that ended
        // it.
        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback(url("/slow"));
        fetcher.setTimeoutNativeCallback(300);
        long began = System.nanoTime();
        assertEquals("", start(fetcher));
        assertTrue(System.nanoTime() - began < TimeUnit.SECONDS.toNanos(2));
        assertTrue(fetcher.isTimeoutNativeCallback());
        assertEquals(0, fetcher.getResponseCodeNativeCallback());
    }

    @Test
    public void systemHttpProxyCarriesTheFetch() throws Exception {
        // The default selector is process-wide, so it is saved here and restored in finally;
        // otherwise later tests would route through this proxy.
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes through the test server acting as an HTTP proxy, so the made-up
                // host puffin.example never has to resolve.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {}
        });
        try {
            URLFetcher fetcher = URLFetcher.getInstanceNativeCallback("http://puffin.example/page");
            assertEquals("café", start(fetcher));
            // Through a proxy, the request line carries the absolute URL. With no post data, the
            // fetch is a GET with no Content-Type, no extra header and an empty body.
            assertEquals(Collections.singletonList("GET http://puffin.example/page Host=puffin.example X-Engine=null"
                    + " Content-Type=null body="), seen);
        } finally {
            ProxySelector.setDefault(previous);
        }
    }

    @Test
    public void engineAnswersRelayedJsonPost() throws Exception {
        AppStart.launch("web-ui-host=webui.test");
        // Emptied here because earlier tests may have left lines in the static log.
        EngineRelayFetcher.calls.clear();
        List<RelayFetcher.RelayResponse> results = new ArrayList<>();
        RelayResultCallback callback = results::add;
        // The constructor alone reaches nativeInit: the expected line shows the URL, POST,
        // application/json, a null fourth argument and the body, in that order.
        RelayFetcher fetcher = new RelayFetcher("https://relay.test/api", "{\"a\":1}", callback);
        assertEquals(Collections.singletonList("https://relay.test/api POST application/json null {\"a\":1}"),
                EngineRelayFetcher.calls);

        // onComplete is private, so it is reached by reflection with its full parameter list: two
        // ints, header names, header values and a body.
        Method onComplete = RelayFetcher.class.getDeclaredMethod("onComplete",
                int.class, int.class, String[].class, String[].class, String.class);
        onComplete.setAccessible(true);
        // Header names and values come as parallel arrays; 201 and 7 land in statusCode and
        // resultCode of the single RelayResponse handed to the callback.
        onComplete.invoke(fetcher, 201, 7, new String[] {"Content-Type"}, new String[] {"application/json"}, "{}");
        assertEquals(1, results.size());
        assertEquals(201, results.get(0).statusCode);
        assertEquals(7, results.get(0).resultCode);
    }

    @Test
    public void iconLinksReachPageListenersAndBestIconIsChosen() throws Exception {
        // launch returns the controller; get() gives the started activity, whose home page holds
        // the current PuffinPage.
        CloudPhoneActivity home = (CloudPhoneActivity) AppStart.launch("web-ui-host=webui.test").get();
        PuffinPage page = home.homePage.getCurrentPage();
        List<IconLink[]> delivered = new ArrayList<>();
        // Every method of the listener must be implemented; only onIconLinksSet records anything.
        page.navigationObservers.addObserver(new PuffinPage.PageNavigationListener() {
            @Override public void onIconLinksSet(IconLink[] icons) { delivered.add(icons); }
            @Override public void onNewNavigation(PuffinPage p, String url, boolean replace) {}
            @Override public void onUrlChanged(PuffinPage p, String url) {}
            @Override public void onNavigationHistoryUpdated(NavigationHistoryInfo info) {}
            @Override public void onFaviconUrlChanged(String url) {}
            @Override public void onTitleChanged(PuffinPage p, String title) {}
        });

        IconLink[] icons = {
                new IconLink(IconLink.ICON_LINK_TYPE_FAVICON, "https://site.test/favicon.ico", new int[] {16}, new int[] {16}),
                new IconLink(IconLink.ICON_LINK_TYPE_TOUCH, "https://site.test/touch.png", new int[] {180, 64}, new int[] {180, 64}),
                new IconLink(IconLink.ICON_LINK_TYPE_TOUCH_PRECOMPOSED, "https://site.test/big.png", new int[] {128}, new int[] {128}),
        };
        // Delivery happens within this call, so delivered can be checked right after it.
        page.onBrowserPageDidSetIconLinksNativeCallback(icons);

        assertEquals(1, delivered.size());
        // The listener receives the same icons in the same order, exactly once.
        assertArrayEquals(icons, delivered.get(0));
        // 48x48 at ratio 2 is 9216 pixels: 64x64 (4096) is nearer than 128x128 (16384) or 16x16.
        assertSame(icons[1], IconLink.findBestMatchedIcon(delivered.get(0), IconLink.DESIRED_SHORTCUT_SIZE, 2f));
    }

    @Test
    public void customizedIconWinsAndSizelessIconsGiveTheFirst() {
        IconLink sizeless = new IconLink(IconLink.ICON_LINK_TYPE_FAVICON, "a", new int[0], new int[0]);
        IconLink custom = new IconLink(IconLink.ICON_LINK_TYPE_CUSTOMIZED, "c", new int[] {1}, new int[] {1});
        IconLink exact = new IconLink(IconLink.ICON_LINK_TYPE_TOUCH, "t", new int[] {48}, new int[] {48});
        // A customized icon is chosen over a touch icon of exactly 48 pixels, even though its only
        // size is 1x1 and it comes second.
        assertSame(custom, IconLink.findBestMatchedIcon(new IconLink[] {exact, custom}, IconLink.DESIRED_SHORTCUT_SIZE, 1f));
        // When no icon has sizes, none is nearer than another, and the first in the array is
        // returned.
        assertSame(sizeless, IconLink.findBestMatchedIcon(new IconLink[] {sizeless,
                new IconLink(IconLink.ICON_LINK_TYPE_TOUCH, "b", new int[0], new int[0])}, IconLink.DESIRED_SHORTCUT_SIZE, 1f));
        // An empty array gives null rather than throwing.
        assertEquals(null, IconLink.findBestMatchedIcon(new IconLink[0], IconLink.DESIRED_SHORTCUT_SIZE, 1f));
    }
}
