/*
 * Gson target for one entry of an event's imagenes list; ordering is a string, so comparing it
 * compares text.
 */
package co.milenor.planapp.Objetos.Eventos;

import com.google.gson.annotations.SerializedName;

public class OneImagenEvento {

    @SerializedName("imagen")
    public String imagen;
    @SerializedName("ordering")
    public String ordering;
    @SerializedName("youtube")
    public String youtube;
    @SerializedName("tipo")
    public String tipo;

}
