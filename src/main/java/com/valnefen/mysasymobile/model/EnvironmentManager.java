package com.valnefen.mysasymobile.model;

/**
 * The one setting of every address the app calls: the main API, the computation web service, the
 * blog portal and the banner host. Production addresses by default; setServer (or the JVM system
 * property "mysasy.server" at start) points all four at one other server, such as a local one.
 * Also holds the developer flags and the sign-in client ids.
 */
public class EnvironmentManager {

    public static final String SYSTEM_PROPERTY_SERVER = "mysasy.server";

    private static final String PRODUCTION_MAIN_API_URL = "https://app.example/";
    private static final String PRODUCTION_COMPUTATION_WEBSERVICE_URL = "https://computation.example/";
    private static final String PRODUCTION_PORTAL_URL = "https://portal.example/";
    private static final String PRODUCTION_BANNER_URL = "https://banner-host.example/";

    public static final EnvironmentManager instance = new EnvironmentManager();

    public static EnvironmentManager getInstance() {
        return instance;
    }

    private String baseMainApiUrl = PRODUCTION_MAIN_API_URL;
    private String baseComputationWebserviceUrl = PRODUCTION_COMPUTATION_WEBSERVICE_URL;
    private String basePortalUrl = PRODUCTION_PORTAL_URL;
    private String baseBannerUrl = PRODUCTION_BANNER_URL;

    // Developer flags; only mock HRM can be switched, from the developer settings.
    private boolean mockHrm = false;
    private final boolean pairHrmWithoutTest = false;
    private final boolean forceAllowAnyMeasurement = false;
    private final boolean showMeasurementPayloadInsteadOfStoring = false;
    private final boolean allowEditRegistrationEmailFieldAfterSso = false;

    private final String googleClientId = "000000000000-placeholder.apps.googleusercontent.com";
    private final String stravaClientId = "00000";

    private EnvironmentManager() {
        String server = System.getProperty(SYSTEM_PROPERTY_SERVER);
        if (server != null && !server.isEmpty()) {
            setServer(server);
        }
    }

    /**
     * Points the main API, the computation web service, the blog portal and the banner host at
     * one base address, e.g. "http://127.0.0.1:8080/". A missing trailing slash is added.
     */
    public void setServer(String baseUrl) {
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        baseMainApiUrl = url;
        baseComputationWebserviceUrl = url;
        basePortalUrl = url;
        baseBannerUrl = url;
    }

    public String getBaseMainApiUrl() {
        return baseMainApiUrl;
    }

    public String getBaseComputationWebserviceUrl() {
        return baseComputationWebserviceUrl;
    }

    public String getBasePortalUrl() {
        return basePortalUrl;
    }

    public String getBaseBannerUrl() {
        return baseBannerUrl;
    }

    public boolean isProduction() {
        return PRODUCTION_MAIN_API_URL.equals(baseMainApiUrl)
                && PRODUCTION_COMPUTATION_WEBSERVICE_URL.equals(baseComputationWebserviceUrl)
                && PRODUCTION_PORTAL_URL.equals(basePortalUrl)
                && PRODUCTION_BANNER_URL.equals(baseBannerUrl);
    }

    public String getModeHuman() {
        return isProduction() ? "production" : "server " + baseMainApiUrl;
    }

    /**
     * Swaps a production address at the start of the url for the current one, so that pages of
     * the production servers open from the server in use. Other urls come back unchanged.
     */
    public static String handleUrl(String url) {
        EnvironmentManager manager = getInstance();
        if (url.startsWith(PRODUCTION_MAIN_API_URL)) {
            return manager.baseMainApiUrl + url.substring(PRODUCTION_MAIN_API_URL.length());
        }
        if (url.startsWith(PRODUCTION_COMPUTATION_WEBSERVICE_URL)) {
            return manager.baseComputationWebserviceUrl + url.substring(PRODUCTION_COMPUTATION_WEBSERVICE_URL.length());
        }
        if (url.startsWith(PRODUCTION_PORTAL_URL)) {
            return manager.basePortalUrl + url.substring(PRODUCTION_PORTAL_URL.length());
        }
        if (url.startsWith(PRODUCTION_BANNER_URL)) {
            return manager.baseBannerUrl + url.substring(PRODUCTION_BANNER_URL.length());
        }
        return url;
    }

    // DEVELOPER FLAGS

    public boolean isMockHrm() {
        return mockHrm;
    }

    public void setMockHrm(boolean mockHrm) {
        this.mockHrm = mockHrm;
    }

    public boolean isPairHrmWithoutTest() {
        return pairHrmWithoutTest;
    }

    public boolean isForceAllowAnyMeasurement() {
        return forceAllowAnyMeasurement;
    }

    public boolean isShowMeasurementPayloadInsteadOfStoring() {
        return showMeasurementPayloadInsteadOfStoring;
    }

    public boolean isAllowEditRegistrationEmailFieldAfterSso() {
        return allowEditRegistrationEmailFieldAfterSso;
    }

    // SIGN-IN CLIENTS

    public String getGoogleClientId() {
        return googleClientId;
    }

    public String getStravaClientId() {
        return stravaClientId;
    }
}
