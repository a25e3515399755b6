/*
 * One element of the reply's amigos array, filled by Gson by key.
 */
package co.milenor.planapp.Servicios.ListaAmigos;

import com.google.gson.annotations.SerializedName;

public class OneAmigoReturn {
    @SerializedName("dato")
    public String dato;
    @SerializedName("fecha")
    public String fecha;
}
