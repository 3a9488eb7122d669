package com.selvarel.man;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import servidor.ServidorContenido;

/**
 * Test support: the content server stand-in, and waiting for the app's background tasks.
 */
class Apoyo {
    static HttpServer servidor;

    static void ArrancaServidor() throws IOException {
        if (servidor == null)
            servidor = ServidorContenido.Arranca("stubs/contenido.json");
        System.setProperty("servidor", "http://127.0.0.1:" + servidor.getAddress().getPort());
    }

    /**
     * Points the app at a server that has stopped.
     */
    static void ServidorCaido() throws IOException {
        HttpServer caido = ServidorContenido.Arranca("stubs/contenido.json");
        caido.stop(0);
        System.setProperty("servidor", "http://127.0.0.1:" + caido.getAddress().getPort());
    }

    /**
     * Runs the main looper while the background tasks work, until the condition holds.
     */
    static void Espera(BooleanSupplier condicion) {
        long limite = System.nanoTime() + 15_000_000_000L;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < limite);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app and waits until it has loaded and saved the content and shows ENTRAR.
     */
    static MainActivity Carga() throws IOException {
        ArrancaServidor();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        Espera(() -> actividad.bEntrar.getVisibility() == View.VISIBLE);
        return actividad;
    }
}
