/*
 * Gson reply for a registration request: an int result code, the nested user profile and a
 * message.
 */
package co.milenor.planapp.Objetos.Registro;

import com.google.gson.annotations.SerializedName;

public class OneResultRegistro {

    @SerializedName("result")
    public int result;
    @SerializedName("user")
    public OneDatosPerfil user;
    /**
     * The JSON key msg is read into the field named msn.
     */
    @SerializedName("msg")
    public String msn;
}
