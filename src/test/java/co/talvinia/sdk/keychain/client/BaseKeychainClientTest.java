/*
 * Checks the URLs that BaseKeychainClient builds, through a KeychainClient with a fixed host and
 * port. The auth URL is null because no request is sent.
 */
package co.talvinia.sdk.keychain.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BaseKeychainClientTest {
    private static KeychainClient client(String schema, String apiVersion) {
        return new KeychainClient(schema, apiVersion, "keychain.test", 8443, null, "key");
    }

    @Test
    void onlyExactHttpsGetsTheProxyPrefix() {
        // Only the scheme spelled exactly "https" adds the proxy-keychain prefix. "HTTPS" is
        // expected to give a plain http URL without it.
        assertEquals("http://keychain.test:8443/api/v1/users/license", client("http", "v1").getUserLicenseUrl().toString());
        assertEquals("https://keychain.test:8443/proxy-keychain/api/v1/users/user/soft",
            client("https", "v1").getUserSoftDeleteUrl().toString());
        assertEquals("http://keychain.test:8443/api/v1/crypto/encrypt", client("HTTPS", "v1").getCryptoEncryptUrl().toString());
    }

    @Test
    void apiVersionFillsTheVersionSlot() {
        KeychainClient client = client("http", "v2");
        assertEquals("http://keychain.test:8443/api/v2/consentcategories/", client.getConsentCategoryUrl().toString());
        assertEquals("http://keychain.test:8443/api/v2/consentcategories/7", client.buildGetCategoryLocalizationUrl(7).toString());
        assertEquals("http://keychain.test:8443/api/v2/users/abc/datacontrols", client.buildGetDataControlsUrl("abc").toString());
    }

    @Test
    void suspensionUrlCarriesItsQueryParameters() {
        // The expected string fixes the parameter order as suspended, then categoryId, not just
        // their presence.
        assertEquals("https://keychain.test:8443/proxy-keychain/api/v1/users/abc/suspensions?suspended=true&categoryId=3",
            client("https", "v1").buildSetSuspensionUrl("abc", 3, true).toString());
    }
}
