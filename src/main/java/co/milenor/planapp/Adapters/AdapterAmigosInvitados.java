/*
 * Turns each invited friend into a row showing the friend's name and its accion text, using the
 * inflar and texto helpers of AdapterLista.
 */
package co.milenor.planapp.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.milenor.planapp.R;
import co.milenor.planapp.Servicios.InvitarAmigos.OneObjectAmigoInvitado;

import java.util.List;

/**
 * Filas de los amigos invitados a un evento.
 */
public class AdapterAmigosInvitados extends AdapterLista<OneObjectAmigoInvitado> {

    public AdapterAmigosInvitados(Context context, List<OneObjectAmigoInvitado> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row is built
        // from scratch with the current item's values.
        View fila = inflar(R.layout.activity_adapter_amigos_invitados);
        texto(fila, R.id.nombre_amigo_invitado, getItem(position).name);
        texto(fila, R.id.accion_amigo_invitado, getItem(position).accion);
        return fila;
    }
}
