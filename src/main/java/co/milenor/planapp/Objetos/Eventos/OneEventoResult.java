/*
 * Gson target for one event in OneResultEventos, with its imagenes list and accion object nested
 * inside. Names, schedule, day, prices, venue and coordinates all arrive as strings, while the
 * ticket counts and favorito are ints.
 */
package co.milenor.planapp.Objetos.Eventos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneEventoResult {

    @SerializedName("id_categoria")
    public String id_categoria;
    @SerializedName("nombre_categoria")
    public String nombre_categoria;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("description")
    public String description;
    @SerializedName("door_open")
    public String door_open;
    @SerializedName("door_close")
    public String door_close;
    @SerializedName("day")
    public String day;
    @SerializedName("plan_app_price")
    public String plan_app_price;
    @SerializedName("regular_price")
    public String regular_price;
    @SerializedName("restrictions")
    public String restrictions;
    @SerializedName("lugar_name")
    public String lugar_name;
    @SerializedName("lugar_direccion")
    public String lugar_direccion;
    /**
     * Coordinates stay strings here, so callers must parse them before doing any numeric use.
     */
    @SerializedName("lugar_lat")
    public String lugar_lat;
    @SerializedName("lugar_lng")
    public String lugar_lng;
    @SerializedName("lugar_phone")
    public String lugar_phone;
    @SerializedName("ticket_pass")
    public String ticket_pass;
    /**
     * These counts are ints, so a key missing from the JSON leaves 0 rather than null.
     */
    @SerializedName("available_tickets")
    public int available_tickets;
    @SerializedName("max_ticket_per_purchase")
    public int max_ticket_per_purchase;
    /**
     * Each element is parsed into OneImagenEvento; when the key is missing, the field stays null.
     */
    @SerializedName("imagenes")
    public List<OneImagenEvento> imagenes;
    @SerializedName("accion")
    public OneAccionEvento accion;
    @SerializedName("favorito")
    public  int favorito;
    @SerializedName("tickets_used")
    public int tickets_used;

}
