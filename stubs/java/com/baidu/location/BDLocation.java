// Stand-in for Baidu location: one location fix.
package com.baidu.location;

public class BDLocation {
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be computed. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final String city;
    private final String addrStr;

    BDLocation(int locType, String city, String addrStr) {
        this.locType = locType;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
