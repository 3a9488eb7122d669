/*
 * Shows a launch screen that downloads the guide content as JSON, caches it in SharedPreferences,
 * and only then reveals an entry button. onCreate sets up the UI and calls ObtenerDatos, which
 * either shows the no-internet dialog or starts one of two AsyncTasks, depending on
 * Utilidades.EsAula(). Each task fetches several endpoints on a worker thread and parses them with
 * Gson. It writes what it got to the "preferencias" file, and for each object still null it falls
 * back to the copy saved by an earlier run. Its onPostExecute, on the UI thread, then either wires
 * the entry button to the next activity or shows an exit dialog.
 */
package com.selvarel.man;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag shared by the activity and both tasks, since the inner classes log with the outer
     * field.
     */
    static String TAG="MainActivity";

    Context contexto;
    ProgressBar progressBar;
    TextView bEntrar;
    /**
     * Time in milliseconds of the last back press that only showed the toast. It starts at 0, so
     * the very first press can never fall inside the two-second exit window.
     */
    long lastPressedTime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contexto = this;

        Window window = getWindow();
        // Hides the navigation bar in sticky immersive mode: a swipe shows it only briefly before
        // it hides again. The same flags are applied to the dialog window in DialogoInternet.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bEntrar = findViewById(R.id.bEntrar);
        // The entry button stays hidden until a task's onPostExecute finds every required object
        // loaded; only then does it get a click listener.
        bEntrar.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar);

        // Hidden by default; only TaskObtenerDatosAula shows it, in its onPreExecute, and hides it
        // again when done.
        progressBar.setVisibility(View.GONE);



        // Each user-facing string has a Spanish resource and an _en resource, and EsCastellano
        // picks between them; the same pattern repeats in the dialogs and the back-press toast.
        if (Utilidades.EsCastellano(contexto)) {
            bEntrar.setText(getString(R.string.entrar));
        } else {
            bEntrar.setText(getString(R.string.entrar_en));
        }

        ObtenerDatos();


        ImageView bVisitaMan = findViewById(R.id.bVisitaMan);
        bVisitaMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packagename;
                // Aula builds open com.selvarel.man and all others open
                // com.selvarel.aulavirtualman.
                if (Utilidades.EsAula()) {
                    packagename = "com.selvarel.man";
                } else {
                    packagename = "com.selvarel.aulavirtualman";
                }
                Log.d(TAG, "Lanza " + packagename);
                Utilidades.LanzaAPPoGoogle(contexto, packagename);
            }
        });
    }

    /**
     * Entry point for loading data, called from onCreate and again from the dialog's retry button.
     * Every call builds a new task instance, so no fields carry over from an earlier attempt.
     */
    void ObtenerDatos(){
        // When the connection check reports NOINTERNET, no request is made and the user gets the
        // retry/exit dialog instead.
        if (Utilidades.checkConex(contexto) == Utilidades.NOINTERNET) {
            DialogoInternet();
        } else {
            if(!Utilidades.EsAula()){
                new TaskObtenerDatos().execute();
            } else {
                new TaskObtenerDatosAula().execute();
            }

        }
    }



    /**
     * Builds a two-button dialog from dialogo_dosbotones with its title view hidden. Retry
     * dismisses it and calls ObtenerDatos again, which shows a fresh dialog if there is still no
     * connection. Exit dismisses it and finishes the activity half a second later.
     */
    void DialogoInternet() {
        String sininternet = getString(R.string.sininternet);
        String reintentar = getString(R.string.reintentar);
        String salir = getString(R.string.salir);

        if (!Utilidades.EsCastellano(contexto)) {
            sininternet = getString(R.string.sininternet_en);
            reintentar = getString(R.string.reintentar_en);
            salir = getString(R.string.salir_en);
        }

        final Dialog dialog = new Dialog(contexto);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_dosbotones);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Back presses and outside touches do not close the dialog, so the user must choose retry
        // or exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);



        TextView texto = dialog.findViewById(R.id.textotitulodialogo);
        texto.setVisibility(View.GONE);

        TextView texto2 = dialog.findViewById(R.id.textodialogo);
        texto2.setText(sininternet);

        TextView bOk = dialog.findViewById(R.id.bOk);
        bOk.setText(reintentar);
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                ObtenerDatos();
            }
        });

        TextView bCancelar = dialog.findViewById(R.id.bCancelar);
        bCancelar.setText(salir);
        bCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The finish is posted 500 ms after the dismiss rather than called at once; the
                // Handler is bound to the main thread's looper because this click runs there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ((Activity)contexto).finish();
                    }
                }, 500);
            }
        });


        dialog.setCancelable(false);
        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
    }

    /**
     * Non-Aula loader. It fetches four endpoints in a fixed order: full guide, panoramas, showcase
     * list, plain panoramas. Success needs the first three, each taken either fresh or from the
     * cache. The plain-images list is saved when fetched, but it is neither restored from the
     * cache nor checked in onPostExecute.
     */
    public class TaskObtenerDatos extends AsyncTask<String, Void, String> {

        /**
         * Results of this run; null means the object was neither fetched nor restored. The Aula
         * task keeps its own separate copies.
         */
        CompleteNavigation guiacompleta = null;
        List<Panorama> panoramas = null;
        List<Ceres> listaceres = null;
        List<PlainImages> listaimagenesplain = null;

        /**
         * Left empty, so the progress bar stays hidden throughout this path.
         */
        @Override
        protected void onPreExecute() {
        }

        //Conexion al servicio rest que nos proporciona nuestro JSON
        @Override
        protected String doInBackground(String... params) {
            Gson gson = new Gson();
            // Both tasks use the same "preferencias" file and the same keys for the guide,
            // panoramas and showcase list.
            SharedPreferences pref = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            try {
                // The puts below are staged on this editor and only written by editor.apply at the
                // end of the try block. If an exception is thrown partway, none of this run's puts
                // are saved, although objects already parsed stay in the fields.
                SharedPreferences.Editor editor = pref.edit();

                // The current time in milliseconds is appended as a query parameter, so each
                // request URL differs from the previous one.
                final String urlGuiaCompleta = "https://editor.museum-portal.example/man/data/1?_format=json&time=" + System.currentTimeMillis();
                String repuesta = Utilidades.Peticion(urlGuiaCompleta);
                // The response is only parsed when CadenaValida accepts it. A Gson parse failure
                // throws, which skips every later fetch and goes straight to the cache fallbacks.
                if (Utilidades.CadenaValida(repuesta)) {
                    guiacompleta = gson.fromJson(repuesta, CompleteNavigation.class);
                    if (guiacompleta != null) {
                        // The cache holds Gson's re-serialization of the parsed object rather than
                        // the raw response, so it reads back into the same class.
                        String guiacompleta_string = gson.toJson(guiacompleta);
                        editor.putString("guiacompleta", guiacompleta_string);
                        Log.d(TAG,"objeto guiacompleta ok: " + new Gson().toJson(guiacompleta));
                    }
                }

                final String urlpanoramas = "https://editor.museum-portal.example/man/panorama/1?_format=json&time=" + System.currentTimeMillis();
                repuesta = Utilidades.Peticion(urlpanoramas);
                if (Utilidades.CadenaValida(repuesta)) {
                    // TypeToken.getParameterized builds the runtime type List<Panorama>, which
                    // Gson needs to create Panorama elements instead of generic maps.
                    Type listTypepanoramas = TypeToken.getParameterized(List.class, Panorama.class).getType();
                    panoramas = gson.fromJson(repuesta, listTypepanoramas);
                    if (panoramas != null) {
                        String panoramas_js = gson.toJson(panoramas);
                        editor.putString("panoramas", panoramas_js);
                        Log.d(TAG,"objeto panoramas ok: " + new Gson().toJson(panoramas));
                    }
                }

                final String urlceres = "https://editor.museum-portal.example/man/showcase/1?_format=json&time=" + System.currentTimeMillis();
                repuesta = Utilidades.Peticion(urlceres);
                if (Utilidades.CadenaValida(repuesta)) {
                    Type listTypeceres = TypeToken.getParameterized(List.class, Ceres.class).getType();
                    listaceres = gson.fromJson(repuesta, listTypeceres);
                    if (listaceres != null) {
                        String listaceres_js = gson.toJson(listaceres);
                        editor.putString("ceres", listaceres_js);
                        Log.d(TAG,"objeto ceres ok: " + new Gson().toJson(listaceres));
                    }
                }

                final String urlpanoramasplain = "https://editor.museum-portal.example/man/panorama_plain/1?_format=json&time=" + System.currentTimeMillis();
                repuesta = Utilidades.Peticion(urlpanoramasplain);
                if (Utilidades.CadenaValida(repuesta)) {
                    Type listTypeimagenesplain = TypeToken.getParameterized(List.class, PlainImages.class).getType();
                    listaimagenesplain = gson.fromJson(repuesta, listTypeimagenesplain);
                    if (listaimagenesplain != null) {
                        String listaimagenesplain_js = gson.toJson(listaimagenesplain);
                        editor.putString("listaimagenesplain", listaimagenesplain_js);
                        Log.d(TAG,"objeto listaimagenesplain ok: " + new Gson().toJson(listaimagenesplain));
                    }
                }


                // apply writes the staged values asynchronously. The fallback reads below go
                // through the same SharedPreferences object, which already reflects the applied
                // values.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fallback: a value fetched and saved on an earlier run is used when this run's
            // request failed, was rejected, or was skipped by an exception. On a first launch with
            // no network data, the "" default fails CadenaValida and the field stays null.
            if (guiacompleta == null) {
                String guiacompleta_string = pref.getString("guiacompleta", "");
                if (Utilidades.CadenaValida(guiacompleta_string)) {
                    guiacompleta = gson.fromJson(guiacompleta_string, CompleteNavigation.class);
                }
            }

            if (panoramas == null) {
                String listapanoramas_string = pref.getString("panoramas", "");
                if (Utilidades.CadenaValida(listapanoramas_string)) {
                    Type listType = TypeToken.getParameterized(List.class, Panorama.class).getType();
                    panoramas = gson.fromJson(listapanoramas_string, listType);
                }
            }

            if (listaceres == null) {
                String listaceres_string = pref.getString("ceres", "");
                if (Utilidades.CadenaValida(listaceres_string)) {
                    Type listType = TypeToken.getParameterized(List.class, Ceres.class).getType();
                    listaceres = gson.fromJson(listaceres_string, listType);
                }
            }


            // The result string is unused; onPostExecute reads the task's fields instead.
            return null;
        }

        //Después de la conexion al servicio rest se muestra el botón de entrada o se avisa del error
        @Override
        protected void onPostExecute(String s) {
            // All three required objects must be present, fresh or cached. For example, a fresh
            // guide plus cached panoramas and showcase list still enables entry.
            if (guiacompleta != null && panoramas != null && listaceres != null) {
                bEntrar.setVisibility(View.VISIBLE);
                bEntrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(contexto, HomeActivity.class);
                        startActivity(intent);
                        // Starts HomeActivity and then finishes this activity two seconds later,
                        // on the main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 2000);

                    }
                });
            } else {
                // ERROR: No ha cargado algún objeto, solicita salida
                if (Utilidades.EsCastellano(contexto)) {
                    // Any missing object ends in a dialog built by DialogoInfoSalir with the
                    // problem-at-startup message.
                    Utilidades.DialogoInfoSalir(contexto, getString(R.string.problemainicio));
                } else {
                    Utilidades.DialogoInfoSalir(contexto, getString(R.string.problemainicio_en));
                }

            }


        }
    }

    /**
     * Aula loader. It follows the same fetch, cache and fallback steps as TaskObtenerDatos, but
     * the guide and panoramas come from the man_aula_virtual paths, it adds a content hierarchy,
     * and success leads to SelectorNivelActivity.
     */
    public class TaskObtenerDatosAula extends AsyncTask<String, Void, String> {

        CompleteNavigation guiacompleta = null;
        List<Panorama> panoramas = null;
        List<Ceres> listaceres = null;
        /**
         * The hierarchy is cached under "jerarquia" and is a fourth required object for enabling
         * entry.
         */
        JerarquiaAula jerarquia = null;

        //Antes de la conexion al servicio se muestra la barra de progreso
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
            // download.
            progressBar.setVisibility(View.VISIBLE);
        }

        //Conexion al servicio rest que nos proporciona nuestro JSON
        @Override
        protected String doInBackground(String... params) {
            Gson gson = new Gson();
            SharedPreferences pref = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            try {
                SharedPreferences.Editor editor = pref.edit();

                final String urlGuiaCompleta = "https://editor.museum-portal.example/man_aula_virtual/data/1?_format=json&time=" + System.currentTimeMillis();
                String repuesta = Utilidades.Peticion(urlGuiaCompleta);
                if (Utilidades.CadenaValida(repuesta)) {
                    guiacompleta = gson.fromJson(repuesta, CompleteNavigation.class);
                    if (guiacompleta != null) {
                        String guiacompleta_string = gson.toJson(guiacompleta);
                        editor.putString("guiacompleta", guiacompleta_string);
                        Log.d(TAG,"objeto guiacompleta ok: " + new Gson().toJson(guiacompleta));
                    }
                }

                final String urlpanoramas = "https://editor.museum-portal.example/man_aula_virtual/panorama/1?_format=json&time=" + System.currentTimeMillis();
                repuesta = Utilidades.Peticion(urlpanoramas);
                if (Utilidades.CadenaValida(repuesta)) {
                    Type listTypepanoramas = TypeToken.getParameterized(List.class, Panorama.class).getType();
                    panoramas = gson.fromJson(repuesta, listTypepanoramas);
                    if (panoramas != null) {
                        String panoramas_js = gson.toJson(panoramas);
                        editor.putString("panoramas", panoramas_js);
                        Log.d(TAG,"objeto panoramas ok: " + new Gson().toJson(panoramas));
                    }
                }

                // The showcase list uses the same man path as the non-Aula task and overwrites the
                // same "ceres" cache key.
                final String urlceres = "https://editor.museum-portal.example/man/showcase/1?_format=json&time=" + System.currentTimeMillis();
                repuesta = Utilidades.Peticion(urlceres);
                if (Utilidades.CadenaValida(repuesta)) {
                    Type listTypeceres = TypeToken.getParameterized(List.class, Ceres.class).getType();
                    listaceres = gson.fromJson(repuesta, listTypeceres);
                    if (listaceres != null) {
                        String listaceres_js = gson.toJson(listaceres);
                        editor.putString("ceres", listaceres_js);
                        Log.d(TAG,"objeto ceres ok: " + new Gson().toJson(listaceres));
                    }
                }

                final String urljerarquia = "https://editor.museum-portal.example/man_aula_virtual/content_hierarchy/%7B0%7D?_format=json&time=" + System.currentTimeMillis();
                repuesta = Utilidades.Peticion(urljerarquia);
                if (Utilidades.CadenaValida(repuesta)) {
                    // Quita los campos subject y course vacíos antes de parsear
                    String repuesta2 = repuesta.replaceAll("\"subject\":\"\",", "");
                    // The first two replaces remove an empty subject or course key together with
                    // its trailing comma. For example, {"a":1,"subject":"","b":2} becomes
                    // {"a":1,"b":2}.
                    repuesta2 = repuesta2.replaceAll("\"course\":\"\",", "");
                    // The leading-comma forms catch a key that is last in its object. For example,
                    // {"a":1,"subject":""} has no trailing comma, so only this replace matches,
                    // giving {"a":1}. An empty key that is the only entry in its object matches
                    // none of the four patterns and is left in place.
                    repuesta2 = repuesta2.replaceAll(",\"subject\":\"\"", "");
                    repuesta2 = repuesta2.replaceAll(",\"course\":\"\"", "");
                    Log.d(TAG, "resp_aula: " + repuesta2);
                    // After the stripping, those keys are absent, so the matching JerarquiaAula
                    // fields keep whatever default Gson gives them instead of an empty string. The
                    // cached copy is the already stripped and re-serialized form.
                    jerarquia = gson.fromJson(repuesta2, JerarquiaAula.class);
                    if (jerarquia != null) {
                        String jerarquia_js = gson.toJson(jerarquia);
                        editor.putString("jerarquia", jerarquia_js);
                        Log.d(TAG,"objeto jerarquia ok: " + new Gson().toJson(jerarquia));
                    }
                }


                // As in the other task, an exception anywhere above skips this apply, so partial
                // results from this run are not cached.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (guiacompleta == null) {
                String guiacompleta_string = pref.getString("guiacompleta", "");
                if (Utilidades.CadenaValida(guiacompleta_string)) {
                    guiacompleta = gson.fromJson(guiacompleta_string, CompleteNavigation.class);
                }
            }

            if (panoramas == null) {
                String listapanoramas_string = pref.getString("panoramas", "");
                if (Utilidades.CadenaValida(listapanoramas_string)) {
                    Type listType = TypeToken.getParameterized(List.class, Panorama.class).getType();
                    panoramas = gson.fromJson(listapanoramas_string, listType);
                }
            }

            if (listaceres == null) {
                String listaceres_string = pref.getString("ceres", "");
                if (Utilidades.CadenaValida(listaceres_string)) {
                    Type listType = TypeToken.getParameterized(List.class, Ceres.class).getType();
                    listaceres = gson.fromJson(listaceres_string, listType);
                }
            }

            // Restores the hierarchy from the last successful run when this run did not produce
            // one.
            if (jerarquia == null) {
                String jerarquia_string = pref.getString("jerarquia", "");
                if (Utilidades.CadenaValida(jerarquia_string)) {
                    jerarquia = gson.fromJson(jerarquia_string, JerarquiaAula.class);
                }
            }


            return null;
        }

        //Después de la conexion al servicio rest se oculta la barra de progreso y se muestra el botón de entrada o se avisa del error
        @Override
        protected void onPostExecute(String s) {
            // Hidden before either branch runs, so the spinner never stays up behind the error
            // dialog.
            progressBar.setVisibility(View.GONE);

            // Comprueba si ha cargado bien los objetos
            if (guiacompleta != null && panoramas != null && listaceres != null && jerarquia != null) {
                bEntrar.setVisibility(View.VISIBLE);
                bEntrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Entry leads to SelectorNivelActivity rather than HomeActivity; this
                        // activity is finished two seconds after it starts.
                        Intent intent = new Intent(contexto, SelectorNivelActivity.class);
                        startActivity(intent);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 2000);

                    }
                });
            } else {
                // ERROR: No ha cargado algún objeto, solicita salida
                if (Utilidades.EsCastellano(contexto)) {
                    Utilidades.DialogoInfoSalir(contexto, getString(R.string.problemainicio));
                } else {
                    Utilidades.DialogoInfoSalir(contexto, getString(R.string.problemainicio_en));
                }

            }


        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Exit needs two presses within 2000 ms. For example, a press at 10000 ms only shows the
        // toast and records 10000; a second press at 11500 gives a gap of 1500, which is less than
        // 2000, so the activity closes. A second press at 12500 instead shows the toast again and
        // records the new time.
        if (System.currentTimeMillis() - lastPressedTime < 2000) {
            finish();
            // The activity is already marked finishing by the line above, and the default back
            // handling then runs as well.
            super.onBackPressed();
        } else {
            String mensaje = getString(R.string.pulsesalir);
            if (!Utilidades.EsCastellano(contexto)) {
                mensaje = getString(R.string.pulsesalir_en);
            }
            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
            lastPressedTime = System.currentTimeMillis();
        }
    }
}
