/*
 * Carries one category localization as returned to clients. It pairs the category's id and title
 * with the localization's own id, language code and name, localized title and both descriptions.
 * Instances come either from the all-arguments constructor or from setting fields one by one
 * through the setters.
 */
package co.talvinia.keychain.restmodel.category;

import java.beans.ConstructorProperties;

public class ConsentCategoryLocalizationModel {
    /**
     * The ids are boxed Integer, so an absent id stays null, whereas explicit is a primitive
     * boolean and defaults to false.
     */
    private Integer consentCategoryId;
    private String title;
    private boolean explicit;
    private Integer consentCategoryLocalizationId;
    private String languageCode;
    private String languageName;
    private String titleLocalization;
    private String shortDescription;
    private String fullDescription;

    public Integer getConsentCategoryId() {
        return consentCategoryId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public Integer getConsentCategoryLocalizationId() {
        return consentCategoryLocalizationId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getTitleLocalization() {
        return titleLocalization;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setConsentCategoryId(Integer consentCategoryId) {
        this.consentCategoryId = consentCategoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public void setConsentCategoryLocalizationId(Integer consentCategoryLocalizationId) {
        this.consentCategoryLocalizationId = consentCategoryLocalizationId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setTitleLocalization(String titleLocalization) {
        this.titleLocalization = titleLocalization;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    /**
     * The annotation names the constructor parameters for java.beans-aware tools such as JSON
     * mappers, which match the i-th name to the i-th parameter. Reordering the parameters without
     * reordering these names would put values into the wrong fields, for example languageCode into
     * languageName, with no compile error since both are String. There is no no-argument
     * constructor, so a tool that builds instances must use this one.
     */
    @ConstructorProperties({"consentCategoryId", "title", "explicit", "consentCategoryLocalizationId",
        "languageCode", "languageName", "titleLocalization", "shortDescription", "fullDescription"})
    public ConsentCategoryLocalizationModel(Integer consentCategoryId, String title, boolean explicit, Integer consentCategoryLocalizationId,
                                            String languageCode, String languageName, String titleLocalization, String shortDescription, String fullDescription) {
        this.consentCategoryId = consentCategoryId;
        this.title = title;
        this.explicit = explicit;
        this.consentCategoryLocalizationId = consentCategoryLocalizationId;
        this.languageCode = languageCode;
        this.languageName = languageName;
        this.titleLocalization = titleLocalization;
        this.shortDescription = shortDescription;
        this.fullDescription = fullDescription;
    }
}
