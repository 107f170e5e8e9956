package com.zalbeto.googlemap;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaria.aviationadvocate.R;
import com.zalbeto.dmsedit.DMSEdit;

import java.util.List;

/**
 * Location picker. The Google Maps SDK that fits android.support is not served (play-services-maps
 * starts at 17.0.0, on AndroidX) and a map renderer is not rebuilt, so this picker has no map view:
 * the place is found by name with Geocoder or its coordinates are typed, then confirmed.
 * In: "latitude" and "longitude", or "searchfor". Out: RESULT_OK with "latitude", "longitude",
 * "address" and "locality" (empty when unknown).
 */
public class Activity_GoogleMap extends AppCompatActivity {

    private EditText edSearch;
    private DMSEdit dmsLatitude, dmsLongitude;
    private TextView tvAddress;
    private String mAddress = "", mLocality = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        edSearch = findViewById(R.id.edSearch);
        dmsLatitude = findViewById(R.id.dmsLatitude);
        dmsLongitude = findViewById(R.id.dmsLongitude);
        tvAddress = findViewById(R.id.tvAddress);

        // A typed coordinate no longer matches the address found for the old one.
        dmsLatitude.setOnChangeListener(v -> showAddress("", ""));
        dmsLongitude.setOnChangeListener(v -> showAddress("", ""));
        findViewById(R.id.btnSearch).setOnClickListener(v -> search(edSearch.getText().toString()));
        findViewById(R.id.btnConfirm).setOnClickListener(v -> confirm());

        Intent in = getIntent();
        if (in.hasExtra("latitude")) {
            dmsLatitude.setLocation(in.getDoubleExtra("latitude", 0));
            dmsLongitude.setLocation(in.getDoubleExtra("longitude", 0));
        } else if (in.hasExtra("searchfor")) {
            edSearch.setText(in.getStringExtra("searchfor"));
            search(edSearch.getText().toString());
        }
    }

    private void search(String name) {
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(name, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                dmsLatitude.setLocation(address.getLatitude());
                dmsLongitude.setLocation(address.getLongitude());
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    lines.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                showAddress(lines.toString(), address.getLocality());
                return;
            }
        } catch (Exception ignored) {
        }
        Toast.makeText(this, R.string.msg_place_not_found, Toast.LENGTH_SHORT).show();
    }

    private void showAddress(String address, String locality) {
        mAddress = address == null ? "" : address;
        mLocality = locality == null ? "" : locality;
        tvAddress.setText(mAddress);
    }

    private void confirm() {
        Intent out = new Intent();
        out.putExtra("latitude", dmsLatitude.getLocation());
        out.putExtra("longitude", dmsLongitude.getLocation());
        out.putExtra("address", mAddress);
        out.putExtra("locality", mLocality);
        setResult(RESULT_OK, out);
        finish();
    }
}
