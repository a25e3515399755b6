/*
 * Plain mutable filter-list row: a name, an int icono, an id, an image string and the isTitle and
 * isImage flags.
 */
package co.milenor.planapp.Objetos.Filtro;

public class OneFiltroLista {
    public String name;
    public int icono;
    public boolean isTitle;
    public int id;
    public String image;
    public boolean isImage;
}
