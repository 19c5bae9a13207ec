/*
 * Stand-in for the support library's fragment-hosting activity, under the name the app's code
 * calls: f() gives its fragment manager, handed on to the platform's.
 */
package android.support.v7.a;

import android.support.v4.app.ac;
import android.support.v7.app.AppCompatActivity;

public class u extends AppCompatActivity {
  public ac f() {
    return new ac(getFragmentManager());
  }
}
