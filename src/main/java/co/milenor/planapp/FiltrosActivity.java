/*
 * Builds the filter menu: seven fixed rows (three titles, the date entries with ids 1 to 3, and
 * the nearby entry with id 0) followed by categories appended when DataGetCategorias returns.
 * Tapping a non-title row, or the favourites container, writes a type and id into
 * DataService.EVENTO_TIPO and EVENTO_TIPO_ID, then asks MainActivity to show fragment 0.
 * EventosActivity reads those two fields to choose what to load and whether to show its distance
 * controls, so these values must match what it checks, such as "ubicacion" with "1".
 */
package co.milenor.planapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.milenor.planapp.Adapters.AdapterFiltroLista;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Filtro.OneFiltroLista;
import co.milenor.planapp.Objetos.Filtro.OneFiltroResult;
import co.milenor.planapp.Servicios.Filtro.DataGetCategorias;

import java.util.ArrayList;
import java.util.List;

public class FiltrosActivity extends Fragment implements DataGetCategorias.CategoriasCallBack {

    private ListView lista_categorias;
    private RelativeLayout container_favoritos;

    private AdapterFiltroLista adapterFiltroLista;
    private List<OneFiltroLista> lista_filtros;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_filtros_item, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lista_categorias = (ListView)getActivity().findViewById(R.id.lista_categorias);
        container_favoritos = (RelativeLayout) getActivity().findViewById(R.id.container_favoritos);

        // Fixed rows are added first and loaded categories only appended, so positions 0 to 6
        // always hold these entries and a click position indexes lista_filtros directly.
        lista_filtros = new ArrayList<OneFiltroLista>();

        OneFiltroLista titulo_1 = new OneFiltroLista();
        titulo_1.name="Ver eventos de";
        titulo_1.isTitle=true;
        lista_filtros.add(titulo_1);

        OneFiltroLista categoria_hoy = new OneFiltroLista();
        categoria_hoy.name="Hoy";
        categoria_hoy.isTitle=false;
        categoria_hoy.icono = R.drawable.ic_icono_calendario;
        categoria_hoy.image="";
        categoria_hoy.id=1;
        categoria_hoy.isImage=false;
        lista_filtros.add(categoria_hoy);

        OneFiltroLista categoria_manana = new OneFiltroLista();
        categoria_manana.name="Mañana";
        categoria_manana.isTitle=false;
        categoria_manana.icono = R.drawable.ic_icono_calendario;
        categoria_manana.image="";
        categoria_manana.id=2;
        categoria_manana.isImage=false;
        lista_filtros.add(categoria_manana);

        OneFiltroLista categoria_semana = new OneFiltroLista();
        categoria_semana.name="Esta Semana";
        categoria_semana.isTitle=false;
        categoria_semana.icono = R.drawable.ic_icono_calendario;
        categoria_semana.image="";
        categoria_semana.id=3;
        categoria_semana.isImage=false;
        lista_filtros.add(categoria_semana);

        OneFiltroLista titulo_2 = new OneFiltroLista();
        titulo_2.name="Descubrir eventos";
        titulo_2.isTitle=true;
        lista_filtros.add(titulo_2);

        OneFiltroLista categoria_cerca = new OneFiltroLista();
        categoria_cerca.name="Cerca de mí";
        categoria_cerca.isTitle=false;
        categoria_cerca.icono = R.drawable.ic_marked;
        categoria_cerca.image="";
        // Id 0 is what the click switch maps to "ubicacion" with id "1", the one pair for which
        // EventosActivity shows its distance controls.
        categoria_cerca.id=0;
        categoria_cerca.isImage=false;
        lista_filtros.add(categoria_cerca);

        OneFiltroLista titulo_3 = new OneFiltroLista();
        titulo_3.name="Categorías";
        titulo_3.isTitle=true;
        lista_filtros.add(titulo_3);

        // The adapter wraps lista_filtros itself, so rows appended later appear after
        // notifyDataSetChanged without a new adapter.
        adapterFiltroLista = new AdapterFiltroLista(getActivity(),lista_filtros);
        lista_categorias.setAdapter(adapterFiltroLista);

        // Categories load asynchronously; until onCategoriasCallBack runs, only the fixed rows are
        // listed.
        DataGetCategorias categorias = new DataGetCategorias(getActivity());
        categorias.setCategoriasCallBack(this);
        categorias.execute();

        lista_categorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                OneFiltroLista categoria = lista_filtros.get(position);

                // Title rows ignore taps.
                if(!categoria.isTitle) {
                    // The branch depends only on id, not on which section the row sits in, so a
                    // loaded category is treated the same way as a fixed entry with that id.
                    // Example: "Mañana" has id 2 and yields "fecha" with "2"; a category with id
                    // 15 yields "categoria" with "15".
                    switch (categoria.id) {
                        case 0:
                            DataService.EVENTO_TIPO = "ubicacion";
                            DataService.EVENTO_TIPO_ID = "1";
                            break;
                        case 1:
                        case 2:
                        case 3:
                            DataService.EVENTO_TIPO = "fecha";
                            DataService.EVENTO_TIPO_ID = categoria.id+"";
                            break;
                        default:
                            DataService.EVENTO_TIPO = "categoria";
                            DataService.EVENTO_TIPO_ID = categoria.id+"";
                            break;
                    }

                    ((MainActivity)getActivity()).showFragment(0,false);
                }
            }
        });

        container_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites use type "like_evento" with an empty id; EventosActivity then hides
                // its distance controls because the type is not "ubicacion".
                DataService.EVENTO_TIPO = "like_evento";
                DataService.EVENTO_TIPO_ID = "";
                ((MainActivity)getActivity()).showFragment(0,false);
            }
        });
    }

    @Override
    public void onCategoriasCallBack(List<OneFiltroResult> oneFiltroResults) {

        // Applied only while fragment 1 is current; otherwise the result is discarded. Each call
        // appends without removing rows added by earlier calls.
        if(DataService.CURRENT_FRAGMENT==1) {
            if(oneFiltroResults!=null) {
                for(int i=0;i<oneFiltroResults.size();i++) {
                    OneFiltroResult filtroResult = oneFiltroResults.get(i);
                    OneFiltroLista categoria_new = new OneFiltroLista();
                    categoria_new.name = filtroResult.nombre;
                    categoria_new.isTitle = false;
                    categoria_new.icono = 0;
                    categoria_new.image = filtroResult.imagen;
                    categoria_new.id = filtroResult.id;
                    categoria_new.isImage = false;
                    lista_filtros.add(categoria_new);
                }
            }
            // Runs even for a null result, which leaves the fixed rows unchanged.
            adapterFiltroLista.notifyDataSetChanged();
        }
    }
}
