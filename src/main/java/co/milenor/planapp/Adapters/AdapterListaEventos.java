/*
 * Fills an event row with its name, day and place name, plus the first of its images, which is
 * loaded through the shared Universal Image Loader instance.
 */
package co.milenor.planapp.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.milenor.planapp.Objetos.Eventos.OneEventoResult;
import co.milenor.planapp.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Filas de la lista de eventos: primera imagen, nombre, fecha y lugar.
 */
public class AdapterListaEventos extends AdapterLista<OneEventoResult> {

    public AdapterListaEventos(Context context, List<OneEventoResult> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OneEventoResult evento = getItem(position);
        View fila = inflar(R.layout.adapter_lista_eventos);
        texto(fila, R.id.txt_nombre_evento, evento.name);
        texto(fila, R.id.txt_fecha_evento, evento.day);
        texto(fila, R.id.txt_lugar_evento, evento.lugar_name);
        // Events with a null or empty image list load no image. Only the first image's address is
        // used, even when there are several.
        if (evento.imagenes != null && evento.imagenes.size() > 0) {
            ImageLoader.getInstance().displayImage(evento.imagenes.get(0).imagen, (ImageView) fila.findViewById(R.id.img_evento));
        }
        return fila;
    }
}
