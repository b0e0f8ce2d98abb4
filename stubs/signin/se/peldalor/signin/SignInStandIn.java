// Stand-in for the sign-in service (OpenID Connect issuer) the SSO login talks to, which cannot be
// had: a plain HTTPS server on 127.0.0.1 serving discovery, authorize, token, userinfo and
// end-session for https://auth.vendor.example and https://auth-test.vendor.example. It signs
// nothing and checks only that a code or token is one it gave out.
package se.peldalor.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (system properties): signin.port (default 443), signin.keystore (default the JVM's
 * javax.net.ssl.trustStore, a JKS made by keytool during the build, password "signin"),
 * backend.data (its credentials.properties holds the access token, the one LoginNew takes).
 * The userinfo claim urn:soe:user_api_endpoint is the address given to start().
 */
public class SignInStandIn {

    public static final String PASSWORD = "signin";

    private final HttpsServer server;
    private final String userApiEndpoint;
    private final String accessToken;
    /** code -> nonce of the authorization request that got it. */
    private final Map<String, String> codes = new HashMap<>();

    public static SignInStandIn start(String userApiEndpoint) throws Exception {
        return new SignInStandIn(Integer.getInteger("signin.port", 443), userApiEndpoint);
    }

    public SignInStandIn(int port, String userApiEndpoint) throws Exception {
        this.userApiEndpoint = userApiEndpoint;
        Properties credentials = new Properties();
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        try (InputStream in = Files.newInputStream(data.resolve("credentials.properties"))) {
            credentials.load(in);
        }
        accessToken = credentials.getProperty("token");

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("signin.keystore",
                System.getProperty("javax.net.ssl.trustStore", "target/signin.jks"))))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String issuer = "https://" + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST"))
                params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            System.out.println("signin: " + exchange.getRequestMethod() + " " + path + " " + params);

            switch (path) {
                case "/.well-known/openid-configuration":
                    json(exchange, 200, "{\"issuer\":\"" + issuer + "\""
                            + ",\"authorization_endpoint\":\"" + issuer + "/connect/authorize\""
                            + ",\"token_endpoint\":\"" + issuer + "/connect/token\""
                            + ",\"userinfo_endpoint\":\"" + issuer + "/connect/userinfo\""
                            + ",\"end_session_endpoint\":\"" + issuer + "/connect/endsession\""
                            + ",\"jwks_uri\":\"" + issuer + "/.well-known/jwks\""
                            + ",\"response_types_supported\":[\"code\"]"
                            + ",\"subject_types_supported\":[\"public\"]"
                            + ",\"id_token_signing_alg_values_supported\":[\"none\"]"
                            + ",\"scopes_supported\":[\"openid\",\"profile\",\"offline_access\"]}");
                    break;
                case "/connect/authorize": {
                    String code = UUID.randomUUID().toString();
                    synchronized (codes) {
                        codes.put(code, params.getOrDefault("nonce", ""));
                    }
                    redirect(exchange, params.get("redirect_uri"), "code=" + code + "&state=" + encode(params.get("state")));
                    break;
                }
                case "/connect/token":
                    token(exchange, issuer, params);
                    break;
                case "/connect/userinfo":
                    if (("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization")))
                        json(exchange, 200, "{\"sub\":\"1\",\"urn:soe:user_api_endpoint\":\"" + userApiEndpoint + "\"}");
                    else
                        json(exchange, 401, "{\"error\":\"invalid_token\"}");
                    break;
                case "/connect/endsession":
                    redirect(exchange, params.get("post_logout_redirect_uri"),
                            params.containsKey("state") ? "state=" + encode(params.get("state")) : "");
                    break;
                default:
                    json(exchange, 404, "{}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(exchange, 500, "{}");
        }
    }

    /** An authorization code it gave out (once), or a refresh token, gets the tokens. */
    private void token(HttpExchange exchange, String issuer, Map<String, String> params) throws IOException {
        String nonce;
        if ("authorization_code".equals(params.get("grant_type"))) {
            synchronized (codes) {
                nonce = codes.remove(params.get("code"));
            }
        } else {
            nonce = "refresh_token".equals(params.get("grant_type")) && "demo-refresh-token".equals(params.get("refresh_token")) ? "" : null;
        }
        if (nonce == null) {
            json(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":\"" + issuer + "\",\"sub\":\"1\",\"aud\":\"" + params.get("client_id") + "\""
                + ",\"iat\":" + now + ",\"exp\":" + (now + 3600) + (nonce.isEmpty() ? "" : ",\"nonce\":\"" + nonce + "\"") + "}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
        json(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":3600"
                + ",\"refresh_token\":\"demo-refresh-token\",\"id_token\":\"" + idToken + "\"}");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange exchange, String uri, String query) throws IOException {
        exchange.getResponseHeaders().set("Location", query.isEmpty() ? uri : uri + (uri.contains("?") ? "&" : "?") + query);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
