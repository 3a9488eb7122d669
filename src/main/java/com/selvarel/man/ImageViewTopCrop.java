package com.selvarel.man;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that scales its image to fill the view and keeps its top, cropping the rest.
 */
public class ImageViewTopCrop extends AppCompatImageView {

    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean cambiado = super.setFrame(l, t, r, b);
        AjustaMatriz();
        return cambiado;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        AjustaMatriz();
    }

    /**
     * Scales by the larger of the two ratios so the image covers the view, centred across and
     * anchored at the top.
     */
    void AjustaMatriz() {
        Drawable imagen = getDrawable();
        if (imagen == null || getWidth() == 0)
            return;
        float escala = Math.max((float) getWidth() / imagen.getIntrinsicWidth(), (float) getHeight() / imagen.getIntrinsicHeight());
        Matrix matriz = new Matrix();
        matriz.setScale(escala, escala);
        matriz.postTranslate((getWidth() - imagen.getIntrinsicWidth() * escala) / 2, 0);
        setImageMatrix(matriz);
    }
}
