/*
 * One friend read by Gson from the JSON keys id and name.
 */
package co.milenor.planapp.Servicios.LoginFacebook;

import com.google.gson.annotations.SerializedName;

public class ObjetoOneAmigo {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
}
