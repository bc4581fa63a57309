// Stand-in for the app's web service, which can't be had here: a small HTTP server on loopback that
// reads the multipart form the app posts (util/CurlWebService), keeps its members and their data in
// memory (seeded from stubs/webservice/seed.txt) and answers each command in the app's reply XML.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService {

    /** A command's work: reads the request, uses the data, and gives the reply. */
    public interface Command {
        Reply run(Request request) throws Exception;
    }

    /** Commands the app sends before a member has logged in (clientID 0, no session). */
    private static final List<String> PUBLIC = Arrays.asList("getAllLanguage", "memberLogin", "getRegistrationData",
            "getCountryState", "getStateCity", "getCityCounty", "memberRegistrationVerification",
            "memberRegistrationConfirmation");

    public final Db db;
    public final File root;
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    /** When each session ends (epoch seconds) unless a request comes first. */
    private final Map<String, Long> sessionEnds = new HashMap<String, Long>();
    private HttpServer server;

    public WebService(File root) throws IOException {
        this.root = root;
        this.db = Db.load(new File(root, "stubs/webservice/seed.txt"));
        on("getAllLanguage", r -> Reply.raw(new String(Files.readAllBytes(
                new File(root, "src/main/assets/languages.xml").toPath()), StandardCharsets.UTF_8)));
        Members.register(this);
        Accounts.register(this);
        Registration.register(this);
        Pins.register(this);
        Diagrams.register(this);
        Portfolios.register(this);
        Wallets.register(this);
        News.register(this);
    }

    public void on(String command, Command handler) {
        commands.put(command, handler);
    }

    /** Issues a new session for the member, which ends the member's earlier one, and returns its id. */
    public synchronized String openSession(long clientID) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.values().remove(clientID);
        sessions.put(id, clientID);
        sessionEnds.put(id, Members.now() + Members.SESSION_SECONDS);
        return id;
    }

    /** The address the app posts to: the string resource webservice_url. */
    public static URL url(File root) throws IOException {
        String strings = new String(Files.readAllBytes(new File(root, "src/main/res/values/strings.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"webservice_url\">([^<]+)<").matcher(strings);
        if (!m.find()) {
            throw new IOException("no webservice_url in strings.xml");
        }
        return new URL(m.group(1));
    }

    public WebService start() throws IOException {
        URL url = url(root);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            Request request = new Request(readAll(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Content-type"));
            body = answer(request).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            body = Reply.error("1", "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Checks the session, then runs the command. */
    public Reply answer(Request request) throws Exception {
        String name = request.get("command");
        Command command = commands.get(name);
        if (command == null) {
            return Reply.error("1", "Unknown command " + name);
        }
        if (!PUBLIC.contains(name) || !"0".equals(request.get("clientID", "0"))) {
            Long clientID;
            synchronized (this) {
                String id = request.get("sessionID", "");
                clientID = sessions.get(id);
                // Each request moves the session's end on, as the app moves its sessionTimeout; one past its end is over.
                if (clientID != null && sessionEnds.put(id, Members.now() + Members.SESSION_SECONDS) < Members.now()) {
                    sessions.remove(id);
                    clientID = null;
                }
            }
            if (!name.equals("memberLogin") && (clientID == null
                    || !String.valueOf(clientID).equals(request.get("clientID", "")))) {
                return Reply.error("3", "Your session has expired.");
            }
            request.clientID = clientID == null ? 0 : clientID;
        }
        synchronized (db) {
            return command.run(request);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in on its own until stopped: from the project's root. */
    public static void main(String[] args) throws Exception {
        WebService service = new WebService(new File(".").getAbsoluteFile()).start();
        System.out.println("Web service stand-in listening at " + url(service.root));
    }
}
