/*
 * Static helpers shared by the screens: language and device checks, HTTP requests to the content
 * server, dialogs, text conversion and typed reads of the saved content. Every content getter
 * reads the "preferencias" store and decodes its JSON with Gson on each call, so nothing is cached
 * and changes written to the preferences are seen at once. AbreConexion is the single point where
 * connections are opened; Peticion builds on it for whole-body GETs, and a set "servidor" system
 * property redirects both to another host. The dialog and keyboard helpers cast their context to
 * Activity, so they must be given one.
 */
package com.selvarel.man;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * Helpers shared by the screens: language, connection, requests to the editor server, the saved
 * content in "preferencias" and the small dialogs.
 */
public class Utilidades {
    static String TAG = "Utilidades";

    /**
     * Return values of checkConex: NOINTERNET when no network is connected, CONECTADO otherwise.
     */
    public static final int NOINTERNET = 0;
    public static final int CONECTADO = 1;

    /**
     * Spanish unless the stored preference "idioma" says otherwise.
     */
    public static boolean EsCastellano(Context contexto) {
        // A missing "idioma" key counts as "es", so Spanish is the default before any choice is
        // stored.
        SharedPreferences prefs = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // Only the exact value "es" is Spanish; any other value, such as "en", selects English
        // everywhere.
        return prefs.getString("idioma", "es").contentEquals("es");
    }

    public static boolean EsAula() {
        // A build-time flag, so the classroom behaviour is fixed for each build and cannot change
        // at run time.
        return BuildConfig.ES_AULA;
    }

