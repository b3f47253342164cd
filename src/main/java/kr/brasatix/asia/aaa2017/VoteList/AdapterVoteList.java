/*
 * Binds vote ranking rows into a RecyclerView. Each ArrayVoteList item supplies a thumbnail found
 * by candidate ID, a rank, a name, a title and a percent shown both as text and as a progress bar.
 * The first three positions get a highlighted style. Tapping a row opens ActivityVoteDetail with
 * the item's fields as extras when a non-empty access token is stored in the settings preferences;
 * otherwise it shows a login prompt dialog. The pref and listener fields the click handler reads
 * are assigned when a ViewHolder is created, so they exist before any bound row can be tapped.
 */
package kr.brasatix.asia.aaa2017.VoteList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import kr.brasatix.asia.aaa2017.Library.CustomAlertDialog;
import kr.brasatix.asia.aaa2017.Library.Listener;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityLogin;

public class AdapterVoteList extends RecyclerView.Adapter<AdapterVoteList.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgColumnVoteListThumb = null;
        ImageView imgVote = null;
        TextView txtColumnVoteListName = null;
        TextView txtColumnVoteListTitle = null;
        TextView txtColumnVoteListPercent = null;
        TextView txtColumVoteListRank = null;
        ProgressBar pbColumnVoteListPercent = null;
        LinearLayout layoutVoteRow = null;

        public ViewHolder(View view) {
            super(view);
            imgColumnVoteListThumb = (ImageView) view.findViewById(R.id.imgColumnVoteListThumb);
            imgVote = (ImageView) view.findViewById(R.id.imgVote);
            txtColumnVoteListName = (TextView) view.findViewById(R.id.txtColumnVoteListName);
            txtColumnVoteListTitle = (TextView) view.findViewById(R.id.txtColumnVoteListTitle);
            txtColumnVoteListPercent = (TextView) view.findViewById(R.id.txtColumnVoteListPercent);
            txtColumVoteListRank = (TextView) view.findViewById(R.id.txtColumVoteListRank);
            pbColumnVoteListPercent = (ProgressBar) view.findViewById(R.id.pbColumnVoteListPercent);
            layoutVoteRow = (LinearLayout) view.findViewById(R.id.layoutVoteRow);
            // Each new holder reassigns the adapter's shared pref and listener fields, because the
            // holder is an inner class and they live on the outer adapter.
            pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
            listener = new Listener(context);
        }

    }

    private Context context = null;
    private List<ArrayVoteList> list = null;
    private int layout = 0;
    /**
     * Starting at -1 lets position 0 count as not yet shown in setAnimation.
     */
    private int lastPosition = -1;
    private int awardType = 0;
    private int awardTypeLength = 0;
    private String seasonType = "";
    private String firstVoteType = "";
    private String packageName = "";
    private String badgeFirstName = "";
    private SharedPreferences pref = null;
    /**
     * Holds only the most recently created dialog, which mLoginClickListener dismisses.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;

    public AdapterVoteList(Context context, List<ArrayVoteList> list, int layout, String seasonType, int awardType) {
        this.context = context;
        this.list = list;
        this.layout = layout;
        this.seasonType = seasonType;
        this.awardType = awardType;
        packageName = context.getPackageName();
        badgeFirstName = "badge_";
        // The first entry of array_vote_tab_season_type is taken as the first season type.
        firstVoteType = context.getResources().getStringArray(R.array.array_vote_tab_season_type)[0];
        awardTypeLength = context.getResources().getStringArray(R.array.array_vote_tab_key).length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ArrayVoteList item = list.get(position);
        // The cast truncates, so "45.7" gives a bar at 45. A non-numeric string throws
        // NumberFormatException, and a null string throws NullPointerException.
        int percent = (int) Double.parseDouble(item.getVotePercent());
        try {
            // getIdentifier returns 0 when no drawable matches, so candidate ID 12 without a
            // thum_12 drawable falls back to the default thumbnail.
            int resourceId = context.getResources().getIdentifier("@drawable/thum_" + item.getCandidateID(), "drawable", context.getPackageName());
            if (resourceId == 0) {
                holder.imgColumnVoteListThumb.setImageResource(R.mipmap.default_thumbnail);
            } else {
                holder.imgColumnVoteListThumb.setImageResource(resourceId);
            }
        } catch (Exception e) {
            holder.imgColumnVoteListThumb.setImageResource(R.mipmap.default_thumbnail);
        }
        holder.txtColumVoteListRank.setText(String.valueOf(item.getRank()));

        if (firstVoteType.equals(seasonType)) {
        }
        /* Highlight the top three rows */
        if (position >= 0 && position < 3) {
            // Both branches set every styled property, because recycled holders keep the look of
            // whichever row they showed last.
            holder.layoutVoteRow.setBackgroundResource(R.color.color_vote_column_bg_top);
            holder.txtColumVoteListRank.setTextColor(ContextCompat.getColor(context, R.color.color_vote_order_text_top));
            holder.txtColumVoteListRank.setBackgroundColor(ContextCompat.getColor(context, R.color.color_vote_order_bg_top));
            holder.imgVote.setSelected(true);
            holder.pbColumnVoteListPercent.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.background_progress_top));
        } else {
            holder.layoutVoteRow.setBackgroundResource(R.color.color_vote_column_bg);
            holder.txtColumVoteListRank.setTextColor(ContextCompat.getColor(context, R.color.color_vote_order_text));
            holder.txtColumVoteListRank.setBackgroundColor(ContextCompat.getColor(context, R.color.color_vote_order_bg));
            holder.imgVote.setSelected(false);
            holder.pbColumnVoteListPercent.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.background_progress));
        }

        /* Progress bar */
        holder.pbColumnVoteListPercent.setMax(100);
        // With max 100 the truncated percent maps straight onto the bar.
        holder.pbColumnVoteListPercent.setProgress(percent);
        holder.txtColumnVoteListName.setText(item.getName());
        holder.txtColumnVoteListTitle.setText(item.getTitle());
        holder.txtColumnVoteListPercent.setText(item.getVotePercent() + "%");
        holder.layoutVoteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if user has logged in or not
                if (!"".equals(pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), ""))) {
                    // The extras copy every field of the item, so the detail screen needs no
                    // further lookup for them.
                    Intent i = new Intent(context, ActivityVoteDetail.class);
                    i.putExtra("CandidateID", item.getCandidateID());
                    i.putExtra("AwardType", item.getAwardType());
                    i.putExtra("Name", item.getName());
                    i.putExtra("Title", item.getTitle());
                    i.putExtra("VotePercent", item.getVotePercent());
                    i.putExtra("Rank", item.getRank());
                    i.putExtra("PageType", item.getPageType());
                    i.putExtra("SeasonType", item.getSeasonType());
                    context.startActivity(i);
                } else {
                    // The OK button runs mLoginClickListener and the cancel button runs the
                    // Listener's mOKClickListener, and the dialog is handed to that Listener
                    // through setCustomAlert.
                    AlertDialog = new CustomAlertDialog(context, context.getString(R.string.txt_custom_alert_title), context.getString(R.string.txt_custom_alert_login), context.getString(R.string.btn_custom_alert_ok), context.getString(R.string.btn_custom_alert_cancel), mLoginClickListener, listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);
                    // This avoids calling show on a dialog that is already visible.
                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                }

            }
        });
    }

    /*
     * Opens the login screen from the login alert
     */
    View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This dismisses the dialog stored in the AlertDialog field before the login screen
            // opens.
            AlertDialog.dismiss();
            context.startActivity(new Intent(context, ActivityLogin.class));
        }
    };


    /**
     * Only positions beyond the highest one seen so far slide in. After rows 0 to 5 have animated,
     * scrolling back to row 3 does not animate it again.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {

            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setSeasonType(String seasonType) {
        this.seasonType = seasonType;
    }
}
