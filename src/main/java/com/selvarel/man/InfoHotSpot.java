package com.selvarel.man;

import java.util.List;

/**
 * A point of interest of a panorama: its texts, its image groups and its videos by language.
 */
public class InfoHotSpot {
    public String nid;
    public TextoIdioma title;
    public TextoIdioma description;
    public List<Grupo> image_groups;
    public List<Video> videos;

    public static class Recurso {
        public String uri;
    }

    public static class Grupo {
        public List<Recurso> images;
    }

    public static class Video {
        public VideoIdioma es;
        public VideoIdioma en;
    }

    public static class VideoIdioma {
        public Grupo image_group;
        public Recurso video;
    }
}
