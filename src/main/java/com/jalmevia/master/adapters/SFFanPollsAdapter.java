/*
 * Lists fan polls as one section with a hidden header; each row shows the question, the poll's
 * answers and a like button. bindPoll rebuilds the answer area on every bind and is shared with
 * the home feed. An answer click records the chosen index on the poll, then tells the hosting
 * SFFanPollActivity the section, row and index. The like button is set up from one JSON object
 * parsed at construction, whose hearted flag is rewritten for each row before the action bar reads
 * it. A like is passed to the data manager by the poll's hvalue.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.models.SFFanPoll;
import com.jalmevia.master.models.SFFanPollAnswer;
import com.jalmevia.master.models.generated.SFFanPollResultGSON;
import com.jalmevia.master.ui.components.SFCellActionBar;
import com.jalmevia.master.ui.components.SFCellActionBarListener;
import com.jalmevia.master.ui.fanpoll.SFFanPollActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-section list of fan polls. A poll without results shows one button per answer; a poll
 * with results shows each answer's share of the votes.
 */
public class SFFanPollsAdapter extends SectionedBaseAdapter {

    protected FanPollViewHolder fanPollViewHolder;
    protected SeparatorViewHolder separatorViewHolder;
    private View fanPollItemView = null;
    private View separatorItemView = null;

    /**
     * Action bar setup with a single like action; the constructor parses it once into
     * actionBarSetupJson.
     */
    private String actionsJsonString = "{\"like\":{\"name\":\"like\",\"position\":\"left\"}}";
    private JSONObject actionBarSetupJson = null;

    private List<SFFanPoll> mFanPolls;

    public SFFanPollsAdapter(Activity activity, List<SFFanPoll> fanPolls) {
        super(activity);
        mFanPolls = fanPolls;

        try {
            // If parsing fails, the stack trace is printed and actionBarSetupJson stays null.
            actionBarSetupJson = new JSONObject(actionsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the container with the poll's answer buttons, or with its results once it has them.
     * A button stores its answer index on the poll before calling answerListener.
     */
    static void bindPoll(Context context, LinearLayout container, final SFFanPoll poll,
                         final View.OnClickListener answerListener) {
        // The container belongs to a recycled row, so its old buttons or result lines are removed
        // before new ones are added.
        container.removeAllViews();
        List<SFFanPollAnswer> answers = poll.getAnswers();
        // A poll with no answers leaves the container empty.
        if (answers == null) return;

        SFFanPollResultGSON results = poll.getResults();
        for (int i = 0; i < answers.size(); i++) {
            SFFanPollAnswer answer = answers.get(i);
            if (results != null) {
                // Votes for this answer are looked up by its aid; a missing counts map or a
                // missing entry counts as 0 votes.
                Integer count = results.getCounts() != null ? results.getCounts().get(answer.getAid()) : null;
                int votes = count != null ? count : 0;
                // Integer division rounds down, and a total of 0 gives 0%. For example, 2 votes
                // out of 3 shows "66% (2)", so the shares can add up to less than 100.
                int percent = results.getTotal() > 0 ? votes * 100 / results.getTotal() : 0;
                TextView resultTextView = new TextView(context);
                resultTextView.setText(answer.getAnswer() + "  " + percent + "% (" + votes + ")");
                container.addView(resultTextView);
            } else {
                Button answerButton = new Button(context);
                answerButton.setText(answer.getAnswer());
                // The tag is the answer's index in the list; both this listener and answerListener
                // read it from the view.
                answerButton.setTag(i);
                answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before answerListener runs, so the listener sees the poll with its
                        // selected answer already recorded.
                        poll.setSelectedAnswerIndex((Integer) v.getTag());
                        answerListener.onClick(v);
                    }
                });
                container.addView(answerButton);
            }
        }
    }

    @Override
    public Object getItem(int section, int position) {
        // There is only one section, so section is ignored and position indexes the poll list
        // directly.
        return mFanPolls.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return mFanPolls != null ? mFanPolls.size() : 0;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        fanPollItemView = convertView;

        if (convertView != null) {
            fanPollViewHolder = (FanPollViewHolder) convertView.getTag();
        } else {
            fanPollItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_fan_poll, parent, false);
            fanPollViewHolder = new FanPollViewHolder(fanPollItemView);
            fanPollItemView.setTag(fanPollViewHolder);
        }

        SFFanPoll fanPoll = (SFFanPoll) getItem(section, position);
        fanPollViewHolder.fanPollQuestionTextView.setText(fanPoll.getQuestion());

        // The click handler casts mActivity to SFFanPollActivity, so this adapter must be created
        // with that activity.
        bindPoll(mContext, fanPollViewHolder.fanPollAnswersContainer, fanPoll, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SFFanPollActivity) mActivity).fanPollAnswerButtonClicked(section, position, (Integer) v.getTag());
            }
        });

        final String hValue = fanPoll.getHvalue();
        JSONObject likeJson = actionBarSetupJson.optJSONObject("like");
        try {
            // actionBarSetupJson is shared by all rows; its like entry gets this poll's hearted
            // state just before setupActionBar reads it for this row.
            likeJson.put("hearted", SFApplication.getDataManager().isFanPollHearted(hValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fanPollViewHolder.actionBarView.setupActionBar(fanPoll.getHkey(), hValue, actionBarSetupJson);
        fanPollViewHolder.actionBarView.setOnLikeClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject itemActionJson) {
                // hValue is captured for each row, so each row's listener hearts its own poll,
                // whatever position argument the action bar passes.
                SFApplication.getDataManager().heartFanPoll(hValue);
            }
        });

        return fanPollItemView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        separatorItemView = convertView;

        if (convertView != null) {
            separatorViewHolder = (SeparatorViewHolder) convertView.getTag();
        } else {
            separatorItemView = mActivity.getLayoutInflater().inflate(R.layout.list_header_layout, parent, false);
            separatorViewHolder = new SeparatorViewHolder(separatorItemView);
            separatorItemView.setTag(separatorViewHolder);
        }
        // The header row still takes list position 0 but shows no text, so the polls start at list
        // position 1.
        separatorViewHolder.headerTextView.setVisibility(View.GONE);

        return separatorItemView;
    }

    static class SeparatorViewHolder {
        @BindView(R.id.textSeparator)
        TextView headerTextView;

        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    static class FanPollViewHolder {
        @BindView(R.id.fanPollQuestionTextView)
        TextView fanPollQuestionTextView;

        @BindView(R.id.fanPollAnswersContainer)
        LinearLayout fanPollAnswersContainer;

        @BindView(R.id.actionBarView)
        SFCellActionBar actionBarView;

        public FanPollViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
