package maps;

public abstract class MapRegion {

    /**
     * Called before the playback service makes its notification channel. The channel needs
     * nothing set up beforehand, so there is nothing to do here.
     */
    public static void prepare() {
    }
}
