package co.talvinia.cerberus.restmodel.account;

import java.beans.ConstructorProperties;

/**
 * The sign-in service's answer to an authentication request.
 */
public class AuthResponseModel {
    private String token;

    public String getToken() {
        return token;
    }

    @ConstructorProperties({"token"})
    public AuthResponseModel(String token) {
        this.token = token;
    }
}
