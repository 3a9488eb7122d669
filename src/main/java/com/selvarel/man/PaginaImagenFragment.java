package com.selvarel.man;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

/**
 * One page of the hotspot's media pager. The item is an image uri, or "preview uri,video uri" for
 * a video, which shows its preview and a play button that opens the video.
 */
public class PaginaImagenFragment extends Fragment {
    static String TAG = "PaginaImagenFragment";

    ImageView imagen;

    /**
     * The panorama, the hotspot, the position and the colour come from the pager; the page itself
     * needs only its item.
     */
    public static PaginaImagenFragment newInstance(String item, int n_panorama, String hotspot, int posicion, String color) {
        PaginaImagenFragment f = new PaginaImagenFragment();
        Bundle args = new Bundle();
        args.putString("item", item);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pagina_imagen, container, false);
        imagen = view.findViewById(R.id.imagenPagina);
        final String[] partes = getArguments().getString("item").split(",");

        ImageView bplay = view.findViewById(R.id.bPlay);
        if (partes.length > 1) {
            bplay.setVisibility(View.VISIBLE);
            bplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilidades.LanzaPagina(getActivity(), partes[1]);
                }
            });
        } else
            bplay.setVisibility(View.GONE);

        new TaskCargaImagen().execute(partes[0]);
        return view;
    }

    /**
     * Downloads the image off the UI thread and shows it, if the page is still there.
     */
    class TaskCargaImagen extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... uris) {
            try (InputStream in = Utilidades.AbreConexion(uris[0]).getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.d(TAG, "Imagen no cargada " + uris[0] + ": " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && isAdded())
                imagen.setImageBitmap(bitmap);
        }
    }
}
