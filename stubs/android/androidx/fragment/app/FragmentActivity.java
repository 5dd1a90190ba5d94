/*
 * Stand-in for AndroidX's FragmentActivity (not served here): the members the app uses, which are Activity's own.
 */
package androidx.fragment.app;

import android.app.Activity;

/**
 * Unlike AndroidX's class, this one offers no fragment manager.
 */
public class FragmentActivity extends Activity {
}
