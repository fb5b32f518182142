/*
 * Stand-in for Dropbox's API server (NOT Dropbox's code): a small local server written for this project from the
 * calls the app makes through the real Dropbox SDK (dropbox-core-sdk 2.1.2), so that the app's sync, backup and
 * shared-link code can run here, where Dropbox can't be reached. Plain HTTP on 127.0.0.1, one process, the files
 * kept in a folder on disk (a remote path "/Files/12/a.pdf" is the file <folder>/Files/12/a.pdf; paths match
 * case-insensitively, as on Dropbox).
 *
 * Endpoints (Dropbox API v2 as the SDK calls them, replies in the shapes the SDK's deserializers read):
 *   content: POST /2/files/upload, POST /2/files/download   (argument in the "Dropbox-API-Arg" header)
 *   rpc:     POST /2/files/list_folder, /2/files/list_folder/continue, /2/files/create_folder, /2/files/delete,
 *            /2/files/get_metadata, /2/sharing/create_shared_link_with_settings, /2/sharing/list_shared_links,
 *            /2/auth/token/revoke
 *   links:   GET /s/<key>/<name> gives the shared file's bytes (the url a shared link returns).
 * Every /2/ call needs "Authorization: Bearer <token>": any non-empty token is accepted until it is revoked.
 * Route errors are 409 with {"error_summary": ..., "error": {".tag": ...}}, as the SDK expects.
 * Kept only in memory (lost on restart): revs and client_modified of uploads (a file found on disk gets a rev made
 * from its time), revoked tokens, shared links, and the deletions/new folders that list_folder/continue reports.
 * server_modified is the file's time on disk. Shared-link settings and list_folder's "limit" are ignored.
 *
 * Use: new DropboxServer(folder).start(0) in a test (returns the port; stop() ends it), then point the app at it
 * with System.setProperty("dropbox.host", server.getHost()); or from a shell:
 *   java -cp <classes>:jackson-core.jar stubs.dropbox.DropboxServer 8765 /tmp/dropbox   (then -Ddropbox.host=127.0.0.1:8765)
 */
