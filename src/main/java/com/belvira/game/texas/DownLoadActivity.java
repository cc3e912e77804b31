/*
 * Shows the download layout and publishes its progress bar and text view through static fields,
 * which always refer to the views of the most recently created instance.
 */
package com.belvira.game.texas;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtario.game.yycsmj.R;

public class DownLoadActivity extends Activity{
	public static ProgressBar pbDownload;
	public static TextView pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		pbDownload = (ProgressBar)findViewById(R.id.pbDownload);
		pro = (TextView)findViewById(R.id.tvProcess);
		
	}
}
