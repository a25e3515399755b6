package co.milenor.planapp.Servicios.Favorito;

/**
 * Clase que almacena el objeto para almacenar favorito
 */
public class OneObjectSetFavorito {
    /**
     * DataSetFavorito sends each field unchanged as a form value.
     */
    public String uid;
    public String tipo;
    public String tid;
    public String eliminar;
}
