/*
 * Holds static, process-wide waterfall state for three ad types in parallel arrays: 0 is banner, 1
 * is interstitial and 2 is rewarded. Init must run first. It stores the preferences and parses
 * Firebase Remote Config into stepbacks, per-network hard caps and minimum CPMs, then parses again
 * 3.5 seconds later. It also restores the saved cycle index and the recent first-fill CPMs, and
 * reads the user country and the Adjust tokens. During loading, isWithinRequestLimits and
 * ReachedNetworkHardCap gate requests, and RegisterFirstFill records one first-fill CPM per cycle.
 * SaveLatestData persists timestamps, indexes and CPM history so that the next launch can resume
 * the cycle, and TrackAdjustEvent reports impressions to Adjust.
 */
package com.mopub.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//waterfall utilities: stepbacks, hard caps, first fill cpms and adjust tracking
class MlkshController {

    private final static String TAG = "ADS_UTIL";
    /**
     * logsActive guards every debug log in this class; activeEventLogs and logEvents are set from
     * remote config flags on each parse.
     */
    static boolean activeEventLogs, logEvents, logsActive = false;
    /**
     * Both timers are in milliseconds, converted from remote minutes. SetLatestData compares
     * resetTimerAfterLastFill with the saved timestamp to decide whether a saved cycle is resumed.
     */
    static long resetTimerAfterLastFill;
    static long resetTimerAfterFirstFill;
    private static SharedPreferences mPrefs;
    /**
     * One map per ad type, from network name to the number of requests counted so far against that
     * network's hard cap; the maps are rebuilt each time caps are parsed.
     */
    private static HashMap<String, Integer>[] requestCounts;
    /**
     * hardCaps maps a network to its maximum request count and is shared by all ad types.
     * extraStepbacks holds one network-to-extra-stepback map per ad type. Both stay null, or hold
     * null slots, until the matching remote parse runs.
     */
    private static HashMap<String, Integer> hardCaps, extraStepbacks[];

    static final String[] adTypeNames = {"banner", "interstitial", "rewarded"};
    /**
     * Like every per-type array here, these have length 3 and follow the order of adTypeNames.
     * stepbacks holds the remote base stepbacks, and indexes holds the saved index that is
     * restored or reset for each cycle.
     */
    static int[] stepbacks = new int[3], indexes = new int[3];
    /**
     * For each type, the CPMs of recent first fills, oldest first; RegisterFirstFill keeps at most
     * 10.
     */
    private static List<Float>[] fillData;
    /**
     * SaveLatestData persists timeStamps, and the next launch compares them with the clock.
     * SetLatestData sets initTimes to the launch time.
     */
    static long[] timeStamps = new long[3], initTimes = new long[3];

    /**
     * Starts at 1000 per type, so with no saved history the first-fill skip threshold is at least
     * 2000. SetLatestData replaces this with the average of the loaded CPMs.
     */
    static float[] averageCPMs = new float[]{1000, 1000, 1000};

    static String country;

    static String[] networks = new String[3];

    static String[] ids = new String[3];

    //Adjust tokens
    static String[] tokens = new String[3];

    static final int MAX_STEPBACK = 500;

    /**
     * Lower bounds for the first-fill skip threshold, read from remote config, or 99999 when
     * first-fill optimisation is off.
     */
    private static float[] minimumCPMs = new float[3];
    /**
     * True once a first fill is recorded in the current cycle. While it is false,
     * isWithinRequestLimits filters high CPMs and RegisterFirstFill accepts one value.
     */
    private static boolean[] registeredFirstFill = new boolean[3];

    //UPDATE ALL PARAMETERS via Remote values
    private static synchronized void SetRemoteValues(final boolean stepbackActive, final boolean firstFillOptActive,
                                        final boolean hardCapActive) {

        // Fresh arrays whose slots are null until the parse methods fill them.
        // ExtraNetworkStepback checks for a null slot, and ReachedNetworkHardCap checks hardCaps
        // before it touches requestCounts.
        extraStepbacks = new HashMap[3];
        requestCounts = new HashMap[3];

        //on app initialize
        ParseRemoteValues(stepbackActive, firstFillOptActive, hardCapActive);

        //run it again after 3.5 seconds
        final Timer t = new Timer();
        // The second parse after 3500 ms lets values that became active after the first parse take
        // effect. The timer cancels itself after its single run, which ends its thread.
        t.schedule(new TimerTask() {
            public void run() {
                ParseRemoteValues(stepbackActive, firstFillOptActive, hardCapActive);
                t.cancel();
            }
        }, 3500);
    }

