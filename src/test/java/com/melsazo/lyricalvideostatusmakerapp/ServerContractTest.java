package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The contract between the app and its server (issue 4): params and encoded fields through the app's own code. */
public class ServerContractTest extends AppTestBase {

    @Test
    public void aCommaAndAnEqualsSignInAFeedbackReachTheServerIntact() throws Exception {
        MainActivity main = DrawerJobsTest.mainScreen();
        DrawerJobsTest.drawer(main, R.id.menuFeedBack);
        Dialog feedback = DrawerJobsTest.dialog(R.id.edDescription, View.NO_ID);
        ((TextView) feedback.findViewById(R.id.edTitle)).setText("Nice, a=b");
        ((TextView) feedback.findViewById(R.id.edDescription)).setText("1+1 = 2, 50% & more");
        feedback.findViewById(R.id.txtUpdate).performClick();
        waitFor("the server's answer", () -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Nice, a=b", server.lastParams("/api/feedback").get("title"));
        assertEquals("1+1 = 2, 50% & more", server.lastParams("/api/feedback").get("message"));
    }

    @Test
    public void encodedFieldsFromTheBootstrapDecodeThroughPreferencesToTheServersData() throws Exception {
        launch(SplashActivity.class, new Intent());
        List<String> categories = Files.readAllLines(new File(serverData, "categories.txt").toPath());
        categories.removeIf(line -> line.startsWith("#"));
        waitFor("the bootstrap answer", () -> Preferences.getInt2(Preferences.APP_PREFS, Preferences.KEY_CATEGORY_COUNT) == categories.size());
        for (String line : categories) {
            String[] category = line.split("\t");
            assertEquals(category[1], Preferences.getString2(Preferences.APP_PREFS, Preferences.KEY_CATEGORY_NAME + category[0]));
        }
        assertEquals("New version available", Preferences.getDecryptedString(Preferences.APP_PREFS, Preferences.KEY_VERSION_TITLE));
    }
}
