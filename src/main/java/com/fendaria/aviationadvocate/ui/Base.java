/*
 * Base activity that other screens extend. It loads a shared layout with a toolbar, title text and
 * hidden close and action buttons, opens the database handler and hides the action bar. Subclasses
 * call super.onCreate first, then place their own layout into the shared container with
 * setContainerView and set titles and menus through these helpers. bContinueApp is set in onCreate
 * and cleared if the content layout fails to load, after which setContainerView and setMenu do
 * nothing. The class also offers orientation locking, copying an asset to a file, and number
 * parsing and formatting.
 */
package com.fendaria.aviationadvocate.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Base extends AppCompatActivity {

	public static final int REQUEST_ENTRY = 10;
    public static final int REQUEST_MAP = 20;

    protected int mMenuResourceID = 0;
    protected Menu mMainMenu;
    protected Context mContext;
    protected DatabaseHandler Db;
	protected boolean bContinueApp = false;
    protected ImageButton btnCloseActivity;
    protected ImageButton btnActivityActions;

    private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
        DateUtils.init(mContext);

		setContentView(R.layout.activity_base);
        // setSupportActionBar throws if the window already supplies an action bar, so the toolbar
        // is installed only when none exists.
        if (getSupportActionBar() == null)
            setSupportActionBar(findViewById(R.id.toolbar));

        // The action bar starts hidden; a subclass shows it with setShowActionBar(true).
        setShowActionBar(false);

		tvTitle = findViewById(R.id.tvTitle);

        Db = new DatabaseHandler(this);

        bContinueApp = true;
        btnCloseActivity = findViewById(R.id.btnCloseActivity);
        btnActivityActions = findViewById(R.id.btnActivityActions);
        // Both buttons start hidden and subclasses decide whether to show them; the close button
        // acts like the back key.
        btnCloseActivity.setVisibility(View.GONE);
        btnActivityActions.setVisibility(View.GONE);

        btnCloseActivity.setOnClickListener(view -> onBackPressed());
	}


    /** Locks landscape/portrait rotation so that it can't flip while in progress */
    protected void fixToCurrentOrientation() {

        try {
            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int currentOrientation;
            if (display != null) {
                Point point = new Point();
                display.getSize(point);
                // A width not above the height counts as portrait, so a 1080x1920 display locks to
                // portrait and a square one does too.
                if (point.x <= point.y) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else {
                // Without a display, the current configuration orientation decides instead.
                int orientation = getResources().getConfiguration().orientation;
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    currentOrientation = orientation;
                }
            }
            setRequestedOrientation(currentOrientation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /** Unlock the orientation so that it can rotate normally again */
    protected void releaseCurrentOrientation() {
        // UNSPECIFIED lets the system choose again, undoing fixToCurrentOrientation.
        try
            { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); }
        catch (Exception ex)
        { ex.printStackTrace();}
    }


    /**
     * Must run after onCreate has loaded activity_base, which holds flContainerRootView. Any
     * failure clears bContinueApp, and later setContainerView and setMenu calls then do nothing.
     */
    protected void setContainerView(int layoutResourceID, boolean bDisplayLogo) {

    	try {

    		if (!bContinueApp) return;

    		// true shows the home logo; false shows the up arrow, which onOptionsItemSelected
    		// treats as back.
    		if (getSupportActionBar() != null) {
    			//Show logo
	    		if (bDisplayLogo)
	                getSupportActionBar().setDisplayShowHomeEnabled(true);
	    		else
	    			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

				getSupportActionBar().setLogo(R.mipmap.ic_launcher);
	            getSupportActionBar().setDisplayUseLogoEnabled(true);
			}

	    	// With no parent given, the inflated root's own layout_ attributes are not applied;
	    	// addView then gives it the container's default layout parameters.
	    	View container = getLayoutInflater().inflate(layoutResourceID, null);
	    	FrameLayout flContainerRootView = findViewById(R.id.flContainerRootView);
	    	flContainerRootView.addView(container);
    	}
    	catch (Exception ex) {

    		bContinueApp = false;
    	}
    }


	/**
	 * 0 stands for no subtitle: the title text is hidden and the action bar subtitle cleared.
	 * Otherwise both show the same string resource.
	 */
	protected void setSubTitle(int iStringResourceID) {

		if (iStringResourceID == 0) {
			tvTitle.setVisibility(View.GONE);
			tvTitle.setText("");
		}
		else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(iStringResourceID);
		}

		if (getSupportActionBar() != null) {

			if (iStringResourceID == 0) {
				getSupportActionBar().setSubtitle("");
			}
			else {

				getSupportActionBar().setSubtitle(iStringResourceID);
			}
		}
	}



    /**
     * Null or empty hides the title text; the action bar gets the value as given.
     */
    protected void setSubTitle(String strTitle) {

        if (TextUtils.isEmpty(strTitle)) {
            tvTitle.setVisibility(View.GONE);
            tvTitle.setText("");
        }
        else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
        }

            if (getSupportActionBar() != null)
                getSupportActionBar().setSubtitle(strTitle);
    }



    /**
     * The ID is kept for onCreateOptionsMenu; if the menu already exists, it is cleared and
     * refilled now. An ID of 0 or below is stored but leaves an existing menu as it is.
     */
    protected void setMenu(int iMenuResourceID) {

    	try {

    		if (!bContinueApp) return;

	    	mMenuResourceID = iMenuResourceID;

	    	if (mMenuResourceID > 0 && mMainMenu != null) {

	    		mMainMenu.clear();
	    		getMenuInflater().inflate(mMenuResourceID, mMainMenu);
	    	}
    	}
    	catch (Exception ex) { }
    }


    protected void setShowActionBar(boolean bShow) {

        if (getSupportActionBar() != null) {
            if (bShow)
                getSupportActionBar().show();
            else
                getSupportActionBar().hide();
        }
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Kept so setMenu can rebuild this menu later.
		mMainMenu = menu;
		if (mMenuResourceID > 0)
    		getMenuInflater().inflate(mMenuResourceID, menu);

	    return super.onCreateOptionsMenu(menu);
	}


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Captures the menu if onCreateOptionsMenu has not stored it.
        if (mMainMenu == null)
            mMainMenu = menu;

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The up arrow behaves like the back key.
		case android.R.id.home:

			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


    /**
     * Replaces outFile with a copy of the named asset, copied 1024 bytes at a time until read
     * returns -1. Errors are only logged, so the caller gets no signal and outFile may be missing
     * or partly written; both streams are closed in finally.
     */
    public static void copyAssetTo(Context context, String filename, File outFile) {
        InputStream in = null;
        FileOutputStream out = null;
        try {

            if (outFile.exists()) {
                outFile.delete();
            }


            in = context.getAssets().open(filename);
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.e("copyAssetTo", e.toString());
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.e("copyAssetTo", e.toString());
                }
            }
        }
    }

    //REGION shared tools class
    protected double tryParseDouble(String strValue) {

        // Null or empty text reads as 0, and text that does not parse also gives 0: "8.5" gives
        // 8.5, "abc" gives 0.
        try {

            if (TextUtils.isEmpty(strValue)) strValue = "0";
            return Double.parseDouble(strValue);
        }
        catch (Exception ex) {

            return 0;
        }
    }

    // The text of a number that Pref kept, which stores doubles as float: 8.5 gives "8.5", 0.4
    // gives "0.4" and 50 gives "50", and tryParseDouble reads each back.
    protected String numberText(double value) {
        // The test holds only for whole numbers within long range: 12.0 casts to 12 and compares
        // equal, giving "12", while 12.25 does not and takes the float text "12.25".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf((float) value);
    }
}
