/*
 * Fills the lower part of a home screen with up to five video rows from a JSON "video" list, five
 * link rows whose URLs come from a second JSON object, and a banner. The constructor stores the
 * raw video JSON and parses the link URLs. onActivityCreated binds the views, parses the video
 * list and fills one fixed slot per item. Thumbnails go through loadToView, which either takes
 * them from a process-wide LruCache or downloads them with an AsyncLoader task that also drives
 * the shared progress dialog. One click listener opens PlayerActivity with a slot's stored video
 * URL, or ActivityWebBrowser with a link URL.
 */
package kr.brasatix.asia.aaa2017.Home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import kr.brasatix.asia.aaa2017.ActivityWebBrowser;
import kr.brasatix.asia.aaa2017.Library.CustomProgress;
import kr.brasatix.asia.aaa2017.News.PlayerActivity;
import kr.brasatix.asia.aaa2017.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the two-argument constructor. When Android recreates the fragment it
 * uses the empty constructor, so jsonWinner and the five links stay null and no video rows are
 * shown.
 */
@SuppressLint("ValidFragment")
public class FragmentHomeBottom extends Fragment {

    /**
     * Containers for the five video slots. Item i of the parsed list goes into slot i + 1, and a
     * slot with no item stays GONE.
     */
    private LinearLayout layoutTVCastView01 = null;
    private LinearLayout layoutTVCastView02 = null;
    private LinearLayout layoutTVCastView03 = null;
    private LinearLayout layoutTVCastView04 = null;
    private LinearLayout layoutTVCastView05 = null;

    /**
     * Link rows. Each one opens the browser with the URL of the same number, sLink1 to sLink5.
     */
    private LinearLayout layoutPage1 = null;
    private LinearLayout layoutPage2 = null;
    private LinearLayout layoutPage3 = null;
    private LinearLayout layoutPage4 = null;
    private LinearLayout layoutPage5 = null;

    /**
     * loadToView fills these thumbnails, sometimes later from a background task, so an image can
     * appear after its row's text.
     */
    private ImageView imgTVCastThumb01 = null;
    private ImageView imgTVCastThumb02 = null;
    private ImageView imgTVCastThumb03 = null;
    private ImageView imgTVCastThumb04 = null;
    private ImageView imgTVCastThumb05 = null;

    private TextView txtTVCastTitle01 = null;
    private TextView txtTVCastTitle02 = null;
    private TextView txtTVCastTitle03 = null;
    private TextView txtTVCastTitle04 = null;
    private TextView txtTVCastTitle05 = null;

    private TextView txtTVCastAuthor01 = null;
    private TextView txtTVCastAuthor02 = null;
    private TextView txtTVCastAuthor03 = null;
    private TextView txtTVCastAuthor04 = null;
    private TextView txtTVCastAuthor05 = null;

    /**
     * Duration labels. FomatterMinSec formats their text before it is set.
     */
    private TextView txtTVCastPlayTime01 = null;
    private TextView txtTVCastPlayTime02 = null;
    private TextView txtTVCastPlayTime03 = null;
    private TextView txtTVCastPlayTime04 = null;
    private TextView txtTVCastPlayTime05 = null;

    /**
     * One progress dialog is shared by every thumbnail task: each AsyncLoader starts it in
     * onPreExecute and ends it in onPostExecute.
     */
    private CustomProgress customProgress = null;

    /**
     * Raw JSON text holding the "video" array. It is parsed only in onActivityCreated.
     */
    private String jsonWinner = null;

    /**
     * Link URLs, read once in the constructor and used only by the click listener.
     */
    private String sLink1 = null;
    private String sLink2 = null;
    private String sLink3 = null;
    private String sLink4 = null;
    private String sLink5 = null;

    /**
     * The system uses this when it recreates the fragment. No data is set, so the fields above
     * keep their null defaults.
     */
    public FragmentHomeBottom() {
    }

