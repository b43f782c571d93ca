/*
 * A full-screen activity with no title bar that takes a serialized Topic from its launching intent
 * and shows TopicDetailFragment for it. Pressing back ends it with result code 2 and the extra
 * "topic_back" set to 2. Results from activities it starts are passed to a callback set through
 * setCallActivityResult, and that callback is cleared in onDestroy.
 */
package cn.peltevan.gulu.gquan.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.functions.Func2;

public class TopicDetailActivity extends AppCompatActivity {

    private Topic topic;
    private Func2<Integer,Intent,Void> callActivityResult;

    public void setCallActivityResult(Func2<Integer, Intent, Void> callActivityResult) {
        this.callActivityResult = callActivityResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.getLayout("activity_topic_detail"));
        // A missing extra gives null here, and the screen then stays empty. An extra of another
        // type makes the cast throw.
        topic = (Topic) getIntent().getSerializableExtra("topic");

        if(topic!=null){
            FragmentManager fragmentManager=getSupportFragmentManager();
            // The fragment is added without a back-stack entry, so it lasts as long as the
            // activity.
            fragmentManager.beginTransaction().add(ResUtil.getId("content_detail"), TopicDetailFragment.newInstance(topic)).commit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press ends the activity with code 2; repeat events from a held key go to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent resultIntent=new Intent();
            resultIntent.putExtra("topic_back",2);
            setResult(2,resultIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("main", "onActivityResult: success!");
        if(callActivityResult!=null)
            callActivityResult.call(resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the callback ensures no result is delivered to it after destroy.
        callActivityResult=null;
        setContentView(ResUtil.getLayout("activity_empty_view"));
    }
}
