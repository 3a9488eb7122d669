/*
 * Robolectric tests of the level screen against content served by a local HTTP server and saved by
 * MainActivity through Apoyo.Carga. Each test stores the language before building
 * DentroNivelActivity with a "nivel" extra, since the screen reads both while it is created. The
 * tests check the localized header, its level colour and side image, the order and indentation of
 * the route rows, that a tap starts HomeActivity with the level and the route id, and that the
 * back arrow finishes the screen.
 */
package com.selvarel.man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DentroNivelActivityTest {

    /**
     * Loads the content first, then stores the language, then builds the screen, in this order.
     */
    static DentroNivelActivity Abre(String idioma, int nivel) throws Exception {
        MainActivity inicio = Apoyo.Carga();
        // commit() writes synchronously, so the language is in place before the activity reads it
        // in onCreate.
        inicio.getSharedPreferences("preferencias", 0).edit().putString("idioma", idioma).commit();
        Intent intent = new Intent(inicio, DentroNivelActivity.class).putExtra("nivel", nivel);
        // setup() runs the activity through create, start and resume, so its rows already exist.
        return Robolectric.buildActivity(DentroNivelActivity.class, intent).setup().get();
    }

    @Test
    public void muestraLaCabeceraYLasRutasVisiblesConSusHijas() throws Exception {
        DentroNivelActivity actividad = Abre("es", 0);
        TextView cabecera = actividad.findViewById(R.id.textocabeceranivel);
        assertEquals("Itinerarios propuestos Educación Infantil", cabecera.getText().toString());
        // Level 0's colour from the saved hierarchy is painted behind the header.
        assertEquals(Color.parseColor("#C62828"), ((ColorDrawable) cabecera.getBackground()).getColor());
        assertEquals(R.drawable.lateral_nivel1, shadowOf(((ImageView) actividad.findViewById(R.id.imagennivel)).getDrawable()).getCreatedFromResId());

        ViewGroup lista = actividad.findViewById(R.id.LayoutSubniveles);
        // Rows flatten the route tree depth first: a parent, then its child, then the next parent;
        // only the child row is indented.
        String[] rutas = {"Los primeros humanos", "Herramientas", "Roma"};
        // The expected indent is computed with the same helper and density, 40 dp for a child and
        // 0 for a top-level route.
        int[] sangrias = {0, Utilidades.convertDpToPixel(actividad, 40), 0};
        assertEquals(rutas.length, lista.getChildCount());
        for (int i = 0; i < rutas.length; i++) {
            assertEquals(rutas[i], ((TextView) lista.getChildAt(i).findViewById(R.id.textoelemento)).getText().toString());
            assertEquals(sangrias[i], lista.getChildAt(i).getPaddingLeft());
        }
    }

    @Test
    public void tocarUnaRutaAbreSuRecorridoYLaFlechaVuelve() throws Exception {
        DentroNivelActivity actividad = Abre("es", 0);
        ViewGroup lista = actividad.findViewById(R.id.LayoutSubniveles);
        // Row order matches the ids: a child route's own id "111" is sent, not its parent's.
        String[] ids = {"11", "111", "13"};
        for (int i = 0; i < ids.length; i++) {
            lista.getChildAt(i).findViewById(R.id.LayoutElemento).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent from its own tap.
            Intent intent = shadowOf(actividad).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(0, intent.getIntExtra("nivel", -1));
            assertEquals(ids[i], intent.getStringExtra("id"));
        }
        actividad.findViewById(R.id.bAtras_dentro).performClick();
        // Finishing is the whole effect of the arrow; no new screen is started.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void enInglesLaCabeceraEsInglesa() throws Exception {
        // Level 3 in English: the header uses the English prefix and title.
        TextView cabecera = Abre("en", 3).findViewById(R.id.textocabeceranivel);
        assertEquals("Proposed routes Upper secondary", cabecera.getText().toString());
    }
}
