/*
 * Binds Notification objects to rows. The background is tinted by read state, the HTML description
 * is shown as plain text, and the creation time is shown relative to now. An optional picture is
 * loaded by Picasso and cropped to an oval. Each bind rewrites the background, texts and picture
 * visibility, so recycled rows never carry over another notification's state. A failed image load
 * hides the picture slot.
 */
package io.belocal.belocal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.belocal.belocal.R;
import io.belocal.belocal.helpers.Dates;
import io.belocal.belocal.models.Notification;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Notification> notifications;

    /**
     * The list is held by reference, so the adapter reflects later edits to it once told the data
     * changed.
     */
    public NotificationsAdapter(Context c, ArrayList<Notification> notifications) {
        mContext = c;
        this.notifications = notifications;
    }

    public int getCount() {
        return notifications.size();
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Retrieve the notification to display
        final Notification notification = getItem(position);

        // Instantiate the view for this notification
        View item;
        if (convertView == null) {
            item = LayoutInflater.from(mContext).inflate(R.layout.grid_notification, parent, false);
        } else {
            item = convertView;
        }

        // Highlight if unread, lowlight if read
        if (notification.unread == 1) {
            item.setBackgroundColor(Color.parseColor("#FEFAE2")); // Light yellow
        } else {
            item.setBackgroundColor(Color.parseColor("#EEEEEE")); // Light grey
        }

        // Message
        TextView notificationMessage = (TextView) item.findViewById(R.id.notificationMessage);
        // Html.fromHtml parses the description's markup, and toString keeps only its text. For
        // example, "<b>New</b> booking" is shown as "New booking" with no bold.
        notificationMessage.setText(Html.fromHtml(notification.description).toString());

        // Date
        TextView notificationDate = (TextView) item.findViewById(R.id.notificationDate);
        // The created_at value goes straight to Dates.getTimeAgo with no prefix, unlike the
        // booking rows.
        notificationDate.setText(Dates.getTimeAgo(notification.created_at));

        // Image / Pic
        final ImageView notificationPic = (ImageView) item.findViewById(R.id.notificationPic);
        String picPath = notification.pic;
        if (picPath != null) {
            // Visibility is restored first because this recycled row may have been hidden by an
            // earlier failed load or a missing picture.
            notificationPic.setVisibility(View.VISIBLE);
            Transformation rounded = new RoundedTransformationBuilder().oval(true).build();
            // fit() sizes the image to the view's laid-out bounds before the oval crop, so the
            // circle matches the view rather than the source image.
            Picasso.with(mContext).load(picPath).fit().transform(rounded).into(notificationPic, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // A failed load hides the picture until the row is bound again with a picture
                    // path.
                    notificationPic.setVisibility(View.GONE);
                }
            });
        } else {
            notificationPic.setVisibility(View.GONE);
        }

        return item;
    }
}
