package com.valnefen.mysasymobile.model;

/**
 * The one setting of every address the app calls: the main API, the computation web service, the
 * blog portal and the banner host. Production addresses by default; setServer points all four at
 * one other server, such as the local stand-in of runs and tests.
 * Also holds the developer flags and the sign-in client ids.
 */
public class EnvironmentManager {

    private static final String PRODUCTION_MAIN_API_URL = "https://app.example/";
    private static final String PRODUCTION_COMPUTATION_WEBSERVICE_URL = "https://computation.example/";
    private static final String PRODUCTION_PORTAL_URL = "https://portal.example/";
    private static final String PRODUCTION_BANNER_URL = "https://banner-host.example/";

    /**
     * Created eagerly when the class loads, and shared by every caller.
     */
    public static final EnvironmentManager instance = new EnvironmentManager();

    public static EnvironmentManager getInstance() {
        return instance;
    }

    /** The one server all four addresses point at; null while they are the production ones. */
    private String server;

    // Developer flags; only mock HRM can be switched, from the developer settings.
    private boolean mockHrm = false;
    /**
     * These are final and false; only a change here turns them on.
     */
    private final boolean pairHrmWithoutTest = false;
    private final boolean forceAllowAnyMeasurement = false;
    private final boolean showMeasurementPayloadInsteadOfStoring = false;
    private final boolean allowEditRegistrationEmailFieldAfterSso = false;

    private final String googleClientId = "000000000000-placeholder.apps.googleusercontent.com";
    private final String stravaClientId = "00000";

    /**
     * Private, so instance is the only one.
     */
    private EnvironmentManager() {
    }

    /**
     * Points the main API, the computation web service, the blog portal and the banner host at
     * one base address, e.g. "http://127.0.0.1:8080/". A missing trailing slash is added.
     */
    public void setServer(String baseUrl) {
        // The trailing slash lets callers append paths directly: a base ending in ":8080" becomes
        // ":8080/". Nothing here sets server back to null, so once this is called the process
        // stays off production.
        server = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public String getBaseMainApiUrl() {
        // With a server set, all four getters give that same address.
        return server != null ? server : PRODUCTION_MAIN_API_URL;
    }

    public String getBaseComputationWebserviceUrl() {
        return server != null ? server : PRODUCTION_COMPUTATION_WEBSERVICE_URL;
    }

    public String getBasePortalUrl() {
        return server != null ? server : PRODUCTION_PORTAL_URL;
    }

    public String getBaseBannerUrl() {
        return server != null ? server : PRODUCTION_BANNER_URL;
    }

    public boolean isProduction() {
        return server == null;
    }

    public String getModeHuman() {
        // For example, "server " followed by the base given to setServer.
        return isProduction() ? "production" : "server " + server;
    }

    /**
     * Swaps a production address at the start of the url for the current one, so that pages of
     * the production servers open from the server in use. Other urls come back unchanged.
     */
    public static String handleUrl(String url) {
        // In production every url is returned as it is.
        String server = getInstance().server;
        if (server == null) {
            return url;
        }
        // Each production address ends with "/", and so does server, so the rest of the url is
        // appended unchanged: PRODUCTION_PORTAL_URL + "blog/1" becomes server + "blog/1".
        for (String production : new String[]{PRODUCTION_MAIN_API_URL, PRODUCTION_COMPUTATION_WEBSERVICE_URL,
                PRODUCTION_PORTAL_URL, PRODUCTION_BANNER_URL}) {
            if (url.startsWith(production)) {
                return server + url.substring(production.length());
            }
        }
        return url;
    }

    // DEVELOPER FLAGS

    public boolean isMockHrm() {
        return mockHrm;
    }

    /**
     * Held in memory only, so each process starts with it off.
     */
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
