/*
 * Base for the time-conversion fragments. On attach it binds to the host activity through
 * Interface_Fragment and keeps the host's database. It also offers view lookup inside mRootView,
 * helpers for offsets given in seconds, and lenient number parsing. Subclasses call
 * super.onCreateView and then inflate mRootView themselves.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendaria.aviationadvocate.db.DatabaseHandler;

public class Fragment_Base extends Fragment {

    protected Context mContext;
    protected View mRootView;
    protected boolean attached = false;
    protected Interface_Fragment mainFragment;
    protected DatabaseHandler Db;
	
	public static final String ARG_TITLE = "TITLE";	
	public static final String ARG_ID = "ID";	
	public static final String ARG_NAME = "ARG_NAME";
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    attached = true;
	    
	    mContext= activity;
	    
	    if (activity instanceof Interface_Fragment) {
	    	
	    	mainFragment = (Interface_Fragment)activity;
	    	Db = mainFragment.getDb();
	    	
	    } else {
	        // A host that does not implement the interface makes the fragment fail as soon as it
	        // is attached.
	        throw new ClassCastException("Activity must implement Activity Interface");
	    }
	
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // If onAttach(Activity) has not run, it is called here by hand so that mainFragment and Db
	    // are set before a subclass uses them.
	    if (!attached) onAttach(this.getActivity());
	
	    // This returns null unless mRootView was already set. Fragment_List ignores this value and
	    // inflates its own view.
	    return mRootView;
	}



	public final <T extends View> T findViewById(int id) {
	    // An id of -1, or no view yet, gives null instead of throwing.
	    if (id == -1 || mRootView == null) {
	        return null;
	    }
	    return mRootView.findViewById(id);
	}
	
	// Formats an offset given in seconds as a signed hours:minutes string
	protected String getOffsetStr(int nSecs) {
		
		// -1 stands for an unknown offset and is shown as "?". For example, -19800 gives totalMins
		// 330, mins 30 and hrs 5, so the result is "-5:30". 3600 gives "+1:00".
		if (nSecs==-1)
			return "?";
		
		boolean isMinus = nSecs<0;
		
		int totalMins = Math.abs(nSecs) / 60;
		int mins = totalMins % 60;
		int hrs = (totalMins - mins) / 60;
		
		return (isMinus?"-":"+") + hrs + ":" + ((mins<=9)?"0":"") + mins;
		
	}


    // Splits an offset given in seconds into signed hours and minutes
    protected int[] getOffsets(int nSecs) {

        // -1 maps to a zero offset. -19800 gives {-5, 30}. The sign is carried only by the hours,
        // so -1800 gives {0, 30}.
        if (nSecs == -1)
            return new int[] {0, 0};

        boolean isMinus = nSecs < 0;

        int totalMins = Math.abs(nSecs) / 60;
        int mins = totalMins % 60;
        int hrs = (totalMins - mins) / 60;

        return new int[] {(isMinus?-1:1)*hrs, mins};
    }
	
	protected double tryParseDouble(String str) {
		try {
		  // Null or empty text parses as 0, and text that cannot be parsed also returns 0.
		  return Double.parseDouble(TextUtils.isEmpty(str)?"0":str);
		} catch (Exception e) {
		    return 0;
		}
	}
	
	public boolean onBackPressed() {
		return true;
	}
}
