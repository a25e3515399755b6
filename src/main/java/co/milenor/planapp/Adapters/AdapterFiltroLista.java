/*
 * Builds the rows of the filter list. An item flagged isTitle gets the title layout with only its
 * name. Any other item gets the item layout with its name and an icon.
 */
package co.milenor.planapp.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.milenor.planapp.Objetos.Filtro.OneFiltroLista;
import co.milenor.planapp.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Filas de filtros: titulos de seccion y filtros con su icono, o la imagen de la categoria.
 */
public class AdapterFiltroLista extends AdapterLista<OneFiltroLista> {

    public AdapterFiltroLista(Context context, List<OneFiltroLista> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OneFiltroLista filtro = getItem(position);
        // Title rows return here, so the icon choice below only runs for real filters.
        if (filtro.isTitle) {
            View fila = inflar(R.layout.adapter_filtro_titulo);
            texto(fila, R.id.txt_titulo_filtro, filtro.name);
            return fila;
        }
        View fila = inflar(R.layout.adapter_filtro_item);
        texto(fila, R.id.txt_nombre_filtro, filtro.name);
        ImageView icono = (ImageView) fila.findViewById(R.id.img_icono_filtro);
        // A non-zero drawable resource wins over the image address. When icono is 0 and image is
        // null or empty, neither branch runs and the ImageView keeps whatever its layout gives it.
        if (filtro.icono != 0) {
            icono.setImageResource(filtro.icono);
        } else if (filtro.image != null && !filtro.image.isEmpty()) {
            ImageLoader.getInstance().displayImage(filtro.image, icono);
        }
        return fila;
    }
}
