/*
 * Shows the settings page, a four-entry grid of premium, download list, notifications and share,
 * plus an update button, both filled by loadDataGridView from the client config in AdsManager.
 * loadDataGridView is called from onViewCreated and from MainActivity when the config loads, and a
 * static flag makes the first of those calls do nothing. The grid opens the purchase, download or
 * notification screens or a share dialog, and the button links to the store when a newer build is
 * configured.
 */
package com.welmebex.itubevideodownloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.ClientConfig;
import com.tortatia.mutils.MainLoadingActivity;
import com.tortatia.mutils.NotificationActivity;
import com.tortatia.mutils.Utils;
import com.welmebex.itubevideodownloader.databinding.FragmentNewSettingBinding;

import java.util.ArrayList;
import java.util.List;

import us.shandian.giga.ui.DownloadActivity;

public class NewSettingFragment extends Fragment {
    /**
     * Static, so the flag is shared by every instance and survives fragment recreation; once it is
     * 1, each later call goes on to fill the grid.
     */
    private static int is_load_data;
    private FragmentNewSettingBinding binding;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNewSettingBinding.inflate(inflater);
        return binding.getRoot();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDataGridView();
    }
    
    private void shareApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.msg_share_app)
               .setPositiveButton(R.string.share, (dialogInterface, i) -> {
                   Intent sendIntent = new Intent();
                   sendIntent.setAction(Intent.ACTION_SEND);
                   sendIntent.setType("text/plain");
                   sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                   sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Good app");
                   // The shared text is the store page link built from this app's package name.
                   // Any failure to start the chooser is ignored.
                   sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
                   
                   try {
                       startActivity(Intent.createChooser(sendIntent, "Share link"));
                   } catch (Exception e) {
                   
                   }
               })
                .setCancelable(true)
                .create();
        
        builder.show();
    }
    
    public void loadDataGridView() {
        // The first call is skipped; the grid is filled on a later call
        if (is_load_data==0){
            is_load_data = 1;
            return;
        }
        ClientConfig client = AdsManager.getInstance().getClient();
        // Without a config, or while the fragment is detached, nothing is filled. The isAdded
        // check keeps the getContext and getResources calls below from running without an attached
        // activity.
        if (client == null||!isAdded()) {
            return;
        }
        
        // These labels must stay in the order of the cases in the click listener below, with index
        // 0 as premium and 3 as share.
        List<String> items = new ArrayList<>();
        items.add("Premium");
        items.add("Download File");
        items.add("Notifications");
        items.add("Share");
        
        ItemSettingAdater adapter = new ItemSettingAdater(getActivity(), items);
        binding.gridSetting.setAdapter(adapter);
        
        // Example: a configured build of 12 against an installed build of 10 turns the button into
        // a store link, while an equal or lower build shows the version name instead.
        if (client.data.current_build > Utils.getAppBuild(getContext())) {
            binding.btnUpdateApp.setText("New version, Update now!");
            binding.btnUpdateApp.setTextColor(getResources().getColor(R.color.colorPrimary));
            binding.btnUpdateApp.setOnClickListener(view -> {
                
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Unable to find market app", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            binding.btnUpdateApp.setText("App version " + Utils.getAppVersionName(getContext()));
            
        }
        
        binding.gridSetting.setOnItemClickListener((adapterView, view, i, l) -> {
            switch (i) {
                case 0:
                    // The cast requires the hosting activity to extend MainLoadingActivity, as
                    // MainActivity does.
                    MainLoadingActivity activity = (MainLoadingActivity) getActivity();
                    // Either the config's premium flag or a recorded purchase counts as already
                    // premium.
                    if (client.data.is_premium || Utils.isPurchasedPremiumVersion(activity)) {
                        Toast.makeText(getContext(), R.string.message_already_purchased, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.startActivity(new Intent(activity, PurchaseActivity.class));
                    }
                    
                    break;
                case 1:
                    startActivity(new Intent(getContext(), DownloadActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(getContext(), NotificationActivity.class));
                    break;
                case 3:
                    shareApp();
                    break;
            }
        });
    }
}
