/*
 * Gson target for one city in OneResultCiudades, with id, name, state, imagen and activa all kept
 * as strings.
 */
package co.milenor.planapp.Servicios.Ciudades;

import com.google.gson.annotations.SerializedName;

public class OneObjectCiudad {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("state")
    public String state;
    @SerializedName("imagen")
    public String imagen;
    @SerializedName("activa")
    public String activa;

}
