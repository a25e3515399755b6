/*
 * Gson target for one entry of OnResultFiltro's categorias list; id arrives as an int, while
 * nombre, imagen and interested are strings.
 */
package co.milenor.planapp.Objetos.Filtro;

import com.google.gson.annotations.SerializedName;

public class OneFiltroResult {

    @SerializedName("id")
    public int id;
    @SerializedName("nombre")
    public String nombre;
    @SerializedName("imagen")
    public String imagen;
    @SerializedName("interested")
    public String interested;

}
