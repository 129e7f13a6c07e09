/*
 * Lists the user's training log from the server twenty entries per page, loading more as the user
 * scrolls. onCreate requests page 1 and binds list to a VideoLogListAdapter. getData sends the
 * page number, page size and saved token, appends each returned row to list as a HistoryList, and
 * tells the adapter to refresh or change its footer state. The server's total record count is
 * stored under records2, and the scroll listener compares it with list.size() to stop paging. An
 * invalid token sends the user to LoginActivity.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppManager;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.adapter.VideoLogListAdapter;
import com.zalvatra.safe.model.HistoryList;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史
 */

public class HistoryActivity extends Activity {
    LinearLayout flag;

    /**
     * Last page requested; it starts at 1 and only the delayed load in the scroll listener
     * advances it.
     */
    private int page =1;

    private LoadingDialog loadingDialog;
    private RecyclerView mRecyclerView;
    /**
     * getData appends rows here and the adapter was handed this list at construction; it is never
     * cleared, so pages accumulate.
     */
    ArrayList<HistoryList> list;

    /**
     * Zero-based position of the last visible row, updated in onScrolled so that
     * onScrollStateChanged can tell when the end is reached.
     */
    private int lastVisibleItem;
    private RecyclerView.LayoutManager mLayoutManager;
    private VideoLogListAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;

    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, HistoryActivity.class);
        mContext.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_history);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        AppManager.getAppManager().addActivity(this);

        intView();
       mRecyclerView = (RecyclerView) findViewById(R.id.newslist);
        list = new ArrayList<>();
        page = 1;
        getData(page);
        linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter=new VideoLogListAdapter(this,list,"1");
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 已加载全部记录
                if(String.valueOf(list.size()).equals(SPUtil.getString(HistoryActivity.this,"records2"))){
                    mAdapter.changeMoreStatus(2);
                    return;
                }
                // Loads more only when scrolling has stopped and the position plus one equals the
                // adapter's item count, meaning the very last item is on screen.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 ==mAdapter.getItemCount()){
                    mAdapter.changeMoreStatus(1);
                    Handler handler = new Handler();
                    // The next page is requested 2.5 seconds after the footer is switched to
                    // status 1.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = page+1;
                            getData(page);

                        }
                    },2500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem=linearLayoutManager.findLastVisibleItemPosition();


            }
        });

    }

    public void intView() {
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("培训明细");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void getData(int pageNum){
        LinkedHashMap map=new LinkedHashMap();
        map.put("curPage",pageNum+"");
        map.put("pageSize","20");
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.TrainLogPage, map, SPUtil.getString(this,"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is only created and shown while the field is still null, which means
                // on the first request; later requests reuse that instance and only dismiss it.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(HistoryActivity.this);
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(HistoryActivity.this);
                loadingDialog.dismiss();
            }


            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String msg;
                    int result=jsonObject.optInt("result");
                    // Any non-negative result counts as success, and the rows are read from
                    // data.rows as raw JSON text.
                    if(result>=0){
                        String datas=jsonObject.optString("data");
                        JSONObject jsonObject1=new JSONObject(datas);
                        String rows=jsonObject1.optString("rows");
                        Log.e("==rows",rows+"===");
                        // optString gives an empty string, not null, for a missing key, so an
                        // absent rows field also lands here. Page 1 just refreshes; a later page
                        // sets footer status 2, the same state used once every record is loaded.
                        if (rows==null||rows.equals("")||rows.equals("[]")){
                            if(pageNum==1){
                                mAdapter.notifyDataSetChanged();
                            }else{
                                mAdapter.addMoreItem(list,2);
                            }
                        }else{
                            // A malformed row ends the loop, but rows already added stay in list
                            // and the total is still saved below.
                            try {
                                JSONArray jsonArray=new JSONArray(rows);
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject2= (JSONObject) jsonArray.get(i);
                                    String endTime=jsonObject2.optString("EndTime");
                                    String ip=jsonObject2.optString("IPAddr");
                                    String beginTime=jsonObject2.optString("StartTime");
                                    String model=jsonObject2.optString("TerminalModel");
                                    String times=jsonObject2.optString("TimeLen");
                                    String trainType=jsonObject2.optString("TrainType");

                                    list.add(new HistoryList(beginTime,endTime,times,ip,model,trainType));
                                }

                            }catch (Exception e){

                            }
                            String allCount = jsonObject1.optString("records");
                            SPUtil.putString(HistoryActivity.this,"records2",allCount);
                            if(pageNum==1){
                                mAdapter.notifyDataSetChanged();
                            }else{
                                // The rows were already appended to list above; addMoreItem then
                                // updates the adapter with footer status 0.
                                mAdapter.addMoreItem(list,0);
                            }
                        }
                    }else if(result==UrlUtil.INVALID_TOKEN){
                        msg=jsonObject.optString("msg");
                        ToastUtils.showToast(HistoryActivity.this,msg);
                        Intent intent = new Intent(HistoryActivity.this,LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        finish();
                    }else{
                        msg=jsonObject.optString("msg");
                        ToastUtils.showToast(HistoryActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
