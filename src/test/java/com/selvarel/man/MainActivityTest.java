/*
 * Drives MainActivity through Robolectric against the content server that Apoyo starts. The tests
 * cover a normal load, no connection at start, a failing server with and without content saved
 * earlier, and the Entrar, visit and back buttons. Timed exits are checked by moving the main
 * looper's clock with idleFor, first one millisecond short of the delay and then onto it.
 * Robolectric resets shared preferences and the latest dialog between tests, so only an
 * Apoyo.Carga inside the same test leaves content behind for a later start.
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test instance gets its own lookup, and the shadow of this manager is what
     * ArrancaSinConexion edits.
     */
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * The network Robolectric reports as active before any test changes it, kept so
     * ArrancaSinConexion can put it back.
     */
    NetworkInfo red = cm.getActiveNetworkInfo();

    /**
     * Starts MainActivity with no connection, then gives the connection back.
     */
    MainActivity ArrancaSinConexion() throws Exception {
        Apoyo.ArrancaServidor();
        // The network is removed before setup(), so the activity's start, which runs inside
        // setup(), finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Restored straight after, so a retry from the dialog's OK button finds a connection and
        // can load.
        shadowOf(cm).setActiveNetworkInfo(red);
        return actividad;
    }

    /**
     * Reads a TextView in a dialog's layout; an id missing from the dialog gives a
     * NullPointerException here rather than a failed assertion.
     */
    static String Texto(Dialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    @Test
    public void cargaGuardaElContenidoYMuestraEntrar() throws Exception {
        MainActivity actividad = Apoyo.Carga();
        // A completed load leaves each of these four keys in the private "preferencias" file.
        SharedPreferences prefs = actividad.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        for (String clave : new String[]{"guiacompleta", "panoramas", "ceres", "jerarquia"})
            assertTrue(clave, prefs.contains(clave));
        assertEquals("ENTRAR", actividad.bEntrar.getText().toString());
        assertEquals(View.GONE, actividad.progressBar.getVisibility());
        // A load that succeeds must not open any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sinConexionReintentarCarga() throws Exception {
        MainActivity actividad = ArrancaSinConexion();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals(actividad.getString(R.string.sininternet), Texto(dialogo, R.id.textodialogo));
        assertEquals(View.GONE, actividad.bEntrar.getVisibility());
        // OK closes the dialog and retries the load; bEntrar turning visible shows that the retry
        // reached the restored network.
        dialogo.findViewById(R.id.bOk).performClick();
        assertFalse(dialogo.isShowing());
        Apoyo.Espera(() -> actividad.bEntrar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void sinConexionSalirCierraMedioSegundoDespues() throws Exception {
        MainActivity actividad = ArrancaSinConexion();
        ShadowDialog.getLatestDialog().findViewById(R.id.bCancelar).performClick();
        // 499 ms and then 1 ms pin the exit delay to exactly 500 ms: finishing earlier fails the
        // first check, finishing later fails the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(actividad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void entrarAbreElSelectorYCierraDosSegundosDespues() throws Exception {
        MainActivity actividad = Apoyo.Carga();
        actividad.bEntrar.performClick();
        // Entrar starts the level selector at once but finishes this activity only at 2000 ms,
        // checked the same way as the 500 ms exit.
        assertEquals(SelectorNivelActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(actividad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void visitaAbreLaOtraAppOSuPaginaDeTienda() throws Exception {
        MainActivity actividad = Apoyo.Carga();
        // With nothing answering the launcher intent for com.selvarel.man, the button opens that
        // package's store page instead.
        actividad.findViewById(R.id.bVisitaMan).performClick();
        Intent tienda = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.selvarel.man", tienda.getDataString());

        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.selvarel.man");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.selvarel.man";
        info.activityInfo.name = "com.selvarel.man.Inicio";
        // Once a launcher activity is registered for the package, the same button starts that
        // activity rather than the store.
        shadowOf(actividad.getPackageManager()).addResolveInfoForIntent(lanzador, info);
        actividad.findViewById(R.id.bVisitaMan).performClick();
        assertEquals("com.selvarel.man.Inicio", shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dosAtrasEnDosSegundosSalen() throws Exception {
        MainActivity actividad = Apoyo.Carga();
        actividad.onBackPressed();
        assertEquals("Pulse otra vez para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(actividad.isFinishing());
        // The first press was 2 s ago: the window has closed and the hint shows again.
        actividad.lastPressedTime -= 2000;
        actividad.onBackPressed();
        assertFalse(actividad.isFinishing());
        // A second press inside the two-second window finishes the activity.
        actividad.onBackPressed();
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void fueraDelAulaCargaLaGuiaYEntraEnLaVisita() throws Exception {
        MainActivity actividad = ArrancaSinConexion();
        // TaskObtenerDatos is run by hand because the start without connection loaded nothing; the
        // network is back by this point.
        actividad.new TaskObtenerDatos().execute();
        Apoyo.Espera(() -> actividad.bEntrar.getVisibility() == View.VISIBLE);
        SharedPreferences prefs = actividad.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        for (String clave : new String[]{"guiacompleta", "panoramas", "ceres", "listaimagenesplain"})
            assertTrue(clave, prefs.contains(clave));
        // This load saves listaimagenesplain and no jerarquia, and with that content Entrar opens
        // HomeActivity instead of SelectorNivelActivity.
        assertFalse(prefs.contains("jerarquia"));
        actividad.bEntrar.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void servidorCaidoSinCopiasPideSalir() throws Exception {
        // With the server failing and nothing saved earlier in this test, the start ends in the
        // problemainicio dialog, and its OK closes the activity.
        Apoyo.ServidorCaido();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoyo.Espera(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals(actividad.getString(R.string.problemainicio), Texto(dialogo, R.id.textodialogo));
        assertEquals(View.GONE, actividad.bEntrar.getVisibility());
        assertEquals(View.GONE, actividad.progressBar.getVisibility());
        dialogo.findViewById(R.id.bOk).performClick();
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void servidorCaidoConCopiasEntra() throws Exception {
        // Apoyo.Carga saves the content first. The second start then meets the failing server, yet
        // it enters with the saved content and shows no dialog.
        Apoyo.Carga();
        Apoyo.ServidorCaido();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoyo.Espera(() -> actividad.bEntrar.getVisibility() == View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
