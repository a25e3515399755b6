// Stands in for the app's backend server (a server that can't be had), on the JDK's
// com.sun.net.httpserver. It answers the form posts to "/" (fields option and task, the strings of
// DataService), the payment page /index.php/component/planapp/ (a billing stand-in that answers
// unpaid unless a test marked the order paid) and the placeholder images /img/NAME.png.
// Run from the repository root (G = the gson jar, e.g. $HOME/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar):
//   javac -d /tmp/backend -cp "$G" stubs/backend/*.java && java -cp "/tmp/backend:stubs:$G" backend.BackendServer [port]
// (port 8080 when none is given; it prints the URL it answers on).
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private final HttpServer servidor;
    private final ExecutorService hilos = Executors.newFixedThreadPool(4);
    private final Estado estado = new Estado(Estado.cargarDatos());
    private final Map<String, byte[]> imagenes = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private BackendServer(int puerto) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.setExecutor(hilos);
        servidor.start();
    }

    /** Arranca en 127.0.0.1 y el puerto dado (0: uno libre), con el estado recien sembrado de datos.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return servidor.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", el valor para DataService.URL_SERVICIO. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        servidor.stop(0);
        hilos.shutdownNow();
    }

    /**
     * Solo para pruebas: la pasarela aprueba el pago de esa orden. Hace los tiquetes (usando el credito
     * que haya) y la pagina de pago de esa orden responde {"estado":"2"} una vez. false si la compra no
     * cabe (agotado, sobre el limite por compra, usuario o evento desconocido).
     */
    public boolean marcarPagado(String uid, String eid, int cantidad) {
        return estado.marcarPagado(uid, eid, cantidad);
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.url());
    }

    private void atender(HttpExchange x) throws IOException {
        try {
            String ruta = x.getRequestURI().getPath();
            String host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            Map<String, List<String>> campos = new LinkedHashMap<>();
            leerCampos(x.getRequestURI().getRawQuery(), null, campos);
            if (ruta.startsWith("/img/") && ruta.endsWith(".png")) {
                responder(x, 200, "image/png", imagen(ruta.substring(5, ruta.length() - 4)));
            } else if (ruta.startsWith("/index.php/component/planapp")) {
                // La pasarela: redirige a planapp://compra#{"estado":"1"} (no pagado) o "2" (pagado).
                boolean pagado = estado.consumirPago(p(campos, "uid"), p(campos, "eid"), p(campos, "cantidad"));
                String destino = "planapp://compra#{\"estado\":\"" + (pagado ? "2" : "1") + "\"}";
                x.getResponseHeaders().set("Location", destino);
                responder(x, 302, "text/html; charset=utf-8",
                        ("<html><body><a href='" + destino + "'>Continuar</a></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (ruta.equals("/") || ruta.equals("/index.php")) {
                leerCampos(new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
                        charset(x.getRequestHeaders().getFirst("Content-Type")), campos);
                byte[] json = gson.toJson(estado.tarea(campos, base)).getBytes(StandardCharsets.UTF_8);
                responder(x, 200, "application/json; charset=utf-8", json);
            } else {
                responder(x, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] json = gson.toJson(Estado.o("result", 1, "msg", "Error del servidor")).getBytes(StandardCharsets.UTF_8);
            responder(x, 500, "application/json; charset=utf-8", json);
        } finally {
            x.close();
        }
    }

    private static void responder(HttpExchange x, int codigo, String tipo, byte[] cuerpo) throws IOException {
        x.getResponseHeaders().set("Content-Type", tipo);
        x.sendResponseHeaders(codigo, cuerpo.length);
        x.getResponseBody().write(cuerpo);
    }

    /** Un PNG liso de 320x200, de un color propio de cada nombre. */
    private byte[] imagen(String nombre) {
        return imagenes.computeIfAbsent(nombre, n -> {
            BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            int color = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
            for (int y = 0; y < 200; y++) for (int xx = 0; xx < 320; xx++) img.setRGB(xx, y, color);
            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", salida);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return salida.toByteArray();
        });
    }

    /**
     * Campos de un query o de un cuerpo x-www-form-urlencoded; los repetidos (amigos[]) se juntan. Sin
     * charset declarado se lee UTF-8, o ISO-8859-1 (el de UrlEncodedFormEntity) si no es UTF-8 valido.
     */
    private static void leerCampos(String texto, Charset charset, Map<String, List<String>> campos) {
        if (texto == null) return;
        for (String par : texto.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String llave = decodificar(i < 0 ? par : par.substring(0, i), charset);
            campos.computeIfAbsent(llave, k -> new ArrayList<>()).add(i < 0 ? "" : decodificar(par.substring(i + 1), charset));
        }
    }

    private static String decodificar(String s, Charset charset) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') bytes.write(' ');
            else if (c == '%' && i + 2 < s.length()) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else bytes.write(c);
        }
        byte[] b = bytes.toByteArray();
        if (charset != null) return new String(b, charset);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    private static Charset charset(String contentType) {
        if (contentType == null) return null;
        for (String parte : contentType.split(";")) {
            String t = parte.trim();
            if (t.toLowerCase().startsWith("charset=")) {
                try {
                    return Charset.forName(t.substring(8).replace("\"", "").trim());
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static String p(Map<String, List<String>> campos, String campo) {
        List<String> v = campos.get(campo);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }
}
