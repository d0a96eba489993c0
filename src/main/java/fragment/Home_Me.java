/*
 * Inflates the home_me layout, titled 我的, and opens the orders, addresses or favourites screen for
 * the tapped row. The fragment itself is the click listener for all three rows.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.AddressActivity;
import com.example.jack.jxshequ.CollectionActivity;
import com.example.jack.jxshequ.R;

/**
 * The "me" tab of the mall: the ways to the user's orders, delivery addresses and favourites.
 */
public class Home_Me extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must hold title, me_order, me_address and me_collection, or findViewById
        // gives null and the calls below fail.
        View v = inflater.inflate(R.layout.home_me, container);
        ((TextView) v.findViewById(R.id.title)).setText("我的");
        v.findViewById(R.id.me_order).setOnClickListener(this);
        v.findViewById(R.id.me_address).setOnClickListener(this);
        v.findViewById(R.id.me_collection).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three rows are ignored.
        switch (v.getId()) {
            case R.id.me_order:
                // Each row starts its screen from the hosting activity, with no extras.
                startActivity(new Intent(getActivity(), Activity_Order.class));
                break;
            case R.id.me_address:
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            case R.id.me_collection:
                startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
        }
    }
}
