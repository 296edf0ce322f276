/*
 * Shows address rows from maps with an Integer "image", a String "name" and "address", and an
 * optional "addressDetails", using the around_ship_address layout. Each row's four views are
 * cached in an Assembly holder on the row tag, so recycled rows skip findViewById. setType(1)
 * colours name and floor by position, and any other type uses dark grey. getCount also records the
 * size in a static field.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 *
 * 构建列表信息
 *
 */
public class ShipAddressAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by all instances and holds the count from the latest getCount call
     * of any adapter.
     */
    static int listNumber;
    // 属性
    private Context context;
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;

    //为1时按位置设置文字颜色
    private int type;



    // 构造函数
    public ShipAddressAdapter(Context cxt, List<Map<String, Object>> list) {
        context = cxt;
        data = list;
        layoutInflater = LayoutInflater.from(cxt);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        listNumber = data.size();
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


        public ImageView image;
        public TextView name;
        public TextView address;
        public TextView floor;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Assembly assembly;

        // A null convertView means a new row must be inflated; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            // 生成一个虚拟对象
            assembly = new Assembly();

            // 绑定控件
            convertView = layoutInflater.inflate(
                    R.layout.around_ship_address, null);
            assembly.image = (ImageView) convertView.findViewById(R.id.ship_addr_img);
            assembly.name = (TextView) convertView.findViewById(R.id.around_addr_name);
            assembly.address = (TextView) convertView.findViewById(R.id.around_address);
            assembly.floor = (TextView) convertView.findViewById(R.id.around_floor_name);


            convertView.setTag(assembly);
        } else {
            assembly = (Assembly) convertView.getTag();
        }


        //设置颜色
        if (1 == type){
            // Position 0 is 0xFFFE5502 and 1 is 0xFFFE7C00, while 3 to 6 are 0xFF131313. Position
            // 2 and everything from 7 up fall to default 0xFFF5B900; for example, position 7 is
            // yellow.
            switch (position) {

                case 0:
                    //红
                    assembly.name.setTextColor(0xFFFE5502);
                    assembly.floor.setTextColor(0xFFFE5502);
                    break;
                case 1:
                    //橙
                    assembly.name.setTextColor(0xFFFE7C00);
                    assembly.floor.setTextColor(0xFFFE7C00);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    //深灰
                    assembly.name.setTextColor(0xFF131313);
                    assembly.floor.setTextColor(0xFF131313);
                    break;
                default:
                    //黄
                    assembly.name.setTextColor(0xFFF5B900);
                    assembly.floor.setTextColor(0xFFF5B900);
                    break;

            }
        } else {
            // Colours are set in every case because a recycled row keeps the colours of its
            // previous position.
            assembly.floor.setTextColor(0xFF131313);
            assembly.name.setTextColor(0xFF131313);
        }


        // Unboxing the Integer throws NullPointerException if an entry has no "image".
        assembly.image.setBackgroundResource((Integer) data.get(position)
                .get("image"));
        assembly.address.setText((String) data.get(position)
                .get("address"));
        assembly.name.setText((String) data.get(position)
                .get("name"));
        String fl = "";
        if (data.get(position).get("addressDetails") != null) {
            fl = (String) data.get(position)
                    .get("addressDetails");
        }

        // A non-empty detail is appended to the name set above; for example, name "A" with detail
        // "3F" shows "A(3F)".
        if (fl.length() > 0) {
            assembly.name.setText((String) data.get(position)
                    .get("name") + "(" + fl + ")");
        }

        return convertView;
    }


}
