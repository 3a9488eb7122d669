/*
 * Shows the detail panel for one hotspot of a panorama. newInstance stores the hotspot JSON and
 * the panorama index as arguments; onCreateView reads them back, parses the JSON with Gson into
 * InfoHotSpot and reads the language preference, then Inicializa fills the header, color tint,
 * description, optional external link, close button and image pager. The fields idioma,
 * infoHotSpot, n_panorama, color and listaimagenes are set during onCreateView and Inicializa,
 * then read later by click callbacks, the page callback and the inner adapter. So Inicializa must
 * run only after data has been parsed and idioma has been read.
 */
package com.selvarel.man;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonSizeSpec;
import com.skydoves.balloon.OnBalloonClickListener;

import java.util.ArrayList;
import java.util.List;

public class FragHotspot extends Fragment
{
    static String TAG = "FragHotspot";

    View view;

    HomeActivity fragmentactivity;

    InfoHotSpot infoHotSpot;

    List<String> listaimagenes;

    int n_panorama;

    /**
     * Starts empty and is resolved in Inicializa; the adapter passes the final value to every
     * image page.
     */
    String color = "";

    String idioma;

    /**
     * Arguments are used instead of constructor parameters because they survive fragment
     * recreation. The keys "hotspotdata" and "panorama" must match the ones read in onCreateView.
     */
    public static FragHotspot newInstance(String hotspot, int n_panorama)
    {
        FragHotspot f = new FragHotspot();
        Bundle args = new Bundle();
        args.putString("hotspotdata",hotspot);
        args.putInt("panorama",n_panorama);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the host to be a HomeActivity; any other host makes it throw
        // ClassCastException.
        fragmentactivity = (HomeActivity) super.getActivity();
        view = inflater.inflate(R.layout.hotspot_info, container, false);

        String data= getArguments().getString("hotspotdata");
        n_panorama = getArguments().getInt("panorama");

        // When the data string fails CadenaValida, the bare layout is returned unfilled. idioma
        // and infoHotSpot then stay null and Inicializa is never called.
        if (!Utilidades.CadenaValida(data))
            return view;
        SharedPreferences prefs = fragmentactivity.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        idioma = prefs.getString("idioma","es");

        infoHotSpot = new Gson().fromJson(data, InfoHotSpot.class);
        Inicializa();
        return view;
    }

