/*
 * Gson reply for a tickets request: an int result code plus the tiquetes list of OneTickets
 * entries.
 */
package co.milenor.planapp.Objetos.Tickets;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneResultTickes {
    @SerializedName("result")
    public int result;
    @SerializedName("tiquetes")
    public List<OneTickets> tiquetes;
}
