/*
 * Turns a schema, an API version and a host and port supplied by a subclass into the HttpUrls of
 * the keychain endpoints. Fixed endpoints are built on first request and then cached in Optional
 * fields. Endpoints that contain a user value or a category id are built anew on each call. Every
 * URL goes through buildEndpointUrl, which adds the proxy prefix to the path only when the schema
 * is https.
 */
package co.talvinia.sdk.keychain.client;

import co.talvinia.sdk.restapi.util.HttpBuilder;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

import okhttp3.HttpUrl;

/**
 * <code>BaseKeychainClient</code> contains basic builder methods (mostly about building (http/https) urls)
 * - this way, we have a clear separation between request and (building a respective) url.
 */
public abstract class BaseKeychainClient {
    //keychain locations
    private static final String PRIVACY_KEYCHAIN_PROXY = "proxy-keychain/";

    /**
     * Each entry contains "v1", which the constructor replaces with apiVersion through
     * replaceFirst. For example, apiVersion "v2" gives "api/v2/keys/". replaceFirst treats
     * apiVersion as a regex replacement string, so a '$' or '\' inside it is interpreted specially
     * rather than copied as is.
     */
    private static final String PRIVACY_CONSENT_KEY_ENTRY = "api/v1/keys/";
    private static final String PRIVACY_USER_ENTRY = "api/v1/users/";
    private static final String PRIVACY_CRYPTO_ENTRY = "api/v1/crypto/";
    private static final String PRIVACY_CONSENT_CATEGORY_ENTRY = "api/v1/consentcategories/";


    //static keychain urls
    private static final String CONSENTKEY_USERKEY_ENDPOINT = "key";
    /**
     * USER_CREATE_ENDPOINT and USER_EXISTENCE_CHECK_ENDPOINT are both "user", so getUserCreateUrl
     * and getUserExistenceCheckUrl yield the same URL.
     */
    private static final String USER_LICENSE_ENDPOINT = "license";
    private static final String USER_SUSPENSION_ENDPOINT = "suspensions";
    private static final String USER_CREATE_ENDPOINT = "user";
    private static final String USER_BATCH_CREATE_ENDPOINT = "users";
    private static final String USER_EXISTENCE_CHECK_ENDPOINT = "user";
    private static final String USER_SOFT_DELETE_ENDPOINT = "user/soft";
    private static final String USER_HARD_DELETE_ENDPOINT = "user/hard";
    private static final String USER_DATA_CONTROL_ENDPOINT = "datacontrols";
    private static final String CRYPTO_ENCRYPT_ENDPOINT = "encrypt";
    private static final String CRYPTO_DECRYPT_ENDPOINT = "decrypt";

    /**
     * Compared exactly with "https" when URLs are built, so any other value, including "HTTPS",
     * produces a plain http URL without the proxy prefix.
     */
    private final String schema;
    private final String keysEntry;
    private final String usersEntry;
    private final String cryptoEntry;
    private final String consentCategoryEntry;

    //generated urls are stored, too: not using as parameter to the request builder methods
    // --> can get lazily loaded and can be stored. as the urls are generic, they shouldn't cause trouble.

    private Optional<HttpUrl> consentCategoryUrl;
    private Optional<HttpUrl> consentKeyUrl;
    private Optional<HttpUrl> userLicenseUrl;
    private Optional<HttpUrl> userCreateUrl;
    private Optional<HttpUrl> userBatchCreateUrl;
    private Optional<HttpUrl> userExistenceCheckUrl;
    private Optional<HttpUrl> userSoftDeleteUrl;
    private Optional<HttpUrl> userHardDeleteUrl;
    private Optional<HttpUrl> cryptoEncryptUrl;
    private Optional<HttpUrl> cryptoDecryptUrl;

