/*
 * Lists events for the current profile in a pull-to-refresh list and reloads them whenever the
 * view may be stale. A load is started on start, on pull-down, when the date/distance spinner
 * changes, when a seek-bar drag ends, and when MainActivity calls back through the reload
 * interface registered in onAttach. Each load builds a DataGetEventos from
 * DataService.DATOS_PERFIL.uid and delivers its list to onEventosCallBack. State is shared through
 * static DataService fields: EVENTO_TIPO and EVENTO_TIPO_ID decide whether the distance controls
 * show, CURRENT_FRAGMENT must be 0 for a result to be applied, and CURRENT_EVENTO carries the
 * tapped event to the next screen.
 */
package co.milenor.planapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import co.milenor.planapp.Adapters.AdapterListaEventos;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Eventos.OneEventoResult;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.Eventos.DataGetEventos;

import java.util.ArrayList;
import java.util.List;

public class EventosActivity extends Fragment implements DataGetEventos.EventosCallBack, MainActivity.ReloadEventosCallBack,SwipeRefreshLayout.OnRefreshListener {

    private ProgressBar progreso_eventos;
    private SwipeRefreshLayout container_eventos;
    private ListView lista_eventos;
    private TextView txt_no_eventos;

    private List<OneEventoResult> eventos;
    private AdapterListaEventos adapterListaEventos;

    private Spinner spiner_fecha_distancia;
    private RelativeLayout container_select_distancia;

    private SeekBar select_distancia;
    /**
     * Last seek-bar progress, from 0 to 10 because of setMax(10), kept only to build the label
     * text.
     */
    private int distancia_seek=0;

