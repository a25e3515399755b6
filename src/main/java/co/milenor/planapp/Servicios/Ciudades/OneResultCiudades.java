/*
 * Gson reply for the cities request; DataGetCiudades returns ciudades only when result is 2, and
 * otherwise toasts msg.
 */
package co.milenor.planapp.Servicios.Ciudades;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneResultCiudades {

    @SerializedName("result")
    public int result;
    @SerializedName("ciudades")
    public List<OneObjectCiudad> ciudades;
    @SerializedName("msg")
    public String msg;
}
