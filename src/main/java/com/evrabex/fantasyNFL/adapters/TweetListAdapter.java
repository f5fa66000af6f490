package com.evrabex.fantasyNFL.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrabex.fantasyNFL.R;
import com.evrabex.fantasyNFL.model.Tweet;
import com.evrabex.fantasyNFL.utils.ErrorHelper;
import com.evrabex.fantasyNFL.utils.FeederClient;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for a tweet feed, with the newest tweet at index 0. It remembers the newest and oldest
 * loaded ids so it can page forward and back.
 */
public class TweetListAdapter extends BaseAdapter implements ListAdapter {

    private static final String TAG = "TweetListAdapter";
    private List<Tweet> mTweets = new ArrayList<Tweet>();
    private LayoutInflater inflater;
    private String newestTweetId, oldestTweetId;
    private Boolean loadingData = false, initialized = false, hasFeederQuery = false;
    private List<HashMap<String, List<String>>> query;
    private InitializeTweetsTask mInitializeTweetsTask;

    /**
     * An empty query hash means no feed query. In that case no fetch starts and the list stays
     * empty. The hash becomes the first element of a query list so paging filters can be appended
     * later.
     */
    public TweetListAdapter(Context context, HashMap<String, List<String>> queryHash) {
        inflater = LayoutInflater.from(context);
        if (!queryHash.isEmpty()) {
            hasFeederQuery = true;
        }
        query = new ArrayList<HashMap<String, List<String>>>();
        query.add(queryHash);
        mTweets = new ArrayList<Tweet>();
        if (hasFeederQuery()) {
            initializeTweets();
        }
    }

    public Boolean isLoading() {
        return loadingData;
    }

    public void setLoading(Boolean loading) {
        loadingData = loading;
    }

    public Boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(Boolean init) {
        initialized = init;
    }

    public Boolean hasFeederQuery() {
        return hasFeederQuery;
    }

    public int getCount() {
        return mTweets.size();
    }

    public Object getItem(int i) {
        return mTweets.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        Tweet tweet = mTweets.get(i);
        ViewHolder holder;

        if (view == null) {

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.tweet_list_row, viewGroup, false);

            holder.name = (TextView) view.findViewById(R.id.name);
            holder.screenName = (TextView) view.findViewById(R.id.screenName);
            holder.role = (TextView) view.findViewById(R.id.role);
            holder.tweetText = (TextView) view.findViewById(R.id.tweetText);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.profileImage = (ImageView) view.findViewById(R.id.profileImage);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(tweet.getName());
        holder.screenName.setText("@" + tweet.getScreenName());
        holder.role.setText(tweet.getRole());
        // The tweet text is parsed as HTML, then plain web URLs in it are made clickable.
        holder.tweetText.setText(Html.fromHtml(tweet.getText()));
        Linkify.addLinks(holder.tweetText, Linkify.WEB_URLS);
        holder.time.setText(Tweet.getHumanizedTimeDifference(tweet.getCreatedAt()));
        // The placeholder is shown until the profile image has loaded.
        UrlImageViewHelper.setUrlDrawable(holder.profileImage, tweet.getProfileImageUrl(), R.drawable.tweet_placeholder);

        return view;
    }

    public void initializeTweets() {
        // Blocks paging fetches while the first load runs.
        setLoading(true);
        mInitializeTweetsTask = new TweetListAdapter.InitializeTweetsTask();
        mInitializeTweetsTask.execute();
    }

