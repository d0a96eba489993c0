/*
 * Shows category tiles, each a name and an image from the bean. The image is first set from the
 * bean's bitmap. When the bean also has a URL, Util.setImage is then called with that URL for the
 * same view, so the URL is applied after the bitmap. Rows are reused through a ViewHoleder kept as
 * the view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.Home_ScenebaiFragmentBean;

import com.example.jack.jxshequ.R;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;

import utils.Util;

public class Home_ScenebaiFragmentAdapter extends BaseAdapter {
    private Context context;
    private ImageOptions options;
    private ArrayList<Home_ScenebaiFragmentBean> data;

    /**
     * Keeps the caller's list, and no method replaces it, so changes must go through that list
     * followed by a notifyDataSetChanged call.
     */
    public Home_ScenebaiFragmentAdapter(Context context, ArrayList<Home_ScenebaiFragmentBean>data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoleder viewHoleder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_ attributes on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.classificationfragment, null);
            viewHoleder = new ViewHoleder();
            viewHoleder.bindFind(convertView);
            convertView.setTag(viewHoleder);
        } else {
            viewHoleder = (ViewHoleder) convertView.getTag();
        }
        viewHoleder.calssification_name.setText(data.get(position).getName());
        viewHoleder.calssification_tu.setImageBitmap(data.get(position).getBitmap());
        if (data.get(position).getBitmapurl() != null) {
            Util.setImage(context, data.get(position).getBitmapurl(), viewHoleder.calssification_tu);
        }
        return convertView;
    }

    /**
     * Holds the tile's views, found once per inflated tile by bindFind and kept as the view's tag
     * for recycled tiles.
     */
    class ViewHoleder {
        private ImageView calssification_tu;
        private TextView calssification_name;

        public void bindFind(View convertView) {
            calssification_tu = (ImageView) convertView.findViewById(R.id.calssification_tu);
            calssification_name = (TextView) convertView.findViewById(R.id.calssification_name);
        }
    }
}
