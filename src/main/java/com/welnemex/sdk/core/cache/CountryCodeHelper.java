/*
 * Maps country codes to phone dial codes and keeps the list of codes the phone-code picker shows.
 * init fills a static table from the comma-separated app setting, reloads the registered countries
 * and the saved picker list from preferences, and falls back to every built-in code in sorted
 * order when no list was loaded. putCountryInfo registers countries in memory only;
 * saveCountryAreaCodes writes the registry and the current TempState.countryAreaCodeArray back to
 * preferences and hands the flag images to NetworkUtil for download. Phone-code lookups check the
 * built-in table before the registry.
 */
package com.welnemex.sdk.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.IConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Country dial codes: the built-in table (app setting "sdk_country_dial_codes") plus the countries
 * the server's init config registers. The registry and TempState.countryAreaCodeArray (the codes
 * the phone-code picker lists) are kept in preferences.
 */
public class CountryCodeHelper {
    private static final String TAG = "CountryCodeHelper";
    private static final String SETTING_DIAL_CODES = "sdk_country_dial_codes";
    private static final String KEY_COUNTRY_INFOS = "Sdk_Country_Infos";
    private static final String KEY_COUNTRY_AREA_CODES = "Sdk_Country_Area_Codes";
    private static final String FLAG_CACHE_DIR = "CountryFlagImage";

    /**
     * Keys are upper-cased codes from the setting; for example "us:1" is stored as US -> 1.
     */
    private static final Map<String, Integer> dialCodes = new HashMap<>();
    /**
     * Keyed by the code exactly as it was registered, with no case folding, unlike dialCodes.
     */
    private static final Map<String, CountryInfo> countryInfos = new HashMap<>();

    public static class CountryInfo {
        public String countryCode;
        public String countryName;
        public int countryPhoneCode;
        public String countryFlagImageUrl;

        public CountryInfo(String countryCode, String countryName, int countryPhoneCode, String countryFlagImageUrl) {
            this.countryCode = countryCode;
            this.countryName = countryName;
            this.countryPhoneCode = countryPhoneCode;
            this.countryFlagImageUrl = countryFlagImageUrl;
        }
    }

    /**
     * 读入内置区号表与保存的国家; 没有保存过列表时, 列表为内置表的全部国家
     */
    public static void init(Context context) {
        for (String entry : IConfig.getSettingString(context, SETTING_DIAL_CODES).split(",")) {
            // Entries without exactly one colon are skipped; " GB : 44 " becomes GB -> 44 after
            // trimming.
            String[] pair = entry.trim().split(":");
            if (pair.length == 2) {
                dialCodes.put(pair[0].trim().toUpperCase(), Integer.parseInt(pair[1].trim()));
            }
        }
        try {
            JSONArray infos = new JSONArray(SharedPreferencesControl.getString(context, KEY_COUNTRY_INFOS, "[]"));
            for (int i = 0; i < infos.length(); i++) {
                JSONObject object = infos.getJSONObject(i);
                // The JSON keys read here are the ones saveCountryAreaCodes writes, so a saved
                // registry loads back unchanged.
                putCountryInfo(object.optString("country_code"), new CountryInfo(object.optString("country_code"),
                        object.optString("country_name"), object.optInt("country_phone_code"),
                        object.optString("country_flag_image_url")));
            }
            // An empty value means no list was saved; the default list is then built after the try
            // block.
            String saved = SharedPreferencesControl.getString(context, KEY_COUNTRY_AREA_CODES, "");
            if (!TextUtils.isEmpty(saved)) {
                JSONArray codes = new JSONArray(saved);
                String[] array = new String[codes.length()];
                for (int i = 0; i < codes.length(); i++) {
                    array[i] = codes.getString(i);
                }
                TempState.countryAreaCodeArray = array;
            }
        } catch (JSONException e) {
            // Corrupt JSON stops parsing at that point; countries read before the error stay
            // registered.
            BlackLog.showLogE(TAG, "init -> " + e);
        }
        // Also reached when a saved list failed to parse; an array TempState already held is kept
        // as it is.
        if (TempState.countryAreaCodeArray == null) {
            List<String> codes = new ArrayList<>(dialCodes.keySet());
            Collections.sort(codes);
            // Example: built-in codes US, CN and GB give the picker the array [CN, GB, US].
            TempState.countryAreaCodeArray = codes.toArray(new String[0]);
        }
    }

    /**
     * 已登记的国家为 1, 未登记为 0
     */
    public static int getCountryCount(String countryCode) {
        // Checks only the server registry, case-sensitively, so a country known only from the
        // built-in setting counts 0.
        return countryInfos.containsKey(countryCode) ? 1 : 0;
    }

    public static void putCountryInfo(String countryCode, CountryInfo info) {
        countryInfos.put(countryCode, info);
    }

    public static CountryInfo getCountryInfo(String countryCode) {
        return countryInfos.get(countryCode);
    }

    /**
     * 内置表优先, 其次是服务器登记的; 未知为 0
     */
    public static int getPhoneCode(String countryCode) {
        if (countryCode == null) {
            return 0;
        }
        // The built-in table wins: a registered country whose code is also in the setting gets the
        // setting's number. The registry lookup below uses the code as given, not upper-cased.
        Integer code = dialCodes.get(countryCode.toUpperCase());
        if (code != null) {
            return code;
        }
        CountryInfo info = countryInfos.get(countryCode);
        return info != null ? info.countryPhoneCode : 0;
    }

    public static int getAreaCode(String countryCode) {
        return getPhoneCode(countryCode);
    }

    public static int getDialCode(String countryCode) {
        return getPhoneCode(countryCode);
    }

    public static File getCachedImageFile(Context context, String flagUrl) {
        // The file name is the MD5 of the flag URL, so one URL always maps to the same file under
        // the cache directory's CountryFlagImage folder.
        return new File(new File(context.getCacheDir(), FLAG_CACHE_DIR), Encryption.encodeMD5(flagUrl));
    }

    /**
     * 保存登记的国家与列表, 并在后台下载还没缓存的国旗图
     */
    public static void saveCountryAreaCodes(Context context) {
        JSONArray infos = new JSONArray();
        // Flag URL to its cache file; countries sharing a URL collapse into one entry.
        Map<String, File> flags = new HashMap<>();
        try {
            for (CountryInfo info : countryInfos.values()) {
                JSONObject object = new JSONObject();
                object.put("country_code", info.countryCode);
                object.put("country_name", info.countryName);
                object.put("country_phone_code", info.countryPhoneCode);
                object.put("country_flag_image_url", info.countryFlagImageUrl);
                infos.put(object);
                if (!TextUtils.isEmpty(info.countryFlagImageUrl)) {
                    flags.put(info.countryFlagImageUrl, getCachedImageFile(context, info.countryFlagImageUrl));
                }
            }
        } catch (JSONException e) {
            // A failing put ends the loop early, and the countries collected before it are still
            // saved.
            BlackLog.showLogE(TAG, "saveCountryAreaCodes -> " + e);
        }
        SharedPreferencesControl.putString(context, KEY_COUNTRY_INFOS, infos.toString());
        // Without a picker list only the registry is written, and any list saved earlier stays in
        // preferences.
        if (TempState.countryAreaCodeArray != null) {
            SharedPreferencesControl.putString(context, KEY_COUNTRY_AREA_CODES,
                    new JSONArray(Arrays.asList(TempState.countryAreaCodeArray)).toString());
        }
        // Every non-empty flag URL is passed; which of them are actually fetched is decided inside
        // NetworkUtil.
        NetworkUtil.downloadMissingFiles(flags);
    }
}
