/*
 * Shows a list of qualification categories that the caller passes in as a JSON array string extra
 * named "json", each entry read from its "Key" and "Value" fields, and lets the user switch to one
 * of them. onCreate sets up a custom title bar and then calls initView, which parses the extra
 * into list. The adapter shows that same list, and the click listener indexes it by position. A
 * tap sends the chosen key to the server with the stored token. On a non-negative result the
 * returned token and the chosen name replace the stored ones, the name goes back to the caller,
 * and the screen closes.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.zalvatra.safe.R;
import com.zalvatra.safe.adapter.ChooseTypeAdapter;
import com.zalvatra.safe.decoration.MDLinearRvDividerDecoration;
import com.zalvatra.safe.model.TypeList;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTypeActivity extends Activity {

    /**
     * Created on the first request and reused for later taps; it is dismissed in onError and in
     * onResponse's finally block.
     */
    private LoadingDialog loadingDialog;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ChooseTypeAdapter mAdapter;
    /**
     * The adapter and the click listener share this list, so a position reported by the adapter
     * indexes the same entry here.
     */
    ArrayList<TypeList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, which is why the
        // title layout is applied only after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_choose_type);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("选择从业资格类别");
        title_name.setTextColor(getResources().getColor(R.color.black));
        LinearLayout eee = (LinearLayout) findViewById(R.id.eee);
        ImageView title_backs = (ImageView) findViewById(R.id.title_backs);
        title_backs.setImageDrawable(getResources().getDrawable(R.mipmap.title_exam));
        eee.setBackgroundResource(R.color.white);

        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    public void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.choose);
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new MDLinearRvDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Created before parsing, so the adapter always gets a non-null list, even when the extra
        // is missing or malformed.
        list = new ArrayList<TypeList>();
        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        JSONArray jsonArray = null;
        try {
            // A null or non-array extra throws here and the catch swallows it, leaving the list
            // empty. An entry lacking "Key" or "Value" stops parsing at that entry but keeps those
            // added before it. Example: [{"Key":"a","Value":"A"},{"Key":"b"}] gives one row.
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                String typeKey = object.getString("Key");
                String typeName = object.getString("Value");
                Log.e("===",typeKey+"=="+typeName);
                list.add(new TypeList(typeKey,typeName));
            }
        } catch (Exception e) {

        }

        mAdapter = new ChooseTypeAdapter(this, list);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ChooseTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from the list the adapter was given, so the key and name sent belong to
                // the tapped row.
                String typeKey = list.get(position).getKey();
                String typeName = list.get(position).getValue();
                switchType(typeKey,typeName);
                Log.e("=点击","===="+typeKey);
            }


        });

    }

    /**
     * Posts certType=typeKey with the stored token. tname is final because the callback uses it
     * both to store the chosen name and to return it.
     */
    public void switchType(final String typeKey, final String tname) {

        Map<String, String> map = new HashMap<>();
        map.put("certType", typeKey);
        NetUtils.getDataFromServerByJsonHeader(ChooseTypeActivity.this, UrlUtil.Switch, map, SPUtil.getString(ChooseTypeActivity.this, "token"), new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(ChooseTypeActivity.this);
                }
                loadingDialog.show();

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("资格证失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(ChooseTypeActivity.this);
                loadingDialog.dismiss();

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("资格证成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when "result" is absent, so a reply without that field passes
                    // the success check below.
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");

                    if (result >= 0) {
                        // The reply's "data" field replaces the stored token, so later requests
                        // that read "token" send this new value.
                        String token = jsonObject.optString("data");
                        SPUtil.putString(ChooseTypeActivity.this, "token", token);
                        SPUtil.putString(ChooseTypeActivity.this, "user_type", tname);
                        Intent intent = new Intent();
                        intent.putExtra("result", tname);
                        // The caller receives the chosen name under the "result" extra, together
                        // with result code 3.
                        setResult(3, intent);
                        finish();
                        ToastUtils.showOkToast(ChooseTypeActivity.this, "切换成功");
                    } else {
                        ToastUtils.showToast(ChooseTypeActivity.this, msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showNetErrorToast(ChooseTypeActivity.this);
                } finally {
                    // Runs after success, after a server-reported failure and after a parse
                    // failure, so the dialog does not stay up once a response has been handled.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();

                    }
                }

            }
        });
    }


}
