/*
 * Exercises the store SDK through Robolectric against a service object that each test registers as
 * the receiver of the SDK message action. Calls answer through callbacks, often only after the
 * main looper has delivered the service binding, so the call helper drives the looper while
 * waiting on a queue. Every test starts with the SDK's message processor singleton cleared. The
 * tests cover init, licence checks, user data, purchases and stats.
 */
package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.htc.store.sdk.ViveportService;
import com.htc.viveport.internal.Identity;
import com.htc.vr.unity.AppStartTest;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The store SDK's init, licence, user profile, in-app purchase and user stats. */
@RunWith(RobolectricTestRunner.class)
public class ViveportTest {
    static final String ACTION = "com.htc.viveport.intent.action.SEND_SDK_MESSAGE";
    Context context;

    @Before
    public void newProcess() throws Exception {
        // Each test is a new app process: the SDK's message processor starts unbound.
        ReflectionHelpers.setStaticField(Class.forName("com.htc.viveport.internal.Message$Processor"), "sInstance", null);
        context = AppStartTest.app();
    }

    void store(ViveportService service) {
        // Makes the action resolve, through AppStartTest.resolve, to the given service object
        // under the store's package and class names.
        AppStartTest.resolve(ACTION, "com.htc.vpc", "com.htc.store.sdk.ViveportService", service);
    }

    /** Sends one call, and waits for its answer while the main looper delivers the binding. */
    static String[] call(Consumer<Api.StatusCallback> send) throws Exception {
        BlockingQueue<String[]> answers = new ArrayBlockingQueue<String[]>(4);
        // The status is turned into a string so that both parts of an answer fit one String array.
        send.accept((status, result) -> answers.add(new String[] {String.valueOf(status), result}));
        // Each turn runs ten milliseconds of main-looper time, delivering queued tasks such as the
        // service connection, then sleeps five real milliseconds so work on other threads can
        // finish. After at most 200 turns, about one second of real sleep, the final poll waits
        // one more second and may return null.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return answers.poll(1, TimeUnit.SECONDS);
    }

    @Test
    public void initFindsTheStoreOrReportsItMissingAndShutdownClearsTheIdentity() throws Exception {
        // With nothing registered yet, init reports status 1. After store() it reports 0, and
        // shutdown leaves the app id as an empty string.
        assertEquals("1", call(cb -> Api.init(context, cb, "app-1"))[0]);
        store(new ViveportService());
        assertEquals("0", call(cb -> Api.init(context, cb, "app-1"))[0]);
        assertEquals("app-1", Identity.getInstance().getAppId());
        assertEquals("0", call(cb -> Api.shutdown(cb))[0]);
        assertEquals("", Identity.getInstance().getAppId());
    }

