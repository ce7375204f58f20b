/*
 * Delegate that wraps the incoming intent in a plain IntentData and finishes its host activity
 * from its onSaveInstanceState hook, right after the base implementation has run.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;

public class CloseFragment extends ActivityDelegate {
    public CloseFragment(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public IntentData parseIntent(Intent intent) {
        return new IntentData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        activity.finish();
    }
}
