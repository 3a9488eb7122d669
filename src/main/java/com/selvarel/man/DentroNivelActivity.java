/*
 * Shows the routes of one level of the classroom hierarchy as a tappable list, with each visible
 * route followed by its child routes indented beneath it. onCreate reads the level index from the
 * launching intent, loads the hierarchy through Utilidades, sets the header in the device
 * language, picks the level's artwork and tints with the level's colour, then calls CreaLista.
 * Every row opens HomeActivity, passing the level index and the id of the route or child that was
 * tapped. The hierarchy and level index are fields shared by onCreate, CreaLista and the click
 * listeners.
 */
package com.selvarel.man;

import android.content.Context;
import android.content.Intent;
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

public class DentroNivelActivity extends AppCompatActivity {

    static String TAG = "DentroNivelActivity";

    Context contexto;
    /**
     * Indexes both jerarquia.data and the artwork switch, so it must lie within the size of data.
     */
    int nivel = 0;
    JerarquiaAula jerarquia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dentro_nivel);

        contexto = this;

        // Hides the navigation bar in sticky immersive mode, where a swipe shows it only briefly,
        // and keeps the screen on while this activity is visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an intent without "nivel" shows the
            // first level.
            nivel = bundle.getInt("nivel");
        }

        // Loaded before the header and list are built, since both read jerarquia.data.get(nivel).
        jerarquia = Utilidades.RetornaJerarquiaAula(contexto);

        TextView tv = findViewById(R.id.textocabeceranivel);
        // Picks the title text for the current language first, then strips HTML so plain text
        // reaches the TextView.
        String nombrenivel = Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto, jerarquia.data.get(nivel).title));

        // Only the prefix string changes between languages; the level name is already localized
        // above.
        if (Utilidades.EsCastellano(contexto)) {
            tv.setText(getString(R.string.itinerariospropuestos) + " " + nombrenivel);
        } else {
            tv.setText(getString(R.string.itinerariospropuestos_en) + " " + nombrenivel);
        }

        ImageView fondo = findViewById(R.id.imagenfondo);
        ImageView bAtras = findViewById(R.id.bAtras_dentro);
        bAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView img = findViewById(R.id.imagennivel);
        // Only levels 0 to 3 have artwork; any other index leaves both images as the layout
        // defines them.
        switch(nivel) {
            case 0:
                img.setImageResource(R.drawable.lateral_nivel1);
                fondo.setImageResource(R.drawable.fondo_nivel1);
                break;
            case 1:
                img.setImageResource(R.drawable.lateral_nivel2);
                fondo.setImageResource(R.drawable.fondo_nivel2);
                break;
            case 2:
                img.setImageResource(R.drawable.lateral_nivel3);
                fondo.setImageResource(R.drawable.fondo_nivel3);
                break;
            case 3:
                img.setImageResource(R.drawable.lateral_nivel4);
                fondo.setImageResource(R.drawable.fondo_nivel4);
                break;
        }

        // Color.parseColor accepts strings such as "#1E88E5" and throws IllegalArgumentException
        // on an unknown format.
        bAtras.setColorFilter(Color.parseColor(jerarquia.data.get(nivel).color), PorterDuff.Mode.SRC_ATOP);
        tv.setBackgroundColor(Color.parseColor(jerarquia.data.get(nivel).color));

        CreaLista();
    }

    /**
     * Adds one row per visible route and one indented row per child of that route, all inflated
     * from the same row layout and tinted with the level colour.
     */
    void CreaLista() {
        LinearLayout scrollInterno = findViewById(R.id.LayoutSubniveles);

        for (int i = 0; i < jerarquia.data.get(nivel).routes.size(); i++) {

            if (jerarquia.data.get(nivel).routes.get(i).is_visible) {
                // Inflated with a null parent, so layout params on the row's root are not applied;
                // addView gives it the container's defaults.
                View vista = getLayoutInflater().inflate(R.layout.elementonivelprincipal, null);

                TextView textoBoton = vista.findViewById(R.id.textoelemento);
                textoBoton.setText(Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto, jerarquia.data.get(nivel).routes.get(i).title)));
                LinearLayout LayoutColor = vista.findViewById(R.id.LayoutColor);
                LayoutColor.setBackgroundColor(Color.parseColor(jerarquia.data.get(nivel).color));
                ImageView flecha = vista.findViewById(R.id.imagendelante);
                flecha.setColorFilter(Color.parseColor(jerarquia.data.get(nivel).color), PorterDuff.Mode.SRC_ATOP);

                // A final copy lets the listener capture the loop index; the id is looked up when
                // the row is tapped, not when it is built.
                final int indicePadre = i;
                LinearLayout LayoutElemento = vista.findViewById(R.id.LayoutElemento);
                LayoutElemento.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = jerarquia.data.get(nivel).routes.get(indicePadre).id;

                        Log.d(TAG, "Nivel primario - id: " + id);
                        Intent i = new Intent(contexto, HomeActivity.class);
                        i.putExtra("nivel", nivel);
                        i.putExtra("id", id);
                        startActivity(i);
                    }
                });
                scrollInterno.addView(vista);
                // Sits inside the visibility check, so a hidden route hides its children too; the
                // children's own is_visible is not checked.
                for (int j = 0; j < jerarquia.data.get(nivel).routes.get(i).childs.size(); j++) {
                    View vistaSubitem = getLayoutInflater().inflate(R.layout.elementonivelprincipal, null);

                    TextView textoBotonSub = vistaSubitem.findViewById(R.id.textoelemento);
                    textoBotonSub.setText(Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto, jerarquia.data.get(nivel).routes.get(i).childs.get(j).title)));
                    LinearLayout LayoutColorSub = vistaSubitem.findViewById(R.id.LayoutColor);
                    LayoutColorSub.setBackgroundColor(Color.parseColor(jerarquia.data.get(nivel).color));
                    ImageView flechaSub = vistaSubitem.findViewById(R.id.imagendelante);
                    flechaSub.setColorFilter(Color.parseColor(jerarquia.data.get(nivel).color), PorterDuff.Mode.SRC_ATOP);
                    // Indents child rows by 40dp converted to pixels, which sets them apart from
                    // their parent.
                    vistaSubitem.setPadding(Utilidades.convertDpToPixel(contexto, 40), 0, 0, 0);

                    // Both indices are copied so the listener can reach this exact child when
                    // tapped.
                    final int indicePadreHijo = i;
                    final int indiceHijo = j;
                    LinearLayout LayoutElementoSub = vistaSubitem.findViewById(R.id.LayoutElemento);
                    LayoutElementoSub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.d(TAG, "Nivel secundario");

                            String id = jerarquia.data.get(nivel).routes.get(indicePadreHijo).childs.get(indiceHijo).id;

                            // Sends the same extras as a parent row, so HomeActivity gets a level
                            // and an id whatever the row's depth.
                            Intent i = new Intent(contexto, HomeActivity.class);
                            i.putExtra("nivel", nivel);
                            i.putExtra("id", id);
                            startActivity(i);
                        }
                    });
                    scrollInterno.addView(vistaSubitem);
                }
            }
        }
    }
}
