/*
 * Grid adapter for a settings menu. Each entry is compared by exact text with four labels
 * (Download File, Premium, Share and Notifications), and a match sets both the icon and the label.
 * The Notifications icon switches to its new-notification variant when the ads client reports
 * is_noti.
 */
package com.welmebex.itubevideodownloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.AdsManager;

import java.util.List;

public class ItemSettingAdater extends BaseAdapter {
	 private final List<String> items;
	 private final Context mContext;
	 
	 public ItemSettingAdater(Context mContext, List<String> items){
		 this.mContext = mContext;
		 this.items = items;	 
	 }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){  
               convertView=LayoutInflater.from(mContext).inflate(R.layout.gridcell, null);  
         }  
         ImageView imageView=convertView.findViewById(R.id.image_cell);  
         TextView textView=convertView.findViewById(R.id.text_cell);

         // Matches are exact and case-sensitive. Any other entry leaves a reused cell's icon and
         // text unchanged, and a new cell keeps the layout defaults.
         if("Download File".equals(items.get(position))){
        	 imageView.setImageResource(R.drawable.icon_download_folder);
        	 textView.setText("Download File");
         }else if("Premium".equals(items.get(position))){
        	 imageView.setImageResource(R.drawable.icon_premium);
        	 textView.setText("Premium");
         }else if("Share".equals(items.get(position))){
        	 imageView.setImageResource(R.drawable.icon_share);
        	 textView.setText("Share");
         }else if("Notifications".equals(items.get(position))){
        	 // A null client shows the plain notification icon, and so does a client whose is_noti
        	 // is false.
        	 if (AdsManager.getInstance().getClient() != null && AdsManager.getInstance().getClient().data.is_noti) {
				 imageView.setImageResource(R.drawable.icon_notification_new);
			}else
				imageView.setImageResource(R.drawable.icon_notification);
        	 textView.setText("Notifications");
         }

         return convertView;  
	}

}
