/*
 * Shows the about screen: a container layout is filled through the custom action bar, three views
 * open one website and a fourth shows a disclaimer dialog. The back key closes the screen.
 */
package eu.zentetix.pills;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import eu.zentetix.pills.gui.ActionBarCustom;

public class ActivityAbout extends ActionBarActivity {

	private TextView	txt_about_www;
	private TextView	txt_about_web;
	private TextView	txt_disclaimer;
	private ImageView	img_logo_mia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		ActionBarCustom.Configurator actionbarConfig = new ActionBarCustom.Configurator(this);
		actionbarConfig.setTxtTitleVisibility(true);
		// The about layout is passed only here, inside the container set above, so the view
		// lookups below have to come after getActionBarCustom applies this configuration.
		actionbarConfig.setIsHomeVisibility(true, R.layout.activity_about);
		ActionBarCustom.getActionBarCustom(actionbarConfig);

		txt_about_www = (TextView) findViewById(R.id.txt_about_www);
		txt_about_web = (TextView) findViewById(R.id.txt_about_web);
		txt_disclaimer = (TextView) findViewById(R.id.txt_disclaimer);
		img_logo_mia = (ImageView) findViewById(R.id.img_logo_mia);

		ActionBarCustom.setTxtTitleBar(getResources().getString(R.string.about));
		ActionBarCustom.setTxtGravity(Gravity.LEFT);

		// Each call to setOnClickWeb builds a separate listener, and the two texts and the logo
		// all open the same fixed address.
		txt_about_www.setOnClickListener(setOnClickWeb());
		txt_about_web.setOnClickListener(setOnClickWeb());
		img_logo_mia.setOnClickListener(setOnClickWeb());

		txt_disclaimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAbout.this);
				builder.setTitle(R.string.disclaimer_title);
				builder.setMessage(R.string.disclaimer);

				// The close button's listener is empty; pressing it just dismisses the dialog,
				// which AlertDialog does by itself.
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Prende come risolutore l'URI associato al sito web
	 * 
	 * @return risolve URI
	 */
	public OnClickListener setOnClickWeb() {
		// Returns a listener that sends an ACTION_VIEW intent with the site URL, letting the
		// system pick an app, usually a browser, to open it.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
 				String url = "http://www.company.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
