/*
 * Opens SelectorNivelActivity after a full load by MainActivity. It checks the labels in Spanish
 * and English, the colours of the level backdrop, the touch feedback and launch of a level, access
 * codes looked up on the content server, and the double back press. Abre sets the language before
 * the activity is built. Code lookups are awaited with Apoyo.Espera, either on the
 * started-activity queue or on the loading dialog.
 */
package com.selvarel.man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectorNivelActivityTest {

    /**
     * commit() writes idioma synchronously, so the selector built by setup() already sees the new
     * language, as the English test relies on.
     */
    static SelectorNivelActivity Abre(String idioma) throws Exception {
        MainActivity inicio = Apoyo.Carga();
        inicio.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putString("idioma", idioma).commit();
        return Robolectric.buildActivity(SelectorNivelActivity.class).setup().get();
    }

    static String Texto(SelectorNivelActivity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id that Robolectric records for the ImageView's current drawable, so the
     * picture of the selected level can be compared with R.drawable ids.
     */
    static int Imagen(SelectorNivelActivity actividad) {
        return shadowOf(((ImageView) actividad.findViewById(R.id.imagenselectornivel)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void muestraLosNivelesEnMayusculasConSusColores() throws Exception {
        SelectorNivelActivity actividad = Abre("es");
        assertEquals("EDUCACIÓN INFANTIL", Texto(actividad, R.id.textonivel1));
        assertEquals("EDUCACIÓN PRIMARIA", Texto(actividad, R.id.textonivel2));
        assertEquals("EDUCACIÓN SECUNDARIA", Texto(actividad, R.id.textonivel3));
        assertEquals("BACHILLERATO", Texto(actividad, R.id.textonivel4));
        assertEquals("Recorridos personalizados", Texto(actividad, R.id.textorecorridopersonalizado));

        // The backdrop's drawable is a VectorDrawableCompat whose paths nivel1 to nivel4 each
        // carry one level's fill colour, in the order of the array below.
        VectorDrawableCompat fondo = (VectorDrawableCompat) ((ImageView) actividad.findViewById(R.id.imagenfondonivel)).getDrawable();
        String[] colores = {"#C62828", "#2E7D32", "#1565C0", "#EF6C00"};
        for (int i = 0; i < 4; i++)
            assertEquals(Color.parseColor(colores[i]), fondo.findPath("nivel" + (i + 1)).getFillColor());
    }

    @Test
    public void enInglesLosTextosSonIngleses() throws Exception {
        SelectorNivelActivity actividad = Abre("en");
        assertEquals("EARLY YEARS", Texto(actividad, R.id.textonivel1));
        assertEquals("Custom routes", Texto(actividad, R.id.textorecorridopersonalizado));
        assertEquals("Code", ((EditText) actividad.findViewById(R.id.editCodigo)).getHint().toString());
    }

    @Test
    public void pulsarUnNivelMuestraSuImagenYLoAbre() throws Exception {
        SelectorNivelActivity actividad = Abre("es");
        View nivel3 = actividad.findViewById(R.id.LayoutNivel3);
        // ACTION_DOWN on the third level switches the picture to nivel3_sel while the finger is
        // down.
        nivel3.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.nivel3_sel, Imagen(actividad));
        // ACTION_UP ten milliseconds later brings back nivel0_sel. The level opens from work
        // posted to the main looper, so idle() runs that work before the started activity is read.
        nivel3.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.nivel0_sel, Imagen(actividad));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(DentroNivelActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is a zero-based index, so the third level is sent as 2.
        assertEquals(2, intent.getIntExtra("nivel", -1));
    }

    @Test
    public void unCodigoConocidoAbreSuRecorrido() throws Exception {
        SelectorNivelActivity actividad = Abre("es");
        EditText codigo = actividad.findViewById(R.id.editCodigo);
        codigo.setText("AULA7");
        // The keyboard's Done action submits the code just as bCodigo does, and a loading dialog
        // shows at once.
        codigo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog cargando = ShadowDialog.getLatestDialog();
        assertTrue(cargando.isShowing());
        Apoyo.Espera(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The route arrives as JSON in the datoscodigo extra; for AULA7 it reads back with
        // hotspots 201 and then 102.
        RespuestaCodigo ruta = new Gson().fromJson(intent.getStringExtra("datoscodigo"), RespuestaCodigo.class);
        assertEquals(List.of("201", "102"), ruta.hotspots);
        // A code that opens a route clears the field and closes the loading dialog.
        assertEquals("", codigo.getText().toString());
        assertFalse(cargando.isShowing());

        // Spaces around a known code still lead to its route.
        codigo.setText(" AULA7 ");
        actividad.findViewById(R.id.bCodigo).performClick();
        Apoyo.Espera(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unCodigoDesconocidoOVacioNoAbreNada() throws Exception {
        SelectorNivelActivity actividad = Abre("es");
        EditText codigo = actividad.findViewById(R.id.editCodigo);
        // Neither an unknown code nor an empty field starts anything once the latest dialog has
        // closed, and both leave the text as typed.
        for (String texto : new String[]{"NOEXISTE", ""}) {
            codigo.setText(texto);
            actividad.findViewById(R.id.bCodigo).performClick();
            Dialog cargando = ShadowDialog.getLatestDialog();
            Apoyo.Espera(() -> !cargando.isShowing());
            assertNull(shadowOf(actividad).getNextStartedActivity());
            assertEquals(texto, codigo.getText().toString());
        }
    }

    @Test
    public void dosAtrasSalen() throws Exception {
        SelectorNivelActivity actividad = Abre("en");
        // In English the first press only shows this toast; the second, straight after, finishes
        // the activity.
        actividad.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(actividad.isFinishing());
        actividad.onBackPressed();
        assertTrue(actividad.isFinishing());
    }
}
