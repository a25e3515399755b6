/*
 * Ticket detail fragment that shows the ticket held in DataService.CURRENT_TICKET and lets the
 * user redeem it. It copies the ticket's fields and the user's name into text views, applies fonts
 * loaded from assets, and shows the redeemed stamp with a disabled button when ticket_status is
 * "2". Redeeming sends DataSetRedimirTiquete straight away when the ticket has no pass, or first
 * asks for the code in a dialog and compares it with ticket_pass on the device. A true result in
 * onRedimirTiquetCallBack records an analytics event and switches the screen to the redeemed
 * state. CURRENT_TICKET and DATOS_PERFIL must be set before this fragment is shown.
 */
package co.milenor.planapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Tickets.OneTickets;
import co.milenor.planapp.Servicios.Tickets.DataSetRedimirTiquete;

public class DetalleBoleta extends Fragment implements DataSetRedimirTiquete.RedimirTiquetCallBack {

    /**
     * All bound in onActivityCreated through the host activity's view hierarchy.
     */
    private TextView txt_show_ayuda, txt_share, txt_titulo_detalle, txt_descripcion_detalle, precio_detalle_boleta, name_persona_detalle_boleta, fecha_ticket_detalle, lugar_ticket_detalle, txt_apertura_detalle, txt_info_acceso_detalle, txt_codigo_ticket;
    /**
     * Loaded from asset font files each time the fragment's activity is created.
     */
    private Typeface bebas_regular, bebas_light,bebas_bold, amaranth;

    private ImageView img_sello_redimido;

    private Button btn_redimir_ticket;

    /**
     * Taken from DataService.CURRENT_TICKET when the screen is created; the click handlers read it
     * later, when the user taps.
     */
    private OneTickets ticket_local;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_detalle_boleta, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        txt_show_ayuda = (TextView) getActivity().findViewById(R.id.txt_show_ayuda);
        txt_share = (TextView) getActivity().findViewById(R.id.txt_share);
        txt_titulo_detalle = (TextView) getActivity().findViewById(R.id.txt_titulo_detalle);
        txt_descripcion_detalle = (TextView) getActivity().findViewById(R.id.txt_descripcion_detalle);
        precio_detalle_boleta = (TextView) getActivity().findViewById(R.id.precio_detalle_boleta);
        name_persona_detalle_boleta = (TextView) getActivity().findViewById(R.id.name_persona_detalle_boleta);
        fecha_ticket_detalle = (TextView) getActivity().findViewById(R.id.fecha_ticket_detalle);
        lugar_ticket_detalle = (TextView) getActivity().findViewById(R.id.lugar_ticket_detalle);
        txt_apertura_detalle = (TextView) getActivity().findViewById(R.id.txt_apertura_detalle);
        txt_info_acceso_detalle = (TextView) getActivity().findViewById(R.id.txt_info_acceso_detalle);
        txt_codigo_ticket = (TextView) getActivity().findViewById(R.id.txt_codigo_ticket);
        img_sello_redimido = (ImageView) getActivity().findViewById(R.id.img_sello_redimido);
        btn_redimir_ticket = (Button) getActivity().findViewById(R.id.btn_redimir_ticket);

        // Each file name must exist in the assets folder, or createFromAsset fails and the screen
        // does not open.
        bebas_regular = Typeface.createFromAsset(getActivity().getAssets(), "Bebas_Neue_Bold.otf");
        bebas_bold = Typeface.createFromAsset(getActivity().getAssets(), "Bebas_Neue_Bold.otf");
        bebas_light = Typeface.createFromAsset(getActivity().getAssets(), "MyriadPro_LightCond.otf");
        amaranth = Typeface.createFromAsset(getActivity().getAssets(), "Amaranth_Regular.ttf");


        // A null CURRENT_TICKET, or a null ticket_status, makes the check below throw.
        ticket_local = DataService.CURRENT_TICKET;

        // Only the exact string "2" shows the stamp and disables redemption; any other status
        // leaves the button enabled.
        if(ticket_local.ticket_status.equals("2")){
            img_sello_redimido.setVisibility(View.VISIBLE);
            btn_redimir_ticket.setEnabled(false);
        }else{
            img_sello_redimido.setVisibility(View.GONE);
            btn_redimir_ticket.setEnabled(true);
        }

