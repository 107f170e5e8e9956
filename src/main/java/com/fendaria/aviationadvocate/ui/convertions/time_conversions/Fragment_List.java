/*
 * Lists the available time conversions as tile buttons and reports the tapped one to the host
 * activity. onCreateView inflates the layout. init then sets the host's subtitle, builds a
 * RecyclerListAdapter over alConversions and fills it with three fixed TimeConversions values.
 * Each tile shows its enum's label, and a tap calls mainFragment.showFor with that enum, so the
 * host decides what to open.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.TimeConversions;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;

public class Fragment_List extends Fragment_Base {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The super call attaches to the host if that has not happened yet, so mainFragment is set
		// before init uses it. Its return value is not used.
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The layout is inflated with no parent, so its root's layout attributes are not resolved
		// against the container.
		mRootView = inflater.inflate(R.layout.fragment_time_conversions_list, null);

		init();
		
		return mRootView;
	}
	
	
	private void init() {
		try {

			mainFragment.setMainTitle(R.string.label_time_conversions);
			
            rvConversions = mRootView.findViewById(R.id.rvConversions);
            
			// refreshConversions clears and refills this same instance rather than assigning a new
			// one before notifying the adapter.
			alConversions = new ArrayList<>();

            raConversions = new RecyclerListAdapter<Enum<TimeConversions>>(
                        mContext,
                        rvConversions,
                        R.layout.activity_features_tile,
                        alConversions,
                        0,
                        2,
                        null,
                        mBinder);

            refreshConversions();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
    ArrayList<Enum<TimeConversions>> alConversions;
    RecyclerListAdapter<Enum<TimeConversions>> raConversions;
    FastScrollRecyclerView rvConversions;

    private void refreshConversions() {

        try {

            // Clearing first keeps a repeated refresh from duplicating tiles.
            alConversions.clear();

			// The order of these calls is the order on screen. MINUTES_TO_DECIMAL, which
			// TimeConversionsList also accepts, is not offered.
			alConversions.add(TimeConversions.TIME_TO_DECIMAL);
			alConversions.add(TimeConversions.DAYLIGHTS);
            alConversions.add(TimeConversions.TIME_TO_UTC);

            raConversions.notifyDataSetChanged();

        } catch (Exception e) {

        }
    }

    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {
        @Override
        public void onBindView(RecyclerListAdapter adapter, RecyclerListAdapter.ItemViewHolder itemViewHolder, int position) {

            try {

                Button btnText= itemViewHolder.mItemView.findViewById(R.id.btnAction);

                // The stored value is typed as Enum, so it is turned back into TimeConversions by
                // name to reach getLabel.
                btnText.setText(TimeConversions.valueOf(alConversions.get(position).name()).getLabel());

                // The listener captures this bind's position, and the tap reads alConversions at
                // that index.
                btnText.setOnClickListener(v -> onClick(adapter, btnText, position));

            } catch (Exception e) {

            }
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter adapter, int fromPosition, int toPosition) {
            return false;
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter adapter, int position) {
            return false;
        }

        @Override
        public void onClick(RecyclerListAdapter adapter, View view, int position) {
            try {

            	// The host decides what happens next. In TimeConversionsList this opens
            	// Activity_Convert or shows a toast, and in Activity_Convert it does nothing.
            	mainFragment.showFor(alConversions.get(position));
            	
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onLongClick(RecyclerListAdapter adapter, View view, int position) {
            return false;
        }
    };


}
