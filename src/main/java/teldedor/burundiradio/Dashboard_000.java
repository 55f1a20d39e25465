/*
 * Shows a dashboard list whose rows open other activities named in a string-array resource.
 * onCreate builds everything in one pass: the action bar, the background image (measuring texture
 * limits first when needed), the list adapter and the root layout hooks. The other lifecycle
 * callbacks pass through to ActivityHooks, Analytics and the adapter. The list adapter and
 * background image are created in onCreate and released in onDestroy. selectedIndex is resolved in
 * onCreate and reused in onStart.
 */
package teldedor.burundiradio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

@SuppressWarnings("deprecation")
public class Dashboard_000
extends SherlockListActivity
implements ClassNamesProvider
{

	/**
	 * Static, so every instance of this activity shares one factory.
	 */
	private static AdFactory adFactory = new AdFactory();
	private ImageView backgroundImage;
	/**
	 * A value of -1 means the theme index is not resolved yet; onCreate fills it only on the
	 * branch that hides the app name, and onStart reads it later.
	 */
	int selectedIndex = -1;
	private boolean showAppName = true;
	private boolean useRootLayout = true;
	private boolean showShareMenu = true;
	private DashboardListAdapter listAdapter = null;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		// If an instance already sits in the task, the activities above it are finished rather
		// than a second dashboard being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	public int getClassNamesArrayResId() {
		return R.array.activity_000_classes;
	}
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dashboard_000_layout);
		Analytics.init(this);
		// Slide transitions are applied only on API 10 and below.
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){ 
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			
		}


		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (showAppName) {
				ThemeHelper.setup(actionBar, true, false);
				ThemeHelper.setTitle(actionBar, getString(R.string.app_name));
				actionBar.setHomeButtonEnabled(false);
			} else {
				if (selectedIndex == -1)
					selectedIndex = ThemeHelper.getSelectedIndex(this);
				ThemeHelper.setup(actionBar, false, adFactory.createFor(this, "list"));
				ThemeHelper.applyTheme(this, actionBar, selectedIndex);
			}
		}

		// create background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// API level 14 required for getting max texture dimensions
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// ImageLoader keeps these limits in static fields, so they survive across activity
				// instances; a value of zero or below means they were never measured.
				boolean maxDimensionsWereDetermined = (ImageLoader.maxWidth > 0 && ImageLoader.maxHeight > 0);
				if (!maxDimensionsWereDetermined) {
					// use modified View class to determine texture size limits
					ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
					// MaxTextureSizeView is added to the content view to measure the limits, and
					// nothing is added if the content view is absent.
					if (contentView != null)
						contentView.addView(new MaxTextureSizeView(this));
				} else {
					String message = "Max texture size previously determined: " + ImageLoader.maxWidth + " x " + ImageLoader.maxHeight;
				}
			} else {
				String message = "No access to canvas.getMaximumBitmapWidth on API " + android.os.Build.VERSION.SDK_INT + ", using 1024 x 1024";
				// Below API 14 the limits cannot be queried, so a fixed 1024 x 1024 cap is used.
				ImageLoader.maxWidth = 1024;
				ImageLoader.maxHeight = 1024;
			}
			// Now load the background image
			ImageLoader.load(backgroundImage, getResources(), R.drawable.dashboard_000_background_image);
		}

		// fill list
		listAdapter = new DashboardListAdapter(this);
		setListAdapter(listAdapter);

		if (useRootLayout) {
			LinearLayout root = (LinearLayout) findViewById(R.id.RootView);
			ActivityHooks.attachRootLayout(this, root);
		}

		ActivityTheme.apply(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		if (showShareMenu)
		{
			inflater.inflate(R.menu.dashboard_options_menu, menu);
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(ShareIntents.create(this));
				}
			}
		}

		ThemeHelper.inflateMenu(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		// This runs after super.onDestroy; onCreate always assigns listAdapter, so it is non-null
		// here.
		listAdapter.release();
		if (backgroundImage != null) {
			// Clearing both drawables and the field drops this activity's references to the
			// bitmap.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		String message = "onListItemClick: " + position;

		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		// The titles array is indexed by position, but an activity is launched only when position
		// is below the class count. For example, with 4 class names, position 4 launches nothing.
		String title = titles[position];
		if (position < classNames.length)
			ActivityLauncher.launch(this, classNames[position], title);

		super.onListItemClick(lv, v, position, id);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Short-circuit evaluation gives ThemeHelper the first chance; the superclass sees the
		// item only if ThemeHelper returns false.
		return (ThemeHelper.handleItem(this, item)
				|| super.onOptionsItemSelected(item));
	}
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
			case 0:
				// onCreateDialog builds dialog 0 once, but this runs before each time it is shown,
				// so per-display setup belongs here.
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is resumed after super.onResume and before the hooks run.
		listAdapter.resume(this);
		ActivityHooks.onResume(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (!showAppName) {
			ActionBar actionBar = getSupportActionBar();
			// Reuses the index that onCreate resolved, so navigation matches the theme that was
			// applied.
			ThemeHelper.applyNavigation(actionBar, selectedIndex);
		}
		ActivityHooks.onStart(this);
		Analytics.trackScreen(this, "Dashboard (List)");
	}
	@Override
	protected void onStop() {
		super.onStop();

		ActivityHooks.onStop(this);
		// The session ends on every stop, pairing with the screen tracking done in onStart.
		Analytics.endSession(this);
	}
}
