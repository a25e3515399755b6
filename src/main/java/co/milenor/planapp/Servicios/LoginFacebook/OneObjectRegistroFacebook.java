/*
 * Holds the user fields that DataSetLoginFacebook posts when registering through Facebook.
 */
package co.milenor.planapp.Servicios.LoginFacebook;

public class OneObjectRegistroFacebook {
    public String id;
    public String name;
    public String last_name;
    public String email;
    public String gender;
}
