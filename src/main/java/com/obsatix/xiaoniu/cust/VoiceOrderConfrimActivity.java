/*
 * Confirms and sends a recorded voice order: it shows the recording length, replays the file, lets
 * the user edit the address, choose immediate or delayed delivery and raise a tip in steps of
 * five. Sending is a chain: sendVoiceOrder uploads the audio file, its success callback stores the
 * returned file URL in ConfigMdl and calls sendOrder, which builds a positional parameter array
 * and runs SendOrder off the UI thread. The confirm button stays disabled from the upload until a
 * failure calls enableButton or a success opens OrderWaitingActivity and finishes this screen.
 * mPlayer belongs to this screen and is released in onDestroy.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.XNUrl;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class VoiceOrderConfrimActivity  extends XNActivity {

    @ViewInject(click = "playRecord",id=R.id.listenTextView)
    TextView listenTextView;

    @ViewInject(click = "playRecord",id=R.id.playyuyin)
    LinearLayout playRecord ;

    @ViewInject(id=R.id.mypositionVoiceText)
    EditText mypositionVoiceText ;

    @ViewInject(click = "showMyPositionInEditView",id=R.id.mypositionVoiceImg)
    ImageView mypositionVoiceImg ;

    @ViewInject(click = "deliverGoods", id = R.id.btnVoiceNow)
    Button btnVoiceNow;

    @ViewInject(click = "deliverGoods", id = R.id.btnVoiceLater)
    Button btnVoiceLater;

    @ViewInject(id=R.id.plusFiveVoicebtn)
    Button plusFiveVoicebtn ;

    @ViewInject(click = "cleanTip", id = R.id.tipVoiceView)
    TextView tipVoiceView ;

    @ViewInject(click = "sendVoiceOrder", id = R.id.confirmSendVoicebtn)
    Button confirmSendVoicebtn ;

    /**
     * One player for the whole screen lifetime; playRecord resets it before each use and onDestroy
     * releases it.
     */
    private MediaPlayer mPlayer =new MediaPlayer();

    private String recordingPath=null;

    /**
     * Static and overwritten in every onCreate, so it holds the value of the confirm screen opened
     * last.
     */
    public static int voiceLength;

    /**
     * deliverGoods sets it to 0, 30, 60 or 90, and sendOrder sends it as the delivery time.
     */
    int btnNowOrLaterTag=0;//立即或等会或一会的标记,0 为立即，其他为x分之后

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_order_confrim);

        //   初始化获取参数
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; the integer division below shows 2500 as 2
        // seconds.
        voiceLength = intent.getIntExtra("voiceLength", 0);
        recordingPath = intent.getStringExtra("recordingPath");

        listenTextView.setText("听一下( "+voiceLength/1000+" 秒)");

        //读取当前位置
        String myPositionLBS= ConfigMdl.getVal("address");
        // Prefilled from the stored address; the user may edit it before sending.
        mypositionVoiceText.setText(myPositionLBS);
        plusFiveVoicebtn.setOnTouchListener(new btnTouchListener());

        //标题栏加返回键
        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    //发送订单
    public void sendVoiceOrder(View v) {

        // Only emptiness is checked here; sendOrder checks the address again with Valid.notEmpty
        // after the upload.
        if ( mypositionVoiceText.getText().toString().length()==0) {
            Toast.makeText(getApplicationContext(), "请确认您的地址！", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getApplicationContext(), "正在发送", Toast.LENGTH_SHORT).show();

            //  先发送音频文件
            AjaxParams params = new AjaxParams();

            params.put("wenjianlb","3");

            // If the file is missing the exception is only logged and the upload goes ahead
            // without the wenjian part.
            try {
                params.put("wenjian",new File(recordingPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            //   使btn不可点击，颜色变灰，等待回传后再次可点击
            v.setEnabled(false);
            // v is the confirm button itself, so disabling it blocks repeat taps until a failure
            // path calls enableButton.
            confirmSendVoicebtn.setText("正在提交...");
            confirmSendVoicebtn.setBackgroundResource(R.color.btnGray);

            FinalHttp fh = new FinalHttp();
            Log.d("发送文件555555555", "55555555555");
            fh.post(XNUrl.of("http://203.0.113.10/cserver/obsatix/uploadFile"), params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String  wenjianurl) {

                    Log.e("successFunction","接收值:"+wenjianurl);
                    // An empty response body counts as failure even though the HTTP call itself
                    // succeeded.
                    if(!Valid.notEmpty(wenjianurl)) {
                        Toast.makeText(getApplicationContext(), "发送失败，请检查网络！", Toast.LENGTH_SHORT).show();
                        //提交失败使按钮恢复操作
                        enableButton(v);
                    } else {

                        // The file URL reaches sendOrder through ConfigMdl rather than as an
                        // argument; sendOrder reads it back under the same key.
                        ConfigMdl.saveVal("urlOfVoiceFile",wenjianurl);
                        Log.d("voice file url",ConfigMdl.getVal("urlOfVoiceFile"));
                        sendOrder();
                    }
                }


                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    VoiceOrderConfrimActivity.this.toast("订单发送失败，请检查网络！");
                    //提交失败使按钮恢复操作
                    enableButton(v);
                }

            });
        }
    }

    //提交失败使按钮恢复
    public void enableButton(View v) {
        // Reverses the disabled state and gray look set in sendVoiceOrder; called from both upload
        // failure paths and from SendOrder when it gets the failure value.
        v.setEnabled(true);//恢复发送按钮
        confirmSendVoicebtn.setBackgroundResource(R.color.red_button);
        confirmSendVoicebtn.setText("确认发送");
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources before the activity is torn down.
        mPlayer.release();
        super.onDestroy();
    }

    //播放录音
    public void playRecord(View view) {

        // A tap while playing stops and resets; otherwise playback restarts from the beginning,
        // with prepare running synchronously on the UI thread.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
        }else{
            try{
                mPlayer.reset();
                mPlayer.setDataSource(recordingPath);
                mPlayer.prepare();
                mPlayer.start();
            }catch(Exception e){
                Log.e("语音播放", "语音播放失败");
                this.toast("语音播放失败");
            }
        }
    }

    //发送订单
    public void sendOrder() {
        if (ConfigMdl.getVal("urlOfVoiceFile").length()!=0) {

            String shojihm = ConfigMdl.getVal("PhoneNo");
            String shopType="2";//语音订单是2
            String goodsList="no text order";
            String voiceOrderUrlString=ConfigMdl.getVal("urlOfVoiceFile");
            String myPosition=mypositionVoiceText.getText().toString();

            // The coordinates are stored as strings under these exact keys; a missing or
            // non-numeric value makes parseDouble throw.
            Double longitude =Double.parseDouble(ConfigMdl.getVal("longtitude"));
            Double latitide =Double.parseDouble(ConfigMdl.getVal("latitude"));
            int deliverTime=btnNowOrLaterTag;
            // Parsed from the tip view, which cleanTip and the +5 listener keep as whole numbers.
            Double tips=Double.parseDouble(tipVoiceView.getText().toString());

            if (!Valid.notEmpty(myPosition)) {
                Toast.makeText(getApplicationContext(), "请确认您的地址！", Toast.LENGTH_SHORT).show();
            } else {
                //正式发送
                Object[] sendParams = new Object[]{shojihm,shopType,goodsList,voiceOrderUrlString,myPosition,longitude,latitide,deliverTime,tips};
                // The array order is the positional parameter order for submitDingdan; the whole
                // array arrives as params[0] in doInBackground.
                new SendOrder().execute(sendParams);
            }
        }
    }

    //发送订单
    class SendOrder extends AsyncTask<Object[], Integer, String> {
        @Override
        protected String doInBackground(Object[]... params) {
            String orderNumber;
            try {
                // Any result that comes back without an exception is taken as the order number.
                orderNumber = XNService.reqGk("submitDingdan", params[0]).toString();

                Log.e("OrderNumber" ,orderNumber);

                return orderNumber;

            } catch (XNServiceException e) {
                Log.e("API异常", e.getMessage(), e);
                // The value -1 marks failure and is the value onPostExecute checks for.
                return "-1";
            }
        }
        protected void onPostExecute(String result) {
            // Runs on the UI thread; on success the order number is passed on as OrderID and
            // finish removes this screen from the back stack.
            if (!result.equals("-1")) {
                Toast.makeText(getApplicationContext(), "订单发送成功，等待抢单！", Toast.LENGTH_SHORT).show();

                Intent intent=new Intent();
                intent.setClass(VoiceOrderConfrimActivity.this,OrderWaitingActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("OrderID",result);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                //发送失败弹出提示
                Toast.makeText(getApplicationContext(), "订单发送失败，请检查网络。", Toast.LENGTH_SHORT).show();
                // enableButton re-enables whatever view it gets, so the confirm button is passed
                // in as v.
                enableButton(confirmSendVoicebtn);
            }
        }
    }

    //tip置零
    public void cleanTip(View view) {
        // Resets the tip to 0, the base that the +5 listener adds to.
        tipVoiceView.setText("0");
    }

    //选择立即或稍后送货
    public void deliverGoods(View v) {
        switch (v.getId()) {
            case R.id.btnVoiceNow:
                btnVoiceNow.setBackgroundResource(R.color.btnRed);
                btnVoiceLater.setBackgroundResource(R.color.btnGray);
                toast("马上为您送货！");
                // Tag 0 means immediate delivery.
                btnNowOrLaterTag=0;
                break;
            case R.id.btnVoiceLater:
                btnVoiceNow.setBackgroundResource(R.color.btnGray);
                btnVoiceLater.setBackgroundResource(R.color.btnRed);

                android.app.AlertDialog.Builder  singleChoiceDialog =
                        new android.app.AlertDialog.Builder(VoiceOrderConfrimActivity.this);
                singleChoiceDialog.setTitle("请选择时间");
                // which is 0, 1 or 2, so the listener below maps it to 30, 60 or 90 minutes.
                final String[] items = { "30分钟后", "60分钟后", "90分钟后"};
                singleChoiceDialog.setIcon(android.R.drawable.ic_dialog_info);
                // 第二个参数是默认选项
                singleChoiceDialog.setSingleChoiceItems(items,0,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnNowOrLaterTag=(which+1)*30;
                    }
                });


                singleChoiceDialog.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The preselected first item fires no click, so confirming without
                                // a tap leaves the tag as it was; 0 then becomes 30, matching the
                                // item shown as selected.
                                if (btnNowOrLaterTag==0) btnNowOrLaterTag=30;
                                toast(btnNowOrLaterTag+"分钟后将为您送货！" );
                            }
                        });
                singleChoiceDialog.show();
                break;
        }
    }

    //显示当前位置，
    public void showMyPositionInEditView(View v) {
        // Writes the stored address back into the field, replacing anything the user typed.
        String myPositionLBS= ConfigMdl.getVal("address");
        toast("当前位置： "+myPositionLBS);
        mypositionVoiceText.setText(myPositionLBS);
    }

    //+5 touch事件
    class btnTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int id = v.getId();

            // Only plusFiveVoicebtn uses this listener: pressing sets the highlight color, and
            // release adds 5 to the tip, so 10 becomes 15.
            if (id==R.id.plusFiveVoicebtn) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        plusFiveVoicebtn.setBackgroundResource(R.color.tianCheng);
                        break;

                    case MotionEvent.ACTION_UP:
                        int currentTip= Integer.parseInt(tipVoiceView.getText().toString());
                        int afterPlusTip=currentTip+5;
                        tipVoiceView.setText(afterPlusTip+"");
                        plusFiveVoicebtn.setBackgroundResource(R.color.white);
                        break;
                }
            }
            // Returning true consumes every event, so the button's own click handling never runs
            // and the tip changes only on ACTION_UP.
            return true;
        }
    }
}
