/*
 * One category as Gson reads it from the service: id, nombre, imagen and the user's interested
 * value.
 */
package co.milenor.planapp.Servicios.Preferencias;

import com.google.gson.annotations.SerializedName;

public class OneObjectPreferencias {
    @SerializedName("id")
    public int id;
    @SerializedName("nombre")
    public String nombre;
    @SerializedName("imagen")
    public String imagen;
    @SerializedName("interested")
    public int interested;
}
