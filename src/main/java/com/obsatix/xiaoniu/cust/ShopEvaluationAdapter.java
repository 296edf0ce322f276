/*
 * Shows evaluation rows from maps holding "time", "telephone" and "ratedInfo" strings and a
 * "dengJi" number, using the shop_recent_evaluation layout. The row views are cached in an
 * Assembly holder on the tag, so recycled rows are only rebound.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 构建列表信息
 */
public class ShopEvaluationAdapter extends BaseAdapter{
    private Context context;
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;

    // 构造函数
    public ShopEvaluationAdapter(Context cxt, List<Map<String, Object>> list) {
        context = cxt;
        this.data = list;
        layoutInflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the data changes.
        return position;
    }

    public final class Assembly {

        public TextView time;
        public TextView telephone;
        public TextView rateInfo;
        public RatingBar ratingBar;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Assembly assembly;

        // Only new rows are inflated; recycled rows get their holder back from the tag.
        if (convertView == null) {
            //生成一个虚拟对象
            assembly = new Assembly();

            convertView = layoutInflater.inflate(R.layout.shop_recent_evaluation, null);
            assembly.time = (TextView) convertView.findViewById(R.id.ratedTime);
            assembly.telephone = (TextView) convertView.findViewById(R.id.telephone);
            assembly.rateInfo = (TextView) convertView.findViewById(R.id.ratedInfo);

            assembly.ratingBar = (RatingBar) convertView.findViewById(R.id.ratedShopBar);
            convertView.setTag(assembly);
        }else{
            assembly = (Assembly) convertView.getTag();
        }
        // Each value is cast to String, so a non-String value throws ClassCastException.
        assembly.time.setText((String)data.get(position).get("time"));
        assembly.telephone.setText((String)data.get(position).get("telephone"));
        assembly.rateInfo.setText((String)data.get(position).get("ratedInfo"));
        // "dengJi" must be boxed as a Long: an Integer throws ClassCastException and null throws
        // NullPointerException. It is then narrowed to int and passed to setProgress, so it counts
        // in progress units relative to the bar's maximum, not directly as a rating.
        assembly.ratingBar.setProgress((int)(long) data.get(position).get("dengJi"));

        return convertView;
    }




}
