/*
 * Feeds a list of Score rows to an Android list view, one row per score showing its name and
 * points. getView inflates item_score only when no recycled row is given and keeps the row's
 * TextView in a holder stored as the view's tag, so scrolling reuses views without repeated
 * lookups.
 */
package com.talririo.yujugame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talririo.yujugame.R;
import com.talririo.yujugame.model.bean.Score;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself, so changes made to it appear once the view refreshes.
     */
    List<Score> mList;

    public ScoreAdapter(List<Score> mListData, Context mContext) {

        mInflater = LayoutInflater.from(mContext);
        mList = mListData;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderText viewHolder;
        // A recycled view already carries its holder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_score, parent, false);

            viewHolder = new ViewHolderText();
            viewHolder.tviText = (TextView) convertView.findViewById(R.id.tviText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderText) convertView.getTag();
        }

        Score score = (Score) getItem(position);
        StringBuilder st = new StringBuilder();
        // Builds text such as "Level 3: 40 puntos" for a score named "Level 3" with 40 points.
        st.append(score.getName()).append(":").append(" ").append(score.getScore()).append(" puntos");
        viewHolder.tviText.setText(st.toString());

        return convertView;
    }

    class ViewHolderText {
        public TextView tviText;
    }

}
