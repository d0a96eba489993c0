/*
 * Checks how s queues entries and hands them to a bn visitor, with the app key set in the
 * application's metadata. Two lambdas cast to q record their key when flushed, the visitor counts
 * the am headers it is given, and b() gives the queue size. The tests expect payloads flushed with
 * the key and the header dropped, a lone header sent, and nothing sent without a key.
 */
package u.aly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class sTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();
    private int headers;
    private final bn visitor = new bn() {
        @Override
        public void a(am header) {
            headers++;
        }
    };

    private void setAppKey(String key) {
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_APPKEY", key);
        // Writes the bundle into the package info Robolectric keeps, so code reading the
        // application's meta-data sees this key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /**
     * Two payloads and one header, three entries in all.
     */
    private s collectorWithTwoPayloadsAndAHeader() {
        s collector = new s(app);
        collector.a((q) (v, key) -> sent.add("first:" + key));
        collector.a((q) (v, key) -> sent.add("second:" + key));
        collector.a(new am());
        return collector;
    }

    @Test
    public void aFlushHandsTheQueuedPayloadsToTheVisitorAndEmptiesTheQueue() {
        setAppKey("key1");
        s collector = collectorWithTwoPayloadsAndAHeader();
        // the header counts as one entry
        assertEquals(3, collector.b());
        collector.a(visitor);
        assertEquals(Arrays.asList("first:key1", "second:key1"), sent);
        // with payloads queued the header is dropped unsent
        assertEquals(0, headers);
        assertEquals(0, collector.b());
    }

    @Test
    public void aHeaderAloneIsSent() {
        setAppKey("key1");
        s collector = new s(app);
        collector.a(new am());
        assertEquals(1, collector.b());
        collector.a(visitor);
        assertEquals(1, headers);
        assertEquals(0, collector.b());
    }

    @Test
    public void withoutAnAppKeyNothingIsSentAndTheQueueStays() {
        s collector = collectorWithTwoPayloadsAndAHeader();
        collector.a(visitor);
        assertEquals(0, sent.size());
        // Without the key nothing is sent and all three entries stay queued.
        assertEquals(3, collector.b());
    }
}
