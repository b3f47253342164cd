/*
 * Binds a list of three-string history rows to a RecyclerView, inflating the row layout passed to
 * the constructor. The first two values are shown as given, and the third is formatted into a
 * count label whose wording depends on the type flag. The context is used only for string
 * resources and the slide-in animation.
 */
package kr.brasatix.asia.aaa2017.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;

import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.R;

public class AdapterHistoryList extends RecyclerView.Adapter<AdapterHistoryList.ViewHolder> {
    Context context = null;
    List<ArrayHistoryList> list = null;
    /**
     * The lastPosition value of -1 lets the first row at position 0 animate. The type value 1
     * selects the "used" wording, and any other value selects the "charge" wording.
     */
    int layout = 0 , lastPosition = -1 , type = 0;

    private SharedPreferences pref = null;

    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;

    /**
     * The list is kept by reference and not copied, so callers must call the notify methods after
     * changing it.
     */
    public AdapterHistoryList(Context context, List<ArrayHistoryList> list , int type , int resId) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.layout = resId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ArrayHistoryList data = list.get(position);

        // The third column is inserted into a format string, for example a "charge" label, and
        // type 1 replaces it with the "used" label.
        String countText = context.getString(R.string.txt_charge_count, data.getColum03());

        if(type == 1) countText = context.getString(R.string.txt_used_count, data.getColum03());

        holder.txtHistoryColum01.setText(data.getColum01());
        holder.txtHistoryColum02.setText(data.getColum02());
        holder.txtHistoryColum03.setText(countText);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     *
     * @Class : ViewHolder
     * @Description : RecyclerView ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtHistoryColum01 = null, txtHistoryColum02 = null, txtHistoryColum03 = null;
        public ViewHolder(View itemView) {
            super(itemView);

            this.txtHistoryColum01 = (TextView) itemView.findViewById(R.id.txtHistoryColum01);
            this.txtHistoryColum02 = (TextView) itemView.findViewById(R.id.txtHistoryColum02);
            this.txtHistoryColum03 = (TextView) itemView.findViewById(R.id.txtHistoryColum03);
        }
    }

    /**
     * Slides a row in only when its position is higher than any animated before, so rows scrolled
     * back into view stay still.
     */
    private void setAnimation(View viewToAnimate, int position){
        if(position > lastPosition){
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