            //Aplicar Tipografias
        txt_titulo_detalle.setTypeface(bebas_bold);
        txt_descripcion_detalle.setTypeface(bebas_light);
        precio_detalle_boleta.setTypeface(bebas_bold);
        name_persona_detalle_boleta.setTypeface(bebas_light);
        fecha_ticket_detalle.setTypeface(bebas_light);
        lugar_ticket_detalle.setTypeface(bebas_light);
        txt_apertura_detalle.setTypeface(bebas_light);
        txt_info_acceso_detalle.setTypeface(bebas_light);
        txt_codigo_ticket.setTypeface(bebas_bold);

        // The Ayuda and Compartir labels are underlined over their whole length and use the
        // amaranth font.
        SpannableString web_link_ayuda = new SpannableString("Ayuda");
        web_link_ayuda.setSpan(new UnderlineSpan(), 0, web_link_ayuda.length(), 0);
        txt_show_ayuda.setText(web_link_ayuda);
        txt_show_ayuda.setTypeface(amaranth);

        SpannableString web_link_share = new SpannableString("Compartir");
        web_link_share.setSpan(new UnderlineSpan(), 0, web_link_share.length(), 0);
        txt_share.setText(web_link_share);
        txt_share.setTypeface(amaranth);

        txt_titulo_detalle.setText(ticket_local.name);
        txt_descripcion_detalle.setText(ticket_local.subtitle);
        precio_detalle_boleta.setText("$" + DataService.indexarValor(ticket_local.value_paid));
        // String concatenation turns a null name or lastname into the text "null".
        name_persona_detalle_boleta.setText(DataService.DATOS_PERFIL.name + " " + DataService.DATOS_PERFIL.lastname);
        fecha_ticket_detalle.setText(ticket_local.day);
        // Place name and address are shown on two lines.
        lugar_ticket_detalle.setText(ticket_local.lugar_name + "\n" + ticket_local.lugar_direccion);
        txt_apertura_detalle.setText(ticket_local.door_open);
        txt_info_acceso_detalle.setText(ticket_local.restrictions);
        // Example: ticket id 1234 is shown as "#1234".
        txt_codigo_ticket.setText("#" + ticket_local.id);


        txt_show_ayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        txt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_redimir_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty ticket_pass means no code is asked for; a null one throws here.
                if(ticket_local.ticket_pass.isEmpty()){

                    DataSetRedimirTiquete redimirTiquete = new DataSetRedimirTiquete(getActivity(), DataService.DATOS_PERFIL.uid, ticket_local.id);
                    redimirTiquete.setRedimirTiquetCallBack(DetalleBoleta.this);
                    redimirTiquete.execute();

                }else{

                    AlertDialog.Builder alerta_codigo = new AlertDialog.Builder(getActivity());

                    // Inflated with no parent because the dialog supplies the container for the
                    // view.
                    View vista_dialog = getActivity().getLayoutInflater().inflate(R.layout.activity_validar_ticket, null);

                    alerta_codigo.setView(vista_dialog);

                    // Declared final so the button listener below can read it when the user taps.
                    final EditText txt_ticket_pass = (EditText) vista_dialog.findViewById(R.id.txt_ticket_pass);
                    alerta_codigo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Exact, case-sensitive match with no trimming, so "abc " does not
                            // match "abc"; the dialog closes either way, and after a wrong code
                            // the user must tap redeem again.
                            if(!txt_ticket_pass.getText().toString().equals(ticket_local.ticket_pass)){

                                Toast.makeText(getActivity(), "Código incorrecto.", Toast.LENGTH_SHORT).show();

                            }else{
                                // Same request as the path for a ticket without a pass, sent only
                                // after the code matches.
                                DataSetRedimirTiquete redimirTiquete = new DataSetRedimirTiquete(getActivity(), DataService.DATOS_PERFIL.uid, ticket_local.id);
                                redimirTiquete.setRedimirTiquetCallBack(DetalleBoleta.this);
                                redimirTiquete.execute();
                            }
                        }
                    });

                    // Cancel only dismisses the dialog.
                    alerta_codigo.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alerta_codigo.show();
                }
            }
        });

    }

    @Override
    public void onRedimirTiquetCallBack(Boolean resultado) {
        // A null result would throw when unboxed; false changes nothing, so the button stays
        // enabled for another try.
        if(resultado){
            ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_eventos, DataService.ac_redimir, DataService.CURRENT_TICKET.id);
            // Matches the state shown for a ticket whose status is "2" when the screen opens.
            img_sello_redimido.setVisibility(View.VISIBLE);
            btn_redimir_ticket.setEnabled(false);
        }
    }
}