    static synchronized void ParseStepbackRemoteValues(FirebaseRemoteConfig mConfig) {
        // Remote values are minutes; multiplying by 60 * 1000 gives milliseconds, so 30 becomes
        // 1,800,000.
        resetTimerAfterFirstFill = mConfig.getLong("reset_timer_after_first_fill") * 60 * 1000;
        resetTimerAfterLastFill = mConfig.getLong("reset_timer_after_last_fill") * 60 * 1000;
        // Remote long values are narrowed to int.
        stepbacks[0] = (int) mConfig.getLong("banner_step_back_in_waterfall");
        stepbacks[1] = (int) mConfig.getLong("interstitial_step_back_in_waterfall");
        stepbacks[2] = (int) mConfig.getLong("rewarded_step_back_in_waterfall");

        // The maps are replaced, not cleared, so a network dropped from the remote string loses
        // its extra stepback on the next parse.
        extraStepbacks[0] = new HashMap<>();
        extraStepbacks[1] = new HashMap<>();
        extraStepbacks[2] = new HashMap<>();

        //parse custom network specific stepbacks
        String data = mConfig.getString("extra_bnr_sb_per_network");
        // The format is "network,amount" pairs separated by semicolons: "Yandex,2;AppLovin,1"
        // gives Yandex 2 and AppLovin 1. A string with no comma leaves the map empty. An entry
        // without a comma, or with a non-integer amount, throws out of this parse.
        if (data.contains(",")) {
            for (String network : data.split(";")) {
                String[] params = network.split(",");
                extraStepbacks[0].put(params[0], Integer.valueOf(params[1]));
                if (logsActive)
                    Log.d(TAG + "_BNR", "custom stepback " + params[0] + " : " + params[1]);
            }
        }

        // Same pair format, for interstitials.
        data = mConfig.getString("extra_int_sb_per_network");
        if (data.contains(",")) {
            for (String network : data.split(";")) {
                String[] params = network.split(",");
                extraStepbacks[1].put(params[0], Integer.valueOf(params[1]));
                if (logsActive)
                    Log.d(TAG + "_INT", "custom stepback " + params[0] + " : " + params[1]);
            }
        }

        // Same pair format, for rewarded ads.
        data = mConfig.getString("extra_rwd_sb_per_network");
        if (data.contains(",")) {
            for (String network : data.split(";")) {
                String[] params = network.split(",");
                extraStepbacks[2].put(params[0], Integer.valueOf(params[1]));
                if (logsActive)
                    Log.d(TAG + "_RWD", "custom stepback " + params[0] + " : " + params[1]);
            }
        }
    }

    /**
     * Resets all three per-type counters along with the caps, so every parse restarts counting
     * from zero. It relies on SetRemoteValues having created the requestCounts array.
     */
    static synchronized void ParseHardCapRemoteValues(FirebaseRemoteConfig mConfig) {
        //parse custom network specific hard caps
        hardCaps = new HashMap<>();
        requestCounts[0] = new HashMap<>();
        requestCounts[1] = new HashMap<>();
        requestCounts[2] = new HashMap<>();

        String data = mConfig.getString("network_call_hard_cap");
        // Same pair format as the stepbacks. "Yandex,5" caps Yandex at 5 counted requests per ad
        // type, because the counts are kept per type while the caps are shared.
        if (data.contains(",")) {
            for (String network : data.split(";")) {
                String[] params = network.split(",");
                hardCaps.put(params[0], Integer.valueOf(params[1]));
                if (logsActive)
                    Log.d(TAG, "Remote hard cap: " + params[0] + "(" + params[1] + ")");
            }
        }
    }

    /**
     * Takes the cap string directly instead of reading it from Remote Config; it also needs the
     * requestCounts array to exist already.
     */
    static synchronized void ParseHardCapRemoteValues(String data){
        hardCaps = new HashMap<>();
        requestCounts[0] = new HashMap<>();
        requestCounts[1] = new HashMap<>();
        requestCounts[2] = new HashMap<>();

        if (data.contains(",")) {
            for (String network : data.split(";")) {
                String[] params = network.split(",");
                hardCaps.put(params[0], Integer.valueOf(params[1]));
                if (logsActive)
                    Log.d(TAG, "Remote hard cap: " + params[0] + "(" + params[1] + ")");
            }
        }
    }

