/*
 * Hosts a RecordButton, points it at a fixed .aac file name under the directory returned by
 * Storage.getDir, and when a recording finishes opens VoiceOrderConfrimActivity with the recording
 * path and RecordButton.voiceLength as extras. A cancel button, bound by ViewInject, opens
 * HomeActivity.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.obsatix.xiaoniu.comm.Storage;
import com.obsatix.xiaoniu.comm.XNActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class VoiceOrderActivity extends XNActivity {

    /**
     * ViewInject binds the view by id and routes its click to the method named in click, so
     * renaming cenceilVoiceOrder breaks the link.
     */
    @ViewInject(click = "cenceilVoiceOrder",id=R.id.cenceilVoiceOrder)
    Button  cenceilVoiceOrderBtn;

    private RecordButton mRecordButton=null;
    private String path = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_order);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        //  初始化录音
        mRecordButton = (RecordButton) findViewById(R.id.record_button);

        //  设置录音文件保存路径
        path = Storage.getDir(this).getAbsolutePath();
        // The file name is fixed, so every recording session hands the same path to RecordButton.
        path += "/woyaowoyouRecording.aac";
        mRecordButton.setSavePath(path);

        //  监听录音完成
        mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String recordingPath) {
                //  录音完毕后,跳转到录音确认界面
                Intent intent=new Intent();
                intent.setClass(VoiceOrderActivity.this,VoiceOrderConfrimActivity.class);

                Bundle bundle=new Bundle();
                // The length is read from a static field of RecordButton, not from the callback;
                // the confirm screen divides it by 1000 and shows it as seconds.
                bundle.putInt("voiceLength", RecordButton.voiceLength);//录音时长
                bundle.putString("recordingPath",recordingPath);//录音结束时的路径，用来发送
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

    }
    //  检查是否有sd卡
    private boolean hasSDCard(){
        // True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as no
        // card.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }

    //回到首页
    public void cenceilVoiceOrder(View v) {
        // Opens HomeActivity with a plain intent; this screen is not finished here.
        Intent intent=new Intent();
        intent.setClass(this,HomeActivity.class);
        startActivity(intent);
    }
}
