/*
 * Lists the hotspots chosen by the launch extras as tappable rows and opens one in a FragHotspot
 * panel over the list. The list of nids is picked in onCreate: a teacher's code route decoded from
 * "datoscodigo" wins, otherwise in classroom builds the route found by "id" in the level's route
 * tree, otherwise every hotspot of every saved panorama. CreaLista then resolves each nid against
 * the saved panoramas, and CreaFila builds one row per match whose tap fills the LayoutHotspot
 * container; OcultaFragment empties and hides it again. color_nivel is shared state that onCreate
 * must set before CreaLista reads it.
 */
package com.selvarel.man;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Route screen: the hotspots of a route, one row each, in the route's order. A tap shows the
 * hotspot in FragHotspot over the list. The 360 degree panorama viewer is a renderer and is not
 * rebuilt here: the list stands in for it.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Log tag for the tap messages written by the rows' click listener.
     */
    static String TAG = "HomeActivity";

    Context contexto;
    RespuestaCodigo respuestaCodigo;
    /**
     * Empty unless a classroom build sets the level colour; while empty, each row takes its own
     * panorama's colour instead.
     */
    String color_nivel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        contexto = this;

        // Sticky immersive mode hides the navigation bar and lets it return only briefly after a
        // swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Bundle.getInt gives 0 for a missing key, so a launch without "nivel" uses the first
        // level.
        int nivel = 0;
        String id = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nivel = bundle.getInt("nivel");
            id = bundle.getString("id");
            String datoscodigo = bundle.getString("datoscodigo");
            // Only a non-empty code answer is decoded; null or "" leaves respuestaCodigo null so
            // the route or full list is used.
            if (Utilidades.CadenaValida(datoscodigo))
                respuestaCodigo = new Gson().fromJson(datoscodigo, RespuestaCodigo.class);
        }

        // With no extras every hotspot of every panorama is listed.
        List<String> nids = null;
        // The level colour is read even without a route id, so rows of a full list still take the
        // level colour.
        if (Utilidades.EsAula()) {
            JerarquiaAula jerarquia = Utilidades.RetornaJerarquiaAula(contexto);
            color_nivel = jerarquia.data.get(nivel).color;
            if (id != null)
                nids = BuscaRuta(jerarquia.data.get(nivel).routes, id).hotspots;
        }
        // A code route overrides the level route: with datoscodigo {"hotspots":["201","102"]}
        // exactly those two rows appear, in that order.
        if (respuestaCodigo != null)
            nids = respuestaCodigo.hotspots;

        // Must run after color_nivel is assigned above, since the row colour is chosen inside
        // CreaLista.
        CreaLista(nids);
    }

    /**
     * The route with that id among the routes and, depth first, their children.
     */
    Route BuscaRuta(List<Route> rutas, String id) {
        // Pre-order search: a route is checked before its children, and a whole subtree before the
        // next sibling, so id "111" is found under route "11" before route "13" is looked at.
        for (Route ruta : rutas) {
            if (id.contentEquals(ruta.id))
                return ruta;
            // A null from a subtree only means not found there, so the loop goes on to the next
            // sibling.
            Route hija = BuscaRuta(ruta.childs, id);
            if (hija != null)
                return hija;
        }
        // Reached when no route at this depth or below has the id.
        return null;
    }

    void CreaLista(List<String> nids) {
        // The panoramas are decoded afresh from the saved preferences on every call.
        List<Panorama> panoramas = Utilidades.RetornaPanoramas(contexto);
        // A null list means all hotspots, gathered panorama by panorama and in each panorama's own
        // order.
        if (nids == null) {
            nids = new ArrayList<>();
            for (Panorama panorama : panoramas)
                for (InfoHotSpot hotspot : panorama.hotspots)
                    nids.add(hotspot.nid);
        }

        LinearLayout lista = findViewById(R.id.LayoutHotspots);
        // Outer loop over nids keeps the route's order rather than panorama order; a nid matching
        // no hotspot adds no row, and one matching hotspots in two panoramas adds two.
        for (String nid : nids) {
            // Indexed loop because the panorama position p goes with the row, so the panel can
            // look up that panorama's section, room and colour.
            for (int p = 0; p < panoramas.size(); p++) {
                for (InfoHotSpot hotspot : panoramas.get(p).hotspots) {
                    if (nid.contentEquals(hotspot.nid)) {
                        // The level colour takes precedence; the panorama colour is the fallback,
                        // and if both are empty the row stays untinted.
                        String color = Utilidades.CadenaValida(color_nivel) ? color_nivel : panoramas.get(p).color;
                        lista.addView(CreaFila(hotspot, p, color));
                    }
                }
            }
        }
    }

    View CreaFila(final InfoHotSpot hotspot, final int n_panorama, String color) {
        View vista = getLayoutInflater().inflate(R.layout.elementonivelprincipal, null);
        TextView texto = vista.findViewById(R.id.textoelemento);
        // The title is taken in the stored language and stripped of markup, so a title like Bifaz
        // de <b>San Isidro</b> shows as Bifaz de San Isidro.
        texto.setText(Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto, hotspot.title)));
        // An empty colour skips both the background and the tint, leaving the layout's default
        // look.
        if (Utilidades.CadenaValida(color)) {
            vista.findViewById(R.id.LayoutColor).setBackgroundColor(Color.parseColor(color));
            ((ImageView) vista.findViewById(R.id.imagendelante)).setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        }
        vista.findViewById(R.id.LayoutElemento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Hotspot " + hotspot.nid);
                // The container is made visible before the fragment goes in; OcultaFragment
                // reverses both steps.
                findViewById(R.id.LayoutHotspot).setVisibility(View.VISIBLE);
                // replace keeps at most one panel in the container; the hotspot travels as JSON
                // together with its panorama index.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.LayoutHotspot, FragHotspot.newInstance(new Gson().toJson(hotspot), n_panorama))
                        .commit();
            }
        });
        return vista;
    }

    /**
     * Removes the fragment shown in the container and hides the container.
     */
    public void OcultaFragment(int contenedor) {
        // With no fragment in the container nothing is removed, but the container is still hidden.
        Fragment fragment = getSupportFragmentManager().findFragmentById(contenedor);
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        findViewById(contenedor).setVisibility(View.GONE);
    }
}
