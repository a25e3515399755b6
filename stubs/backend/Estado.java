// Stands in for the app's backend server (a server that can't be had): the state it keeps in
// memory and the rules of every task the app's Servicios/* classes post. Seeded from datos.json;
// users, likes, views, tickets, credit, codes, invitations, friend lists, preferences, cities,
// suggestions, contact messages and device tokens come from the requests.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

class Estado {

    // Tipos del archivo de datos: los nombres de campo son las llaves de datos.json.
    static class Datos { Config config; List<Categoria> categorias; List<Ciudad> ciudades; List<Evento> eventos; }
    static class Config { int precio_cupon; int precio_cupon_redimido; }
    static class Categoria { int id; String nombre, imagen; }
    static class Ciudad { String id, name, state, imagen; }
    static class Lugar { String id, name, direccion, lat, lng, phone; }
    static class Imagen { String imagen, ordering, youtube, tipo; }
    static class Accion { String titulo, imagen; }
    static class Evento {
        String id, name, subtitle, description, hora, door_open, door_close, plan_app_price, regular_price,
                restrictions, ticket_pass;
        int id_categoria, dias, available_tickets, max_ticket_per_purchase;
        Lugar lugar;
        List<Imagen> imagenes;
        Accion accion;
        transient LocalDate fecha;
    }

    static class Usuario {
        String uid, name = "", lastname = "", email = "", password = "", phone = "", id_ciudad = "", gender = "",
                birthday = "0000-00-00", id_facebook = "";
        int credito;
        boolean redimio;
        Set<Integer> categorias = new TreeSet<>();
        List<String> amigos = new ArrayList<>();
        Map<String, LocalDateTime> likes = new LinkedHashMap<>();
    }
    static class Tiquete { int id; String uid, eid, valor, estado = "1"; }
    static class Compra { String uid, eid; int cantidad; LocalDateTime fecha; }

    /** Un fallo de una tarea: se responde result 1 con este msg. */
    static class Falla extends RuntimeException {
        Falla(String msg) { super(msg); }
    }

    private final Datos datos;
    private final Map<String, Evento> eventos = new LinkedHashMap<>();
    private final Map<String, Usuario> usuarios = new LinkedHashMap<>();
    private final List<Tiquete> tiquetes = new ArrayList<>();
    private final List<Compra> compras = new ArrayList<>();
    private final Map<String, Integer> vistas = new LinkedHashMap<>();
    private final Map<String, Set<String>> invitaciones = new LinkedHashMap<>();
    private final List<String[]> sugerencias = new ArrayList<>();
    private final List<String[]> mensajes = new ArrayList<>();
    private final Map<String, String[]> tokens = new LinkedHashMap<>();
    private final Set<String> pagados = new LinkedHashSet<>();
    private int ultimoUid, ultimoTid;

    Estado(Datos datos) {
        this.datos = datos;
        LocalDate hoy = LocalDate.now();
        for (Evento e : datos.eventos) {
            e.fecha = hoy.plusDays(e.dias);
            eventos.put(e.id, e);
        }
    }

    /** Lee datos.json del class path (/backend/datos.json) o, si no esta, de stubs/backend/datos.json. */
    static Datos cargarDatos() {
        try (InputStream recurso = Estado.class.getResourceAsStream("/backend/datos.json");
             InputStream in = recurso != null ? recurso : Files.newInputStream(Paths.get("stubs/backend/datos.json"));
             Reader lector = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(lector, Datos.class);
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo leer datos.json", e);
        }
    }

    // ---------------------------------------------------------------- tareas

