/*
 * Gson target for the category reply: the result code (DataGetPreferencias treats 2 as success),
 * the message and the category list.
 */
package co.milenor.planapp.Servicios.Preferencias;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneResultPreferencias {
    @SerializedName("result")
    public int result;
    @SerializedName("msg")
    public String msg;
    @SerializedName("categorias")
    public List<OneObjectPreferencias> categorias;
}
