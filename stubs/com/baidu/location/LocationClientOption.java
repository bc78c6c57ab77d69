/*
 * Stand-in for the Baidu location SDK (see LocationClient): the client's options. Only the scan
 * span changes what the stand-in does; fixes come from the GPS provider in the platform's
 * coordinates, without an address.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Milliseconds between fixes.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

}
