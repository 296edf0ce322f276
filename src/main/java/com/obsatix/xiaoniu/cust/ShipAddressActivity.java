/*
 * Lets the user choose a shipping address and hands it back to HomeActivity. Each manual edit of
 * the input runs a Baidu POI search within 1000 m of the position stored in ConfigMdl, and
 * MySearchListener turns the results into the nearby list. Picking a recent, current, home,
 * business or nearby entry sets shipAddrName, shipAddress and point, raises the static
 * existedAddrClick flag and writes the address into the input. The text watcher reads that flag so
 * that the programmatic setText shows the saved lists instead of searching again. The BMapManager
 * is started in onResume, stopped in onPause and released in onDestroy.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShipAddressActivity extends XNActivity {
    private static final String TAG = ShipAddressActivity.class.getSimpleName();

    /**
     * These two values, with point, are what back() passes to HomeActivity; shipAddress is also
     * overwritten with the raw input on every search, so typed text counts as an address.
     */
    String shipAddrName;
    String shipAddress;
    // 点击地址后，如果再次手动编辑，需要重新搜索
    static boolean existedAddrClick = false;

    // 获取当前输入
    @ViewInject(id = R.id.inputShipAddr)
    EditText shipAddressText;

    // 已有地址
    @ViewInject(id = R.id.existedShipAddress)
    LinearLayout existedShipAddress;

    // 周边地址
    @ViewInject(id = R.id.aroundShipLayout)
    LinearLayout aroundShipLayout;

    //百度需要的属性(地图管理,调用,列表画面)
    BMapManager mBMapManager = null;

    // 实例地点搜索
    MKSearch mMKSearch = null;

    /**
     * The centre of every nearby search, built once in onCreate from the stored coordinates.
     */
    GeoPoint myPositon;
    double longitude;
    double latitude;

    List<Map<String, Object>> list = null;
    //现在住址
    List<Map<String, Object>> currentList = null;
    //家庭住址
    List<Map<String, Object>> homeList = null;
    //公司地址
    List<Map<String, Object>> businessList = null;
    //周边搜索结果
    List<Map<String, Object>> aroundList = null;
    //最新地址
    List<Map<String, Object>> recordList = null;

    private ListView aroundAddrListView = null;
    private ListView recordAddrListView = null;

    /**
     * Stays null until an entry is picked, and back() then sends no coordinates.
     */
    GeoPoint point;

    // 初始化数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ship_address);

        // 第一次调用baiduMap时候new
        mBMapManager = new BMapManager(getApplication());
        // 第一次调用baiduMap时init
        mBMapManager.init(null);

        // 第一次调用Search时new
        mMKSearch = new MKSearch();
        // MySearchListener在下面的代码中有定义
        // 第一次调用Search时init
        mMKSearch.init(mBMapManager, new MySearchListener());



        // The keys are read exactly as "longtitude" and "latitude"; a missing or non-numeric value
        // makes parseDouble throw, and onCreate fails.
        longitude = Double.parseDouble(ConfigMdl.getVal("longtitude"));
        latitude = Double.parseDouble(ConfigMdl.getVal("latitude"));

        // GeoPoint takes microdegrees, so a latitude of 30.274623 becomes 30274623; the int cast
        // drops any further digits.
        myPositon = new GeoPoint((int)(latitude * 1E6),(int)(longitude * 1E6));


        // 动态监听输入内容
        shipAddressText.addTextChangedListener(textWatcher);

        //添加各个组件数据(最近送货地址)
        recordList = getRecordtAddrData();

        //添加ListView列表
        recordAddrListView = (ListView) findViewById(R.id.record_Address);
        recordAddrListView.setAdapter(new AddrListAdspter(this, recordList));

        //最新地址点击后填入输入框
        recordAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Every recent row gets this same point; only the name and the address come from
                // the clicked recordList entry.
                int latitude = 30274623;
                int longitude = 120074340;
                point = new GeoPoint(latitude, longitude);

                shipAddrName = recordList.get(position).get("name").toString();
                shipAddress = recordList.get(position).get("address").toString();

                // Set before setText below, so the watcher sees the flag, skips the search and
                // shows the saved lists instead.
                existedAddrClick = true;

                TextView address = (TextView) view.findViewById(R.id.around_address);
                // We get the selected item text
                String infoAddress = address.getText().toString();

                shipAddressText.setText(infoAddress);

            }
        });
    }



    /**
     * As a field initializer, this runs when the object is constructed, before onCreate, so it is
     * non-null when onCreate registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // 点击地址后又手动编辑时重新搜索
            if (count == 0 || existedAddrClick == false) {
				/*输入框内容删除到0不显示之前的搜索结果*/
                existedShipAddress.setVisibility(View.GONE);
                aroundShipLayout.setVisibility(View.VISIBLE);
                // The whole current text is both the search keyword and the new shipAddress.
                shipAddress = shipAddressText.getText().toString();

                // 在周围1000米内搜地点周边：
                mMKSearch.setPoiPageCapacity(10);
                // At most 10 results per page within a 1000 m radius; results arrive
                // asynchronously in MySearchListener.onGetPoiResult.
                mMKSearch.poiSearchNearBy(shipAddress, myPositon, 1000);
            }
            // Both branches can run on one change: deleting the last character gives count 0 and
            // length 0, so a search is sent and the saved lists are shown anyway. After a pick,
            // count is above 0 and the flag is true, so only this branch runs.
            if (s.length() == 0 || existedAddrClick == true) {
				/*输入框内容删除到0显示输入文字出现之前的地点*/
                existedShipAddress.setVisibility(View.VISIBLE);
                aroundShipLayout.setVisibility(View.GONE);
                // Cleared here, so the next manual edit triggers a search again.
                existedAddrClick = false;
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy(){
        if (mBMapManager != null){
            // onPause stops the manager and onResume restarts it. onDestroy also releases the
            // search and the manager and nulls it, so any later call skips both.
            mBMapManager.stop();
            // The search is released before the manager it was initialized with.
            mMKSearch.destory();
            mBMapManager.destroy();
            mBMapManager = null;
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        if (mBMapManager != null){
            // The null check skips this once onDestroy has released the manager.
            mBMapManager.stop();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        if (mBMapManager != null){
            mBMapManager.start();
        }
        super.onResume();
    }


    //周边地址
    public List<Map<String, Object>> getAroundAddrData() {
        // Builds five entries for i = 0..4; for example, i = 2 gives name "海曙路第2号" and address
        // "3楼2号". There is no "geoPoint" key.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.around_address);
            map.put("name", "海曙路第" + i + "号");
            map.put("address", "3楼"+i+"号");
            list.add(map);
        }
        return list;
    }

    //最新地址
    public List<Map<String, Object>> getRecordtAddrData() {
        // Builds the ten entries (i = 0..9) that onCreate shows as the recent list; they carry
        // image, name and address only.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.record_address);
            map.put("name", "高教路第"+i+"号");
            map.put("address", "恕园2号楼"+i+"号");
            list.add(map);
        }
        return list;
    }


    public void back(View v) {
        // The coordinates go in as longs, widened from the int microdegrees, and only when point
        // is set; "shipTag" is always true.
        Intent intent = new Intent();
        intent.setClass(ShipAddressActivity.this, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("shipTag", true);
        bundle.putString("Address", shipAddress);
        bundle.putString("Name", shipAddrName);
        if (point != null) {
            bundle.putLong("Latitude", point.getLatitudeE6());
            bundle.putLong("Longitude", point.getLongitudeE6());
        }
        intent.putExtras(bundle);

        //防止点击 return ，地址传递为空
        if ((shipAddress == null || shipAddress.equals("")) && point == null){
            toast("请选择返回的送货地址");
        } else {
            // shipAddrBtnReturn is bound by its @ViewInject click attribute, which is how this
            // method is wired to the button.
            shipAddrBtnReturn.setBackgroundResource(R.drawable.ship_address_click);
            startActivity(intent);
            finish();
        }
    }

    @ViewInject(click = "back", id = R.id.ship_address_return)
    ImageButton shipAddrBtnReturn;
    @ViewInject(id = R.id.shipAddrImageView)
    ImageButton shipAddrButton;

    /**
     * All three layouts route clicks to shipAddressExchange, which tells them apart by view id.
     */
    @ViewInject(click = "shipAddressExchange", id = R.id.currentAddrLayout)
    LinearLayout currentAddrLayout;
    @ViewInject(click = "shipAddressExchange", id = R.id.homeAddrLayout)
    LinearLayout homeAddrLayout;
    @ViewInject(click = "shipAddressExchange", id = R.id.businessAddrLayout)
    LinearLayout businessAddrLayout;

    public void shipAddressExchange(View view){

        // Each case uses the same fixed point and then reads the name and detail TextViews of its
        // own layout. The flag is raised before setText so the watcher does not search again.
        switch (view.getId()){
            case R.id.currentAddrLayout:
                //假数据
                int latitude = 30274623;
                int longitude = 120074340;

                point = new GeoPoint(latitude, longitude);

                shipAddrName = ((TextView) findViewById(R.id.current_address_name)).getText().toString();
                shipAddress = ((TextView) findViewById(R.id.current_address_info)).getText().toString();

                //点击地址后，如果再次手动编辑，需要重新搜索
                existedAddrClick = true;
                // This is the same view that shipAddress was read from, so the input ends up equal
                // to shipAddress.
                TextView currentAddrTextView = (TextView) findViewById(R.id.current_address_info);
                // We get the selected item text
                String currentAddr = currentAddrTextView.getText().toString();

                shipAddressText.setText(currentAddr);

                break;

            case R.id.homeAddrLayout:
                //假数据
                int latitude1 = 30274623;
                int longitude1 = 120074340;

                point = new GeoPoint(latitude1, longitude1);

                shipAddrName = ((TextView) findViewById(R.id.home_address_name)).getText().toString();
                shipAddress = ((TextView) findViewById(R.id.home_address_info)).getText().toString();

                //点击地址后，如果再次手动编辑，需要重新搜索
                existedAddrClick = true;
                TextView homeAddrTextView = (TextView) findViewById(R.id.home_address_info);
                // We get the selected item text
                String homeAddr = homeAddrTextView.getText().toString();

                shipAddressText.setText(homeAddr);

                break;

            case R.id.businessAddrLayout:

                //假数据
                int latitude2 = 30274623;
                int longitude2 = 120074340;

                point = new GeoPoint(latitude2, longitude2);

                shipAddrName = ((TextView) findViewById(R.id.business_address_name)).getText().toString();
                shipAddress = ((TextView) findViewById(R.id.business_address_info)).getText().toString();

                //点击地址后，如果再次手动编辑，需要重新搜索
                existedAddrClick = true;
                TextView businessAddrTextView = (TextView) findViewById(R.id.business_address_info);
                // We get the selected item text
                String businessAddr = businessAddrTextView.getText().toString();

                shipAddressText.setText(businessAddr);
                break;
        }

    }

    //地点搜索结果监听
    public class MySearchListener implements MKSearchListener {

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {

        }

        //处理周边搜索结果
        @Override
        public void onGetPoiResult(MKPoiResult result, int type, int iError) {

            // On a null result, nothing changes, and the previous list and its listener stay in
            // place.
            if(result != null){

                // A new list is built for each result, and the click handler reads this field when
                // it fires, so it always indexes the latest result.
                aroundList = new ArrayList<Map<String, Object>>();
                Map<String, Object> item;
                MKPoiInfo mkp;
                // 取得结果列表
                Iterator<MKPoiInfo> itTemp = result.getAllPoi().iterator();
                while (itTemp.hasNext()) {
                    // 获取一条结果
                    item = new HashMap<String, Object>();
                    mkp = itTemp.next();
                    // 图标
                    item.put("image", R.drawable.around_address);
                    // 名字
                    item.put("name", mkp.name);
                    // 地址
                    item.put("address", mkp.address);
                    // 地图坐标
                    item.put("geoPoint", mkp.pt);
                    aroundList.add(item);
                }

                if (aroundList != null) {
                    aroundAddrListView = (ListView) findViewById(R.id.aroundShipAddress);
                    aroundAddrListView.setAdapter(new AddrListAdspter(ShipAddressActivity.this, aroundList));

                }

                // Get a reference to the ListView.
                aroundAddrListView = (ListView) findViewById(R.id.aroundShipAddress);

                // Create item onclick listener on the ListView.
                aroundAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The cast assumes that every entry has a GeoPoint under "geoPoint", which
                        // the loop above guarantees.
                        int latitude = ((GeoPoint)aroundList.get(position).get("geoPoint")).getLatitudeE6();
                        int longitude = ((GeoPoint)aroundList.get(position).get("geoPoint")).getLongitudeE6();
                        point = new GeoPoint(latitude, longitude);

                            shipAddrName = aroundList.get(position).get("name").toString();
                            shipAddress = aroundList.get(position).get("address").toString();

                        //点击地址后，如果再次手动编辑，需要重新搜索
                        existedAddrClick = true;
                        TextView address = (TextView) view.findViewById(R.id.around_address);
                        // We get the selected item text
                        String infoAddress = address.getText().toString();

                        shipAddressText.setText(infoAddress);

                    }
                });
            }

        }

        /**
         * The remaining callbacks are empty; only the nearby POI results are used.
         */
        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult result,
                                            int iError) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult result,
                                            int iError) {

        }

        @Override
        public void onGetAddrResult(MKAddrInfo result, int iError) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result,
                                            int iError) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

        }




    }


}
