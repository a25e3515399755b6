/*
 * Shows each settings item as a single row holding its name, in list order; AjustesTest opens
 * settings screens by tapping these rows by position.
 */
package co.milenor.planapp.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.milenor.planapp.Objetos.OneItemAjustes;
import co.milenor.planapp.R;

import java.util.List;

/**
 * Filas de la lista de ajustes.
 */
public class AdapterListaAjustes extends AdapterLista<OneItemAjustes> {

    public AdapterListaAjustes(Context context, List<OneItemAjustes> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View fila = inflar(R.layout.adapter_lista_ajustes);
        texto(fila, R.id.txt_nombre_ajuste, getItem(position).name);
        return fila;
    }
}
