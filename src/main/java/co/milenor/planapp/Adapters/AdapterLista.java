/*
 * Generic base for the app's list adapters: it answers count, item and id from the list it was
 * given and leaves getView to subclasses, which build each row with inflar and texto.
 */
package co.milenor.planapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base de los adapters de listas: guarda la lista y crea cada fila desde su layout.
 */
public abstract class AdapterLista<T> extends BaseAdapter {

    protected Context context;
    protected List<T> lista;

    public AdapterLista(Context context, List<T> lista) {
        this.context = context;
        // The list is kept by reference, so later changes the caller makes to it are what the
        // adapter reads on its next getView or getCount.
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public T getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    protected View inflar(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    protected static void texto(View fila, int id, String texto) {
        ((TextView) fila.findViewById(id)).setText(texto);
    }
}
