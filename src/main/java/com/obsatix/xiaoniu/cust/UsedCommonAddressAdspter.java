/*
 * Feeds a list widget with one row per map in the caller's list, where each map holds text under
 * keys such as detailAddress, roadAddress, diZhi, addressBH, biaoQian, jingDu and weiDu, and
 * drawable resource ids under homeWorkUsedImage and commonUsedNextStepImage. getView inflates a
 * row layout only when no recycled view is offered, caches that row's child views in a Zujian
 * holder stored as the view's tag, and then fills every field from the map at the requested
 * position.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsedCommonAddressAdspter  extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so edits made by the caller show on the
     * next redraw; an empty list gives no rows.
     */
    private List<HashMap<String, Object>> data;
    private LayoutInflater layoutInflater;
    private Context context;

    public UsedCommonAddressAdspter(Context context, ArrayList<HashMap<String, Object>> list_commonuse_data) {
        this.context = context;
        this.data = list_commonuse_data;
        this.layoutInflater = LayoutInflater.from(context);

    }

    public int getCount() {
        return data.size();// 返回数组的长度
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is just the position, so a row's id changes when rows before it are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int positions, View convertView, ViewGroup parent) {

        notifyDataSetChanged();

        Zujian zujian = null;
        // A recycled view already carries its Zujian as tag, so the findViewById lookups run only
        // once per inflated row.
        if (convertView == null) {

            zujian= new Zujian();
            // 获得容器
            convertView = layoutInflater.inflate(R.layout.activity_common_used_address_adspter,null);

            // Each child view is looked up once here and kept in the holder; later binds for this
            // view read the holder instead of searching the view tree.
            zujian.commonUsedImage= (ImageView) convertView.findViewById(R.id.commonUsedImage);
            zujian.detailAddress= (TextView) convertView.findViewById(R.id.detailAddress);
            zujian.roadAddress=(TextView)convertView.findViewById(R.id.roadAddress);
            zujian.commonUsedNextStepImage=(ImageView)convertView.findViewById(R.id.commonUsedNextStepImage);

            zujian.diZhi=(TextView)convertView.findViewById(R.id.xiangXiDZ);
            zujian.addressBH= (TextView)convertView.findViewById(R.id.diZhiBH);
            zujian.biaoQian= (TextView)convertView.findViewById(R.id.diZhiBQ);
            zujian.jingDu=(TextView)convertView.findViewById(R.id.diZhiJD);
            zujian.weiDu=(TextView)convertView.findViewById(R.id.diZhiWD);

            // 为view设置标签
            convertView.setTag(zujian);
        } else {
            // 取出holder
            zujian=(Zujian) convertView.getTag();
        }
        if (!zujian.detailAddress.getText().equals(null)) {

            zujian.detailAddress.setText((String)data.get(positions).get("detailAddress"));
        }
        // A missing roadAddress leaves the text empty, and the length check below then shows a
        // hint asking the user to set an address.
        zujian.roadAddress.setText((String)data.get(positions).get("roadAddress"));
        if (zujian.roadAddress.getText().length() == 0) {
            zujian.roadAddress.setHint("点击设置地址");
        }

        // 设置文字和图片
        zujian.commonUsedImage.setImageResource((Integer) data.get(positions).get("homeWorkUsedImage"));
        // Both image entries, this one and the one above, are cast to Integer and unboxed, so
        // every map needs a resource id under these keys or binding the row throws.
        zujian.commonUsedNextStepImage.setImageResource((Integer)data.get(positions).get("commonUsedNextStepImage"));

        // These texts are written on every bind, so a recycled view never keeps the values of the
        // row it showed before.
        zujian.diZhi.setText((String)data.get(positions).get("diZhi"));

        zujian.addressBH.setText((String)data.get(positions).get("addressBH"));

        zujian.biaoQian.setText((String)data.get(positions).get("biaoQian"));

        zujian.jingDu.setText((String)data.get(positions).get("jingDu"));

        zujian.weiDu.setText((String)data.get(positions).get("weiDu"));

        return convertView;
    }

    /**
     * Holder for one row's child views, created once per inflated row and attached to it with
     * setTag.
     */
    public final class Zujian{
        public ImageView commonUsedImage;
        public TextView detailAddress;
        public TextView roadAddress;
        public ImageView commonUsedNextStepImage;

        public TextView diZhi;
        public TextView addressBH;
        public TextView biaoQian;
        public TextView jingDu;
        public TextView weiDu;
    }

}
