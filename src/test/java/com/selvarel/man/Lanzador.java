package com.selvarel.man;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on its host here, Robolectric: the content server stand-in with stubs' content
 * file, the setting "servidor" pointed at it, the manifest's launcher activity started, and, once
 * the content has loaded, what the screen shows. The README's start command runs it; surefire's
 * normal run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Lanzador {

    @Test
    public void arranca() throws Exception {
        Apoyo.ArrancaServidor();
        Context contexto = RuntimeEnvironment.getApplication();
        Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity actividad = Robolectric.buildActivity(clase, intent).setup().get();
        Apoyo.Espera(() -> actividad.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);

        System.out.println("== " + clase.getSimpleName());
        Muestra(actividad.getWindow().getDecorView());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("== diálogo");
            Muestra(dialogo.getWindow().getDecorView());
        }
    }

    static void Muestra(View vista) {
        if (vista.getVisibility() != View.VISIBLE)
            return;
        String tipo = vista.hasOnClickListeners() ? "[botón] " : "";
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            System.out.println(tipo + ((TextView) vista).getText());
        else if (vista instanceof ImageView && vista.hasOnClickListeners())
            System.out.println(tipo + vista.getResources().getResourceEntryName(vista.getId()));
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                Muestra(((ViewGroup) vista).getChildAt(i));
    }
}
