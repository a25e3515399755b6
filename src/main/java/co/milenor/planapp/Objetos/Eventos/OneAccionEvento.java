/*
 * Gson target for an event's nested accion object, holding a titulo and an imagen string.
 */
package co.milenor.planapp.Objetos.Eventos;

import com.google.gson.annotations.SerializedName;

public class OneAccionEvento {

    @SerializedName("titulo")
    public String titulo;
    @SerializedName("imagen")
    public String imagen;
}
