package app.catalog;

// The starting score of a stream variant before its health and tags count: higher quality tiers
// first (tier 1 SD, 2 HD, 3 FHD, 4 UHD, 0 unknown), a backup link below its main one, and 4K only
// ahead when the display can show it.
public final class VariantStats {
    public final boolean uhdDisplay;

    public VariantStats(boolean uhdDisplay) {
        this.uhdDisplay = uhdDisplay;
    }

    public final double baseScore(int tier, boolean backup) {
        double score;
        switch (tier) {
            case 1:
                score = 1.0d;
                break;
            case 2:
                score = 2.0d;
                break;
            case 3:
                score = 3.0d;
                break;
            case 4:
                // On a screen without a 4K mode, UHD only costs bandwidth: it ranks with SD/HD.
                score = this.uhdDisplay ? 4.0d : 1.5d;
                break;
            default:
                score = 1.5d;
                break;
        }
        return backup ? score - 1.0d : score;
    }
}