    /**
     * snsLink must be a JSON object with keys URL1 to URL5. The keys are read in order, so if URL3
     * is missing, sLink1 and sLink2 are kept and sLink3 to sLink5 stay null. winnerInfo is only
     * stored here and is parsed in onActivityCreated.
     */
    public FragmentHomeBottom(String winnerInfo, String snsLink) {
        jsonWinner = winnerInfo;
        try {
            // A snsLink that does not parse as a JSON object fails here, before any key is read,
            // and leaves all five links null.
            JSONObject jsonObject = new JSONObject(snsLink);
            sLink1 = jsonObject.getString("URL1");
            sLink2 = jsonObject.getString("URL2");
            sLink3 = jsonObject.getString("URL3");
            sLink4 = jsonObject.getString("URL4");
            sLink5 = jsonObject.getString("URL5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the layout's top element get no parent
        // layout parameters at inflation time.
        return inflater.inflate(R.layout.fragment_home_bottom, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // getView() returns the view from onCreateView, so it is non-null here, and every lookup
        // below depends on that.
        super.onActivityCreated(savedInstanceState);

        layoutTVCastView01 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView01);
        layoutTVCastView02 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView02);
        layoutTVCastView03 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView03);
        layoutTVCastView04 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView04);
        layoutTVCastView05 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView05);

        layoutPage1 = (LinearLayout) getView().findViewById(R.id.layoutPage1);
        layoutPage2 = (LinearLayout) getView().findViewById(R.id.layoutPage2);
        layoutPage3 = (LinearLayout) getView().findViewById(R.id.layoutPage3);
        layoutPage4 = (LinearLayout) getView().findViewById(R.id.layoutPage4);
        layoutPage5 = (LinearLayout) getView().findViewById(R.id.layoutPage5);

        imgTVCastThumb01 = (ImageView) getView().findViewById(R.id.imgTVCastThumb01);
        imgTVCastThumb02 = (ImageView) getView().findViewById(R.id.imgTVCastThumb02);
        imgTVCastThumb03 = (ImageView) getView().findViewById(R.id.imgTVCastThumb03);
        imgTVCastThumb04 = (ImageView) getView().findViewById(R.id.imgTVCastThumb04);
        imgTVCastThumb05 = (ImageView) getView().findViewById(R.id.imgTVCastThumb05);

        txtTVCastTitle01 = (TextView) getView().findViewById(R.id.txtTVCastTitle01);
        txtTVCastTitle02 = (TextView) getView().findViewById(R.id.txtTVCastTitle02);
        txtTVCastTitle03 = (TextView) getView().findViewById(R.id.txtTVCastTitle03);
        txtTVCastTitle04 = (TextView) getView().findViewById(R.id.txtTVCastTitle04);
        txtTVCastTitle05 = (TextView) getView().findViewById(R.id.txtTVCastTitle05);

        txtTVCastAuthor01 = (TextView) getView().findViewById(R.id.txtTVCastAuthor01);
        txtTVCastAuthor02 = (TextView) getView().findViewById(R.id.txtTVCastAuthor02);
        txtTVCastAuthor03 = (TextView) getView().findViewById(R.id.txtTVCastAuthor03);
        txtTVCastAuthor04 = (TextView) getView().findViewById(R.id.txtTVCastAuthor04);
        txtTVCastAuthor05 = (TextView) getView().findViewById(R.id.txtTVCastAuthor05);

        txtTVCastPlayTime01 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime01);
        txtTVCastPlayTime02 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime02);
        txtTVCastPlayTime03 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime03);
        txtTVCastPlayTime04 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime04);
        txtTVCastPlayTime05 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime05);

        // The section around the video slots. It is set VISIBLE only when at least one video entry
        // exists.
        LinearLayout layoutVod = (LinearLayout) getView().findViewById(R.id.layoutVod);
        View btnBanner = getView().findViewById(R.id.btnBanner);

        //Progress Dialog
        customProgress = new CustomProgress(getActivity());

        // These holders are reused for each item in the loop and then copied into a new
        // ArrayHomeBottom row.
        String STR_Title = null;
        String STR_Author = null;
        String STR_Thumbnail = null;
        String STR_VideoUrl = null;
        JSONArray jsonArray = null;
        ArrayList<ArrayHomeBottom> arrayHomeBottoms = new ArrayList<ArrayHomeBottom>();
        // With no video JSON the list stays empty, so all five slots end up hidden and layoutVod
        // keeps the visibility from its layout.
        if (jsonWinner != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonWinner);

                // A JSONException on any item stops the loop, and rows added before it are kept.
                // PlayTime is a count of seconds (a fraction is dropped); it is stored already
                // formatted as mm:ss.
                jsonArray = new JSONArray(jsonObject.getString("video"));
                // For example, an array of three items makes layoutVod visible and yields three
                // rows. An empty array leaves layoutVod as it was.
                if (jsonArray.length() > 0) {
                    layoutVod.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject newItem = (JSONObject) jsonArray.get(i);
                        STR_Title = newItem.getString("Title");
                        STR_Author = newItem.getString("Author");
                        STR_Thumbnail = newItem.getString("Thumbnail");
                        STR_VideoUrl = newItem.getString("VideoUrl");

                        arrayHomeBottoms.add(new ArrayHomeBottom(STR_Title, STR_Author, STR_Thumbnail, STR_VideoUrl, FomatterMinSec(newItem.getInt("PlayTime"))));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // All slots are hidden first, and only those with a row are shown again. With two rows,
        // slots 3 to 5 stay GONE.
        layoutTVCastView01.setVisibility(View.GONE);
        layoutTVCastView02.setVisibility(View.GONE);
        layoutTVCastView03.setVisibility(View.GONE);
        layoutTVCastView04.setVisibility(View.GONE);
        layoutTVCastView05.setVisibility(View.GONE);

        // The five link rows and the banner get the listener whether or not any video row loaded.
        layoutPage1.setOnClickListener(mClickListener);
        layoutPage2.setOnClickListener(mClickListener);
        layoutPage3.setOnClickListener(mClickListener);
        layoutPage4.setOnClickListener(mClickListener);
        layoutPage5.setOnClickListener(mClickListener);
        btnBanner.setOnClickListener(mClickListener);

        // Only indices 0 to 4 have a case, so a list of seven videos shows the first five and
        // drops the rest.
        for (int i = 0; i < arrayHomeBottoms.size(); i++) {
            switch (i) {
                case 0:
                    layoutTVCastView01.setVisibility(View.VISIBLE);
                    // The thumbnail request starts before the text is set. On a cache miss the
                    // image appears when its task finishes.
                    loadToView(arrayHomeBottoms.get(i).STR_Thumbnail, imgTVCastThumb01);
                    txtTVCastTitle01.setText(arrayHomeBottoms.get(i).STR_Title);
                    txtTVCastAuthor01.setText(arrayHomeBottoms.get(i).STR_Author);
                    txtTVCastPlayTime01.setText(arrayHomeBottoms.get(i).STR_PlayTime);
                    // bringToFront moves the label to the end of its parent's child order, so it
                    // is drawn above its siblings.
                    txtTVCastPlayTime01.bringToFront();
                    // The URL is stored on the slot itself under the vod_url key, and onClick
                    // reads it back with the same key. The listener is attached only after the tag
                    // is set, so every clickable slot carries a URL.
                    layoutTVCastView01.setTag(R.string.vod_url, arrayHomeBottoms.get(i).STR_VideoUrl);
                    layoutTVCastView01.setOnClickListener(mClickListener);
                    break;
                case 1:
                    layoutTVCastView02.setVisibility(View.VISIBLE);
                    loadToView(arrayHomeBottoms.get(i).STR_Thumbnail, imgTVCastThumb02);
                    txtTVCastTitle02.setText(arrayHomeBottoms.get(i).STR_Title);
                    txtTVCastAuthor02.setText(arrayHomeBottoms.get(i).STR_Author);
                    txtTVCastPlayTime02.setText(arrayHomeBottoms.get(i).STR_PlayTime);
                    txtTVCastPlayTime02.bringToFront();
                    layoutTVCastView02.setTag(R.string.vod_url, arrayHomeBottoms.get(i).STR_VideoUrl);
                    layoutTVCastView02.setOnClickListener(mClickListener);
                    break;
                case 2:
                    layoutTVCastView03.setVisibility(View.VISIBLE);
                    loadToView(arrayHomeBottoms.get(i).STR_Thumbnail, imgTVCastThumb03);
                    txtTVCastTitle03.setText(arrayHomeBottoms.get(i).STR_Title);
                    txtTVCastAuthor03.setText(arrayHomeBottoms.get(i).STR_Author);
                    txtTVCastPlayTime03.setText(arrayHomeBottoms.get(i).STR_PlayTime);
                    txtTVCastPlayTime03.bringToFront();
                    layoutTVCastView03.setTag(R.string.vod_url, arrayHomeBottoms.get(i).STR_VideoUrl);
                    layoutTVCastView03.setOnClickListener(mClickListener);
                    break;
                case 3:
                    layoutTVCastView04.setVisibility(View.VISIBLE);
                    loadToView(arrayHomeBottoms.get(i).STR_Thumbnail, imgTVCastThumb04);
                    txtTVCastTitle04.setText(arrayHomeBottoms.get(i).STR_Title);
                    txtTVCastAuthor04.setText(arrayHomeBottoms.get(i).STR_Author);
                    txtTVCastPlayTime04.setText(arrayHomeBottoms.get(i).STR_PlayTime);
                    txtTVCastPlayTime04.bringToFront();
                    layoutTVCastView04.setTag(R.string.vod_url, arrayHomeBottoms.get(i).STR_VideoUrl);
                    layoutTVCastView04.setOnClickListener(mClickListener);
                    break;
                case 4:
                    layoutTVCastView05.setVisibility(View.VISIBLE);
                    loadToView(arrayHomeBottoms.get(i).STR_Thumbnail, imgTVCastThumb05);
                    txtTVCastTitle05.setText(arrayHomeBottoms.get(i).STR_Title);
                    txtTVCastAuthor05.setText(arrayHomeBottoms.get(i).STR_Author);
                    txtTVCastPlayTime05.setText(arrayHomeBottoms.get(i).STR_PlayTime);
                    txtTVCastPlayTime05.bringToFront();
                    layoutTVCastView05.setTag(R.string.vod_url, arrayHomeBottoms.get(i).STR_VideoUrl);
                    layoutTVCastView05.setOnClickListener(mClickListener);
                    break;
            }
        }
    }

    /**
     * Turns whole seconds into mm:ss with two-digit zero padding: 7 gives "00:07", 45 gives
     * "00:45", and 125 gives 2 minutes 5 seconds, "02:05". Minutes are not capped at 59, so 3725
     * gives 62 minutes and "62:05".
     */
    private String FomatterMinSec(int intSeconds) {
        int intSec = 0;
        int intMin = 0;
        String strResult = null;
        if (intSeconds < 60) {
            if (intSeconds < 10) strResult = "00:" + "0" + intSeconds;
            else strResult = "00:" + intSeconds;
        } else {
            intSec = intSeconds % 60;
            intMin = intSeconds / 60;
            if (intMin < 10) strResult = "0" + intMin;
            else strResult = String.valueOf(intMin);

            if (intSec < 10) strResult += ":" + "0" + intSec;
            else strResult += ":" + intSec;
        }
        return strResult;
    }

    /**
     * This is a field initializer, so the listener exists before onActivityCreated attaches it. It
     * chooses the action by the clicked view's id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.layoutTVCastView01:
                case R.id.layoutTVCastView02:
                case R.id.layoutTVCastView03:
                case R.id.layoutTVCastView04:
                case R.id.layoutTVCastView05:
                    // Reads the URL tagged in onActivityCreated. Only slots filled there get this
                    // listener, so the tag is present for each of these ids.
                    String sURL = view.getTag(R.string.vod_url).toString();
                    intent = new Intent(getActivity(), PlayerActivity.class);
                    // PlayerActivity receives the address under the "url" extra, while the browser
                    // cases below use "URL" and "Title".
                    intent.putExtra("url", sURL);
                    startActivity(intent);
                    break;
                case R.id.layoutPage1:
                    intent = new Intent(getContext(), ActivityWebBrowser.class);
                    // sLink1 to sLink5 are null when the matching key was missing from the snsLink
                    // JSON in the constructor.
                    intent.putExtra("URL", sLink1);
                    // The page title comes from the matching string resource, for example
                    // txt_Link1 for the first link.
                    intent.putExtra("Title", getString(R.string.txt_Link1));
                    startActivity(intent);
                    break;
                case R.id.layoutPage2:
                    intent = new Intent(getContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", sLink2);
                    intent.putExtra("Title", getString(R.string.txt_Link2));
                    startActivity(intent);
                    break;
                case R.id.layoutPage3:
                    intent = new Intent(getContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", sLink3);
                    intent.putExtra("Title", getString(R.string.txt_Link3));
                    startActivity(intent);
                    break;
                case R.id.layoutPage4:
                    intent = new Intent(getContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", sLink4);
                    intent.putExtra("Title", getString(R.string.txt_Link4));
                    startActivity(intent);
                    break;
                case R.id.layoutPage5:
                    intent = new Intent(getContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", sLink5);
                    intent.putExtra("Title", getString(R.string.txt_Link5));
                    startActivity(intent);
                    break;
                case R.id.btnBanner:
                    intent = new Intent(getContext(), ActivityWebBrowser.class);
                    // The banner's address comes from a string resource, not from the snsLink JSON.
                    intent.putExtra("URL", getString(R.string.Webview_Home));
                    intent.putExtra("Title", getString(R.string.activity_title_home));
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The cache is static, so every instance of this fragment shares it and it outlives any one of
     * them. loadToView creates it on first use, and getBitmapFromMemCache needs that to have
     * happened first.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    /**
     * The capacity is in bytes, because sizeOf returns each bitmap's byte count: 10 MiB is
     * 10,485,760 bytes. A 1280 x 720 ARGB_8888 bitmap takes 5,120 x 720 = 3,686,400 bytes, so two
     * fit before older entries are evicted.
     */
    private static int cacheSize = 1024 * 1024 * 10;

    /**
     * Blocking network read, so callers must run it off the main thread. Returns null for an empty
     * or malformed URL, on an IOException, or when the stream does not decode as an image.
     */
    public static Bitmap load(String sURL) {
        if (sURL == null || sURL.length() == 0) return null;

        Bitmap bitmap = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;

        URL url = null;
        try {
            url = new URL(sURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected whether the read succeeded or threw.
            if (conn != null) conn.disconnect();
        }
        return bitmap;
    }

    /**
     * A null or empty URL returns without touching the image view, so it keeps what it showed
     * before. On a cache hit the bitmap is set at once on the calling thread; on a miss a task is
     * started and tagged onto the view.
     */
    public void loadToView(String sUrl, ImageView imageView) {
        if (sUrl == null || sUrl.length() == 0) return;
        // Created on the first call, and every later instance reuses it.
        if (mMemoryCache == null)
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };

        Bitmap bitmap = getBitmapFromMemCache(sUrl);
        if (bitmap == null) {
            AsyncLoader task = new AsyncLoader(imageView);
            // The tag marks this task as the latest request for the view. onPostExecute applies
            // its bitmap only while the tag still points to it.
            imageView.setTag(task);
            // By default execute queues AsyncTasks on one shared background thread, so the five
            // thumbnails download one after another.
            task.execute(sUrl);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns null on a miss. It reads the static cache that loadToView creates.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * An inner class, so each task holds the fragment and uses its customProgress. One task is
     * created per uncached image request.
     */
    private class AsyncLoader extends AsyncTask<String, Void, Bitmap> {
        private ImageView mTarget;

        public AsyncLoader(ImageView imageView) {
            mTarget = imageView;
        }

        @Override
        protected void onPreExecute() {
            // This is the same tag loadToView set, set again on the main thread just before the
            // background work begins.
            mTarget.setTag(this);
            customProgress.setStartProgress();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            String PATH = strings[0];
            if (PATH != null) {
                bitmap = load(PATH);
                if (bitmap != null) mMemoryCache.put(PATH, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the tag still equals this task, no later request has claimed the view, so the
            // bitmap belongs to it. A null bitmap leaves the old image in place.
            if (mTarget.getTag() == this) {
                mTarget.setTag(null);
                if (bitmap != null) mTarget.setImageBitmap(bitmap);
            } else {
                if (mTarget.getTag() != null) {
                    ((AsyncLoader) mTarget.getTag()).cancel(true);
                    mTarget.setTag(null);
                }
            }
            // Ends the progress started in onPreExecute, once per finished task, whichever branch
            // ran.
            customProgress.setEndProgress();
        }
    }
}
