/*
 * Robolectric tests of the route screen and its hotspot panel against content from a local HTTP
 * server. Abre loads the content, stores the language and builds HomeActivity with level 0 and one
 * optional extra; Filas reads the row titles, Muestra taps a row and lets the fragment transaction
 * run, and Pagina and AbreVideo reach the pager's page fragments. The tests cover which rows
 * appear for a route id, a code route or no extras, the panel's texts, counter and arrows, an
 * image page and a video page, data without colours, and English output.
 */
package com.selvarel.man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A null valor leaves out the optional extra, while "nivel" 0 is always sent.
     */
    static HomeActivity Abre(String idioma, String clave, String valor) throws Exception {
        MainActivity inicio = Apoyo.Carga();
        // Stored synchronously before the activity is built, since rows and panel read the
        // language when created.
        inicio.getSharedPreferences("preferencias", 0).edit().putString("idioma", idioma).commit();
        Intent intent = new Intent(inicio, HomeActivity.class);
        if (valor != null)
            intent.putExtra(clave, valor);
        intent.putExtra("nivel", 0);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Row titles in display order, as read from each row's text view.
     */
    static List<String> Filas(HomeActivity actividad) {
        ViewGroup lista = actividad.findViewById(R.id.LayoutHotspots);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            filas.add(((TextView) lista.getChildAt(i).findViewById(R.id.textoelemento)).getText().toString());
        return filas;
    }

    /**
     * Taps the row of the hotspot with that title and waits for the panel to lay out its pager.
     */
    static View Muestra(HomeActivity actividad, String titulo) {
        // Every row whose title matches is tapped; with duplicate titles the last tap's panel is
        // the one left.
        ViewGroup lista = actividad.findViewById(R.id.LayoutHotspots);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            if (((TextView) fila.findViewById(R.id.textoelemento)).getText().toString().equals(titulo))
                fila.findViewById(R.id.LayoutElemento).performClick();
        }
        // The tap only commits the transaction; idling the main looper runs it so the panel view
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The panel's root view inside the fragment now placed in the container.
        return actividad.findViewById(R.id.LayoutCompletoHotspot);
    }

    static String Texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    @Test
    public void listaLosHotspotsDeLaRutaYMuestraYCierraElPanel() throws Exception {
        // Route "11" of level 0, whose two hotspots give the rows below in route order.
        HomeActivity actividad = Abre("es", "id", "11");
        assertEquals(List.of("Venus de Gavà", "Bifaz de San Isidro"), Filas(actividad));
        View panel = Muestra(actividad, "Venus de Gavà");
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.LayoutHotspot).getVisibility());
        assertEquals("Venus de Gavà", Texto(panel, R.id.textoTitulo));
        // Closing must both hide the container and remove the fragment, checked by the two asserts
        // after idling.
        panel.findViewById(R.id.bCerrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, actividad.findViewById(R.id.LayoutHotspot).getVisibility());
        assertNull(actividad.getSupportFragmentManager().findFragmentById(R.id.LayoutHotspot));
    }

    @Test
    public void listaElRecorridoPropioOTodoSinExtras() throws Exception {
        // The code route keeps its own order, 201 before 102, whatever order the panoramas hold
        // them in.
        assertEquals(List.of("Mosaico de los trabajos de Hércules", "Venus de Gavà"), Filas(Abre("es", "datoscodigo", "{\"hotspots\":[\"201\",\"102\"]}")));
        // With no extras every hotspot appears in panorama order; the empty key is never used
        // because valor is null.
        assertEquals(List.of("Bifaz de San Isidro", "Venus de Gavà", "Mosaico de los trabajos de Hércules"), Filas(Abre("es", "", null)));
    }

    @Test
    public void elPanelMuestraTextosYPaginasConContador() throws Exception {
        HomeActivity actividad = Abre("es", "id", "11");
        View panel = Muestra(actividad, "Bifaz de San Isidro");
        // When a room is present the section text carries a two-space dash separator before it.
        assertEquals("Prehistoria  -", Texto(panel, R.id.textoSeccion));
        assertEquals("Sala 1", Texto(panel, R.id.textoSala));
        assertEquals("Herramienta de sílex.\nPaleolítico inferior.", Texto(panel, R.id.textoContenido));
        assertEquals(View.GONE, panel.findViewById(R.id.LayoutCeres).getVisibility());

        // The counter is one-based and localized: position 1 of 3 pages in Spanish.
        assertEquals("1 de 3", Texto(panel, R.id.textoposicion));
        assertEquals(View.GONE, panel.findViewById(R.id.bAnterior).getVisibility());
        // Two taps move from page 1 to page 3; the back arrow is hidden only on the first page and
        // the forward arrow only on the last.
        panel.findViewById(R.id.bSiguiente).performClick();
        panel.findViewById(R.id.bSiguiente).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 de 3", Texto(panel, R.id.textoposicion));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bAnterior).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.bSiguiente).getVisibility());
    }

    @Test
    public void unaPaginaMuestraSuImagenYUnVideoSeAbre() throws Exception {
        HomeActivity actividad = Abre("es", "id", "11");
        View panel = Muestra(actividad, "Bifaz de San Isidro");
        // The first statistic logged for the panel carries the raw title, markup included, unlike
        // the stripped row text.
        assertEquals("Punto de interés: Bifaz de <b>San Isidro</b>", ShadowLog.getLogsForTag("Estadisticas").get(0).msg);
        ImageView imagen = Pagina(actividad, 0).findViewById(R.id.imagenPagina);
        // The image is fetched by a background task, so the test waits, idling the looper, until a
        // drawable is set.
        Apoyo.Espera(() -> imagen.getDrawable() != null);
        // Page 0 is a plain image item, so it has no play button.
        assertEquals(View.GONE, Pagina(actividad, 0).findViewById(R.id.bPlay).getVisibility());

        Intent video = AbreVideo(actividad, panel);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The played uri is the Spanish video variant because the language is "es".
        assertEquals("https://editor.museum-portal.example/files/talla_es.mp4", video.getDataString());
    }

    static View Pagina(HomeActivity actividad, int posicion) {
        // Page fragments are found by the tag the pager gives them, "f" followed by the position.
        return actividad.getSupportFragmentManager().findFragmentByTag("f" + posicion).getView();
    }

    /**
     * Turns the pager to the video, the third page, and taps its play button: the intent started.
     */
    static Intent AbreVideo(HomeActivity actividad, View panel) {
        ((ViewPager2) panel.findViewById(R.id.pager)).setCurrentItem(2, false);
        // Jumps without animation and idles so the third page's fragment is created before its
        // button is used.
        shadowOf(Looper.getMainLooper()).idle();
        Pagina(actividad, 2).findViewById(R.id.bPlay).performClick();
        // The play tap starts a view intent, returned here and removed from the queue.
        return shadowOf(actividad).getNextStartedActivity();
    }

    @Test
    public void elPanelSeAjustaASusDatos() throws Exception {
        HomeActivity actividad = Abre("es", "datoscodigo", "{\"hotspots\":[\"201\",\"102\"]}");
        View panel = Muestra(actividad, "Mosaico de los trabajos de Hércules");
        assertEquals("Roma", Texto(panel, R.id.textoSeccion));
        // No room gives an empty room text and a section without the dash separator, as in Roma.
        assertEquals("", Texto(panel, R.id.textoSala));
        // A hotspot without images or videos hides the media area and shows only its text.
        assertEquals(View.GONE, panel.findViewById(R.id.LayoutMultimedia).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.LayoutTexto).getVisibility());

        panel = Muestra(actividad, "Venus de Gavà");
        // A hotspot without description hides the text area; with a single media page the counter
        // and both arrows are hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.LayoutTexto).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.LayoutMultimedia).getVisibility());
        for (int id : new int[]{R.id.textoposicion, R.id.bAnterior, R.id.bSiguiente})
            assertEquals(View.GONE, panel.findViewById(id).getVisibility());
    }

    @Test
    public void sinColorLaListaYElPanelSeMuestranSinTinte() throws Exception {
        SharedPreferences prefs = Apoyo.Carga().getSharedPreferences("preferencias", 0);
        // Removing the colour strings from the saved JSON leaves both the level colour and the
        // panorama colour empty, so no tint is applied.
        prefs.edit().putString("jerarquia", prefs.getString("jerarquia", "").replace("#C62828", ""))
                .putString("panoramas", prefs.getString("panoramas", "").replace("#6A1B9A", "")).commit();
        // This intent has only "id"; the missing "nivel" is read as 0, so route 11 of the first
        // level is still found.
        HomeActivity actividad = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("id", "11")).setup().get();
        // The panel still fills in its texts when no colour is available.
        assertEquals("Sala 1", Texto(Muestra(actividad, "Bifaz de San Isidro"), R.id.textoSala));
    }

    @Test
    public void enInglesElContadorYElVideoSonIngleses() throws Exception {
        // Route "111" is the child route; the same hotspot shows under its English title.
        HomeActivity actividad = Abre("en", "id", "111");
        View panel = Muestra(actividad, "San Isidro handaxe");
        // English counter wording: "of" instead of "de".
        assertEquals("1 of 3", Texto(panel, R.id.textoposicion));
        assertEquals("Room 1", Texto(panel, R.id.textoSala));
        // In English the play button opens the English variant of the same video.
        assertEquals("https://editor.museum-portal.example/files/talla_en.mp4", AbreVideo(actividad, panel).getDataString());
    }
}
