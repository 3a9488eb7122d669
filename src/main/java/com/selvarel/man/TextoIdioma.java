package com.selvarel.man;

/**
 * A text as the server sends it, in Spanish and in English.
 */
public class TextoIdioma {
    public String es;
    public String en;
}
