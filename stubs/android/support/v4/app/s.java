/*
 * Stand-in for the support library's Fragment, under the name the app's code calls. It hands on to
 * the platform's android.app.Fragment, so <fragment> tags, the back stack and options menus work.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class s extends android.app.Fragment {

  /** Builds the fragment's view. */
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  /** The view has been built. */
  public void a(View view, Bundle savedInstanceState) {}

  /** Attached to its activity. */
  public void a(Context context) {}

  /** Created. */
  public void a(Bundle savedInstanceState) {}

  /** A result of an activity this fragment started. */
  public void a(int requestCode, int resultCode, Intent data) {}

  /** A permission result. */
  public void a(int requestCode, String[] permissions, int[] grantResults) {}

  public void a(Menu menu, MenuInflater inflater) {}

  public boolean a(MenuItem item) {
    return false;
  }

  /** Detached. */
  public void b() {}

  /** Resumed. */
  public void q() {}

  /** Paused. */
  public void r() {}

  public final void d(boolean hasMenu) {
    setHasOptionsMenu(hasMenu);
  }

  public final void g(Bundle args) {
    setArguments(args);
  }

  public final Bundle g() {
    return getArguments();
  }

  public final android.support.v7.a.u h() {
    return (android.support.v7.a.u) getActivity();
  }

  public final String a(int resId) {
    return getString(resId);
  }

  public final String a(int resId, Object... formatArgs) {
    return getString(resId, formatArgs);
  }

  public void a(Intent intent) {
    startActivity(intent);
  }

  public void a(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }

  public final boolean n() {
    return isAdded();
  }

  public final View p() {
    return getView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return a(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    a(view, savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    a(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    a(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    a(requestCode, permissions, grantResults);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    a(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return a(item);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    b();
  }

  @Override
  public void onResume() {
    super.onResume();
    q();
  }

  @Override
  public void onPause() {
    super.onPause();
    r();
  }
}