    void Inicializa()
    {
        final SharedPreferences prefs = fragmentactivity.getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        RelativeLayout layoutcompleto = view.findViewById(R.id.LayoutCompletoHotspot);
        // Consumes clicks so they do not reach the views underneath
        layoutcompleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView textoseccion=view.findViewById(R.id.textoSeccion);
        TextView textosala=view.findViewById(R.id.textoSala);

        TextView textotitulo=view.findViewById(R.id.textoTitulo);
        TextView textocontenido=view.findViewById(R.id.textoContenido);
        // Later assignments win. The panorama color is overridden by a fixed hex color when
        // respuestaCodigo is set, and both are overridden by color_nivel in Aula mode.
        color = Utilidades.RetornaColor(fragmentactivity,n_panorama);
        if (fragmentactivity.respuestaCodigo!=null)
            color = "#D96218";
        if (Utilidades.EsAula())
            color = fragmentactivity.color_nivel;
        // Color.parseColor throws IllegalArgumentException on text it cannot parse; this check
        // only tests CadenaValida, not the format.
        if (Utilidades.CadenaValida(color))
        {
            ImageView imagencolor=view.findViewById(R.id.imagenColor);
            imagencolor.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        }
        else
            Log.d(TAG,"No hay color");
        String seccion=Utilidades.RetornaSeccion(fragmentactivity,n_panorama);
        String sala=Utilidades.RetornaSala(fragmentactivity,n_panorama);
        // When section and room are the same text, it is shown once. Otherwise it reads as
        // section, "  -", room, with the room tinted.
        if (seccion.contentEquals(sala))
        {
            textosala.setText("");
            textoseccion.setText(Html.fromHtml(Utilidades.CambiaHtml(seccion)));
        }
        else
        {
            // The + concatenation turns the Spanned into a plain String, so only the section's
            // text reaches the view in this branch.
            textoseccion.setText(Html.fromHtml(Utilidades.CambiaHtml(seccion))+"  -");
            textosala.setText(Html.fromHtml(Utilidades.CambiaHtml(sala)));
            if (Utilidades.CadenaValida(color))
                textosala.setTextColor(Color.parseColor(color));
        }
        String titulo = Utilidades.DevuelveTextoIdioma(fragmentactivity,infoHotSpot.title);
        // The regex collapses each double CRLF into a single newline, so "A\r\n\r\nB" becomes
        // "A\nB".
        titulo = titulo.replaceAll("\\r\\n\\r\\n","\n");
        textotitulo.setText(Html.fromHtml(Utilidades.CambiaHtml(titulo)));

        LinearLayout layouttexto=view.findViewById(R.id.LayoutTexto);
        if (Utilidades.CadenaValida(Utilidades.DevuelveTextoIdioma(fragmentactivity,infoHotSpot.description)))
        {
            layouttexto.setVisibility(View.VISIBLE);
            // The description uses the stored "tam" size minus 2 dip, for example 16 dip with the
            // default of 18.
            textocontenido.setTextSize(TypedValue.COMPLEX_UNIT_DIP, prefs.getInt("tam",18)-2);
            textocontenido.setText(Html.fromHtml(Utilidades.CambiaHtml(Utilidades.DevuelveTextoIdioma(fragmentactivity,infoHotSpot.description))));
        }
        else
        {
            layouttexto.setVisibility(View.GONE);
            textocontenido.setText("");
        }

        String apartado = "";

        // The statistics label is Spanish in Aula mode even when the app language is not
        // Castellano.
        if (Utilidades.EsCastellano(fragmentactivity) || Utilidades.EsAula())
            apartado = "Punto de interés";
        else
            apartado = "Point of interest";

        // In Aula mode the statistics get the Spanish title field directly, instead of the title
        // in the selected language.
        if (!Utilidades.EsAula())
            Utilidades.Estadisticas(fragmentactivity,apartado,titulo);
        else
            Utilidades.Estadisticas(fragmentactivity,apartado,infoHotSpot.title.es);

        LinearLayout layoutceres=view.findViewById(R.id.LayoutCeres);
        if (Utilidades.EsAula())
            layoutceres.setVisibility(View.GONE);
        else
        {
            // The link area is shown only when a valid URL exists for this hotspot's nid. A click
            // logs a "Ceres" event before opening the page.
            String url = Utilidades.RetornaURLCeres(fragmentactivity, infoHotSpot.nid);
            Log.d(TAG, "url ceres: " + url);
            if (Utilidades.CadenaValida(url)) {
                layoutceres.setVisibility(View.VISIBLE);
                layoutceres.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilidades.Estadisticas(fragmentactivity, "Ceres", url);
                        Utilidades.LanzaPagina(fragmentactivity, url);
                    }
                });
                ImageView binfoceres = view.findViewById(R.id.bInfoCeres);
                binfoceres.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String informacionceres;
                        if (!Utilidades.EsCastellano(fragmentactivity))
                            informacionceres = "Access to the <b>ceres.es</b> database";
                        else
                            informacionceres = "Acceso a la base de datos <b>ceres.es</b>";

