/*
 * Checks the main screen under Robolectric. One test checks that a plain launch shows the source
 * and destination fields with their buttons, the details and comment views and the ad, and that
 * the options menu holds exactly Search, Recent and Settings. The other checks that a long press
 * unlocks the destination field only once both fields hold text, and that a touch on the screen
 * locks it again. Each test binds the service before starting the activity, so the activity's
 * bindService is answered with a binder.
 */
package com.seldarex.unrar3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Test
  public void startShowsTheMainScreenAndItsMenu() {
    AppTestSupport.bindService();
    SimpleUnrarActivity activity =
        AppTestSupport.startMain(new Intent(Intent.ACTION_MAIN)).get();
    UnrarFragment fragment = AppTestSupport.mainFragment(activity);
    View view = fragment.getView();
    for (int id : new int[] {R.id.rar_src, R.id.rar_dest, R.id.browse_button,
        R.id.browse_dest_button, R.id.list_button, R.id.extract_button, R.id.broken_check,
        R.id.details_view, R.id.comment_view}) {
      assertNotNull(view.findViewById(id));
    }
    assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    Menu menu = shadowOf(activity).getOptionsMenu();
    // Exactly three items, so an extra or missing menu entry fails here before the titles are
    // compared.
    assertEquals(3, menu.size());
    assertEquals("Search", menu.findItem(R.id.menu_search).getTitle().toString());
    assertEquals("Recent", menu.findItem(R.id.menu_recent).getTitle().toString());
    assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
  }

  @Test
  public void theDestinationUnlocksOnLongPressOnlyWithBothFieldsAndLocksOnTouch() {
    AppTestSupport.bindService();
    UnrarFragment fragment = AppTestSupport.mainFragment(
        AppTestSupport.startMain(new Intent(Intent.ACTION_MAIN)).get());
    fragment.destInput.setText("/sdcard/out");
    // The source is still empty, so this long press must leave the destination unfocusable.
    fragment.destInput.performLongClick();
    assertFalse(fragment.destInput.isFocusable());

    fragment.sourceInput.setText("/sdcard/a.zip");
    // With both fields filled, the same long press now makes the field focusable for typing.
    fragment.destInput.performLongClick();
    assertTrue(fragment.destInput.isFocusable());
    // A touch-down at (1,1), with down time and event time 0, sent to the fragment's whole view
    // rather than to the field, locks it again.
    fragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertFalse(fragment.destInput.isFocusable());
  }
}
