package com.obtetra.dailyzikir;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obtetra.dailyzikir.ui.history.HistoryFragment;
import com.obtetra.dailyzikir.ui.home.HomeFragment;

/**
 * Hosts the Home and History tabs. Selecting a tab replaces the shown fragment, so the page being
 * left pauses (Home saves its count) and the new one resumes (History loads its records).
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(this);
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        show(tab.getPosition() == 0 ? new HomeFragment() : new HistoryFragment());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
