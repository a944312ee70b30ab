/*
 * Shows an empty layout and finishes at once with RESULT_CANCELED, so a caller waiting for a
 * result gets a cancellation.
 */
package org.belriria.pages;

import android.app.Activity;
import android.os.Bundle;

import org.belriria.library.R;

public class NoneAc extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_none);
        setResult(RESULT_CANCELED);
        finish();
    }
}
