/*
 * Shows a screen for choosing one of four levels from the hierarchy returned by
 * Utilidades.RetornaJerarquiaAula, or for typing a code that is looked up on a server. onCreate
 * fills the labels and colours the background vector from hierarchy entries 0 to 3. It also wires
 * each level area so that pressing it swaps the central highlight image and clicking it opens
 * DentroNivelActivity. The keyboard's Done action and the code button both run
 * TaskObtieneDatosCodigo, which shows a loading dialog, fetches and parses JSON in the background,
 * and on success passes it to HomeActivity as a JSON string. Leaving by back requires two presses
 * within two seconds.
 */
package com.selvarel.man;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.google.gson.Gson;

public class SelectorNivelActivity extends AppCompatActivity {

    EditText editCodigo;

    Context contexto;
    static String TAG="SelectorNivelActivity";

    JerarquiaAula jerarquia;

    /**
     * Image shown in the central selector while no level is pressed; onCreate switches it to the
     * tablet variant when needed, and every touch listener restores it on ACTION_UP.
     */
    int recurso_vacio=R.drawable.nivel0_sel;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast instead of closing.
     */
    long lastPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccion_nivel);
        contexto=this;


        // Hides the navigation bar in sticky immersive mode, so a swipe shows the system bars only
        // briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //mantener la pantalla encendida


        // The hierarchy must hold at least four entries in data, because get(0) to get(3) are read
        // below for titles and colours and would throw otherwise.
        jerarquia=Utilidades.RetornaJerarquiaAula(contexto);

        TextView textorecorridopersonalizado=findViewById(R.id.textorecorridopersonalizado);
        TextView textointrocodigo=findViewById(R.id.textointrocodigo);

        if(Utilidades.EsCastellano(contexto)) {
            textorecorridopersonalizado.setText(getString(R.string.recorridospersonalizados));
            textointrocodigo.setText(getString(R.string.introducecodigo));
        }
        else {
            textorecorridopersonalizado.setText(getString(R.string.recorridospersonalizados_en));
            textointrocodigo.setText(getString(R.string.introducecodigo_en));
        }

        TextView textonivel1=findViewById(R.id.textonivel1);
        TextView textonivel2=findViewById(R.id.textonivel2);
        TextView textonivel3=findViewById(R.id.textonivel3);
        TextView textonivel4=findViewById(R.id.textonivel4);

        //ponemos los literales segun el idioma, sin html y en mayusculas
        textonivel1.setText(Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto,jerarquia.data.get(0).title)).toUpperCase());
        textonivel2.setText(Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto,jerarquia.data.get(1).title)).toUpperCase());
        textonivel3.setText(Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto,jerarquia.data.get(2).title)).toUpperCase());
        textonivel4.setText(Utilidades.QuitaHtml(Utilidades.DevuelveTextoIdioma(contexto,jerarquia.data.get(3).title)).toUpperCase());

        RelativeLayout layoutnivel1=findViewById(R.id.LayoutNivel1);
        RelativeLayout layoutnivel2=findViewById(R.id.LayoutNivel2);
        RelativeLayout layoutnivel3=findViewById(R.id.LayoutNivel3);
        RelativeLayout layoutnivel4=findViewById(R.id.LayoutNivel4);

        final ImageView imagenfondonivel=findViewById(R.id.imagenfondonivel);
        int recurso=R.drawable.niveles_fondo;

        // Either drawable must contain paths named nivel1 to nivel4, since each findPathByName
        // result is used without a null check.
        if(Utilidades.EsTablet(contexto)) recurso=R.drawable.niveles_fondo_tab;
        VectorChildFinder vector = new VectorChildFinder(contexto, recurso, imagenfondonivel);

