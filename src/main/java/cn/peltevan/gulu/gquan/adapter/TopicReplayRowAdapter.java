/*
 * Shows a list of Comment objects as reply rows in a RecyclerView. Each row shows the author's
 * nickname, then the comment text followed by a differently styled relative time. A badge drawable
 * appears beside the name when the comment's author id equals the value given to setTopicAuthor.
 * The list is held by reference: setData replaces it, addData grows it, and both redraw every row.
 * Tapping a row passes that row's comment id to the callback set through setOnClickFunc.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.util.AtUtil;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import java.util.List;

import rx.functions.Func1;

public class TopicReplayRowAdapter extends RecyclerView.Adapter{

    private List<Comment> data;
    /**
     * Stays null until setOnClickFunc is called, and clicks do nothing while it is null; the
     * callback's Void result is ignored.
     */
    private Func1<Long,Void> onClickFunc=null;
    public void setOnClickFunc(Func1<Long,Void> func){
        onClickFunc=func;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up by name at runtime, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_replay_item"),parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a null author or creation date, is only logged, so
        // that row stays partly bound.
        try{
        ViewHolder viewHolder=(ViewHolder)holder;
        Comment comment=data.get(position);
        // The ids are stored on the holder so its click listener reports the comment currently
        // bound, even after the row is recycled.
        viewHolder.setCommentId(comment.getCommentId());
        viewHolder.setForumId(comment.getForumId());
        viewHolder.setTopicId(comment.getTopicId());
        viewHolder.setAuthorId(comment.getAuthorId());
        viewHolder.textReplayName.setText(comment.getAuthor().getNickname());
        String replayContent= AtUtil.toAtString(comment.getTextContent());
        String replayTime= TimeUtil.getSmartDate(comment.getCreatedAt().getTime());
        // The three spaces explain the +3 offsets below. For example, with content "hi" and time
        // "5m" the text is "hi   5m", and the span covers indexes 5 to 7, which is only the time.
        SpannableString text=new SpannableString(replayContent+"   "+replayTime);
        text.setSpan(new TextAppearanceSpan(holder.itemView.getContext(), ResUtil.getStyle("gulu_gquan_comment_row_content_time")), replayContent.length()+3, replayContent.length()+replayTime.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.textReplayContent.setText(text, TextView.BufferType.SPANNABLE);
        // A null topicAuthor never matches, so no badge is shown; a null comment authorId throws
        // and is caught below.
        if(comment.getAuthorId().equals(topicAuthor)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The getDrawable overload with a theme argument needs API 21, which is why the
                // version check is there.
                Drawable drawable = Utils.getResource().getDrawable(ResUtil.getDrawable("moderator"), null);
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable's
                // minimum size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.textReplayName.setCompoundDrawables(null, null, drawable, null);
            }
        } else {
            // recycled rows must not keep the moderator badge
            viewHolder.textReplayName.setCompoundDrawables(null, null, null, null);
        }
        }catch (Exception e){
            Log.e("Replay Row",e.toString(),e);
        }
    }

    @Override
    public int getItemCount() {
        // Before any data is set the list is null, which gives zero rows.
        return data==null?0:data.size();
    }

    public void setData(List<Comment> data){
        this.data=data;
        notifyDataSetChanged();
    }
    /**
     * This does not call notifyDataSetChanged, so rows already shown stay until the next notify.
     * It also empties the list the caller passed in.
     */
    public void cleanData(){
        if(this.data!=null)
            this.data.clear();
    }

    /**
     * The first call adopts the caller's list itself, so later appends also change that caller's
     * list.
     */
    public void addData(List<Comment> data){
        if(this.data==null)
            this.data=data;
        else
            this.data.addAll(data);
        notifyDataSetChanged();
    }
    private String topicAuthor;
    public void setTopicAuthor(String topicAuthor){
        this.topicAuthor=topicAuthor;
    }
    /**
     * Returns the id of the last comment in list order, or 0 when the list is null or empty.
     */
    public long getSinceId(){
        if(data==null||data.size()==0)
            return 0;
        return data.get(data.size()-1).getCommentId();
    }
    /**
     * This is an inner class so the click listener can read the adapter's current onClickFunc.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textReplayName;
        TextView textReplayContent;

        private String authorId;
        private long topicId;
        private long forumId;
        private long commentId;

        public void setAuthorId(String authorId){
            this.authorId=authorId;
        }

        public long getTopicId() {
            return topicId;
        }

        public void setTopicId(long topicId) {
            this.topicId = topicId;
        }

        public long getForumId() {
            return forumId;
        }

        public void setForumId(long forumId) {
            this.forumId = forumId;
        }

        public long getCommentId() {
            return commentId;
        }

        public void setCommentId(long commentId) {
            this.commentId = commentId;
        }
        public ViewHolder(View itemView) {
            super(itemView);
            textReplayName=itemView.findViewById(ResUtil.getId("textReplayName"));
            textReplayContent=itemView.findViewById(ResUtil.getId("textReplayContent"));
            // The listener is set once per holder and reads commentId at click time, so it
            // reflects the latest bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickFunc!=null)
                        onClickFunc.call(commentId);
                }
            });
        }
    }

}
