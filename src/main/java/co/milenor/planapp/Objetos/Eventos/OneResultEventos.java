/*
 * Top-level Gson reply for an events request: an int result code and a list of OneEventoResult
 * entries.
 */
package co.milenor.planapp.Objetos.Eventos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneResultEventos {

    @SerializedName("result")
    public int result;
    @SerializedName("eventos")
    public List<OneEventoResult> eventos;


}
