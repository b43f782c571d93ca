/*
 * Robolectric tests for the forum module: the topic detail screen loading replies from
 * StandInServer into its RecyclerView, the reply adapter on its own, the add-vote form posting to
 * the server, and the smart-date and mention helpers. Server data is added under fresh ids, and
 * tests that read server state compare against counts taken before they act, since the server's
 * lists can already hold earlier entries.
 */
package com.peltevan.mpz;

import static com.peltevan.mpz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.adapter.TopicReplayRowAdapter;
import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.module.detail.AddVoteDetailActivity;
import cn.peltevan.gulu.gquan.module.detail.TopicDetailActivity;
import cn.peltevan.gulu.gquan.util.AtUtil;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;

import com.peltevan.stubs.StandInServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The topic detail screen with its replies, and the add-vote screen. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {
    /**
     * NOW is fixed when the class loads and doubles as a topic id in the detail and vote tests;
     * HOUR is 3,600,000 ms.
     */
    private static final long NOW = System.currentTimeMillis(), MINUTE = 60_000, HOUR = 60 * MINUTE;

    /**
     * Builds a minimal reply for topic 5 whose id also serves as the adapter's sinceId, with
     * nickname "n" plus the id and creation time NOW.
     */
    private static Comment comment(long id, String authorId) throws Exception {
        return new Comment(new JSONObject().put("comment_id", id).put("topic_id", 5).put("author_id", authorId)
                .put("author", new JSONObject().put("nickname", "n" + id)).put("text_content", "t").put("created_at", NOW));
    }

    private static TextView view(View parent, String id) {
        return parent.findViewById(ResUtil.getId(id));
    }

    @Test
    public void topicDetailShowsTheRepliesWithTheModeratorBadge() throws Exception {
        long topicId = NOW;
        StandInServer server = server();
        server.addComment(topicId, "u1", "Ann", "hi <at id=\"u2\">Bob</at>", NOW);
        server.addComment(topicId, "u2", "Bob", "hello", NOW - 3 * HOUR);
        Topic topic = new Topic(topicId, 3, "u1", new User("Ann"), "Title", "Body", new Date());
        Intent intent = new Intent().putExtra("topic", topic);
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(ResUtil.getId("listReplay"));
        // A RecyclerView creates rows only when measured and laid out, and the replies arrive
        // asynchronously, so each poll lays the list out again until both rows exist.
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == 2;
        });
        assertEquals("Title", view(activity.getWindow().getDecorView(), "textTopicTitle").getText().toString());
        assertEquals("Ann", view(activity.getWindow().getDecorView(), "textTopicAuthor").getText().toString());
        assertEquals("Body", view(activity.getWindow().getDecorView(), "textTopicContent").getText().toString());

        TextView name = view(list.getChildAt(0), "textReplayName");
        Spanned content = (Spanned) view(list.getChildAt(0), "textReplayContent").getText();
        // The at tag becomes "@Bob", then three spaces and the smart time: "hi @Bob" is 7
        // characters, plus 3 spaces puts "刚刚" at 10 to 12, which the span must cover.
        assertEquals("hi @Bob   刚刚", content.toString());
        TextAppearanceSpan time = content.getSpans(0, content.length(), TextAppearanceSpan.class)[0];
        assertEquals(10, content.getSpanStart(time));
        assertEquals(12, content.getSpanEnd(time));
        // Index 2 of the compound drawables is the right-hand one; it marks u1, the topic's
        // author, and is absent for u2.
        assertNotNull(name.getCompoundDrawables()[2]);
        assertEquals("hello   3小时前", view(list.getChildAt(1), "textReplayContent").getText().toString());
        assertNull(view(list.getChildAt(1), "textReplayName").getCompoundDrawables()[2]);

        // Rebinding row 0's holder to the u2 reply checks that a reused view loses the badge
        // instead of keeping it.
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(list.getChildAt(0));
        list.getAdapter().onBindViewHolder(recycled, 1);
        assertNull(view(recycled.itemView, "textReplayName").getCompoundDrawables()[2]);
    }

    @Test
    public void topicDetailWithoutTopicIsEmptyAndBackAnswersTwo() {
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(ResUtil.getId("content_detail"))).getChildCount());
        List<Integer> results = new ArrayList<>();
        // The callback receives the resultCode, here 7, that onActivityResult forwards; the
        // request code 1 is not passed on.
        activity.setCallActivityResult((code, data) -> {
            results.add(code);
            return null;
        });
        activity.onActivityResult(1, 7, null);
        assertEquals(List.of(7), results);
        // Back finishes with result code 2 and the same value in the topic_back extra.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("topic_back", 0));
    }

    @Test
    public void replyListKeepsItsRowsAndPassesClicks() throws Exception {
        TopicReplayRowAdapter adapter = new TopicReplayRowAdapter();
        assertEquals(0, adapter.getSinceId());
        List<Comment> mine = new ArrayList<>(List.of(comment(11, "u1")));
        // addData appends into the list it was first given, so the caller's list grows to 2 and
        // cleanData empties it too.
        adapter.addData(mine);
        adapter.addData(List.of(comment(12, "u1")));
        assertEquals(2, mine.size());
        // sinceId is the id of the last added comment, 12, and 0 while empty.
        assertEquals(12, adapter.getSinceId());
        adapter.cleanData();
        assertEquals(0, mine.size());
        adapter.setData(new ArrayList<>(List.of(comment(13, "u2"))));
        assertEquals(1, adapter.getItemCount());

        List<Long> clicked = new ArrayList<>();
        adapter.setOnClickFunc(id -> {
            clicked.add(id);
            return null;
        });
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).get());
        // The view type passed is 0; the click hands the bound comment's id, 13, to the function
        // set by setOnClickFunc.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertEquals(List.of(13L), clicked);
    }

    private AddVoteDetailActivity submitVote(long topicId, String title, String options) {
        // The topic and forum ids travel as long extras; the form reads title and options from its
        // EditTexts.
        Intent intent = new Intent().putExtra("topicId", topicId).putExtra("forumId", 3L);
        AddVoteDetailActivity activity = Robolectric.buildActivity(AddVoteDetailActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(ResUtil.getId("editVoteTitle"))).setText(title);
        ((EditText) activity.findViewById(ResUtil.getId("editVoteOptions"))).setText(options);
        activity.findViewById(ResUtil.getId("butVoteSubmit")).performClick();
        return activity;
    }

    @Test
    public void addVoteSendsTitleAndOptions() throws Exception {
        StandInServer server = server();
        int before = server.getVotes().size();
        // Options are split by line with empty lines dropped, so "rice\n\nnoodles\n" posts
        // ["rice","noodles"].
        AddVoteDetailActivity activity = submitVote(NOW, "Lunch?", "rice\n\nnoodles\n");
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new vote sits at index before, since votes from earlier tests stay in the server's
        // list.
        JSONObject vote = server.getVotes().get(before);
        assertEquals("Lunch?", vote.getString("title"));
        assertEquals("[\"rice\",\"noodles\"]", vote.getJSONArray("options").toString());
        assertEquals(NOW, vote.getLong("topic_id"));
    }

    @Test
    public void addVoteRefusesIncompleteVotesAndNeedsAnId() throws Exception {
        int before = server().getVotes().size();
        // A title of only a space counts as missing, and one option is too few; both stay on the
        // form with the same toast.
        for (String[] vote : new String[][]{{" ", "a\nb"}, {"Lunch?", "rice"}}) {
            AddVoteDetailActivity activity = submitVote(9, vote[0], vote[1]);
            assertEquals("请填写标题和至少两个选项", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // The pause lets a request, if one had been sent, reach the server before the vote count
        // is compared.
        Thread.sleep(100);
        assertEquals(before, server().getVotes().size());

        // Without topicId and forumId extras the form adds no views, and back still answers result
        // 2.
        AddVoteDetailActivity empty = Robolectric.buildActivity(AddVoteDetailActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) empty.findViewById(ResUtil.getId("content_add_vote"))).getChildCount());
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(empty).getResultCode());
    }

    @Test
    public void smartDateBandsAndMentions() {
        long now = System.currentTimeMillis();
        // Bands asserted: under a minute "刚刚", 59.5 minutes "59分钟前", 23 h 59 min "23小时前", 47 h
        // "昨天".
        assertEquals("刚刚", TimeUtil.getSmartDate(now - 50_000));
        assertEquals("59分钟前", TimeUtil.getSmartDate(now - 59 * MINUTE - 30_000));
        assertEquals("23小时前", TimeUtil.getSmartDate(now - 23 * HOUR - 59 * MINUTE));
        assertEquals("昨天", TimeUtil.getSmartDate(now - 47 * HOUR));
        Calendar past = Calendar.getInstance();
        past.set(2020, Calendar.MARCH, 4);
        // Dates in an earlier year show year, month and day, zero-padded.
        assertEquals("2020-03-04", TimeUtil.getSmartDate(past.getTimeInMillis()));
        past.setTimeInMillis(now - 100 * 24 * HOUR);
        // At 100 days back the expected text depends on the year: month-day if still this year,
        // the full date otherwise.
        String expected = past.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                ? String.format("%02d-%02d", past.get(Calendar.MONTH) + 1, past.get(Calendar.DAY_OF_MONTH))
                : String.format("%d-%02d-%02d", past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1, past.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected, TimeUtil.getSmartDate(past.getTimeInMillis()));

        // Each at tag becomes '@' plus its text, whatever its id, while other markup such as <b>
        // is left alone.
        assertEquals("@Ann and @Bob: <b>x</b>", AtUtil.toAtString("<at id=\"1\">Ann</at> and <at id=\"22\">Bob</at>: <b>x</b>"));
    }
}