                        // The balloon renders informacionceres as HTML and is anchored above the
                        // info button with a centered arrow.
                        Balloon balloonceres = new Balloon.Builder(fragmentactivity)
                                .setArrowSize(15)
                                .setArrowOrientation(ArrowOrientation.TOP)
                                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                                .setArrowPosition(0.5f)
                                .setWidth(BalloonSizeSpec.WRAP)
                                .setTextSize(15)
                                .setCornerRadius(4f)
                                .setText(informacionceres)
                                .setPadding(12)
                                .setTextColor(ContextCompat.getColor(fragmentactivity, android.R.color.black))
                                .setTextIsHtml(true)
                                .setBackgroundColor(Color.parseColor("#D8D8D8"))
                                .setBalloonAnimation(BalloonAnimation.FADE)
                                .build();
                        // Tapping the balloon itself is what dismisses it.
                        balloonceres.setOnBalloonClickListener(new OnBalloonClickListener() {
                            @Override
                            public void onBalloonClick(View v) {
                                balloonceres.dismiss();
                            }
                        });
                        // Keeps the popup window from taking input focus away from the activity.
                        balloonceres.getBodyWindow().setFocusable(false);
                        balloonceres.showAlignTop(binfoceres);
                    }
                });
            } else
                layoutceres.setVisibility(View.GONE);
        }

        ImageView bcerrar=view.findViewById(R.id.bCerrar);
        bcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Cerrar Hotspot");
                // Closing asks the host activity to hide the LayoutHotspot container.
                fragmentactivity.OcultaFragment(R.id.LayoutHotspot);
            }
        });

        // listaimagenes must be built here, before the size check and before the adapter reads it.
        ObtenerListaImagenes();
        RelativeLayout layoutmultimedia= view.findViewById(R.id.LayoutMultimedia);
        if (listaimagenes.size()>0)
        {
            layoutmultimedia.setVisibility(View.VISIBLE);
            ViewPager2 pager2=view.findViewById(R.id.pager);
            // The adapter is tied to the activity, so pages use the activity's fragment manager
            // and lifecycle.
            ImagenesPagerAdapter adapter=new ImagenesPagerAdapter(fragmentactivity);
            pager2.setAdapter(adapter);
            ImageView banterior= view.findViewById(R.id.bAnterior);
            ImageView bsiguiente= view.findViewById(R.id.bSiguiente);
            TextView textoposicion = view.findViewById(R.id.textoposicion);
            // With a single item, the counter and both arrows are hidden for good, because the
            // page callback only updates them when there is more than one item.
            if (listaimagenes.size()==1)
            {
                textoposicion.setVisibility(View.GONE);
                banterior.setVisibility(View.GONE);
                bsiguiente.setVisibility(View.GONE);
            }




            pager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if (listaimagenes.size()>1)
                    {
                        // The language is read again from preferences on each page change. Only
                        // "en" gives English; any other value uses Spanish.
                        String idioma = fragmentactivity.getSharedPreferences("preferencias",Context.MODE_PRIVATE).getString("idioma","es");
                        // The counter is one-based: position 0 of 3 items shows "1 de 3", or "1 of
                        // 3" in English.
                        String cadenaposicion=(position+1) +" de "+listaimagenes.size();
                        if (idioma.contentEquals("en"))
                            cadenaposicion=(position+1) +" of "+listaimagenes.size();
                        textoposicion.setText(cadenaposicion);
                        // Previous shows only after the first page and next only before the last
                        // one. With 3 items at position 2, only previous is visible.
                        if (position>0)
                            banterior.setVisibility(View.VISIBLE);
                        else
                            banterior.setVisibility(View.GONE);
                        if (position<listaimagenes.size()-1)
                            bsiguiente.setVisibility(View.VISIBLE);
                        else
                            bsiguiente.setVisibility(View.GONE);
                    }
                }
            });
            // Showing the opposite arrow before moving keeps it visible right away; onPageSelected
            // then recomputes both arrows for the new page.
            banterior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager2.getCurrentItem()>0)
                    {
                        bsiguiente.setVisibility(View.VISIBLE);
                        pager2.setCurrentItem(pager2.getCurrentItem()-1);
                    }
                    else
                        banterior.setVisibility(View.GONE);
                }
            });
            bsiguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager2.getCurrentItem()<listaimagenes.size()-1)
                    {
                        banterior.setVisibility(View.VISIBLE);
                        pager2.setCurrentItem(pager2.getCurrentItem()+1);
                    }
                    else
                        bsiguiente.setVisibility(View.GONE);
                }
            });


        }
        else
        {
            layoutmultimedia.setVisibility(View.GONE);
        }
        TextView textovercontenido = view.findViewById(R.id.textovercontenido);
        // Only "es" picks the Spanish string; any other language value, or the "es" default, falls
        // to the matching branch.
        if (idioma.contentEquals("es"))
            textovercontenido.setText(getString(R.string.vercontenido));
        else
            textovercontenido.setText(getString(R.string.vercontenido_en));



    }

    /**
     * Image groups come first and videos after them, which sets the page order. Each entry takes
     * the image at index 1, so every group needs at least two images or get(1) throws
     * IndexOutOfBoundsException.
     */
    void ObtenerListaImagenes()
    {
        listaimagenes = new ArrayList<>();
        for (int i = 0; i< infoHotSpot.image_groups.size(); i++)
        {
            listaimagenes.add(infoHotSpot.image_groups.get(i).images.get(1).uri);
        }
        // Videos are stored as "preview image uri,video uri"
        for (int i = 0; i< infoHotSpot.videos.size(); i++)
        {
            // A video uses the "es" variant when idioma is "es" and the "en" variant for any other
            // value.
            if (idioma.contentEquals("es"))
                listaimagenes.add(infoHotSpot.videos.get(i).es.image_group.images.get(1).uri+","+infoHotSpot.videos.get(i).es.video.uri);
            else
                listaimagenes.add(infoHotSpot.videos.get(i).en.image_group.images.get(1).uri+","+infoHotSpot.videos.get(i).en.video.uri);
        }
    }


    /**
     * Has one page per entry in listaimagenes, each built from the string at its position.
     */
    private class ImagenesPagerAdapter extends FragmentStateAdapter
    {


        public ImagenesPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page gets the hotspot serialized back to JSON, its own position and the
            // resolved tint color.
            return PaginaImagenFragment.newInstance(listaimagenes.get(position),n_panorama,new Gson().toJson(infoHotSpot),position,color);
        }

        @Override
        public int getItemCount()
        {
            return listaimagenes.size();
        }
    }
}
