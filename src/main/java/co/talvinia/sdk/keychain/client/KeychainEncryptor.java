package co.talvinia.sdk.keychain.client;

/**
 * <code>KeychainEncryptor</code> wraps the sync <code>KeychainClient</code>, sharing its connection and
 * authentication state.
 */
public class KeychainEncryptor {
  private final KeychainClient keychainClient;

  public KeychainEncryptor(KeychainClient keychainClient) {
    this.keychainClient = keychainClient;
  }
}
