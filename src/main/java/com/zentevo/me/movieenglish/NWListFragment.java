/*
 * Fragment that lists saved new words grouped by day. The groups come from the database helper and
 * are shown in reverse order, each row labelled with its day number and word count. Tapping a row
 * opens the word list for that day's time value.
 */
package com.zentevo.me.movieenglish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NWListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * List position p shows element size-1-p, labelled as day size-p. For example, with 3 groups,
     * position 0 shows element 2 as day 3 and position 2 shows element 0 as day 1.
     */
    private List<GroupItem> groupNumList = new ArrayList<GroupItem>();
    private WordDatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The helper is created once and reused, but the groups are queried again on each view
        // creation.
        if (databaseHelper == null)
            databaseHelper = new WordDatabaseHelper(this.getActivity());
        View view = inflater.inflate(R.layout.activity_new_words_group, null);
        groupNumList = databaseHelper.groupByDay();
        ListView listView = (ListView) view.findViewById(R.id.group_item_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new ListAdapter());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), NewWordItemActivity.class);
        // Uses the same reversed mapping as getView, so the tapped row's day and title match what
        // the row shows.
        intent.putExtra("day", groupNumList.get(groupNumList.size() - 1 - position).time);
        intent.putExtra("title", "第" + (groupNumList.size() - position) + "天");
        startActivity(intent);
    }

    private class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return groupNumList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. A new row wraps the inflated item view in a
            // LinearLayout.
            LinearLayout layout = (LinearLayout) convertView;
            if (layout == null) {
                View itemView = mInflater.inflate(R.layout.group_list_item, null);
                layout = new LinearLayout(getActivity());
                layout.addView(itemView);
            }
            // Odd positions get grey and even positions white, giving alternating stripes. The
            // background is set on every bind because a recycled row keeps its previous one.
            if (position % 2 == 1)
                Utils.setBackground(layout.findViewById(R.id.group_item), getActivity(), R.drawable.list_item_grey);
            else
                Utils.setBackground(layout.findViewById(R.id.group_item), getActivity(), R.drawable.list_item_white);
            TextView title = (TextView) layout.findViewById(R.id.item_title);
            title.setText("第" + (groupNumList.size() - position) + "天(共"
                    + groupNumList.get(groupNumList.size() - 1 - position).num + "个单词)");
            TextView timeView = (TextView) layout.findViewById(R.id.timestamp);
            timeView.setText(groupNumList.get(groupNumList.size() - 1 - position).time);
            return layout;
        }
    }

}
