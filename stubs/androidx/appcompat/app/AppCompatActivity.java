// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose Toolbar serves as the action bar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /** The toolbar becomes the framework action bar: it shows the options menu and reports item taps. */
    public void setSupportActionBar(Toolbar toolbar) {
        // Uses the framework action bar.
        setActionBar(toolbar);
    }
}
