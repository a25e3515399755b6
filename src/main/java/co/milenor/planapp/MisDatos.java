/*
 * Shows the signed-in user's profile for editing and sends changes to the server.
 * onActivityCreated fills the fields from DataService.DATOS_PERFIL and wires per-field watchers,
 * the gender spinner, the save button and the birth-date label. The save button validates the
 * input, copies it into datosUpdate, and guardar_info starts DataUpdateInfo, whose reply comes
 * back through onUpdtaeCallBack. The birth date lives in static fields shared with the static
 * DateDialog, which reads them to seed the picker and writes the chosen date back to them and to
 * the static label. Views are found through the host activity, so the layout must already be
 * attached when onActivityCreated runs.
 */
package co.milenor.planapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.milenor.planapp.Helpers.DataService;
import co.milenor.planapp.Objetos.Registro.OneDatosPerfil;
import co.milenor.planapp.Servicios.UpdateInfo.DataUpdateInfo;
import co.milenor.planapp.Servicios.UpdateInfo.OneDatosUpdate;

import java.util.Calendar;
import java.util.Date;

public class MisDatos extends Fragment implements DataUpdateInfo.UpdateCallBack {

    private EditText txt_nombre_perfil;
    private EditText txt_apellido_perfil;
    private EditText txt_correo_perfil;
    private EditText txt_password_perfil;
    private EditText txt_repassword_perfil;
    private EditText txt_telefono_perfil;
    /**
     * Static so the static DateDialog, which holds no reference to this fragment, can write the
     * picked date into it.
     */
    private static TextView txt_nacimiento_perfil;
    private Spinner txt_genero_perfil;
    private Button btn_update_cuenta;


    /**
     * Request body built in stages: uid at setup, gender whenever the spinner reports a selection,
     * and the text fields and birthday on each save click. The same object is reused across
     * clicks.
     */
    private OneDatosUpdate datosUpdate;

    /**
     * Year, month and day as strings, with month and day zero-padded to two digits. They are
     * static so DateDialog can read them for the picker's start date and overwrite them. The "0"
     * values are replaced in onActivityCreated before the dialog can open.
     */
    private static String anio = "0";
    private static String mes = "0";
    private static String dia = "0";

