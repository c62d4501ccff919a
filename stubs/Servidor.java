// Servidor de sustitución del web service de la app, solo para pruebas y desarrollo: no es el
// servidor real. Sirve por HTTPS en 127.0.0.1:443 las rutas /webservice/*.php que llama la app y la
// página del contrato. Las respuestas se calculan con los campos del formulario y los datos de
// stubs/datos.txt, y van cifradas como las descifra MCrypt (AES/CBC/PKCS5, en hexadecimal), salvo
// medication_plan.php, que va en JSON plano. Una lista vacía se responde sin cuerpo.
// Uso, desde la raíz del proyecto: java stubs/Servidor.java
// (stubs/hosts y stubs/servidor.p12 llevan los nombres de la app a esta máquina; ver README.md)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {

    // La misma clave y el mismo vector que MCrypt.
    static final String CLAVE = "b7Q2xLm9Tz4vWc1R", IV = "p5Hn8Ke3Ja6Ud0Ys";
    static final char[] CLAVE_ALMACEN = "mifarmadosis".toCharArray();
    static final String CONTRATO = "<html><body><h1>Contrato de uso</h1>"
            + "<p>El paciente acepta que la aplicación muestre su plan de medicación.</p></body></html>";

    static final Map<String, List<String[]>> datos = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String linea : Files.readAllLines(Path.of("stubs/datos.txt"))) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] campos = linea.split("\\|", -1);
            datos.computeIfAbsent(campos[0], k -> new ArrayList<>()).add(campos);
        }
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs/servidor.p12"))) {
            almacen.load(in, CLAVE_ALMACEN);
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, CLAVE_ALMACEN);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(claves.getKeyManagers(), null, null);

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(tls));
        servidor.createContext("/", Servidor::atender);
        // Un hilo por conexión: la comprobación de conexión de la app abre conexiones que no cierra.
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.start();
        System.out.println("Servidor de sustitución en https://127.0.0.1:443");
    }

    static void atender(HttpExchange peticion) {
        String ruta = peticion.getRequestURI().getPath();
        int codigo = 200;
        String texto;
        try {
            if (peticion.getRequestMethod().equals("GET")) {
                // La comprobación de conexión abre la raíz de www.pastillero.example.
                texto = ruta.equals("/contrato/index_generic1.html") ? CONTRATO : "<html><body>OK</body></html>";
                peticion.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            } else {
                Map<String, String> f = formulario(new String(peticion.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                String nombre = ruta.substring(ruta.lastIndexOf('/') + 1);
                texto = switch (nombre) {
                    case "user_verification.php" -> verificarUsuario(f.get("username"), f.get("password"));
                    case "user_hours.php" -> horas(f.get("idPaciente"), f.get("fecha"));
                    case "user_medication.php" -> medicacion(f.get("idPaciente"), f.get("fecha"), f.get("hora"));
                    case "interacciones.php" -> interacciones(f.get("id_p"));
                    case "meds_by_installation.php" -> buscar(f.get("keysearch"));
                    case "get_pattent_number.php" -> documentos(f.get("med_id"));
                    case "medication_plan.php" -> planSemanal(f.get("idMedicacion"), f.get("idTipo"));
                    default -> null;
                };
                if (texto == null) {
                    codigo = 404;
                    texto = "";
                } else if (texto.equals("[]")) {
                    texto = "";
                } else if (!nombre.equals("medication_plan.php")) {
                    texto = cifrar(texto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            codigo = 500;
            texto = "";
        }
        try (OutputStream salida = peticion.getResponseBody()) {
            byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_8);
            peticion.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
            salida.write(cuerpo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // username es el mail del paciente.
    static String verificarUsuario(String mail, String clave) {
        for (String[] p : lista("paciente")) {
            if (p[2].equals(mail) && p[3].equals(clave)) {
                return "[" + objeto("respuesta", "TRUE") + "," + objeto("nombre", p[4]) + "," + objeto("apellidos", p[5])
                        + "," + objeto("alergias", p[6]) + "," + objeto("sexo", p[7]) + "," + objeto("mail", p[2])
                        + "," + objeto("telefono", p[8]) + "," + objeto("DNI", p[9]) + "," + objeto("FechaNacimiento", p[10])
                        + "," + objeto("SeguridadSocial", p[11]) + "," + objeto("Notas", p[12]) + "," + objeto("id_paciente", p[1]) + "]";
            }
        }
        return "[" + objeto("respuesta", "FALSE") + "]";
    }

    static String horas(String idPaciente, String fecha) {
        TreeSet<String> horas = new TreeSet<>();
        for (String[] m : lista("medicacion")) {
            if (m[2].equals(idPaciente) && activa(m, fecha)) horas.addAll(tomas(m).keySet());
        }
        List<String> lista = new ArrayList<>();
        for (String hora : horas) lista.add(objeto("hora", hora));
        return "[" + String.join(",", lista) + "]";
    }

    // Con fecha y hora, solo las medicaciones que tienen una toma entonces, con la dosis de esa toma.
    static String medicacion(String idPaciente, String fecha, String hora) {
        boolean porToma = fecha != null && hora != null;
        List<String> lista = new ArrayList<>();
        for (String[] m : lista("medicacion")) {
            if (!m[2].equals(idPaciente)) continue;
            Map<String, String> tomas = tomas(m);
            if (porToma && !(activa(m, fecha) && tomas.containsKey(hora))) continue;
            String dosis = porToma ? tomas.get(hora) : String.join(", ", tomas.entrySet().stream().map(t -> t.getKey() + ": " + t.getValue()).toList());
            String[] f = farmaco(m[3]);
            lista.add("[" + objeto("ID", m[1]) + "," + objeto("codigo", m[3]) + "," + objeto("nombre", f[2])
                    + "," + objeto("fechainicio", m[4]) + "," + objeto("fechafin", m[5]) + "," + objeto("id_t", m[6])
                    + "," + objeto("enlistable", m[7]) + "," + objeto("Nota", m[8]) + "," + objeto("fichatecnica", documento(f[3]))
                    + "," + objeto("prospecto", documento(f[4])) + "," + objeto("dosis", dosis) + "]");
        }
        return "[" + String.join(",", lista) + "]";
    }

    static String interacciones(String idPaciente) {
        List<String> codigos = new ArrayList<>();
        for (String[] m : lista("medicacion")) if (m[2].equals(idPaciente)) codigos.add(m[3]);
        List<String> lista = new ArrayList<>();
        for (String[] i : lista("interaccion")) {
            if (codigos.contains(i[1]) && codigos.contains(i[2])) {
                lista.add("{\"efecto\":" + texto(i[3]) + ",\"med1\":" + texto(farmaco(i[1])[2]) + ",\"med2\":" + texto(farmaco(i[2])[2]) + "}");
            }
        }
        return "[" + String.join(",", lista) + "]";
    }

    static String buscar(String clave) {
        String buscada = clave.toLowerCase(Locale.ROOT);
        List<String> lista = new ArrayList<>();
        for (String[] f : lista("farmaco")) {
            if (f[2].toLowerCase(Locale.ROOT).contains(buscada)) {
                lista.add("{\"codigo\":" + texto(f[1]) + ",\"nombre\":" + texto(f[2]) + "}");
            }
        }
        return "[" + String.join(",", lista) + "]";
    }

    static String documentos(String codigo) {
        String[] f = farmaco(codigo);
        // Aquí un documento que falta va como "": MedsDetailView no abre nada entonces.
        return f == null ? "[]" : "{\"url_ficha\":" + texto(f[3]) + ",\"url_prospecto\":" + texto(f[4]) + "}";
    }

    // Una fila por día de la semana y toma: [{"dia":1},{"momento":"08:00"},{"dosis":"1"}].
    static String planSemanal(String idMedicacion, String idTipo) {
        List<String> lista = new ArrayList<>();
        for (String[] m : lista("medicacion")) {
            if (!m[1].equals(idMedicacion) || !m[6].equals(idTipo)) continue;
            for (char dia : m[9].toCharArray()) {
                for (Map.Entry<String, String> toma : tomas(m).entrySet()) {
                    lista.add("[{\"dia\":" + dia + "}," + objeto("momento", toma.getKey()) + "," + objeto("dosis", toma.getValue()) + "]");
                }
            }
        }
        return "[" + String.join(",", lista) + "]";
    }

    // fecha en yyyyMMdd: dentro de las fechas de la medicación y en uno de sus días de la semana.
    static boolean activa(String[] m, String fecha) {
        LocalDate dia = LocalDate.parse(fecha, DateTimeFormatter.BASIC_ISO_DATE);
        return !dia.isBefore(LocalDate.parse(m[4]))
                && (m[5].isEmpty() || !dia.isAfter(LocalDate.parse(m[5])))
                && m[9].indexOf('0' + dia.getDayOfWeek().getValue()) >= 0;
    }

    static Map<String, String> tomas(String[] m) {
        Map<String, String> tomas = new TreeMap<>();
        for (String toma : m[10].split(",")) tomas.put(toma.split("=")[0], toma.split("=")[1]);
        return tomas;
    }

    static String[] farmaco(String codigo) {
        for (String[] f : lista("farmaco")) if (f[1].equals(codigo)) return f;
        return null;
    }

    static List<String[]> lista(String tipo) {
        return datos.getOrDefault(tipo, List.of());
    }

    static String objeto(String clave, String valor) {
        return "{\"" + clave + "\":" + texto(valor) + "}";
    }

    // Un documento que falta (vacío en datos.txt) va como null en user_medication.php.
    static String documento(String url) {
        return url.isEmpty() ? null : url;
    }

    static String texto(String valor) {
        if (valor == null) return "null";
        StringBuilder s = new StringBuilder("\"");
        for (char c : valor.toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\');
            s.append(c);
        }
        return s.append('"').toString();
    }

    static Map<String, String> formulario(String cuerpo) {
        Map<String, String> campos = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return campos;
    }

    static String cifrar(String json) throws Exception {
        Cipher cifrado = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cifrado.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CLAVE.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
        StringBuilder hex = new StringBuilder();
        for (byte b : cifrado.doFinal(json.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
