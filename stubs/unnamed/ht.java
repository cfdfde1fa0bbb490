// Stand-in for the support library's compat activity base, served only as an AAR that needs its
// own resources and theme; the splash screen uses only Activity's members.
package unnamed;

import android.app.Activity;

public class ht extends Activity {
}
