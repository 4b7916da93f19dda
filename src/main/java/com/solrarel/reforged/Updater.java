/*
 * Self-update flow: a background Checker fetches a JSON manifest, compares its versionCode with
 * the installed one and opens UpdateActivity. Tapping update goes through startInstall, which
 * checks that the app may request package installs. An Installer thread then streams the APK into
 * a PackageInstaller session and commits it, and ResultReceiver turns the commit status into the
 * system confirmation screen or a toast. Prompt and Downloader offer the same path through an
 * AlertDialog. Most steps catch their own exceptions, and debug keeps a short progress log in the
 * app's files directory.
 */
package com.solrarel.reforged;

public class Updater
{
	// version.json with versionCode, versionName, changelog and url, fetched through a GitHub proxy.
	private static final String VERSION_URL = "https://gh-proxy.com/https://raw.githubusercontent.com/example-dev/dead-ahead-reforged/main/version.json";

	private static final String PREFS = "da_updater";
	/**
	 * The result broadcast is limited to this package with setPackage, so only a receiver in this
	 * app under this action gets it.
	 */
	public static final String ACTION_RESULT = "com.solrarel.reforged.INSTALL_RESULT";

	// Starts the update check on a background thread; any failure is ignored.
	public static void check(final android.content.Context ctx)
	{
		try { new Checker(ctx).start(); } catch(Throwable ignored) {}
	}

	public static void debug(android.content.Context ctx, String line)
	{
		// Appends a timestamped line to files/upd_state.txt.
		try
		{
			java.io.File f = new java.io.File(ctx.getFilesDir(), "upd_state.txt");
			// Opened in append mode, so the log grows across runs, with each line prefixed by
			// epoch milliseconds.
			java.io.OutputStream o = new java.io.FileOutputStream(f, true);
			o.write((System.currentTimeMillis() + " " + line + "\n").getBytes());
			o.close();
		}
		catch(Throwable ignored) {}
	}

	public static void runOnUi(Runnable r)
	{
		// A Handler on the main looper queues r to run later on the UI thread, whatever thread
		// calls this.
		new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
	}