    static synchronized void ParseRemoteValues(boolean stepbackActive, boolean firstFillOptActive, boolean hardCapActive) {
        FirebaseRemoteConfig mConfig = FirebaseRemoteConfig.getInstance();
        // These two flags are read on every parse, whatever the three switches say.
        activeEventLogs = mConfig.getBoolean("step_back_active_logging");
        logEvents = mConfig.getBoolean("waterfall_fill_events_active");

        //parse stepbacks
        if (stepbackActive) {
            ParseStepbackRemoteValues(mConfig);
        }

        //parse hard caps
        if (hardCapActive) {
            ParseHardCapRemoteValues(mConfig);
        }

        //parse minimum first CPM values that will be accepted
        if (firstFillOptActive) {
            // Remote doubles are narrowed to float.
            minimumCPMs[0] = (float) mConfig.getDouble("minimum_banner_cpm");
            minimumCPMs[1] = (float) mConfig.getDouble("minimum_interstitial_cpm");
            minimumCPMs[2] = (float) mConfig.getDouble("minimum_rewarded_cpm");
        } else {
            // With the optimisation off, a CPM is skipped only if it is above 99999 as well as
            // above twice the average.
            minimumCPMs[0] = 99999;
            minimumCPMs[1] = 99999;
            minimumCPMs[2] = 99999;
        }

        if (logsActive) Log.d(TAG, "Remote config values are set.");

        // The remote long is narrowed to int.
        int userRequestTimeoutRemote = (int) mConfig.getLong("ad_request_timeout_ms");
        // A remote value of 2500 gives 30000, while 5000 is kept.
        m.RT = userRequestTimeoutRemote < 3000 ? 30000 : userRequestTimeoutRemote; //values under 3 seconds fall back to 30 seconds
    }

    // load values on app initialize
    static void Init(Context context, boolean logsActive, final boolean stepbackActive,
                     final boolean firstFillOptActive, final boolean hardCapActive) {
        //initialize required prefs
        MlkshController.logsActive = logsActive;
        // SetLatestData and SaveLatestData both read these preferences.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs before SetLatestData so that resetTimerAfterLastFill is already set when timestamps
        // are compared. With stepbacks off it stays 0, so a saved cycle is resumed only if the
        // stored time is later than now.
        SetRemoteValues(stepbackActive, firstFillOptActive, hardCapActive);
        SetLatestData();
        SetUserCountry(context);
        ReadTokenMetaData(context);
    }

    private static void SetUserCountry(Context context) {
        Locale userLocale;
        // LocaleList exists from API 24 (N); older versions read the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            userLocale = localeList.size() > 0 ? localeList.get(0) : null;
        } else {
            userLocale = context.getResources().getConfiguration().locale;
        }

        // A missing or empty locale falls back to the JVM default locale's country. A locale that
        // has no country still yields an empty string.
        if (userLocale == null || TextUtils.isEmpty(userLocale.toString().trim()))
            country = Locale.getDefault().getCountry().trim();
        else country = userLocale.getCountry().trim();

