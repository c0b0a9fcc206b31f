/*
 * Holds a LiveData text for the home screen; the MutableLiveData is created with no value and is
 * exposed only as read-only LiveData through getText.
 */
package com.obtetra.dailyzikir.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.material.tabs.TabLayout;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<String> mText;
    private TabLayout tabLayout;

    public HomeViewModel() {
        mText = new MutableLiveData<>();
    }

    public LiveData<String> getText() {
        return mText;
    }
}
