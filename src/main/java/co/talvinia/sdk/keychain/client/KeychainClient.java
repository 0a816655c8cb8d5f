/*
 * Blocking client for the keychain service. Each public method turns its arguments into a JSON
 * body or URL, sends one request through call, and reads the answer with Jackson into a model, a
 * count or raw bytes. Authentication posts the API key, and optionally a user id, to authUrl and
 * keeps the returned token in a volatile field. call adds that token as a bearer header, so every
 * request goes without Authorization until an authenticate call has succeeded, and a later
 * authenticate replaces the token for all callers sharing this instance. The keychain URLs come
 * from BaseKeychainClient, built with the host and port these overrides return.
 */
package co.talvinia.sdk.keychain.client;

import co.talvinia.cerberus.restmodel.account.AuthResponseModel;
import co.talvinia.keychain.restmodel.category.ConsentCategoryLocalizationModel;
import co.talvinia.keychain.restmodel.category.ConsentCategoryModel;
import co.talvinia.keychain.restmodel.user.UserDataControlModel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <code>KeychainClient</code> is the sync (blocking) client of the keychain service: each method is one HTTP call
 * to the url that <code>BaseKeychainClient</code> builds for it. Any answer that is not 2xx throws an
 * <code>IOException</code> naming the code and the url.
 */
public class KeychainClient extends BaseKeychainClient {
    private static final MediaType JSON = MediaType.get("application/json");

    private final String keychainHost;
    private final int keychainPort;
    private final HttpUrl authUrl;
    private final String apiKey;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final ObjectMapper objectMapper = new ObjectMapper();

    //authentication state: sent as bearer token with every call once kept
    private volatile String token;

    public KeychainClient(String schema, String apiVersion, String keychainHost, int keychainPort, HttpUrl authUrl, String apiKey) {
        super(schema, apiVersion);
        this.keychainHost = keychainHost;
        this.keychainPort = keychainPort;
        this.authUrl = authUrl;
        this.apiKey = apiKey;
    }

    public AuthResponseModel authenticate() throws IOException {
        return authenticate(ImmutableMap.of("apiKey", apiKey));
    }

    public AuthResponseModel authenticateForUser(String userId) throws IOException {
        // ImmutableMap.of rejects null values, so a null userId throws NullPointerException before
        // any request is sent.
        return authenticate(ImmutableMap.of("apiKey", apiKey, "userId", userId));
    }

    public List<ConsentCategoryModel> getCategories() throws IOException {
        // OkHttp refuses a body on GET, hence null. The answer is a JSON array read as a list.
        return objectMapper.readValue(call(getConsentCategoryUrl(), "GET", null), new TypeReference<List<ConsentCategoryModel>>() { });
    }

    public List<ConsentCategoryLocalizationModel> getCategoryLocalizations(int consentCategoryId) throws IOException {
        return objectMapper.readValue(call(buildGetCategoryLocalizationUrl(consentCategoryId), "GET", null),
            new TypeReference<List<ConsentCategoryLocalizationModel>>() { });
    }

    public long getUserCount() throws IOException {
        // The answer body is a bare JSON number, read as a Long and unboxed.
        return objectMapper.readValue(call(getUserLicenseUrl(), "GET", null), Long.class);
    }

    public void createUser(String userId) throws IOException {
        // The answer body is read but not used; only a non-2xx code, thrown by call, signals
        // failure.
        call(getUserCreateUrl(), "POST", json(ImmutableMap.of("userId", userId)));
    }

    public void deleteUser(String userId, boolean hardDelete) throws IOException {
        // The user id travels in a JSON body even though the method is DELETE; hardDelete only
        // picks which URL is hit.
        call(hardDelete ? getUserHardDeleteUrl() : getUserSoftDeleteUrl(), "DELETE", json(ImmutableMap.of("userId", userId)));
    }

    public UserDataControlModel getUserDataControl(String userId) throws IOException {
        return objectMapper.readValue(call(buildGetDataControlsUrl(userId), "GET", null), UserDataControlModel.class);
    }

    public UserDataControlModel setUserSuspension(String userId, Integer categoryId, boolean suspended) throws IOException {
        // OkHttp rejects PUT without a body, so an empty byte body is sent. The flag and category
        // id travel in the URL query, in the form BaseKeychainClientTest checks.
        return objectMapper.readValue(call(buildSetSuspensionUrl(userId, categoryId, suspended), "PUT", RequestBody.create(new byte[0])),
            UserDataControlModel.class);
    }

    public byte[] encrypt(String userId, String consentCategory, byte[] plainText) throws IOException {
        // Jackson writes the byte array as a Base64 string under data. The answer's raw bytes are
        // returned without parsing.
        return call(getCryptoEncryptUrl(), "POST", json(ImmutableMap.of("userId", userId, "consentCategory", consentCategory, "data", plainText)));
    }

    public byte[] decrypt(String userId, String consentCategory, byte[] cryptedText) throws IOException {
        // cryptedText must be the exact bytes encrypt returned; they are Base64-encoded again for
        // the body.
        return call(getCryptoDecryptUrl(), "POST", json(ImmutableMap.of("userId", userId, "consentCategory", consentCategory, "data", cryptedText)));
    }

    @Override
    public String getKeychainHost() {
        return keychainHost;
    }

    @Override
    public int getKeychainPort() {
        return keychainPort;
    }

    private AuthResponseModel authenticate(ImmutableMap<String, String> body) throws IOException {
        // The token is kept only after the answer parsed. A failed call or unreadable body throws
        // first and leaves the old token in place.
        AuthResponseModel authResponse = objectMapper.readValue(call(authUrl, "POST", json(body)), AuthResponseModel.class);
        token = authResponse.getToken();
        return authResponse;
    }

    private RequestBody json(Object body) throws IOException {
        return RequestBody.create(objectMapper.writeValueAsBytes(body), JSON);
    }

    private byte[] call(HttpUrl url, String method, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        // Once a token is kept it is also sent on later auth requests; before the first success
        // nothing is sent.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // try-with-resources closes the response on both the error path and after the body is
        // read, releasing its connection.
        try (Response response = httpClient.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                // The message reads "HTTP <code> from <url>". AsyncKeychainClientTest splits on "
                // from " to check the code.
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            // The whole body is read into memory; an empty body gives an empty array.
            return response.body().bytes();
        }
    }
}
