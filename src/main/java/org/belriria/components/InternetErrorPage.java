/*
 * Gives MainActivity a no-connection view with a retry button. getView inflates and styles the
 * layout once and then returns the cached view; it returns null if inflation fails. Retry shows
 * the wait indicator, hides the icon, disables the button and refreshes the page. stop reverts
 * these changes on the UI thread.
 */
package org.belriria.components;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.belriria.library.R;
import org.belriria.pages.MainActivity;
import org.belriria.utils.ConfigurationUtils;

public class InternetErrorPage  implements View.OnClickListener {
	private View _rootView;
	private MainActivity _page;

	public InternetErrorPage() {
	}

	public View getView(MainActivity activity) {
		
		View view;
		// Set before the cache check, so clicks and stop use the activity from the latest call.
		_page=activity;

		if (_rootView != null)
			return _rootView;

		try {

			view = activity.getLayoutInflater().inflate(R.layout.lay_no_enternet, null);
		} catch (Exception ex) {
			return null;
		}
		_rootView = view;
		
		float fontSize=ConfigurationUtils.getTextSizeDifferent(activity)*ConfigurationUtils.START_SIZE;
		Typeface font=ConfigurationUtils.getLabelFont(activity);
		ConfigurationUtils.initTypefacesAndSize((ViewGroup)_rootView, font, fontSize);
		
		Button btn=_rootView.findViewById(R.id.btnRetry);
		btn.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onClick(View v) {
		_rootView.findViewById(R.id.pbWait).setVisibility(View.VISIBLE);
		_rootView.findViewById(R.id.ivIcon).setVisibility(View.INVISIBLE);
		v.setEnabled(false);
		_page.refreshView();
	}

	public void stop() {
		// Does nothing if getView never produced a view.
		if (_rootView == null)
			return;

		// Runs on the UI thread, so stop can be called from any thread.
		_page.runOnUiThread(() -> {
            _rootView.findViewById(R.id.btnRetry).setEnabled(true);
            _rootView.findViewById(R.id.pbWait).setVisibility(View.INVISIBLE);
            _rootView.findViewById(R.id.ivIcon).setVisibility(View.VISIBLE);
        });
	}

}
