/*
 * Plain holder for a friend's id and nombre, with no JSON mapping.
 */
package co.milenor.planapp.Servicios.LoginFacebook;

public class OneObjectAmigos {
    public String id;
    public String nombre;
}
