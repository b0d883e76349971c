/* Stand-in for the AWS SDK's Region (AWS's servers can't be reached here). */
package com.amazonaws.regions;

public class Region {

    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }

    public String getName() {
        return regions.getName();
    }
}
