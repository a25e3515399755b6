/*
 * Gson maps the JSON keys onto these public fields through their @SerializedName values; result
 * and valor arrive as ints, the other three as strings.
 */
package co.milenor.planapp.Objetos.Credito;

import com.google.gson.annotations.SerializedName;

public class OneResultCredito {

    @SerializedName("result")
    public int result;
    @SerializedName("redimio")
    public String redimio;
    @SerializedName("valor")
    public int valor;
    @SerializedName("precio_cupon_redimido")
    public String precio_cupon_redimido;
    @SerializedName("precio_cupon")
    public String  precio_cupon;
}
