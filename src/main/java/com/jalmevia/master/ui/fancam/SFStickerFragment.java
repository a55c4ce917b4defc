/*
 * Full-screen dialog that fetches the fan cam art list for the user's current network and shows it
 * grouped by category in a pinned-header list. onAttach stores the host activity, which
 * onCreateView then uses for the brand color, the current network and the request, so the fragment
 * must be attached before its view is created. getFanCamArt enqueues the request with the progress
 * indicator showing, and its callback parses the numbered JSON items into mArtItems, hands them to
 * SFArtAdapter through queryAdapterView and hides the indicator. Back closes the dialog, and
 * onDestroyView cancels the pending request and unbinds the views.
 */
package com.jalmevia.master.ui.fancam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.adapters.SFArtAdapter;
import com.jalmevia.master.models.SFArt;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.util.SFPreferences;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFStickerFragment extends DialogFragment {

    public static final String TAG = "SFStickerFragment";

    @BindView(R.id.progressIndicatorContainer)
    View mProgressIndicatorContainer;
    @BindView(R.id.progressIndicator)
    CircularProgressBar mProgressIndicator;
    @BindView(android.R.id.list)
    PinnedHeaderListView mListView;
    /**
     * Set to the fragment itself in onCreateView.
     */
    protected DialogFragment mContext;
    protected SFBaseActivity mActivity;
    private SFArtAdapter mAdapter;
    /**
     * Maps each category to its items; insertion order keeps categories in the order their first
     * item arrives, and keeps items within a category in response order.
     */
    private LinkedHashMap<String, List<SFArt>> mArtItems;
    private SFNetwork mCurrentNetwork;
    private Unbinder unbinder;
    /**
     * Kept so onDestroyView can cancel a request that is still in flight.
     */
    private Call<ResponseBody> mArtCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the dialog is created, for it to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullScreenDialog_White);

    }



    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog; otherwise the dialog
        // window is stretched to fill the screen.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = this;
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with the activity's inflater, and bound before any bound view is touched below.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sticker, container, false);
        unbinder = ButterKnife.bind(this, rootView);


        // Colors the host activity's window, not the dialog's, and relies on mActivity having been
        // set in onAttach.
        changeStatusBarColor(android.R.color.black,android.R.color.black);

        int brandPrimaryColor = SFBrand.getPrimaryColor(mActivity);

        mProgressIndicator.getIndeterminateDrawable().setColorFilter(brandPrimaryColor, PorterDuff.Mode.SRC_ATOP);

        // Must be set before getFanCamArt, which reads its nid.
        mCurrentNetwork = SFPreferences.getCurrentNetwork(mActivity);

        // Runs last, once the views and the network are ready, because it shows the progress
        // indicator right away.
        getFanCamArt();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {

            // Handling the key-up event and returning true stops the dialog's own back handling,
            // so closeDialog is the only path the back key takes; the down event returns false and
            // is left to the default handling.
            getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                        closeDialog();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public void closeDialog() {
        Logger.d("onBackPressed");
        // Dismisses rather than cancels, so no cancel listener of the dialog is invoked.
        getDialog().dismiss();
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    @Override
    public void onDestroyView() {
        // Bound views must not be used after this point, so the art request is cancelled too.
        mArtCall.cancel();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            // The host must be an SFBaseActivity for this cast to succeed; a context that is not
            // an Activity leaves mActivity unset.
            mActivity =(SFBaseActivity) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment holds no reference to the activity.
        mActivity = null;
        super.onDetach();
    }

    protected void queryAdapterView() {
        // With no items the adapter is never set, so the list shows nothing once the progress
        // indicator hides.
        if (mArtItems == null || mArtItems.size() == 0) {
            return;
        }
        mAdapter = new SFArtAdapter(mActivity, mArtItems);
        mListView.setAdapter(mAdapter);
    }

    private int getIteratorLength(Iterator iter) {
        // Counts by exhausting the iterator, which cannot be reused afterwards; for example, keys
        // 1, 2 and 3 give 3.
        int length = 0;
        for (; iter.hasNext(); length++)
            iter.next();
        return length;
    }

    private void getFanCamArt() {
        showProgress(true);

        // Sends the current network id and the platform name Android.
        Call<ResponseBody> serviceCall = SFApiUtils.getOldUnsecureService(mActivity).getFanCamArt(mCurrentNetwork.getNid(), "Android");
        mArtCall = serviceCall;
        serviceCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());

                // A new map is created for each successful response.
                if (response.isSuccessful()) {
                    mArtItems = new LinkedHashMap<>();
                    try {

                        // The body can be read only once, and string() consumes it.
                        String jsonString = response.body().string();

                        // Items are keyed "1".."n"; group them by category
                        JSONObject artObject = new JSONObject(jsonString);
                        // The loop below assumes the keys are exactly 1 to n: with keys 1, 2 and 4
                        // the count is 3, key 3 is missing, optJSONObject returns null, the
                        // toString call throws, and the catch below ends parsing with only items 1
                        // and 2 grouped and no adapter set.
                        int artCount = getIteratorLength(artObject.keys());

                        for (int i=1; i<= artCount; i++) {
                            JSONObject artJson = artObject.optJSONObject(Integer.toString(i));
                            SFArt item = new Gson().fromJson(artJson.toString(),SFArt.class);
                            String category = item.getCategory();
                            // Each item joins its category's list, and a new list is opened the
                            // first time a category appears; for example, categories A, B, A give
                            // A with two items followed by B with one.
                            if (mArtItems.containsKey(category)) {
                                mArtItems.get(category).add(item);
                            }else {
                                List<SFArt> artChunk = new ArrayList<>();
                                artChunk.add(item);
                                mArtItems.put(category, artChunk);
                            }
                        }

                        // The adapter is set only after every item has parsed, so a parse failure
                        // leaves the list unchanged.
                        queryAdapterView();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    int statusCode = response.code();
                    // A non-2xx response only shows its status code in a toast and leaves the list
                    // as it was.
                    Toast.makeText(mActivity, "An error has occurred with status code: " + statusCode, Toast.LENGTH_SHORT).show();
                }

                // Reached after success, after a parse failure and after an error status alike,
                // since parse exceptions are caught above.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
                if (call.isCanceled()) return; // the dialog's views are gone
                // Other failures hide the indicator without showing any message.
                showProgress(false);
            }
        });
    }

    public void showProgress(final boolean show) {
        // The fade length is the platform's short animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The list and the indicator cross-fade in opposite directions; each view's visibility is
        // set before its fade and again when the fade ends, so each view settles in the requested
        // state.
        mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mListView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mProgressIndicatorContainer.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void changeStatusBarColor(int statusBarColor, int navigationBarColor) {

        // Window bar colors exist only from API 21; older versions keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = mActivity.getWindow();
            if (window != null) {
                // The system-bar-background flag must be set and translucent status cleared for
                // the status bar color to show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Both arguments are color resource ids, resolved against the activity.
                window.setStatusBarColor(ContextCompat.getColor(mActivity, statusBarColor));
                window.setNavigationBarColor(ContextCompat.getColor(mActivity, navigationBarColor));
            }
        }
    }

}
