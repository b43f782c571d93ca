/*
 * Shows one topic and its replies. newInstance puts the Serializable Topic into the arguments.
 * onCreateView fills the title, author and body views from it, then creates the reply adapter and
 * calls loadReplies. loadReplies requests the topic's comments from GQUAN_SERVER, turns each
 * element of the response's data array into a Comment and appends the batch to the adapter.
 * Non-200 responses are dropped without any message.
 */
package cn.peltevan.gulu.gquan.module.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.adapter.TopicReplayRowAdapter;
import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.util.ResUtil;

import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情: 标题、作者、正文和回复列表
 */
public class TopicDetailFragment extends Fragment {
    /**
     * Set in onCreateView before loadReplies runs. loadReplies uses it both for the since_id query
     * value and to receive the parsed replies.
     */
    private TopicReplayRowAdapter adapter;

    public static TopicDetailFragment newInstance(Topic topic) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic", topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The topic is read only from the arguments, so the fragment must be built through
        // newInstance.
        Topic topic = (Topic) getArguments().getSerializable("topic");
        View view = inflater.inflate(ResUtil.getLayout("fragment_topic_detail"), container, false);
        ((TextView) view.findViewById(ResUtil.getId("textTopicTitle"))).setText(topic.getTitle());
        ((TextView) view.findViewById(ResUtil.getId("textTopicAuthor"))).setText(topic.getAuthor().getNickname());
        ((TextView) view.findViewById(ResUtil.getId("textTopicContent"))).setText(topic.getTextContent());
        RecyclerView listReplay = view.findViewById(ResUtil.getId("listReplay"));
        listReplay.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new TopicReplayRowAdapter();
        // The adapter receives the author id, the same kind of value that Comment.getAuthorId
        // returns, not the nickname.
        adapter.setTopicAuthor(topic.getAuthorId());
        listReplay.setAdapter(adapter);
        loadReplies(topic.getTopicId());
        return view;
    }

    /** 加载 since_id 之后的回复 */
    private void loadReplies(long topicId) {
        // since_id is read from the adapter at the moment the URL is built, not when the response
        // arrives.
        String url = Utils.getMetaData().getString("GQUAN_SERVER") + "topic/comments?topic_id=" + topicId + "&since_id=" + adapter.getSinceId();
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                if (httpCode != 200) {
                    return;
                }
                // A 200 body without a data array throws here. One malformed comment also throws
                // from the loop, and nothing of that batch reaches the adapter because addData
                // runs only after the loop.
                JSONArray comments = new JSONObject(response).getJSONArray("data");
                List<Comment> list = new ArrayList<>();
                for (int i = 0; i < comments.length(); i++) {
                    list.add(new Comment(comments.getJSONObject(i)));
                }
                adapter.addData(list);
            }
        });
    }
}
