/*
 * Shows home page sections, each a title above a nested grid of products fed by its own
 * GridViewAdapter. setData replaces the section list, or clears it on null, and redraws. getView
 * binds each section's product list into the row's grid and sets a click handler that opens
 * DetailsActivity with the tapped product's fields as extras.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import bean.Home_AdaptervBean;

import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.R;

import java.util.ArrayList;
import java.util.List;

public class Home_Adapter extends BaseAdapter {

    private Context mContext;
    private List<Home_AdaptervBean> mList;
    private int mColumn = 2;

    public Home_Adapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Home_AdaptervBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item, parent, false);
            // The holder, built once per inflated row, creates the nested adapter and tags the
            // view.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.list_title.setText(mList.get(position).getTitle());
        // The nested adapter is built once per inflated row and reused, so binding swaps its list
        // and tells the grid, whose item count would otherwise stay that of the row's last section.
        holder.gridAdapter.setmList(mList.get(position).getBean());
        holder.gridAdapter.notifyDataSetChanged();
        // A new listener per bind captures the section position, so a recycled row opens products
        // of the section it now shows; positionlist indexes the same bean list the grid adapter
        // was given.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           //点击跳转
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionlist, long id) {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                intent.putExtra("titile",mList.get(position).getBean().get(positionlist).getTitle());
                intent.putExtra("onselling",mList.get(position).getBean().get(positionlist).onselling);
                intent.putExtra("subtiele",mList.get(position).getBean().get(positionlist).getRmarks());
                intent.putExtra("price",mList.get(position).getBean().get(positionlist).getPeice());
                intent.putExtra("pricem",mList.get(position).getBean().get(positionlist).getOricem());
                intent.putExtra("number",mList.get(position).getBean().get(positionlist).getNumber());
                intent.putExtra("setImageURl",mList.get(position).getBean().get(positionlist).getImurl());
                // Unlike the other extras, the id is turned into a string first.
                intent.putExtra("id",""+mList.get(position).getBean().get(positionlist).getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    public void setData(List<Home_AdaptervBean> data) {
        // A null argument clears the current list in place, which is either the last list given to
        // setData or the adapter's own empty list.
        if (data != null) {
            mList = data;
        }else {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView list_title;
        GridView gridView;
        GridViewAdapter gridAdapter;

        public ViewHolder(View view) {
            list_title = (TextView) view.findViewById(R.id.list_title);
            gridView = (GridView) view.findViewById(R.id.gridview);
            // One nested adapter per inflated row, attached to the grid at once; binding only
            // swaps its list.
            gridAdapter = new GridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            view.setTag(this);
        }
    }
}
