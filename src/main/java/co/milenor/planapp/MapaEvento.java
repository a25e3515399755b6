/*
 * Shows where the current event takes place. Once the host activity exists, it copies the place
 * name, address and "lat, lng" of DataService.CURRENT_EVENTO into text views.
 */
package co.milenor.planapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Eventos.OneEventoResult;

/**
 * Screen 15: the place of DataService.CURRENT_EVENTO, its name, address and coordinates.
 */
public class MapaEvento extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_mapa_evento, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // CURRENT_EVENTO must be set before this screen is shown, or the field reads below throw.
        // The views are found through the activity, which works because by now this fragment's
        // view is part of it.
        OneEventoResult evento = DataService.CURRENT_EVENTO;
        ((TextView) getActivity().findViewById(R.id.txt_lugar_name)).setText(evento.lugar_name);
        ((TextView) getActivity().findViewById(R.id.txt_lugar_direccion)).setText(evento.lugar_direccion);
        ((TextView) getActivity().findViewById(R.id.txt_lugar_coordenadas)).setText(evento.lugar_lat + ", " + evento.lugar_lng);
    }
}
