/*
 * Hosts the two-page home screen, with a home page at position 0 and settings at position 1,
 * switched by two bottom buttons. onCreate builds the pager before calling initConfigApp. When the
 * base class reports the client config loaded, onClientConfigLoaded reaches both live fragments
 * through the adapter's weak references and asks them to fill their grids. Ad hooks are answered
 * with a banner container, an optional listener override and a skipped first banner request. Back
 * must be pressed twice within two seconds to leave.
 */
package com.welmebex.itubevideodownloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.AdViewListener;
import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.ClientConfig;
import com.tortatia.mutils.MainLoadingActivity;
import com.tortatia.mutils.Utils;
import com.tortatia.mutils.downloads.DownloadType;
import com.welmebex.itubevideodownloader.databinding.ActivityMainBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends MainLoadingActivity {
    /**
     * Counts banner requests only up to 1; once it is 1, every later request reaches the base
     * class.
     */
    private int addBanner = 0;
    private ViewGroup bannerView;
    private AdViewListener adListener;
    private boolean doubleBackToExitPressedOnce;
    private ViewPagerAdapter adapter;
    private ActivityMainBinding binding;

    /**
     * Reports ALL as this screen's download type to the base class, where the YouTube screen
     * reports YOUTUBE.
     */
    @Override
    protected DownloadType getDownloadType(){
        return DownloadType.ALL;
    }
    public void setBannerView(ViewGroup bannerView) {
        this.bannerView = bannerView;
    }
    @Override
    public ViewGroup getBannerView() {
        return bannerView;
    }
    
    @Override
    public AdViewListener getAdViewListener() {
        // This falls back to the base listener until setAdListener is given a non-null one.
        return adListener != null ? adListener : super.getAdViewListener();
    }
    
    public void setAdListener(AdViewListener adListener) {
        this.adListener = adListener;
    }
    
    // The first banner request is skipped; later ones go to the base class
    @Override
    public void addMediationBannerAds() {
        if (addBanner == 0) {
            addBanner++;
        } else {
            super.addMediationBannerAds();
        }
    }
    
    @Override
    protected void onFakeClientConfig(ClientConfig clientConfig) {
    }
    
    /**
     * The casts rely on position 0 holding a HomeFragment and position 1 a NewSettingFragment, so
     * reordering pages throws ClassCastException here. The settings fragment skips its first
     * loadDataGridView call, so if its onViewCreated ran first, this call is the one that fills
     * its grid.
     */
    @Override
    protected void onClientConfigLoaded() {
        ((HomeFragment) adapter.getFragment(0)).loadDataGridView();
        ((NewSettingFragment) adapter.getFragment(1)).loadDataGridView();
        
        // The TikTok web view is preloaded only when a config exists and its is_accept flag is
        // set.
        ClientConfig client = AdsManager.getInstance().getClient();
        if (client != null) {
            if (client.data.is_accept) {
                preloadTiktokWebview(this);
            }
        }
    }
    
    @Override
    protected void onUpdateAlert(boolean isAlwaysShow) {
        showPopupUpdate();
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        
        setContentView(binding.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        setupViewPager();
        binding.btnHome.setOnClickListener(v -> binding.pager.setCurrentItem(0));
        binding.btnSetting.setOnClickListener(v -> binding.pager.setCurrentItem(1));
        
        initConfigApp();
    }
    
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        
        // Example: the first press sets the flag and shows a toast. A second press within 2000 ms
        // runs the base back handling. After 2000 ms the posted reset clears the flag and the
        // cycle starts over.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }
    
    private void setupViewPager() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // These instances are held only through weak references. The pager creates the fragments
        // it shows via getItem, and instantiateItem then replaces these references with those.
        adapter.addFragment(0, new HomeFragment(), "Home");
        adapter.addFragment(1, new NewSettingFragment(), "Settings");
        
        // Keeps both pages instantiated while the other is on screen, so getFragment normally
        // finds a live fragment at each position.
        binding.pager.setOffscreenPageLimit(2);
        binding.pager.setAdapter(adapter);
    }
    
    private void showPopupUpdate() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Update alert!");
        alert.setMessage(R.string.update_message);
        alert.setPositiveButton("PLAY STORE", (dialog, which) -> {
            // The market scheme opens this package's store listing. If no app handles it, the
            // ActivityNotFoundException is caught and a toast is shown.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNeutralButton("CANCEL", (dialog, which) -> {
        
        });
        alert.setCancelable(true);
        alert.create();
        alert.show();
    }
    
    
    @Override
    protected boolean isShowOpenAds() {
        return true;
    }
    
    /**
     * Tracks the fragment at each position through weak references, so the activity can reach the
     * instances the pager shows without keeping them alive itself.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<String> mFragmentTitleList;
        private SparseArray<WeakReference<Fragment>> mFragmentList;
        
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentList = new SparseArray<>();
            mFragmentTitleList = new ArrayList<>();
            Utils.logDebug(getClass(), "ViewPagerAdapter init" + mFragmentList.size());
        }
        
        /**
         * Returns the live fragment for pos while its reference still holds one. Otherwise it
         * returns a new instance from getItem, which is neither stored in the array nor attached
         * to the pager.
         */
        public Fragment getFragment(int pos) {
            WeakReference<Fragment> ref = mFragmentList.get(pos);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
            return getItem(pos);
        }
        
        @Override
        public Fragment getItem(int position) {
            Utils.logDebug(getClass(), "ViewPagerAdapter getItem" + position);
            switch (position) {
                case 0:
                default:
                    return new HomeFragment();
                case 1:
                    return new NewSettingFragment();
            }
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Utils.logDebug(getClass(), "ViewPagerAdapter instantiateItem" + position);
            // The base class reuses a fragment already in the FragmentManager or creates one
            // through getItem. The reference stored afterwards points at that fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            WeakReference<Fragment> ref = mFragmentList.get(position);
            if (ref != null) {
                ref.clear();
            }
            mFragmentList.put(position, new WeakReference<>(fragment));
            return fragment;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = mFragmentList.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
        
        @Override
        public int getCount() {
            // Counts entries in the array, which is 2 after the two addFragment calls. destroyItem
            // only clears references and never removes keys, so the count stays 2.
            return mFragmentList.size();
        }
        
        public void addFragment(int pos, Fragment fragment, String title) {
            mFragmentList.put(pos, new WeakReference<>(fragment));
            mFragmentTitleList.add(title);
        }
    }
}
