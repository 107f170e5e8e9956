/*
 * Hosts one time-conversion fragment chosen by the launching intent. On first creation,
 * startFragment copies the title and ID extras into fragment arguments. It then asks
 * TimeConversions.getClassBy for a Fragment_Base matching the ARG_NAME extra and adds that
 * fragment to R.id.frame_content. The fragment reaches back through Interface_Fragment for the
 * subtitle, the database and showMain, which acts as a back press. showFor has no effect here.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.utils.TimeConversions;
import com.fendaria.aviationadvocate.weather.Lib_Common;

public class Activity_Convert extends Base implements Interface_Fragment {

	FragmentManager fragmentManager;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Lib_Common.check(this)) {
            finish();
            return;
        }

        setContainerView(R.layout.fragment_activity_time_conversions, true);

        setMenu(0);

        if (!bContinueApp) return;
        
        try {

        	btnCloseActivity.setVisibility(View.VISIBLE);
        	
            fragmentManager = getSupportFragmentManager();

            // This runs only on first creation, because after recreation the manager restores the
            // existing fragment and adding again would duplicate it.
            if (savedInstanceState == null) {
            	startFragment();
            }
            
        } catch (Exception e) {
        	
        }
    }

    private void startFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Bundle args = new Bundle();
		
		// If an extra is missing, the arguments get a null title or an ID of 0.
		args.putString(Fragment_Base.ARG_TITLE, getIntent().getStringExtra(Fragment_Base.ARG_TITLE));		
		args.putInt(Fragment_Base.ARG_ID, getIntent().getIntExtra(Fragment_Base.ARG_ID, 0));

		Fragment_Base f = TimeConversions.getClassBy(getIntent().getStringExtra(Fragment_Base.ARG_NAME));
		f.setArguments(args);
        
        // add is enough here because on first creation the frame holds no fragment yet.
        ft.add(R.id.frame_content, f);                    
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to the first fragment the manager holds, which is the single conversion
        // fragment added above.
        Fragment fragment = fragmentManager.getFragments().get(0);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void setMainTitle(int nId) {
		setSubTitle(nId);			
	}

	@Override
	public void setMainTitle(String title) {
		setSubTitle(title);		
		
	}

	@Override
	public DatabaseHandler getDb() {
		return Db;
	}

	@Override
	public void showMain() {
		onBackPressed();
	}

	@Override
	public void showFor(Enum<TimeConversions> timeConversion) {

	}

	
}
