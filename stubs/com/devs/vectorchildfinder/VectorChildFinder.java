package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the vectorchildfinder library, which no registry serves: it reads a vector
 * drawable's paths, shows them in the ImageView and finds a path by its name, so that its fill
 * colour can be changed.
 */
public class VectorChildFinder {
    private final VectorDrawableCompat vector;

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        vector = new VectorDrawableCompat(context.getResources(), vectorRes);
        imageView.setImageDrawable(vector);
    }

    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return vector.findPath(name);
    }
}