        if (logsActive) Log.d(TAG, "user country: " + country);
    }

    private static void ReadTokenMetaData(Context context) {
        try {
            ApplicationInfo ai =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives a null token, which TrackAdjustEvent skips. If the manifest has
            // no meta-data bundle, the bundle is null, the getString call throws, and the catch
            // below leaves the tokens unchanged.
            Bundle mBundle = ai.metaData;
            tokens[0] = mBundle.getString("banner_token");
            tokens[1] = mBundle.getString("interstitial_token");
            tokens[2] = mBundle.getString("rewarded_token");
            if (logsActive) {
                Log.d(TAG, "adjust banner token: " + tokens[0]);
                Log.d(TAG, "adjust interstitial token: " + tokens[1]);
                Log.d(TAG, "adjust rewarded token: " + tokens[2]);
            }
        } catch (Exception ignored) {
            if (logsActive)
                Log.e(TAG, "Couldn't find all 3 adjust tokens in resources. Please put it in MoPub.plugin/values/strings.xml");
        }
    }

    // save latest data to preferences
    static void SaveLatestData() {
        // Requires Init to have run, because mPrefs and fillData are set there.
        SharedPreferences.Editor prefEdit = mPrefs.edit();

        for (int i = 0; i < 3; i++) {
            prefEdit.putLong("mlksh_time_" + i, timeStamps[i]);
            prefEdit.putInt("mlksh_i_" + i, indexes[i]);
            StringBuilder builder = new StringBuilder();

            // Writes a comma-joined list, so [1.5, 2.0] becomes "1.5,2.0". An empty list saves an
            // empty string, which SetLatestData reads back as no values.
            if (fillData[i].size() > 0) {
                builder.append(fillData[i].get(0));

                for (int j = 1; j < fillData[i].size(); j++) {
                    builder.append(",").append(fillData[i].get(j).toString());
                }
            }

            prefEdit.putString("mlksh_fill_data_" + i, builder.toString()); //save cpm values
        }

        // apply commits the edits asynchronously.
        prefEdit.apply();

        if (logsActive) Log.d(TAG, "Latest impression data is saved.");
    }

    //load latest data
    static void SetLatestData() {
        // All three types share this single clock reading.
        long current = System.currentTimeMillis();
        fillData = new List[3];
        for (int i = 0; i < 3; i++) {

            //INIT TIME : time initiated
            initTimes[i] = current;

            // TIMESTAMP : time passed since the last stored timestamp
            long timeDiff = current - mPrefs.getLong("mlksh_time_" + i, 0);
            // The stored time defaults to 0, so a first run gives a very large difference and
            // starts a new cycle. With a 30-minute reset (1,800,000 ms) and a fill saved 10
            // minutes ago, the saved index is restored.
            if (timeDiff < MlkshController.resetTimerAfterLastFill) { // if last shown impression is in under reset interval, then load last cycle
                indexes[i] = mPrefs.getInt("mlksh_i_" + i, 0);
                // Resuming marks the first fill as done, so there is no CPM filtering and no new
                // first fill until a later launch starts a new cycle.
                registeredFirstFill[i] = true;
            } else { // reset interval has passed, start a new cycle
                indexes[i] = 0;
                registeredFirstFill[i] = false;
            }

            //ARRAY VALUES : get array values and get latest average CPM
            fillData[i] = new ArrayList();
            // CPM history loads whether or not the cycle resumed, so the average also covers
            // earlier cycles.
            String prefRead = mPrefs.getString("mlksh_fill_data_" + i, null); //load cpm values
            if (prefRead != null) {
                String[] dataStrings = prefRead.split(",");
                float sum = 0;
                for (String data : dataStrings) {
                    // Skips the single empty piece that an empty saved string splits into.
                    if (!data.isEmpty()) {
                        float fl = Float.parseFloat(data);
                        fillData[i].add(fl); //add each float to the list after parsing
                        sum += fl;
                    }
                }

                //calculate and cache average cpm for current fill
                if (fillData[i].size() != 0) averageCPMs[i] = sum / fillData[i].size();
            }

            if (logsActive) {
                // Integer division, so 90 seconds is logged as 1 min.
                long mins = timeDiff / (1000 * 60);
                Log.d(TAG, "Time passed after last impression for " + adTypeNames[i] + ": " + mins + "mins");
                Log.d(TAG, "Latest fill cpms loaded for " + adTypeNames[i] + ": " + prefRead + "(avg=" + averageCPMs[i] + ")");
                Log.d(TAG, "Latest impression data index loaded for " + adTypeNames[i] + ": " + indexes[i]);
            }
        }
    }

    static float GetCPM(String purchaseData, String onpaidData) {
        // Expects underscore-separated values with the CPM in third place, so "a_b_2.5" gives 2.5.
        String[] params = purchaseData.split("_");
        // Returned when the chosen string has fewer than three parts or a third part that is not a
        // number.
        float impCPM = .01f;
        try {
            // use onpaid data when purchase data has fewer than 3 values or starts with "Mopub"
            if (params.length < 3 || params[0].equals("Mopub")) {
                params = onpaidData.split("_");
            }
            impCPM = Float.parseFloat(params[2]); //index 2 holds the cpm value
        } catch (Exception ignored) {
        }

        return impCPM;
    }

    //check if a request is allowed before the first fill of this type is registered
    static boolean isWithinRequestLimits(int adType, String purchaseData, String onpaidData) {
        //once a first fill of current type is registered every request is allowed
        if (!registeredFirstFill[adType]) {

            //skip requests whose cpm is above both twice the average and the minimum
            float cpm = GetCPM(purchaseData, onpaidData);
            // An average of 1.5 and a minimum of 4.0 give max(3.0, 4.0) = 4.0, so a CPM of 5.0 is
            // refused and a CPM of 3.5 is allowed.
            if (cpm > Math.max(averageCPMs[adType] * 2, minimumCPMs[adType])) {
                
                if (logsActive) {
                    Log.d(TAG, "special skip: cpm (" + cpm + ") is more than minimum first request cpm (" + Math.max(averageCPMs[adType] * 2, minimumCPMs[adType]) + ")");
                }
                return false;
            }
        }
        return true;
    }

    //Register first fill value for the current type
    static boolean RegisterFirstFill(int adType, String purchaseData, String onpaidData) {

        //if user already registered first filled
        if (registeredFirstFill[adType]) return false;

        //set a new first impression value for current type
        float impFirstCPM = GetCPM(purchaseData, onpaidData);
        // Setting the flag here limits each cycle to one recorded first fill; only a later launch
        // past the reset interval clears it.
        registeredFirstFill[adType] = true;

        //remove the head item if array size is set as 10 and then add a new item
        if (fillData[adType].size() == 10) fillData[adType].remove(0);
        // The new value enters the average used by isWithinRequestLimits only after the next
        // SetLatestData, because averageCPMs is not recomputed here.
        fillData[adType].add(impFirstCPM);

        if (logsActive) {
            Log.d(TAG, "Registered a new first fill cpm for " + adTypeNames[adType] + ": " + impFirstCPM);
            Log.d(TAG, "New first fill cpm array length: " + fillData[adType].size());

            // This average is only logged.
            float sum = 0;
            for (Float data : fillData[adType]) sum += data;
            float avg = sum / fillData[adType].size();
            Log.d(TAG, "New average cpm of first " + adTypeNames[adType] + " fills: " + avg);
        }

        return true;
    }

    /**
     * Returns 0 before parsing or for networks without an entry. The name must match the remote
     * key exactly, because this is a map lookup.
     */
    static synchronized int ExtraNetworkStepback(int adType, String network) {
        //don't check stepback until hashmap is ready
        if (extraStepbacks[adType] == null) return 0;

        //get the custom extra stepback of the network
        Integer extraAmount = extraStepbacks[adType].get(network);
        if (extraAmount == null) extraAmount = 0;
        return extraAmount;
    }

    /**
     * Counts the request as a side effect: each call that returns false for a capped network adds
     * one, and uncapped networks are never counted. With a cap of 2, the first two calls store 1
     * and 2 and return false. The third call computes 3 > 2 and returns true without storing.
     */
    static synchronized boolean ReachedNetworkHardCap(int adType, String network) {
        //don't check hard caps until hashmap is ready
        if (hardCaps == null) return false;

        //if there is no cap for current network then it is not capped
        Integer cap, total;
        cap = hardCaps.get(network);
        total = requestCounts[adType].get(network);
        if (cap == null) {
            return false;
        }

        //increase total count current network
        if (total == null) total = 0;
        total++;

        if (total > cap) {
            if (logsActive) {
                Log.d(TAG, "No more requests allowed for " + network + " " + adTypeNames[adType] + " (" + cap + "/" + cap + ")");
            }
            return true;
        } else {
            if (logsActive) {
                Log.d(TAG, "Total request status for " + network + " " + adTypeNames[adType] + " is " + total + "/" + cap);
            }
            //set current total
            requestCounts[adType].put(network, total);
        }

        return false;
    }

    /**
     * Returns early when caps were never parsed, because the counter maps are created together
     * with them.
     */
    static synchronized void ResetRequestCounters(int adType) {
        if (requestCounts[adType] == null) return;

        //clear existing map and add new values
        requestCounts[adType].clear();

        //reset the count of every capped network to zero
        for (String key : hardCaps.keySet()) {
            // A zero entry acts like a missing one in ReachedNetworkHardCap, so the next request
            // counts as 1.
            requestCounts[adType].put(key, 0);
        }
    }

    /**
     * Maps the adapter name to a short network label and reads that network's placement key from
     * the extras. Substrings are tested in order and the first match wins. Names that match none
     * send the whole extras map, as text, as the placement.
     */
    static void TrackAdjustEvent(int adType, final Map<String, String> extras, String network) {
        // A missing token, or one shorter than 6 characters, turns Adjust tracking off for that ad
        // type.
        if (tokens[adType] == null || tokens[adType].length() < 6) {
            return;
        }
        String placement;
        AdjustEvent event = new AdjustEvent(tokens[adType]);
        if (network.contains("AdColony")) {
            placement = extras.get("zoneId");
            network = "adcolony";
        } else if (network.contains("GooglePlay")) {
            // Rewarded ads (type 2) store the unit under a different key.
            if (adType == 2) placement = extras.get("adunit");
            else placement = extras.get("adUnitID");
            network = "admob";
        } else if (network.contains("AppLovin")) {
            placement = extras.get("zone_id");
            network = "applovin";
        } else if (network.contains("Yandex")) {
            placement = extras.get("blockID");
            network = "yandex";
        } else if (network.contains("Inneractive")) {
            placement = extras.get("spotID");
            network = "fyber";
        } else if (network.contains("MyTarget")) {
            placement = extras.get("slotId");
            network = "mytarget";
        } else if (network.contains("mobfox")) {
            placement = extras.get("invh");
            network = "mobfox";
        } else if (network.contains("Verizon")) {
            placement = extras.get("placementId");
            network = "verizon";
        } else if (network.contains("Chartboost")) {
            placement = extras.get("appId");
            network = "chartboost";
        } else if (network.contains("Facebook")) {
            placement = extras.get("placement_id");
            network = "facebook";
        } else if (network.contains("IronSource")) {
            placement = extras.get("instanceId");
            network = "ironsource";
        } else if (network.contains("Tapjoy")) {
            placement = extras.get("name");
            network = "tapjoy";
        } else if (network.contains("Unity")) {
            placement = extras.get("zoneId");
            network = "unity";
        } else if (network.contains("Vungle")) {
            placement = extras.get("pid");
            network = "vungle";
        } else if (network.contains("InMobi")) {
            placement = extras.get("placementid");
            network = "inmobi";
        } else if (network.contains("Mintegral")) {
            placement = extras.get("unitId");
            network = "mintegral";
        } else if (network.contains("Smaato") || network.contains("Soma")) {
            // Either capitalisation of the space key is accepted.
            if (extras.containsKey("adSpaceId"))
                placement = extras.get("adSpaceId");
            else placement = extras.get("adspaceId");
            network = "smaato";
        } else if (network.contains("Presage")) {
            placement = extras.get("ad_unit_id");
            network = "presage";
        } else if (network.contains("MraidBanner") || network.contains("HtmlBanner")
                || network.contains("MraidInterstitial") || network.contains("HtmlInterstitial")
                || network.contains("VastVideoInterstitial") || network.contains("MoPubRewarded")) {
            // MoPub's own formats take the placement from the click-through URL.
            placement = GetAdGroupId(extras.get("clickthrough-url"));
            network = "mopub";
        } else if (network.contains("Criteo")) {
            placement = extras.get("adUnitId");
            network = "criteo";
        } else placement = extras.toString();

        // Sends the short label chosen above, not the incoming adapter name.
        event.addCallbackParameter("network", network);
        event.addCallbackParameter("placement", placement);
        Adjust.trackEvent(event);

        if (logsActive) {
            Log.d(TAG, "Tracked " + adTypeNames[adType] + " impression with Adjust. Network: " +
                    network + " Placement: " + placement);
        }
    }

    /**
     * Called only by TrackAdjustEvent, for MoPub's own ad formats.
     */
    private static String GetAdGroupId(String clickThroughUrl) {
        String id;

        try {
            // The marker is 16 characters long, so start points just past it, and the next 32
            // characters are taken. A URL without the marker is returned as is; a null URL, or one
            // too short, throws, and the URL is returned as is too.
            int start = clickThroughUrl.indexOf("%26adgroup_id%3D") + 16;
            id = start < 16 ? clickThroughUrl : clickThroughUrl.substring(start, start + 32);
        } catch (Exception ignored) {
            id = clickThroughUrl;
        }

        return id;
    }
}
