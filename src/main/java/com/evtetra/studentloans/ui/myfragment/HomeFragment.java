/*
 * Builds the home screen from four shortcut buttons, a banner carousel and a news list. The
 * carousel and the news list are filled from a single home-picture request sent when the view is
 * created. Three shortcuts check the stored registration id and send the user to login when it is
 * empty, while the fourth opens its screen directly. The reply's homeImageList becomes the
 * carousel pages, each opening its link in the information web screen, and newsList becomes list
 * items that open their backUrl there. onStart and onStop start and stop the carousel timer, with
 * isTaskRun guarding against repeated calls.
 */
package com.evtetra.studentloans.ui.myfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.adapter.NewsAdaapter;
import com.evtetra.studentloans.entity.HomeImageEnity;
import com.evtetra.studentloans.entity.NewsEntity;
import com.evtetra.studentloans.entity.User;
import com.evtetra.studentloans.tool.RequestManager;
import com.evtetra.studentloans.ui.homepage.ApplicationRecord;
import com.evtetra.studentloans.ui.homepage.HomeActivity;
import com.evtetra.studentloans.ui.homepage.InformationWebActicity;
import com.evtetra.studentloans.ui.homepage.MembeRapply;
import com.evtetra.studentloans.ui.homepage.NoMemberChannel;
import com.evtetra.studentloans.ui.login.LoginActivity;
import com.evtetra.studentloans.ui.myaccount.MyAccount;
import com.evtetra.studentloans.utils.ApiParams;
import com.evtetra.studentloans.utils.ListViewUtility;
import com.evtetra.studentloans.utils.Log;
import com.evtetra.studentloans.utils.ParseJsonDataUtils;
import com.evtetra.studentloans.utils.ToastUtlis;
import com.evtetra.studentloans.view.FlowIndicator;
import com.evtetra.studentloans.view.MyProgressDialog;
import com.evtetra.studentloans.view.MyViewPager;
import com.evtetra.studentloans.volley.AuthFailureError;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;
import com.evtetra.studentloans.volley.VolleyError;
import com.evtetra.studentloans.volley.toolbox.NetworkImageView;
import com.evtetra.studentloans.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a HomeActivity, because onAttach casts the host to it and the network
 * request runs through it.
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements View.OnClickListener {

    private TextView myloanmoney, myshenqingjilu, moneyRecord, woyaolicai;
    View view;

    /**
     * Set in onAttach and used for the request, the dialog, the screen metrics and the intents, so
     * it must be set before onCreateView.
     */
    private HomeActivity homeActivity;
    private MyViewPager viewPager;
    private FlowIndicator myView;
    private ListView newsList;

    /**
     * Banner entries. The same list instance is handed to the adapter, so clearing it also changes
     * what an existing adapter shows.
     */
    private List<HomeImageEnity> viewPagerList;
    private MyProgressDialog dialog;
    private User user;
    /**
     * Tracks whether the carousel timer is running, so that repeated start or pause calls do
     * nothing.
     */
    private boolean isTaskRun = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied.
        view = inflater.inflate(R.layout.mainsy_fragment, null);
        // initView must come first, because inControl uses the views and the dialog that initView
        // sets.
        initView();
        inControl();
        return view;
    }

    private void initView() {
        myloanmoney = (TextView) view.findViewById(R.id.myloanmoney);
        myshenqingjilu = (TextView) view.findViewById(R.id.myshenqingjilu);
        woyaolicai = (TextView) view.findViewById(R.id.woyaolicai);
        moneyRecord = (TextView) view.findViewById(R.id.myzijinjilu);
        viewPager = (MyViewPager) view.findViewById(R.id.banner);
        myView = (FlowIndicator) view.findViewById(R.id.myView);
        newsList = (ListView) view.findViewById(R.id.news_list);
        DisplayMetrics dm = new DisplayMetrics();
        homeActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The banner height is set to half the screen width, giving a 2:1 banner; on a
        // 1080-pixel-wide screen it becomes 540 pixels tall.
        params.height = mScreenWidth / 2;
        viewPager.setLayoutParams(params);
        dialog = new MyProgressDialog(homeActivity);
    }

    private void inControl() {
        myloanmoney.setOnClickListener(this);
        woyaolicai.setOnClickListener(this);
        myshenqingjilu.setOnClickListener(this);
        moneyRecord.setOnClickListener(this);
        viewPagerList = new ArrayList<>();
        viewListener();
        // Supplies the registration id that the shortcut buttons check before opening login-only
        // screens.
        user = new User(homeActivity);
        String url = new StringBuffer("http://203.0.113.77:80").append("/app/getHomepicture").toString();
        // The dialog is shown before the request is queued and is dismissed by either listener.
        dialog.show();
        homeActivity.executeRequest(new StringRequest(Request.Method.POST, url, onSuccess(), onFailure()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new ApiParams()
                        .with("interfaceUser", "YOUR_INTERFACE_USER")
                        .with("interfacePass", "YOUR_INTERFACE_PASS");
            }
        }, true);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Items come from NewsAdaapter and are cast to NewsEntity; their backUrl already
                // carries the server prefix added in onSuccess.
                NewsEntity entity = (NewsEntity) parent.getAdapter().getItem(position);
                String backUrl = entity.getBackUrl();
                startInforPager(backUrl);
            }
        });
    }

    /**
     * The loan, application-record and fund-record shortcuts need a non-empty registration id and
     * otherwise show a toast and open login; the investment shortcut opens without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myloanmoney:
                if (TextUtils.isEmpty(user.getRegId())) {
                    Toast.makeText(getActivity(), "请先进行登录", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(getActivity(), MembeRapply.class);
                    startActivity(intent);
                }
                break;

            case R.id.woyaolicai:
                Intent intent1 = new Intent(getActivity(), NoMemberChannel.class);
                startActivity(intent1);
                break;

            case R.id.myshenqingjilu:
                if (TextUtils.isEmpty(user.getRegId())) {
                    ToastUtlis.makeTextShort(getActivity(), "请先进行登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ApplicationRecord.class);
                    startActivity(intent);
                }
                break;
            case R.id.myzijinjilu:
                if (TextUtils.isEmpty(user.getRegId())) {
                    ToastUtlis.makeTextShort(getActivity(), "请先进行登录！！");
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), MyAccount.class);
                    startActivity(i);
                }
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer starts on each onStart and stops on each onStop, so the carousel does not
        // advance while the fragment is not visible.
        startLunbo();
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseLunbo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void viewListener() {
    }

    /**
     * Public, so the host can also stop the carousel. The null check covers calls before
     * onCreateView, and isTaskRun keeps stopTimer from running twice.
     */
    public void pauseLunbo() {
        if (viewPager != null && isTaskRun) {
            viewPager.stopTimer();
            isTaskRun = false;
        }
    }

    /**
     * Starts the timer only when it is not already running. Before onCreateView viewPager is null,
     * so the call does nothing and isTaskRun stays false.
     */
    public void startLunbo() {
        if (viewPager != null && !isTaskRun) {
            viewPager.startTimer();
            isTaskRun = true;
        }
    }

    /**
     * data.homeImageList feeds the carousel and data.newsList feeds the news list, and either may
     * be absent without affecting the other. A JSONException anywhere stops further parsing and
     * shows the load-failure toast.
     */
    private Response.Listener<String> onSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("----首页图片---" + response);
                dialog.dismissProgress();
                try {
                    JSONObject responseData = new JSONObject(response);
                    if (responseData.has("data")) {
                        JSONObject data = responseData.getJSONObject("data");
                        if (data.has("homeImageList")) {
                            JSONArray listmap = data.getJSONArray("homeImageList");
                            // Cleared before refilling, so that a repeated response does not
                            // append duplicate pages.
                            if (viewPagerList.size() > 0)
                                viewPagerList.clear();
                            for (int i = 0; i < listmap.length(); i++) {
                                HomeImageEnity enity = new HomeImageEnity();
                                JSONObject object = listmap.getJSONObject(i);
                                String imageFilename = ParseJsonDataUtils.parseString(object, "imageFilename");
                                String url = ParseJsonDataUtils.parseString(object, "url");
                                // Entries without an image file name are dropped; the rest get the
                                // server base address prepended to the relative file name.
                                if (!TextUtils.isEmpty(imageFilename)) {
                                    enity.setPath(new StringBuilder("http://203.0.113.77:80").append(imageFilename).toString());
                                    enity.setUrl(url);
                                    viewPagerList.add(enity);
                                }
                            }
                            // The adapter, page listener and indicator count are set only when at
                            // least one banner exists, which also keeps the modulo in the adapter
                            // and the page listener from dividing by zero.
                            if (viewPagerList.size() > 0) {
                                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getActivity(), viewPagerList);
                                viewPager.setAdapter(viewPagerAdapter);//设置适配器
                                viewPager.addOnPageChangeListener(new MyPageChangeListener());
                                int counts = viewPagerList.size();
                                // The indicator shows one dot per real banner, not one per adapter
                                // page.
                                myView.setCount(counts);
                            }
                        }
                        if (data.has("newsList")) {
                            JSONArray newList = data.getJSONArray("newsList");
                            ArrayList<NewsEntity> newsEntities = new ArrayList<>();
                            for (int i = 0; i < newList.length(); i++) {
                                JSONObject object = newList.getJSONObject(i);
                                NewsEntity entity = new NewsEntity();
                                entity.setId(ParseJsonDataUtils.parseInt(object, "id"));
                                // Image and back URLs arrive server-relative and get the base
                                // address prepended.
                                entity.setImageUrl("http://203.0.113.77:80" + ParseJsonDataUtils.parseString(object, "imageUrl"));
                                entity.setBackUrl("http://203.0.113.77:80" + ParseJsonDataUtils.parseString(object, "backUrl"));
                                entity.setTitle(ParseJsonDataUtils.parseString(object, "title"));
                                newsEntities.add(entity);
                            }
                            // The adapter is replaced only when at least one news item was parsed;
                            // an empty newsList leaves the previous list in place.
                            if (newsEntities.size() > 0) {
                                NewsAdaapter adapter = new NewsAdaapter(homeActivity, newsEntities);
                                newsList.setAdapter(adapter);
                                // 动态计算listview 高度
                                new ListViewUtility().setListViewHeightBasedOnChildren(newsList);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors show the same load-failure message as network errors.
                    ToastUtlis.makeTextShort(homeActivity, getString(R.string.data_load_fail));
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener onFailure() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the banner and the news empty and only shows a toast;
                // nothing retries.
                dialog.dismissProgress();
                ToastUtlis.makeTextShort(homeActivity, getString(R.string.data_load_fail));
            }
        };
    }

    /**
     * Maps the adapter's virtual page position back onto a real banner index for the indicator.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Example: with 3 banners, page 7 gives 7 % 3 = 1, so the second dot is selected.
            int i = position % viewPagerList.size();
            myView.setSeletion(i);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Opens InformationWebActicity with the URL in the url extra; both banner taps and news item
     * taps use it.
     */
    private void startInforPager(String regUrl) {
        Intent intent = new Intent(homeActivity, InformationWebActicity.class);
        intent.putExtra("url", regUrl);
        startActivity(intent);
    }

    /**
     * Presents the banner list as an effectively endless sequence, so swiping keeps cycling
     * through the same images.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<HomeImageEnity> views;
        private Context mContext;

        public ViewPagerAdapter(Context context, List<HomeImageEnity> views) {
            this.views = views;
            mContext = context;
        }

        @Override
        public int getCount() {
            // Reporting Integer.MAX_VALUE pages lets the pager keep advancing without reaching an
            // end.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each virtual page maps onto a banner by position % size; with 4 banners, positions
            // 0, 4 and 8 all show the first. The list must be non-empty, which onSuccess ensures
            // before creating the adapter.
            int realPosition = position % views.size();
            final HomeImageEnity enity = views.get(realPosition);
            String url = enity.getPath();
            NetworkImageView img = new NetworkImageView(mContext);
            // The tag holds the virtual position, not the real list index.
            img.setTag(position);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image is loaded asynchronously through the shared image loader from
            // RequestManager.
            img.setImageUrl(url, RequestManager.getImageLoader());

            // A tap opens the banner's link only when it has one.
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String regUrl = enity.getUrl();
                    if (!TextUtils.isEmpty(regUrl))
                        startInforPager(regUrl);
                }
            });
            // Each page is a new view added to the container and returned as the page key, which
            // is why isViewFromObject compares identity and destroyItem removes that same object.
            container.addView(img, 0);
            return img;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
