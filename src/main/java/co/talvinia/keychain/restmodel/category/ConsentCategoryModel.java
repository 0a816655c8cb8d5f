/*
 * Holds one consent category as an id and a title. The @ConstructorProperties names let Jackson
 * build it from JSON through the constructor, as KeychainClient's category list does.
 */
package co.talvinia.keychain.restmodel.category;

import java.beans.ConstructorProperties;

/**
 * A consent category: the parent-category fields that ConsentCategoryLocalizationModel carries.
 */
public class ConsentCategoryModel {
    private Integer consentCategoryId;
    private String title;

    public Integer getConsentCategoryId() {
        return consentCategoryId;
    }

    public String getTitle() {
        return title;
    }

    @ConstructorProperties({"consentCategoryId", "title"})
    public ConsentCategoryModel(Integer consentCategoryId, String title) {
        this.consentCategoryId = consentCategoryId;
        this.title = title;
    }
}
