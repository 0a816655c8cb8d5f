/*
 * Walks one session of the keychain client against a server on localhost port 8089. It
 * authenticates, lists the consent categories and the localizations of the first one, and creates
 * a user. It then round-trips a text through encrypt and decrypt, suspends and resumes the first
 * category, prints the user's data controls and the user count, and deletes the user with the hard
 * flag set. Each call's result is joined before the next step starts, so the steps run strictly in
 * order.
 */
import co.talvinia.keychain.restmodel.category.ConsentCategoryModel;
import co.talvinia.sdk.keychain.client.AsyncKeychainClient;
import co.talvinia.sdk.keychain.client.KeychainClient;

import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * A caller's part, against the stand-in started by `mvn -q test-compile exec:java@stub`.
 */
public class KeychainExample {
  public static void main(String[] args) {
    AsyncKeychainClient client = new AsyncKeychainClient(new KeychainClient("http", "v1", "localhost", 8089,
        HttpUrl.get("http://localhost:8089/auth"), "example-api-key"), 4);
    // This must come first: KeychainClient keeps the returned token and sends it as a bearer
    // header on every later call.
    System.out.println("token: " + client.authenticateAsync().join().getToken());

    List<ConsentCategoryModel> categories = client.getConsentCategoriesAsync().join();
    categories.forEach(category -> System.out.println("category " + category.getConsentCategoryId() + ": " + category.getTitle()));
    // get(0) needs a non-empty category list. This category's id and title are reused below for
    // localizations, crypto and suspension.
    ConsentCategoryModel first = categories.get(0);
    client.getCategoryLocalizations(first.getConsentCategoryId()).join().forEach(localization ->
        System.out.println("  " + localization.getLanguageCode() + ": " + localization.getTitleLocalization()));

    // The time suffix gives a new id on each run, so the create call does not clash with an id
    // left by an earlier run against the same server.
    String userId = "example-user-" + System.currentTimeMillis();
    client.createUserAsync(userId).join();
    byte[] crypted = client.encryptAsync(userId, first.getTitle(), "hello keychain".getBytes(StandardCharsets.UTF_8)).join();
    System.out.println("encrypted to " + crypted.length + " bytes, decrypted: "
        + new String(client.decryptAsync(userId, first.getTitle(), crypted).join(), StandardCharsets.UTF_8));

    System.out.println("suspended: " + client.setUserSuspensionAsync(userId, first.getConsentCategoryId(), true).join().getSuspendedCategoryIds());
    System.out.println("resumed: " + client.setUserSuspensionAsync(userId, first.getConsentCategoryId(), false).join().getSuspendedCategoryIds());
    System.out.println("data controls of " + userId + ": " + client.getUserDataControlAsync(userId).join().getSuspendedCategoryIds());
    System.out.println("users: " + client.getUserCountAsync().join());
    client.deleteUserAsync(userId, true).join();
    System.out.println("deleted " + userId + ", users: " + client.getUserCountAsync().join());
    // System.exit ends the JVM without waiting for any threads still held by the client.
    System.exit(0);
  }
}
