/*
 * Holds the registration form values that DataSetRegistroCorreo posts as jform fields.
 */
package co.milenor.planapp.Servicios.Registro;

public class OneObjectRegistro {
    public String email;
    public String password1;
    public String password2;
}