    /** Atiende una tarea (campos option y task del formulario) y da la respuesta como mapa JSON. */
    synchronized Map<String, Object> tarea(Map<String, List<String>> f, String base) {
        try {
            String option = p(f, "option"), task = p(f, "task");
            if (option.equals("com_push")) {
                if (task.equals("set_token")) return setToken(f);
                if (task.equals("remove_token")) return quitarToken(f);
            } else if (option.equals("com_planapp")) {
                switch (task) {
                    case "registro_correo": return registroCorreo(f);
                    case "login_correo": return loginCorreo(f);
                    case "reset_password": return resetPassword(f);
                    case "registro_facebook": return registroFacebook(f);
                    case "update": return actualizar(f);
                    case "eventos": return eventos(f, base);
                    case "categorias": return categorias(null, false, base);
                    case "preferencias": return categorias(usuarios.get(p(f, "uid")), true, base);
                    case "setcategorias": return setCategorias(f);
                    case "ciudades": return ciudades(f, base);
                    case "set_ciudad": return setCiudad(f);
                    case "sugerir_ciudad": return sugerirCiudad(f);
                    case "credito": return credito(f);
                    case "r_codigo": return redimirCodigo(f);
                    case "orden": return orden(f);
                    case "tiquete": return tiquetes(f);
                    case "redimir": return redimir(f);
                    case "favorito": return favorito(f);
                    case "set_lista_amigos": return listaAmigos(f);
                    case "set_invitar_amigos": return invitarAmigos(f);
                    case "get_amigos_invitados": return amigosInvitados(f);
                    case "contacto": return contacto(f);
                    default: break;
                }
            }
            throw new Falla("Tarea desconocida: " + option + " / " + task);
        } catch (Falla x) {
            return o("result", 1, "msg", x.getMessage());
        }
    }

    private Map<String, Object> registroCorreo(Map<String, List<String>> f) {
        String email = p(f, "jform[email]").trim(), clave = p(f, "jform[password1]");
        if (!correoValido(email)) throw new Falla("El correo no es válido");
        if (porCorreo(email) != null) throw new Falla("El correo ya está registrado");
        if (clave.isEmpty()) throw new Falla("La contraseña no puede estar vacía");
        if (!clave.equals(p(f, "jform[password2]"))) throw new Falla("Las contraseñas no coinciden");
        Usuario u = nuevoUsuario();
        u.email = email;
        u.name = email;
        u.password = clave;
        return ok("Registro exitoso", "user", perfil(u));
    }

    private Map<String, Object> loginCorreo(Map<String, List<String>> f) {
        Usuario u = porCorreo(p(f, "jform[email]"));
        if (u == null) throw new Falla("El correo no está registrado");
        if (u.password.isEmpty() || !u.password.equals(p(f, "jform[password]")))
            throw new Falla("La contraseña es incorrecta");
        return ok("Bienvenido", "user", perfil(u));
    }

    private Map<String, Object> resetPassword(Map<String, List<String>> f) {
        Usuario u = porCorreo(p(f, "jform[email]"));
        if (u == null) throw new Falla("El correo no está registrado");
        return ok("Te enviamos un correo a " + u.email + " para restablecer tu contraseña");
    }

    private Map<String, Object> registroFacebook(Map<String, List<String>> f) {
        String id = p(f, "user[id]").trim();
        if (id.isEmpty()) throw new Falla("No se recibió el usuario de Facebook");
        Usuario u = usuarios.values().stream().filter(x -> x.id_facebook.equals(id)).findFirst().orElse(null);
        if (u == null) {
            String email = p(f, "user[email]").trim();
            u = email.isEmpty() ? null : porCorreo(email);
            if (u == null) {
                u = nuevoUsuario();
                u.email = email;
            }
            if (u.name.isEmpty() || u.name.equals(u.email)) {
                u.name = p(f, "user[name]");
                u.lastname = p(f, "user[last_name]");
            }
            if (u.gender.isEmpty()) u.gender = p(f, "user[gender]");
            u.id_facebook = id;
        }
        return ok("Bienvenido", "user", perfil(u));
    }

