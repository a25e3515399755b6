/*
 * Contact form fragment with a subject spinner filled from items_asuntos, a message box, an
 * underlined phone number and a send button. The spinner listener keeps the selected position in
 * id_asunto. Tapping the number logs an analytics event and starts a direct call to it. Sending
 * logs an event, reads the message and subject, resets the form and starts a DataSetContacto
 * request with the user's uid.
 */
package co.milenor.planapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Servicios.Contacto.DataSetContacto;

public class Contacto extends Fragment {

    private Spinner asunto_contacto;
    private EditText txt_mensaje_contacto;
    private TextView txt_llamar;
    private Button btn_enviar_contacto;

    /**
     * Position of the selected subject; it starts at 0, the spinner's first item, and is sent to
     * the server as a decimal string.
     */
    private int id_asunto;
    private String numero_telefono;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_contacto, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        asunto_contacto = (Spinner) getActivity().findViewById(R.id.asunto_contacto);
        txt_mensaje_contacto = (EditText) getActivity().findViewById(R.id.txt_mensaje_contacto);
        txt_llamar = (TextView) getActivity().findViewById(R.id.txt_llamar);
        btn_enviar_contacto = (Button) getActivity().findViewById(R.id.btn_enviar_contacto);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.items_asuntos, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        asunto_contacto.setAdapter(adapter);

        // The same string is shown underlined and used to build the tel: URI.
        numero_telefono = "+57 (300) 555 0100";

        SpannableString content = new SpannableString(numero_telefono);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txt_llamar.setText(content);

        asunto_contacto.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                id_asunto = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txt_llamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_usuarios, DataService.ac_pqr, DataService.lb_llamada);
                // ACTION_CALL places the call directly instead of opening the dialer; the tel: URI
                // keeps the spaces and parentheses of the displayed number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numero_telefono));
                startActivity(intent);
            }
        });

        btn_enviar_contacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MainActivity) getActivity()).setEventAnalitycs(DataService.ev_usuarios, DataService.ac_pqr, DataService.lb_mensaje);
                    // Read the message and the subject before the form is cleared
                    String mensaje = txt_mensaje_contacto.getText().toString();
                    // Example: choosing the third subject sends "2".
                    String asunto = String.valueOf(id_asunto);
                    txt_mensaje_contacto.setText("");
                    // Moving the spinner back to the first item also brings id_asunto back to 0
                    // through the selection listener.
                    asunto_contacto.setSelection(0);
                    // The request runs after the form is already cleared, so the typed text is
                    // gone whatever the outcome.
                    DataSetContacto contacto = new DataSetContacto(getActivity(), asunto, mensaje, DataService.DATOS_PERFIL.uid);
                    contacto.execute();
                } catch (Exception e) {
                    // Any exception, such as a host that is not MainActivity, is only printed; the
                    // form may already be partly cleared by then.
                    e.printStackTrace();
                }
            }
        });
    }
}
