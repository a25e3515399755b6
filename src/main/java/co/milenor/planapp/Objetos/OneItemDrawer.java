/*
 * Pairs an int icono with a nombre string, and the constructor sets both.
 */
package co.milenor.planapp.Objetos;

public class OneItemDrawer {
    public int icono;
    public String nombre;

    public OneItemDrawer(int icono, String nombre) {
        this.icono = icono;
        this.nombre = nombre;
    }
}
