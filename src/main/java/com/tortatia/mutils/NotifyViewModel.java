package com.tortatia.mutils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State shared by the screens of one activity: whether an ad may show now (showAdData, 1 while a
 * dialog is open) and the remaining ad-free downloads.
 */
public class NotifyViewModel extends ViewModel {
    public final MutableLiveData<Integer> showAdData = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> downloads = new MutableLiveData<>();

    public MutableLiveData<Integer> getShowAdData() {
        return showAdData;
    }

    public void setShowAdData(int value) {
        showAdData.setValue(value);
    }

    public MutableLiveData<Integer> getDownloads() {
        return downloads;
    }

    public void setDownloads(int value) {
        downloads.setValue(value);
    }
}
