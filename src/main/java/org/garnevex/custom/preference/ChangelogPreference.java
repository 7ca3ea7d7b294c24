/*
 * Fills a dialog with the text of the change log asset: onCreateDialogView inflates the layout and
 * passes the asset path to readFile, which reads the whole file into memory and returns it as one
 * string, or null when opening or reading fails.
 */
package org.garnevex.custom.preference;

import android.content.Context;
import android.content.res.AssetManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.garnevex.debug.helper.DebugHelper;
import org.garnevex.trial.R;

public class ChangelogPreference extends DialogPreference {

	private Context mContext;
	
	public ChangelogPreference(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}
	
	public ChangelogPreference(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	  mContext = context;
	}
	
	@Override
  protected View onCreateDialogView() {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View v = inflater.inflate(R.layout.dialog_changelog_layout, null);

    TextView contentView = v.findViewById(
        R.id.change_log_content_textview);

    // The asset is read again each time the dialog view is created; on failure readFile returns
    // null, and that null goes to setText.
    String changeLog = readFile(S_CHANGE_LOG_PATH);

    contentView.setText(changeLog);

    return v;
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  ///////////CHANGE LOG FILE RELATED////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////
  private static final String S_CHANGE_LOG_PATH = "changelog/change-log.txt";

  /**
   * Reads an asset in 512-byte chunks and decodes it whole; returns null if opening or reading
   * throws.
   */
  private String readFile(String path) {

    AssetManager assets = mContext.getAssets();
    String changeLog = null;

    // try-with-resources closes the asset stream on both the normal path and the exception path.
    try (InputStream inputStream = assets.open(path)) {

      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] buf = new byte[512];
      // read returns the number of bytes read, which can be fewer than 512, and -1 at end of
      // stream; writing only readSize bytes keeps leftover bytes of buf out of the result.
      int readSize = inputStream.read(buf);

      while (readSize >= 0) {
              buffer.write(buf, 0, readSize);
              readSize = inputStream.read(buf);
      }

      // Decodes the collected bytes with the platform default charset.
      changeLog = buffer.toString();

    } catch (IOException e) {

      DebugHelper.dump("load change log file failed");
    }

    return changeLog;
  }


}
