/*
 * Sets up an activity's toolbar, content area and left drawer in one call, driven by a
 * Configurator that holds the activity, the title visibility, the home flag and the content
 * layout. getActionBarCustom inflates the toolbar stub, installs the toolbar as the support action
 * bar and hands the content layout to DrawerMenu. When the home flag is set, it then wires an
 * ActionBarDrawerToggle. The static fields keep the most recently configured screen's bar and
 * title view, so setTxtTitleBar and setTxtGravity act on that screen and work only after
 * getActionBarCustom has run.
 */
package eu.zentetix.pills.gui;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import eu.zentetix.pills.R;

public class ActionBarCustom {
		
	/**
	 * Shared by all callers and overwritten by each getActionBarCustom call.
	 */
	static ActionBarActivity context;
	static ActionBar aBar;
	static TextView txt_title_bar;
	
	public static class Configurator{
				
		private ActionBarActivity ctx;
		private boolean txtTitle = false;
		private boolean isHome = false;
		private int guiLayout;
		
		public Configurator(ActionBarActivity context){
			this.ctx = context;
		}
		
		public ActionBarActivity getCtx() {
			return ctx;
		}

		public void setCtx(ActionBarActivity ctx) {
			this.ctx = ctx;
		}

		public int txtTitleVisibility(){
			// A false flag gives INVISIBLE rather than GONE, so the hidden title keeps its space
			// in the toolbar.
			return (txtTitle ? View.VISIBLE : View.INVISIBLE);
		}
		
		public void setTxtTitleVisibility(boolean visibility){
			txtTitle = visibility;
		}
		
		public int isHomeVisibility(){
			return (isHome ? View.VISIBLE : View.INVISIBLE);
		}
		
		/**
		 * Sets the home flag together with the content layout. A Configurator whose layout is
		 * never set keeps 0, which the content ViewStub cannot inflate.
		 */
		public void setIsHomeVisibility(boolean visibility, int gui_layout){
			isHome = visibility;
			setGuiLayout(gui_layout);
		}

		public void setGuiLayout(int guiLayout) {
			this.guiLayout = guiLayout;
		}
		
		public int getGuiLayout(){
			return this.guiLayout;
		}
	}

	public static void getActionBarCustom(Configurator config){
		
		context = config.getCtx();
					
		// A ViewStub can be inflated only once, so this runs once per activity, and a second call
		// would find no stub.
		ViewStub stub = (ViewStub)context.findViewById(R.id.toolbar_layout);
		stub.setLayoutResource(R.layout.navigation_custom);
		stub.inflate();
		
		Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);		
		context.setSupportActionBar(toolbar);
		
		aBar = context.getSupportActionBar();
		aBar.setDisplayShowTitleEnabled(false);
		aBar.setDisplayHomeAsUpEnabled(true);
		aBar.setHomeButtonEnabled(true);
		
		txt_title_bar = (TextView) toolbar.findViewById(R.id.txt_title_bar);
		txt_title_bar.setVisibility(config.txtTitleVisibility());
		
		DrawerLayout drawerLayout = (DrawerLayout) context.findViewById(R.id.drawer);
		DrawerMenu.getMenuLeft(context, drawerLayout, config.getGuiLayout());
		
		// Without the flag no toggle is attached, and the home button does not drive the drawer
		// from here.
		if(config.isHome){
			// The callbacks keep this activity, since context moves on to the next one configured.
			final ActionBarActivity activity = context;
			ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(context, drawerLayout, toolbar, R.string.open, R.string.close) {
			    @Override
			    public void onDrawerClosed(View view) {
			        super.onDrawerClosed(view);
			        activity.invalidateOptionsMenu();
			        syncState();
			    }

			    @Override
			    public void onDrawerOpened(View drawerView) {
			        super.onDrawerOpened(drawerView);
			        activity.invalidateOptionsMenu();
			        syncState();
			    }
			};
			drawerLayout.setDrawerListener(actionBarDrawerToggle);
			// Brings the indicator in line with the drawer's current open or closed state right
			// after the listener is attached.
			actionBarDrawerToggle.syncState();
		}
		
	}
	
	public static TextView setTxtTitleBar(String title){
		txt_title_bar.setText(title);
		return txt_title_bar;
	}
	
	public static void setTxtGravity(int gravity){
		txt_title_bar.setGravity(gravity);
	}
}
