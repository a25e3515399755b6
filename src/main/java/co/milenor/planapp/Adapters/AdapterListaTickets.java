/*
 * Builds ticket rows showing the name, the place, the paid value with thousands dots, the time,
 * and the day and Spanish month name cut out of the ticket's day text. The background is chosen by
 * redemption status.
 */
package co.milenor.planapp.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Tickets.OneTickets;
import co.milenor.planapp.R;

import java.util.List;

/**
 * Filas de tiquetes, llenadas como el ultimo tiquete de MiPerfilActivity: un tiquete redimido
 * (status "2") no muestra dia ni mes.
 */
public class AdapterListaTickets extends AdapterLista<OneTickets> {

    /**
     * Index 0 is January, so the numeric month is shifted down by one before lookup.
     */
    private String [] meses = {"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre"};

    public AdapterListaTickets(Context context, List<OneTickets> lista) {
        super(context, lista);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OneTickets ticket = getItem(position);
        View fila = inflar(R.layout.adapter_lista_tickets);
        texto(fila, R.id.txt_name_ticket, ticket.name);
        texto(fila, R.id.txt_lugar_ticket, ticket.lugar_name);
        // indexarValor adds the dots, so a value_paid of "50000" shows as $50.000.
        texto(fila, R.id.txt_precio_ticket, "$" + DataService.indexarValor(ticket.value_paid));

        // day is expected as a date, a space and then a time, with the date parts joined by '-' in
        // year-month-day order. A missing part makes the array lookups below fail with an
        // exception.
        String [] split_fecha = ticket.day.split(" ");
        String [] split_dia = split_fecha[0].split("-");
        texto(fila, R.id.txt_hora_ticket, split_fecha[1]);
        boolean redimido = "2".equals(ticket.ticket_status);
        fila.findViewById(R.id.container_ticket).setBackgroundResource(redimido ? R.drawable.ticket : R.drawable.ticket_completo);
        fila.findViewById(R.id.txt_dia_ticket).setVisibility(redimido ? View.GONE : View.VISIBLE);
        fila.findViewById(R.id.txt_mes_ticket).setVisibility(redimido ? View.GONE : View.VISIBLE);
        texto(fila, R.id.txt_dia_ticket, split_dia[2]);
        // A month part "03" parses to 3 and reads meses[2], which is Marzo. Day and month text are
        // set even when they are hidden.
        texto(fila, R.id.txt_mes_ticket, meses[Integer.parseInt(split_dia[1]) - 1]);
        return fila;
    }
}