    public void fetchNewerTweets() {

        // The loading flag lets only one fetch run at a time. onPostExecute clears it whatever the
        // result.
        if (!this.isLoading()) {
            this.setLoading(true);

            new AsyncTask<Void, Void, List<Tweet>>() {

                @Override
                protected List<Tweet> doInBackground(Void... params) {
                    List<Tweet> tweets;
                    if (newestTweetId != null) {
                        // Copies the base query so the end_id filter applies only to this request
                        // and the shared query stays unchanged.
                        List<HashMap<String, List<String>>> newQuery = new ArrayList<HashMap<String, List<String>>>(query);
                        HashMap<String, List<String>> newestTweetIdHash = new HashMap<String, List<String>>();
                        List<String> newestTweetIdList = new ArrayList<String>();
                        newestTweetIdList.add(newestTweetId);
                        newestTweetIdHash.put("end_id", newestTweetIdList);
                        newQuery.add(newestTweetIdHash);
                        tweets = FeederClient.getTweets(newQuery);
                    } else {
                        tweets = FeederClient.getTweets(query);
                    }
                    return tweets;
                }

                @Override
                protected void onPostExecute(List<Tweet> newTweets) {
                    super.onPostExecute(newTweets);
                    setLoading(false);
                    // A null or empty result leaves both the list and the ids unchanged.
                    if (newTweets != null && !newTweets.isEmpty()) {
                        // add to beginning of list of tweets
                        newTweets.addAll(mTweets);
                        mTweets = newTweets;
                        newestTweetId = mTweets.get(0).getIdStr();
                        notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    public void fetchOlderTweets() {

        if (!this.isLoading()) {
            this.setLoading(true);

            new AsyncTask<Void, Void, List<Tweet>>() {

                @Override
                protected List<Tweet> doInBackground(Void... params) {
                    List<Tweet> tweets;
                    if (oldestTweetId != null) {
                        List<HashMap<String, List<String>>> newQuery = new ArrayList<HashMap<String, List<String>>>(query);
                        HashMap<String, List<String>> oldestTweetIdHash = new HashMap<String, List<String>>();
                        List<String> oldestTweetIdList = new ArrayList<String>();
                        oldestTweetIdList.add(oldestTweetId);
                        // start_id bounds the request from the oldest loaded tweet, so the fetch
                        // returns older tweets.
                        oldestTweetIdHash.put("start_id", oldestTweetIdList);
                        newQuery.add(oldestTweetIdHash);
                        tweets = FeederClient.getTweets(newQuery);
                    } else {
                        tweets = FeederClient.getTweets(query);
                    }
                    return tweets;
                }

                @Override
                protected void onPostExecute(List<Tweet> newTweets) {
                    super.onPostExecute(newTweets);
                    setLoading(false);
                    if (newTweets != null && !newTweets.isEmpty()) {
                        // add to end of list of tweets
                        mTweets.addAll(newTweets);
                        // After appending, the last element is the oldest tweet and supplies the
                        // next start_id.
                        oldestTweetId = mTweets.get(mTweets.size() - 1).getIdStr();
                        notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    /**
     * A null list means the first fetch threw. An empty list still marks the feed initialized but
     * leaves both ids null, so later paging sends the base query with no bound.
     */
    public void onInitializeTweetFeedResult(List<Tweet> tweets) {
        mInitializeTweetsTask = null;
        if (tweets == null) {
            // failed
            ErrorHelper.showErrorToast(inflater.getContext(), "Error fetching tweets");
        } else {
            if (!tweets.isEmpty()) {
                mTweets = tweets;
                newestTweetId = mTweets.get(0).getIdStr();
                oldestTweetId = mTweets.get(mTweets.size() - 1).getIdStr();
                notifyDataSetChanged();
            }
            setInitialized(true);
        }
    }

    public class InitializeTweetsTask extends AsyncTask<Void, Void, List<Tweet>> {

        @Override
        protected List<Tweet> doInBackground(Void... params) {

            List<Tweet> tweets;

            try {
                tweets = FeederClient.getTweets(query);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
                tweets = null;

            }

            return tweets;
        }

        @Override
        protected void onPostExecute(List<Tweet> tweets) {

            setLoading(false);
            onInitializeTweetFeedResult(tweets);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setLoading(false);
            mInitializeTweetsTask = null;
        }
    }

    class ViewHolder {
        TextView name;
        TextView screenName;
        TextView role;
        TextView tweetText;
        TextView time;
        ImageView profileImage;
    }
}
