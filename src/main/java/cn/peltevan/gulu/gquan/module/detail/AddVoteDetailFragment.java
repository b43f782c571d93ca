/*
 * Collects a vote title and option lines from the form, checks them and sends them as a GET query
 * to the GQUAN_SERVER vote/add endpoint. newInstance stores the topic and forum ids in the
 * arguments, onCreateView wires the submit button to submit, and submit reads those ids back when
 * it builds the URL. A response with code 0 finishes the hosting activity with RESULT_OK. Any
 * other outcome shows a toast and leaves the form open.
 */
package cn.peltevan.gulu.gquan.module.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.util.ResUtil;

import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起投票: 标题和选项 (每行一个, 至少两个)
 */
public class AddVoteDetailFragment extends Fragment {

    /**
     * The fragment must be created here: submit reads forumId and topicId from getArguments, which
     * would be null for a bare constructor.
     */
    public static AddVoteDetailFragment newInstance(long topicId, long forumId) {
        AddVoteDetailFragment fragment = new AddVoteDetailFragment();
        Bundle args = new Bundle();
        args.putLong("topicId", topicId);
        args.putLong("forumId", forumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout("fragment_add_vote_detail"), container, false);
        final EditText title = view.findViewById(ResUtil.getId("editVoteTitle"));
        final EditText options = view.findViewById(ResUtil.getId("editVoteOptions"));
        view.findViewById(ResUtil.getId("butVoteSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is trimmed here, while the option lines are trimmed one by one inside
                // submit.
                submit(title.getText().toString().trim(), options.getText().toString());
            }
        });
        return view;
    }

    private void submit(String title, String optionLines) {
        JSONArray options = new JSONArray();
        // Blank lines are dropped and duplicates are kept, so "Red\n\n Blue \nRed" yields
        // ["Red","Blue","Red"].
        for (String line : optionLines.split("\n")) {
            if (!line.trim().isEmpty()) {
                options.put(line.trim());
            }
        }
        // The check runs before any request, and the toast leaves the typed text in place.
        if (title.isEmpty() || options.length() < 2) {
            toast(getString(ResUtil.getString("gquan_vote_incomplete")));
            return;
        }
        String url;
        try {
            // The options array is sent as URL-encoded JSON text, e.g. ["Red","Blue"] becomes
            // %5B%22Red%22%2C%22Blue%22%5D.
            url = Utils.getMetaData().getString("GQUAN_SERVER") + "vote/add?forum_id=" + getArguments().getLong("forumId")
                    + "&topic_id=" + getArguments().getLong("topicId") + "&title=" + URLEncoder.encode(title, "UTF-8")
                    + "&options=" + URLEncoder.encode(options.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                // A non-200 status skips parsing and is shown as a network failure. A 200 body
                // must be a JSON object with an integer code, and msg is shown when code is not 0.
                JSONObject json = httpCode == 200 ? new JSONObject(response) : null;
                if (json != null && json.getInt("code") == 0) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    toast(json == null ? getString(ResUtil.getString("tips_network_connection_failure")) : json.getString("msg"));
                }
            }
        });
    }

    private void toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
