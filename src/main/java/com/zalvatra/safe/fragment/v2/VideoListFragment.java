/*
 * Shows a list of training videos grouped under chapter header rows, loaded from one of three
 * server lists chosen by the "name" argument. getProject turns the server's chapter JSON, with
 * each chapter's Children, into one flat list shared with the adapter: a header row (view type 0)
 * followed by its video rows (view type 1). Tapping a video runs getOneInfo, which checks daily
 * and per-video lengths with a second request, stores them in SPUtil preferences and starts
 * V2PhotoTakeActivity. It then registers a ProgressReceiver that copies broadcast progress into
 * preferences. The list reloads on pull-to-refresh, on getProject(String), and on the
 * "refreshVideoList" EventBus tag, and onDestroy releases both the bus registration and the
 * receiver.
 */
package com.zalvatra.safe.fragment.v2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.google.gson.Gson;
import com.zalvatra.safe.R;
import com.zalvatra.safe.activity.CurriculumActivity;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.v2.camera.V2PhotoTakeActivity;
import com.zalvatra.safe.adapter.VideoListAdapter;
import com.zalvatra.safe.model.VideoListBean;
import com.zalvatra.safe.util.CodeUtil;
import com.zalvatra.safe.util.MyApp;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.zalvatra.safe.widge.sticky.StickyItemDecoration;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class VideoListFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initView and the -3 response branch find their children
     * through it, so it must be set before either runs.
     */
    private View view;
    private RecyclerView mRecyclerView;
    private CodeUtil codeUtil;
    private String codeStr;
    private AlertDialog r_dialog;
    private VideoListAdapter adapter;
    private TextView tv;
    private TextView empty;
    private int recLen = 16;
    private Timer timer = new Timer();
    /**
     * The adapter holds this same list object, so every clear or add here reaches the screen only
     * after notifyDataSetChanged.
     */
    private List<VideoListBean> list = new ArrayList<>();
    /**
     * Created lazily by whichever request starts first and then reused by both getOneInfo and
     * getProject.
     */
    private LoadingDialog loadingDialog;
    private TextView kechengxinxi;
    /**
     * Null until getProject(String) or initData sets it; while null, no "plan" parameter is sent.
     */
    private String plan;
    private String name;
    /**
     * Filled only by initData from the comma-separated CoursePlan response.
     */
    private String[] planArray;
    private int currentYearIndex = 0;
    private SwipeRefreshLayout refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle. name may still be null, but
        // getProject's switch on it would then throw a NullPointerException.
        name = getArguments().getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_list, null);
        initView();
        EventBus.getDefault().register(this);
        return view;
    }

    public void initView() {
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // Pull-to-refresh reloads with the current plan, and both onError and onResponse in
        // getProject turn the spinner off.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProject();
            }
        });
        kechengxinxi = (TextView) view.findViewById(R.id.kechengxinxi);
        empty = (TextView) view.findViewById(R.id.empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        StickyItemDecoration itemDecoration = new StickyItemDecoration();
        mRecyclerView.addItemDecoration(itemDecoration);
        adapter = new VideoListAdapter(getActivity(), list);
        adapter.setOnAdapterItemClickListener(new VideoListAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClicked(VideoListBean bean, int position) {
                // Both values are strings compared by equals. Header rows carry empty strings in
                // both fields, so they compare equal here.
                if (bean.getVideoLearnTL().equals(bean.getVideoTotalTL())) {
                    Toast.makeText(getActivity(), "该视频已经学完", Toast.LENGTH_SHORT).show();
                } else {
                    getOneInfo(bean, position);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // The first load starts as soon as the views and adapter are bound.
        getProject();
    }

    /**
     * Asks GetPeriod for the server's current lengths for one video, keyed by "vid" set to the
     * row's course code, before opening the player.
     */
    private void getOneInfo(final VideoListBean bean, final int position) {
        final LinkedHashMap<String, String> params0 = new LinkedHashMap<>();
        params0.put("vid", bean.getVideoCourseCode());
        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.GetPeriod, params0, SPUtil.getString(getActivity(), "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Shares the dialog with getProject; it is shown on every call here.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("视频信息失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(getActivity());
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("视频信息成功>>" + response);
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    switch (result) {
                        case 0:
                            data = jsonObject.optString("data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            int VideoLearnLen = jsonObject1.optInt("VideoLearnLen");
                            int DayLearnLen = jsonObject1.optInt("DayLearnLen");
                            int DayLimitLen = jsonObject1.optInt("DayLimitLen");
                            // getInt throws JSONException when MinTimeLen is missing or not a
                            // number. That skips the rest of case 0 and ends in the catch, whereas
                            // the optInt fields above fall back to 0.
                            SPUtil.putInt(getActivity(), "MinTimeLen", jsonObject1.getInt("MinTimeLen"));
                            SPUtil.putString(getActivity(), "CheckMethod", jsonObject1.optString("CheckMethod"));
                            String videoLearnTL = bean.getVideoLearnTL();
                            String videoTotalTL = bean.getVideoTotalTL();
                            // Remaining daily allowance; for example, DayLimitLen 3600 and
                            // DayLearnLen 1200 give order 2400.
                            int order = DayLimitLen - DayLearnLen;
                            int looked = VideoLearnLen;
                            // Integer.valueOf throws NumberFormatException on an empty or
                            // non-numeric string, which the JSONException catch below does not
                            // handle; the finally block still runs.
                            int learned = Integer.valueOf(videoLearnTL);
                            int all = Integer.valueOf(videoTotalTL);
                            // For example, a total of 1800 with 600 learned leaves 1200 unlearned.
                            int unlearned = all - learned;//未学
                            // With equal values, for example 3600 learned of a 3600 limit, the
                            // quota counts as used up and nothing is opened.
                            if (DayLearnLen >= DayLimitLen) {
                                ToastUtils.showToast(getActivity(), "今天学习达到上限");
                            } else {

                                // Compares the server's VideoLearnLen with the total from the list
                                // row, so a row that is stale against the server is still caught
                                // here.
                                if (VideoLearnLen == all) {
                                    ToastUtils.showToast(getActivity(), "该视频已经学完");
                                } else {
                                    // Reads back the value stored a few lines above from this same
                                    // response.
                                    String checkMethod = SPUtil.getString(getActivity(), "CheckMethod");

                                    SPUtil.putInt(getActivity(), "day_len", DayLearnLen);//每日已播放视频时长总数
                                    SPUtil.putInt(getActivity(), "day_limit", DayLimitLen);//每日播放视频时长上限
                                    SPUtil.putInt(getActivity(), "video_len", VideoLearnLen);//该视频已学习时长
                                    // Check method "0" opens the player directly with flag "2" and
                                    // no "vtype" extra. Any other value goes through getInfoPai
                                    // with flag "1".
                                    if (checkMethod.equals("0")) {
                                        Intent intent = new Intent(getActivity(), V2PhotoTakeActivity.class);
                                        intent.putExtra("vid", bean.getVideoCourseCode());
                                        intent.putExtra("p_position", position);
                                        intent.putExtra("looked", looked);
                                        intent.putExtra("order", order);
                                        intent.putExtra("flag", "2");
                                        intent.putExtra("DHUrl", bean.getVideoUrl());
                                        intent.putExtra("videoName", bean.getVideoTitle());
                                        startActivity(intent);
                                        // Registered right after the player is started so its
                                        // progress broadcasts are recorded.
                                        registerReceiver();

                                    } else {
                                        Log.e("tag", "剩余未学" + unlearned + " 每天剩余学习时长order:" + order);
                                        if (unlearned >= order) {
                                            getInfoPai(looked, order, "1", bean, position);
                                        } else {
                                            getInfoPai(looked, order, "1", bean, position);
                                        }
                                        // Records the action string that ProgressReceiver filters
                                        // on under the "MoreReceiver" key.
                                        SPUtil.putString(getActivity(), "MoreReceiver", ACTION_REFRESH_ONE);
                                    }
                                }
                            }
                            break;
                        // An invalid token opens the login screen in a new task, then calls
                        // MyApp's exit and finishes the host activity.
                        case UrlUtil.INVALID_TOKEN:
                            ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            MyApp.getInstance().exit();
                            getActivity().finish();
                            break;
                        default:
                            ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every response, including parse failures; onError dismisses the
                    // dialog on its own.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds the same player intent as the "0" check path, but takes the flag from the caller and
     * adds a "vtype" extra. It then stores looked as "lookedstart" and registers the progress
     * receiver.
     */
    public void getInfoPai(int looked, int order, String type, VideoListBean bean, int position) {
        Intent intent = new Intent(getActivity(), V2PhotoTakeActivity.class);
        intent.putExtra("vid", bean.getVideoCourseCode());
        intent.putExtra("p_position", position);
        intent.putExtra("looked", looked);
        intent.putExtra("order", order);
        intent.putExtra("flag", type);
        intent.putExtra("DHUrl", bean.getVideoUrl());
        intent.putExtra("videoName", bean.getVideoTitle());
        // Falls back to "SafeTrain" when name is null or empty, which matches getProject's default
        // endpoint.
        if (name != null && !"".equals(name)) {
            intent.putExtra("vtype", name);
        } else {
            intent.putExtra("vtype", "SafeTrain");
        }
        startActivity(intent);
        SPUtil.putInt(getActivity(), "lookedstart", looked);
        registerReceiver();


    }

    public void getInfo(int i, String code, String pic, int position, String last, int max, String vid) {
    }

    /**
     * Fetches the list chosen by name and the optional plan, then rebuilds the shared list from
     * it.
     */
    public void getProject() {
        LinkedHashMap<String, String> params0 = new LinkedHashMap<>();
        if (plan != null) {
            params0.put("plan", plan);
        }
        String urlPath = UrlUtil.SafeList;
        // Unknown names keep the SafeList default set above; a null name throws here.
        switch (name) {
            case "SafeTrain":
                urlPath = UrlUtil.SafeList;
                break;
            case "PostTrain":
                urlPath = UrlUtil.PostVideoList;
                break;
            case "RuleTrain":
                urlPath = UrlUtil.RuleVideoList;
                break;

        }
        NetUtils.getDataFromServerByJsonHeader(getActivity(), urlPath, params0, SPUtil.getString(getActivity(), "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is shown here only on the call that creates it, so later reloads show
                // no dialog from this method.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Stops the pull-to-refresh spinner for both outcomes, whatever started the load.
                refresh.setRefreshing(false);
                LogUtils.showLog("科一失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(getActivity());
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                refresh.setRefreshing(false);
                LogUtils.showLog("科一成功>>" + response);
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    switch (result) {
                        case 0:
                            data = jsonObject.optString("data");
                            // The raw data string is cached under "listdata" before parsing, so it
                            // is stored even if parsing then fails.
                            SPUtil.putString(getActivity(), "listdata", data);
                            // The list is cleared before parsing, so a parse failure leaves it
                            // empty rather than half-filled.
                            list.clear();
                            try {
                                // For example, two chapters with 2 and 0 children become four
                                // rows: header, video, video, header.
                                JSONArray jsonArray = new JSONArray(data);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    VideoListBean item = new VideoListBean();
                                    item.setChapterCode(obj.optString("ChapterCode"));
                                    item.setTitle(obj.optString("Title"));
                                    item.setType(obj.optString("Type"));
                                    item.setChapterCourseNum(obj.optString("ChapterCourseNum"));
                                    item.setChapterTotalTL(obj.optString("ChapterTotalTL"));

                                    // Header rows set every video field to an empty string, so
                                    // those getters return "" rather than null.
                                    item.setVideoCourseCode("");
                                    item.setVideoChapterCode("");
                                    item.setVideoTitle("");
                                    item.setVideoTotalTL("");
                                    item.setVideoLearnTL("");
                                    item.setVideoType("");
                                    item.setVideoIsLook("");
                                    item.setVideoCourceType("");
                                    item.setVideoUrl("");
                                    item.setViewType(0);
                                    item.setShowLine(true);
                                    list.add(item);

                                    JSONArray childJsonArray = obj.optJSONArray("Children");
                                    if (childJsonArray != null) {
                                        for (int j = 0; j < childJsonArray.length(); j++) {
                                            JSONObject childObj = childJsonArray.getJSONObject(j);
                                            VideoListBean childItem = new VideoListBean();

                                            //Children摘要项
                                            childItem.setChapterCode(obj.optString("ChapterCode"));
                                            // Each video row also copies its parent chapter's
                                            // fields, so every row carries its chapter's data.
                                            childItem.setTitle(obj.optString("Title"));
                                            childItem.setType(obj.optString("Type"));
                                            childItem.setChapterCourseNum(obj.optString("ChapterCourseNum"));
                                            childItem.setChapterTotalTL(obj.optString("ChapterTotalTL"));

                                            //Children项
                                            childItem.setVideoCourseCode(childObj.optString("CourseCode"));
                                            childItem.setVideoChapterCode(childObj.optString("ChapterCode"));
                                            childItem.setVideoTitle(childObj.optString("Title"));
                                            childItem.setVideoTotalTL(childObj.optString("TotalTL"));
                                            childItem.setVideoLearnTL(childObj.optString("LearnTL"));
                                            childItem.setVideoType(childObj.optString("Type"));
                                            childItem.setVideoIsLook(childObj.optString("IsLook"));
                                            childItem.setVideoCourceType(childObj.optString("CourceType"));
                                            childItem.setVideoUrl(childObj.optString("Url"));
                                            childItem.setViewType(1);
                                            childItem.setShowLine(true);
                                            list.add(childItem);
                                        }
                                    }
                                }

                                Log.e("tag", new Gson().toJson(list));
                                // A chapter with no children still adds its header row, so the
                                // empty view appears only when the data array has no chapters.
                                if (list.isEmpty()) {
                                    empty.setVisibility(View.VISIBLE);
                                } else {
                                    empty.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The list was cleared above; the adapter must hear of it.
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        // Only shows the message; the list is left as it was before the request.
                        case -1:
                            ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));
                            break;
                        case -3:
                            // Shows the server message and reveals the "go" button that opens
                            // CurriculumActivity; the list is not touched.
                            kechengxinxi.setText(jsonObject.optString("msg"));
                            view.findViewById(R.id.go).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), CurriculumActivity.class);
                                    startActivity(intent);
                                }
                            });
                            break;
                        default:
                            ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed once any response arrives, whether or not it parsed.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Clears and redraws before the request so old rows vanish while it runs. The plan is kept for
     * later refreshes and EventBus reloads.
     */
    public void getProject(String plan) {
        list.clear();
        adapter.notifyDataSetChanged();
        this.plan = plan;
        getProject();
    }

    /**
     * Null until registerReceiver first runs, and set back to null in onDestroy.
     */
    public ProgressReceiver mProgressRecevier;
    /**
     * The action string is used by both the receiver's IntentFilter and the "MoreReceiver"
     * preference, so both change together if it is reassigned.
     */
    public static String ACTION_REFRESH_ONE = "安全培训";

    // Stores the playback progress broadcast by the player
    private class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_REFRESH_ONE)) {
                // Falls back to 0 when the broadcast has no "progress" extra, and stores the value
                // under "now_length".
                int progress = intent.getIntExtra("progress", 0);
                SPUtil.putInt(getActivity(), "now_length", progress);
            }
        }
    }

    // One receiver at a time: the previous one goes before a new one is registered.
    private void registerReceiver() {
        // Without this, each video opened would leave another receiver registered and writing the
        // same preference.
        if (mProgressRecevier != null) {
            getActivity().unregisterReceiver(mProgressRecevier);
        }
        mProgressRecevier = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_ONE);

        getActivity().registerReceiver(mProgressRecevier, intentFilter);
    }

    /**
     * Any EventBus post with this tag and a String payload reloads the list with the current plan;
     * the payload is ignored.
     */
    @Subscriber(tag = "refreshVideoList")
    public void refreshVideoList(String data) {
        getProject();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        if (mProgressRecevier != null) {
            getActivity().unregisterReceiver(mProgressRecevier);
            // Cleared so that no later path unregisters the same receiver a second time.
            mProgressRecevier = null;
        }
    }

    /**
     * Loads the course plans from CoursePlan, picks the first entry, and reloads the list with it.
     * Errors are only logged.
     */
    private void initData() {

        HashMap<String, String> paramsMap = new HashMap<>();

        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.CoursePlan, paramsMap, SPUtil.getString(getActivity(), "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("CoursePlan失败>>" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                String data = com.alibaba.fastjson.JSONObject.parseObject(response).getString("data");
                // The data string is split on commas; an empty string gives one empty plan, which
                // is then sent as the "plan" parameter.
                planArray = data.split(",");
                plan = planArray[0];
                getProject();
            }
        });
    }

}
