/*
 * Tests the static waterfall state in MlkshController. This covers remote value parsing, extra
 * stepbacks and hard caps per type, the first-fill CPM filter, CPM parsing, fill history in
 * default shared preferences, the request timeout, and Adjust event tracking. Types 0, 1 and 2 are
 * banner, interstitial and rewarded, matching the stepback and token keys. Every test shares the
 * controller's state, so Init runs once and each test resets only what it uses: remote values plus
 * a Parse call, newCycle, or direct field writes. The Adjust tests read Adjust's log rather than
 * network traffic.
 */
package com.mopub.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MlkshControllerTest {
    /**
     * The flag is static so it survives JUnit's new instance for each test, which makes Init run
     * only once per run.
     */
    private static boolean initialized;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Init once for the state that every call needs, and wait for its second parse to be over. */
    @Before
    public void initOnce() throws InterruptedException {
        if (!initialized) init(false, false, false);
        initialized = true;
    }

    private void init(boolean stepbackActive, boolean firstFillOptActive, boolean hardCapActive)
            throws InterruptedException {
        MlkshController.Init(app, true, stepbackActive, firstFillOptActive, hardCapActive);
        // The timeout test shows that Init parses the remote values again within this delay.
        // Waiting past that second parse keeps it from overwriting values that a later test sets.
        Thread.sleep(3700);
    }

    private static void remote(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        // Keys and values alternate, so the argument count must be even. Each call replaces the
        // whole set, so any key not passed then reads as "", 0 or false.
        for (int i = 0; i < keysAndValues.length; i += 2) values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    @Test
    public void initReadsRemoteValuesCountryAndTokensThenParsesThemAgain() throws InterruptedException {
        remote("banner_step_back_in_waterfall", 2, "interstitial_step_back_in_waterfall", 3,
                "rewarded_step_back_in_waterfall", 4, "network_call_hard_cap", "Yandex,1",
                "ad_request_timeout_ms", 5000);
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("banner_token", "bnr123");
        metaData.putString("rewarded_token", "rwd123");
        // There is no sleep after this Init, so the assertions below see only the first parse.
        MlkshController.Init(app, true, true, false, true);

        assertArrayEquals(new int[]{2, 3, 4}, MlkshController.stepbacks);
        assertFalse(MlkshController.ReachedNetworkHardCap(0, "Yandex"));
        // With a cap of 1, the first Yandex request for the banner type is allowed and the second
        // is refused.
        assertTrue(MlkshController.ReachedNetworkHardCap(0, "Yandex"));
        assertEquals("US", MlkshController.country);
        // No interstitial_token was set, so the middle token is empty.
        assertArrayEquals(new String[]{"bnr123", "", "rwd123"}, MlkshController.tokens);
        assertEquals(5000, m.RT);

        // Changing the remote values after Init leaves m.RT alone until the delayed second parse
        // reads them.
        remote("ad_request_timeout_ms", 7000, "network_call_hard_cap", "Yandex,1");
        assertEquals(5000, m.RT);
        Thread.sleep(3700);
        assertEquals(7000, m.RT);
        // The second parse reads the cap again and restarts its count, so Yandex is allowed once
        // more after having been refused above.
        assertFalse(MlkshController.ReachedNetworkHardCap(0, "Yandex"));
    }

    @Test
    public void extraStepbacksAreReadPerTypeAndNetwork() {
        // "bnr" values feed type 0 and "rwd" values feed type 2, and no interstitial key is given,
        // so type 1 has no extras.
        remote("extra_bnr_sb_per_network", "AdColony,2;Yandex,5", "extra_rwd_sb_per_network", "Yandex,1");
        MlkshController.ParseStepbackRemoteValues(FirebaseRemoteConfig.getInstance());
        assertEquals(5, MlkshController.ExtraNetworkStepback(0, "Yandex"));
        assertEquals(2, MlkshController.ExtraNetworkStepback(0, "AdColony"));
        // A network that is not listed gets 0 extra stepbacks.
        assertEquals(0, MlkshController.ExtraNetworkStepback(0, "Vungle"));
        assertEquals(0, MlkshController.ExtraNetworkStepback(1, "Yandex"));
        assertEquals(1, MlkshController.ExtraNetworkStepback(2, "Yandex"));
    }

    @Test
    public void hardCapRefusesPastTheCapPerTypeUntilTheCountersReset() {
        // Each "network,cap" pair allows cap requests per type; for example, with a cap of 2 the
        // third Yandex request on type 0 is refused.
        MlkshController.ParseHardCapRemoteValues("Yandex,2;Vungle,1");
        assertFalse(MlkshController.ReachedNetworkHardCap(0, "Yandex"));
        assertFalse(MlkshController.ReachedNetworkHardCap(0, "Yandex"));
        assertTrue(MlkshController.ReachedNetworkHardCap(0, "Yandex"));
        // Counts are kept per type, so Yandex on type 1 is still allowed, and a network with no
        // cap is never refused.
        assertFalse(MlkshController.ReachedNetworkHardCap(1, "Yandex"));
        assertFalse(MlkshController.ReachedNetworkHardCap(0, "AdColony"));

        // Resetting type 0 restores the full allowance of every capped network for that type.
        MlkshController.ResetRequestCounters(0);
        assertFalse(MlkshController.ReachedNetworkHardCap(0, "Yandex"));
        assertFalse(MlkshController.ReachedNetworkHardCap(0, "Vungle"));
        assertTrue(MlkshController.ReachedNetworkHardCap(0, "Vungle"));
    }

    @Test
    public void firstFillFilterRefusesExpensiveRequestsUntilTheFirstFill() {
        // newCycle reopens the cycle, so no first fill is registered yet.
        newCycle();
        MlkshController.averageCPMs[0] = 1.5f;
        remote("minimum_banner_cpm", 0.8);
        MlkshController.ParseRemoteValues(false, true, false);
        // With an average of 1.5 and a minimum of 0.8, the limit falls between 3.0 and 3.5.
        assertTrue(MlkshController.isWithinRequestLimits(0, "Yandex_banner_3.0", ""));
        assertFalse(MlkshController.isWithinRequestLimits(0, "Yandex_banner_3.5", ""));

        // With the first-fill option off, a 3.5 line passes, but a much higher one is still
        // refused before the first fill.
        MlkshController.ParseRemoteValues(false, false, false);
        assertTrue(MlkshController.isWithinRequestLimits(0, "Yandex_banner_3.5", ""));
        assertFalse(MlkshController.isWithinRequestLimits(0, "Yandex_banner_100000", ""));

        // Only the first fill of a cycle is registered, and after it even the 100000 line passes.
        assertTrue(MlkshController.RegisterFirstFill(0, "Yandex_banner_1.2", ""));
        assertFalse(MlkshController.RegisterFirstFill(0, "Yandex_banner_9.0", ""));
        assertTrue(MlkshController.isWithinRequestLimits(0, "Yandex_banner_100000", ""));
    }

    @Test
    public void getCpmFallsBackToOnPaidDataThenToOneCent() {
        // GetCPM parses the third underscore-separated part of the first string. It falls back to
        // the second string when the first is a Mopub line or has no third part. An unparseable
        // part gives 0.01 with no fallback, and so does a missing part in both strings.
        assertEquals(1.25f, MlkshController.GetCPM("A_B_1.25", "C_D_9"), 0);
        assertEquals(0.5f, MlkshController.GetCPM("Mopub_B_1.25", "C_D_0.5"), 0);
        assertEquals(0.5f, MlkshController.GetCPM("A_B", "C_D_0.5"), 0);
        assertEquals(.01f, MlkshController.GetCPM("A_B_x", "C_D_0.5"), 0);
        assertEquals(.01f, MlkshController.GetCPM("A", "C"), 0);
    }

    @Test
    public void firstFillHistoryKeepsTheLastTen() {
        // Eleven cycles register CPMs 0 through 10. An average of 5.5 equals (1+…+10)/10, which
        // shows the oldest value was dropped and only the last ten were kept.
        for (int i = 0; i <= 10; i++) {
            newCycle();
            MlkshController.RegisterFirstFill(1, "A_B_" + i, "");
            MlkshController.SaveLatestData();
        }
        newCycle();
        assertEquals(5.5f, MlkshController.averageCPMs[1], 0.001);
    }

    @Test
    public void fillHistoryIsKeptWithinTheResetIntervalAndRestartedAfterIt() throws InterruptedException {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Type 0 was saved 10 minutes ago and type 1 was saved 60 minutes ago. With a reset timer
        // of 30, type 0 falls inside the interval and type 1 falls outside it.
        prefs.edit().putLong("mlksh_time_0", now - 10 * 60 * 1000).putInt("mlksh_i_0", 4)
                .putString("mlksh_fill_data_0", "1.0,2.0")
                .putLong("mlksh_time_1", now - 60 * 60 * 1000).putInt("mlksh_i_1", 7)
                .putString("mlksh_fill_data_1", "3.0").commit();
        remote("reset_timer_after_last_fill", 30);
        init(true, false, false);

        // Type 0 keeps its saved index 4, while types 1 and 2 restart at 0.
        assertArrayEquals(new int[]{4, 0, 0}, MlkshController.indexes);
        assertEquals(1.5f, MlkshController.averageCPMs[0], 0);
        // Type 1 restarts its cycle but still reads its old fill data, so its average stays at
        // 3.0. Type 0's average is (1.0+2.0)/2.
        assertEquals(3.0f, MlkshController.averageCPMs[1], 0);
        // Type 0 continues its earlier cycle, whose first fill is already counted, while type 1's
        // restarted cycle accepts a new one.
        assertFalse(MlkshController.RegisterFirstFill(0, "A_B_5.0", ""));
        assertTrue(MlkshController.RegisterFirstFill(1, "A_B_5.0", ""));

        MlkshController.timeStamps[1] = now;
        MlkshController.SaveLatestData();
        assertEquals(now, prefs.getLong("mlksh_time_1", 0));
        assertEquals(4, prefs.getInt("mlksh_i_0", 0));
        assertEquals("1.0,2.0", prefs.getString("mlksh_fill_data_0", null));
        // Saving appends the new fill 5.0 to type 1's data and leaves type 0's saved values as
        // they were.
        assertEquals("3.0,5.0", prefs.getString("mlksh_fill_data_1", null));
    }

    @Test
    public void requestTimeoutUnderThreeSecondsFallsBackToThirty() {
        remote("ad_request_timeout_ms", 3000);
        MlkshController.ParseRemoteValues(false, false, false);
        assertEquals(3000, m.RT);
        remote("ad_request_timeout_ms", 2999);
        MlkshController.ParseRemoteValues(false, false, false);
        // 3000 is the smallest timeout kept, and 2999 falls back to 30000.
        assertEquals(30000, m.RT);
    }

    @Test
    public void trackAdjustEventSendsTheTypesTokenWithNetworkAndPlacement() throws InterruptedException {
        startAdjust();
        MlkshController.tokens[1] = "int123";
        Map<String, String> extras = new HashMap<>();
        extras.put("blockID", "R-M-1");
        // The package-qualified adapter class still maps to network "yandex", and for this adapter
        // the placement is the blockID extra.
        MlkshController.TrackAdjustEvent(1, extras, "com.mopub.mobileads.YandexInterstitial");
        assertEquals(Arrays.asList("int123 {\"network\":\"yandex\",\"placement\":\"R-M-1\"}"), trackedEvents(1));
    }

    @Test
    public void placementKeysWhereNetworksDifferAndShortTokensSendNothing() throws InterruptedException {
        startAdjust();
        MlkshController.tokens[0] = "bnr12";
        // A five-character token sends nothing: six calls follow, and exactly six events are
        // expected.
        MlkshController.TrackAdjustEvent(0, new HashMap<String, String>(), "com.mopub.mobileads.YandexBanner");
        MlkshController.tokens[0] = "bnr123";
        MlkshController.tokens[2] = "rwd123";
        Map<String, String> extras = new HashMap<>();
        extras.put("adunit", "rewarded-unit");
        extras.put("adUnitID", "banner-unit");
        extras.put("adspaceId", "space");
        extras.put("clickthrough-url", "https://x/?r=a%26adgroup_id%3D0123456789abcdef0123456789abcdef%26b");
        // The admob rewarded adapter takes its placement from "adunit" and the banner adapter from
        // "adUnitID".
        MlkshController.TrackAdjustEvent(2, extras, "GooglePlayServicesRewardedVideo");
        MlkshController.TrackAdjustEvent(0, extras, "GooglePlayServicesBanner");
        MlkshController.TrackAdjustEvent(0, extras, "SomaMopubAdapter");
        extras.put("adSpaceId", "Space");
        // SmaatoBanner prefers "adSpaceId", while SomaMopubAdapter above used "adspaceId".
        MlkshController.TrackAdjustEvent(0, extras, "SmaatoBanner");
        // For mopub lines, the placement is the 32-character value after the encoded adgroup_id=
        // in clickthrough-url. When there is no such value, as for MraidBanner below, the whole
        // URL is used.
        MlkshController.TrackAdjustEvent(0, extras, "com.mopub.mobileads.HtmlBanner");
        extras.put("clickthrough-url", "x?r=a%26b%3D0123456789abcdef0123456789abcdef0123456789");
        MlkshController.TrackAdjustEvent(0, extras, "com.mopub.mobileads.MraidBanner");
        assertEquals(Arrays.asList(
                "rwd123 {\"network\":\"admob\",\"placement\":\"rewarded-unit\"}",
                "bnr123 {\"network\":\"admob\",\"placement\":\"banner-unit\"}",
                "bnr123 {\"network\":\"smaato\",\"placement\":\"space\"}",
                "bnr123 {\"network\":\"smaato\",\"placement\":\"Space\"}",
                "bnr123 {\"network\":\"mopub\",\"placement\":\"0123456789abcdef0123456789abcdef\"}",
                "bnr123 {\"network\":\"mopub\",\"placement\":\"x?r=a%26b%3D0123456789abcdef0123456789abcdef0123456789\"}"),
                trackedEvents(6));
    }

    /** Starts a new cycle for every type, with the saved history read back. */
    private static void newCycle() {
        // A reset interval of 0 puts every saved history outside the interval. SetLatestData then
        // restarts every type's cycle while still reading back its fill data.
        MlkshController.resetTimerAfterLastFill = 0;
        MlkshController.SetLatestData();
    }

    /** The real Adjust, offline in its sandbox, as the app would start it. */
    private void startAdjust() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        AdjustConfig config = new AdjustConfig(app, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        Adjust.setOfflineMode(true);
    }

    /** The token and callback parameters of each event that Adjust's log shows, once it shows the given number. */
    private static List<String> trackedEvents(int count) throws InterruptedException {
        // Group 1 is the callback-parameter JSON and group 2 is the event token that follows it
        // later in the same message.
        Pattern event = Pattern.compile("callback_params\\s+(\\{.*\\})[\\s\\S]*event_token\\s+(\\S+)");
        List<String> events = new ArrayList<>();
        // Polls for up to 100 × 100 ms. Each pass rebuilds the list from the whole log, because
        // the log only grows and events arrive from Adjust's own thread.
        for (int wait = 0; wait < 100 && events.size() < count; wait++) {
            Thread.sleep(100);
            events.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
                Matcher matcher = event.matcher(item.msg);
                // Only requests to the /event path count, so other Adjust traffic in the log is
                // ignored.
                if (item.msg.contains("Path:      /event") && matcher.find()) {
                    events.add(matcher.group(2) + " " + matcher.group(1));
                }
            }
        }
        return events;
    }
}
