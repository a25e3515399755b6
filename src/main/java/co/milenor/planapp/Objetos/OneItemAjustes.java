/*
 * Plain mutable holder of an int id with name and desc strings.
 */
package co.milenor.planapp.Objetos;

public class OneItemAjustes {
    public int id;
    public String name;
    public String desc;
}
