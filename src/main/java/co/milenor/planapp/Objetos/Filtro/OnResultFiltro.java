/*
 * Top-level Gson reply for a categories request: an int result code and a list of OneFiltroResult
 * entries.
 */
package co.milenor.planapp.Objetos.Filtro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnResultFiltro {

    @SerializedName("result")
    public int result;
    @SerializedName("categorias")
    public List<OneFiltroResult> categorias;

}
