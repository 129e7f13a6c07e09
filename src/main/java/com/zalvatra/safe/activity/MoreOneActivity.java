/*
 * Lists notices of one type for a page hosted by MoreNewsActivity. onCreate asks type() for the
 * filter and hands this activity and its ListView to the static loadNews, which posts to
 * UrlUtil.NewsList with the stored token and builds the rows from the reply. Subclasses change the
 * filter by overriding type(), as MoreTwoActivity does with "2". A result of 0 fills the list,
 * UrlUtil.INVALID_TOKEN sends the user to login, and any other code shows the server's msg.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知 page of MoreNewsActivity (hosted through LocalActivityManager, so no title of its own).
 */
public class MoreOneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_list);
        loadNews(this, type(), (ListView) findViewById(R.id.news_list));
    }

    /**
     * This value is sent as the type field. This class asks for "1", and subclasses override it to
     * ask for another.
     */
    protected String type() {
        return "1";
    }

    /**
     * Fills listView with the notices of that type (null: all); a row opens its detail page.
     */
    public static void loadNews(final Activity act, String type, final ListView listView) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null type adds no key at all, so the request then carries an empty map.
        if (type != null) {
            map.put("type", type);
        }
        NetUtils.getDataFromServerByJsonHeader(act, UrlUtil.NewsList, map, SPUtil.getString(act, "token"), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("消息失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(act);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("消息成功>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");
                    if (result == 0) {
                        JSONArray array = new JSONArray(obj.optString("data"));
                        // rows is final because the click listener below reads it later. Each map
                        // keeps id for that listener, while only title and time are bound to the
                        // row views.
                        final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            Map<String, String> row = new HashMap<String, String>();
                            row.put("id", item.optString("Id"));
                            row.put("title", item.optString("Title"));
                            row.put("time", item.optString("Time"));
                            rows.add(row);
                        }
                        // SimpleAdapter copies title into news_title and time into news_time by
                        // array position, so the two arrays must keep the same length and order.
                        listView.setAdapter(new SimpleAdapter(act, rows, R.layout.item_news,
                                new String[]{"title", "time"}, new int[]{R.id.news_title, R.id.news_time}));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                                Intent intent = new Intent(act, MoreDetailActivity.class);
                                // The clicked position indexes rows directly, which holds while
                                // the ListView has no header rows. For example, a tap on the third
                                // row opens MoreDetailActivity with the Id of array element 2.
                                intent.putExtra("id", rows.get(position).get("id"));
                                act.startActivity(intent);
                            }
                        });
                    } else if (result == UrlUtil.INVALID_TOKEN) {
                        LoginActivity.toLogin(act, obj.optString("msg"));
                    } else {
                        ToastUtils.showToast(act, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
