/*
 * Runs every test against one KeychainStandIn server, started on a free port before the class and
 * stopped after it. Users created by one test therefore stay on the server for the others. Before
 * each test a new client authenticates, and the test's display name becomes its user id, keeping
 * ids distinct across tests. Failures arrive as a CompletionException from join whose cause is
 * KeychainClient's IOException; assertFailsWith checks only the HTTP code in that message.
 */
package co.talvinia.sdk.keychain.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import co.talvinia.keychain.restmodel.category.ConsentCategoryLocalizationModel;
import co.talvinia.keychain.restmodel.category.ConsentCategoryModel;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import standin.KeychainStandIn;

/**
 * One test a job of the client, through AsyncKeychainClient over a real KeychainClient, against the stand-in.
 */
class AsyncKeychainClientTest {
  private static KeychainStandIn standIn;

  private AsyncKeychainClient client;
  private String userId;

  @BeforeAll
  static void startStandIn() throws Exception {
    // Port 0 lets the system pick a free port, read back through getPort. The categories file is
    // read relative to the working directory and supplies the titles and ids the tests expect.
    standIn = new KeychainStandIn(0, "stubs/categories.json");
  }

  @AfterAll
  static void stopStandIn() {
    standIn.stop();
  }

  @BeforeEach
  void authenticate(TestInfo testInfo) {
    client = newClient();
    client.authenticateAsync().join();
    // JUnit's default display name is the method name with "()", such as
    // "createUserCountsItOnce()".
    userId = testInfo.getDisplayName();
  }

  private static AsyncKeychainClient newClient() {
    return new AsyncKeychainClient(new KeychainClient("http", "v1", "localhost", standIn.getPort(),
        HttpUrl.get("http://localhost:" + standIn.getPort() + "/auth"), "test-api-key"), 2);
  }

  private static void assertFailsWith(int code, CompletableFuture<?> future) {
    CompletionException failure = assertThrows(CompletionException.class, future::join);
    // Splitting on " from " keeps "HTTP 409" and drops the URL, which holds the random port.
    assertEquals("HTTP " + code, failure.getCause().getMessage().split(" from ")[0]);
  }

  @Test
  void authenticateKeepsTheTokenForLaterCalls() {
    AsyncKeychainClient fresh = newClient();
    // This client never authenticated, so it sends no Authorization header and the call gets 401.
    assertFailsWith(401, fresh.getUserCountAsync());
    String token = fresh.authenticateAsync().join().getToken();
    fresh.getUserCountAsync().join();

    // Each authentication yields a new random token. The count call after it shows the replacing
    // token is accepted as well.
    assertNotEquals(token, fresh.authenticateForUserAsync(userId).join().getToken());
    fresh.getUserCountAsync().join();
  }

  @Test
  void categoriesAndTheirLocalizations() {
    List<ConsentCategoryModel> categories = client.getConsentCategoriesAsync().join();
    // Categories come back in file order with each id once, though the file holds one row per
    // localization.
    assertEquals(List.of("marketing", "analytics", "support"),
        categories.stream().map(ConsentCategoryModel::getTitle).collect(Collectors.toList()));

    List<ConsentCategoryLocalizationModel> localizations = client.getCategoryLocalizations(1).join();
    assertEquals(List.of("en:Marketing", "de:Werbung"), localizations.stream()
        .map(localization -> localization.getLanguageCode() + ":" + localization.getTitleLocalization()).collect(Collectors.toList()));
    // Id 99 has no localization rows, which the server answers with 404.
    assertFailsWith(404, client.getCategoryLocalizations(99));
  }

  @Test
  void createUserCountsItOnce() {
    long before = client.getUserCountAsync().join();
    client.createUserAsync(userId).join();
    // Counting before and after keeps the check valid whatever users earlier tests left on the
    // shared server.
    assertEquals(before + 1, client.getUserCountAsync().join());
    assertFailsWith(409, client.createUserAsync(userId));
  }

  @Test
  void softDeleteKeepsTheIdHardDeleteFreesIt() {
    client.createUserAsync(userId).join();
    client.deleteUserAsync(userId, false).join();
    // A soft-deleted user answers 404 yet still holds its id, so creating it again is a conflict
    // (409).
    assertFailsWith(404, client.getUserDataControlAsync(userId));
    assertFailsWith(409, client.createUserAsync(userId));

    // Only the hard delete frees the id, after which it can be created anew with no suspensions.
    client.deleteUserAsync(userId, true).join();
    client.createUserAsync(userId).join();
    assertEquals(List.of(), client.getUserDataControlAsync(userId).join().getSuspendedCategoryIds());
  }

  @Test
  void suspendedCategoryShowsAndRefusesEncryptUntilResumed() {
    client.createUserAsync(userId).join();
    // Category id 2 is "analytics" in the categories file, so this suspension makes the encrypt
    // below fail with 403.
    assertEquals(List.of(2), client.setUserSuspensionAsync(userId, 2, true).join().getSuspendedCategoryIds());
    assertEquals(List.of(2), client.getUserDataControlAsync(userId).join().getSuspendedCategoryIds());
    assertFailsWith(403, client.encryptAsync(userId, "analytics", new byte[] {1}));

    client.setUserSuspensionAsync(userId, 2, false).join();
    client.encryptAsync(userId, "analytics", new byte[] {1}).join();
    assertFailsWith(400, client.setUserSuspensionAsync(userId, null, true));
  }

  @Test
  void decryptGivesTheTextBackOnlyToItsUser() {
    byte[] text = "my address".getBytes(StandardCharsets.UTF_8);
    client.createUserAsync(userId).join();
    client.createUserAsync(userId + "-other").join();
    byte[] crypted = client.encryptAsync(userId, "marketing", text).join();

    assertArrayEquals(text, client.decryptAsync(userId, "marketing", crypted).join());
    // Keys are kept per user and category. The other user gets a fresh key that fails the GCM tag
    // check, which the server reports as 400.
    assertFailsWith(400, client.decryptAsync(userId + "-other", "marketing", crypted));
  }

  @Test
  void poolThreadsEndOnceIdleSoADiscardedClientLeavesNone() throws InterruptedException {
    // Taking this snapshot first lets the filter keep only threads started by the new client.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    newClient().authenticateAsync().join();
    List<Thread> poolThreads = Thread.getAllStackTraces().keySet().stream()
        .filter(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")).collect(Collectors.toList());

    assertFalse(poolThreads.isEmpty());
    for (Thread thread : poolThreads) {
      thread.join(5000);
      assertFalse(thread.isAlive(), thread.getName());
    }
  }
}