    /**
     * Only strings are prepared here and every cached URL starts empty. The abstract host and port
     * getters are therefore first called on the first URL request, not during construction, when
     * subclass fields would not yet be set.
     */
    public BaseKeychainClient(String schema, String apiVersion) {
        this.schema = schema;
        keysEntry = PRIVACY_CONSENT_KEY_ENTRY.replaceFirst("v1", apiVersion);
        usersEntry = PRIVACY_USER_ENTRY.replaceFirst("v1", apiVersion);

        cryptoEntry = PRIVACY_CRYPTO_ENTRY.replaceFirst("v1", apiVersion);
        consentCategoryEntry = PRIVACY_CONSENT_CATEGORY_ENTRY.replaceFirst("v1", apiVersion);

        consentCategoryUrl = Optional.empty();
        consentKeyUrl = Optional.empty();
        userLicenseUrl = Optional.empty();
        userCreateUrl = Optional.empty();
        userBatchCreateUrl = Optional.empty();
        userExistenceCheckUrl = Optional.empty();
        userSoftDeleteUrl = Optional.empty();
        userHardDeleteUrl = Optional.empty();
        cryptoEncryptUrl = Optional.empty();
        cryptoDecryptUrl = Optional.empty();
    }

    //generalized calls: build a call based on the schema
    protected HttpUrl getUserLicenseUrl() {
        // The first call builds the URL and stores it, and later calls return the stored one. A
        // host or port change after that first call is not reflected in this URL. The other
        // fixed-URL getters below follow the same pattern.
        if (!userLicenseUrl.isPresent()) {
            synchronized (userLicenseUrl) {
                userLicenseUrl = Optional.of(buildEndpointUrl(usersEntry + USER_LICENSE_ENDPOINT));
            }
        }
        return userLicenseUrl.get();
    }

    /**
     * Uses the entry alone with no endpoint suffix, for example "api/v1/consentcategories/".
     */
    protected HttpUrl getConsentCategoryUrl() {
        if (!consentCategoryUrl.isPresent()) {
            synchronized (consentCategoryUrl) {
                consentCategoryUrl = Optional.of(buildEndpointUrl(consentCategoryEntry));
            }
        }
        return consentCategoryUrl.get();
    }

    protected HttpUrl getConsentKeyUrl() {
        if (!consentKeyUrl.isPresent()) {
            synchronized (consentKeyUrl) {
                consentKeyUrl = Optional.of(buildEndpointUrl(keysEntry + CONSENTKEY_USERKEY_ENDPOINT));
            }
        }
        return consentKeyUrl.get();
    }

    protected HttpUrl getUserExistenceCheckUrl() {
        if (!userExistenceCheckUrl.isPresent()) {
            synchronized (userExistenceCheckUrl) {
                userExistenceCheckUrl = Optional.of(buildEndpointUrl(usersEntry + USER_EXISTENCE_CHECK_ENDPOINT));
            }
        }
        return userExistenceCheckUrl.get();
    }

    protected HttpUrl getUserCreateUrl() {
        if (!userCreateUrl.isPresent()) {
            synchronized (userCreateUrl) {
                userCreateUrl = Optional.of(buildEndpointUrl(usersEntry + USER_CREATE_ENDPOINT));
            }
        }
        return userCreateUrl.get();
    }

    protected HttpUrl getUserBatchCreateUrl() {
        if (!userBatchCreateUrl.isPresent()) {
            synchronized (userBatchCreateUrl) {
                userBatchCreateUrl = Optional.of(buildEndpointUrl(usersEntry + USER_BATCH_CREATE_ENDPOINT));
            }
        }
        return userBatchCreateUrl.get();
    }

    protected HttpUrl getUserSoftDeleteUrl() {
        if(!userSoftDeleteUrl.isPresent()) {
            synchronized (userSoftDeleteUrl) {
                userSoftDeleteUrl = Optional.of(buildEndpointUrl(usersEntry + USER_SOFT_DELETE_ENDPOINT));
            }
        }
        return userSoftDeleteUrl.get();
    }