    private TextView txt_distancia_select;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_eventos, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            ((MainActivity)getActivity()).setReloadEventosCallBack(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DataService.getDatosPerfil(getActivity());

        // Views are found through the activity rather than the inflated fragment view, so these
        // lookups depend on the fragment's layout already being in the activity's hierarchy, which
        // holds by onActivityCreated.
        progreso_eventos = (ProgressBar)getActivity().findViewById(R.id.progreso_eventos);
        container_eventos = (SwipeRefreshLayout)getActivity().findViewById(R.id.container_eventos);
        lista_eventos = (ListView)getActivity().findViewById(R.id.lista_eventos);
        txt_no_eventos = (TextView)getActivity().findViewById(R.id.txt_no_eventos);
        spiner_fecha_distancia = (Spinner)getActivity().findViewById(R.id.spiner_fecha_distancia);
        container_select_distancia = (RelativeLayout)getActivity().findViewById(R.id.container_select_distancia);
        select_distancia = (SeekBar)getActivity().findViewById(R.id.select_distancia);
        txt_distancia_select = (TextView)getActivity().findViewById(R.id.txt_distancia_select);

        // Starts empty so the item-click handler indexes a real list even before the first result
        // arrives.
        eventos = new ArrayList<OneEventoResult>();

        ArrayAdapter<CharSequence> adapter_fecha_distancia = ArrayAdapter.createFromResource(getActivity(),
                R.array.items_fecha_distancia,android.R.layout.simple_spinner_item);
        adapter_fecha_distancia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiner_fecha_distancia.setAdapter(adapter_fecha_distancia);

        container_eventos.setOnRefreshListener(this);
        container_eventos.setColorScheme(android.R.color.holo_blue_dark,android.R.color.holo_blue_light,android.R.color.holo_red_light,android.R.color.holo_green_dark);

        // Clears any event picked on an earlier visit, so only a tap in this list sets it again.
        DataService.CURRENT_EVENTO=null;

        select_distancia.setMax(10);

        select_distancia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distancia_seek = progress ;

                // At the top end the label gets a leading plus: progress 10 shows "+ 10 Km",
                // progress 4 shows "4 Km".
                if(progress>=10) {
                    txt_distancia_select.setText("+ " + distancia_seek + " Km");
                } else {
                    txt_distancia_select.setText(distancia_seek + " Km");
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Reloads only when the drag ends, so sliding from 2 to 8 sends one request instead of
            // one per step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                progreso_eventos.setVisibility(View.VISIBLE);
                DataGetEventos getEventos = new DataGetEventos(getActivity(), DataService.DATOS_PERFIL.uid);
                getEventos.setEventosCallBack(EventosActivity.this);
                getEventos.execute();
            }
        });

        lista_eventos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows the top counts as 0. The swipe gesture is enabled only when row 0
                // is visible and its top is not above the list edge, so with row 0 at top -20 a
                // downward drag scrolls the list instead of refreshing.
                int topRowVerticalPosition =
                        (lista_eventos == null || lista_eventos.getChildCount() == 0) ?
                                0 : lista_eventos.getChildAt(0).getTop();
                container_eventos.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        spiner_fecha_distancia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                progreso_eventos.setVisibility(View.VISIBLE);
                DataGetEventos getEventos = new DataGetEventos(getActivity(), DataService.DATOS_PERFIL.uid);
                getEventos.setEventosCallBack(EventosActivity.this);
                getEventos.execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Every DataGetEventos call in this class reads DATOS_PERFIL.uid, so a missing profile
            // is replaced by one with uid "0" before any load.
            if(DataService.DATOS_PERFIL==null) {
                DataService.DATOS_PERFIL = new OneDatosPerfil();
                DataService.DATOS_PERFIL.uid="0";
            }

            Log.i("","EVENTO_TIPO: "+DataService.EVENTO_TIPO);
            Log.i("","EVENTO_TIPO_ID: "+DataService.EVENTO_TIPO_ID);

            // Only the pair "ubicacion" with id "1" shows the spinner and distance bar; any other
            // type, or no type at all, hides both.
            if(DataService.EVENTO_TIPO!=null) {
                if(DataService.EVENTO_TIPO.equals("ubicacion") && DataService.EVENTO_TIPO_ID.equals("1")) {
                    spiner_fecha_distancia.setVisibility(View.VISIBLE);
                    container_select_distancia.setVisibility(View.VISIBLE);
                } else {
                    spiner_fecha_distancia.setVisibility(View.GONE);
                    container_select_distancia.setVisibility(View.GONE);
                }
            } else {
                spiner_fecha_distancia.setVisibility(View.GONE);
                container_select_distancia.setVisibility(View.GONE);
            }

            // A fresh load runs on every start, so returning to this fragment always refetches.
            DataGetEventos getEventos = new DataGetEventos(getActivity(), DataService.DATOS_PERFIL.uid);
            getEventos.setEventosCallBack(this);
            getEventos.execute();

            lista_eventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes eventos, which is the same list handed to the adapter in
                    // onEventosCallBack.
                    OneEventoResult eventoResult = eventos.get(position);
                    DataService.CURRENT_EVENTO = eventoResult;

                    ((MainActivity) getActivity()).showFragment(2, false);
                }
            });
        } catch (Exception e) {
            // Any exception in this block is printed and the remaining steps, including the click
            // listener, are skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onEventosCallBack(List<OneEventoResult> oneEventoResults) {
        try {
            // Results arriving while another fragment is current are dropped whole, leaving the
            // progress bar and refresh state untouched.
            if(DataService.CURRENT_FRAGMENT ==0) {
                container_eventos.setRefreshing(false);
                progreso_eventos.setVisibility(View.GONE);

                // A null and an empty result both show the "no events" text and empty the list, so
                // no event of an earlier load stays listed.
                if(oneEventoResults!=null) {
                    if(oneEventoResults.size()>0) {
                        txt_no_eventos.setVisibility(View.GONE);
                        // The field is replaced by the result list so item clicks read the same
                        // objects the adapter shows.
                        eventos = oneEventoResults;

                        adapterListaEventos = new AdapterListaEventos(getActivity(), eventos);
                        lista_eventos.setAdapter(adapterListaEventos);
                    } else {
                        txt_no_eventos.setVisibility(View.VISIBLE);
                        lista_eventos.setAdapter(null);
                    }

                } else {
                    txt_no_eventos.setVisibility(View.VISIBLE);
                    lista_eventos.setAdapter(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReloadEventosCallBack(boolean reload) {

        // Controls are hidden only when both type fields are null; with a type set, visibility
        // stays as onStart left it.
        if(DataService.EVENTO_TIPO_ID==null && DataService.EVENTO_TIPO==null) {
            container_select_distancia.setVisibility(View.GONE);
            spiner_fecha_distancia.setVisibility(View.GONE);
        }

        DataGetEventos getEventos = new DataGetEventos(getActivity(), DataService.DATOS_PERFIL.uid);
        getEventos.setEventosCallBack(this);
        getEventos.execute();

        // Rebuilds the activity's options menu after the reload starts.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onRefresh() {
        try {
            // Shows the progress bar alongside the swipe spinner; onEventosCallBack hides both.
            progreso_eventos.setVisibility(View.VISIBLE);
            DataGetEventos getEventos = new DataGetEventos(getActivity(), DataService.DATOS_PERFIL.uid);
            getEventos.setEventosCallBack(this);
            getEventos.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
