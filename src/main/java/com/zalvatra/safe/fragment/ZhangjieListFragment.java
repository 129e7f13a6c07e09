/*
 * Lists the question-bank chapters read from DbControllerDao, showing each row's "description". A
 * tap reads that row's "_id" as an int and passes it to the hosting activity through Callbacks.
 */
package com.zalvatra.safe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalvatra.safe.R;
import com.zalvatra.safe.model.DbControllerDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * The chapters of the question bank; a tap hands the chapter's unit id to the hosting activity.
 */
public class ZhangjieListFragment extends Fragment {

    /**
     * The hosting activity must implement this. The click handler casts getActivity() to it and
     * would throw a ClassCastException otherwise.
     */
    public interface Callbacks {
        void onClassicsIdSelected(int id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhangjie_list, null);
        ListView listView = (ListView) view.findViewById(R.id.zhangjie_list);
        final ArrayList<Map<String, Object>> list = DbControllerDao.getInstance(getActivity()).chapter();
        listView.setAdapter(new SimpleAdapter(getActivity(), list, android.R.layout.simple_list_item_1,
                new String[]{"description"}, new int[]{android.R.id.text1}));
        // The id goes through String.valueOf before parseInt, so an Integer 7 or a String "7" both
        // become 7. A missing or non-numeric "_id" throws NumberFormatException.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((Callbacks) getActivity()).onClassicsIdSelected(Integer.parseInt(String.valueOf(list.get(position).get("_id"))));
            }
        });
        return view;
    }
}
