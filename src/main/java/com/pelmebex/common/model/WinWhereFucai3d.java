package com.pelmebex.common.model;

/**
 * Fucai 3D wins of one province; the last row of a list holds the totals.
 */
public class WinWhereFucai3d {
    public int id;
    public String province;
    public long sale;
    public long dan;
    public long zuValue;
    public String groupName;
}
