package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The contract between the app and its server: encoded fields through the app's own code (params with a
 * comma or an equals sign: DrawerJobsTest's feedback). */
public class ServerContractTest extends AppTestBase {

    @Test
    public void encodedFieldsFromTheBootstrapDecodeThroughPreferencesToTheServersData() throws Exception {
        launch(SplashActivity.class, new Intent());
        List<String> categories = Files.readAllLines(new File(serverData, "categories.txt").toPath());
        categories.removeIf(line -> line.startsWith("#"));
        waitFor("the bootstrap answer", () -> Preferences.getInt(Preferences.APP_PREFS, Preferences.KEY_CATEGORY_COUNT) == categories.size());
        for (String line : categories) {
            String[] category = line.split("\t");
            assertEquals(category[1], Preferences.getString(Preferences.APP_PREFS, Preferences.KEY_CATEGORY_NAME + category[0]));
        }
        assertEquals("New version available", Preferences.getDecryptedString(Preferences.APP_PREFS, Preferences.KEY_VERSION_TITLE));
    }
}