    @Test
    public void licenceIsRefusedAndMissingIdsAre60000() throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);
        Api.LicenseChecker checker = new Api.LicenseChecker() {
            public void onFailure(int code, String description) {
                results.add(code + " " + description);
            }

            public void onSuccess(long challenge, long uid, int timestamp, boolean isVerified) {
                results.add("granted");
            }
        };
        Api.getLicense(context, checker, "", "key");
        // Here poll does not wait, so the missing-id failure must already be queued by the time
        // getLicense returns.
        assertEquals("60000 Lost App Id or App Key", results.poll());
        // Without the store no channel comes: the request fails instead of binding again and again.
        Api.getLicense(context, checker, "app-1", "key");
        // One hundred milliseconds of looper time is enough for the SDK to give up on the missing
        // service and report 90003.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("90003 License message is empty", results.poll(1, TimeUnit.SECONDS));

        store(new ViveportService());
        call(cb -> Api.init(context, cb, "app-1"));
        Api.getLicense(context, checker, "app-1", "key");
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("90004 No licence for this app", results.poll(1, TimeUnit.SECONDS));
        // The raw overload's callback gets two strings, joined here with a bar. The result ends
        // with the bar, so the second string is empty and the 90004 text is in the first.
        String[] raw = call(cb -> Api.getLicense(context, (appId, data) -> cb.onResult(0, appId + "|" + data), "app-1", "key"));
        assertTrue(raw[1].contains("90004") && raw[1].endsWith("|"));
    }

    @Test
    public void userIsTheStoresLocalUser() throws Exception {
        store(new ViveportService());
        assertEquals("0", call(cb -> User.isReady(context, cb))[0]);
        assertEquals(ViveportService.USER_ID, User.getUserID(context));
        assertEquals(ViveportService.USER_NAME, User.getUserName(context));
    }

    @Test
    public void purchasesAreUnpaidInAStoreWhereNothingWasBought() throws Exception {
        store(new ViveportService());
        assertEquals("0", call(cb -> IAPurchase.isReady(context, cb, "key"))[0]);
        // The Java literal stands for escaped quotes, so the result must carry the balance as JSON
        // quoted inside another string.
        assertTrue(call(cb -> IAPurchase.getBalance(context, cb))[1].contains("\\\"balance\\\":\\\"0\\\""));
        // Buying, requesting, querying and subscribing all report status 1 against this store.
        // querySubscription still answers with a result that mentions subscriptions.
        assertEquals("1", call(cb -> IAPurchase.makePurchase(context, cb, "sku-1"))[0]);
        assertEquals("1", call(cb -> IAPurchase.request(context, cb, "100"))[0]);
        assertEquals("1", call(cb -> IAPurchase.query(context, cb, "purchase-1"))[0]);
        assertEquals("1", call(cb -> IAPurchase.requestSubscription(context, cb, "sku-2", "plan-1", 10, "USD", 1, 1, "month"))[0]);
        assertTrue(call(cb -> IAPurchase.querySubscription(context, cb, "sub-1"))[1].contains("subscriptions"));
        assertEquals("0", call(cb -> IAPurchase.sendOverlayMessagePurchaseEnd(context, cb, "{}"))[0]);
    }

    @Test
    public void statsAchievementsAndLeaderboardsRoundTripThroughTheStore() throws Exception {
        // The service is built with FIRST_WIN, yet the first download reports that achievement as
        // not yet reached.
        store(new ViveportService("FIRST_WIN"));
        call(cb -> Api.init(context, cb, "app-1"));
        assertEquals("0", call(cb -> UserStats.downloadStats(context, cb))[0]);
        assertFalse(UserStats.getAchievement("FIRST_WIN"));
        UserStats.setStats("kills", 12);
        UserStats.setStats("accuracy", 0.5f);
        UserStats.setAchievement("FIRST_WIN");
        assertEquals("0", call(cb -> UserStats.uploadStats(context, cb))[0]);
        // Local values are changed after the upload, so the next download has to restore them from
        // the store: kills goes back from 0 to 12, and the cleared achievement goes back to true.
        UserStats.setStats("kills", 0);
        UserStats.clearAchievement("FIRST_WIN");

        assertEquals("0", call(cb -> UserStats.downloadStats(context, cb))[0]);
        assertEquals(12, UserStats.getStats("kills", -1));
        // -1 and -1f are only the defaults passed to getStats, and a delta of 0f demands exactly
        // 0.5f.
        assertEquals(0.5f, UserStats.getStats("accuracy", -1f), 0f);
        assertTrue(UserStats.getAchievement("FIRST_WIN"));
        // A decimal stat written again as a whole number.
        UserStats.setStats("accuracy", 1);
        // A value written through the int overload still reads back as 1f through the float
        // getter.
        assertEquals(1f, UserStats.getStats("accuracy", -1f), 0f);

        assertEquals("0", call(cb -> UserStats.setLeaderboard(context, cb, "score", 900))[0]);
        // With these arguments the board comes back with one entry: the 900 set above, under the
        // store user's name.
        assertEquals("0", call(cb -> UserStats.getLeaderboard(context, cb, "score", 0, 0, 0, 10))[0]);
        assertEquals(1, UserStats.getLeaderboardScoreCount());
        assertEquals(900, UserStats.getLeaderboardScoreData(0));
        assertEquals(ViveportService.USER_NAME, UserStats.getLeaderboardNameData(0));
    }
}
