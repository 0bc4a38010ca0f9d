package ads;

/**
 * What happened to an ad: the banner and interstitial events AdManager reports, and the app-open
 * events TMApplication passes to its callback.
 */
public enum AdEvent {
    A_LOADED,
    B_NOT_FILLED,
    C_SHOW_SCREEN,
    D_LOAD,
    ON_AD_LOADED,
    ON_AD_FAILED_TO_LOAD,
    ON_AD_IS_ALREADY_SHOWING,
    ON_AD_CAN_NOT_REQUEST_ADS,
    NOT_AD_AVAILABLE,
    ON_AD_PAUSE_LOAD,
    AD_DISMISSED_FULL_SCREEN_CONTENT,
    AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT
}
