/*
 * Shows the license notices for two bundled components on one screen. onCreate inflates the layout
 * and enables the action bar's up arrow. It then runs two loaders, and each one makes a name
 * TextView's links clickable and fills a second TextView with text that readFile reads from an
 * asset file. Pressing the up arrow goes back the same way as the Back key.
 */
package org.garnevex.license.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.garnevex.debug.helper.DebugHelper;
import org.garnevex.trial.R;

public class LicenseActivity extends Activity
{

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before the loaders, because their findViewById calls look up views in
		// this layout.
		setContentView(R.layout.activity_license_layout);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		loadColorPickerPreferenceLicenseInfo();
		loadFreeFont1001LicenseInfo();
	}


	private void loadColorPickerPreferenceLicenseInfo()
	{
		TextView tv = findViewById(R.id.license_pkg_name_color_picker);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String license_ann = readFile("license/ColorPickerPreference.lic");
		TextView ann_tv = findViewById(R.id.license_pkg_ann_color_picker);
		ann_tv.setText(license_ann);
	}

	private void loadFreeFont1001LicenseInfo()
	{
		TextView tv = findViewById(R.id.license_pkg_name_free_font);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String license_ann = readFile("license/FreeFonts1001.lic");
		TextView ann_tv = findViewById(R.id.license_pkg_ann_free_font);
		ann_tv.setText(license_ann);
	}

	private String readFile(String path)
	{
		String r = null;

		AssetManager assetManager = this.getAssets();
		try (InputStream inputStream = assetManager.open(path))
		{
			ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
			int readSize = 0;
			byte[] buffer = new byte[512];
			// Reads the asset in 512-byte chunks until read returns -1 at end of stream, so a
			// 1300-byte file takes reads of 512, 512 and 276 bytes. The bytes become text in the
			// platform default charset, and try-with-resources closes the stream.
			readSize = inputStream.read(buffer);

			while (readSize >= 0)
			{
				stringBuffer.write(buffer, 0, readSize);
				readSize = inputStream.read(buffer);
			}
			r = stringBuffer.toString();
		}
		catch (IOException e)
		{
			// On failure the error is logged and null is returned, and the caller passes that
			// result straight to setText.
			DebugHelper.dump("load license file failed: " + path);
		}
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bHandled = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			bHandled = true;
			break;
		default:
			bHandled = super.onOptionsItemSelected(item);
		}
		return bHandled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("License", "newConfig:" + newConfig);
	}

}
