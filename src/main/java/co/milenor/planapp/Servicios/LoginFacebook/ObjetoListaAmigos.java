/*
 * Gson target whose amigos list is filled from the JSON array under values.
 */
package co.milenor.planapp.Servicios.LoginFacebook;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObjetoListaAmigos {
    @SerializedName("values")
    public List<ObjetoOneAmigo> amigos;
}