    private Map<String, Object> actualizar(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "jform[uid]"));
        String email = p(f, "jform[email]").trim(), clave = p(f, "jform[password1]");
        if (p(f, "jform[name]").trim().isEmpty()) throw new Falla("El nombre no puede estar vacío");
        if (!correoValido(email)) throw new Falla("El correo no es válido");
        Usuario otro = porCorreo(email);
        if (otro != null && otro != u) throw new Falla("El correo ya está registrado");
        if (!clave.isEmpty() && !clave.equals(p(f, "jform[password2]")))
            throw new Falla("Las contraseñas no coinciden");
        u.name = p(f, "jform[name]").trim();
        u.lastname = p(f, "jform[lastname]").trim();
        u.email = email;
        u.phone = p(f, "jform[phone]").trim();
        if (!p(f, "jform[gender]").isEmpty()) u.gender = p(f, "jform[gender]");
        if (!p(f, "jform[birthday]").isEmpty()) u.birthday = p(f, "jform[birthday]");
        if (!clave.isEmpty()) u.password = clave;
        return ok("Datos actualizados.", "user", perfil(u));
    }

    private Map<String, Object> eventos(Map<String, List<String>> f, String base) {
        Usuario u = usuarios.get(p(f, "uid"));
        String tipo = p(f, "tipo"), id = p(f, "id_tipo");
        LocalDate hoy = LocalDate.now();
        List<Evento> lista;
        if (tipo.equals("e")) {
            lista = List.of(evento(id));
        } else {
            lista = eventos.values().stream()
                    .filter(e -> !e.fecha.isBefore(hoy))
                    .filter(e -> {
                        switch (tipo) {
                            case "fecha":
                                if (id.equals("1")) return e.fecha.equals(hoy);
                                if (id.equals("2")) return e.fecha.equals(hoy.plusDays(1));
                                return e.fecha.isBefore(hoy.plusDays(7));
                            case "categoria": return String.valueOf(e.id_categoria).equals(id);
                            case "like_evento": return u != null && u.likes.containsKey(e.id);
                            default: return true; // sin filtro, "ubicacion" y otros: todos
                        }
                    })
                    .sorted(Comparator.comparing((Evento e) -> e.fecha).thenComparing(e -> e.hora))
                    .collect(Collectors.toList());
        }
        List<Object> salida = new ArrayList<>();
        for (Evento e : lista) salida.add(eventoJson(e, u, base));
        return ok("", "eventos", salida);
    }

    private Map<String, Object> categorias(Usuario u, boolean conInteres, String base) {
        List<Object> salida = new ArrayList<>();
        for (Categoria c : datos.categorias) {
            Map<String, Object> m = o("id", c.id, "nombre", c.nombre, "imagen", imagen(base, c.imagen));
            if (conInteres) m.put("interested", u != null && u.categorias.contains(c.id) ? 1 : 0);
            salida.add(m);
        }
        return ok("", "categorias", salida);
    }

    private Map<String, Object> setCategorias(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "uid"));
        String cid = p(f, "cid"), activar = p(f, "activar");
        Categoria c = datos.categorias.stream().filter(x -> String.valueOf(x.id).equals(cid)).findFirst()
                .orElseThrow(() -> new Falla("La categoría no existe"));
        if (activar.equals("1")) u.categorias.add(c.id);
        else u.categorias.remove(c.id);
        return ok(activar.equals("1") ? "Categoría activada" : "Categoría desactivada", "cid", cid, "activar", activar);
    }

    private Map<String, Object> ciudades(Map<String, List<String>> f, String base) {
        Usuario u = usuarios.get(p(f, "uid"));
        List<Object> salida = new ArrayList<>();
        for (Ciudad c : datos.ciudades) {
            boolean activa = u != null && c.id.equals(u.id_ciudad);
            salida.add(o("id", c.id, "name", c.name, "state", c.state, "imagen", imagen(base, c.imagen),
                    "activa", activa ? "1" : "0"));
        }
        return ok("", "ciudades", salida);
    }

    private Map<String, Object> setCiudad(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "uid"));
        Ciudad c = datos.ciudades.stream().filter(x -> x.id.equals(p(f, "cid"))).findFirst()
                .orElseThrow(() -> new Falla("La ciudad no existe"));
        u.id_ciudad = c.id;
        return ok("Tu ciudad ahora es " + c.name);
    }

    private Map<String, Object> sugerirCiudad(Map<String, List<String>> f) {
        String ciudad = p(f, "ciudad").trim();
        if (ciudad.isEmpty()) throw new Falla("Escribe el nombre de la ciudad");
        sugerencias.add(new String[]{p(f, "uid"), ciudad});
        return ok("Gracias, tendremos en cuenta tu sugerencia de " + ciudad);
    }

    private Map<String, Object> credito(Map<String, List<String>> f) {
        String uid = p(f, "uid");
        Usuario u = uid.isEmpty() || uid.equals("0") ? new Usuario() : usuario(uid); // invitado: sin credito
        return ok("", "valor", u.credito, "redimio", u.redimio ? "1" : "0",
                "precio_cupon", String.valueOf(datos.config.precio_cupon),
                "precio_cupon_redimido", String.valueOf(datos.config.precio_cupon_redimido));
    }

    private Map<String, Object> redimirCodigo(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "uid"));
        String codigo = p(f, "codigo").trim().toUpperCase();
        int i = codigo.lastIndexOf("MILENOR");
        Usuario dueno = i < 0 ? null : usuarios.get(codigo.substring(i + "MILENOR".length()));
        if (dueno == null || !codigo(dueno).equals(codigo)) throw new Falla("El código no es válido");
        if (dueno == u) throw new Falla("No puedes redimir tu propio código");
        if (u.redimio) throw new Falla("Ya redimiste un código");
        u.redimio = true;
        u.credito += datos.config.precio_cupon;
        dueno.credito += datos.config.precio_cupon_redimido;
        return ok("Código redimido", "valor", u.credito);
    }

    private Map<String, Object> orden(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "uid"));
        Evento e = evento(p(f, "eid"));
        int cantidad = entero(p(f, "cantidad"));
        validarCompra(e, cantidad);
        int total = precio(e) * cantidad;
        if (u.credito < total) throw new Falla("Tu crédito no alcanza para esta compra");
        u.credito -= total;
        crearTiquetes(u, e, cantidad);
        return ok("Tu compra ha sido exitosa: " + cantidad + (cantidad == 1 ? " tiquete" : " tiquetes") + " para "
                + e.name + ". Tus tiquetes se encuentran en tu perfil.");
    }

    /** Pago aprobado por la pasarela (solo lo llama una prueba): hace los tiquetes y deja la orden pagada. */
    synchronized boolean marcarPagado(String uid, String eid, int cantidad) {
        try {
            Usuario u = usuario(uid);
            Evento e = evento(eid);
            validarCompra(e, cantidad);
            u.credito -= Math.min(u.credito, precio(e) * cantidad);
            crearTiquetes(u, e, cantidad);
            pagados.add(uid + "|" + eid + "|" + cantidad);
            return true;
        } catch (Falla x) {
            return false;
        }
    }

    /** La pagina de pago: true (y la orden queda atendida) solo si esa orden fue marcada pagada. */
    synchronized boolean consumirPago(String uid, String eid, String cantidad) {
        return pagados.remove(uid + "|" + eid + "|" + cantidad);
    }

    private Map<String, Object> tiquetes(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "uid"));
        List<Object> salida = new ArrayList<>();
        for (int i = tiquetes.size() - 1; i >= 0; i--) {
            Tiquete t = tiquetes.get(i);
            if (!t.uid.equals(u.uid)) continue;
            Evento e = eventos.get(t.eid);
            salida.add(o("id", String.valueOf(t.id), "id_event", e.id, "ticket_pass", e.ticket_pass,
                    "ticket_status", t.estado, "value_paid", t.valor, "lugar_id", e.lugar.id,
                    "lugar_name", e.lugar.name, "lugar_direccion", e.lugar.direccion, "lugar_lat", e.lugar.lat,
                    "lugar_lng", e.lugar.lng, "lugar_phone", e.lugar.phone, "name", e.name, "subtitle", e.subtitle,
                    "door_open", e.door_open, "door_close", e.door_close, "day", dia(e),
                    "restrictions", e.restrictions));
        }
        return ok("", "tiquetes", salida);
    }

    private Map<String, Object> redimir(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "uid"));
        Tiquete t = tiquetes.stream().filter(x -> String.valueOf(x.id).equals(p(f, "tid")) && x.uid.equals(u.uid))
                .findFirst().orElseThrow(() -> new Falla("El tiquete no existe"));
        if (t.estado.equals("2")) throw new Falla("Este tiquete ya fue redimido");
        t.estado = "2";
        return ok("Tiquete redimido");
    }

    private Map<String, Object> favorito(Map<String, List<String>> f) {
        Evento e = evento(p(f, "tid"));
        String tipo = p(f, "tipo");
        if (tipo.equals("view")) {
            vistas.merge(e.id, 1, Integer::sum);
            return ok("Visita registrada");
        }
        if (!tipo.equals("like")) throw new Falla("Tipo no válido");
        Usuario u = usuario(p(f, "uid"));
        if (p(f, "eliminar").equals("1")) {
            u.likes.remove(e.id);
            return ok("Ya no te gusta " + e.name);
        }
        u.likes.putIfAbsent(e.id, LocalDateTime.now());
        return ok("Te gusta " + e.name);
    }

    private Map<String, Object> listaAmigos(Map<String, List<String>> f) {
        List<String> ids = f.getOrDefault("amigos[]", List.of());
        Usuario u = usuarios.get(p(f, "uid"));
        if (u != null) u.amigos = new ArrayList<>(ids);
        // Lo que hicieron esos amigos: compras y gustos, lo mas reciente primero.
        List<Object[]> hechos = new ArrayList<>();
        for (Usuario a : usuarios.values()) {
            if (a.id_facebook.isEmpty() || !ids.contains(a.id_facebook)) continue;
            for (Compra c : compras) {
                if (c.uid.equals(a.uid)) hechos.add(new Object[]{c.fecha, nombre(a) + " compró " + c.cantidad
                        + (c.cantidad == 1 ? " tiquete" : " tiquetes") + " para " + eventos.get(c.eid).name});
            }
            a.likes.forEach((eid, fecha) -> hechos.add(new Object[]{fecha,
                    "A " + nombre(a) + " le gusta " + eventos.get(eid).name}));
        }
        hechos.sort((x, y) -> ((LocalDateTime) y[0]).compareTo((LocalDateTime) x[0]));
        List<Object> salida = new ArrayList<>();
        for (Object[] h : hechos) salida.add(o("dato", h[1], "fecha", ((LocalDateTime) h[0]).toLocalDate().toString()));
        return ok("", "amigos", salida);
    }

    private Map<String, Object> invitarAmigos(Map<String, List<String>> f) {
        Usuario u = usuario(p(f, "uid"));
        Evento e = evento(p(f, "eid"));
        List<String> ids = f.getOrDefault("amigos[]", List.of());
        if (ids.isEmpty()) throw new Falla("Selecciona al menos un amigo");
        invitaciones.computeIfAbsent(u.uid + "|" + e.id, k -> new LinkedHashSet<>()).addAll(ids);
        return ok("Invitación enviada");
    }

    private Map<String, Object> amigosInvitados(Map<String, List<String>> f) {
        String eid = p(f, "eid");
        List<Object> salida = new ArrayList<>();
        for (String idf : invitaciones.getOrDefault(p(f, "uid") + "|" + eid, Set.of())) {
            Usuario a = usuarios.values().stream().filter(x -> x.id_facebook.equals(idf)).findFirst().orElse(null);
            boolean va = a != null && tiquetes.stream().anyMatch(t -> t.uid.equals(a.uid) && t.eid.equals(eid));
            salida.add(o("nombre", a != null ? nombre(a) : "Amigo de Facebook", "idf", idf,
                    "accion", va ? "Asistirá" : "Invitado"));
        }
        return ok("", "amigos", salida);
    }

    private Map<String, Object> contacto(Map<String, List<String>> f) {
        String mensaje = p(f, "mensaje").trim();
        if (mensaje.isEmpty()) throw new Falla("El mensaje no puede estar vacío");
        mensajes.add(new String[]{p(f, "uid"), p(f, "asunto"), mensaje});
        return ok("Gracias por escribirnos, pronto te responderemos");
    }

    private Map<String, Object> setToken(Map<String, List<String>> f) {
        String token = p(f, "token");
        if (token.isEmpty()) throw new Falla("Falta el token del dispositivo");
        tokens.put(token, new String[]{p(f, "id_user"), p(f, "tipo")});
        return ok("Dispositivo registrado");
    }

    private Map<String, Object> quitarToken(Map<String, List<String>> f) {
        if (tokens.remove(p(f, "token")) == null) throw new Falla("El dispositivo no estaba registrado");
        return ok("Dispositivo eliminado");
    }

    // ---------------------------------------------------------------- ayudas

    private void validarCompra(Evento e, int cantidad) {
        int quedan = e.available_tickets - vendidos(e.id);
        if (quedan <= 0) throw new Falla("Los tiquetes para este evento están agotados");
        if (cantidad < 1) throw new Falla("La cantidad de tiquetes no es válida");
        if (cantidad > e.max_ticket_per_purchase)
            throw new Falla("Solo puedes comprar " + e.max_ticket_per_purchase + " tiquetes por compra");
        if (cantidad > quedan) throw new Falla("Solo quedan " + quedan + " tiquetes para este evento");
    }

    private void crearTiquetes(Usuario u, Evento e, int cantidad) {
        for (int i = 0; i < cantidad; i++) {
            Tiquete t = new Tiquete();
            t.id = ++ultimoTid;
            t.uid = u.uid;
            t.eid = e.id;
            t.valor = e.plan_app_price;
            tiquetes.add(t);
        }
        Compra c = new Compra();
        c.uid = u.uid;
        c.eid = e.id;
        c.cantidad = cantidad;
        c.fecha = LocalDateTime.now();
        compras.add(c);
    }

    private Map<String, Object> eventoJson(Evento e, Usuario u, String base) {
        List<Object> imagenes = new ArrayList<>();
        for (Imagen i : e.imagenes)
            imagenes.add(o("imagen", imagen(base, i.imagen), "ordering", i.ordering, "youtube", i.youtube, "tipo", i.tipo));
        int vendidos = vendidos(e.id);
        String categoria = datos.categorias.stream().filter(c -> c.id == e.id_categoria).map(c -> c.nombre)
                .findFirst().orElse("");
        return o("id_categoria", String.valueOf(e.id_categoria), "nombre_categoria", categoria, "id", e.id,
                "name", e.name, "subtitle", e.subtitle, "description", e.description, "door_open", e.door_open,
                "door_close", e.door_close, "day", dia(e), "plan_app_price", e.plan_app_price,
                "regular_price", e.regular_price, "restrictions", e.restrictions, "lugar_name", e.lugar.name,
                "lugar_direccion", e.lugar.direccion, "lugar_lat", e.lugar.lat, "lugar_lng", e.lugar.lng,
                "lugar_phone", e.lugar.phone, "ticket_pass", e.ticket_pass, "available_tickets", e.available_tickets,
                "max_ticket_per_purchase", e.max_ticket_per_purchase, "imagenes", imagenes,
                "accion", o("titulo", e.accion.titulo.replace("{asistentes}", String.valueOf(vendidos)),
                        "imagen", imagen(base, e.accion.imagen)),
                "favorito", u != null && u.likes.containsKey(e.id) ? 1 : 0, "tickets_used", vendidos);
    }

    private Map<String, Object> perfil(Usuario u) {
        return o("uid", u.uid, "name", u.name, "lastname", u.lastname, "email", u.email, "phone", u.phone,
                "id_ciudad", u.id_ciudad, "gender", u.gender, "birthday", u.birthday, "reward_code", codigo(u),
                "id_twitter", "", "id_facebook", u.id_facebook);
    }

    /** El codigo de referido como lo muestra MiCredito: NOMBRE (antes de una '@') + "MILENOR" + uid. */
    private static String codigo(Usuario u) {
        String[] partes = u.name.split("@");
        return (partes.length > 1 ? partes[0] : u.name).toUpperCase() + "MILENOR" + u.uid;
    }

    private Usuario nuevoUsuario() {
        Usuario u = new Usuario();
        u.uid = String.valueOf(++ultimoUid);
        usuarios.put(u.uid, u);
        return u;
    }

    private Usuario usuario(String uid) {
        Usuario u = usuarios.get(uid);
        if (u == null) throw new Falla(uid.isEmpty() || uid.equals("0") ? "Debes iniciar sesión" : "El usuario no existe");
        return u;
    }

    private Usuario porCorreo(String email) {
        String buscado = email.trim();
        if (buscado.isEmpty()) return null;
        return usuarios.values().stream().filter(u -> u.email.equalsIgnoreCase(buscado)).findFirst().orElse(null);
    }

    private Evento evento(String eid) {
        Evento e = eventos.get(eid);
        if (e == null) throw new Falla("El evento no existe");
        return e;
    }

    private int vendidos(String eid) {
        return (int) tiquetes.stream().filter(t -> t.eid.equals(eid)).count();
    }

    private static int precio(Evento e) {
        return Integer.parseInt(e.plan_app_price);
    }

    private static String dia(Evento e) {
        return e.fecha + " " + e.hora;
    }

    private static String nombre(Usuario u) {
        return (u.name + " " + u.lastname).trim();
    }

    private static String imagen(String base, String nombre) {
        return nombre == null || nombre.isEmpty() ? "" : base + "img/" + nombre + ".png";
    }

    private static boolean correoValido(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static int entero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String p(Map<String, List<String>> f, String campo) {
        List<String> v = f.get(campo);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    static Map<String, Object> o(Object... llavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < llavesValores.length; i += 2) m.put((String) llavesValores[i], llavesValores[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object... llavesValores) {
        Map<String, Object> m = o("result", 2, "msg", msg);
        m.putAll(o(llavesValores));
        return m;
    }
}
