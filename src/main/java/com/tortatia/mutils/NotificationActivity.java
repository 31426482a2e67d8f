/*
 * Shows each notification of the loaded client config as one line in a list, its title and message
 * joined by a newline. A "no notification" text appears when the list is empty. A config that
 * hasn't loaded yet (a null client) leaves the list empty rather than failing.
 */
package com.tortatia.mutils;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ggteam.itubemaster.videosdownloadersapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the notifications of the client config.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle("Notifications");
        List<String> lines = new ArrayList<>();
        ClientConfig client = AdsManager.getInstance().getClient();
        if (client != null) {
            for (ClientConfig.Notification notification : client.data.notifications) {
                // A null title or message shows as the text "null" through string concatenation.
                lines.add(notification.title + "\n" + notification.message);
            }
        }
        ListView list = findViewById(R.id.list_notification);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        TextView empty = findViewById(R.id.txt_empty);
        empty.setText(R.string.no_notification);
        // The list hides itself and shows this view while the adapter has no rows.
        list.setEmptyView(empty);
    }
}
