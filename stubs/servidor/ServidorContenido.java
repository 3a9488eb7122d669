package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Stand-in for the museum's editor server, which can't be had here. It reads one content file,
 * a JSON object with the keys data, panorama, showcase, panorama_plain, content_hierarchy and
 * codes, and answers on a free loopback port, whatever the query string:
 * /{site}/{key}/... with that key's content, /aula_virtual/academic_curricular_route/{code} with
 * the route saved under that code (else 404), and any image path with a plain placeholder PNG.
 */
public class ServidorContenido {

    /**
     * Starts the server on a free port; its address is "http://127.0.0.1:" + the port.
     */
    public static HttpServer Arranca(String fichero) throws IOException {
        String texto = new String(Files.readAllBytes(Paths.get(fichero)), StandardCharsets.UTF_8);
        JsonObject contenido = JsonParser.parseString(texto).getAsJsonObject();
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", intercambio -> Responde(contenido, intercambio));
        servidor.start();
        return servidor;
    }

    static void Responde(JsonObject contenido, HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        String[] partes = ruta.split("/");
        byte[] cuerpo = null;
        String tipo = "application/json; charset=utf-8";
        if (ruta.matches("(?i).*\\.(png|jpe?g|gif)$")) {
            cuerpo = Imagen(ruta);
            tipo = "image/png";
        } else if (partes.length > 3) {
            JsonElement respuesta = partes[2].equals("academic_curricular_route")
                    ? contenido.getAsJsonObject("codes").get(partes[3])
                    : contenido.get(partes[2]);
            if (respuesta != null)
                cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (cuerpo == null) {
            intercambio.sendResponseHeaders(404, -1);
            intercambio.close();
            return;
        }
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream out = intercambio.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    /**
     * A solid placeholder in a colour taken from the path, so that each image tells itself apart.
     */
    static byte[] Imagen(String ruta) throws IOException {
        BufferedImage imagen = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((ruta.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < imagen.getWidth(); x++)
            for (int y = 0; y < imagen.getHeight(); y++)
                imagen.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        ImageIO.write(imagen, "png", salida);
        return salida.toByteArray();
    }
}
