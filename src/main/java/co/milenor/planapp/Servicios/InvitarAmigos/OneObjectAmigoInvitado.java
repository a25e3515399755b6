/*
 * Gson model for one invited friend, mapping the reply keys nombre, idf and accion onto name, id
 * and accion.
 */
package co.milenor.planapp.Servicios.InvitarAmigos;

import com.google.gson.annotations.SerializedName;

public class OneObjectAmigoInvitado {
    @SerializedName("nombre")
    public String name;
    @SerializedName("idf")
    public String id;
    @SerializedName("accion")
    public String accion;

}
