/*
 * When AppPreferences reports a linked account, unlinks it as soon as the screen is created. It
 * clears the flag, resets the user id to "anonymous", returns result code 1 with action "unlink"
 * and the previous user id, and finishes. With no linked account the screen stays open.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;

import com.telbeza.lonestar.binding.SkyscapeAccountLinkBinding;
import com.telbeza.lonestar.utils.AppPreferences;

public class SkyscapeAccountLinkActivity extends BaseActivity {
    private SkyscapeAccountLinkBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SkyscapeAccountLinkBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        boolean isAccountLinked = AppPreferences.isAccountLinked();
        if(isAccountLinked) {
            // The linked id is read before the preferences are reset, so the result carries the
            // old id, not "anonymous".
            String linkedUserId = AppPreferences.getLinkedUserId();
            AppPreferences.setAccountLinked(false);
            AppPreferences.setUserId("anonymous");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("account_link_action","unlink");
            resultIntent.putExtra("user_id",linkedUserId);
            setResult(1,resultIntent);
            finish();
        }
    }
}
