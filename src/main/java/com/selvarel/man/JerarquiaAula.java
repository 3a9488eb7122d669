package com.selvarel.man;

import java.util.List;

/**
 * The classroom hierarchy: the four school levels, each with its colour and its routes.
 */
public class JerarquiaAula {
    public List<Nivel> data;

    public static class Nivel {
        public TextoIdioma title;
        public String color;
        public List<Route> routes;
    }
}