    /**
     * Date in year-month-day form joined from the three parts. It is the value sent on save, so
     * the server receives the last date picked.
     */
    private static String birthday = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mis_datos, container, false);
    }

    /**
     * The static date label is let go with its view, so it keeps no activity alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        txt_nacimiento_perfil = null;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txt_nombre_perfil = (EditText) getActivity().findViewById(R.id.txt_nombre_perfil);
        txt_apellido_perfil = (EditText) getActivity().findViewById(R.id.txt_apellido_perfil);
        txt_correo_perfil = (EditText) getActivity().findViewById(R.id.txt_correo_perfil);
        txt_password_perfil = (EditText) getActivity().findViewById(R.id.txt_password_perfil);
        txt_repassword_perfil = (EditText) getActivity().findViewById(R.id.txt_repassword_perfil);
        txt_telefono_perfil = (EditText) getActivity().findViewById(R.id.txt_telefono_perfil);
        txt_genero_perfil = (Spinner) getActivity().findViewById(R.id.txt_genero_perfil);
        txt_nacimiento_perfil = (TextView) getActivity().findViewById(R.id.txt_nacimiento_perfil);
        btn_update_cuenta = (Button) getActivity().findViewById(R.id.btn_update_cuenta);

        // Called before DATOS_PERFIL is read below. Each field is filled from that shared profile,
        // and a null or empty value leaves its field as laid out.
        DataService.getDatosPerfil(getActivity());

        if(DataService.DATOS_PERFIL.name != null && !DataService.DATOS_PERFIL.name.isEmpty()){
            txt_nombre_perfil.setText(DataService.DATOS_PERFIL.name);
            txt_nombre_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        if(DataService.DATOS_PERFIL.lastname != null && !DataService.DATOS_PERFIL.lastname.isEmpty()){
            txt_apellido_perfil.setText(DataService.DATOS_PERFIL.lastname);
            txt_apellido_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        if(DataService.DATOS_PERFIL.email != null && !DataService.DATOS_PERFIL.email.isEmpty()){
            txt_correo_perfil.setText(DataService.DATOS_PERFIL.email);
            txt_correo_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        if(DataService.DATOS_PERFIL.phone != null && !DataService.DATOS_PERFIL.phone.isEmpty()){
            txt_telefono_perfil.setText(DataService.DATOS_PERFIL.phone);
            txt_telefono_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // A fresh request for each view creation, carrying only the uid until the listeners and
        // the save click fill the rest.
        datosUpdate = new OneDatosUpdate();
        datosUpdate.uid = DataService.DATOS_PERFIL.uid;


        txt_nombre_perfil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only empty versus non-empty is checked: any text turns the field white, and
                // clearing it switches to the other color. The same rule repeats for last name,
                // email and phone.
                String texto = txt_nombre_perfil.getText().toString();
                if(!texto.isEmpty()){
                    txt_nombre_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }else{
                    txt_nombre_perfil.setBackgroundColor(Color.parseColor("#FF6161"));
                }
            }
        });

        txt_apellido_perfil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String texto = txt_apellido_perfil.getText().toString();
                if(!texto.isEmpty()){
                    txt_apellido_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }else{
                    txt_apellido_perfil.setBackgroundColor(Color.parseColor("#FF6161"));
                }
            }
        });


        txt_correo_perfil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String texto = txt_correo_perfil.getText().toString();
                if(!texto.isEmpty()){
                    txt_correo_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }else{
                    txt_correo_perfil.setBackgroundColor(Color.parseColor("#FF6161"));
                }
            }
        });


        txt_telefono_perfil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String texto = txt_telefono_perfil.getText().toString();
                if(!texto.isEmpty()){
                    txt_telefono_perfil.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }else{
                    txt_telefono_perfil.setBackgroundColor(Color.parseColor("#FF6161"));
                }
            }
        });



        // A stored birthday is split on dashes and indexes 0 to 2 are read, so it is expected as
        // year-month-day with three parts. A year of "0000" marks an unset date, and a fixed
        // fallback date is used instead. Example: "1990-04-09" gives anio "1990", mes "04", dia
        // "09".
        if(DataService.DATOS_PERFIL.birthday != null){
            String[] array_birthday = DataService.DATOS_PERFIL.birthday.split("-");
            if(!array_birthday[0].equals("0000")){
                anio = array_birthday[0];
                mes = array_birthday[1];
                dia = array_birthday[2];
            }else{
                anio = "1993";
                mes = "06";
                dia = "17";
            }

        }else{
            // With no stored birthday the picker starts at today's date.
            Calendar calendar = Calendar.getInstance();
            anio = String.valueOf(calendar.get(Calendar.YEAR));

            // Calendar.MONTH is zero-based
            int month = calendar.get(Calendar.MONTH) + 1;
            // Two-digit padding: month 3 becomes "03" and month 11 stays "11". The day is padded
            // the same way.
            if(month>9){
                mes = String.valueOf(month);
            }else{
                mes = "0"+month;
            }
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if(day>9){
                dia = String.valueOf(day);
            }else{
                dia = "0"+day;
            }
        }


        // Both branches meet here, so the label and the birthday field show the same value at
        // setup.
        birthday = anio+"-"+mes+"-"+dia;
        txt_nacimiento_perfil.setText(birthday);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.items_genero, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        txt_genero_perfil.setAdapter(adapter);

        // Only an "F" gender preselects position 1. Anything else, including null, leaves the
        // spinner on position 0.
        if(DataService.DATOS_PERFIL.gender != null && DataService.DATOS_PERFIL.gender.equals("F")){
            txt_genero_perfil.setSelection(1);
        }

        txt_genero_perfil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 maps to "M" and 1 to "F"; any other position leaves gender as it was.
                // Because gender is only written here, the request carries whatever selection the
                // spinner last reported.
                switch (position){
                    case 0:
                        datosUpdate.gender = "M";
                        break;
                    case 1:
                        datosUpdate.gender = "F";
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btn_update_cuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All text fields are copied on every click, before validation, so a rejected
                // attempt still leaves the latest input in datosUpdate.
                datosUpdate.name = txt_nombre_perfil.getText().toString();
                datosUpdate.lastname = txt_apellido_perfil.getText().toString();
                datosUpdate.email = txt_correo_perfil.getText().toString();
                datosUpdate.phone = txt_telefono_perfil.getText().toString();
                datosUpdate.birthday = birthday;
                datosUpdate.password1 = txt_password_perfil.getText().toString();
                datosUpdate.password2 = txt_repassword_perfil.getText().toString();

                // A non-empty password takes the first branch: the two entries must match exactly,
                // the name must be non-empty and the email valid, and the last name is not checked
                // there. With no password, name, last name and email are checked in that order.
                // Only the first failure's message is shown.
                if(datosUpdate.password1.length()>0){
                    if(datosUpdate.password1.equals(datosUpdate.password2)){
                        if(datosUpdate.name.length()>0){

                            if(isValidEmail(datosUpdate.email)){
                                guardar_info();
                            }else{
                                showMensaje("El correo es incorrecto");
                            }
                        }else{
                            showMensaje("El nombre no puede estar vacio");
                        }
                    }else{
                        showMensaje("Las contraseñas no coinciden");
                    }
                }else {
                    if (datosUpdate.name.length() > 0) {
                        if (datosUpdate.lastname.length() > 0) {
                            if(isValidEmail(datosUpdate.email)){
                                guardar_info();
                            }else{
                                showMensaje("El correo es incorrecto");
                            }
                        } else {
                            showMensaje("El apellido obligatorio");
                        }
                    } else {
                        showMensaje("El nombre obligatorio");
                    }
                }

            }
        });

        // The dialog is shown through the activity's fragment manager. It updates the static date
        // fields and label itself, so nothing is returned here.
        txt_nacimiento_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = new DateDialog();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                dialogFragment.show(manager,"date_fragment");
            }
        });

    }


    public void guardar_info(){
        ((MainActivity)getActivity()).setEventAnalitycs(DataService.ev_usuarios,DataService.ac_update);
        DataUpdateInfo updateInfo = new DataUpdateInfo(getActivity(),datosUpdate);
        // The callback is registered before execute so the reply reaches onUpdtaeCallBack.
        updateInfo.setUpdateCallBack(this);
        updateInfo.execute();

    }

    public void showMensaje(String mensaje){
        Toast.makeText(getActivity(),mensaje,Toast.LENGTH_SHORT).show();
    }

    /**
     * Null returns false. Otherwise the whole text must match Android's email pattern, so an empty
     * field also fails.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * A static nested dialog, so it can be recreated without this fragment. It reaches the screen
     * only through the static date fields and label.
     */
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker's month is zero-based, so one is taken off the padded month: mes "06"
            // opens month index 5. Integer.parseInt accepts the zero-padded strings.
            DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(),this,Integer.parseInt(anio),Integer.parseInt(mes)-1,Integer.parseInt(dia));
            // Caps the selectable date at the current moment, so no future birthday can be picked.
            pickerDialog.getDatePicker().setMaxDate(new Date().getTime());
           return pickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


            anio = String.valueOf(year);

            Log.i("","monthOfYear: "+monthOfYear);

            // monthOfYear is zero-based, so 0 becomes "01" and 11 becomes "12". Days below ten are
            // padded the same way, so 5 becomes "05".
            if(monthOfYear+1>9){
                mes = String.valueOf(monthOfYear+1);
            }else {
                mes = "0"+(monthOfYear+1);
            }

            if(dayOfMonth>9){
                dia = String.valueOf(dayOfMonth);
            }else {
                dia = "0" + dayOfMonth;
            }

            // Rebuilt from all three parts so birthday, the label and the next picker start date
            // stay in step.
            birthday = anio+"-"+mes+"-"+dia;
            txt_nacimiento_perfil.setText(birthday);

        }
    }

    /**
     * This replaces the cached profile with the server's copy and stores it before telling the
     * user, if the screen is still shown.
     */
    @Override
    public void onUpdtaeCallBack(OneDatosPerfil oneDatosPerfil, String mensaje) {

        DataService.DATOS_PERFIL = oneDatosPerfil;

        // The reply may come after the screen was left: the profile is still stored, through the
        // context its views keep, and only a screen still shown tells the user.
        DataService.setDatosPerfil(btn_update_cuenta.getContext(),DataService.DATOS_PERFIL);
        if(getActivity()==null) return;

        // When DataService.CURRENT_EVENTO is set, a dialog appends a purchase note to the message,
        // and its button asks MainActivity for screen 2. Otherwise the server's message is shown
        // in a long toast.
        if(DataService.CURRENT_EVENTO!=null){
            AlertDialog.Builder alerta_update = new AlertDialog.Builder(getActivity());
            alerta_update.setMessage(mensaje+" ya puedes realizar tu compra.");
            alerta_update.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity)getActivity()).showFragment(2,false);
                }
            });
            alerta_update.show();

        }else{
            Toast.makeText(getActivity(),mensaje,Toast.LENGTH_LONG).show();
        }



    }
}
