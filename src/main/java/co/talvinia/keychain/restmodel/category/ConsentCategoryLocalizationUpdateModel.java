/*
 * Holds the fields a client sends to update a localization: the explicit flag, the localized title
 * and both descriptions, but no language code. Only getters exist, so nothing here assigns them.
 */
package co.talvinia.keychain.restmodel.category;

public class ConsentCategoryLocalizationUpdateModel {
  private boolean explicit;
  private String titleLocalization;
  private String shortDescription;
  private String fullDescription;

  public boolean isExplicit() {
    return explicit;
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
