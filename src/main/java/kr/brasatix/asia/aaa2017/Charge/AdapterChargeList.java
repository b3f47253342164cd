/*
 * Supplies rows for a list or spinner, each showing one payment method name in a TextView from the
 * given layout. getView inflates the layout only when no recycled view is passed in and stores the
 * TextView in a holder set as the view's tag. On reuse it reads that tag back, so every recycled
 * row must have been created by this adapter.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kr.brasatix.asia.aaa2017.R;

public class AdapterChargeList extends BaseAdapter {
    Context context = null;

    List<ChargeListColumn> list = null;
    int layout = 0;
    LayoutInflater Inflater = null;

    public AdapterChargeList(Context context, int layout, List<ChargeListColumn> list) {
        this.context = context;
        this.list = list;
        this.layout = layout;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChargeListColumn getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by all getView calls and overwritten on each one, so it holds meaning only within a
     * single call.
     */
    private AdapterHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView != null) {
                holder = (AdapterHolder) convertView.getTag();
            } else {
                // Inflated without a parent, only when no convertView is offered.
                convertView = Inflater.inflate(layout, null);
                holder = new AdapterHolder();
                holder.txtSpinerItem = (TextView) convertView.findViewById(R.id.txtSpinerItem);
                convertView.setTag(holder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Position must be within the list; the row's payment name becomes the text.
        holder.txtSpinerItem.setText(list.get(position).STR_Payment_Name);
        return convertView;
    }

    static class AdapterHolder {
        TextView txtSpinerItem = null;
    }

    public static class ChargeListColumn {
        public String STR_Payment_Name = null;

        /**
         * Package-private, so only code in this package can create rows.
         */
        ChargeListColumn(String Payment_Name) {
            this.STR_Payment_Name = Payment_Name;
        }
    }
}
