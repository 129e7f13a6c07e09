/*
 * Shows a paged list of chapters for practice, with an icon indicator kept in step with a
 * ViewPager whose adapter comes from MainTabController. The starting page comes from the "page"
 * extra. When a chapter fragment reports a selected id through the Callbacks interface, the id is
 * written to params.xml and TopicActivity1 is started in mode 2. Touching the back image closes
 * this screen and any open TopicActivity1.
 */
package com.zalvatra.safe.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.adapter.ZhangjiePagerAdapter;
import com.zalvatra.safe.controller.MainTabController;
import com.zalvatra.safe.fragment.ZhangjieListFragment;
import com.zalvatra.safe.util.FileUtil;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.Xml_Operate_classid;
import com.zalvatra.safe.widge.CustomViewpager;
import com.zalvatra.safe.widge.IconPageIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class MainZhangjieActivity extends FragmentActivity implements ZhangjieListFragment.Callbacks {

	private static Timer tExit;
	private static TimerTask task;
	private static Boolean isExit = false;
	private static Boolean hasTask = isExit;
	private FileUtil fu;
	private CustomViewpager main_tab_pager;
	private IconPageIndicator main_tab_icon_indicator;
	private MainTabController mtc;
	private ZhangjiePagerAdapter mtpa;
	private TextView tv_title;
	private ImageView goback;
	private Xml_Operate_classid xml_Operate_classid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);
		mtc=new MainTabController(this);
		goback=(ImageView)findViewById(R.id.imageView1);
		goback.setOnTouchListener(touchlistener);
		main_tab_pager =(CustomViewpager)findViewById(R.id.main_tab_pager);
		main_tab_icon_indicator =(IconPageIndicator)findViewById( R.id.main_tab_icon_indicator);
		//初始化adapter
		mtpa=mtc.getPagerAdapterzh(getSupportFragmentManager());
		//为ViewPager添加adapter
		main_tab_pager.setAdapter(mtpa);
		//为Indicator说定ViewPager
		main_tab_icon_indicator.setViewPager(main_tab_pager);
		//上次或获取到需要跳转到页面的页码
		int pageindex=this.getIntent().getIntExtra("page", -1);
		// A missing "page" extra defaults to -1, so any negative value opens page 0; for example
		// "page" = 2 opens the third page.
		if(pageindex<0){
			switchPage(0);
		}else{
			switchPage(pageindex);
		}
         //activity管理类
		MyApp.getInstance().addActivity(this);
	}

	/**
	 * 跳转到指定布局
	 * @param index
	 */
	private void switchPage(int index){
		tv_title =(TextView)findViewById(R.id.tv_title);
		main_tab_pager.setCurrentItem(index);
		tv_title.setText("章节练习");
		tv_title.setTextColor(Color.WHITE);

		// The listener is attached after setCurrentItem, so the title keeps the fixed text until
		// the user changes page.
		main_tab_pager.setOnPageChangeListener(getOnPageChangeListener());

	}

	public View.OnTouchListener touchlistener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch event on the image, including the first press, closes this screen at once.
			finish();
			if(TopicActivity1.instances!=null){
				TopicActivity1.instances.finish();
			}
			// Returning false leaves the event unconsumed, so the view receives no more events
			// from the same gesture.
			return false;
		}
	};


	@Override
	public void onClassicsIdSelected(int id) {
		// The id is saved as decimal text, for example 7 becomes "7", and written to params.xml
		// before the next screen starts.
		xml_Operate_classid=new Xml_Operate_classid(this);
		String classIdText=Integer.toString(id);
		Log.e("===classid",classIdText );
		String xmlContent =xml_Operate_classid.WriteXml(classIdText);
		xml_Operate_classid.Write(xmlContent, "params.xml");

		Intent intent =new Intent(this,TopicActivity1.class);
		// Mode 2 and the subClass extra tell TopicActivity1 which chapter to load; this screen
		// then finishes, so Back does not return here.
		intent.putExtra("mode",2);
		intent.putExtra("subClass", id);
		startActivity(intent);
		finish();
	}

	//为ViewPager添加相应 滑动事件的回调函数
	private ViewPager.OnPageChangeListener getOnPageChangeListener(){
		return new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Titles are read by page position, so the adapter's title list must hold one
				// entry per page.
				tv_title.setText(mtpa.getTitles().get(position));
				main_tab_icon_indicator.setCurrentItem(position);
			}
		};
	}

}
