/*
 * Runs MlkshController as an app would. The remote values go into the remote config and a banner
 * token into the application's manifest metadata, and Adjust starts offline in its sandbox. Init
 * is called only after all three, because it reads the remote values and the tokens. Then a
 * three-line banner waterfall is walked, asking for each network about its hard cap, its extra
 * stepback and its request limits. A fill is registered, tracked with Adjust, and the fill history
 * is saved to preferences.
 */
package com.mopub.network;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the part of the app and of the host's network layer: remote values, Adjust tokens and
 * Adjust itself, Init, then a short banner waterfall. Run: mvn -q test -Dtest=WaterfallExample
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> remote = new HashMap<>();
        remote.put("reset_timer_after_last_fill", 30);
        remote.put("banner_step_back_in_waterfall", 2);
        // List values are "network,number" pairs separated by ";". Here one network gets one extra
        // banner stepback, and another gets a hard cap of 0.
        remote.put("extra_bnr_sb_per_network", "AppLovin,1");
        remote.put("network_call_hard_cap", "Vungle,0");
        remote.put("minimum_banner_cpm", 0.5);
        // 10000 is at least 3000, so Init keeps it as m.RT; the tests show that values below 3000
        // become 30000.
        remote.put("ad_request_timeout_ms", 10000);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);

        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Init copies this metadata value into tokens[0], and a token key that is absent reads
        // back as an empty string.
        metaData.putString("banner_token", "bnr123");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // as the installed app has it
        AdjustConfig config = new AdjustConfig(app, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        // Offline mode keeps the event tracked below queued inside Adjust instead of sending it.
        Adjust.setOfflineMode(true);

        MlkshController.Init(app, false, true, true, true);
        System.out.println("Init: banner stepback " + MlkshController.stepbacks[0] + ", request timeout " + m.RT
                + " ms, country " + MlkshController.country + ", banner token " + MlkshController.tokens[0]);

        // Each line pairs a network with its line name, and the line's last underscore-separated
        // part is the CPM that GetCPM reads. For example, "AppLovin_banner_2500.0" carries 2500.
        String[][] waterfall = {{"Vungle", "Vungle_banner_4.0"}, {"AppLovin", "AppLovin_banner_2500.0"},
                {"Yandex", "Yandex_banner_1.5"}};
        for (String[] line : waterfall) {
            String network = line[0];
            System.out.println(network + ": hard cap reached " + MlkshController.ReachedNetworkHardCap(0, network)
                    + ", extra stepback " + MlkshController.ExtraNetworkStepback(0, network)
                    + ", within request limits " + MlkshController.isWithinRequestLimits(0, line[1], ""));
        }
        // The tests show that RegisterFirstFill returns true only for the first fill of a cycle
        // for that type.
        System.out.println("Yandex fills: first fill registered "
                + MlkshController.RegisterFirstFill(0, "Yandex_banner_1.5", ""));
        MlkshController.TrackAdjustEvent(0, Collections.singletonMap("blockID", "R-M-DEMO-1"), "YandexBanner");
        System.out.println("tracked with Adjust, which keeps it queued offline");
        // SaveLatestData stores timeStamps[type] as that type's save time. On the next Init, the
        // history is kept only if the save time is within reset_timer_after_last_fill.
        MlkshController.timeStamps[0] = System.currentTimeMillis();
        MlkshController.SaveLatestData();
        System.out.println("fill history saved");
    }
}
