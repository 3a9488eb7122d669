package com.selvarel.man;

import java.util.List;

/**
 * One panorama of the visit: its section and room, its colour and its hotspots.
 */
public class Panorama {
    public TextoIdioma section;
    public TextoIdioma room;
    public String color;
    public List<InfoHotSpot> hotspots;
}
