/*
 * Gson target for one ticket in OneResultTickes. It repeats the event's name, schedule and venue
 * details beside the ticket's own id, pass, status and paid value, all as strings.
 */
package co.milenor.planapp.Objetos.Tickets;

import com.google.gson.annotations.SerializedName;

public class OneTickets {

    @SerializedName("id")
    public String id;
    @SerializedName("id_event")
    public String id_event;
    @SerializedName("ticket_pass")
    public String ticket_pass;
    @SerializedName("ticket_status")
    public String ticket_status;
    @SerializedName("value_paid")
    public String value_paid;
    @SerializedName("lugar_id")
    public String lugar_id;
    @SerializedName("lugar_name")
    public String lugar_name;
    @SerializedName("lugar_direccion")
    public String lugar_direccion;
    @SerializedName("lugar_lat")
    public String lugar_lat;
    @SerializedName("lugar_lng")
    public String lugar_lng;
    @SerializedName("lugar_phone")
    public String lugar_phone;
    @SerializedName("name")
    public String name;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("door_open")
    public String door_open;
    @SerializedName("door_close")
    public String door_close;
    @SerializedName("day")
    public String day;
    @SerializedName("restrictions")
    public String restrictions;

    /**
     * With no annotation, Gson matches this field by its own name, tipo_tiquete; when the reply
     * lacks that key it stays 0.
     */
    public int tipo_tiquete;
}