package stubs.dropbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DropboxServer {

    private static final JsonFactory JSON = new JsonFactory();

    private final File cartella;
    private HttpServer server;
    private ExecutorService esecutore;
    private String host;

    // everything below is guarded by "this"
    private final Set<String> tokenRevocati = new HashSet<>();
    private final Map<String, String> revisioni = new HashMap<>();          // path_lower -> rev
    private final Map<String, Long> dateClient = new HashMap<>();           // path_lower -> client_modified ms
    private final Map<String, Long> cartelleCreate = new HashMap<>();       // path_lower -> creation ms
    private final List<Object[]> cancellati = new ArrayList<>();            // {ms, path_lower, path_display, name}
    private final Map<String, String> link = new LinkedHashMap<>();         // key -> path_lower
    private long contatoreRev = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();

    public DropboxServer(File cartella) {
        this.cartella = cartella.getAbsoluteFile();
    }

    /** Starts serving on 127.0.0.1:porta (0 = any free port); returns the port. */
    public synchronized int start(int porta) throws IOException {
        if (!cartella.isDirectory() && !cartella.mkdirs()) {
            throw new IOException("cannot create " + cartella);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        esecutore = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dropbox-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(esecutore);
        server.createContext("/", new Gestore());
        // started from a daemon thread, so its dispatcher thread is a daemon too: a test that forgets stop()
        // does not keep the JVM alive
        Thread avvio = new Thread(server::start);
        avvio.setDaemon(true);
        avvio.start();
        try {
            avvio.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int p = server.getAddress().getPort();
        host = "127.0.0.1:" + p;
        return p;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            esecutore.shutdownNow();
            server = null;
        }
    }

    /** "127.0.0.1:PORT", the value for the "dropbox.host" setting. */
    public String getHost() {
        return host;
    }

    public File getCartella() {
        return cartella;
    }

    /** args: port folder */
    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "dropbox-locale");
        DropboxServer s = new DropboxServer(dir);
        s.start(porta);
        System.out.println("Dropbox stand-in serving " + s.getCartella() + " on http://" + s.getHost()
                + "  (run the app with -Ddropbox.host=" + s.getHost() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------------- HTTP

    /** A route error: answered as 409 {"error_summary", "error"}. */
    static final class ErroreApi extends Exception {
        final Object errore;

        ErroreApi(Object errore) {
            super(riassunto(errore));
            this.errore = errore;
        }
    }

    /** Any other refused request: status and a plain-text message, as Dropbox answers bad requests. */
    static final class ErroreHttp extends Exception {
        final int stato;

        ErroreHttp(int stato, String messaggio) {
            super(messaggio);
            this.stato = stato;
        }
    }

    private final class Gestore implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String percorso = ex.getRequestURI().getPath();
                if ("GET".equals(ex.getRequestMethod()) && percorso.startsWith("/s/")) {
                    serviLink(ex, percorso);
                    return;
                }
                if (!percorso.startsWith("/2/")) {
                    throw new ErroreHttp(404, "Unknown API function: " + percorso);
                }
                String funzione = percorso.substring(3);
                if (!"POST".equals(ex.getRequestMethod())) {
                    throw new ErroreHttp(400, "Error in call to API function \"" + funzione + "\": Expected POST.");
                }
                String token = controllaToken(ex, funzione);
                boolean contenuto = funzione.equals("files/upload") || funzione.equals("files/download");
                byte[] corpo = leggi(ex.getRequestBody());
                Object arg;
                if (contenuto) {
                    String a = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
                    if (a == null) {
                        throw new ErroreHttp(400, "Error in call to API function \"" + funzione
                                + "\": Must provide HTTP header \"Dropbox-API-Arg\" or URL parameter \"arg\".");
                    }
                    arg = leggiJson(a);
                } else {
                    arg = corpo.length == 0 ? null : leggiJson(new String(corpo, StandardCharsets.UTF_8));
                }
                Map<String, Object> a = arg instanceof Map ? mappa(arg) : new HashMap<String, Object>();
                switch (funzione) {
                    case "files/upload":
                        rispondiJson(ex, 200, upload(a, corpo));
                        break;
                    case "files/download":
                        download(ex, a);
                        break;
                    case "files/list_folder":
                        rispondiJson(ex, 200, listFolder(a));
                        break;
                    case "files/list_folder/continue":
                        rispondiJson(ex, 200, listFolderContinue(a));
                        break;
                    case "files/create_folder":
                        rispondiJson(ex, 200, createFolder(a));
                        break;
                    case "files/delete":
                        rispondiJson(ex, 200, delete(a));
                        break;
                    case "files/get_metadata":
                        rispondiJson(ex, 200, getMetadata(a));
                        break;
                    case "sharing/create_shared_link_with_settings":
                        rispondiJson(ex, 200, createSharedLink(a));
                        break;
                    case "sharing/list_shared_links":
                        rispondiJson(ex, 200, listSharedLinks(a));
                        break;
                    case "auth/token/revoke":
                        synchronized (DropboxServer.this) {
                            tokenRevocati.add(token);
                        }
                        rispondiJson(ex, 200, null);
                        break;
                    default:
                        throw new ErroreHttp(404, "Unknown API function: \"" + funzione + "\"");
                }
            } catch (ErroreApi e) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("error_summary", riassunto(e.errore));
                r.put("error", e.errore);
                rispondiJson(ex, 409, r);
            } catch (ErroreHttp e) {
                String tipo = e.getMessage().startsWith("{") ? "application/json" : "text/plain; charset=utf-8";
                rispondi(ex, e.stato, tipo, e.getMessage().getBytes(StandardCharsets.UTF_8), null);
            } catch (Exception e) {
                rispondi(ex, 500, "text/plain; charset=utf-8", ("Internal server error: " + e).getBytes(StandardCharsets.UTF_8), null);
            } finally {
                ex.close();
            }
        }
    }

    /** The Bearer token of the request; a missing one is a bad request, a revoked one is 401. */
    private String controllaToken(HttpExchange ex, String funzione) throws ErroreHttp {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = null;
        if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = h.substring(7).trim();
        }
        if (token == null || token.isEmpty()) {
            throw new ErroreHttp(400, "Error in call to API function \"" + funzione
                    + "\": Must provide HTTP header \"Authorization\" or URL parameter \"authorization\".");
        }
        synchronized (this) {
            if (tokenRevocati.contains(token)) {
                throw new ErroreHttp(401, "{\"error_summary\": \"invalid_access_token/..\", \"error\": {\".tag\": \"invalid_access_token\"}}");
            }
        }
        return token;
    }

    private static byte[] leggi(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void rispondiJson(HttpExchange ex, int stato, Object valore) throws IOException {
        rispondi(ex, stato, "application/json", scriviJson(valore, false).getBytes(StandardCharsets.UTF_8), null);
    }

    private void rispondi(HttpExchange ex, int stato, String tipo, byte[] corpo, Map<String, String> intestazioni)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.getResponseHeaders().set("X-Dropbox-Request-Id", Long.toHexString(random.nextLong()));
        if (intestazioni != null) {
            for (Map.Entry<String, String> e : intestazioni.entrySet()) {
                ex.getResponseHeaders().set(e.getKey(), e.getValue());
            }
        }
        ex.sendResponseHeaders(stato, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(corpo);
            }
        }
    }

    // ------------------------------------------------------------------------------------------------- files

    private Map<String, Object> upload(Map<String, Object> a, byte[] corpo) throws Exception {
        String path = percorso(a, false, true);
        Object modo = a.get("mode");
        String tipoModo = "add";
        String revAttesa = null;
        if (modo instanceof String) {
            tipoModo = (String) modo;
        } else if (modo instanceof Map) {
            tipoModo = (String) mappa(modo).get(".tag");
            revAttesa = (String) mappa(modo).get("update");
        }
        boolean autorename = Boolean.TRUE.equals(a.get("autorename"));
        Long dataClient = null;
        if (a.get("client_modified") instanceof String) {
            try {
                dataClient = formatoData().parse((String) a.get("client_modified")).getTime();
            } catch (ParseException e) {
                throw new ErroreHttp(400, "Error in call to API function \"files/upload\": client_modified: bad date");
            }
        }
        synchronized (this) {
            File f = perScrittura(path, true);
            if (f.exists()) {
                boolean ok;
                if (f.isDirectory()) {
                    ok = false;
                } else if ("overwrite".equals(tipoModo)) {
                    ok = true;
                } else if ("update".equals(tipoModo)) {
                    ok = rev(f).equals(revAttesa);
                } else {
                    ok = false;
                }
                if (!ok) {
                    if (!autorename) {
                        throw new ErroreApi(erroreUpload(conflitto(f.isDirectory() ? "folder" : "file")));
                    }
                    f = liberoPerNome(f);
                }
            }
            creaCartelle(f.getParentFile());
            Files.write(f.toPath(), corpo);
            String lower = pathLower(f);
            revisioni.put(lower, String.format("%09x", ++contatoreRev));
            dateClient.put(lower, dataClient != null ? dataClient : System.currentTimeMillis());
            return metadati(f);
        }
    }

    private void download(HttpExchange ex, Map<String, Object> a) throws Exception {
        String path = percorso(a, false, false);
        byte[] dati;
        Map<String, Object> meta;
        synchronized (this) {
            File f = trova(path);
            if (f == null) {
                throw new ErroreApi(tag("path", tag("not_found")));
            }
            if (f.isDirectory()) {
                throw new ErroreApi(tag("path", tag("not_file")));
            }
            // Only the file's current rev matches, and an older rev gives not_found here, while
            // Dropbox serves that earlier revision of the file.
            if (a.get("rev") != null && !a.get("rev").equals(rev(f))) {
                throw new ErroreApi(tag("path", tag("not_found")));
            }
            dati = Files.readAllBytes(f.toPath());
            meta = metadati(f);
        }
        Map<String, String> h = new HashMap<>();
        h.put("Dropbox-API-Result", scriviJson(meta, true));
        rispondi(ex, 200, "application/octet-stream", dati, h);
    }

    private Map<String, Object> listFolder(Map<String, Object> a) throws Exception {
        String path = percorso(a, true, false);
        boolean ricorsivo = Boolean.TRUE.equals(a.get("recursive"));
        synchronized (this) {
            long ora = System.currentTimeMillis();
            File dir = trova(path);
            if (dir == null) {
                throw new ErroreApi(tag("path", tag("not_found")));
            }
            if (!dir.isDirectory()) {
                throw new ErroreApi(tag("path", tag("not_folder")));
            }
            List<Object> voci = new ArrayList<>();
            if (ricorsivo && !dir.equals(cartella)) {
                voci.add(metadati(dir));
            }
            elenca(dir, ricorsivo, voci, -1);
            return risultatoLista(voci, path.toLowerCase(Locale.ROOT), ricorsivo, ora);
        }
    }

    private Map<String, Object> listFolderContinue(Map<String, Object> a) throws Exception {
        String cursore = a.get("cursor") instanceof String ? (String) a.get("cursor") : "";
        String[] c;
        try {
            c = new String(Base64.getUrlDecoder().decode(cursore), StandardCharsets.UTF_8).split("\n", -1);
        } catch (IllegalArgumentException e) {
            c = new String[0];
        }
        if (c.length != 3) {
            throw new ErroreApi(tag("reset"));
        }
        String path = c[0];
        boolean ricorsivo = Boolean.parseBoolean(c[1]);
        long da = Long.parseLong(c[2]);
        synchronized (this) {
            long ora = System.currentTimeMillis();
            List<Object> voci = new ArrayList<>();
            for (Object[] d : cancellati) {
                String lower = (String) d[1];
                if ((Long) d[0] > da && dentro(lower, path, ricorsivo)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put(".tag", "deleted");
                    m.put("name", d[3]);
                    m.put("path_lower", lower);
                    m.put("path_display", d[2]);
                    voci.add(m);
                }
            }
            File dir = trova(path);
            if (dir != null && dir.isDirectory()) {
                elenca(dir, ricorsivo, voci, da);
            }
            return risultatoLista(voci, path, ricorsivo, ora);
        }
    }

    private Map<String, Object> createFolder(Map<String, Object> a) throws Exception {
        String path = percorso(a, false, true);
        boolean autorename = Boolean.TRUE.equals(a.get("autorename"));
        synchronized (this) {
            File f = perScrittura(path, false);
            if (f.exists()) {
                if (!autorename) {
                    throw new ErroreApi(tag("path", conflitto(f.isDirectory() ? "folder" : "file")));
                }
                f = liberoPerNome(f);
            }
            creaCartelle(f);
            return metadati(f);
        }
    }

    private Map<String, Object> delete(Map<String, Object> a) throws Exception {
        String path = percorso(a, false, false);
        synchronized (this) {
            File f = trova(path);
            if (f == null) {
                throw new ErroreApi(tag("path_lookup", tag("not_found")));
            }
            Map<String, Object> meta = metadati(f);
            String lower = pathLower(f);
            cancella(f);
            cancellati.add(new Object[]{System.currentTimeMillis(), lower, pathDisplay(f), f.getName()});
            dimentica(revisioni.keySet().iterator(), lower);
            dimentica(dateClient.keySet().iterator(), lower);
            dimentica(cartelleCreate.keySet().iterator(), lower);
            for (Iterator<Map.Entry<String, String>> it = link.entrySet().iterator(); it.hasNext(); ) {
                String p = it.next().getValue();
                if (p.equals(lower) || p.startsWith(lower + "/")) {
                    it.remove();
                }
            }
            return meta;
        }
    }

    private Map<String, Object> getMetadata(Map<String, Object> a) throws Exception {
        String path = percorso(a, false, false);
        synchronized (this) {
            File f = trova(path);
            if (f != null) {
                return metadati(f);
            }
            if (Boolean.TRUE.equals(a.get("include_deleted"))) {
                String lower = path.toLowerCase(Locale.ROOT);
                for (int i = cancellati.size() - 1; i >= 0; i--) {
                    Object[] d = cancellati.get(i);
                    if (d[1].equals(lower)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put(".tag", "deleted");
                        m.put("name", d[3]);
                        m.put("path_lower", d[1]);
                        m.put("path_display", d[2]);
                        return m;
                    }
                }
            }
            throw new ErroreApi(tag("path", tag("not_found")));
        }
    }

    // ------------------------------------------------------------------------------------------------- sharing

    private Map<String, Object> createSharedLink(Map<String, Object> a) throws Exception {
        String path = percorso(a, false, false);
        synchronized (this) {
            File f = trova(path);
            if (f == null) {
                throw new ErroreApi(tag("path", tag("not_found")));
            }
            String lower = pathLower(f);
            if (link.containsValue(lower)) {
                throw new ErroreApi(tag("shared_link_already_exists"));
            }
            String chiave;
            do {
                chiave = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            } while (link.containsKey(chiave));
            link.put(chiave, lower);
            return metadatiLink(chiave, f);
        }
    }

    private Map<String, Object> listSharedLinks(Map<String, Object> a) throws Exception {
        String path = a.get("path") instanceof String ? percorso(a, false, false) : null;
        boolean soloDiretti = Boolean.TRUE.equals(a.get("direct_only"));
        if (a.get("cursor") != null) {
            throw new ErroreApi(tag("reset"));      // all links come in one page, so no cursor is ever handed out
        }
        synchronized (this) {
            String lower = null;
            if (path != null) {
                File f = trova(path);
                if (f == null) {
                    throw new ErroreApi(tag("path", tag("not_found")));
                }
                lower = pathLower(f);
            }
            List<Object> voci = new ArrayList<>();
            for (Map.Entry<String, String> e : link.entrySet()) {
                String p = e.getValue();
                boolean incluso = lower == null || p.equals(lower)
                        || (!soloDiretti && (lower.startsWith(p + "/")));
                File f = trova(p);
                if (incluso && f != null) {
                    voci.add(metadatiLink(e.getKey(), f));
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("links", voci);
            r.put("has_more", false);
            return r;
        }
    }

    private Map<String, Object> metadatiLink(String chiave, File f) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(".tag", f.isDirectory() ? "folder" : "file");
        // The link ends in "?dl=0", but serviLink returns the raw bytes whatever the query says,
        // while on Dropbox a dl=0 link opens a preview page and only dl=1 downloads the file.
        m.put("url", "http://" + host + "/s/" + chiave + "/" + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20") + "?dl=0");
        m.put("name", f.getName());
        Map<String, Object> permessi = new LinkedHashMap<>();
        permessi.put("can_revoke", true);
        m.put("link_permissions", permessi);
        if (!f.isDirectory()) {
            Map<String, Object> meta = metadati(f);
            m.put("client_modified", meta.get("client_modified"));
            m.put("server_modified", meta.get("server_modified"));
            m.put("rev", meta.get("rev"));
            m.put("size", meta.get("size"));
        }
        m.put("id", id(pathLower(f)));
        m.put("path_lower", pathLower(f));
        return m;
    }

    /** GET /s/<key>/<name>: the linked file's bytes, without a token (as a public shared link). */
    private void serviLink(HttpExchange ex, String percorso) throws IOException {
        String[] parti = percorso.split("/");
        byte[] dati = null;
        String nome = null;
        synchronized (this) {
            String p = parti.length > 2 ? link.get(parti[2]) : null;
            File f = p == null ? null : trova(p);
            if (f != null && f.isFile()) {
                dati = Files.readAllBytes(f.toPath());
                nome = f.getName();
            }
        }
        if (dati == null) {
            rispondi(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8), null);
        } else {
            Map<String, String> h = new HashMap<>();
            h.put("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(nome, "UTF-8").replace("+", "%20"));
            rispondi(ex, 200, "application/octet-stream", dati, h);
        }
    }

    // ------------------------------------------------------------------------------------------------- paths

    /**
     * The request's "path": "" (root) only where vuotoAmmesso, otherwise "/a/b"; anything else (no leading "/",
     * a trailing "/", empty, "." or ".." parts) is a malformed path.
     */
    private static String percorso(Map<String, Object> a, boolean vuotoAmmesso, boolean scrittura) throws ErroreApi, ErroreHttp {
        Object p = a.get("path");
        if (!(p instanceof String)) {
            throw new ErroreHttp(400, "Error in call to API function: missing required field \"path\"");
        }
        String path = (String) p;
        if (path.isEmpty() && vuotoAmmesso) {
            return "";
        }
        // Only paths that begin with "/" pass here, so the "id:..." and "rev:..." forms that
        // Dropbox also accepts come back as malformed_path.
        boolean valido = path.startsWith("/") && !path.endsWith("/");
        if (valido) {
            for (String parte : path.substring(1).split("/", -1)) {
                if (parte.isEmpty() || parte.equals(".") || parte.equals("..")) {
                    valido = false;
                }
            }
        }
        if (!valido) {
            throw new ErroreApi(tag("path", tag("malformed_path")));
        }
        return path;
    }

    /** The file or folder at path (each part matched ignoring case), or null. "" is the root folder. */
    private File trova(String path) {
        File f = cartella;
        if (path.isEmpty()) {
            return f;
        }
        for (String parte : path.substring(1).split("/")) {
            if (!f.isDirectory()) {
                return null;
            }
            f = figlio(f, parte);
            if (f == null) {
                return null;
            }
        }
        return f;
    }

    /** Where path is written: existing parts keep their case; a file among the parents is a conflict. */
    private File perScrittura(String path, boolean upload) throws ErroreApi {
        File f = cartella;
        String[] parti = path.substring(1).split("/");
        for (int i = 0; i < parti.length; i++) {
            if (f.isFile()) {
                Object errore = conflitto("file_ancestor");
                throw new ErroreApi(upload ? erroreUpload(errore) : tag("path", errore));
            }
            File esistente = f.isDirectory() ? figlio(f, parti[i]) : null;
            f = esistente != null ? esistente : new File(f, parti[i]);
        }
        return f;
    }

    private static File figlio(File dir, String nome) {
        String[] nomi = dir.list();
        if (nomi == null) {
            return null;
        }
        String trovato = null;
        for (String n : nomi) {
            if (n.equals(nome)) {
                return new File(dir, n);
            }
            if (trovato == null && n.toLowerCase(Locale.ROOT).equals(nome.toLowerCase(Locale.ROOT))) {
                trovato = n;
            }
        }
        return trovato == null ? null : new File(dir, trovato);
    }

    /** "name (1).ext", "name (2).ext", ... : the first one not taken in f's folder. */
    private static File liberoPerNome(File f) {
        String nome = f.getName();
        int punto = f.isDirectory() ? -1 : nome.lastIndexOf('.');
        String base = punto > 0 ? nome.substring(0, punto) : nome;
        String est = punto > 0 ? nome.substring(punto) : "";
        for (int i = 1; ; i++) {
            String n = base + " (" + i + ")" + est;
            if (figlio(f.getParentFile(), n) == null) {
                return new File(f.getParentFile(), n);
            }
        }
    }

    private String pathDisplay(File f) {
        String p = f.getAbsolutePath().substring(cartella.getPath().length()).replace(File.separatorChar, '/');
        return p;
    }

    private String pathLower(File f) {
        return pathDisplay(f).toLowerCase(Locale.ROOT);
    }

    /** Makes dir and its missing parents, noting each new one for list_folder/continue. */
    private void creaCartelle(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        creaCartelle(dir.getParentFile());
        if (!dir.mkdir()) {
            throw new IOException("cannot create " + dir);
        }
        cartelleCreate.put(pathLower(dir), System.currentTimeMillis());
    }

    private static boolean dentro(String lower, String cartellaLower, boolean ricorsivo) {
        if (!lower.startsWith(cartellaLower + "/")) {
            return false;
        }
        return ricorsivo || lower.indexOf('/', cartellaLower.length() + 1) < 0;
    }

    private static void dimentica(Iterator<String> chiavi, String lower) {
        while (chiavi.hasNext()) {
            String k = chiavi.next();
            if (k.equals(lower) || k.startsWith(lower + "/")) {
                chiavi.remove();
            }
        }
    }

    private static void cancella(File f) throws IOException {
        File[] figli = f.listFiles();
        if (figli != null) {
            for (File c : figli) {
                cancella(c);
            }
        }
        Files.delete(f.toPath());
    }

    /** Entries of dir (sorted by name), descending when ricorsivo; with da >= 0 only files/folders newer than da. */
    private void elenca(File dir, boolean ricorsivo, List<Object> voci, long da) {
        File[] figli = dir.listFiles();
        if (figli == null) {
            return;
        }
        Arrays.sort(figli, (x, y) -> x.getName().compareToIgnoreCase(y.getName()));
        for (File f : figli) {
            boolean nuovo;
            if (da < 0) {
                nuovo = true;
            } else if (f.isDirectory()) {
                Long creata = cartelleCreate.get(pathLower(f));
                nuovo = creata != null && creata > da;
            } else {
                nuovo = f.lastModified() > da;
            }
            if (nuovo) {
                voci.add(metadati(f));
            }
            if (ricorsivo && f.isDirectory()) {
                elenca(f, true, voci, da);
            }
        }
    }

    private Map<String, Object> risultatoLista(List<Object> voci, String pathLower, boolean ricorsivo, long ora) {
        String cursore = Base64.getUrlEncoder().encodeToString(
                (pathLower + "\n" + ricorsivo + "\n" + ora).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("entries", voci);
        r.put("cursor", cursore);
        // has_more is always false, so every listing arrives as one page, while Dropbox can split
        // a large folder over several pages that the client fetches with list_folder/continue.
        r.put("has_more", false);
        return r;
    }

    // ------------------------------------------------------------------------------------------------- metadata

    private Map<String, Object> metadati(File f) {
        String lower = pathLower(f);
        Map<String, Object> m = new LinkedHashMap<>();
        if (f.isDirectory()) {
            m.put(".tag", "folder");
            m.put("name", f.getName());
            m.put("id", id(lower));
        } else {
            long modificato = f.lastModified();
            Long client = dateClient.get(lower);
            SimpleDateFormat formato = formatoData();
            m.put(".tag", "file");
            m.put("name", f.getName());
            m.put("id", id(lower));
            m.put("client_modified", formato.format(new Date(client != null ? client : modificato)));
            m.put("server_modified", formato.format(new Date(modificato)));
            m.put("rev", rev(f));
            m.put("size", f.length());
        }
        m.put("path_lower", lower);
        m.put("path_display", pathDisplay(f));
        return m;
    }

    /** The rev given at the last upload; a file put in the folder by hand gets one made from its time. */
    private String rev(File f) {
        String r = revisioni.get(pathLower(f));
        return r != null ? r : String.format("%09x", f.lastModified());
    }

    /** A stable id per path (FNV-1a of path_lower). */
    private static String id(String lower) {
        long h = 0xcbf29ce484222325L;
        for (byte b : lower.getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return "id:" + Long.toHexString(h);
    }

    private static SimpleDateFormat formatoData() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    // ------------------------------------------------------------------------------------------------- errors

    /** {".tag": t} */
    private static Map<String, Object> tag(String t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(".tag", t);
        return m;
    }

    /** {".tag": t, t: valore} */
    private static Map<String, Object> tag(String t, Object valore) {
        Map<String, Object> m = tag(t);
        m.put(t, valore);
        return m;
    }

    /** WriteError conflict: {".tag": "conflict", "conflict": {".tag": tipo}} */
    private static Map<String, Object> conflitto(String tipo) {
        return tag("conflict", tag(tipo));
    }

    /** UploadError path: {".tag": "path", "reason": writeError, "upload_session_id": ""} */
    private static Map<String, Object> erroreUpload(Object errore) {
        Map<String, Object> m = tag("path");
        m.put("reason", errore);
        m.put("upload_session_id", "");
        return m;
    }

    /** "path/not_found/..": the chain of tags, as Dropbox writes error_summary. */
    private static String riassunto(Object errore) {
        StringBuilder s = new StringBuilder();
        Object e = errore;
        while (e instanceof Map) {
            Map<String, Object> m = mappa(e);
            String t = (String) m.get(".tag");
            s.append(t).append('/');
            e = m.containsKey(t) ? m.get(t) : m.get("reason");
        }
        return s.append("..").toString();
    }

    // ------------------------------------------------------------------------------------------------- JSON

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mappa(Object o) {
        return (Map<String, Object>) o;
    }

    static Object leggiJson(String testo) throws IOException, ErroreHttp {
        try (JsonParser p = JSON.createParser(testo)) {
            p.nextToken();
            return valore(p);
        } catch (com.fasterxml.jackson.core.JsonParseException e) {
            throw new ErroreHttp(400, "Error in call to API function: could not decode input as JSON");
        }
    }

    private static Object valore(JsonParser p) throws IOException {
        JsonToken t = p.getCurrentToken();
        if (t == null) {
            return null;
        }
        switch (t) {
            case START_OBJECT: {
                Map<String, Object> m = new LinkedHashMap<>();
                while (p.nextToken() == JsonToken.FIELD_NAME) {
                    String k = p.getCurrentName();
                    p.nextToken();
                    m.put(k, valore(p));
                }
                return m;
            }
            case START_ARRAY: {
                List<Object> l = new ArrayList<>();
                while (p.nextToken() != JsonToken.END_ARRAY) {
                    l.add(valore(p));
                }
                return l;
            }
            case VALUE_STRING:
                return p.getText();
            case VALUE_NUMBER_INT:
                return p.getLongValue();
            case VALUE_NUMBER_FLOAT:
                return p.getDoubleValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** JSON text; soloAscii escapes non-ASCII (for the Dropbox-API-Result header). */
    static String scriviJson(Object valore, boolean soloAscii) throws IOException {
        StringWriter w = new StringWriter();
        try (JsonGenerator g = JSON.createGenerator(w)) {
            if (soloAscii) {
                g.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
            }
            scrivi(g, valore);
        }
        return w.toString();
    }

    private static void scrivi(JsonGenerator g, Object v) throws IOException {
        if (v == null) {
            g.writeNull();
        } else if (v instanceof Map) {
            g.writeStartObject();
            for (Map.Entry<String, Object> e : mappa(v).entrySet()) {
                g.writeFieldName(e.getKey());
                scrivi(g, e.getValue());
            }
            g.writeEndObject();
        } else if (v instanceof List) {
            g.writeStartArray();
            for (Object o : (List<?>) v) {
                scrivi(g, o);
            }
            g.writeEndArray();
        } else if (v instanceof Boolean) {
            g.writeBoolean((Boolean) v);
        } else if (v instanceof Long || v instanceof Integer) {
            g.writeNumber(((Number) v).longValue());
        } else if (v instanceof Number) {
            g.writeNumber(((Number) v).doubleValue());
        } else {
            g.writeString(v.toString());
        }
    }
}
