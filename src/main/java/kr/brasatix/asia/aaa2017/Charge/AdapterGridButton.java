/*
 * Supplies image tiles for a grid, each an ImageView built in code that stretches its row's
 * drawable to fill the cell. A recycled view is reused and only gets a new image resource.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class AdapterGridButton extends BaseAdapter {

    Context context = null;

    List<GridButtonColumn> list = null;
    int layout = 0;

    public AdapterGridButton(Context context, List<GridButtonColumn> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GridButtonColumn getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = null;
        try {
            if (convertView == null) {
                view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                view = (ImageView) convertView;
            }
            // resImage must be a drawable resource id; iType stays with the row for the caller and
            // does not affect the view.
            view.setImageResource(list.get(position).resImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public static class GridButtonColumn {
        public int iType = 0;
        public int resImage = 0;

        /**
         * Package-private constructor, so only this package builds rows.
         */
        GridButtonColumn(int iType, int resImage){
            this.iType = iType;
            this.resImage = resImage;
        }
    }
}
