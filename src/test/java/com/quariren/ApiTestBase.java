/*
 * Base class for the integration tests. A static block prepares outside state once per JVM, then
 * Spring Boot starts the application on a random port with properties pointing at that state. The
 * block starts GreenMail SMTP, drops the test database so the datasource URL recreates it empty,
 * and writes a fresh RSA key pair for the JWT settings. It also launches stubs/StandIn.java unless
 * port 8082 already answers. Subclasses call the helpers: userToken seeds a user and logs in,
 * while post and get send requests carrying the token in X-TOKEN.
 */
package com.quariren;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.quariren.common.utils.RsaUtils;

import java.io.File;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Starts the program on a new empty database (system property test.db, default nzzndata_test), with
 * GreenMail in this JVM and the outside parties' stand-in (stubs/StandIn.java) on 8082 and 443.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestBase {

    /**
     * A dynamic port avoids clashing with other SMTP servers; the application learns the real port
     * through properties().
     */
    protected static final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    protected static final String PASSWORD = "Passw0rd";
    /**
     * Dropped at class load and recreated empty through createDatabaseIfNotExist, so every run
     * starts without data; -Dtest.db chooses another name.
     */
    protected static final String DB = System.getProperty("test.db", "nzzndata_test");
    protected static final String KEY_DIR = new File("target/test-keys").getAbsolutePath();

    static {
        // Must run before properties() is evaluated, since a dynamic SMTP port exists only once
        // the server has started.
        greenMail.start();
        greenMail.setUser("portal@localhost", "portal");
        // Root with an empty password on local port 3306 is used only for the DROP; the program
        // connects through spring.datasource.url.
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
            db.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
            new File(KEY_DIR).mkdirs();
            // A new 2048-bit pair each run, written to the paths properties() hands to
            // nzzn.jwt.pubKeyPath and priKeyPath.
            RsaUtils.generateKey(KEY_DIR + "/id_rsa.pub", KEY_DIR + "/id_rsa", "test-secret", 2048);
            // A process already listening, such as one left by another test JVM, is reused.
            // Otherwise one is launched with the single-file java launcher and destroyed at JVM
            // exit. The loop polls up to 100 times, every 200 ms (about 20 s), then continues even
            // if nothing answers.
            if (!listening(8082)) {
                Process standIn = new ProcessBuilder("java", "stubs/StandIn.java").inheritIO().start();
                Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
                for (int i = 0; i < 100 && !listening(8082); i++) {
                    Thread.sleep(200);
                }
            }
        } catch (Exception e) {
            // Any failure leaves the class uninitialised, so every test in the subclasses errors
            // out.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /** Adds a back-office user straight to the database (as the README makes the first admin), logs in, returns the token. */
    protected String userToken(String phone, Integer roleId, Integer mercId, String rolesJson) {
        // Type '0' and state '1' as for an admin, the phone doubling as user name, and the shared
        // PASSWORD stored BCrypt-encoded so login() can use it.
        jdbc.update("INSERT INTO t_web_user (user_name, phone, password, type, state, role_id, merc_id) VALUES (?, ?, ?, '0', '1', ?, ?)",
                phone, phone, new BCryptPasswordEncoder().encode(PASSWORD), roleId, mercId);
        // Reads the generated key back by phone, so two users with one phone would make this query
        // throw.
        Integer userId = jdbc.queryForObject("SELECT user_id FROM t_web_user WHERE phone = ?", Integer.class, phone);
        jdbc.update("INSERT INTO t_web_user_roles (user_id, roles) VALUES (?, ?)", userId, rolesJson);
        return login(phone, PASSWORD);
    }

    protected String login(String phone, String password) {
        // The token arrives in the answer's message field; a failed login gives null, which the
        // wrong-password test relies on.
        return (String) post("/nzzndata/web/clientuser/login", null, "phone", phone, "password", password).get("message");
    }

    /** Posts a form (name, value pairs) with the token in X-TOKEN, answers the JSON body. */
    protected Map<?, ?> post(String path, String token, String... form) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        // Pairs are read two at a time, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // A MultiValueMap body is sent as a URL-encoded form, and the JSON answer is read into a
        // generic Map.
        return rest.postForObject(path, new HttpEntity<>(body, headers(token)), Map.class);
    }

    protected Map<?, ?> get(String path, String token) {
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers(token)), Map.class).getBody();
    }

    protected static HttpHeaders headers(String token) {
        HttpHeaders headers = new HttpHeaders();
        // A null token sends no header at all, which the tests use for anonymous calls.
        if (token != null) {
            headers.set("X-TOKEN", token);
        }
        return headers;
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // Supplied lazily, so the port is read from the already started server.
        registry.add("spring.mail.port", () -> greenMail.getSmtp().getPort());
        registry.add("spring.datasource.url", () -> "jdbc:mariadb://127.0.0.1:3306/"
                + DB + "?createDatabaseIfNotExist=true");
        registry.add("nzzn.jwt.pubKeyPath", () -> KEY_DIR + "/id_rsa.pub");
        registry.add("nzzn.jwt.priKeyPath", () -> KEY_DIR + "/id_rsa");
        registry.add("nzzn.ocr.info.reqSeqId", () -> "I18-SEQ");
    }

    private static boolean listening(int port) {
        // A successful connect means something is listening; the socket is closed at once.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