// Finds the path by its name
        VectorDrawableCompat.VFullPath pathnivel1 = vector.findPathByName("nivel1");

        // Color.parseColor accepts strings like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot parse, so each entry's color must be in
        // that form.
        pathnivel1.setFillColor(Color.parseColor(jerarquia.data.get(0).color));

        VectorDrawableCompat.VFullPath pathnivel2 = vector.findPathByName("nivel2");
        pathnivel2.setFillColor(Color.parseColor(jerarquia.data.get(1).color));

        VectorDrawableCompat.VFullPath pathnivel3 = vector.findPathByName("nivel3");
        pathnivel3.setFillColor(Color.parseColor(jerarquia.data.get(2).color));

        VectorDrawableCompat.VFullPath pathnivel4 = vector.findPathByName("nivel4");
        pathnivel4.setFillColor(Color.parseColor(jerarquia.data.get(3).color));

        //Pillo la imagen central de seleccion
        final ImageViewTopCrop imagenselectornivel= findViewById(R.id.imagenselectornivel);
        // Repeats the field initializer so that the tablet variant can replace the phone one
        // before any touch listener reads it.
        recurso_vacio=R.drawable.nivel0_sel;
        if(Utilidades.EsTablet(contexto)) recurso_vacio=R.drawable.nivel0_sel_tab;


        // Level areas are numbered 1 to 4 in ids and drawables, but the index passed on is
        // zero-based, so area 1 opens level 0.
        layoutnivel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanzaNivel(0);
            }
        });

        // Shows the level 1 highlight on ACTION_DOWN and restores the empty image on ACTION_UP.
        // Returning false leaves the event unconsumed, so the click listener above still receives
        // the tap.
        layoutnivel1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int recurso=R.drawable.nivel1_sel;
                if(Utilidades.EsTablet(contexto)) recurso=R.drawable.nivel1_sel_tab;

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)    {
                    imagenselectornivel.setImageResource(recurso);
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP)    {
                    imagenselectornivel.setImageResource(recurso_vacio);
                }

                return false;
            }
        });

        layoutnivel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanzaNivel(1);
            }
        });

        // Same press highlight as level 1, using the nivel2 drawables; the matching click opens
        // index 1.
        layoutnivel2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int recurso=R.drawable.nivel2_sel;
                if(Utilidades.EsTablet(contexto)) recurso=R.drawable.nivel2_sel_tab;

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)    {
                    imagenselectornivel.setImageResource(recurso);
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP)    {
                    imagenselectornivel.setImageResource(recurso_vacio);
                }

                return false;
            }
        });

        layoutnivel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanzaNivel(2);
            }
        });

        // Same press highlight pattern for level 3, whose click opens index 2.
        layoutnivel3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int recurso=R.drawable.nivel3_sel;
                if(Utilidades.EsTablet(contexto)) recurso=R.drawable.nivel3_sel_tab;

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)    {
                    imagenselectornivel.setImageResource(recurso);
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP)    {
                    imagenselectornivel.setImageResource(recurso_vacio);
                }

                return false;
            }
        });



        layoutnivel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanzaNivel(3);
            }
        });

        // Same press highlight pattern for level 4, whose click opens index 3.
        layoutnivel4.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int recurso=R.drawable.nivel4_sel;
                if(Utilidades.EsTablet(contexto)) recurso=R.drawable.nivel4_sel_tab;

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)    {
                    imagenselectornivel.setImageResource(recurso);
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP)    {
                    imagenselectornivel.setImageResource(recurso_vacio);
                }

                return false;
            }
        });


        editCodigo=findViewById(R.id.editCodigo);

        if(Utilidades.EsCastellano(contexto))  editCodigo.setHint(getString(R.string.introducecodigo_edit));
        else editCodigo.setHint(getString(R.string.introducecodigo_edit_en));

        // Only the Done action is handled: it closes the keyboard and starts a lookup with the
        // trimmed text, returning true to mark the action consumed. Any other action returns false
        // so the system handles it.
        editCodigo.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG,"DONE");
                    Utilidades.CerrarTeclado(contexto);
                    TaskObtieneDatosCodigo tarea =new TaskObtieneDatosCodigo(editCodigo.getText().toString().trim());
                    tarea.execute();
                    return true;
                }
                return false;
            }
        });

        // The button repeats the Done path, so both entry points send the same trimmed code.
        ImageView bcodigo=findViewById(R.id.bCodigo);

        bcodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilidades.CerrarTeclado(contexto);
                TaskObtieneDatosCodigo tarea =new TaskObtieneDatosCodigo(editCodigo.getText().toString().trim());
                tarea.execute();
            }
        });

    }

    /**
     * Passes the zero-based level index as the int extra "nivel"; this activity stays on the back
     * stack under the new one.
     */
    void LanzaNivel(int nivel) {
        Intent intent = new Intent(contexto, DentroNivelActivity.class);
        intent.putExtra("nivel",nivel);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 gives
        // 1500 < 2000 and closes, while one at 12500 gives 2500 and shows the toast again with the
        // stamp reset.
        if (System.currentTimeMillis() - lastPressedTime < 2000) {
            finish();
            super.onBackPressed();
        } else {
            String texto = getString(R.string.pulsesalir);
            if(!Utilidades.EsCastellano(contexto)) texto = getString(R.string.pulsesalir_en);
            Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_SHORT).show();
            lastPressedTime = System.currentTimeMillis();
        }
    }

    /**
     * Inner, non-static task that reads the activity's contexto and editCodigo. Its String result
     * is always null; the parsed response travels to onPostExecute through the respuestaCodigo
     * field.
     */
    public class TaskObtieneDatosCodigo extends AsyncTask<String,Void,String> {


        RespuestaCodigo respuestaCodigo;
        String codigo;
        Dialog progresscargando;

        TaskObtieneDatosCodigo(String codigo) {
            this.codigo=codigo;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread executes the block at
            // once. progresscargando is therefore set before onPostExecute dismisses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ... codigo que implica realizar alguna operación en el UI thread ...
                    progresscargando = Utilidades.Cargando(contexto);
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {

            // The code is appended to the path as typed. The time parameter changes on every call,
            // so each request uses a distinct URL.
            String respuesta_string = Utilidades.Peticion("https://editor.museo.example/aula_virtual/academic_curricular_route/" + codigo + "?_format=json&time=" + System.currentTimeMillis());

            try {
                // The response is parsed only when Utilidades.CadenaValida accepts it; otherwise
                // respuestaCodigo stays null.
                if (Utilidades.CadenaValida(respuesta_string)) {
                    Gson gson = new Gson();
                    respuestaCodigo = gson.fromJson(respuesta_string, RespuestaCodigo.class);
                }
            }
            catch (Exception ex) {
                // A parse failure is printed and clears the response, so onPostExecute takes the
                // no-result path instead of the task failing.
                ex.printStackTrace();
                respuestaCodigo=null;
            }

            // The return value is ignored by onPostExecute; the result lives in respuestaCodigo.
            return null;
        }

        @Override
        protected void onPostExecute(String dato) {
            // The dialog is dismissed on both outcomes. When there is no response, nothing else
            // happens and the field keeps its text.
            progresscargando.dismiss();
            if(respuestaCodigo!=null) {

                Intent intent = new Intent(contexto, HomeActivity.class);
                Gson gson = new Gson();
                // The parsed object is serialized back to JSON and sent under the key
                // "datoscodigo", so HomeActivity must parse that string to rebuild it.
                String datos = gson.toJson(respuestaCodigo);
                intent.putExtra("datoscodigo", datos);
                startActivity(intent);

                //borro el contenido del campo
                editCodigo.setText("");
           }

        }
    }

}
