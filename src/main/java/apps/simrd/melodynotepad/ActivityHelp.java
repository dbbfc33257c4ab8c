/*
 * Shows the help page full-screen: the action bar is hidden, and a LinearLayout built in code
 * holds one WebView.
 */
package apps.simrd.melodynotepad;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        LinearLayout layout = new LinearLayout(this);           // create XML layout programmatically
        layout.setOrientation(LinearLayout.HORIZONTAL);

        WebView wv = new WebView(this);                         // set content with the help RAW file

        // The HTML text is read from a raw resource and loaded with no base URL, as UTF-8 HTML.
        wv.loadDataWithBaseURL(null, Utils.readTextFileFromRawResource(this, R.raw.melodynotepad_help),
                "text/html", "UTF-8", null);
        layout.addView(wv);

        setContentView(layout);
    }
}
