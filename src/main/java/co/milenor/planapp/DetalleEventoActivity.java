package co.milenor.planapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.milenor.planapp.Adapters.AdapterAmigosInvitados;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Credito.OneResultCredito;
import co.milenor.planapp.Objetos.Eventos.OneImagenEvento;
import co.milenor.planapp.Servicios.ComprarTicket.DataSetCompraTicket;
import co.milenor.planapp.Servicios.Credito.DataGetCredito;
import co.milenor.planapp.Servicios.Favorito.DataSetFavorito;
import co.milenor.planapp.Servicios.Favorito.OneObjectSetFavorito;
import co.milenor.planapp.Servicios.InvitarAmigos.DataGetAmigosInvitados;
import co.milenor.planapp.Servicios.InvitarAmigos.DataSetInvitarAmigos;
import co.milenor.planapp.Servicios.InvitarAmigos.OneObjectAmigoInvitado;
import co.milenor.planapp.Servicios.ListaAmigos.DataSetListaAmigos;
import co.milenor.planapp.Servicios.ListaAmigos.OneAmigoReturn;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import org.json.JSONObject;

/**
 * Every getActivity() call is cast to MainActivity and this fragment registers itself there as the
 * back handler, so it can only be hosted by MainActivity.
 */
public class DetalleEventoActivity extends Fragment implements DataSetFavorito.SetFavoritoCallBack,
        DataGetCredito.CreditoCallBack, DataSetCompraTicket.ComprarTicketCallBack,
        DataSetListaAmigos.ListaAmigosCallBack, MainActivity.DetalleEventoVolverCallBack,
        DataSetInvitarAmigos.InvitarAmigosCallBack, DataGetAmigosInvitados.GetAmigosCallBack {

    /**
     * Ticket count in the purchase panel and the cantidad sent to the server. The minus button
     * keeps it at 1 or more and the plus button caps it. onStart, the attend button and a
     * successful free purchase reset it to 1; the cancel link sets it to 0.
     */
    private int num_entradas = 1;
    /**
     * Ticket price times ticket count, as an integer, set by calcularEntrada.
     */
    private int subtotal_entrada = 1;
    /**
     * Copy of the credit balance taken on the last calcularEntrada call.
     */
    private int creditoentrada = 0;
    /**
     * Amount still to pay after credit, never negative. confirmaCompra opens the payment page when
     * it is above 0 and makes a direct purchase otherwise.
     */
    private int totalentrada = 0;
    /**
     * Spanish month names, indexed by month number minus 1 to build the date label.
     */
    private String[] meses ={"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre"
            ,"Octubre","Noviembre","Diciembre"};
    private TextView name_detalle_evento,credito_entrada,total_entrada,txt_sub_total,
            txt_total_invitados,txt_num_entradas,txt_menos_entradas,txt_mas_entradas,
            txt_personas_detalle_evento,txt_valor_entrada,price_detalle_evento,price_plan_detalle_evento,
            subtitle_detalle_evento,lugar_detalle_evento,fecha_detalle_evento,txt_detalle_evento,
            txt_name_detalle_evento,txt_direccion_evento,btn_cancelar_asistencia;
    private LinearLayout scroll_imagenes,lista_amigos_invitados;
    private HorizontalScrollView scroll_imagenes_superior;
    private Button btn_confirmar_asistencia,btn_invitar,btn_asistire;
    private RelativeLayout container_asistire,container_contenido_evento,container_mapa_evento;
    private WebView web_view_pagar;
    private ImageButton estrella_detalle_evento;
    private ImageView icon_small_detalle;
    /**
     * The last player handed to a successful initialization callback. The gallery's release
     * handler pauses it when the user swipes.
     */
    private YouTubePlayer YPlayer;
    /**
     * Friend names for the invite dialog, in the same order as DataService.LISTA_AMIGOS, so a
     * dialog index maps straight back to a friend id.
     */
    private CharSequence lista_amigos[];
    /**
     * Ids of the friends checked in the invite dialog. The list is not cleared between dialog
     * openings, so ids picked earlier are sent again with the next invite unless they are
     * unchecked.
     */
    private List<String> amigos_select;
    private List<OneObjectAmigoInvitado> amigoInvitados;
    private AdapterAmigosInvitados adapterAmigosInvitados;
    private Typeface bebasBolt,myriadLightCond,myriadProSemiCond;
    /**
     * Copy of the gallery entries, images and videos alike; only its size is used, as the upper
     * limit for flings.
     */
    private ArrayList mItems = null;
    /**
     * Index of the gallery page the scroll view is snapped to. The touch listener and
     * MyGestureDetector both read and write it.
     */
    private int mActiveFeature = 0;
    private GestureDetector mGestureDetector;
    /**
     * A fling changes the page only when it travels more than this many pixels sideways and moves
     * faster than SWIPE_THRESHOLD_VELOCITY pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    /**
     * Only inflates the layout; the view lookups and all wiring happen in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_detalle_evento,container,false);

        return root;
    }

    /**
     * Runs once the fragment's view is part of the activity. It looks up views, fills the labels
     * from CURRENT_EVENTO, builds the gallery, records a view of the event and sets every click
     * handler.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups go through the activity's view tree rather than the fragment root, so these
        // ids must be unique within the whole activity layout.
        txt_detalle_evento = (TextView) getActivity().findViewById(R.id.txt_detalle_evento);
        txt_name_detalle_evento = (TextView) getActivity().findViewById(R.id.txt_name_detalle_evento);
        txt_direccion_evento = (TextView) getActivity().findViewById(R.id.txt_direccion_evento);

        container_contenido_evento = (RelativeLayout) getActivity().findViewById(R.id.container_contenido_evento);
        name_detalle_evento = (TextView) getActivity().findViewById(R.id.name_detalle_evento);
        lugar_detalle_evento =(TextView) getActivity().findViewById(R.id.lugar_detalle_evento);
        fecha_detalle_evento =(TextView) getActivity().findViewById(R.id.fecha_detalle_evento);
        price_detalle_evento =(TextView) getActivity().findViewById(R.id.price_detalle_evento);
        price_plan_detalle_evento=(TextView) getActivity().findViewById(R.id.price_plan_detalle_evento);

        txt_personas_detalle_evento = (TextView) getActivity().findViewById(R.id.txt_personas_detalle_evento);
        txt_menos_entradas= (TextView) getActivity().findViewById(R.id.txt_menos_entradas);
        txt_mas_entradas = (TextView) getActivity().findViewById(R.id.txt_mas_entradas);
        txt_num_entradas = (TextView) getActivity().findViewById(R.id.txt_num_entradas);
        txt_total_invitados = (TextView) getActivity().findViewById(R.id.txt_total_invitados);
        txt_valor_entrada = (TextView) getActivity().findViewById(R.id.txt_valor_entrada);
        txt_sub_total = (TextView) getActivity().findViewById(R.id.txt_sub_total);
        credito_entrada = (TextView) getActivity().findViewById(R.id.credito_entrada);
        total_entrada = (TextView) getActivity().findViewById(R.id.total_entrada);

        web_view_pagar = (WebView) getActivity().findViewById(R.id.web_view_pagar);

        lista_amigos_invitados = (LinearLayout) getActivity().findViewById(R.id.lista_amigos_invitados);
        scroll_imagenes = (LinearLayout) getActivity().findViewById(R.id.scroll_imagenes);
        scroll_imagenes_superior = (HorizontalScrollView) getActivity().findViewById(R.id.scroll_imagenes_superior);
        estrella_detalle_evento = (ImageButton) getActivity().findViewById(R.id.estrella_detalle_evento);
        subtitle_detalle_evento = (TextView) getActivity().findViewById(R.id.subtitle_detalle_evento);
        icon_small_detalle = (ImageView) getActivity().findViewById(R.id.icon_small_detalle);
        container_asistire = (RelativeLayout) getActivity().findViewById(R.id.container_asistire);
        btn_confirmar_asistencia = (Button) getActivity().findViewById(R.id.btn_confirmar_asistencia);
        btn_cancelar_asistencia = (TextView) getActivity().findViewById(R.id.btn_cancelar_asistencia);
        container_mapa_evento = (RelativeLayout) getActivity().findViewById(R.id.container_mapa_evento);
        btn_asistire = (Button) getActivity().findViewById(R.id.btn_asistire);
        btn_invitar = (Button) getActivity().findViewById(R.id.btn_invitar);

        // Fresh, empty lists on each creation, so invite selections do not survive the fragment
        // being rebuilt.
        amigos_select = new ArrayList<>();
        amigoInvitados = new ArrayList<>();

        bebasBolt = Typeface.createFromAsset(getActivity().getAssets(),"Bebas_Neue_Bold.otf");
        myriadLightCond = Typeface.createFromAsset(getActivity().getAssets(),"MyriadPro_LightCond.otf");
        myriadProSemiCond = Typeface.createFromAsset(getActivity().getAssets(),"Myriad_Pro_Black_Semi.ttf");

        name_detalle_evento.setTypeface(bebasBolt);
        lugar_detalle_evento.setTypeface(myriadLightCond);
        fecha_detalle_evento.setTypeface(myriadLightCond);
        price_detalle_evento.setTypeface(myriadLightCond);
        price_plan_detalle_evento.setTypeface(bebasBolt);


        ((MainActivity)getActivity()).setDetalleEventoVolverCallBack(this);

        AutofitHelper.create(txt_valor_entrada);
        AutofitHelper.create(txt_sub_total);
        AutofitHelper.create(credito_entrada);
        AutofitHelper.create(total_entrada);
        AutofitHelper.create(name_detalle_evento);
        AutofitHelper.create(lugar_detalle_evento);
        AutofitHelper.create(fecha_detalle_evento);

        // The prices are compared as strings, so the same amount written two ways counts as a
        // discount. When they match, only the app price is shown; otherwise the regular price is
        // shown struck through beside it.
        if(DataService.CURRENT_EVENTO.plan_app_price.equals(DataService.CURRENT_EVENTO.regular_price)){
            price_detalle_evento.setVisibility(View.GONE);
            price_plan_detalle_evento.setText("$ " +DataService.indexarValor(DataService.CURRENT_EVENTO.plan_app_price));
        }else{
            price_plan_detalle_evento.setText("$ " +DataService.indexarValor(DataService.CURRENT_EVENTO.plan_app_price));
            price_detalle_evento.setText("$ "+DataService.indexarValor(DataService.CURRENT_EVENTO.regular_price));
            price_detalle_evento.setPaintFlags(price_detalle_evento.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // A failure anywhere in this block, such as a missing field or a badly formed day, is
        // printed and skips the rest of the block, including the view record. The click handlers
        // after the block are still set.
        try {

            subtitle_detalle_evento.setText(DataService.CURRENT_EVENTO.subtitle);
            name_detalle_evento.setText(DataService.CURRENT_EVENTO.name);
            lugar_detalle_evento.setText(DataService.CURRENT_EVENTO.lugar_name);
            txt_name_detalle_evento.setText(DataService.CURRENT_EVENTO.lugar_name);
            txt_direccion_evento.setText(DataService.CURRENT_EVENTO.lugar_direccion);
            String dia_evento =DataService.CURRENT_EVENTO.day;
            // Takes the text before the first space and splits it on dashes into year, month and
            // day. A month field of "03" parses to 3, selects meses[2], "Marzo", and the third
            // field follows it as the day.
            String split_dia[] = dia_evento.split(" ")[0].split("-");
            int mes = Integer.parseInt(split_dia[1]);
            fecha_detalle_evento.setText(DataService.CURRENT_EVENTO.nombre_categoria + ", " + meses[mes - 1] + " " + split_dia[2]);
            price_detalle_evento.setText("$ "+DataService.indexarValor(DataService.CURRENT_EVENTO.regular_price));
            price_detalle_evento.setPaintFlags(price_detalle_evento.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //tachar palabra
            price_plan_detalle_evento.setText("$ "+DataService.indexarValor(DataService.CURRENT_EVENTO.plan_app_price));
            txt_detalle_evento.setText(DataService.CURRENT_EVENTO.description);


            // With no image list, the gallery stays empty and neither its touch listener nor the
            // gesture detector is created.
            if(DataService.CURRENT_EVENTO.imagenes!=null){
                mItems = new ArrayList(DataService.CURRENT_EVENTO.imagenes);

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                // Each image is made as wide as the screen, so when the scroll view fills the
                // width, one page equals one image for the snap arithmetic below.
                int widthDisplay = display.getWidth();

                for(int i=0;i<DataService.CURRENT_EVENTO.imagenes.size();i++){
                    final OneImagenEvento imagen = DataService.CURRENT_EVENTO.imagenes.get(i);


                    // An entry with an empty youtube field is a picture and gets an ImageView. Any
                    // other entry gets a player fragment. The field must be non-null, or the
                    // exception aborts the rest of the setup block.
                    if(imagen.youtube.isEmpty()){
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(widthDisplay,ViewGroup.LayoutParams.WRAP_CONTENT));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setAdjustViewBounds(true);

                        ImageLoader.getInstance().displayImage(imagen.imagen,imageView);
                        // Video entries share the one fragment_youtube child, so an image's index
                        // is capped at the children there are.
                        scroll_imagenes.addView(imageView,Math.min(i,scroll_imagenes.getChildCount()));
                    }else{
                        try{
                            // Each video entry adds a new player fragment to the same
                            // fragment_youtube container through the child fragment manager, so
                            // that container sits at a single position in the strip.
                            YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
                            youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY",
                                    new YouTubePlayer.OnInitializedListener() {
                                        @Override
                                        public void onInitializationSuccess(YouTubePlayer.Provider provider,YouTubePlayer youTubePlayer, boolean b) {
                                            // The boolean is the library's was-restored flag. Only
                                            // a freshly created player is given the video and
                                            // started.
                                            if(!b){
                                                YPlayer = youTubePlayer;
                                                YPlayer.loadVideo(imagen.youtube);
                                                YPlayer.setShowFullscreenButton(false);
                                                YPlayer.cueVideo(imagen.youtube);
                                                YPlayer.play();
                                            }

                                        }
                                        @Override
                                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                                            Log.i("","Error a inicializar: "+youTubeInitializationResult);
                                        }

                                    });

                            // commit() is asynchronous: the player fragment is attached later on
                            // the main thread, and its initialization callback arrives after that.
                            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.fragment_youtube,youTubePlayerFragment);
                            fragmentTransaction.commit();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                }

                // Turns the horizontal scroll into a paged gallery. Flings move one page, and any
                // other release snaps to the nearest page.
                scroll_imagenes_superior.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // The gesture detector sees each event first, and a recognised fling has
                        // already scrolled. mGestureDetector is assigned just after this listener
                        // is set, which is still before any touch can arrive.
                        if (mGestureDetector.onTouchEvent(event)) {
                            return true;
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                            // Rounds to the nearest page. For example, with scrollX 1300 and width
                            // 1080, (1300 + 540) / 1080 = 1, so the view scrolls to 1080.
                            int scrollX = scroll_imagenes_superior.getScrollX();
                            int featureWidth = v.getMeasuredWidth();
                            mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
                            int scrollTo = mActiveFeature*featureWidth;
                            scroll_imagenes_superior.smoothScrollTo(scrollTo, 0);

                            // A playing video is paused whenever a drag ends, since the page it
                            // was on may no longer be visible.
                            if(YPlayer!=null){
                                if(YPlayer.isPlaying()){
                                    YPlayer.pause();
                                }
                            }

                            return true;
                        }
                        else {
                            // Returning false for move events lets the scroll view follow the
                            // finger normally.
                            return false;
                        }
                    }
                });

               mGestureDetector = new GestureDetector(new MyGestureDetector());
            }

            txt_personas_detalle_evento.setText(DataService.CURRENT_EVENTO.accion.titulo);
            AutofitHelper.create(txt_personas_detalle_evento);

            txt_valor_entrada.setText("$ "+DataService.indexarValor(DataService.CURRENT_EVENTO.plan_app_price));

            // The icon is loaded only when the action has a non-empty image URL; otherwise the
            // layout's default stays.
            if(DataService.CURRENT_EVENTO.accion.imagen.length()>0){
                ImageLoader.getInstance().displayImage(DataService.CURRENT_EVENTO.accion.imagen,icon_small_detalle);
            }

            // Fills the panel for one ticket using whatever credit DataService holds now. The
            // refresh started by the view record below changes the stored credit, which is shown
            // the next time calcularEntrada runs.
            calcularEntrada(num_entradas);

            // The star reflects the cached favorito flag; only a value of 1 counts as favourite.
            if(DataService.CURRENT_EVENTO.favorito==1){
                estrella_detalle_evento.setImageResource(R.drawable.ic_estrella_select);
            }else{
                estrella_detalle_evento.setImageResource(R.drawable.ic_estrella);
            }

            //Registrar un View
            OneObjectSetFavorito datos_view = new OneObjectSetFavorito();
            // Sends a TIPO_FAVORITO_VIEW entry to record that this user opened the event; its
            // callback starts the credit refresh. The entry is sent whether or not the user is
            // logged in, and it reads DATOS_PERFIL.uid, so DATOS_PERFIL must be non-null.
            datos_view.uid = DataService.DATOS_PERFIL.uid;
            datos_view.tipo = DataService.TIPO_FAVORITO_VIEW;
            datos_view.tid = DataService.CURRENT_EVENTO.id;
            datos_view.eliminar = "0";
            DataSetFavorito setFavorito = new DataSetFavorito(getActivity(),datos_view);
            setFavorito.setCallBackFavorito(this);
            setFavorito.execute();

        }catch (Exception e){
            e.printStackTrace();
        }

        // The count never goes below 1, and each change recomputes the totals.
        txt_menos_entradas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(num_entradas>1){
                    num_entradas = num_entradas - 1;
                    calcularEntrada(num_entradas);
                }
            }
        });

        txt_mas_entradas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sold out means used tickets have reached the available count; the same test
                // guards the attend button.
                if(DataService.CURRENT_EVENTO.tickets_used>=DataService.CURRENT_EVENTO.available_tickets){
                    Toast.makeText(getActivity(),"Los tiquetes para este evento están agotados",Toast.LENGTH_SHORT).show();
                }else{

                    // The limit is the smaller of the remaining stock and the per-purchase
                    // maximum. For example, with 100 available, 97 used and a maximum of 5, three
                    // remain, so the count stops at 3.
                    int numeroAntesComprar = DataService.CURRENT_EVENTO.available_tickets - DataService.CURRENT_EVENTO.tickets_used;
                    int numMaximo;

                    if(numeroAntesComprar>DataService.CURRENT_EVENTO.max_ticket_per_purchase){
                        numMaximo = DataService.CURRENT_EVENTO.max_ticket_per_purchase;
                    }else{
                        numMaximo = numeroAntesComprar;
                    }

                    if(num_entradas<numMaximo){
                        num_entradas = num_entradas+1;
                        calcularEntrada(num_entradas);
                    }

                }


            }
        });

        // Tapping the map area asks MainActivity to show screen 15.
        container_mapa_evento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showFragment(15,false);
            }
        });

        // Asks DataService to load the friend list, then reads DataService.LISTA_AMIGOS. If that
        // list is null or empty, it opens the system share sheet instead of the friend picker.
        btn_invitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataService.getListaAmigos(getActivity());

                    if (DataService.LISTA_AMIGOS != null) {
                        if (DataService.LISTA_AMIGOS.size() > 0) {

                            lista_amigos = new CharSequence[DataService.LISTA_AMIGOS.size()];

                            for (int i = 0; i < DataService.LISTA_AMIGOS.size(); i++) {
                                lista_amigos[i] = DataService.LISTA_AMIGOS.get(i).nombre;
                            }

                            AlertDialog.Builder alerta_amigos = new AlertDialog.Builder(getActivity());
                            alerta_amigos.setTitle("Selecciona tus amigos");
                            // The dialog starts with nothing checked. `which` indexes
                            // LISTA_AMIGOS, and the contains checks keep each id in the selection
                            // at most once.
                            alerta_amigos.setMultiChoiceItems(lista_amigos, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    if (isChecked) {
                                        if (!amigos_select.contains(DataService.LISTA_AMIGOS.get(which).id)) {
                                            amigos_select.add(DataService.LISTA_AMIGOS.get(which).id);
                                        }
                                    } else if (amigos_select.contains(DataService.LISTA_AMIGOS.get(which).id)) {
                                        amigos_select.remove(DataService.LISTA_AMIGOS.get(which).id);
                                    }
                                }
                            });

                            // Sends the whole selection for this event. The callback shows a toast
                            // and reloads the invited list.
                            alerta_amigos.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DataSetInvitarAmigos invitarAmigos = new DataSetInvitarAmigos(getActivity(),amigos_select,DataService.CURRENT_EVENTO.id);
                                    invitarAmigos.setInvitarAmigosCallBack(DetalleEventoActivity.this);
                                    invitarAmigos.execute();
                                }
                            });

                            alerta_amigos.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            alerta_amigos.show();

                        }else{
                            invitarEventoShare();
                        }
                    }else{
                        invitarEventoShare();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        // Guests are sent to the login screen. A logged-in user gets the purchase panel with the
        // count reset to 1, unless the event is sold out.
        btn_asistire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(DataService.IS_LOGIN){
                    if(DataService.CURRENT_EVENTO.tickets_used>=DataService.CURRENT_EVENTO.available_tickets){
                        Toast.makeText(getActivity(),"Los tiquetes para este evento están agotados",Toast.LENGTH_SHORT).show();
                    }else{
                        container_asistire.setVisibility(View.VISIBLE);
                        num_entradas = 1;
                        calcularEntrada(num_entradas);
                    }
                }else{
                    Intent login = new Intent(getActivity(),LoginHome.class);
                    startActivity(login);
                }

            }
        });

        btn_confirmar_asistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmaCompra();
            }
        });

        // Hides the panel and shows a count of 0 without recalculating, so the subtotal and total
        // labels keep their last values.
        btn_cancelar_asistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_asistire.setVisibility(View.GONE);
                num_entradas = 0;
                txt_num_entradas.setText(""+num_entradas);
            }
        });

        // Toggles the favourite on the server: eliminar "1" removes an existing favourite and "0"
        // adds one. The local flag and icon change only in onSetFavoritoCallBack, after the server
        // succeeds.
        estrella_detalle_evento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DataService.IS_LOGIN){
                    OneObjectSetFavorito datos = new OneObjectSetFavorito();
                    datos.uid = DataService.DATOS_PERFIL.uid;
                    datos.tipo = DataService.TIPO_FAVORITO_LIKE;
                    datos.tid = DataService.CURRENT_EVENTO.id;
                    if(DataService.CURRENT_EVENTO.favorito==1){
                        datos.eliminar = "1";
                    }else{
                        datos.eliminar = "0";
                    }

                    DataSetFavorito setFavorito = new DataSetFavorito(getActivity(),datos);
                    setFavorito.setCallBackFavorito(DetalleEventoActivity.this);
                    setFavorito.execute();
                }else{
                    Intent login = new Intent(getActivity(),LoginHome.class);
                    startActivity(login);
                }
            }
        });

    }

    /**
     * Runs after onActivityCreated on each start. It shows zero subtotal and total labels and a
     * count of 1, leaving the credit label as it is, and reloads the invited-friends list.
     */
    @Override
    public void onStart() {
        super.onStart();

        totalentrada = 0;
        subtotal_entrada = 0;
        num_entradas = 1;
        total_entrada.setText("$ " + DataService.indexarValor(totalentrada+""));
        txt_sub_total.setText("$ " + DataService.indexarValor(subtotal_entrada+""));
        txt_num_entradas.setText( num_entradas+"");

        // The async result arrives in onGetAmigosCallBack, which rebuilds the invited list.
        DataGetAmigosInvitados getAmigosInvitados = new DataGetAmigosInvitados(getActivity(), DataService.DATOS_PERFIL.uid,DataService.CURRENT_EVENTO.id);
        getAmigosInvitados.setGetAmigosCallBack(this);
        getAmigosInvitados.execute();
    }

    /**
     * Builds a slug from the name, e.g. "Gran Concierto Rock" becomes "gran-concierto-rock". The
     * link is LINK_SHARE + id + "&n=" + slug, the form MainActivity reads back. The subject and
     * EXTRA_TEXT carry the text and link, EXTRA_TEXT also the first image URL, as the share menu
     * sends it, so at least one image is required: get(0) throws on an empty list, and the invite
     * button's catch absorbs that.
     */
    public void invitarEventoShare(){
        ((MainActivity)getActivity()).setEventAnalitycs(DataService.ev_eventos,DataService.ac_invitar,DataService.CURRENT_EVENTO.id);
        String titulo_no_espacio = DataService.CURRENT_EVENTO.name.replace(" ","-").toLowerCase();
        String link_evento = DataService.LINK_SHARE+DataService.CURRENT_EVENTO.id+"&n="+titulo_no_espacio;
        String final_texto = "Plan App tiene a "+DataService.CURRENT_EVENTO.name + ". \n" + link_evento;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,final_texto);
        sendIntent.putExtra(Intent.EXTRA_TEXT, final_texto +" \n \n"+ DataService.CURRENT_EVENTO.imagenes.get(0).imagen);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(sendIntent);
    }

    /**
     * The parameter shadows the field, so the count to price comes from the caller. Example: price
     * "20000" and 3 tickets give a subtotal of 60000; with 15000 credit the total is 45000, and
     * with 70000 credit it is 0. A price that does not parse as an integer leaves every label
     * unchanged.
     */
    public void calcularEntrada(int num_entradas){
        try {
            subtotal_entrada = Integer.parseInt(DataService.CURRENT_EVENTO.plan_app_price) * num_entradas;
            creditoentrada = DataService.DATOS_CREDITO.valor;

            // When the credit covers the whole subtotal the total is clamped to 0 instead of going
            // negative, which sends confirmaCompra down the direct-purchase path.
            if (subtotal_entrada<=DataService.DATOS_CREDITO.valor) {
                totalentrada = 0;
            }else{
                totalentrada = subtotal_entrada- creditoentrada;
            }

            credito_entrada.setText("$ " + DataService.indexarValor(DataService.DATOS_CREDITO.valor+""));
            total_entrada.setText("$ " + DataService.indexarValor(totalentrada+""));
            txt_sub_total.setText("$ " + DataService.indexarValor(subtotal_entrada+""));
            txt_num_entradas.setText( num_entradas+"");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Requires a complete profile first; otherwise it shows a toast and opens screen 9 so the user
     * can fill it in. Both branches ask for confirmation, then either load the payment page (when
     * money is owed) or buy directly.
     */
    public void confirmaCompra(){

        if(validarDatos()){
            if(totalentrada>0){
                AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                alerta.setMessage("¿Estás seguro?");
                alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alerta.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        web_view_pagar.setVisibility(View.VISIBLE);
                        // The payment page is told the user id, the event id and the count; the
                        // price is not part of the URL.
                        final String url = DataService.URL_SERVICIO+"index.php/component/planapp/?tmpl=component&uid="+DataService.DATOS_PERFIL.uid+"&eid="+DataService.CURRENT_EVENTO.id+"&cantidad="+num_entradas;
                        web_view_pagar.getSettings().setJavaScriptEnabled(true);
                        // The page's scripts can reach JavascriptInterfacePago under the name
                        // HTMLOUT.
                        web_view_pagar.addJavascriptInterface(new JavascriptInterfacePago(), "HTMLOUT");
                        web_view_pagar.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                        web_view_pagar.requestFocusFromTouch();
                        // URLs with schemes other than planapp load normally in the WebView
                        // (false). A planapp URL is always consumed (true), and its host "compra"
                        // carries the payment result.
                        web_view_pagar.setWebViewClient(new WebViewClient(){
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                boolean returnValue = true;
                                try {
                                    String myAppScheme = "planapp";

                                    Uri urlString = Uri.parse(url);
                                    String urlSchema = urlString.getScheme();

                                    if (!urlSchema.equals(myAppScheme)) {
                                        returnValue = false;
                                    } else if (urlString.getHost().equals("compra")) {

                                        // The fragment after '#' is read as a JSON object carrying
                                        // an estado field. Bad JSON or a missing field is caught,
                                        // and the page then stays open.
                                        String urlFragment = urlString.getFragment();
                                        Log.i("", "urlFragment: " + urlFragment);
                                        JSONObject objectResult = new JSONObject(urlFragment);

                                        // The page is cleared and hidden before the result dialog
                                        // appears, so the back handler goes back to the event
                                        // screen instead of closing the page.
                                        web_view_pagar.clearCache(true);
                                        web_view_pagar.loadUrl("about:blank");
                                        web_view_pagar.setVisibility(View.GONE);

                                        // estado "1" means the payment was rejected and "2" means
                                        // it was approved; any other value only closes the page.
                                        // Only an approved payment logs analytics and opens screen
                                        // 4.
                                        if(objectResult.getString("estado").equals("1")){
                                            //Mostrar estado de la compra
                                            AlertDialog.Builder alertaError = new AlertDialog.Builder(getActivity());
                                            alertaError.setTitle("Pago no aprobado");
                                            alertaError.setMessage("Tu pago no fue aprobado, inténtalo de nuevo.");
                                            alertaError.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            alertaError.show();
                                        }else if(objectResult.getString("estado").equals("2")){
                                            //Mostrar estado de la compra
                                            AlertDialog.Builder alertaError = new AlertDialog.Builder(getActivity());
                                            alertaError.setTitle("Pago aprobado");
                                            alertaError.setMessage("Tu compra ha sido exitosa, tus tiquetes se encuentran en tu perfil.");
                                            alertaError.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ((MainActivity)getActivity()).setEventAnalitycs(DataService.ev_eventos,DataService.ac_compra,DataService.CURRENT_EVENTO.id,num_entradas);
                                                    ((MainActivity)getActivity()).showFragment(4,false);
                                                }
                                            });
                                            alertaError.show();
                                        }
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                return returnValue;
                            }
                        });

                        // Loading starts only after the client and settings are set, so the first
                        // navigation already goes through the planapp check.
                        web_view_pagar.loadUrl(url);
                    }
                });
                alerta.show();
            }else{
                AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                alerta.setMessage("¿Estás seguro?");
                alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alerta.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No payment page here: credit covers the subtotal, so the server is asked
                        // to issue the tickets directly, and onComprarTicketCallBack reports the
                        // result.
                        DataSetCompraTicket compraTicket = new DataSetCompraTicket(getActivity(),DataService.DATOS_PERFIL.uid,DataService.CURRENT_EVENTO.id,num_entradas);
                        compraTicket.setComprarTicketCallBack(DetalleEventoActivity.this);
                        compraTicket.execute();
                    }
                });

                alerta.show();
            }


        }else{
            Toast.makeText(getActivity(),"Debes actualizar tus datos para poder realizar una compra",Toast.LENGTH_SHORT).show();
            ((MainActivity)getActivity()).showFragment(9,false);
        }

    }

    /**
     * A profile is complete when the name is non-empty and different from the email, the email
     * matches Android's address pattern, and the phone written as text has more than 5 characters.
     * For example, 1234567 passes and 12345 fails.
     */
    public boolean validarDatos(){
        return !DataService.DATOS_PERFIL.name.isEmpty() &&
                !DataService.DATOS_PERFIL.name.equals(DataService.DATOS_PERFIL.email) &&
                isValidEmail(DataService.DATOS_PERFIL.email) &&
                String.valueOf(DataService.DATOS_PERFIL.phone).length()>5;
    }

    /**
     * Null is rejected up front; anything else must match Patterns.EMAIL_ADDRESS as a whole.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * After a successful invite, logs analytics and reloads the invited list so the new
     * invitations appear.
     */
    @Override
    public void onInvitarAmigosCallBack() {
        Toast.makeText(getActivity(),"Invitación enviada",Toast.LENGTH_SHORT).show();
        ((MainActivity)getActivity()).setEventAnalitycs(DataService.ev_eventos,DataService.ac_invitar,DataService.CURRENT_EVENTO.id);
        DataGetAmigosInvitados getAmigosInvitados = new DataGetAmigosInvitados(getActivity(),DataService.DATOS_PERFIL.uid,DataService.CURRENT_EVENTO.id);
        getAmigosInvitados.setGetAmigosCallBack(this);
        getAmigosInvitados.execute();

    }

    /**
     * A null result leaves the current list untouched. Otherwise the rows are removed and rebuilt
     * from scratch, so repeated calls never duplicate them.
     */
    @Override
    public void onGetAmigosCallBack(List<OneObjectAmigoInvitado> amigos) {
        if(amigos!=null){
            lista_amigos_invitados.removeAllViews();

            txt_total_invitados.setText( amigos.size()+ " personas invitadas" );

            for(int i=0;i<amigos.size();i++){
                final OneObjectAmigoInvitado amigoInvitado = amigos.get(i);
                // Inflating with no parent means the row's root layout parameters from XML are
                // dropped and addView supplies default ones.
                final ViewGroup nullParent = null;
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View convertView = inflater.inflate(R.layout.activity_adapter_amigos_invitados,nullParent);

                final CircleImageView foto_amigo_invitado = (CircleImageView) convertView.findViewById(R.id.foto_amigo_invitado);
                TextView nombre_amigo_invitado = (TextView) convertView.findViewById(R.id.nombre_amigo_invitado);
                TextView accion_amigo_invitado = (TextView) convertView.findViewById(R.id.accion_amigo_invitado);

                // The photo URL is built from the friend's id on the Graph API picture endpoint,
                // in large size.
                String foto_amigo = "http://graph.facebook.com/" + amigoInvitado.id + "/picture?type=large";
                try {
                    ImageLoader.getInstance().displayImage(foto_amigo, foto_amigo_invitado);
                }catch (Exception e){e.printStackTrace();}
                nombre_amigo_invitado.setText(amigoInvitado.name);
                accion_amigo_invitado.setText(amigoInvitado.accion);
                nombre_amigo_invitado.setTypeface(myriadLightCond);
                accion_amigo_invitado.setTypeface(myriadLightCond);
                lista_amigos_invitados.addView(convertView);

            }
        }
    }

    /**
     * Both the view record and the star toggle report here. Only a successful LIKE flips the
     * cached favorito flag, the icon and the like/unlike analytics event. Every call, including
     * failures, then refreshes the credit.
     */
    @Override
    public void onSetFavoritoCallBack(boolean result,String evento) {
        if(result){
            if(evento.equals(DataService.TIPO_FAVORITO_LIKE)){
                if(DataService.CURRENT_EVENTO.favorito==1){
                    estrella_detalle_evento.setImageResource(R.drawable.ic_estrella);
                    DataService.CURRENT_EVENTO.favorito = 0;
                    ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_eventos, DataService.ac_unlike, DataService.CURRENT_EVENTO.id);
                }else{
                    estrella_detalle_evento.setImageResource(R.drawable.ic_estrella_select);
                    DataService.CURRENT_EVENTO.favorito = 1;
                    ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_eventos, DataService.ac_like, DataService.CURRENT_EVENTO.id);
                }
            }

        }

        DataGetCredito getCredito = new DataGetCredito(getActivity(),DataService.DATOS_PERFIL.uid);
        getCredito.setCreditoCallBack(this);
        getCredito.execute();

    }

    @Override
    public void onCreditoCallBack(OneResultCredito oneResultCredito) {

        // A null result keeps the previous credit; the labels are not redrawn here.
        if(oneResultCredito!=null){
            DataService.DATOS_CREDITO = oneResultCredito;
        }

        // The friend list is re-fetched only if it was loaded before; onListaAmigosCallBack
        // ignores the result.
        if(DataService.LISTA_AMIGOS!=null){
            DataSetListaAmigos setListaAmigos = new DataSetListaAmigos(getActivity());
            setListaAmigos.setListaAmigosCallBack(this);
            setListaAmigos.execute();
        }

    }

    @Override
    public void onComprarTicketCallBack(Boolean result, String mensaje) {
        // On success the counters reset and the server's message is shown; Aceptar logs the
        // purchase and opens screen 4. A failure shows nothing.
        if(result){
            totalentrada = 0;
            subtotal_entrada = 0;
            num_entradas = 1;
            total_entrada.setText("$ " + DataService.indexarValor(totalentrada + ""));
            txt_sub_total.setText("$ " + DataService.indexarValor(subtotal_entrada + ""));
            txt_num_entradas.setText(num_entradas + "");

            AlertDialog.Builder alerta_compra = new AlertDialog.Builder(getActivity());
            alerta_compra.setMessage(mensaje);
            alerta_compra.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity)getActivity()).setEventAnalitycs(DataService.ev_eventos,DataService.ac_compra,DataService.CURRENT_EVENTO.id,num_entradas);
                    ((MainActivity)getActivity()).showFragment(4,false);
                }
            });
            alerta_compra.show();
        }
    }

    @Override
    public void onListaAmigosCallBack(List<OneAmigoReturn> amigos) {

    }

    /**
     * Back first closes an open payment page; only when none is showing does it return to screen
     * 0.
     */
    @Override
    public void onDetalleEventoVolverCallBack() {
        if(web_view_pagar.getVisibility()==View.VISIBLE) {
            web_view_pagar.setVisibility(View.GONE);
        }else{
            ((MainActivity)getActivity()).showFragment(0,false);
        }
    }

    /**
     * A leftward fling advances and a rightward one goes back, clamped to 0..size-1 of the
     * gallery's entries. If this returns false, the touch listener's snap on release runs instead.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * e1.getX() - e2.getX() is positive when the finger moved left, which advances to the next
         * page. Both directions need the distance and speed thresholds.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {
                int featureWidth;

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    featureWidth = scroll_imagenes_superior.getMeasuredWidth();
                    // Clamps at the last entry: with 3 items and the active page at 2, it stays at
                    // 2 and the scroll goes back to 2 × width.
                    mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1:mItems.size() -1;
                    scroll_imagenes_superior.smoothScrollTo(mActiveFeature*featureWidth, 0);
                    Log.i("","right to left");
                    return true;
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    featureWidth = scroll_imagenes_superior.getMeasuredWidth();
                    // Clamps at the first page, so a rightward fling on page 0 scrolls back to 0.
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    scroll_imagenes_superior.smoothScrollTo(mActiveFeature*featureWidth, 0);
                    Log.i("","right to right");
                    return true;
                }
            } catch (Exception e) {
                // Any exception is logged and treated as no fling, so the touch listener's snap
                // logic handles the release.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Registered on the payment WebView as HTMLOUT; page scripts may call changeUrl, which has no
     * effect.
     */
    public class JavascriptInterfacePago {
        @JavascriptInterface
        public void changeUrl(String value) {

        }

    }



}
