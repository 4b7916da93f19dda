/*
 * Reads the version name, changelog and APK url from the launching intent, builds a dark vertical
 * layout in code, and wires two buttons. The update button passes the stored url to
 * Updater.startInstall and then closes the screen; the later button only closes it. Both listeners
 * hold the activity and read its fields at click time, so onCreate fills the fields before any
 * view can be tapped.
 */
package com.solrarel.reforged;

// Update screen: shows the new version and its changelog with "update now" and "later" buttons.
public class UpdateActivity extends android.app.Activity
{
	/**
	 * Filled from the extras "name", "changelog" and "url" in onCreate; OkClick reads url when the
	 * button is tapped.
	 */
	public String name;
	public String log;
	public String url;

	@Override
	protected void onCreate(android.os.Bundle state)
	{
		super.onCreate(state);
		android.content.Intent it = getIntent();
		name = it.getStringExtra("name");
		log = it.getStringExtra("changelog");
		url = it.getStringExtra("url");

		android.widget.LinearLayout root = new android.widget.LinearLayout(this);
		root.setOrientation(android.widget.LinearLayout.VERTICAL);
		root.setBackgroundColor(0xff1e1e1e);
		root.setMinimumWidth(900);
		root.setPadding(72, 72, 72, 72);

		android.widget.TextView title = new android.widget.TextView(this);
		title.setText("发现新版本 " + name);
		title.setTextSize(20);
		title.setTextColor(android.graphics.Color.WHITE);
		title.setGravity(10);
		root.addView(title);

		// The changelog view is added only for non-empty text, so an empty changelog leaves just
		// the title and the buttons.
		if(log.length() > 0)
		{
			android.widget.TextView body = new android.widget.TextView(this);
			body.setText(log);
			body.setTextSize(15);
			body.setPadding(24, 24, 24, 24);
			body.setTextColor(android.graphics.Color.WHITE);
			root.addView(body);
		}

		android.widget.LinearLayout row = new android.widget.LinearLayout(this);
		row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		android.widget.Button ok = new android.widget.Button(this);
		ok.setText("立即更新");
		ok.setOnClickListener(new OkClick(this));
		row.addView(ok);
		android.widget.Button later = new android.widget.Button(this);
		later.setText("稍后");
		later.setOnClickListener(new LaterClick(this));
		row.addView(later);
		root.addView(row);

		setContentView(root);
	}

	public static final class OkClick implements android.view.View.OnClickListener
	{
		private final UpdateActivity act;
		public OkClick(UpdateActivity a) { act = a; }
		@Override
		public void onClick(android.view.View v)
		{
			try
			{
				// startInstall catches its own errors and also returns normally after sending the
				// user to the permission settings, so the screen closes in every case.
				Updater.startInstall(act, act.url);
				act.finish();
			}
			catch(Throwable ignored) {}
		}
	}

	public static final class LaterClick implements android.view.View.OnClickListener
	{
		private final UpdateActivity act;
		public LaterClick(UpdateActivity a) { act = a; }
		@Override
		public void onClick(android.view.View v) { act.finish(); }
	}
}
