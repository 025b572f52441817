/*
 * Shows a vertical list of indexes received under "index_list" and returns the one the user picks
 * to the caller. onCreate assigns the toolbar before calling setupToolbar, then builds the list.
 * IndexAdapter receives this activity. returnSelectedIndex sends the chosen name back under
 * "selected_index" with result code 5 and closes the screen. The toolbar's up arrow acts as back.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.adapters.IndexAdapter;
import com.telbeza.lonestar.binding.SelectIndexBinding;

import java.util.ArrayList;

public class SelectIndexActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView indexRecyclerView;
    private static final String TAG = SelectIndexActivity.class.getSimpleName();
    private SelectIndexBinding binding;

    private void setupRecyclerView() {
        Log.i(TAG, "setIndexSelectionDisplay");
        Intent receivedIntent = getIntent();
        // A raw ArrayList is used, so the element type is whatever the sender parcelled. It is
        // handed to the adapter as is.
        ArrayList indexList = receivedIntent.getParcelableArrayListExtra("index_list");
        indexRecyclerView = binding.indexRecyclerView;
        // setHasFixedSize is allowed because the list is built once from the intent and never
        // changes size here.
        indexRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL,false);
        indexRecyclerView.setLayoutManager(layoutManager);

        IndexAdapter indexAdapter = new IndexAdapter(this, this, indexList);
        indexRecyclerView.setAdapter(indexAdapter);
    }

    private void setupToolbar() {
        // The toolbar field must already be assigned, as onCreate does just before this call, or
        // there is no action bar to configure.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
    }

    public void returnSelectedIndex(String indexName) {
        Log.i(TAG, "openSelectedIndex");
        Intent intent = new Intent();
        intent.putExtra("selected_index",indexName);
        // 5 is a custom result code rather than RESULT_OK. SplitscreenActivity reads
        // "selected_index" when handling request code 5 with a non-null intent.
        setResult(5, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectIndexBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Log.i(TAG,"SelectIndexActivity Launched");
        toolbar = binding.toolbarInclude.toolbar;
        toolbar.setTitle(getResources().getString(R.string.select_index));
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int pressedButtonId = item.getItemId();

        // Up goes through onBackPressed, which sets no result intent, so a caller that checks for
        // a non-null intent receives no selection.
        if (pressedButtonId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
