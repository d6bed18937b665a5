// Stand-in for the AppLovin MAX ad formats (com.applovin.mediation.MaxAdFormat).
package com.applovin.mediation;

public class MaxAdFormat {
    /**
     * Only two formats are defined in this stub, while the MAX SDK has more.
     */
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);

    private final String label;
    private final int width;
    private final int height;

    private MaxAdFormat(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return label + " " + width + "x" + height;
    }
}
