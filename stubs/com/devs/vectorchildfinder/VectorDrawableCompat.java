/*
 * Only vector and path tags are read, and each path is drawn as a plain fill in viewport
 * coordinates; groups with their transforms, strokes, clip paths and alpha are skipped here. The
 * library's drawable, which follows the support library's VectorDrawableCompat, also handles
 * those.
 */
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vectorchildfinder library's drawable (see VectorChildFinder): the named,
 * filled paths of a vector drawable resource, drawn scaled from its viewport to the bounds.
 */
public class VectorDrawableCompat extends Drawable {
    // Sorted by attribute id, as obtainAttributes needs.
    private static final int[] VECTOR = {android.R.attr.height, android.R.attr.width, android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    private static final int[] PATH = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData};

    private final List<VFullPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width, height;
    private float viewportWidth, viewportHeight;

    VectorDrawableCompat(Resources res, int vectorRes) {
        try (XmlResourceParser parser = res.getXml(vectorRes)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG)
                    continue;
                if (parser.getName().equals("vector")) {
                    TypedArray a = res.obtainAttributes(attrs, VECTOR);
                    height = a.getDimensionPixelSize(0, 0);
                    width = a.getDimensionPixelSize(1, 0);
                    viewportWidth = a.getFloat(2, width);
                    viewportHeight = a.getFloat(3, height);
                    a.recycle();
                } else if (parser.getName().equals("path")) {
                    TypedArray a = res.obtainAttributes(attrs, PATH);
                    paths.add(new VFullPath(a.getString(0), a.getColor(1, 0), PathParser.createPathFromPathData(a.getString(2))));
                    a.recycle();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a vector drawable: " + vectorRes, e);
        }
    }

    public VFullPath findPath(String name) {
        for (VFullPath path : paths) {
            if (name.equals(path.name))
                return path;
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (VFullPath path : paths) {
            paint.setColor(path.fillColor);
            canvas.drawPath(path.path, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public class VFullPath {
        private final String name;
        private final Path path;
        private int fillColor;

        VFullPath(String name, int fillColor, Path path) {
            this.name = name;
            this.fillColor = fillColor;
            this.path = path;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            invalidateSelf();
        }
    }
}
