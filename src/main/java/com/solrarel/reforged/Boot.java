package com.solrarel.reforged;

// Copies the bundled config and localization assets into files/dazwint on first start,
// then starts the update check.
public class Boot
{
	public static void install(android.content.Context ctx)
	{
		try
		{
			java.io.File dir = new java.io.File(ctx.getFilesDir(), "dazwint");
			dir.mkdirs();
			java.io.File file = new java.io.File(dir, "5.0.4.cfg");
			if(!file.exists())
			{
				try(java.io.InputStream in = ctx.getAssets().open("cfg448.bin");
					java.io.FileOutputStream out = new java.io.FileOutputStream(file))
				{
					byte[] buf = new byte[8192];
					int n;
					while((n = in.read(buf)) > 0) out.write(buf, 0, n);
				}
				// A partial copy is removed, so the next start copies it again.
				catch(java.io.IOException e) { file.delete(); }
			}
		}
		catch(Throwable ignored) {}

		try
		{
			java.io.File dir = new java.io.File(ctx.getFilesDir(), "dazwint");
			dir.mkdirs();
			java.io.File l10nDir = new java.io.File(dir, "L10n");
			l10nDir.mkdirs();
			java.io.File file = new java.io.File(l10nDir, "5.0.4.l10n");
			if(!file.exists())
			{
				try(java.io.InputStream in = ctx.getAssets().open("l10n448.bin");
					java.io.FileOutputStream out = new java.io.FileOutputStream(file))
				{
					byte[] buf = new byte[8192];
					int n;
					while((n = in.read(buf)) > 0) out.write(buf, 0, n);
				}
				// A partial copy is removed, so the next start copies it again.
				catch(java.io.IOException e) { file.delete(); }
			}
		}
		catch(Throwable ignored) {}

		Updater.check(ctx);
	}
}
