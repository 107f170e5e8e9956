/*
 * Hosts the list of time conversions in a fragment container and opens a separate converter screen
 * for the chosen one. On first creation it places a Fragment_List into R.id.frame_content. That
 * fragment calls back through the Interface_Fragment methods here to set the subtitle, reach the
 * database and report a selection through showFor. showFor passes the login extras from this
 * activity's own intent, plus the conversion's value, label and enum name, on to Activity_Convert.
 */
package com.fendaria.aviationadvocate.ui.convertions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.ui.Base;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Activity_Convert;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Fragment_Base;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Fragment_List;
import com.fendaria.aviationadvocate.ui.convertions.time_conversions.Interface_Fragment;
import com.fendaria.aviationadvocate.utils.TimeConversions;
import com.fendaria.aviationadvocate.weather.Lib_Common;

public class TimeConversionsList extends Base  implements Interface_Fragment {
	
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

        // Setup stops here when the inherited flag is false, after the layout and menu are already
        // set, so no fragment is added.
        if (!bContinueApp) return;

        try {
        	
        	btnCloseActivity.setVisibility(View.VISIBLE);
        	
            fragmentManager = getSupportFragmentManager();

            // This runs only on first creation, because after recreation the fragment manager
            // restores the fragment it held before, and adding again would put a second list in
            // the frame.
            if (savedInstanceState == null) {
            	startFragment();
            }
            
        } catch (Exception e) {
        	
        }
    }

    private void startFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        
        Fragment_List fragmentList = new Fragment_List();
        // Using replace rather than add swaps out whatever fragment frame_content already holds.
        ft.replace(R.id.frame_content, fragmentList);
        
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to the first fragment the manager holds, which is the list while it is the
        // only fragment in frame_content.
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
		// A request to return to the main view is handled as an ordinary back press.
		onBackPressed();
	}

	@Override
	public void showFor(Enum<TimeConversions> timeConversion) {
		try {
			
			// Only these four values open the converter, and any other value shows a toast.
			// Fragment_List offers three of them, so MINUTES_TO_DECIMAL is accepted here but never
			// offered by that list.
			if (timeConversion==TimeConversions.TIME_TO_DECIMAL
					|| timeConversion==TimeConversions.MINUTES_TO_DECIMAL
					|| timeConversion==TimeConversions.TIME_TO_UTC
					|| timeConversion==TimeConversions.DAYLIGHTS) {
				Intent intent = new Intent(this, Activity_Convert.class);
	            intent.putExtra("P_LOGIN", getIntent().getStringExtra("P_LOGIN"));
	            intent.putExtra("P_PWD", getIntent().getStringExtra("P_PWD"));
				// The generic Enum is turned back into TimeConversions by name to reach getValue
				// and getLabel. ARG_NAME carries the raw name so Activity_Convert can pick the
				// fragment class.
				intent.putExtra(Fragment_Base.ARG_ID, TimeConversions.valueOf(timeConversion.name()).getValue());
				intent.putExtra(Fragment_Base.ARG_TITLE, TimeConversions.valueOf(timeConversion.name()).getLabel());
				intent.putExtra(Fragment_Base.ARG_NAME, timeConversion.name());
				
				startActivity(intent);
				
			} else {
				
				Toast.makeText(mContext, "Not implemented", Toast.LENGTH_SHORT).show();
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
