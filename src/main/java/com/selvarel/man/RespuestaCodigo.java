package com.selvarel.man;

import java.util.List;

/**
 * A teacher's own route, looked up by its code: the nids of its hotspots in order.
 */
public class RespuestaCodigo {
    public List<String> hotspots;
}
