/*
 * Wraps each blocking KeychainClient call in a CompletableFuture that runs on a fixed-size thread
 * pool owned by this instance. Every async method submits one task, and that task calls the
 * matching sync method and rethrows any exception as a CompletionException. Failures therefore
 * surface through the returned future rather than on the caller's thread. The sync client and a
 * KeychainEncryptor built around it are also exposed, so callers can mix blocking and non-blocking
 * use of the same client.
 */
package co.talvinia.sdk.keychain.client;

import co.talvinia.cerberus.restmodel.account.AuthResponseModel;
import co.talvinia.keychain.restmodel.category.ConsentCategoryLocalizationModel;
import co.talvinia.keychain.restmodel.category.ConsentCategoryModel;
import co.talvinia.keychain.restmodel.user.UserDataControlModel;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <code>AsyncKeychainClient</code> is a proxy for <code>KeychainClient</code> allowing asynchronous (non-blocking) calls
 * of the respective <code>KeychainClient</code> methods. It takes a <code>KeychainClient</code> instance and wraps
 * an <code>Executor</code> for scheduling logic around the respective <code>KeychainClient</code> methods (see
 * <code>KeychainClient</code> documentation for further information about the respective methods).
 */
public class AsyncKeychainClient {
  /**
   * Every async method submits its task here, so all of them share one queue and one thread limit.
   * This class neither exposes the pool nor shuts it down.
   */
  private final Executor executor;
  private final KeychainClient keychainClient;

  /**
   * Built once in the constructor from the same sync client that the async methods call.
   */
  private final KeychainEncryptor keychainEncryptor;

  /**
   * Calls made through the returned client run on the caller's thread and do not count against the
   * pool's thread limit.
   */
  public KeychainClient getSyncClient() {
    return keychainClient;
  }

  /**
   * <code>AsyncKeychainClient</code> constructor.
   *
   * @param keychainClient   sync client.
   * @param numberOfThreads  the max number of threads in the async client pool.
   */
  public AsyncKeychainClient(KeychainClient keychainClient, int numberOfThreads) {
    // At most numberOfThreads sync calls run at once, and further calls queue on the executor. A
    // value below 1 makes the pool throw IllegalArgumentException. Idle threads end after a second,
    // so a discarded client leaves none behind and does not keep the JVM from exiting.
    ThreadPoolExecutor pool = new ThreadPoolExecutor(numberOfThreads, numberOfThreads, 1, TimeUnit.SECONDS,
        new LinkedBlockingQueue<>());
    pool.allowCoreThreadTimeOut(true);
    executor = pool;
    this.keychainClient = keychainClient;

    this.keychainEncryptor = new KeychainEncryptor(keychainClient);
  }

  public KeychainEncryptor getEncryptor() {
    return keychainEncryptor;
  }

  public CompletableFuture<AuthResponseModel> authenticateAsync() {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.authenticate();
      } catch (Exception e) {
        // Checked exceptions cannot leave a Supplier, so any exception is wrapped here and the
        // future completes exceptionally. join() then throws this CompletionException with the
        // original exception as its cause, while get() throws an ExecutionException wrapping that
        // same cause. The same pattern repeats in every method below.
        throw new CompletionException(e);
      }
    }, executor);
  }

  public CompletableFuture<AuthResponseModel> authenticateForUserAsync(String userId) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.authenticateForUser(userId);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  public CompletableFuture<List<ConsentCategoryModel>> getConsentCategoriesAsync() {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.getCategories();
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }
  
  /**
   * Each call submits a fresh task and nothing is cached, so two calls for the same id make two
   * sync calls.
   */
  public CompletableFuture<List<ConsentCategoryLocalizationModel>> getCategoryLocalizations(int consentCategoryId) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.getCategoryLocalizations(consentCategoryId);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  public CompletableFuture<Long> getUserCountAsync() {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.getUserCount();
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  /**
   * runAsync is used because the sync call returns nothing. The future completes with null on
   * success and exceptionally with the wrapped error otherwise.
   */
  public CompletableFuture<Void> createUserAsync(String userId) {
    return CompletableFuture.runAsync(() -> {
      try {
        keychainClient.createUser(userId);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  public CompletableFuture<Void> deleteUserAsync(String userId, boolean hardDelete) {
    return CompletableFuture.runAsync(() -> {
      try {
        keychainClient.deleteUser(userId, hardDelete);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  public CompletableFuture<UserDataControlModel> getUserDataControlAsync(String userId) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.getUserDataControl(userId);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  /**
   * A null categoryId is passed through to the sync call unchanged.
   */
  public CompletableFuture<UserDataControlModel> setUserSuspensionAsync(String userId,
                                                                        Integer categoryId, boolean suspended) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.setUserSuspension(userId, categoryId, suspended);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  /**
   * The lambda captures the array reference without copying it, so changing plainText after this
   * call but before the task runs changes what gets encrypted.
   */
  public CompletableFuture<byte[]> encryptAsync(String userId, String consentCategory, byte[] plainText) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.encrypt(userId, consentCategory, plainText);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }

  public CompletableFuture<byte[]> decryptAsync(String userId, String consentCategory, byte[] cryptedText) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return keychainClient.decrypt(userId, consentCategory, cryptedText);
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    }, executor);
  }
}
