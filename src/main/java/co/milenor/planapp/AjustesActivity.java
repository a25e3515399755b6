/*
 * Settings screen fragment that builds a clickable list from the string array items_ajustes and a
 * logout link. Each row gets an id equal to its position in that array, and a click switches on
 * that id to open a fragment through MainActivity.showFragment or to start the Tutorial activity.
 * Logout asks for confirmation, then clears the session data kept in DataService, logs out of
 * Facebook, asks the server to drop the device token, records an analytics event and restarts at
 * LoginHome. Views are looked up in onActivityCreated, after onCreateView has inflated the layout.
 */
package co.milenor.planapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.milenor.planapp.Adapters.AdapterListaAjustes;
import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.OneItemAjustes;
import co.milenor.planapp.Servicios.Token.DataQuitarToken;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class AjustesActivity extends Fragment {

    private TextView txt_cerrar_sesion;
    private ListView lista_items_ajustes;
    /**
     * One entry per string in items_ajustes, with id equal to its index; the click handler reads
     * the id back from here, so the order of the resource array decides which action each row
     * runs.
     */
    private List<OneItemAjustes> itemAjusteses;
    private AdapterListaAjustes adapterListaAjustes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the lookups in onActivityCreated find these
        // views through the host activity once the fragment's view is part of its hierarchy.
        return inflater.inflate(R.layout.activity_ajustes, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through getActivity() rather than the fragment's own view, so this needs
        // the fragment to be attached and its layout already added.
        txt_cerrar_sesion = (TextView) getActivity().findViewById(R.id.txt_cerrar_sesion);
        lista_items_ajustes = (ListView) getActivity().findViewById(R.id.lista_items_ajustes);

        SpannableString web_link = new SpannableString(getActivity().getString(R.string.title_cerrar_sesion));
        // The underline spans the whole title, from index 0 to its length, so the logout text is
        // drawn like a link.
        web_link.setSpan(new UnderlineSpan(), 0, web_link.length(), 0);
        txt_cerrar_sesion.setText(web_link);

        itemAjusteses = new ArrayList<>();

        // Clears the currently selected event every time this screen opens.
        DataService.CURRENT_EVENTO = null;

        String[] array_items = getResources().getStringArray(R.array.items_ajustes);
        // Example: an array of seven strings gives ids 0 to 6, one for each case below; an eighth
        // entry would get id 7, match no case, and do nothing when clicked.
        for (int i = 0; i < array_items.length; i++) {
            OneItemAjustes ajuste = new OneItemAjustes();
            ajuste.id = i;
            ajuste.name = array_items[i];
            ajuste.desc = "";
            itemAjusteses.add(ajuste);
        }

        adapterListaAjustes = new AdapterListaAjustes(getActivity(), itemAjusteses);
        lista_items_ajustes.setAdapter(adapterListaAjustes);

        lista_items_ajustes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OneItemAjustes ajuste = itemAjusteses.get(position);
                // Switches on the stored id, not on the clicked position; the two are equal
                // because ids are assigned from the array index.
                switch (ajuste.id) {
                    case 0:
                        ((MainActivity) getActivity()).showFragment(9, false);
                        break;
                    case 1:
                        ((MainActivity) getActivity()).showFragment(7, false);
                        break;
                    case 2:
                        ((MainActivity) getActivity()).showFragment(14, false);
                        break;
                    case 3: //Tutoriales
                        Intent main = new Intent().setClass(getActivity(), Tutorial.class);
                        startActivity(main);
                        break;
                    case 4: //Preguntas Frecuentes
                        // Cases 4 and 5 open the same fragment and differ only in these two flags,
                        // which must be set before showFragment so that screen knows which text to
                        // show.
                        DataService.SHOW_TERMINOS = false;
                        DataService.SHOW_PREGUNTAS = true;
                        ((MainActivity) getActivity()).showFragment(11, false);
                        break;
                    case 5: //Terminos y Condiciones

                        DataService.SHOW_TERMINOS = true;
                        DataService.SHOW_PREGUNTAS = false;
                        ((MainActivity) getActivity()).showFragment(11, false);
                        break;
                    case 6:
                        ((MainActivity) getActivity()).showFragment(8, false);
                        break;
                }
            }
        });

        txt_cerrar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
                alerta.setMessage("¿Desea cerrar sesión?");
                // The empty listener just lets the dialog close with nothing changed.
                alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alerta.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Session fields are reset first, so clearDatosPerfil receives IS_LOGIN
                        // already set to false.
                        DataService.EVENTO_TIPO = "";
                        DataService.EVENTO_TIPO_ID = "";
                        DataService.IS_LOGIN = false;
                        DataService.PHOTO = "";
                        DataService.clearDatosPerfil(getActivity(), DataService.IS_LOGIN);
                        DataService.clearListaAmigos(getActivity());
                        // Ends the Facebook SDK session as well, so the next login does not reuse
                        // it.
                        LoginManager.getInstance().logOut();

                        // The token removal request uses the current activity and is started
                        // before that activity is finished below.
                        DataQuitarToken quitarToken = new DataQuitarToken(getActivity(), DataService.DEVICE_TOKEN, "android");
                        quitarToken.execute();

                        ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_usuarios, DataService.ac_logout);

                        Intent login = new Intent(getActivity(), LoginHome.class);
                        // FLAG_ACTIVITY_CLEAR_TOP together with finish() removes this activity, so
                        // Back from the login screen does not return to the logged-in app.
                        login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(login);
                        getActivity().finish();
                    }
                });
                alerta.show();
            }
        });
    }
}
