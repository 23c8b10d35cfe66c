/*
 * Holds the settings for one ad request, which AdManager reads. The three values are fixed at
 * construction; autoRefresh is set afterwards.
 */
package adcore;

/**
 * One ad request: the placement, how it is shown (displayType 1 is a banner) and the banner size
 * (1 phone/tablet banner, 2 height 90, 3 rectangle 250). autoRefresh reloads the banner on every
 * resume.
 */
public class AdConfig {

    public final String placementId;
    public final int displayType;
    public final long adSize;
    /**
     * Left false by the constructor. AdManager copies it once when it is built, so changing it
     * later has no effect on an existing manager.
     */
    public boolean autoRefresh;

    public AdConfig(String placementId, int displayType, long adSize) {
        this.placementId = placementId;
        this.displayType = displayType;
        this.adSize = adSize;
    }
}
