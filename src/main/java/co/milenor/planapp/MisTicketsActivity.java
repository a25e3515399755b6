/*
 * Lists the current user's tickets. onActivityCreated starts DataGetTickets for the profile's uid,
 * and onTiquetesCallBack fills misTicketses, binds it to the ListView and hides the progress bar.
 * Tapping a row stores that ticket in DataService.CURRENT_TICKET and asks MainActivity to show
 * screen 6.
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
import android.widget.ProgressBar;

import co.milenor.planapp.Adapters.AdapterListaTickets;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Tickets.OneTickets;
import co.milenor.planapp.Servicios.Tickets.DataGetTickets;

import java.util.ArrayList;
import java.util.List;

public class MisTicketsActivity extends Fragment implements DataGetTickets.TiquetesCallBack{


    private ProgressBar progreso_tiquetes;
    private ListView lista_tickets;

    private List<OneTickets> misTicketses;

    private AdapterListaTickets adapterListaTickets;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mis_tickets, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lista_tickets = (ListView) getActivity().findViewById(R.id.lista_tickets);
        progreso_tiquetes = (ProgressBar) getActivity().findViewById(R.id.progreso_tiquetes);


        // A new list on each activity creation, so results from an earlier view are not carried
        // over.
        misTicketses = new ArrayList<>();

        // Without a profile or uid no request is made, and the progress bar stays visible.
        if(DataService.DATOS_PERFIL!=null && DataService.DATOS_PERFIL.uid != null){
            DataGetTickets getTickets = new DataGetTickets(getActivity(),DataService.DATOS_PERFIL.uid);
            getTickets.setTiquetesCallBack(this);
            getTickets.execute();
        }
    }

    @Override
    public void onTiquetesCallBack(List<OneTickets> oneTicketses) {

        // A null result leaves the progress bar showing and the list empty.
        if(oneTicketses!=null){
            try{
                progreso_tiquetes.setVisibility(View.GONE);

                for (int i=0;i<oneTicketses.size();i++){
                    OneTickets tickets = oneTicketses.get(i);
                    // Each received ticket gets tipo_tiquete 0 before it is added.
                    tickets.tipo_tiquete = 0;
                    misTicketses.add(tickets);
                }

                adapterListaTickets = new AdapterListaTickets(getActivity(),misTicketses);
                lista_tickets.setAdapter(adapterListaTickets);
                lista_tickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes misTicketses directly. This matches the rows
                        // because the adapter was built on the same list.
                        DataService.CURRENT_TICKET = misTicketses.get(position);
                       ((MainActivity)getActivity()).showFragment(6,false);
                    }
                });
            }catch (Exception ex){
                // Any failure while binding is only printed, so the screen can be left partly set
                // up.
                ex.printStackTrace();
            }
        }
    }
}
