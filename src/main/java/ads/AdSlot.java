package ads;

/**
 * Where an ad is shown: the banner or the full screen (interstitial).
 */
public enum AdSlot {
    B_BANER,
    C_SCREEN
}
