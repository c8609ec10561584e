/*
 * Fills one feed_item row per FeedItem, reusing recycled rows. Every view's text and visibility is
 * set on each call, so nothing carries over from an earlier item. The optional parts (status text,
 * link and the two pictures) are hidden when their value is missing. Pictures load through Glide,
 * with a fallback image if loading fails.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.R;

import java.util.List;

/**
 * List adapter for the news feed: title, date, text, an optional link and the pictures.
 */
public class FeedListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;

    public FeedListAdapter(Context context, List<FeedItem> feedItems) {
        this.mContext = context;
        this.feedItems = feedItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return feedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent only when there is no recycled row; after that, rows are
            // reused.
            convertView = inflater.inflate(R.layout.feed_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        TextView statusMsg = (TextView) convertView.findViewById(R.id.txtStatusMsg);
        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);
        ImageView profilePic = (ImageView) convertView.findViewById(R.id.profilePic);
        ImageView feedImage = (ImageView) convertView.findViewById(R.id.feedImage1);

        FeedItem item = feedItems.get(position);
        name.setText(item.getName());
        timestamp.setText(item.getTimeStamp());

        // TextUtils.isEmpty covers both null and "", so either one hides the message.
        if (!TextUtils.isEmpty(item.getStatus())) {
            statusMsg.setText(item.getStatus());
            statusMsg.setVisibility(View.VISIBLE);
        } else {
            statusMsg.setVisibility(View.GONE);
        }

        // NewsFragment stores the text "null" when a news entry has no link.
        if (item.getUrl() != null && !item.getUrl().equals("null")) {
            // The URL is both the link target and its visible text, so a url X shows X as a link
            // to X. LinkMovementMethod on the next line is what makes tapping it open the link.
            url.setText(Html.fromHtml("<a href=\"" + item.getUrl() + "\">" + item.getUrl() + "</a> "));
            url.setMovementMethod(LinkMovementMethod.getInstance());
            url.setVisibility(View.VISIBLE);
        } else {
            url.setVisibility(View.GONE);
        }

        showPicture(item.getProfilePic(), profilePic);
        showPicture(item.getImge(), feedImage);
        return convertView;
    }

    /**
     * A null URL hides the view. Anything else shows the view and lets Glide load into it, falling
     * back to missingimage_404 if loading fails. Visibility is set both ways because rows are
     * recycled.
     */
    private void showPicture(String pictureUrl, ImageView view) {
        if (pictureUrl == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(pictureUrl).error(R.drawable.missingimage_404).into(view);
        }
    }
}
