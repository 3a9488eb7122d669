package com.selvarel.man;

import java.util.List;

/**
 * A proposed route of a level, with its child routes and the nids of its hotspots in order.
 */
public class Route {
    public String id;
    public TextoIdioma title;
    public boolean is_visible;
    public List<Route> childs;
    public List<String> hotspots;
}
