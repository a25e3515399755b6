/*
 * Gson target for the user object nested in OneResultRegistro. Every profile field, including uid,
 * id_ciudad and the twitter and facebook ids, is kept as a string.
 */
package co.milenor.planapp.Objetos.Registro;

import com.google.gson.annotations.SerializedName;

public class OneDatosPerfil {

    @SerializedName("uid")
    public String uid;
    @SerializedName("name")
    public String name;
    @SerializedName("lastname")
    public String lastname;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("id_ciudad")
    public String id_ciudad;
    @SerializedName("gender")
    public String gender;
    /**
     * birthday stays the raw JSON string, and no date parsing happens here.
     */
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("reward_code")
    public String reward_code;
    @SerializedName("id_twitter")
    public String id_twitter;
    @SerializedName("id_facebook")
    public String id_facebook;
}
