package org.draviren.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import org.draviren.R;
import org.draviren.map.ui.ResetDialogFragment;

/**
 * The Help screen: links to the help pages, and the reset of layers, start position and tile
 * cache.
 */
public class HelpActivity extends FragmentActivity {

	/** Told by ClearCacheTask: 1 when clearing starts, 2 when it ends. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(HelpActivity.this, "Clearing the map cache...", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(HelpActivity.this, "Map reset and cache cleared.", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}

	public Handler getHandler() {
		return handler;
	}

	public void onClickHelp(View v) {
		Intent i = new Intent(this, HelpContentActivity.class);
		i.putExtra("url", (String) v.getTag());
		startActivity(i);
	}

	public void onClickReset(View v) {
		new ResetDialogFragment().show(getSupportFragmentManager(), "reset");
	}
}
