/*
 * Top-level reply of the friend-list request; Gson maps amigos here.
 */
package co.milenor.planapp.Servicios.ListaAmigos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneListaAmigosReturn {
    @SerializedName("amigos")
    public List<OneAmigoReturn> amigos;
}
