/*
 * Holds one fan poll and casts the user's vote on it. Gson fills pid, question and the hkey/hvalue
 * pair, while answers, results and the chosen index carry no @Expose and are set by code. Callers
 * must set answers and choose an index before vote, which reads both, and results keeps whatever
 * was set until a successful vote reply replaces it.
 */
package com.jalmevia.master.models;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.models.generated.SFFanPollResultGSON;
import com.jalmevia.master.transport.SFApiUtils;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFFanPoll {

    @Expose
    @SerializedName("pid")
    private String pid;

    @Expose
    @SerializedName("question")
    private String question;

    @Expose
    @SerializedName("hkey")
    private String hkey;

    @Expose
    @SerializedName("hvalue")
    private String hvalue;

    private List<SFFanPollAnswer> answers;
    private SFFanPollResultGSON results;
    /**
     * Defaults to 0, so vote sends the first answer if setSelectedAnswerIndex was never called.
     */
    private int selectedAnswerIndex;

    public String getQuestion() {
        return question;
    }

    public String getHkey() {
        return hkey;
    }

    public String getHvalue() {
        return hvalue;
    }

    public List<SFFanPollAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SFFanPollAnswer> answers) {
        this.answers = answers;
    }

    public SFFanPollResultGSON getResults() {
        return results;
    }

    public void setResults(SFFanPollResultGSON results) {
        this.results = results;
    }

    /**
     * The answer (index into getAnswers()) that vote sends; set by the answer button.
     */
    public void setSelectedAnswerIndex(int selectedAnswerIndex) {
        this.selectedAnswerIndex = selectedAnswerIndex;
    }

    /**
     * Sends the selected answer; on success stores the new results and refreshes the list
     * (android.R.id.list) of the calling screen.
     */
    public void vote(final Activity activity) {
        // Runs before any request: a null answers list or an index outside 0..size-1 throws here,
        // in the caller's thread, and nothing is sent.
        String answerId = answers.get(selectedAnswerIndex).getAid();
        SFApiUtils.getSecureService(activity).voteFanPoll(pid, answerId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                // A non-2xx reply falls through silently, leaving results and the list as they
                // were.
                if (response.isSuccessful()) {
                    try {
                        // If "data" is missing, optJSONObject gives null, data.toString() throws,
                        // the catch below swallows it and results keeps its old value.
                        JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
                        results = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                .fromJson(data.toString(), SFFanPollResultGSON.class);
                        Adapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
                        // A ListView with header or footer views wraps its adapter in
                        // HeaderViewListAdapter; unwrapping it lets the BaseAdapter cast succeed.
                        if (adapter instanceof HeaderViewListAdapter) {
                            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                        }
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }
}
