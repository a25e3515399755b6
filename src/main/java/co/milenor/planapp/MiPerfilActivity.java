/*
 * Builds the profile screen, with the photo, credit balance, latest ticket card and a combined
 * list of tickets and friend entries. onActivityCreated wires the views, fonts and navigation,
 * then starts a chain of three requests. Each is started from the previous one's callback: credit,
 * then tickets, then the friends list. The credit result is stored in DataService.DATOS_CREDITO,
 * where the credit screen reads it. The first ticket fills the header card and is put into
 * misTicketses as type 0, and friend entries are added as type 1. The last callback inflates one
 * row per entry into lista_tiquetes.
 */
package co.milenor.planapp;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.milenor.planapp.Adapters.AdapterListaTickets;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Credito.OneResultCredito;
import co.milenor.planapp.Objetos.Tickets.OneTickets;
import co.milenor.planapp.Servicios.Credito.DataGetCredito;
import co.milenor.planapp.Servicios.ListaAmigos.DataSetListaAmigos;
import co.milenor.planapp.Servicios.ListaAmigos.OneAmigoReturn;
import co.milenor.planapp.Servicios.Tickets.DataGetTickets;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MiPerfilActivity extends Fragment implements DataGetCredito.CreditoCallBack, DataGetTickets.TiquetesCallBack,DataSetListaAmigos.ListaAmigosCallBack {

    private CallbackManager callbackManager;



    private CircleImageView foto_perfil;
    private TextView valor_credito;
    private TextView txt_name_ticket;
    private TextView txt_lugar_ticket;
    private TextView txt_hora_ticket;
    private TextView txt_precio_ticket;
    private TextView txt_dia_ticket;
    private TextView txt_mes_ticket;
    private TextView texto_mis_tickets;
    private TextView txt_no_tickets;

    private LinearLayout lista_tiquetes;

    /**
     * Looked up with the same id as container_ticket, so both fields refer to the one header card
     * view.
     */
    private RelativeLayout fondo_ticket;

    private RelativeLayout container_ticket;
    private RelativeLayout container_mi_credito;
    private RelativeLayout container_mis_tickets;

    private RelativeLayout container_contenido;
    private ProgressBar progreso_mi_perfil;

    private TextView txt_btn_mi_credito;

    /**
     * First ticket of the tickets response, shown in the header card.
     */
    private OneTickets ticket_local;
    /**
     * Rows to render. tipo_tiquete 0 marks a ticket and 1 a friend entry stored in OneTickets
     * fields. It is filled by onTiquetesCallBack and onListaAmigosCallBack, then rendered in
     * order.
     */
    private List<OneTickets> misTicketses;
    private AdapterListaTickets adapterListaTickets;

    private ImageButton flecha_der_perfil_tickets;


    private Typeface bebasBolt;
    private Typeface myriadLightCond;
    private Typeface myriadProBlack;

    /**
     * Indexed by month number minus one, e.g. a month part "03" parses to 3 and selects meses[2].
     */
    private String [] meses = {"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre"};

    private List<String> lista_amigos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mi_perfil,container,false);



        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created from it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();


        fondo_ticket = (RelativeLayout) getActivity().findViewById(R.id.container_ticket);


        foto_perfil = (CircleImageView) getActivity().findViewById(R.id.foto_perfil);
        valor_credito = (TextView) getActivity().findViewById(R.id.valor_credito);
        txt_name_ticket = (TextView) getActivity().findViewById(R.id.txt_name_ticket);
        txt_lugar_ticket = (TextView) getActivity().findViewById(R.id.txt_lugar_ticket);
        txt_hora_ticket = (TextView) getActivity().findViewById(R.id.txt_hora_ticket);
        txt_precio_ticket = (TextView) getActivity().findViewById(R.id.txt_precio_ticket);
        texto_mis_tickets= (TextView) getActivity().findViewById(R.id.texto_mis_tickets);

        lista_tiquetes = (LinearLayout) getActivity().findViewById(R.id.lista_tiquetes);
        container_contenido = (RelativeLayout) getActivity().findViewById(R.id.container_contenido);



        txt_dia_ticket = (TextView) getActivity().findViewById(R.id.txt_dia_ticket);
        txt_mes_ticket = (TextView) getActivity().findViewById(R.id.txt_mes_ticket);
        txt_btn_mi_credito= (TextView) getActivity().findViewById(R.id.txt_btn_mi_credito);
        txt_no_tickets= (TextView) getActivity().findViewById(R.id.txt_no_tickets);
        container_ticket = (RelativeLayout) getActivity().findViewById(R.id.container_ticket);

        container_mi_credito = (RelativeLayout) getActivity().findViewById(R.id.container_mi_credito);
        container_mis_tickets = (RelativeLayout) getActivity().findViewById(R.id.container_mis_tickets);

        progreso_mi_perfil = (ProgressBar) getActivity().findViewById(R.id.progreso_mi_perfil);
        // A fresh list each time the view is set up, so rows from an earlier setup are not carried
        // over.
        misTicketses = new ArrayList<>();
        flecha_der_perfil_tickets = (ImageButton) getActivity().findViewById(R.id.flecha_der_perfil_tickets);



        // The font files must exist in the app's assets; the same three typefaces are reused for
        // every inflated row.
        bebasBolt = Typeface.createFromAsset(getActivity().getAssets(),"Bebas_Neue_Bold.otf");
        myriadLightCond = Typeface.createFromAsset(getActivity().getAssets(),"MyriadPro_LightCond.otf");
        myriadProBlack = Typeface.createFromAsset(getActivity().getAssets(),"Myriad_Pro_Black_Semi.ttf");

        txt_name_ticket.setTypeface(bebasBolt);
        txt_lugar_ticket.setTypeface(myriadProBlack);
        txt_hora_ticket.setTypeface(myriadLightCond);
        txt_precio_ticket.setTypeface(myriadLightCond);
        valor_credito.setTypeface(myriadLightCond);


        txt_btn_mi_credito.setTypeface(bebasBolt);

        txt_dia_ticket.setTypeface(bebasBolt);
        txt_mes_ticket.setTypeface(bebasBolt);
        texto_mis_tickets.setTypeface(bebasBolt);


        // The photo is requested only for a non-empty URL; loader exceptions are printed and the
        // placeholder stays.
        if(DataService.PHOTO!=null && DataService.PHOTO.length()>0)
        {
            try {
                ImageLoader.getInstance().displayImage(DataService.PHOTO,foto_perfil);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }


        // The three sections navigate by passing an index to MainActivity.showFragment: 5 here, 6
        // for the ticket card and 13 for credit.
        container_mis_tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity)(getActivity())).showFragment(5,false);

            }
        });


        container_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity)(getActivity())).showFragment(6,false);

            }
        });



        container_mi_credito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity)(getActivity())).showFragment(13,false);

            }
        });



        // Without a profile no request starts, and the progress bar stays visible because only
        // onTiquetesCallBack hides it.
        if(DataService.DATOS_PERFIL!=null)
        {
            // A missing uid is replaced by "0" so both the credit and the tickets request get a
            // value.
            if(DataService.DATOS_PERFIL.uid==null)
            {
                DataService.DATOS_PERFIL.uid = "0";
            }
            DataGetCredito getCredito = new DataGetCredito(getActivity(),DataService.DATOS_PERFIL.uid);
            getCredito.setCreditoCallBack(this);
            getCredito.execute();
        }


    }

    @Override
    public void onCreditoCallBack(OneResultCredito oneResultCredito) {
        // On a null result the previous shared credit and the label are left as they were, but the
        // tickets request still runs.
        if(oneResultCredito!=null)
        {
            DataService.DATOS_CREDITO = oneResultCredito;
            valor_credito.setText("$ "+DataService.indexarValor(oneResultCredito.valor+""));
        }

        // DATOS_PERFIL is non-null here because this callback only follows the request started
        // under that check.
        DataGetTickets tickets = new DataGetTickets(getActivity(),DataService.DATOS_PERFIL.uid);

        tickets.setTiquetesCallBack(this);
        tickets.execute();
    }

    @Override
    public void onTiquetesCallBack(List<OneTickets> tickets) {

        // The spinner is hidden for any response, including a null one.
        progreso_mi_perfil.setVisibility(View.GONE);

        if(tickets!=null)
        {
            if(tickets.size()>0)
            {
                try {

                    // The first ticket is also published in DataService.CURRENT_TICKET.
                    DataService.CURRENT_TICKET = tickets.get(0);


                    txt_no_tickets.setVisibility(View.GONE);
                    texto_mis_tickets.setVisibility(View.VISIBLE);
                    flecha_der_perfil_tickets.setVisibility(View.VISIBLE);

                    ticket_local = tickets.get(0);


                    txt_name_ticket.setText(ticket_local.name);
                    txt_lugar_ticket.setText(ticket_local.lugar_name);

                    // day is expected as "date time", with the date as year-month-day. The first
                    // split gives [date, time] and the second gives [year, month, day]. A value
                    // without a space or dashes throws here, the catch prints it, and the card is
                    // left partly filled. The ticket is then never added to misTicketses, because
                    // that happens at the end of the try.
                    String [] split_fecha = ticket_local.day.split(" ");
                    String [] split_dia = split_fecha[0].split("-");
                    // Fecha formateada
                    if(ticket_local.ticket_status.equals("2"))
                    {
                        fondo_ticket.setBackgroundResource(R.drawable.ticket);
                        txt_dia_ticket.setVisibility(View.GONE);
                        txt_mes_ticket.setVisibility(View.GONE);
                    }else
                    {
                        fondo_ticket.setBackgroundResource(R.drawable.ticket_completo);
                        txt_dia_ticket.setVisibility(View.VISIBLE);
                        txt_mes_ticket.setVisibility(View.VISIBLE);
                        int mes = Integer.parseInt(split_dia[1]);
                        txt_dia_ticket.setText(split_dia[2]);

                        txt_mes_ticket.setText(meses[mes-1]);

                    }

                    txt_hora_ticket.setText(split_fecha[1]);

                    txt_precio_ticket.setText("$"+DataService.indexarValor(ticket_local.value_paid));

                    // Marks this entry as a ticket row for the rendering loop.
                    ticket_local.tipo_tiquete = 0;


                    misTicketses.add(ticket_local);


                }catch (Exception e)
                {
                    e.printStackTrace();
                }


            }else
            {
                // An empty list and a null response, below, both show the no-tickets message.
                txt_no_tickets.setVisibility(View.VISIBLE);
                texto_mis_tickets.setVisibility(View.GONE);
                flecha_der_perfil_tickets.setVisibility(View.GONE);
            }


        }else
        {
            txt_no_tickets.setVisibility(View.VISIBLE);
            texto_mis_tickets.setVisibility(View.GONE);
            flecha_der_perfil_tickets.setVisibility(View.GONE);
        }

        DataService.getListaAmigos(getActivity());
        // Starting the friends request only now means the ticket entry is already in misTicketses,
        // so it is rendered before the friend rows.
        DataSetListaAmigos setListaAmigos = new DataSetListaAmigos(getActivity());
        setListaAmigos.setListaAmigosCallBack(this);
        setListaAmigos.execute();

    }

    @Override
    public void onListaAmigosCallBack(List<OneAmigoReturn> amigos) {
        try {



            if(amigos!=null)
            {

                {
                    // Each friend entry reuses OneTickets fields: fecha goes into name and dato
                    // into lugar_direccion, which the type-1 branch below reads back.
                    for (int k=0;k<amigos.size();k++)
                    {
                        OneAmigoReturn amigo = amigos.get(k);
                        OneTickets amigosm = new OneTickets();

                        amigosm.name=amigo.fecha;
                        amigosm.tipo_tiquete = 1;
                        amigosm.lugar_direccion = amigo.dato;

                        misTicketses.add(amigosm);
                    }

                }



            }
            // Any exception in this method, including one from a detached fragment with no
            // activity, is caught by the outer catch and the remaining rows are not added.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Entries are added only with type 0 or 1, so every pass inflates a view. Rows are
            // appended to lista_tiquetes without clearing it first.
            for (int i=0; i<misTicketses.size();i++)
            {

                OneTickets ticket = misTicketses.get(i);
                View myView = null;

                if(ticket.tipo_tiquete==0)
                {
                    // Inflated with no parent; the row is attached by addView at the end of the
                    // loop.
                    myView = inflater.inflate(R.layout.adapter_lista_tickets,null);

                    // These locals shadow the header-card fields and refer to views inside this
                    // row.
                    RelativeLayout container_ticket = (RelativeLayout)myView.findViewById(R.id.container_ticket);

                    TextView txt_name_ticket = (TextView) myView.findViewById(R.id.txt_name_ticket);
                    TextView txt_lugar_ticket = (TextView) myView.findViewById(R.id.txt_lugar_ticket);
                    TextView txt_hora_ticket = (TextView) myView.findViewById(R.id.txt_hora_ticket);
                    TextView txt_precio_ticket = (TextView) myView.findViewById(R.id.txt_precio_ticket);
                    TextView txt_dia_ticket = (TextView) myView.findViewById(R.id.txt_dia_ticket);
                    TextView txt_mes_ticket = (TextView) myView.findViewById(R.id.txt_mes_ticket);


                    txt_name_ticket.setTypeface(bebasBolt);
                    txt_lugar_ticket.setTypeface(myriadProBlack);
                    txt_hora_ticket.setTypeface(myriadLightCond);
                    txt_precio_ticket.setTypeface(myriadLightCond);

                    txt_dia_ticket.setTypeface(bebasBolt);
                    txt_mes_ticket.setTypeface(bebasBolt);

                    try {


                        txt_name_ticket.setText(ticket.name);
                        txt_lugar_ticket.setText(ticket.lugar_name);

                        // Same date parsing and status rule as the header card; a malformed day
                        // leaves this row partly filled but it is still added.
                        String [] split_fecha = ticket.day.split(" ");
                        String [] split_dia = split_fecha[0].split("-");
                        // Fecha formateada
                        if(ticket.ticket_status.equals("2"))
                        {
                            container_ticket.setBackgroundResource(R.drawable.ticket);
                            txt_dia_ticket.setVisibility(View.GONE);
                            txt_mes_ticket.setVisibility(View.GONE);
                        }else
                        {
                            container_ticket.setBackgroundResource(R.drawable.ticket_completo);
                            txt_dia_ticket.setVisibility(View.VISIBLE);
                            txt_mes_ticket.setVisibility(View.VISIBLE);
                            int mes = Integer.parseInt(split_dia[1]);
                            txt_dia_ticket.setText(split_dia[2]);

                            txt_mes_ticket.setText(meses[mes-1]);

                        }

                        txt_hora_ticket.setText(split_fecha[1]);

                        txt_precio_ticket.setText("$"+DataService.indexarValor(ticket.value_paid));

                        // Tapping a ticket row opens index 6, the same as the header card.
                        container_ticket.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity)(getActivity())).showFragment(6, false);
                            }
                        });

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }




                }else if(ticket.tipo_tiquete==1)
                {
                    myView = inflater.inflate(R.layout.adapter_lista_amigos,null);
                    TextView txt_fecha_amigo = (TextView) myView.findViewById(R.id.txt_fecha_amigo);
                    TextView txt_evento_amigo = (TextView) myView.findViewById(R.id.txt_evento_amigo);

                    try {

                        // The friend date is parsed as year-month-day and shown with the full
                        // month name in the device's default locale. If parsing fails, the row
                        // keeps the layout's texts.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date no_format = sdf.parse(ticket.name);
                        String si_format = new SimpleDateFormat("MMMM dd, yyyy").format(no_format);

                        txt_fecha_amigo.setText(si_format);
                        txt_evento_amigo.setText(ticket.lugar_direccion);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                lista_tiquetes.addView(myView);




            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }



}
