/*
 * Robolectric test of the settings screen. It fires each preference's click listener directly and
 * reads the intent that listener starts. It then confirms that the stored values reach the main
 * activity: the home path, the theme and the language.
 */
package com.seldarex.unrar3;

import static com.seldarex.unrar3.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /**
   * Calls the listener without any UI. The intent it returns is whatever the listener started, if
   * anything.
   */
  private static Intent click(SettingsActivity settings, String key) {
    Preference preference = settings.findPreference(key);
    preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    return shadowOf(settings).getNextStartedActivity();
  }

  @Test
  public void settingsSetHomeLanguageAndThemeAndOpenShareRateOtherAppsAndAbout() throws Exception {
    AppTestSupport.bindService();
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    // The home path is picked through a directory chooser, and the returned "file_path" is stored
    // as the home path.
    Intent pick = click(settings, "default_home_path");
    assertEquals(1, pick.getIntExtra("pick_directory", 0));
    shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
        new Intent().putExtra("file_path", "/sdcard/archives"));
    assertEquals("/sdcard/archives", SettingsActivity.getHomePath(app()));

    ((ListPreference) settings.findPreference("simple_unrar_theme")).setValue("2");

    // Besides the theme value set just above, choosing list item 1 restarts the main activity with
    // CLEAR_TOP. The restarted activity comes up in German with the theme that value selects.
    click(settings, "default_language");
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent restart = shadowOf(settings).getNextStartedActivity();
    assertEquals(SimpleUnrarActivity.class.getName(), restart.getComponent().getClassName());
    assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    SimpleUnrarActivity main = AppTestSupport.startMain(restart).get();
    assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
    assertEquals(R.style.CustomActionBarThemeBot, (int) shadowOf(main).callGetThemeResId());
    // The browse button opens the file picker at the stored home path.
    AppTestSupport.mainFragment(main).getView().findViewById(R.id.browse_button).performClick();
    assertEquals("/sdcard/archives",
        shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("file_path"));

    // Share wraps a text intent in a chooser, and the text holds both the web link and the market
    // link to the app.
    Intent share = click(settings, "share_this_app");
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.seldarex.unrar3"));
    assertTrue(text.contains("market://details?id=com.seldarex.unrar3"));
    // Rate and other-app open market links for this app and for the companion file manager.
    assertEquals("market://details?id=com.seldarex.unrar3",
        click(settings, "rate_this_app").getDataString());
    assertEquals("market://details?id=com.seldarex.arcfilemanager",
        click(settings, "other_app").getDataString());

    Intent about = click(settings, "about_this_app");
    AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
    // The about screen shows the app name with its version.
    assertEquals("Simple Unrar v1.0",
        ((TextView) aboutActivity.findViewById(R.id.app_name_version)).getText().toString());
  }
}
