/*
 * Hosts two tab pages in a ViewPager, each the window content of an embedded activity started
 * through a LocalActivityManager. Tapping either header layout selects its page, and selecting a
 * page recolours the two header labels and swaps the visible underline view. The manager receives
 * create and destroy calls so the embedded activities follow this screen's lifecycle. A cursor
 * image is placed at an offset computed from the screen width.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * @ function 通知公告
 */
public class MoreNewsActivity extends Activity {
    private ImageView cursor;
    private RelativeLayout t1, t2;
    private ViewPager pager = null;
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;
    LocalActivityManager manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_more_news);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        MyApp.getInstance().addActivity(this);
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("通知公告");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreNewsActivity.this.finish();
            }
        });
        // Single mode: the manager keeps at most one embedded activity resumed.
        manager = new LocalActivityManager(this, true);
        // Must precede the startActivity calls in initPagerViewer, and it passes on any saved
        // state.
        manager.dispatchCreate(savedInstanceState);
        // Has to run before initPagerViewer, because MyOnPageChangeListener reads offset and bmpW
        // when it is constructed.
        InitImageView();
        initTextView();
        initPagerViewer();
    }

    @Override
    protected void onDestroy() {
        // The hosted pages are destroyed with this screen.
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    private void initTextView() {
        t1 = (RelativeLayout) findViewById(R.id.l_one);
        t2 = (RelativeLayout) findViewById(R.id.l_two);
        t1.setOnClickListener(new MyOnClickListener(0));
        t2.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * Each instance is bound to one page index at construction: 0 for l_one, 1 for l_two.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(index);
        }
    }

    private void initPagerViewer() {
        pager = (ViewPager) this.findViewById(R.id.viewpagetwo);
        ArrayList<View> list = new ArrayList<View>();
        Intent intent_one = new Intent(this, MoreOneActivity.class);
        // Each id names one embedded activity inside the manager, and list order gives the page
        // order.
        list.add(getView("MoreOneActivity", intent_one));
        Intent intent_two = new Intent(this, MoreTwoActivity.class);
        list.add(getView("MoreTwoActivity", intent_two));

        pager.setAdapter(new MyPagerAdapter(list));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private View getView(String id, Intent intent) {
        // The embedded activity's window decor view becomes the page view.
        return manager.startActivity(id, intent).getDecorView();
    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.roller)
                .getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor within the first third of the screen. For example, a width of 1080
        // and a bmpW of 60 give (360-60)/2 = 150. An image wider than a third makes the offset
        // negative.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Field initialisers run at construction, after InitImageView, so offset and bmpW are set.
         * With offset 150 and bmpW 60, one is 360, which is one third of a 1080 screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        TextView k1 = (TextView) findViewById(R.id.keshi);
        TextView k2 = (TextView) findViewById(R.id.hege);
        View view1 = findViewById(R.id.view1);
        View view2 = findViewById(R.id.view2);

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist. The selected page's label gets the sect colour and its
            // underline view is shown, while the other label gets unsect and its view is hidden.
            switch (position) {
                case 0:
                    k1.setTextColor(MoreNewsActivity.this.getResources()
                            .getColor(R.color.sect));
                    k2.setTextColor(MoreNewsActivity.this.getResources()
                            .getColor(R.color.unsect));
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.INVISIBLE);
                    if (currIndex == 1) {
                    } else if (currIndex == 2) {
                    }
                    break;
                case 1:
                    k1.setTextColor(MoreNewsActivity.this.getResources()
                            .getColor(R.color.unsect));
                    k2.setTextColor(MoreNewsActivity.this.getResources()
                            .getColor(R.color.sect));
                    view1.setVisibility(View.INVISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    if (currIndex == 0) {
                    } else if (currIndex == 2) {
                    }
                    break;
            }
        }
    }

    /**
     * Pages are views built once and held in list. instantiateItem adds a view and returns it as
     * its own key, and isViewFromObject compares identity. destroyItem only detaches the view, so
     * the same instance is added back later.
     */
    public class MyPagerAdapter extends PagerAdapter {
        List<View> list = new ArrayList<View>();

        public MyPagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));

        }

        @Override
        public int getCount() {

            // Two pages, matching the two views built in initPagerViewer.
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, so nothing comes back through restoreState.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
