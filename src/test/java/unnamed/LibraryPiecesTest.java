/*
 * Exercises several self-contained pieces of unnamed, one test each, under Robolectric with a
 * plain Application so that Android views and okhttp objects can be built off a device. Each test
 * builds its own inputs and checks one known output, so the tests share no state and can run in
 * any order. Collector is the one shared helper: it records what a stream delivers, in delivery
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.net.SocketFactory;

import okhttp3.Address;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One short test for each library piece of unnamed that works on its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryPiecesTest {

    @Test
    public void digestAuthenticatorAnswersTheRfc2617Challenge() {
        Request request = new Request.Builder().url("http://www.example.com/dir/index.html").build();
        // The challenge carries the example values of RFC 2617, sent as a 407 with
        // Proxy-Authenticate, which is why the answer is read back from the Proxy-Authorization
        // header.
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(407).message("Proxy Authentication Required")
                .header("Proxy-Authenticate", "Digest realm=\"testrealm@host.com\", qop=\"auth\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"")
                .build();
        // This is a plain HTTP address: the three nulls leave out the TLS socket factory, hostname
        // verifier and certificate pinner, and the null proxy leaves the proxy to the Route below.
        Address address = new Address("www.example.com", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
                okhttp3.Authenticator.NONE, null, Collections.singletonList(Protocol.HTTP_1_1),
                Collections.singletonList(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault());
        // Left unresolved so that building the route never looks up the host name "proxy".
        InetSocketAddress proxyAddress = InetSocketAddress.createUnresolved("proxy", 3128);
        Route route = new Route(address, new Proxy(Proxy.Type.HTTP, proxyAddress), proxyAddress);

        DigestAuthenticator authenticator = new DigestAuthenticator("Mufasa", "Circle Of Life");
        // The client nonce is pinned to the RFC's example value, because with qop=auth the
        // response hash depends on it; only then can the hash equal the one the RFC prints.
        authenticator.cnonce = "0a4f113b";
        String header = authenticator.authenticate(route, response).header("Proxy-Authorization");

        // The response hash of RFC 2617, section 3.5.
        assertTrue(header, header.startsWith("Digest username=\"Mufasa\", realm=\"testrealm@host.com\""));
        // The uri field holds only the request path, not the full URL.
        assertTrue(header, header.contains("uri=\"/dir/index.html\", response=\"6629fae49393a05397450978507c4ef1\""));
    }

    @Test
    public void observableDeliversThroughMappingObserver() {
        // The source emits synchronously inside subscribe, so every value is recorded before
        // subscribe returns and the assertions can run at once.
        Stream.Source<Integer> source = o -> {
            Receiver<Integer> receiver = (Receiver<Integer>) o;
            receiver.onNext(1);
            receiver.onNext(2);
            receiver.onCompleted();
        };
        // The operator wraps the downstream receiver in a Collector that doubles each value before
        // passing it on, so 1 and 2 arrive as 2 and 4.
        ReceiverOperator<Integer, Integer> doubling = o -> {
            Receiver<Integer> downstream = (Receiver<Integer>) o;
            return new Collector() {
                @Override
                public void onNext(Object value) {
                    downstream.onNext((Integer) value * 2);
                }

                @Override
                public void onCompleted() {
                    downstream.onCompleted();
                }
            };
        };
        MappingObserver<Integer, Integer> lifted = new MappingObserver<>(source, doubling);
        Observable<Integer> observable = new Observable<>(receiver -> lifted.subscribe(receiver));

        Collector collector = new Collector();
        // subscribe hands back the very receiver it was given.
        assertTrue(observable.subscribe(collector) == collector);
        // Traced: 1 doubles to 2, 2 doubles to 4, then completion adds "done".
        assertEquals(Arrays.asList(2, 4, "done"), collector.seen);

        Collector failing = new Collector();
        // The source throws instead of emitting, and the test expects subscribe not to throw. The
        // exception must reach onError instead, so it becomes the first recorded item.
        new Observable<Integer>(receiver -> {
            throw new IllegalStateException("boom");
        }).subscribe(failing);
        assertEquals("boom", ((Throwable) failing.seen.get(0)).getMessage());
    }

    @Test
    public void smallSortedMapEntryOrdersByKeyAndGuardsMutability() {
        SortedArrayMap map = new SortedArrayMap();
        SmallSortedMapEntry a = new SmallSortedMapEntry(map, "a", 1);
        SmallSortedMapEntry b = new SmallSortedMapEntry(map, "b", 2);
        assertTrue(a.compareTo(b) < 0);
        assertTrue(a.equals(new AbstractMap.SimpleEntry<>("a", 1)));
        // Map.Entry fixes hashCode as the key's hash XOR the value's hash, so matching SimpleEntry
        // here, together with the equals check above, shows that the entry keeps the Map.Entry
        // contract.
        assertEquals(new AbstractMap.SimpleEntry<>("a", 1).hashCode(), a.hashCode());
        // setValue returns the old value, 1, and the new value 3 then shows in toString.
        assertEquals(1, a.setValue(3));
        assertEquals("a=3", a.toString());
        // Once the owning map is marked immutable, the entry refuses writes even though it was
        // created earlier.
        map.isImmutable = true;
        try {
            a.setValue(4);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void iteratorsIterate() {
        // Range 1 to 3 over a b c yields only b and c, so the end index is exclusive; one more
        // next() then throws NoSuchElementException.
        IndexedIterator range = new RangeIterator(new Vector<>(Arrays.asList("a", "b", "c")), 1, 3);
        assertEquals("b", range.next());
        assertEquals("c", range.next());
        assertFalse(range.hasNext());
        try {
            range.next();
            fail();
        } catch (NoSuchElementException expected) {
        }

        List<String> values = new ArrayList<>();
        // Over the headers A: 1 and B: 2 the iterator yields the values in header order, not the
        // names.
        for (Iterator<String> it = new StringIterator(new HeaderList(Headers.of("A", "1", "B", "2"))); it.hasNext(); ) {
            values.add(it.next());
        }
        assertEquals(Arrays.asList("1", "2"), values);
    }

    @Test
    public void gammaColorEvaluatorBlendsInLinearLight() {
        // Halfway between black and white gives 0xBA per channel, not the 0x7F or 0x80 that a
        // plain channel average gives, because the channels are blended in linear light and
        // converted back.
        assertEquals(0xFFBABABA, GammaColorEvaluator.INSTANCE.evaluate(0.5f, 0xFF000000, 0xFFFFFFFF));
        // At fraction 0 the start color comes back exactly, alpha included.
        assertEquals(0x80FF0000, GammaColorEvaluator.INSTANCE.evaluate(0f, 0x80FF0000, 0xFF00FF00));
    }

    @Test
    public void leftMarginAnimationMovesTheLeftMargin() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SlidingView view = new SlidingView(parent.getContext());
        // MarginLayoutParams is needed because the animation writes leftMargin into the view's
        // layout params.
        parent.addView(view, new ViewGroup.MarginLayoutParams(10, 10));
        // applyTransformation is called directly with a fixed fraction instead of running the
        // animation: 0.25 of the way from 0 to 100 gives 25.
        new LeftMarginAnimation(view, 0, 100).applyTransformation(0.25f, new Transformation());
        assertEquals(25, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
    }

    /** Records what a source delivers: values, then "done" or the error. */
    static class Collector implements Receiver<Object> {
        /**
         * Values, errors and the "done" marker land in this one list, so its order shows the order
         * in which they were delivered.
         */
        final List<Object> seen = new ArrayList<>();

        @Override
        public void onNext(Object value) {
            seen.add(value);
        }

        @Override
        public void onError(Throwable e) {
            seen.add(e);
        }

        @Override
        public void onCompleted() {
            seen.add("done");
        }
    }
}
