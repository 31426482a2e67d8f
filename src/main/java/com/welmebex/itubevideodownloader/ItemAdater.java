/*
 * Grid adapter that shows one cell per string in the given array, using the gridcell layout, with
 * the string as the label and an icon chosen by which site name the string contains. getItem
 * returns null and getItemId returns 0, so callers must use the position to index the array.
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

public class ItemAdater extends BaseAdapter {
	 private final String[] items;
	 private final Context mContext;
	 
	 public ItemAdater(Context mContext, String[] items){
		 this.mContext = mContext;
		 this.items = items;	 
	 }

	@Override
	public int getCount() {
		return items.length;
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
		// Recycled cells are reused. Only when there is none is a new cell inflated, with no
		// parent passed.
		if(convertView==null){  
               convertView=LayoutInflater.from(mContext).inflate(R.layout.gridcell, null);  
         }  
         ImageView imageView=convertView.findViewById(R.id.image_cell);  
         TextView textView=convertView.findViewById(R.id.text_cell);   

         
       // The checks run in order and the first name found wins, so a label containing both
       // "Facebook" and "Youtube" gets the Facebook icon. Matching is case-sensitive, and a label
       // that matches nothing keeps whatever icon the reused cell last showed.
       if(items[position].contains("Facebook")) { 	   
    	      imageView.setImageResource(R.drawable.icon_facebook);     
          }else if(items[position].contains("Youtube")){
        	  imageView.setImageResource(R.drawable.icon_youtube);  
          }else if(items[position].contains("Instagram")){
        	  imageView.setImageResource(R.drawable.icon_instagram);  
          }else if(items[position].contains("Tiktok")){
        	  imageView.setImageResource(R.drawable.icon_tiktok);  
          }else if(items[position].contains("Twitter")){
        	  imageView.setImageResource(R.drawable.icon_twitter);  
          }else if(items[position].contains("Dailymotion")){
        	  imageView.setImageResource(R.drawable.icon_dailymotion);  
          }else if(items[position].contains("Vimeo")){
        	  imageView.setImageResource(R.drawable.icon_vimeo);  
          }else if(items[position].contains("Pinterest")){
        	  imageView.setImageResource(R.drawable.icon_pinterest);  
          }  
                       
         textView.setText(items[position]);  
        
         return convertView;  
	}

}
