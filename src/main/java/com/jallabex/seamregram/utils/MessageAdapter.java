/*
 * Feeds a list view with one row per MessageDB.MSG_INFO, showing its message text and a delete
 * checkbox that appears only while the static editMode is true. Each row's checkbox is set from
 * the static isSelected map keyed by position, which every new adapter replaces and fills with
 * false, so all instances share the latest map. mCheckStates is a separate per-instance record
 * kept by isChecked, setChecked and toggle, and getView does not read it.
 */
package com.jallabex.seamregram.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallabex.seamregram.MessageDB;
import com.jallabex.seamregram.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter {

    public static Boolean editMode = false;
    // DB
    MessageDB.MSG_INFO msgInfoUni;
    // 체크박스 터치 시 배열로 저장
    public SparseBooleanArray mCheckStates;
    private static HashMap<Integer, Boolean> isSelected;
    private Context context;
    private ArrayList<MessageDB.MSG_INFO> msgInfo;
    private LayoutInflater inflater = null;
    private int nListCnt = 0;
    private ViewHolder viewHolder;


    public MessageAdapter(Context context, ArrayList<MessageDB.MSG_INFO> msgInfo) {
        this.context = context;
        this.msgInfo = msgInfo;
        // The row count is taken once here; items added to msgInfo later are not counted until a
        // new adapter is built.
        nListCnt = msgInfo.size();

        mCheckStates = new SparseBooleanArray(nListCnt);
        isSelected = new HashMap<Integer, Boolean>();
        initCheckBox();
    }

    /**
     * Every position needs an entry before getView runs, because getView unboxes the map value and
     * a missing key would throw NullPointerException.
     */
    public void initCheckBox() {
        for (int i = 0; i < msgInfo.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    @Override
    public int getCount() {
        Log.i("TAG","getCount");
        return nListCnt;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated once and their child views cached in the tag, so recycled rows skip
        // inflation and view lookups.
        if ( convertView == null ) {
            Context context = parent.getContext();
            viewHolder = new ViewHolder();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_message, parent, false);

            viewHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            viewHolder.chkDelete = (CheckBox) convertView .findViewById(R.id.chkDelete);
            viewHolder.layoutCheck = (RelativeLayout) convertView.findViewById(R.id.layoutCheck);

            convertView.setTag( viewHolder );
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        msgInfoUni = msgInfo.get(position);

        viewHolder.txtMessage.setText(msgInfoUni.message);
        viewHolder.chkDelete.setChecked( getIsSelected().get(position) );

        // Visibility follows editMode only when a row is bound, so changing the flag shows on
        // screen after the rows are redrawn.
        if(editMode){
            viewHolder.chkDelete.setVisibility(View.VISIBLE);
            viewHolder.layoutCheck.setClickable(true);
        }else {
            viewHolder.chkDelete.setVisibility(View.GONE);
            viewHolder.layoutCheck.setClickable(false);
        }

        return convertView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        MessageAdapter.isSelected = isSelected;
    }

    public class ViewHolder {
        public RelativeLayout layoutCheck;
        public CheckBox chkDelete;
        public TextView	 txtMessage;
    }

    // 원하는 위치에 해당하는 데이터 관련 bool 값을 반환한다.
    public boolean isChecked(int position) {
        // A position never set reads as false, so toggle on a fresh position stores true.
        return mCheckStates.get(position, false);
    }

    // 원하는 위치에 해당하는 데이터 관련 bool 값을 저장한다.
    public void setChecked(int position, boolean isChecked) {
        mCheckStates.put(position, isChecked);
    }

    // 원하는 위치에 해당하는 데이터 관련 bool 값을 반전시킨다.
    public void toggle(int position) {
        setChecked(position, !isChecked(position));
    }
}
