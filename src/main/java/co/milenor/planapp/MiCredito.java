/*
 * Shows the user's credit balance and referral code, and lets them redeem a friend's code or share
 * their own. All views are looked up and wired in onActivityCreated, which builds the code from
 * the shared profile and fills the texts from the shared credit data when it is loaded. The redeem
 * button starts a DataSetCodigoRedimir request with this fragment as its callback.
 * onRedimirCodigoCallBack then writes the new balance to the screen and to the shared credit
 * record, and hides the redeem box. The share button sends the code through a plain-text send
 * intent.
 */
package co.milenor.planapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Servicios.Credito.DataSetCodigoRedimir;

import me.grantland.widget.AutofitHelper;

public class MiCredito extends Fragment implements DataSetCodigoRedimir.RedimirCodigoCallBack {

    private EditText txt_set_codigo;
    private TextView title_mi_credito;
    private TextView txt_valor_tengo;
    private TextView txt_codigo_persona;

    private Button btn_redimir_codigo;
    private Button btn_comparte_codigo;

    private LinearLayout container_codigo_redime;

    /**
     * Empty until onActivityCreated builds it; the share handler reads it afterwards.
     */
    private String mi_codigo = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_mi_credito,container,false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity rather than the inflated view; by onActivityCreated
        // the fragment's layout is already part of the activity's hierarchy.
        container_codigo_redime = (LinearLayout) getActivity().findViewById(R.id.container_codigo_redime);
        txt_set_codigo = (EditText) getActivity().findViewById(R.id.txt_set_codigo);
        title_mi_credito = (TextView) getActivity().findViewById(R.id.title_mi_credito);
        btn_redimir_codigo = (Button) getActivity().findViewById(R.id.btn_redimir_codigo);
        txt_valor_tengo= (TextView) getActivity().findViewById(R.id.txt_valor_tengo);
        txt_codigo_persona= (TextView) getActivity().findViewById(R.id.txt_codigo_persona);
        btn_comparte_codigo= (Button) getActivity().findViewById(R.id.btn_comparte_codigo);

        AutofitHelper.create(txt_codigo_persona);

        // Credit data may not be loaded yet, since it is fetched by the profile screen; in that
        // case the title keeps the layout's own text.
        if(DataService.DATOS_CREDITO!=null) {
            String texto_credito="Comparte tu código para que tus amigos obtengan $"+DataService.indexarValor(DataService.DATOS_CREDITO.precio_cupon)+" pesos en su primera compra. Tu obtendrás $"+DataService.indexarValor(DataService.DATOS_CREDITO.precio_cupon_redimido)+" también.";
            title_mi_credito.setText(texto_credito);
        }

        String [] name_array = DataService.DATOS_PERFIL.name.split("@");
        if(name_array.length>1)
        {
            mi_codigo = (name_array[0].toUpperCase())+"MILENOR"+DataService.DATOS_PERFIL.uid;
        }else
        {
            mi_codigo = DataService.DATOS_PERFIL.name.toUpperCase()+"MILENOR"+DataService.DATOS_PERFIL.uid;
        }
        txt_codigo_persona.setText(mi_codigo);
        if(DataService.DATOS_CREDITO!=null)
        {

            // A positive balance hides the redeem box, so only a user with a zero or negative
            // balance can enter a code.
            if(DataService.DATOS_CREDITO.valor>0)
            {
                container_codigo_redime.setVisibility(View.GONE);
            }

            // The int balance is turned into a string because indexarValor takes text.
            txt_valor_tengo.setText("$ "+ DataService.indexarValor(DataService.DATOS_CREDITO.valor+""));

        }


        btn_redimir_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String codigo = txt_set_codigo.getText().toString();
                // Codes shorter than five characters are rejected locally and no request is sent.
                if(codigo.length()>=5)
                {
                    // The result comes back in onRedimirCodigoCallBack through the callback set on
                    // the next line.
                    DataSetCodigoRedimir codigoRedimir = new DataSetCodigoRedimir(getActivity(),DataService.DATOS_PERFIL.uid,codigo);
                    codigoRedimir.setRedimirCodigoCallBack(MiCredito.this);
                    codigoRedimir.execute();
                }else
                {
                    Toast.makeText(getActivity(),"Ingresa un código válido",Toast.LENGTH_SHORT).show();
                }

            }
        });

        btn_comparte_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared text names the coupon's value, which comes with the credit data.
                if(DataService.DATOS_CREDITO==null) return;
                ((MainActivity)(getActivity())).setEventAnalitycs(DataService.ev_codigos, DataService.ac_compartir);
                String texto_compartir="Hola, descarga planApp y obtienes $"+DataService.indexarValor(DataService.DATOS_CREDITO.precio_cupon)+" con mi código: "
                        +mi_codigo;

                // No chooser is wrapped around the intent, so the system decides how the app to
                // share with is picked.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, texto_compartir);
                startActivity(sendIntent);



            }
        });

    }

    /**
     * Called with the redeemed amount as text. Integer.parseInt throws on anything non-numeric.
     * Hiding the box afterwards applies the same rule as in onActivityCreated. The reply may come
     * after the screen was left, when there is no activity to log the hit, or before the credit
     * was loaded.
     */
    @Override
    public void onRedimirCodigoCallBack(String valor) {

        if(getActivity()!=null)
            ((MainActivity)(getActivity())).setEventAnalitycs(DataService.ev_codigos, DataService.ac_redimir);
        txt_valor_tengo.setText("$ "+ DataService.indexarValor(valor));
        if(DataService.DATOS_CREDITO!=null)
            DataService.DATOS_CREDITO.valor = Integer.parseInt(valor);
        // The box is hidden even when there is no credit record to update.
        container_codigo_redime.setVisibility(View.GONE);

    }
}
