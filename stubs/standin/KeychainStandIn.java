/*
 * Stand-in for the keychain service and the sign-in service, which can't be had here: a small
 * in-memory HTTP server on localhost (API version v1) that does the work KeychainClient asks of
 * them, for the tests and the example. It is not the real service.
 */
package standin;

import co.talvinia.cerberus.restmodel.account.AuthResponseModel;
import co.talvinia.keychain.restmodel.category.ConsentCategoryLocalizationModel;
import co.talvinia.keychain.restmodel.category.ConsentCategoryModel;
import co.talvinia.keychain.restmodel.user.UserDataControlModel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeychainStandIn {
    private static final String API = "/api/v1/";
    private static final int IV_LENGTH = 12;

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final List<ConsentCategoryLocalizationModel> rows;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, User> users = new HashMap<>();
    private final HttpServer server;

    private static class User {
        private boolean deleted;
        private final Set<Integer> suspendedCategoryIds = new TreeSet<>();
        private final Map<Integer, SecretKey> keys = new HashMap<>();
    }

    /** Ends a request with an HTTP status that is not 200. */
    private static class Status extends RuntimeException {
        private final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        KeychainStandIn standIn = new KeychainStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/categories.json");
        System.out.println("keychain stand-in listening on http://localhost:" + standIn.getPort());
    }

    /** Handles one request at a time, on the server's own thread, so the state needs no locks. */
    public KeychainStandIn(int port, String categoriesFile) throws IOException {
        rows = mapper.readValue(new File(categoriesFile), new TypeReference<List<ConsentCategoryLocalizationModel>>() { });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] answer;
        try {
            Object result = route(exchange);
            answer = result == null ? new byte[0] : result instanceof byte[] ? (byte[]) result : mapper.writeValueAsBytes(result);
        } catch (Status status) {
            code = status.code;
            answer = new byte[0];
        } catch (IOException | IllegalArgumentException | GeneralSecurityException e) {
            code = 400;
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private Object route(HttpExchange exchange) throws IOException, GeneralSecurityException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (request.equals("POST /auth")) {
            String apiKey = body(exchange).get("apiKey");
            if (apiKey == null || apiKey.isEmpty()) {
                throw new Status(401);
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return new AuthResponseModel(token);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            throw new Status(401);
        }
        String[] path = request.replaceFirst(" " + API, " ").split("/");
        switch (path[0]) {
            case "GET consentcategories":
                if (path.length == 1) {
                    return rows.stream().map(row -> new ConsentCategoryModel(row.getConsentCategoryId(), row.getTitle()))
                        .collect(Collectors.toMap(ConsentCategoryModel::getConsentCategoryId, category -> category, (a, b) -> a, LinkedHashMap::new))
                        .values();
                }
                List<ConsentCategoryLocalizationModel> localizations = rows.stream()
                    .filter(row -> row.getConsentCategoryId() == Integer.parseInt(path[1])).collect(Collectors.toList());
                if (localizations.isEmpty()) {
                    throw new Status(404);
                }
                return localizations;
            case "POST users":
                if (users.putIfAbsent(body(exchange).get("userId"), new User()) != null) {
                    throw new Status(409);
                }
                return null;
            case "DELETE users":
                String userId = body(exchange).get("userId");
                if (path[2].equals("soft")) {
                    user(userId).deleted = true;
                } else if (users.remove(userId) == null) {
                    throw new Status(404);
                }
                return null;
            case "GET users":
                if (path[1].equals("license")) {
                    return users.values().stream().filter(user -> !user.deleted).count();
                }
                return dataControls(path[1]);
            case "PUT users":
                Map<String, String> query = new HashMap<>();
                for (String parameter : exchange.getRequestURI().getQuery().split("&")) {
                    query.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
                }
                int categoryId = Integer.parseInt(query.get("categoryId"));
                if (rows.stream().noneMatch(row -> row.getConsentCategoryId() == categoryId)) {
                    throw new IllegalArgumentException("no category " + categoryId);
                }
                Set<Integer> suspended = user(path[1]).suspendedCategoryIds;
                if (Boolean.parseBoolean(query.get("suspended"))) {
                    suspended.add(categoryId);
                } else {
                    suspended.remove(categoryId);
                }
                return dataControls(path[1]);
            case "POST crypto":
                return crypt(body(exchange), path[1].equals("encrypt"));
            default:
                throw new Status(404);
        }
    }

    private byte[] crypt(Map<String, String> body, boolean encrypt) throws GeneralSecurityException {
        User user = user(body.get("userId"));
        int categoryId = rows.stream().filter(row -> row.getTitle().equals(body.get("consentCategory")))
            .findFirst().orElseThrow(() -> new Status(404)).getConsentCategoryId();
        if (user.suspendedCategoryIds.contains(categoryId)) {
            throw new Status(403);
        }
        SecretKey key = user.keys.get(categoryId);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
            user.keys.put(categoryId, key);
        }
        byte[] data = Base64.getDecoder().decode(body.get("data"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (!encrypt) {
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        }
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] crypted = cipher.doFinal(data);
        byte[] answer = Arrays.copyOf(iv, IV_LENGTH + crypted.length);
        System.arraycopy(crypted, 0, answer, IV_LENGTH, crypted.length);
        return answer;
    }

    private User user(String userId) {
        User user = users.get(userId);
        if (user == null || user.deleted) {
            throw new Status(404);
        }
        return user;
    }

    private UserDataControlModel dataControls(String userId) {
        return new UserDataControlModel(userId, new ArrayList<>(user(userId).suspendedCategoryIds));
    }

    private Map<String, String> body(HttpExchange exchange) throws IOException {
        return mapper.readValue(exchange.getRequestBody(), new TypeReference<Map<String, String>>() { });
    }
}
