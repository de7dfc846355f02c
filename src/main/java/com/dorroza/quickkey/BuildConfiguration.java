/*
 * Picks, from fixed build switches, which API helper the app talks through, where that helper
 * points, and which Intercom keys the app starts with. getApiHelper builds a real or mock helper
 * and hands it the site that getApiSite assembles from scheme, endpoint host and version, and a
 * system property can override that site. The private enums only give the switches named values.
 * Every switch is a final constant, so changing a build target means editing these fields.
 */
package com.dorroza.quickkey;

import android.app.Application;

import com.dorroza.quickkey.api.mock.ApiHelperMock;
import com.dorroza.quickkey.api.retrofit.ApiHelperRetrofit;
import com.dorroza.quickkey.api.v2.ApiHelper;

import io.intercom.android.sdk.Intercom;

public class BuildConfiguration {

    /** System property naming the API site (e.g. http://127.0.0.1:8080/api/v2) to use instead. */
    public static final String API_SITE_PROPERTY = "quickkey.api.site";

    /**
     * Read through mockUI(); since the switch is final, every caller sees the same value for the
     * whole run.
     */
    private static final boolean mockUI = false;

    private static final boolean syncAtStart = true;

    /**
     * Any value other than real yields the mock helper in getApiHelper.
     */
    private static final apiType API_TYPE = apiType.real;

    /**
     * Selects both the host in getApiSite and, in initializeIntercom, production keys versus
     * staging keys.
     */
    private static final apiEndPoint API_ENDPOINT = apiEndPoint.production;

    private static final protocolType API_PROTOCOL = protocolType.https;

    private static final apiVersion API_VERSION = apiVersion.v2;

    private enum apiType {
        mock, real
    }

    private enum apiEndPoint {
        testing, staging, production, quizBuilder
    }

    private enum protocolType {
        http, https
    }

    private enum apiVersion {
        v1, v2
    }

    public static boolean mockUI() {
        return mockUI;
    }

    public static boolean syncAtStart() {
        return syncAtStart;
    }

    /**
     * Builds a new helper on each call, already set to getApiSite(), so callers that need to share
     * one helper must keep the instance they get.
     */
    public static ApiHelper getApiHelper() {

        ApiHelper apiHelper;

        switch (API_TYPE) {
            case real:
                apiHelper = new ApiHelperRetrofit();
                break;
            default:
                apiHelper = new ApiHelperMock();
        }

        apiHelper.setApiSite(getApiSite());

        return apiHelper;
    }

    /**
     * The configured API site: the API_SITE_PROPERTY setting when given, else the one the build
     * switches name.
     */
    public static String getApiSite() {

        String apiSite;
        String protocolName;

        switch (API_PROTOCOL) {
            case https:
                protocolName = "https://";
                break;

            default:
                protocolName = "http://";
                break;
        }

        switch (API_ENDPOINT) {
            case production:
                apiSite = protocolName + Constants.API_SITE_PRODUCTION;
                break;

            case staging:
                apiSite = protocolName + Constants.API_SITE_STAGING;
                break;

            case quizBuilder:
                apiSite = protocolName + Constants.API_SITE_QUIZ_BUILDER;
                break;

            default:
                apiSite = protocolName + Constants.API_SITE_TESTING;
                break;
        }

        switch (API_VERSION) {
            case v1:
                apiSite += "/v1";
                break;

            default:
                apiSite += "/v2";
                break;
        }

        // A run or a test points the app at another server, such as the local REST stand-in.
        return System.getProperty(API_SITE_PROPERTY, apiSite);
    }

    public static void initializeIntercom(Application application) {

        String apiKey;
        String appId;

        // Only the production endpoint uses the production pair; testing, staging and quizBuilder
        // all share the staging keys.
        if (API_ENDPOINT == apiEndPoint.production) {
            apiKey = application.getString(R.string.intercom_production_api_key);
            appId = application.getString(R.string.intercom_production_app_id);
        } else {
            apiKey = application.getString(R.string.intercom_staging_api_key);
            appId = application.getString(R.string.intercom_staging_app_id);
        }

        Intercom.initialize(application, apiKey, appId);
    }


}
