/*
 * Plain holder of profile values that DataUpdateInfo sends under matching jform[...] form keys.
 */
package co.milenor.planapp.Servicios.UpdateInfo;

public class OneDatosUpdate {
    public String password1;
    public String password2;
    public String name;
    public String email;
    public String phone;
    public String gender;
    public String birthday;
    public String uid;
    public String lastname;
}
