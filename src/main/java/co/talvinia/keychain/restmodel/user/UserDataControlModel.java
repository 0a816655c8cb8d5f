package co.talvinia.keychain.restmodel.user;

import java.beans.ConstructorProperties;
import java.util.List;

/**
 * A user's data controls: the ids of the consent categories the user has suspended.
 */
public class UserDataControlModel {
    private String userId;
    private List<Integer> suspendedCategoryIds;

    public String getUserId() {
        return userId;
    }

    public List<Integer> getSuspendedCategoryIds() {
        return suspendedCategoryIds;
    }

    @ConstructorProperties({"userId", "suspendedCategoryIds"})
    public UserDataControlModel(String userId, List<Integer> suspendedCategoryIds) {
        this.userId = userId;
        this.suspendedCategoryIds = suspendedCategoryIds;
    }
}