    public static boolean EsTablet(Context contexto) {
        // Masks out the size bits; since the size constants grow with screen size, both large and
        // xlarge screens count as tablets.
        return (contexto.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int checkConex(Context contexto) {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which is treated the
        // same as not connected.
        if (red == null || !red.isConnected())
            return NOINTERNET;
        return CONECTADO;
    }

    public static boolean CadenaValida(String cadena) {
        // Both null and "" are invalid; a string of spaces counts as valid.
        return cadena != null && !cadena.isEmpty();
    }

    /**
     * Opens the URL. When the system property "servidor" is set (e.g. http://127.0.0.1:8089), the
     * request goes there in place of the URL's scheme and host, with the same path and query.
     */
    static HttpURLConnection AbreConexion(String url) throws IOException {
        URL direccion = new URL(url);
        // Read on each call, so the redirect can be switched between requests, as the tests do.
        String servidor = System.getProperty("servidor");
        // getFile returns the path and query without the fragment: a URL with path and query
        // /files/a.jpg?x=1 is requested as the servidor value followed by /files/a.jpg?x=1.
        if (CadenaValida(servidor))
            direccion = new URL(servidor + direccion.getFile());
        HttpURLConnection conexion = (HttpURLConnection) direccion.openConnection();
        // Timeouts are in milliseconds: 10 s to connect and 20 s to read.
        conexion.setConnectTimeout(10000);
        conexion.setReadTimeout(20000);
        return conexion;
    }

    /**
     * HTTP GET. Returns the body, or null on any failure or answer other than 200.
     */
    public static String Peticion(String url) {
        try {
            HttpURLConnection conexion = AbreConexion(url);
            // getResponseCode sends the request; any status other than 200, even another 2xx,
            // gives null.
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = conexion.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // With the \A delimiter the whole stream is one token; an empty body makes next()
                // throw, which the catch below turns into null.
                return s.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // Every failure, from a malformed URL to a timeout, is logged and turned into null, so
            // callers only test for null.
            Log.d(TAG, "Peticion fallida " + url + ": " + e);
            return null;
        }
    }

    /**
     * Opens the app, or its store page when it is not installed.
     */
    public static void LanzaAPPoGoogle(Context contexto, String packagename) {
        Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(packagename);
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; the store page is opened then.
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
        contexto.startActivity(intent);
    }

    public static void LanzaPagina(Context contexto, String url) {
        // Opens any viewer for the uri; the media pages use it to play a video.
        contexto.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A dialog with the message and one button, Exit, that closes the screen.
     */
    public static void DialogoInfoSalir(Context contexto, String mensaje) {
        final Dialog dialog = new Dialog(contexto);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_dosbotones);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither back nor an outside tap closes it, so Exit is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Reuses the two-button dialog layout, hiding its title and its cancel button.
        dialog.findViewById(R.id.textotitulodialogo).setVisibility(View.GONE);
        dialog.findViewById(R.id.bCancelar).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.textodialogo)).setText(mensaje);
        TextView bOk = dialog.findViewById(R.id.bOk);
        // The Exit label is picked from the stored language.
        bOk.setText(contexto.getString(EsCastellano(contexto) ? R.string.salir : R.string.salir_en));
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) contexto).finish();
            }
        });
        dialog.show();
    }

    /**
     * A loading dialog, already shown. The caller dismisses it.
     */
    public static Dialog Cargando(Context contexto) {
        Dialog dialog = new Dialog(contexto);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(contexto));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Cannot be cancelled by the user; the caller keeps the returned dialog and must dismiss
        // it itself.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void CerrarTeclado(Context contexto) {
        // Needs an Activity context; without a focused view nothing is hidden.
        View vista = ((Activity) contexto).getCurrentFocus();
        if (vista != null) {
            InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
        }
    }

    public static int convertDpToPixel(Context contexto, int dp) {
        // Rounds to the nearest pixel: 40 dp at density 2.0 gives 80 px, the child-route indent
        // the level test expects.
        return Math.round(dp * contexto.getResources().getDisplayMetrics().density);
    }

    public static String DevuelveTextoIdioma(Context contexto, TextoIdioma texto) {
        // Returns the chosen language's field as stored, with no fallback to the other language.
        return EsCastellano(contexto) ? texto.es : texto.en;
    }

    public static String QuitaHtml(String texto) {
        // Tags are dropped and entities decoded, then edges trimmed: Bifaz de <b>San Isidro</b>
        // becomes Bifaz de San Isidro.
        return Html.fromHtml(texto).toString().trim();
    }

    /**
     * Turns line breaks into <br> so that Html.fromHtml keeps them.
     */
    public static String CambiaHtml(String texto) {
        // Both \r\n and \n become one <br>; a lone \r is left as is.
        return texto.replaceAll("\\r?\\n", "<br>");
    }

    /**
     * No analytics service can be had: the statistic is written to the log.
     */
    public static void Estadisticas(Context contexto, String apartado, String titulo) {
        // Written at info level under the tag Estadisticas as "apartado: titulo", which is what
        // the hotspot test reads back.
        Log.i("Estadisticas", apartado + ": " + titulo);
    }

    public static JerarquiaAula RetornaJerarquiaAula(Context contexto) {
        // Gson returns null for the empty default, so before content is saved this gives null.
        String jerarquia = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getString("jerarquia", "");
        return new Gson().fromJson(jerarquia, JerarquiaAula.class);
    }

    public static List<Panorama> RetornaPanoramas(Context contexto) {
        String panoramas = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getString("panoramas", "");
        // A parameterized TypeToken is needed because a plain List.class would lose the element
        // type and yield untyped maps.
        return new Gson().fromJson(panoramas, TypeToken.getParameterized(List.class, Panorama.class).getType());
    }

    public static String RetornaColor(Context contexto, int n_panorama) {
        // n_panorama is an index into the saved list, the same index HomeActivity passes to the
        // hotspot panel; each call decodes the whole list again.
        return RetornaPanoramas(contexto).get(n_panorama).color;
    }

    public static String RetornaSeccion(Context contexto, int n_panorama) {
        return DevuelveTextoIdioma(contexto, RetornaPanoramas(contexto).get(n_panorama).section);
    }

    public static String RetornaSala(Context contexto, int n_panorama) {
        return DevuelveTextoIdioma(contexto, RetornaPanoramas(contexto).get(n_panorama).room);
    }

    /**
     * The saved showcase url of the hotspot, else empty.
     */
    public static String RetornaURLCeres(Context contexto, String nid) {
        // A missing "ceres" key decodes to null, which ends in the empty result below.
        String ceres = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getString("ceres", "");
        List<Ceres> lista = new Gson().fromJson(ceres, TypeToken.getParameterized(List.class, Ceres.class).getType());
        if (lista != null) {
            for (Ceres c : lista) {
                // The first entry with an equal nid wins.
                if (nid.equals(c.nid))
                    return c.url;
            }
        }
        // Empty both for a nid with no entry and when nothing is saved; callers test for this to
        // hide the showcase link.
        return "";
    }
}
