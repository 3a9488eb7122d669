package com.selvarel.man;

/**
 * The whole guide. It is saved under "guiacompleta" and never read field by field.
 */
public class CompleteNavigation {
}