	public static void startInstall(android.content.Context ctx, String url)
	{
		try
		{
			// canRequestPackageInstalls exists only from API 26, so older versions go straight to
			// the installer.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				android.content.pm.PackageManager pm = ctx.getPackageManager();
				if(!pm.canRequestPackageInstalls())
				{
					// Without the permission, this opens the per-app unknown-sources settings page
					// and returns; nothing resumes the install, so the toast asks the user to tap
					// update again.
					android.content.Intent it = new android.content.Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
						android.net.Uri.parse("package:" + ctx.getPackageName()));
					it.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(it);
					toast(ctx, "请打开“允许安装未知应用”，返回后再点一次更新");
					return;
				}
			}
			// Download and install run on their own thread, so this toast only reports that they
			// began.
			new Installer(ctx, url).start();
			toast(ctx, "开始下载更新包…");
		}
		catch(Throwable t) { toast(ctx, "更新启动失败"); }
	}

	public static void toast(final android.content.Context ctx, final String msg)
	{
		// Toast needs a Looper on the calling thread and failures here are swallowed, which is why
		// Installer posts its error toast through runOnUi.
		try { android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_LONG).show(); } catch(Throwable ignored) {}
	}

	// Fetches version.json and opens UpdateActivity when a newer versionCode with an APK url is offered.
	public static final class Checker extends Thread
	{
		private final android.content.Context ctx;
		public Checker(android.content.Context c) { ctx = c; }

		@Override
		public void run()
		{
			try
			{
				// Marker showing that the checker ran; createNewFile leaves an existing file
				// untouched.
				new java.io.File(ctx.getFilesDir(), "upd_check.txt").createNewFile();
				debug(ctx, "checker start");
				// A reforged.versionUrl system property overrides the built-in manifest address.
				java.net.HttpURLConnection conn = (java.net.HttpURLConnection)new java.net.URL(System.getProperty("reforged.versionUrl", VERSION_URL)).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestProperty("User-Agent", "DeadAheadReforged");
				java.io.InputStream in = conn.getInputStream();
				java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String l;
				while((l = r.readLine()) != null) sb.append(l);
				r.close();
				in.close();
				conn.disconnect();

				org.json.JSONObject meta = new org.json.JSONObject(sb.toString());
				// A missing versionCode reads as 0 and a missing url as empty, so an incomplete
				// manifest opens no screen. Example: remote 45 against installed 44 with a url
				// opens it, but remote 44 does not.
				int remote = meta.optInt("versionCode", 0);
				String url = meta.optString("url", "");
				int current = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
				if(remote > current && url.length() > 0)
				{
					String name = meta.optString("versionName");
					String log = meta.optString("changelog");
					// Started from this background thread with FLAG_ACTIVITY_NEW_TASK.
					ctx.startActivity(new android.content.Intent(ctx, UpdateActivity.class)
						.putExtra("name", name).putExtra("changelog", log).putExtra("url", url)
						.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
					debug(ctx, "activity launched");
				}
			}
			catch(Throwable t)
			{
				// Network, parse and launch errors end the check with only this log line and a
				// logcat entry.
				debug(ctx, String.valueOf(t));
				android.util.Log.e("DAUpdater", String.valueOf(t));
			}
		}
	}

	/**
	 * Dialog-button form of startInstall, with the same permission check and the same steps.
	 */
	public static final class Downloader implements android.content.DialogInterface.OnClickListener
	{
		private final android.content.Context ctx;
		private final String url;
		public Downloader(android.content.Context c, String u) { ctx = c; url = u; }

		@Override
		public void onClick(android.content.DialogInterface di, int which)
		{
			try
			{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
				{
					android.content.pm.PackageManager pm = ctx.getPackageManager();
					if(!pm.canRequestPackageInstalls())
					{
						android.content.Intent it = new android.content.Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
							android.net.Uri.parse("package:" + ctx.getPackageName()));
						it.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(it);
						toast(ctx, "请打开“允许安装未知应用”，再点一次更新");
						return;
					}
				}
				new Installer(ctx, url).start();
				toast(ctx, "开始下载更新包…");
			}
			catch(Throwable t) { toast(ctx, "更新启动失败"); }
		}
	}

	// Downloads the APK straight into a PackageInstaller session and commits it;
	// the result arrives as an ACTION_RESULT broadcast.
	public static final class Installer extends Thread
	{
		private final android.content.Context ctx;
		private final String url;
		public Installer(android.content.Context c, String u) { ctx = c; url = u; }

		@Override
		public void run()
		{
			// Declared outside the try so that the catch can abandon the session.
			android.content.pm.PackageInstaller.Session s = null;
			try
			{
				android.content.pm.PackageInstaller pi = ctx.getPackageManager().getPackageInstaller();
				android.content.pm.PackageInstaller.SessionParams p =
					new android.content.pm.PackageInstaller.SessionParams(android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL);
				// Ties the session to this app's package, so the downloaded APK is expected to be
				// an update of this app.
				p.setAppPackageName(ctx.getPackageName());
				s = pi.openSession(pi.createSession(p));
				// A length of -1 means the size is unknown; the response body goes straight into
				// the session with no temporary file.
				java.io.OutputStream out = s.openWrite("base.apk", 0, -1);

				java.net.HttpURLConnection conn = (java.net.HttpURLConnection)new java.net.URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("User-Agent", "DeadAheadReforged");
				java.io.InputStream in = conn.getInputStream();
				byte[] buf = new byte[65536];
				int n;
				while((n = in.read(buf)) > 0) out.write(buf, 0, n);
				in.close();
				conn.disconnect();
				// fsync pushes the written bytes to storage before the stream closes and the
				// session commits.
				s.fsync(out);
				out.close();

				android.content.Intent it = new android.content.Intent(ACTION_RESULT).setPackage(ctx.getPackageName());
				// FLAG_MUTABLE lets the installer add its status extras; request code 0 with
				// FLAG_UPDATE_CURRENT reuses one PendingIntent across attempts.
				android.app.PendingIntent pending = android.app.PendingIntent.getBroadcast(ctx, 0, it,
					android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
				// commit returns at once, and the outcome arrives later as the ACTION_RESULT
				// broadcast.
				s.commit(pending.getIntentSender());
				s.close();
			}
			catch(Throwable t)
			{
				// A session left open by a failed download is abandoned, which also drops its partial APK.
				if(s != null) try { s.abandon(); } catch(Throwable ignored) {}
				// getMessage can be null, which shows as the text null after the prefix.
				final String m = "更新失败: " + t.getMessage();
				// This worker thread has no Looper, so the toast is shown from the main thread.
				runOnUi(new Runnable()
				{
					@Override
					public void run()
					{
						toast(ctx, m);
					}
				});
			}
		}
	}

	// Offers the update in an AlertDialog.
	public static final class Prompt implements Runnable
	{
		private final android.content.Context ctx;
		private final String name, log, url;
		public Prompt(android.content.Context c, String n, String l, String u) { ctx = c; name = n; log = l; url = u; }

		@Override
		public void run()
		{
			try
			{
				// show() creates a window, so run must happen on a thread with a Looper and a
				// context that can host a dialog.
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(ctx);
				b.setTitle("检测到新版本 " + name);
				if(log.length() > 0) b.setMessage(log);
				b.setPositiveButton("立即更新", new Downloader(ctx, url));
				// A null listener makes this button only dismiss the dialog.
				b.setNegativeButton("稍后", null);
				b.show();
			}
			catch(Throwable ignored) {}
		}
	}

	// Receives the PackageInstaller commit result and reports it with a toast.
	public static final class ResultReceiver extends android.content.BroadcastReceiver
	{
		@Override
		public void onReceive(android.content.Context ctx, android.content.Intent it)
		{
			try
			{
				// A missing status reads as STATUS_FAILURE, so the retry message stays.
				int status = it.getIntExtra(android.content.pm.PackageInstaller.EXTRA_STATUS, android.content.pm.PackageInstaller.STATUS_FAILURE);
				String msg = "安装未完成，可重新打开游戏再试";
				// An app without install rights gets STATUS_PENDING_USER_ACTION: the system's confirmation screen finishes the install.
				if(status == android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION)
					ctx.startActivity(((android.content.Intent)it.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
				// Success and pending confirmation share the ready message; any other status, such
				// as failure or abort, keeps the retry message.
				if(status == android.content.pm.PackageInstaller.STATUS_SUCCESS || status == android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION) msg = "更新包已就绪，按提示完成安装";
				toast(ctx, msg);
			}
			catch(Throwable ignored) {}
		}
	}
}
