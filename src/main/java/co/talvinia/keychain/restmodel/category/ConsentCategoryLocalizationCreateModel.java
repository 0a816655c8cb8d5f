/*
 * Holds the fields a client sends to create a category localization: a language code, a localized
 * title, short and full descriptions and an explicit flag. Only getters exist, so nothing in this
 * class ever assigns them.
 */
package co.talvinia.keychain.restmodel.category;

public class ConsentCategoryLocalizationCreateModel {
  private boolean explicit;
  private String languageCode;
  private String titleLocalization;
  private String shortDescription;
  private String fullDescription;

  public boolean isExplicit() {
    return explicit;
  }

  public String getLanguageCode() {
    return languageCode;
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
}
