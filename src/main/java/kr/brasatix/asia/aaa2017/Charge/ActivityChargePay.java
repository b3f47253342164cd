/*
 * Hosts the charge screen. It installs a custom action bar and loads FragmentChargePay into the
 * layout container. setActivityTitle inflates a title bar with back and guide icons, colours the
 * title, sets a background image and installs the view as the support action bar's custom view.
 * Back finishes the activity; the guide icon opens ActivityWeb with the charge guide URL and
 * title.
 */
package kr.brasatix.asia.aaa2017.Charge;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.brasatix.asia.aaa2017.BaseActivity;
import kr.brasatix.asia.aaa2017.R;
import kr.brasatix.asia.aaa2017.Setting.ActivityWeb;

public class ActivityChargePay extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_pay);
        setActivityTitle(getString(R.string.activity_title_charge));
        FragmentChargePay fragment = FragmentChargePay.newInstance(1);
        // commitAllowingStateLoss lets the transaction run even after the activity's state was
        // saved, though that change would then not be restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContainer, fragment).commitAllowingStateLoss();

    }

    public void setActivityTitle(String STR_TITLE) {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Inflated with a null parent; setCustomView supplies the layout params later.
        View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView TXT_ActionbarTitle = (TextView) view.findViewById(R.id.txtActionbarTitle);
        LinearLayout BTN_ActionbarHone = (LinearLayout) view.findViewById(R.id.btnActionbarHome);
        LinearLayout BTN_ActionbarOption = (LinearLayout) view.findViewById(R.id.btnActionbarOption);
        View BTN_ActionbarHone_Icon = view.findViewById(R.id.btnActionbarHome01);
        View BTN_ActionbarOption_Icon = view.findViewById(R.id.btnActionbarOption01);

        TXT_ActionbarTitle.setText(STR_TITLE);
        BTN_ActionbarHone.setVisibility(View.VISIBLE);
        BTN_ActionbarOption.setVisibility(View.VISIBLE);

        // The getColor overload that takes a theme exists only from API 23 (M); older versions use
        // the one-argument form.
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(R.color.title_text, ActivityChargePay.this.getTheme());
        } else {
            color = getResources().getColor(R.color.title_text);
        }
        BTN_ActionbarHone_Icon.setBackgroundResource(R.mipmap.top_icon_back);
        BTN_ActionbarOption_Icon.setBackgroundResource(R.mipmap.top_icon_guide_charge);

        // With only DISPLAY_SHOW_CUSTOM set, the default title and home views are hidden and just
        // the inflated view shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TXT_ActionbarTitle.setTextColor(color);
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setCustomView(view, lp);
        // The view has a parent only after setCustomView, so this cast must come after that call.
        // Zeroing the Toolbar's content insets lets the custom view span the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // The click listeners sit on the icon views, not on the enclosing layouts made visible
        // above.
        BTN_ActionbarHone_Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        BTN_ActionbarOption_Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), ActivityWeb.class);
                intent.putExtra("URL", getString(R.string.Webview_charge));
                intent.putExtra("Title", getString(R.string.activity_title_guide_charge));
                startActivity(intent);
            }
        });
    }
}
