package com.selvarel.man;

/**
 * A showcase entry: the ceres.es page of a hotspot.
 */
public class Ceres {
    public String nid;
    public String url;
}
