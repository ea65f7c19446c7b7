/*
 * Reads the server's init configuration from a response's data object: two CDN request switches,
 * three terms URLs, a country area code state, and a list of country entries built into
 * CountryCodeHelper.CountryInfo objects. The Request side adds nothing to the base parameters and
 * only points at ApiUrls.getConfigInitUrl. Values are filled from BaseEntity.Response's
 * constructor through parseDataJSON and are read back through the getters.
 */
package com.welnemex.sdk.frame.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.cache.CountryCodeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigEntity {
    public static class Response extends BaseEntity.Response {
        /**
         * The only code value treated as "on" by both CDN getters.
         */
        private static final int CDN_RESOURCES_REQUEST_OPEN_CODE = 1;
        public static final int  COUNTRY_AREA_CODE_STATE_SDK_DEFAULT = 0;
        public static final int  COUNTRY_AREA_CODE_STATE_SERVER = 1;
        public static final int  COUNTRY_AREA_CODE_STATE_SDK_MERGE_SERVER = 2;

        private static final String _CDN_RESOURCES_REQUEST = "cdn_resources_request";
        private static final String _CDN_RESOURCES_SLOW_REQUEST = "cdn_resources_slow_request";
        private static final String _USER_TERM_URL = "user_term_url";
        private static final String _SUBS_TERM_URL = "subs_term_url";
        private static final String _PRIVACY_TERM_URL = "privacy_term_url";
        private static final String _COUNTRY_CODE = "country_code";
        private static final String _COUNTRY_PHONE_CODE = "country_phone_code";
        private static final String _COUNTRY_NAME = "country_name";
        private static final String _COUNTRY_FLAG_IMAGE_URL = "country_flag_image_url";
        private static final String _COUNTRY_AREA_CODES = "country_area_codes";
        private static final String _COUNTRY_AREA_CODE_STATE = "country_area_code_state";

        /**
         * Left without initializers on purpose, since parseDataJSON assigns them while the super
         * constructor is still running.
         */
        private int cdnResourcesRequestCode;
        private int cdnResourcesSlowRequestCode;
        private String subsTermUrl;
        private String userTermUrl;
        private String privacyUrl;
        private List<CountryCodeHelper.CountryInfo> countryAreaCodesList;
        private int countryAreaCodeState;

        public Response(String rawResponse) {
            super(rawResponse);
        }

        /**
         * True only when the code is exactly 1; any other number, for example 0 or 2, turns the
         * switch off.
         */
        public boolean getCdnResourcesRequestControl() {
            return cdnResourcesRequestCode == CDN_RESOURCES_REQUEST_OPEN_CODE ? true : false;
        }

        public boolean getCdnResourcesSlowRequestControl() {
            return cdnResourcesSlowRequestCode == CDN_RESOURCES_REQUEST_OPEN_CODE ? true : false;
        }

        public String getSubsTermUrl() {
            return subsTermUrl;
        }
        public String getUserTermUrl() {
            return userTermUrl;
        }
        public String getPrivacyTermUrl() {
            return privacyUrl;
        }
        public List<CountryCodeHelper.CountryInfo> getCountryAreaCodesList() {
            return countryAreaCodesList;
        }

        public int getCountryAreaCodeState() {
            return countryAreaCodeState;
        }


        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            //cdn资源
            cdnResourcesRequestCode = dataJSON.optInt(_CDN_RESOURCES_REQUEST, 1);
            cdnResourcesSlowRequestCode = dataJSON.optInt(_CDN_RESOURCES_SLOW_REQUEST, 1);
            //条款url
            subsTermUrl = dataJSON.optString(_SUBS_TERM_URL, "");
            userTermUrl = dataJSON.optString(_USER_TERM_URL, "");
            privacyUrl = dataJSON.optString(_PRIVACY_TERM_URL, "");
            //国家区号
            countryAreaCodeState = dataJSON.optInt(_COUNTRY_AREA_CODE_STATE, COUNTRY_AREA_CODE_STATE_SDK_DEFAULT);
            try {
                JSONArray countryCodesArray = dataJSON.optJSONArray(_COUNTRY_AREA_CODES);
                // The list is created lazily, so it stays null rather than empty when the array is
                // missing or has no elements, and getCountryAreaCodesList can return null.
                if (countryCodesArray != null && countryCodesArray.length() > 0) {
                    for (int i = 0; i < countryCodesArray.length(); i++) {
                        if (countryAreaCodesList == null) {
                            countryAreaCodesList = new ArrayList<>();
                        }
                        // A non-object element throws JSONException, which the catch below
                        // swallows; entries added before that element stay in the list and the
                        // rest are skipped.
                        JSONObject countryCodeObject = countryCodesArray.getJSONObject(i);
                        countryAreaCodesList.add(new CountryCodeHelper.CountryInfo(
                                countryCodeObject.optString(_COUNTRY_CODE, ""),
                                countryCodeObject.optString(_COUNTRY_NAME, ""),
                                countryCodeObject.optInt(_COUNTRY_PHONE_CODE, 0),
                                countryCodeObject.optString(_COUNTRY_FLAG_IMAGE_URL, "").trim()
                        ));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends only the signed base parameters from BaseEntity.Request, with the POST method
     * inherited from it.
     */
    public static class Request extends BaseEntity.Request {

        public Request(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getConfigInitUrl();
        }

    }
}
