/*
 * Checks that a plain ObjectMapper fills the three localization models from JSON. The first test
 * reads the create and update models and compares their string fields joined with "|", so one
 * comparison catches a value landing in the wrong field. The second reads the full localization
 * model, whose nine JSON fields hold the parent category's id and title next to the localization's
 * own.
 */
package co.talvinia.keychain.restmodel.category;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class ConsentCategoryLocalizationBindingTest {
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void getterOnlyModelsAreFilledFromJson() throws Exception {
        // Only getters are called afterwards, so any way Jackson sets the fields passes. The
        // update JSON below has no languageCode, matching its getters.
        ConsentCategoryLocalizationCreateModel create = objectMapper.readValue("{\"explicit\":true,\"languageCode\":\"de\","
            + "\"titleLocalization\":\"Werbung\",\"shortDescription\":\"kurz\",\"fullDescription\":\"lang\"}",
            ConsentCategoryLocalizationCreateModel.class);
        assertTrue(create.isExplicit());
        assertEquals("de|Werbung|kurz|lang", String.join("|", create.getLanguageCode(), create.getTitleLocalization(),
            create.getShortDescription(), create.getFullDescription()));

        ConsentCategoryLocalizationUpdateModel update = objectMapper.readValue("{\"explicit\":true,"
            + "\"titleLocalization\":\"Ads\",\"shortDescription\":\"short\",\"fullDescription\":\"full\"}",
            ConsentCategoryLocalizationUpdateModel.class);
        assertTrue(update.isExplicit());
        assertEquals("Ads|short|full", String.join("|", update.getTitleLocalization(), update.getShortDescription(),
            update.getFullDescription()));
    }

    @Test
    void constructorPropertiesPutEachValueInItsOwnField() throws Exception {
        // Every field gets a distinct value, and the two ids differ (1 and 2), so a
        // constructor-property name bound to the wrong parameter shows up as a mismatch.
        ConsentCategoryLocalizationModel model = objectMapper.readValue("{\"consentCategoryId\":1,\"title\":\"marketing\","
            + "\"explicit\":true,\"consentCategoryLocalizationId\":2,\"languageCode\":\"en\",\"languageName\":\"English\","
            + "\"titleLocalization\":\"Marketing\",\"shortDescription\":\"short\",\"fullDescription\":\"full\"}",
            ConsentCategoryLocalizationModel.class);
        assertEquals(1, model.getConsentCategoryId());
        assertEquals(2, model.getConsentCategoryLocalizationId());
        assertTrue(model.isExplicit());
        assertEquals("marketing|en|English|Marketing|short|full", String.join("|", model.getTitle(), model.getLanguageCode(),
            model.getLanguageName(), model.getTitleLocalization(), model.getShortDescription(), model.getFullDescription()));
    }
}