    protected HttpUrl getUserHardDeleteUrl() {
        if(!userHardDeleteUrl.isPresent()) {
            synchronized (userHardDeleteUrl) {
                userHardDeleteUrl = Optional.of(buildEndpointUrl(usersEntry + USER_HARD_DELETE_ENDPOINT));
            }
        }
        return userHardDeleteUrl.get();
    }

    protected HttpUrl getCryptoEncryptUrl() {
        if(!cryptoEncryptUrl.isPresent()) {
            synchronized (cryptoEncryptUrl) {
                cryptoEncryptUrl = Optional.of(buildEndpointUrl(cryptoEntry + CRYPTO_ENCRYPT_ENDPOINT));
            }
        }
        return cryptoEncryptUrl.get();
    }

    protected HttpUrl getCryptoDecryptUrl() {
        if(!cryptoDecryptUrl.isPresent()) {
            synchronized (cryptoDecryptUrl) {
                cryptoDecryptUrl = Optional.of(buildEndpointUrl(cryptoEntry + CRYPTO_DECRYPT_ENDPOINT));
            }
        }
        return cryptoDecryptUrl.get();
    }

    //non-static keychain urls

    protected HttpUrl buildGetDataControlsUrl(String userCiphertext) {
        // Not cached, because the path embeds the given value. With usersEntry "api/v1/users/" and
        // the value "abc", the path is "api/v1/users/abc/suspensions" for the suspension URL below
        // and "api/v1/users/abc/datacontrols" here.
        return buildEndpointUrl(usersEntry + userCiphertext + "/" + USER_DATA_CONTROL_ENDPOINT);
    }

    protected HttpUrl buildSetSuspensionUrl(String userCiphertext, Integer categoryId, boolean suspend) {
        // The boolean becomes "true" or "false". String.valueOf on a null Integer yields "null",
        // so a null categoryId is sent as the literal text "null".
        return buildEndpointUrl(usersEntry + userCiphertext + "/" + USER_SUSPENSION_ENDPOINT, ImmutableMap.of("suspended", String.valueOf(suspend), "categoryId", String.valueOf(categoryId)));
    }

    protected HttpUrl buildGetCategoryLocalizationUrl(int categoryId) {
        // The id is appended directly after the entry's trailing slash, so id 7 gives
        // "api/v1/consentcategories/7".
        return buildEndpointUrl(consentCategoryEntry + categoryId);
    }

    /**
     * builds an endpoint url dynamically from the schema, the host and port and a path segment part;
     * for https the keychain proxy prefix is put in front of the segment
     *
     * @param addonSegments - a segment that describes the path after the keychain base url, i.e.
     *                      "api/v1/users/user/soft" for the user deletion call
     * @return the appropriate endpoint url where the segment is appended to the base url.
     */
    private HttpUrl buildEndpointUrl(String addonSegments) {
        // A null schema makes this equals call throw a NullPointerException. With https,
        // "api/v1/users/user/soft" becomes the path "proxy-keychain/api/v1/users/user/soft".
        if (schema.equals("https")) {
            return HttpBuilder.buildHttpsUrl(getKeychainHost(), getKeychainPort(), PRIVACY_KEYCHAIN_PROXY + addonSegments);
        } else {
            return HttpBuilder.buildHttpUrl(getKeychainHost(), getKeychainPort(), addonSegments);
        }
    }

    /**
     * Same schema branching as the single-argument version, with the query parameters passed along
     * to HttpBuilder.
     */
    private HttpUrl buildEndpointUrl(String addonSegments, Map<String, String> parameters) {
        if (schema.equals("https")) {
            return HttpBuilder.buildHttpsUrl(getKeychainHost(), getKeychainPort(), PRIVACY_KEYCHAIN_PROXY + addonSegments, parameters);
        } else {
            return HttpBuilder.buildHttpUrl(getKeychainHost(), getKeychainPort(), addonSegments, parameters);
        }
    }

    /**
     * Read on every URL build, so uncached URLs follow the current value, while cached URLs keep
     * the value seen when they were first built.
     */
    public abstract String getKeychainHost();

    public abstract int getKeychainPort();
}
