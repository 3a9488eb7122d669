package com.selvarel.man;

/**
 * One of the plain panorama images. It is saved under "listaimagenesplain" and never read.
 */
public class PlainImages {
}
